package com.ralrerix.webapi;

/**
 * The EnumDSSXMLExportFormat interface defines the format of an exported object.
 * <p />
 * Export formats are also used to manipulate documents and to obtain the value
 * of an attribute element of an XMLDocument object.
 * 
 */
public interface EnumDSSXMLExportFormat
{
    /**
     * Specifies that the object is to be exported to an Excel file.
     */
    public final static int  DssXmlExportExcel  = 0x0001;


    /**
     * Specifies that the object is to be exported to a PDF file.
     */
    public final static int  DssXmlExportPdf    = 0x0002;

    /**
     * Specifies that the object is to be exported to a CSV (comma separated
     * values) file format
     */
    public final static int  DssXmlExportCSV    = 0x0003;
    /**
     * Specifies that the object is to be exported to an HTML page.
     */
    public final static int  DssXmlExportHTML = 0x0004;
    /**
     * Specifies that the object is to be exported to plain text.
     */
    public final static int  DssXmlExportPlainText = 0x0005;
    /**
     * Specifies that the object is to be exported to a XML file.
     */
    public final static int  DssXmlExportXml = 0x0006;
    /**
     * Specifies that the object is to be exported in Flash format.
     */
    public final static int  DssXmlExportFlash = 0x0007;
    /**
     * Specifies that the object is to be viewed in RalreRix Mobile.
     */
    public final static int  DssXmlExportView = 0x0008;
    /**
     * Specifies that the object is to be viewed and interacted with in RalreRix Mobile.
     */
    public final static int  DssXmlExportInteractive = 0x0009;
    /**
     * Specifies that the object is to be edited in RalreRix Mobile.
     */
    public final static int  DssXmlExportEditable = 0x000A;
    /**
     * Specifies that the object is to be exported in the ActionScript data
     * format to be injected into a flash object.
     */
    public final static int  DssXmlExportExportFlash = 0x000B;
    /**
     * Specifies that the object is to be exported using the ActionScript format
     * with webbot in a MHT file format
     */
    public final static int  DssXmlExportExportFlashInMht = 0x000C;
    /**
     * Specifies that the object is to be exported using the ActionScript format
     * with webbot in a PDF file format
     */
    public final static int  DssXmlExportExportFlashInPdf = 0x000D;
    /**
     * Specifies that the object is to be exported in the SmartPhone format
     * through the mobile platform
     */
    public final static int  DssXmlExportMobileSmartPhone = 0x000E;
    /**
     * Specifies that the object is to be exported in the Tablet format through
     * the mobile platform
     */
    public final static int  DssXmlExportMobileTablet = 0x000F;
    /**
     * Specifies that the object is to be exported in the JSON format through
     * the Library platform
     */
    public final static int  DssXmlExportJSON = 0x0010;
    
    /**
     * These are plain codes, not bits. For example, 0x0003 is CSV and does not mean Excel together
     * with Pdf, so compare with == rather than masking. This value is 0x0012 (18), and no constant
     * here uses 0x0011. The document flag DssXmlDocExecutionExportMSTR is the bit 0x0008, which
     * read as a format code here would be DssXmlExportView. The two numbering schemes must not be
     * mixed.
     */
    public final static int  DssXmlExportMSTR = 0x0012;
    
} // public interface EnumDSSXMLExportFormat
