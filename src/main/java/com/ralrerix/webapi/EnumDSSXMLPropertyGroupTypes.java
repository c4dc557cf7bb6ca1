/*
 * Defines int codes for property groups, and most of them are a single bit, so callers can OR
 * several into one mask and test membership with AND. Interface fields are compile-time constants,
 * so callers inline the values and must be recompiled if one changes.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLPropertyGroupTypes
{
  /**
   * Zero sets no bit, so mask & Reserved is always 0 and can never detect a group.
   */
  public static final int DssXmlPropertyGroupReserved = 0;
  public static final int DssXmlPropertyGroupFilter = 1;
  public static final int DssXmlPropertyGroupTemplate = 2;
  public static final int DssXmlPropertyGroupReport = 4;
  public static final int DssXmlPropertyGroupMetric = 8;
  public static final int DssXmlPropertyGroupColumn = 16;
  public static final int DssXmlPropertyGroupAggMetric = 32;
  public static final int DssXmlPropertyGroupFolder = 64;
  public static final int DssXmlPropertyGroupUser = 128;
  public static final int DssXmlPropertyGroupPrompt = 256;
  public static final int DssXmlPropertyGroupFunction = 512;
  public static final int DssXmlPropertyGroupAttribute = 1024;
  /**
   * Fact and FactGroup share bit 2048, so a mask test cannot tell them apart; for example Filter |
   * Template | Fact = 1 | 2 | 2048 = 2051 matches both.
   */
  public static final int DssXmlPropertyGroupFact = 2048;
  public static final int DssXmlPropertyGroupFactGroup = 2048;
  public static final int DssXmlPropertyGroupDimension = 4096;
  public static final int DssXmlPropertyGroupTable = 8192;
  public static final int DssXmlPropertyGroupFormat = 16384;
  public static final int DssXmlPropertyGroupShortcut = 32768;
  public static final int DssXmlPropertyGroupResolution = 65536;
  public static final int DssXmlPropertyGroupSearch = 131072;
  public static final int DssXmlPropertyGroupProject = 262144;
  public static final int DssXmlPropertyGroupDBRole = 524288;
  public static final int DssXmlPropertyGroupConsolidationElement = 1048576;
  public static final int DssXmlPropertyGroupAttributeForm = 2097152;
  public static final int DssXmlPropertyGroupDBMS = 4194304;
  public static final int DssXmlPropertyGroupMDSecurityFilter = 8388608;
  public static final int DssXmlPropertyGroupSchedule = 16777216;
  public static final int DssXmlPropertyGroupDatamart = 33554432;
  public static final int DssXmlPropertyGroupDocument = 67108864;
  public static final int DssPropertyGroupBookmark = 134217728;
  /**
   * This is bit 31 alone, equal to Integer.MIN_VALUE; bits 28 to 30 have no constant here.
   */
  public static final int DssXmlPropertyGroupGeneralObjects = -2147483648;
  /**
   * All bits are set, so (All & g) == g holds for every group g, GeneralObjects included.
   */
  public static final int DssXmlPropertyGroupAll = -1;
}
