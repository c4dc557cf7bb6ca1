/*
 * Export format codes as plain integers: each constant is one whole value, not a bit, so they are
 * compared for equality rather than combined.
 */
package com.ralrerix.webapi;

public interface EnumDSSExportFormat
{
    /**
     * Codes run 0 through 16 with no gaps, so OR-ing them would collide: Excel (1) | Pdf (2) gives
     * 3, which is already CSV.
     */
    public static final int DssExportFormatReserved         = 0;
    public static final int DssExportFormatExcel            = 1;
    public static final int DssExportFormatPdf              = 2;
    public static final int DssExportFormatCSV              = 3;
    public static final int DssExportFormatHtml             = 4;
    public static final int DssExportFormatPlainText        = 5;
    public static final int DssExportFormatXml              = 6;
    public static final int DssExportFormatFlash            = 7;
    public static final int DssExportFormatView             = 8;
    public static final int DssExportFormatInteractive      = 9;
    public static final int DssExportFormatEditable         = 10;
    public static final int DssExportFormatExportFlash      = 11;
    public static final int DssExportFormatFlashInMht       = 12;
    public static final int DssExportFormatFlashInPdf       = 13;
    public static final int DssExportFormatMobileSmartPhone = 14;
    public static final int DssExportFormatMobileTablet     = 15;
    public static final int DssExportFormatJSON             = 16;
    /**
     * Instance uses 100, well outside the 0 to 16 run.
     */
    public static final int DssExportFormatInstance			= 100;
}
