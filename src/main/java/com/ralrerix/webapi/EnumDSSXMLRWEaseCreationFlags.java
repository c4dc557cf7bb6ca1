/*
 * Declares creation flags as single bits, so callers can OR several together; for example
 * IDIdentical | DocumentLite = 1 | 8 = 9.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLRWEaseCreationFlags
{
  /**
   * Zero sets no bit, so ORing it into a mask leaves the mask unchanged.
   */
  public static final int DssXmlRWEaseCreationDefault = 0;
  public static final int DssXmlRWEaseCreationIDIdentical = 1;
  public static final int DssXmlRWEaseCreationLinkReportView = 2;
  public static final int DssXmlRWEaseCreationEmbedReportInstance = 4;
  public static final int DssXmlRWEaseCreationDocumentLite = 8;
  public static final int DssXmlRWEaseCreationAnalysisDocument = 16;
  public static final int DssXmlRWEaseCreationHTML5DashboardWithTemplateFormat = 32;
  public static final int DssXmlRWEaseCreationHTML5Dashboard = 64;
  public static final int DssRWEaseCreationDirectDataAccess = 128;
  /**
   * Bits 256, 512 and 1024 have no constant between DirectDataAccess and this flag.
   */
  public static final int DssRWEaseKeepDocumentLevelPrompt = 2048;
  public static final int DssRWEaseCreationForReportEditor = 4096;
}
