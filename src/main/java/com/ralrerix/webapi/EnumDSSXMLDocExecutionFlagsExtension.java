package com.ralrerix.webapi;

/**
 * Second flag word for documents. Values are single bits from 0x0001 to 0x0020 that can be OR-ed
 * together, and Reserved (0) means none is set.
 */
public interface EnumDSSXMLDocExecutionFlagsExtension {
	
	public final static int DssDocumentFlagsExtensionReserved = 0x0000;
	public final static int DssDocumentPredictiveRequest = 0x0001; // Document predictive request
	public final static int DssDocumentPublishDDACube = 0x0002; //Publish DDA cube
	public final static int DssDocumentNoActionMode = 0x0004; //No action mode
    public final static int DssDocumentSQLViewMode = 0x0008; //Document SQL view mode
    public final static int DssDocumentCreatedFromCustomTemplate = 0x0010; //Document created from custom template
    public final static int DssDocumentEditAction = 0x0020; //Document edit action
    
}
