package com.ralrerix.webapi;

public enum ViewMedia {
	
	//defined for OMM - Bitmask based for views and exports
	AVAILABLE_VIEW_STATIC(0x1), //View as normal HTML page
	/**
	 * AVAILABLE_ values are flags meant to be combined with OR into one mask. The VIEW_ and
	 * EXPORT_ values further down are single codes that are compared whole.
	 */
	AVAILABLE_VIEW_INTERACTIVE(0x2), //View as interactive HTML page
	AVAILABLE_VIEW_EDITABLE(0x4), //Editable view media
	AVAILABLE_VIEW_FLASH(0x8), //Flash view media
	AVAILABLE_EXPORT_EXCEL(0x10), //Excel export media
	AVAILABLE_EXPORT_PDF(0x20), //PDF export media
	AVAILABLE_EXPORT_HTML(0x40), //HTML export media
	AVAILABLE_EXPORT_FLASH(0x80), //Flash export media
	AVAILABLE_EXPORT_EXCEL_PLAIN_TEXT(0x100), //PLAIN_TEXT in Excel format, datamart export mostly
	AVAILABLE_EXPORT_CSV(0x200), //CSV export media
	AVAILABLE_EXPORT_PLAIN_TEXT(0x400), //PLAIN_TEXT, datamart export mostly
	AVAILABLE_VIEW_ANALYSIS(0x800), //View as analysis view page
	AVAILABLE_CUSTOM_SQL(0x1000), //Custom SQL transformation for data marts
	AVAILABLE_VIEW_ANALYSIS_HTML5(0x2000), //HTML5 view media
    AVAILABLE_EXPORT_MSTR(0x4000), //MSTR export media
    AVAILABLE_PRIVATE(0x8000), //Report is private to the current user 
    AVAILABLE_SERVE_AS_MODEL(0x10000), //Report can be served as model
    /**
     * This mask spans bits 0-26, below the lowest individual code 0x08000000, so the flag range
     * and the code range do not overlap.
     */
    AVAILABLE_MEDIA_MASK(0x7FFFFFF), //Mask for all MSTR16 available media mask
    RESERVED(0x0),
    
    //View media defined for real rendering/generation - individual values
	VIEW_STATIC(0x08000000), //View as normal HTML page
	VIEW_INTERACTIVE(0x10000000), //View as interactive HTML page
	/**
	 * Individual codes are multiples of 0x08000000 in bits 27-31. VIEW_EDITABLE 0x18000000 shares
	 * bits with VIEW_STATIC and VIEW_INTERACTIVE, so test codes with ==, not &.
	 */
	VIEW_EDITABLE(0x18000000), //Editable view media
	VIEW_FLASH(0x20000000), //Flash view media

	//Exports media	- individual values
	EXPORT_EXCEL(0x28000000), //Excel export media
	EXPORT_PDF(0x30000000), //PDF export media
	EXPORT_HTML(0x38000000), //HTML export media	
	EXPORT_FLASH(0x40000000), //Flash export media
	EXPORT_EXCEL_PLAIN_TEXT(0x48000000), //PLAIN_TEXT in Excel format
	EXPORT_CSV(0x50000000), //CSV export media
	EXPORT_PLAIN_TEXT(0x58000000), //PLAIN_TEXT
    VIEW_ANALYSIS(0x60000000), //Analysis view media
    VIEW_ANALYSIS_HTML5(0x70000000), //HTML5 view media
    EXPORT_MSTR(0x78000000), //MSTR export media

	// Default value used for DEFAULT cube as view content media
	DEFAULT_MASK(0xF8000000); //Mask for downward compatibility - default cube content
	
	////////////////////////////////////////////////////////////////////
	//
	//	End of instance properties, start of constructors and methods
	//
	////////////////////////////////////////////////////////////////////
	
	private ViewMedia(int value){
		this.value = value;
	}
	
	private int value;
	
	public int getValue(){
		return value;
	}
	
	/**
	 * Linear search for an exact match. A combined mask or any unknown value returns
	 * AVAILABLE_VIEW_STATIC, indistinguishable from a real 0x1. Zero maps to RESERVED.
	 */
	public static ViewMedia getEnumConstantByValue(int value){
		for (ViewMedia viewMedia : ViewMedia.values()) {
			if (viewMedia.getValue()==value)
				return viewMedia;			
		}
		return AVAILABLE_VIEW_STATIC; //return the default one
	}
}
