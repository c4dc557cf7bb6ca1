package com.ralrerix.webapi;

/**
 *
 * Defines the format types for DssXmlFormat defaults
 *
 */
public interface EnumDSSXMLDefaultFormats {
	
	/**
	 * Format defaults for the label object.
	 *
	 */
	public final int DSSXmlDefaultFormatLabel       = 1;
	/**
	 * Format defaults for the text object.
	 *
	 */
	public final int DSSXmlDefaultFormatText      	= 2;
	/**
	 * Format defaults for the image object.
	 *
	 */
	public final int DSSXmlDefaultFormatImage	    = 3;
	/**
	 * Format defaults for the grid object.
	 *
	 */
	public final int DSSXmlDefaultFormatCrosstab	= 4;
	/**
	 * Format defaults for the line object.
	 *
	 */
	public final int DSSXmlDefaultFormatLine	    = 5;
	/**
	 * Format defaults for the shape object.
	 *
	 */
	public final int DSSXmlDefaultFormatShape       = 6;
	/**
	 * Format defaults for the section object.
	 *
	 */
	public final int DSSXmlDefaultFormatSection     = 7;
	/**
	 * Format defaults for the title object.
	 *
	 */
	public final int DSSXmlDefaultFormatTitle       = 8;
	/**
	 * Format defaults for the HTML object.
	 *
	 */
	public final int DSSXmlDefaultFormatHTML		= 9;
	/**
	 * Format defaults for the HTML object.
	 *
	 */
	@Deprecated
	public final int DSSDefaultFormatHTML			= DSSXmlDefaultFormatHTML;
	/**
	 * Format defaults for the panel stack object.
	 *
	 */
	public final int DSSXmlDefaultFormatPanelStack  = 10;
	/**
	 * Format defaults for the control object.
	 *
	 */
	public final int DSSXmlDefaultFormatControl	    = 11;
	/**
	 * Format defaults for the unselected item object.
	 *
	 */
	public final int DSSXmlDefaultFormatUnselectedItem	= 12;
	/**
	 * Format defaults for the selected item object.
	 *
	 */
	public final int DSSXmlDefaultFormatSelectedItem	= 13;
	/**
	 * Format defaults for the highlighted item object.
	 *
	 */
	public final int DSSXmlDefaultFormatHighlightedItem	= 14;
	/**
	 * Format defaults for the grid title object.
	 *
	 */
	public final int DSSXmlDefaultFormatGridTitle		= 15;
	/**
	 * Format defaults for the panel stack title object.
	 *
	 */
	public final int DSSXmlDefaultFormatPanelStackTitle	= 16;
	/**
	 * Format defaults for the panel within the panel stack object.
	 *
	 */
	public final int DSSXmlDefaultFormatPanel	= 17;
	/**
	 * Format defaults for the title section object of the control.
	 *
	 */
	public final int DSSXmlDefaultFormatControlTitle	= 18;

	/**
	 * Format defaults for the metric header section of the grid object.
	 *
	 */
	public final int DSSXmlDefaultFormatMetricsHeader	= 20;

	/**
	 * Format defaults for the content section of the item object.
	 *
	 */
	public final int DSSXmlDefaultFormatMetricsGrid	= 21;

	/**
	 * Format defaults for the grid header section and the row header section of the item object.
	 *
	 */
	public final int DSSXmlDefaultFormatRowHeader	= 24;

	/**
	 * Format defaults for the row header section of the item object.
	 *
	 */
	public final int DSSXmlDefaultFormatRowGrid	= 25;

	/**
	 * Format defaults for the grid subtotal section and the row subtotal section of the item object.
	 *
	 */
	public final int DSSXmlDefaultFormatRowSubtotalHeader	= 26;

	/**
	 * Format defaults for the row subtotal section of the item object.
	 *
	 */
	public final int DSSXmlDefaultFormatRowSubtotalGrid	= 27;

	/**
	 * Format defaults for the column header section of the item object.
	 *
	 */
	public final int DSSXmlDefaultFormatColumnHeader	= 28;

	/**
	 * Format defaults for the column header section of the item object.
	 *
	 */
	public final int DSSXmlDefaultFormatColumnGrid	= 29;

	/**
	 * Format defaults for the column subtotal header section of the item object.
	 *
	 */
	public final int DSSXmlDefaultFormatColumnSubtotalHeader	= 30;

	/**
	 * Format defaults for the column subtotal content section of the item object.
	 *
	 */
	public final int DSSXmlDefaultFormatColumnSubtotalGrid	= 31;
 
	/**
	 * Other format type.
	 *
	 */
	public final int DSSXmlDefaultFormatOther               = -1;
}
