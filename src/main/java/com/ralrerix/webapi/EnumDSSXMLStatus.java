package com.ralrerix.webapi;

/**
 * Job status codes, compared as whole values. Codes 11, 12, 18 and 25 are not defined here, so a
 * received status may match none of these names.
 */
public interface EnumDSSXMLStatus {
	int DssXmlStatusMsgID = 0;
	int DssXmlStatusResult = 1;
	int DssXmlStatusPromptXML = 2;
	int DssXmlStatusErrMsgXML = 3;
	int DssXmlStatusJobRunning = 4;
	int DssXmlStatusInSQLEngine = 5;
	int DssXmlStatusInQueryEngine = 6;
	int DssXmlStatusInAnalyticalEngine = 7;
	int DssXmlStatusInResolution = 8;
	int DssXmlStatusWaitingForCache = 9;
	int DssXmlStatusUpdatingCache = 10;
	/**
	 * 11 and 12 are skipped. Values are fixed codes, so don't close the gap.
	 */
	int DssXmlStatusWaiting = 13;
	int DssXmlStatusWaitingOnGovernor = 14;
	
	/** A job is in this state when it must wait to run because the data for the report or 
	 * document cannot be returned yet. For a report, this state indicates that the job is 
	 * waiting for SQL to be generated. For a document, this state occurs when there are 
	 * more jobs waiting to run than jobs that can be executed at the same time. 
	 */
	int DssXmlStatusWaitingForProject = 15;
	
	/** A job is in this state when it has been initialized and needs to process child jobs 
	 * before it can execute. 
	 */
	int DssXmlStatusWaitingForChildren = 16;
	
	/** A job is in this state when a document job executes and needs to prepare XML for output */
	int DssXmlStatusPreparingOutput = 17;
	int DssXmlStatusConstructResult = 19;
	int DssXmlStatusHTMLResult = 20;
	int DssXmlStatusXMLResult = 21;
	int DssXmlStatusRunningOnOtherNode = 22;
	/** Returned when the user executes a prompted report or requests a next step */
	int DssXmlLoadingPrompt = 23;
	/** Returned when the user exports a report or document */
	int DssXmlInExportEngine = 24;
	/**
	 * 25 is skipped between DssXmlInExportEngine and this value.
	 */
	int DssXmlStatusNeedToGetResults = 26;
	/** Returned when a request needs asynchronous execution */
	int DssXmlStatusUserRequestAsyncExport = 27;
	/** Returned when the requested object was deleted from metadata */
	int DssXmlStatusUserRequestObjectDeletedFromMD = 28;	
}
