package com.ralrerix.webapi;

/**
 * You can use the following flags to control what parts of the report are loaded from the Intelligence Server.
 */
public interface EnumDSSXMLIncrementalRefreshReportLoadFlag {
    /**
     * These are choice codes, not bits: 0x0003 means filter only, and it does not mean the
     * template-only and template-and-filter values joined together.
     */
    public static final int DssXmlIncrementalRefreshReportLoadFlagReserved = 0x0000;
    /** Loads the report template and the report filter. */
    public static final int DssXmlIncrementalRefreshReportLoadFlagLoadTemplateAndFilter = 0x0001;
    /** Loads only the report template. */
    public static final int DssXmlIncrementalRefreshReportLoadFlagLoadTemplateOnly = 0x0002;
    /** Loads only the report filter. */
    public static final int DssXmlIncrementalRefreshReportLoadFlagLoadFilterOnly = 0x0003;

}
