package com.ralrerix.webapi;

/**
 * The EnumDSSXMLExtendedType interface defines the acceptable extended data types.
 * 
 */
public interface EnumDSSXMLExtendedType
{
    /*
     * Reserved data type
     */
    public final static int  DssXmlExtendedTypeReserved        			= 0x0000;
    /*
     * Relational data type
     */
    public final static int  DssXmlExtendedTypeRelational       		= 0x0001;
    /*
     * MDX data type
     */
    public final static int  DssXmlExtendedTypeMDX              		= 0x0002;
    /*
     * Custom SQL data type: free form
     */
    public final static int  DssXmlExtendedTypeCustomSQLFreeForm 		= 0x0003;
    /*
     * Custom SQL data type: wizard
     */
    public final static int  DssXmlExtendedTypeCustomSQLWizard  	= 0x0004;
    /*
     * Data import data type
     */
    public final static int  DssXmlExtendedTypeDataImport       		= 0x0100;
    /*
     * Data import data type: import file Excel
     */
    public final static int  DssXmlExtendedTypeDataImportFileExcel   	= 0x0110;
    /*
     * Data import data type: import file Text
     */
    public final static int  DssXmlExtendedTypeDataImportFileText    	= 0x0120;
    /*
     * Data import data type: import Custom SQL
     */
    public final static int  DssXmlExtendedTypeDataImportCustomSQL   	= 0x0130;
    /*
     * Data import data type: import Table
     */
    public final static int  DssXmlExtendedTypeDataImportTable    	= 0x0140;
    /*
     * Data import data type: import via OAuth
     */
    public final static int  DssXmlExtendedTypeDataImportOAuth        = 0x0150;
    /**
     * Each source refines DssXmlExtendedTypeDataImportOAuth in its low hex digit: 0x0151, 0x0152
     * and 0x0153 all give 0x0150 when masked with 0xFFF0. Every data import type here gives 0x0100
     * when masked with 0xFF00, while the non-import types 0x0000 to 0x0004 give 0.
     */
    public final static int  DssXmlExtendedTypeDataImportOAuthSFDC     = 0x0151;
    public final static int  DssXmlExtendedTypeDataImportOAuthGDrive    = 0x0152;
    public final static int  DssXmlExtendedTypeDataImportOAuthDropbox   = 0x0153;
    /*
     * Data import data type: import Custom SQL wizard
     */
    public final static int  DssXmlExtendedTypeDataImportCustomSQLWizard = 0x0160;
    /*
     * Data import data type: import complex data from Spark
     */ 
    public final static int  DssXmlExtendedTypeDataImportSpark 			= 0x01A0;
} // public interface EnumDSSXMLExtendedType
