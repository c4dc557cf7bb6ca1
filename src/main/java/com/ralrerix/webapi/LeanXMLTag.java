/*
 * Maps readable constant names to the short element and attribute names used in a compact XML
 * format, so code that writes or reads that format shares one set of literals. Tag_ constants name
 * elements and Att_ constants name attributes. All 35 values are distinct.
 */
package com.ralrerix.webapi;

/**
 * Changing any value changes the text that is written and expected, so both sides of the exchange
 * must agree on it.
 */
public class LeanXMLTag {
   public static final String Tag_JobPriorityMapEntries = "jpmes";
   public static final String Tag_PriorityWeight = "pw";
   public static final String Tag_Element = "e";
   public static final String Tag_Queues = "qs";
   public static final String Tag_JobPriorityMap = "jpm";
   public static final String Tag_IterateCollection = "it_c";
   public static final String Tag_ReportCostWeights = "rcws";
   public static final String Tag_ReportCostThresholds = "rcth";
   public static final String Att_Name = "n";
   public static final String Att_Description = "des";
   public static final String Att_Value = "v";
   public static final String Att_PriorityLowerBound = "plb";
   public static final String Att_PriorityUpperBound = "pub";
   /**
    * Has its own key, separate from Att_PriorityLowerBound above. The two are not aliases and read
    * different attributes.
    */
   public static final String Att_PriorityLowBound = "plowb";
   public static final String Att_ThreadCount = "thc";
   public static final String Att_InitThreadCount = "ithc";
   public static final String Att_MaxThreadCount = "xtc";
   public static final String Att_MinThreadCount = "mtc";
   public static final String Att_ServiceScheme = "svsh";
   public static final String Att_PriorityScheme = "prsh";
   /**
    * Differs from Tag_ReportCostThresholds only by a trailing s, so choose element or attribute
    * carefully when reading.
    */
   public static final String Att_ReportCostThresholds = "rcths";
   public static final String Att_DefaultPriority = "dprt";
   public static final String Att_ReportCost = "rpc";
   public static final String Att_RequestType = "rtp";
   public static final String Att_Priority = "prio";
   public static final String Att_ReportCostUpperLimit = "rcul";
   public static final String Att_ReportCostLowerLimit = "rcll";
   public static final String Att_ProjectId = "pjid";
   public static final String Att_ConsumerId = "uid";
   public static final String Att_Application = "appl";
   /**
    * From here on the project-level names mix Tag_ and Att_ prefixes, and each value is a
    * truncated word rather than an abbreviation.
    */
   public static final String Tag_CDSSProject_DefaultTimezone = "defaultt";
   public static final String Att_CDSSProject_TimezoneSensitive = "timezo";
   public static final String Tag_CDSSProject_DefaultDossierTemplate = "defaultd";
   public static final String Att_CDSSProject_DefaultCalendar = "defaultc";
   public static final String Att_CDSSProject_CalendarSensitive = "cal";
}
