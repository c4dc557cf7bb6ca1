package com.ralrerix.webapi;

/**
 * defines the DSS Browse Report Object Flags as integer constants 
 */
public interface EnumDSSBrowseReportFlags {

    /**
     * C++ wrapper for DssBrowseReportReserved(value=0)
     */
    public static final int DssBrowseReportReserved = 0x00000000;
    /**
     * C++ wrapper for DssBrowseReportBindingTable(value=1)
     */
    public static final int DssBrowseReportBindingTable = 0x00000001;
    /**
     * C++ wrapper for DssBrowseReportSQLPreview(value=2)
     */
    public static final int DssBrowseReportSQLPreview = 0x00000002;
    /**
     * C++ wrapper for DssBrowseReportDATAPreview(value=4)
     */
    public static final int DssBrowseReportDATAPreview = 0x00000004;
    /**
     * C++ wrapper for DssBrowseReportUnifiedEmmaRS(value=8)
     */
    public static final int DssBrowseReportUnifiedEmmaRS = 0x00000008;
    /**
     * C++ wrapper for DssBrowseReportForPublish(value=16)
     */
    public static final int DssBrowseReportForPublish = 0x00000010;
    /**
     * C++ wrapper for DssBrowseReportForAttributeGroup(value=32)
     */
    public static final int DssBrowseReportForAttributeGroup = 0x00000020;
    /**
     * C++ wrapper for DssBrowseReportForSearchIndex(value=64)
     */
    public static final int DssBrowseReportForSearchIndex = 0x00000040;
    /**
     * C++ wrapper for DssBrowseReportForReportFilter(value=128)
     */
    public static final int DssBrowseReportForReportFilter = 0x00000080;
    /**
     * C++ wrapper for DssBrowseReportLevelProperty(value=256)
     */
    public static final int DssBrowseReportLevelProperty = 0x00000100;
    /**
     * C++ wrapper for DssBrowseReportBrowseObject(value=512)
     */
    public static final int DssBrowseReportBrowseObject = 0x00000200;
}
