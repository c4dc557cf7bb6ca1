/*
 * Bit flags for view and export modes; each is a single bit, so a set of modes is an OR of them
 * and one mode is tested with AND.
 */
package com.ralrerix.webapi;

@Deprecated
public interface EnumDSSXMLViewMedia 
{
	static final int DssXmlViewMediaReserved				=	0x0000;
	
	static final int DssXmlViewMediaViewStatic				=	0x0001;
	static final int DssXmlViewMediaViewInteractive			=	0x0002;
	static final int DssXmlViewMediaViewEditable			=	0x0004;
	static final int DssXmlViewMediaViewFlash				=	0x0008;

	static final int DssXmlViewMediaExportExcel				=	0x0010;
	static final int DssXmlViewMediaExportPDF				=	0x0020;
	static final int DssXmlViewMediaExportHTML				=	0x0040;
	static final int DssXmlViewMediaExportFlash				=	0x0080;
	static final int DssXmlViewMediaExportExcelPlainText	=	0x0100;
	static final int DssXmlViewMediaExportCSV				=	0x0200;
	static final int DssXmlViewMediaExportPlainText			=	0x0400;	
	static final int DssXmlViewMediaViewAnalysis			=	0x0800;

	static final int DSSXmlViewMediaCustomSQL				= 0x1000;
	static final int DSSXmlViewMediaHTML5Dashboard			= 0x2000;
	static final int DSSXmlViewMediaExportMSTR  			= 0x4000;
  	
	//flag for private view mode
	static final int DSSXmlViewMediaPrivate				= 0x8000;
	static final int DssXmlViewMediaAvailableServeAsModel  = 0x10000;

	static final int DssXmlViewMediaExportPhone				= 0x20000;
	static final int DssXmlViewMediaExportTablet			= 0x40000;
	static final int DssXmlViewMediaExportJSON				= 0x80000;
    static final int DssViewMediaAvailablePushDataAPI       = 0x100000;
    
    static final int DssXmlViewMediaStatic 					= 0x8000000;
    
	/**
	 * All is 0x7FFFFFF, the 27 low bits, which covers every flag from 0x1 up to 0x100000 but
	 * leaves out Static at 0x8000000.
	 */
	static final int DssXmlViewMediaAll						= 0x7FFFFFF;
}
