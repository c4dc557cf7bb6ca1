package com.ralrerix.webapi;

/**
 * Bit flags for one Execute request. Each constant is a single bit that no other constant here
 * uses, so callers combine flags with | and test one with (flags & X) != 0. The PDF, Excel and CSV
 * export literals have nine hex digits with a leading zero. They are 0x10000000, 0x20000000 and
 * 0x40000000, which sit above the cache bits 0x01000000 and 0x02000000 rather than equal to them.
 * DssXmlDocExecuteCheckSQLPrompt is 0x80000000, the sign bit, so as an int it is negative
 * (Integer.MIN_VALUE). A test such as flags > 0 or flags >= X therefore misreads any set that
 * includes it. A new flag must take a bit that no constant here already uses.
 */
public interface EnumDSSXMLDocExecutionFlags
{
	// Figure out the execute mode first

	/*
	 * If the report has been executed by the server but the results are expired
	 * by reasons such as cache expiration, you can set this flag to get a fresh
	 * copy.
	 */
	public final static int DssXmlDocExecutionFresh = 0x0001;
	/*
	 * If you need the doc.RWDocumentInstance to return the result in HTML. send
	 * Execute message with this flag if you need an HTML document.
	 */
	public final static int DssXmlDocExecutionHTML = 0x0002;
	/*
	 * if you need the doc.RWDocumentInstance to return the result in XML. send
	 * Execute message with this flag if you need an XML document.
	 */
	public final static int DssXmlDocExecutionXML = 0x0004;
	/*
	 * if you need to export your document as the new MSTR file format. send
	 * Execute message with this flag if you need to export your document as the
	 * new MSTR file format.
	 */
	public final static int DssXmlDocExecutionExportMSTR = 0x0008;
	/*
	 * Let the report get the prompt answers from User's default inbox message
	 * or Status Mapping Table.
	 */
	public final static int DssXmlDocExecutionResolve = 0x20000;
	/*
	 * Keep the source documents's properties when make a subscription to the
	 * inbox. This flag enables the sending document to inbox feature using
	 * current document state and properties. send Execute message with this
	 * flag if need to keep original properties.
	 */
	public final static int DssXmlDocExecutionInboxKeepAsIs = 0x20;
	/*
	 * If you need the doc.RWDocumentInstance to be saved to the inbox. send
	 * Execute message with this flag if you need to execute a document and
	 * save it to the inbox.
	 */
	public final static int DssXmlDocExecutionSaveToInbox = 0x40;

	/**
	 * Single bit 0x400 (bit 10), shared with no other flag here. It can be OR-ed with an execute
	 * mode such as DssXmlDocExecutionHTML (0x0002) to give 0x402.
	 */
	public final static int DssXmlDocExecuteDefaultAutoprompt = 0x400;

	// Cache options 2^24 - 2^25

	/*
	 * Deafult option for cache. Check whether the result for this execution is
	 * in webcache, if so send Execute message with this flag
	 */
	public final static int DssXmlDocExecutionCheckWebCache = 0x01000000;
	/*
	 * Use webcache only if it's available. send Execute message with this flag
	 * to specify websession or storage level
	 */
	public final static int DssXmlDocExecutionUseWebCacheOnly = 0x02000000;

	/*
	 * Use when send Execute message to specify a export PDF request
	 */
	public final static int DssXmlDocExecutionExportPDF = 0x010000000;
	/*
	 * Use when send Execute message to specify a export Excel request
	 */
	public final static int DssXmlDocExecutionExportExcel = 0x020000000;
	
	/*
	 * Use when send Execute message to specify a export CSV request
	 */
	public final static int DssXmlDocExecutionExportCSV = 0x040000000;
	/*
	 * Use when send Execute message to specify a export current page request
	 */
	public final static int DssXmlDocExecutionExportCurrent = 0x1000;
	/*
	 * Use when send Execute message to specify a export whole document request
	 */
	public final static int DssXmlDocExecutionExportAll = 0x2000;

	// Execute static doc
	/*
	 * Use when send Execute message to indicate it's a static document
	 * execution
	 */
	public final static int DssXmlDocumentExecuteStatic = 0x00000800;
	/*
	 * Use when send Execute message to indicate that a result from global
	 * dataset cache is allowed
	 */
	public final static int DssXmlDocExecutionUseRWDCache = 0x00004000;
	/*
	 * Use when send Execute message to indicate that this result should be
	 * added to global dataset cache
	 */
	public final static int DssXmlDocExecutionUpdateRWDCache = 0x00008000;
	/*
	 * Use when send Execute message to indicate that datasets in this result
	 * should not be added to dataset cache
	 */
	public final static int DssXmlDocExecutionNoUpdateDatasetCache = 0x00010000;
	/*
	 * Use when send Execute message to indicate that user intended to simply
	 * reset the panels and re-prompt them.
	 */
	public final static int DssXmlDocExecutionReprompt = 0x00400000;

	/*
	 * Use when send Execute message to indicate that flash data generation is
	 * needed.
	 */
	public final static int DssXmlDocExecutionExportFlash = 0x04000000;
	/*
	 * Use when send Execute message to indicate the creation of flash file
	 */
	public final static int DssXmlDocExecutionFlash = 0x08000000;
	
	/*
	 * Use when send Execute message to indicate the execution only runs on background
	 */
	public final static int DssXmlDocExecutionOnBackground = 0x80000;

	/*
	 * Use when send Execute message to check SQL syntax in custom group and
	 * transformation sets in either token or atom mode
	 * 
	 * The following ODBCInfo fields will have an impact on the SQLCheck
	 * results.See ODBCInfo interface for details.<br>
	 * por - if false it should be skipped.<br>
	 * asf - all SQL functions for the DB type will be checked.
	 */
	public final static int DssXmlDocExecuteCheckSQLPrompt = 0x80000000;

	/*
	 * Use when send Execute message to indicate to exclude attribute send
	 * document getAsDeltaXML return result.
	 */
	public final static int DssXmlDocExecuteExcludeInDeltaXML = 0x00100000;
}
