/*
 * Holds nine int codes for property locations, numbered 1 to 9 with no zero, so an uninitialized
 * int field (0) matches none of them.
 */
package com.ralrerix.webapi;

public class EnumDSSXMLPropertyLocation
{
  public static final int DssLocationReportTarget = 1;
  public static final int DssLocationReport = 2;
  public static final int DssLocationTemplateTarget = 3;
  public static final int DssLocationTemplate = 4;
  public static final int DssLocationObject = 5;
  public static final int DssLocationProject = 6;
  public static final int DssLocationDBRole = 7;
  public static final int DssLocationDBMS = 8;
  public static final int DssLocationDefault = 9;
}
