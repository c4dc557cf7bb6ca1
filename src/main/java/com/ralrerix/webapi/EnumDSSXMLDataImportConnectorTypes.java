/*
 * Connector type codes for data import. Each packs a group number in the upper 16 bits and an
 * index within that group in the lower 16 bits. For example, 0x00030007 gives group 0x00030007 >>>
 * 16 = 3 and index 0x00030007 & 0xFFFF = 7, which places GoogleBigQuery with the other group-3
 * connectors.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLDataImportConnectorTypes
{
    /**
     * Reserved is 0 in both halves, so it belongs to no group.
     */
    public static final int DssDataImportConnectorReserved          = 0x00000000; //default
    public static final int DssDataImportConnectorFileFromDisk      = 0x00010001;
    public static final int DssDataImportConnectorAddCustomData     = 0x00010002;
    public static final int DssDataImportConnectorFileFromURL       = 0x00010003;
    public static final int DssDataImportConnectorSampleFiles       = 0x00010004;
    public static final int DssDataImportConnectorHadoopFileBrowser = 0x00010005;
    public static final int DssDataImportConnectorFileFromPublicData= 0x00010006;
    public static final int DssDataImportConnectorDataFromPushAPI   = 0x00010007; //connector for data push client
    /**
     * Within group 1 the indices run unbroken from 1 to 9.
     */
    public static final int DssDataImportConnectorGenericData 		= 0x00010008;
	public static final int DssDataImportConnectorDataFromPushAPIV2 = 0x00010009;
    /**
     * Group 2 starts here, and like every group its lowest index is 1.
     */
    public static final int DssDataImportConnectorCustomSQL         = 0x00020001;
    public static final int DssDataImportConnectorCustomSQLWizard   = 0x00020002;
    public static final int DssDataImportConnectorSingleTable   	= 0x00020003;
    public static final int DssDataImportConnectorBISources         = 0x00020004;
    /**
     * Group 2 skips index 5, so SearchAsASource is 0x00020006.
     */
    public static final int DssDataImportConnectorSearchAsASource   = 0x00020006;
    public static final int DssDataImportConnectorSalesforce        = 0x00030001;
    public static final int DssDataImportConnectorDropbox           = 0x00030002;
    public static final int DssDataImportConnectorFacebook          = 0x00030003;
    public static final int DssDataImportConnectorTwitter           = 0x00030004;
    public static final int DssDataImportConnectorGoogleDrive       = 0x00030005;
    public static final int DssDataImportConnectorGoogleAnalytics   = 0x00030006;
    public static final int DssDataImportConnectorGoogleBigQuery    = 0x00030007;
    public static final int DssDataImportConnectorGoogleBigQueryFFSQLModel = 0x00030008;
    public static final int DssDataImportConnectorGoogleBigQuerySingleTable = 0x00030009;
    /**
     * Groups 4 and 5 each hold one connector, at index 1.
     */
    public static final int DssDataImportConnectorRalrerixProject = 0x00040001;//to connect to ralrerix report
    public static final int DssDataImportConnectorOLAPSources       = 0x00050001;
}
