package com.ralrerix.webapi;

import com.ralrerix.web.objects.dataimport.TableAction;
import com.ralrerix.webapi.paramsobject.ReportExecuteParams;

import java.io.InputStream;
import java.util.List;

/**
 * Report execution, prompt, drill, save, export and cube calls. Most methods take the session
 * state first, and all of them declare MSTRWebAPIException. Results come back either as the return
 * value or through StringWrapper/IntWrapper arguments. The DEFAULT_<Method>_<param> fields are
 * interface constants, so they are implicitly public static final. Because they are compile-time
 * constants, callers inline their values, and changing a value here only reaches a caller once
 * that caller is recompiled.
 */
public interface IDSSXMLReportServer {

	/** Will be use in Execute()*/
	public static final int DEFAULT_Execute_executionFlags = 384;
	/**
	 * Execute alone defaults resultFlags to 0. The other groups default it to -2147483648
	 * (Integer.MIN_VALUE, 0x80000000, only the sign bit set). The executionFlags default above is
	 * 384 = 0x180 = 256 + 128, which sets bits 7 and 8.
	 */
	public static final int DEFAULT_Execute_resultFlags = 0;
	/**
	 * The string defaults in every group are the empty string, not null.
	 */
	public static final String DEFAULT_Execute_promptAnswer = "";
	public static final String DEFAULT_Execute_viewSettings = "";
	public static final String DEFAULT_Execute_windowSetting = "";
	public static final String DEFAULT_Execute_styleXSL = "";
	public static final String DEFAULT_Execute_webProperties = "";

	/** Will be use in GetExecutionResults()*/
	public static final int DEFAULT_GetExecutionResults_resultFlags = -2147483648;
	/**
	 * Same resultFlags default as ReBuildReport, AnswerPrompt, Refresh and ReBuildReportEx: only
	 * the sign bit, 0x80000000.
	 */
	public static final String DEFAULT_GetExecutionResults_windowSetting = "";
	public static final String DEFAULT_GetExecutionResults_styleXSL = "";
	/**
	 * -1 is the stateID default in every group that has one. The groups do not share a field, so
	 * changing one leaves the others at -1.
	 */
	public static final int DEFAULT_GetExecutionResults_stateID = -1;

	/** Will be use in ReBuildReport()*/
	public static final int DEFAULT_ReBuildReport_resultFlags = -2147483648;
	/**
	 * ReBuildReport has no executionFlags default, unlike AnswerPrompt, Refresh and
	 * ReBuildReportEx.
	 */
	public static final String DEFAULT_ReBuildReport_viewSettings = "";
	public static final String DEFAULT_ReBuildReport_windowSetting = "";
	public static final String DEFAULT_ReBuildReport_styleXSL = "";
	public static final String DEFAULT_ReBuildReport_webProperties = "";
	public static final int DEFAULT_ReBuildReport_stateID = -1;

	/** Will be use in AnswerPrompt()*/
	public static final int DEFAULT_AnswerPrompt_executionFlags = 384;
	/**
	 * AnswerPrompt uses the same executionFlags default as Execute and Refresh (384, bits 7 and
	 * 8). It takes Integer.MIN_VALUE for resultFlags where Execute takes 0.
	 */
	public static final int DEFAULT_AnswerPrompt_resultFlags = -2147483648;
	public static final String DEFAULT_AnswerPrompt_viewSettings = "";
	public static final String DEFAULT_AnswerPrompt_windowSetting = "";
	public static final String DEFAULT_AnswerPrompt_styleXSL = "";
	public static final String DEFAULT_AnswerPrompt_webProperties = "";

	/** Will be use in Drill()*/
	public static final int DEFAULT_Drill_viewIndex = -1;
	/**
	 * Drill's viewIndex default is -1 here, while SaveAs defaults viewIndex to 0.
	 */
	public static final int DEFAULT_Drill_stateID = -1;

	/** Will be use in Refresh()*/
	public static final int DEFAULT_Refresh_executionFlags = 384;
	/**
	 * Refresh combines Execute's executionFlags default (384) with the sign-bit-only resultFlags
	 * default used by the other groups.
	 */
	public static final int DEFAULT_Refresh_resultFlags = -2147483648;
	public static final String DEFAULT_Refresh_promptAnswer = "";
	public static final String DEFAULT_Refresh_viewSettings = "";
	public static final String DEFAULT_Refresh_windowSetting = "";
	public static final String DEFAULT_Refresh_styleXSL = "";
	public static final String DEFAULT_Refresh_webProperties = "";
	public static final int DEFAULT_Refresh_stateID = -1;
	
	/** Will be use in SaveAs()*/
	public static final int DEFAULT_SaveAs_viewIndex = 0;
	/**
	 * 0x06 = 2 | 4, so bits 1 and 2 are set and bit 0 is clear.
	 */
	public static final int DEFAULT_SaveAs_flags = 0x06;
	/**
	 * 0x01 sets only bit 0.
	 */
	public static final int DEFAULT_SaveAs_dispMode = 0x01;
	/**
	 * SaveAs takes this value as docStateID, since its signatures have no stateID parameter.
	 */
	public static final int DEFAULT_SaveAs_stateID = -1;
	
	/**
	 * ReBuildReportEx has no heading like the other groups. Its executionFlags default is
	 * 268435456 = 0x10000000, only bit 28. It shares no bit with the 384 (0x180) used by Execute,
	 * AnswerPrompt and Refresh.
	 */
	public static final int DEFAULT_ReBuildReportEx_executionFlags = 268435456;
	/**
	 * The remaining ReBuildReportEx defaults repeat the ReBuildReport values: sign-bit
	 * resultFlags, empty strings and stateID -1.
	 */
	public static final int DEFAULT_ReBuildReportEx_resultFlags = -2147483648;
	public static final String DEFAULT_ReBuildReportEx_viewSettings = "";
	public static final String DEFAULT_ReBuildReportEx_windowSetting = "";
	public static final String DEFAULT_ReBuildReportEx_styleXSL = "";
	public static final String DEFAULT_ReBuildReportEx_webProperties = "";
	public static final int DEFAULT_ReBuildReportEx_stateID = -1;

	/**
	 * Execute a report in the current project.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID The report ID.
	 * @param executionFlags The flag to indicate execution mode.
	 * @param resultFlags The flag to indicate how to get results.
	 * @param promptAnswer The answer stream.
	 * @param viewSettings The view filter and template XML
	 * @param windowSetting The window filter and sort XML
	 * @param styleXSL The xml file name of the transformed style.
	 * @param webProperties The web properties XML
	 * @param resultXML The stream name for the execution result, from which we
	 *        get the data set contents.
	 * @param resultCount The row count of total data returned by the execution
	 * @return report state id
	 */
	public String Execute(final String sessionState, final String reportID,
			final int executionFlags, final int resultFlags,
			final String promptAnswer, final String viewSettings,
			final String windowSetting, final String styleXSL,
			final String webProperties, final StringWrapper resultXML,
			final IntWrapper resultCount) throws MSTRWebAPIException;

	/**
	 * Execute a report in the current project.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID The report ID.
	 * @param executionFlags The flag to indicate execution mode.
	 * @param resultFlags The flag to indicate how to get results.
	 * @param promptAnswer The answer stream.
	 * @param viewSettings The view filter and template XML
	 * @param windowSetting The window filter and sort XML
	 * @param styleXSL The xml file name of the transformed style.
	 * @param webProperties The web properties XML
	 * @param locale Locale id of the language that the UI displays.
	 * @param errMsg The Stringbuffer of the error message.
	 * @param reportStateID The report session state.
	 */
	public String Execute(final String sessionState, final String reportID,
			final int executionFlags, final int resultFlags,
			final String promptAnswer, final String viewSettings,
			final String windowSetting, final String styleXSL,
			final String webProperties, final String locale,
			final StringWrapper errMsg, final IntWrapper reportStateID)
			throws MSTRWebAPIException;

	/**
	 * Execute a report in the current project.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID The report ID.
	 * @param executionFlags The flag to indicate execution mode.
	 * @param resultFlags The flag to indicate how to get results.
	 * @param promptAnswer The answer stream.
	 * @param viewSettings The view filter and template.
	 * @param windowSetting The window filter and sort.
	 * @param styleXSL The xml file name of the transformed style.
	 * @param viewIndex The view index.
	 * @param webProperties The web properties.
	 * @param locale Locale id of the language that the UI displays.
	 * @param errMsg The Stringbuffer of the error message.
	 * @param reportStateID The report session state.
	 * @return the result of this execution
	 */
	public String Execute(final String sessionState, final String reportID,
			final int executionFlags, final int resultFlags,
			final String promptAnswer, final String viewSettings,
			final String windowSetting, final String styleXSL,
			final int viewIndex,
			final String webProperties, final String locale,
			final StringWrapper errMsg, final IntWrapper reportStateID)
			throws MSTRWebAPIException;

	/**
	 * Send execute request using MSTRXMLPOST protocol
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID The report ID.
	 * @param executionFlags The flag to indicate execution mode.
	 * @param resultFlags The flag to indicate how to get results.
	 * @param promptAnswer The answer stream.
	 * @param viewSettings The view filter and template.
	 * @param windowSetting The window filter and sort.
	 * @param styleXSL The xml file name of the transformed style.
	 * @param viewIndex The view index.
	 * @param webProperties The web properties.
	 * @param locale Locale id of the language that the UI displays.
	 * @param errMsgTriggeredSubscription Fail to execute
	 * @param reportStateID Execution state
	 * @param customContext info about auth token, client version,... 
	 * @return the result of this execution
	 */
	public abstract String Execute(final String sessionState,
				   final String reportID,
				   final int executionFlags,
				   final int resultFlags,
				   final String promptAnswer,
				   final String viewSettings,
				   final String windowSetting,
				   final String styleXSL,
				   final int viewIndex,
				   final String webProperties,
				   final String locale,
				   final StringWrapper errMsgTriggeredSubscription,
				   final IntWrapper reportStateID,
				   final String customContext) throws MSTRWebAPIException;

	/**
	 * Send execute request using MSTRXMLPOST protocol
	 * 
	 * @param reportServerExecuteParams
	 * @param errMsgTriggeredSubscription
	 * @param reportStateID
	 * @return
	 * @throws MSTRWebAPIException
	 */
	public String Execute(final ReportExecuteParams reportServerExecuteParams,
			final StringWrapper errMsgTriggeredSubscription,
			final IntWrapper reportStateID) throws MSTRWebAPIException;

	/**
	 * Send execute request using MSTRXMLPOST protocol
	 * 
	 * @param reportServerExecuteParams
	 * @param errMsgTriggeredSubscription
	 * @param reportStateID
	 * @param isSceduled
	 * @return
	 * @throws MSTRWebAPIException
	 */
	public String Execute(final ReportExecuteParams reportServerExecuteParams,
			final StringWrapper errMsgTriggeredSubscription,
			final IntWrapper reportStateID, final IntWrapper isSceduled)
			throws MSTRWebAPIException;
	
	/**
	 * A thin Drill request that's not asking report definition.
	 * @param sessionState
	 * @param reportID
	 * @param drillXML
	 * @param viewIndex
	 * @param reportState
	 * @param errMsg
	 * @throws MSTRWebAPIException
	 */
	public abstract void Drill(String sessionState, String reportID, String drillXML, int viewIndex, int reportState, StringWrapper errMsg) throws MSTRWebAPIException;

	/**
	 * Get an execution result from cache.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID The report ID.
	 * @param resultFlags The flag to indicate how to get results.
	 * @param windowSetting The window filter and sort.
	 * @param styleXSL The xml file name of the transformed style.
	 * @param reportState The report state id.
	 * @param resultCount The row count of total data returned by the execution.
	 * @return The results stream.
	 */
	public String GetExecutionResults(final String sessionState,
			final String reportID, final int resultFlags,
			final String windowSetting, final String styleXSL,
			final int reportState, final IntWrapper resultCount)
			throws MSTRWebAPIException;

	/**
	 * Get a prompt answer string.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID The report ID.
	 * @return The answer string.
	 */
	public String GetPromptAnswer(final String sessionState,
			final String reportID) throws MSTRWebAPIException;

	/**
	 * Get a prompt answer string.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID The report ID.
	 * @param promptID The prompt ID.
	 * @return The answer string.
	 */
	public String GetPromptAnswerEx(final String sessionState,
			final String reportID, final String promptID)
			throws MSTRWebAPIException;

	/**
	 * Check to see if a prompt answer string is available.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID The report ID.
	 * @param answer OUT parameter: the answer string.
	 * @return Whether an answer is available.
	 */
	public boolean HasPromptAnswer(final String sessionState,
			final String reportID, final StringWrapper answer)
			throws MSTRWebAPIException;

	/**
	 * Check to see if a prompt answer string is available.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID The report ID.
	 * @param answer OUT parameter: the answer string.
	 * @param promptID The prompt ID.
	 * @return Whether an answer is available.
	 */
	public boolean HasPromptAnswerEx(final String sessionState,
			final String reportID, final StringWrapper answer,
			final String promptID) throws MSTRWebAPIException;

	/**
	 * Execute a report in the current project without new prompt questions.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID The report ID.
	 * @param resultFlags The flag to indicate how to get results.
	 * @param viewSettings The view filter and template.
	 * @param windowSetting The window filter and sort.
	 * @param xslFile The xml file name of the transformed style.
	 * @param webProperties The web properties.
	 * @param reportStateID The report state id.
	 * @param resultCount The row count of total data returned by the execution.
	 * @return The result stream.
	 */
	public String ReBuildReport(final String sessionState,
			final String reportID, final int resultFlags,
			final String viewSettings, final String windowSetting,
			final String xslFile, final String webProperties,
			final int reportStateID, final IntWrapper resultCount)
			throws MSTRWebAPIException;

	/**
	 * Refresh a report inside a document in the current project.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param docID The document ID.
	 * @param executionFlags The flag to indicate execution mode.
	 * @param resultFlags The flag to indicate how to get grid result.
	 * @param promptAnswer The answer stream.
	 * @param viewSettings The view filter and template.
	 * @param windowSetting The window filter and sort.
	 * @param styleXSL The xml file name of the transformed style.
	 * @param webProperties The web properties.
	 * @param locale The current application locale.
	 * @param docStateID Report session state.
	 * @param resultCount The row count of total data returned by the execution.
	 * @param tableActions The table actions.
	 * @return The results stream.
	 */
	public String Refresh(final String sessionState, final String docID,
			final int executionFlags, final int resultFlags,
			final String promptAnswer, final String viewSettings,
			final String windowSetting, final String styleXSL,
			final String webProperties, final String locale,
			final int docStateID, final IntWrapper resultCount,
			final List<TableAction> tableActions) throws MSTRWebAPIException;

	/**
	 * Refresh a report inside a document in the current project.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param docID The document ID.
	 * @param executionFlags The flag to indicate execution mode.
	 * @param resultFlags The flag to indicate how to get grid result.
	 * @param promptAnswer The answer stream.
	 * @param viewSettings The view filter and template.
	 * @param windowSetting The window filter and sort.
	 * @param styleXSL The xml file name of the transformed style.
	 * @param webProperties The web properties.
	 * @param locale The current application locale.
	 * @param docStateID Report session state.
	 * @param resultCount The row count of total data returned by the execution.
	 * @return The results stream.
	 */
	public String Refresh(final String sessionState, final String docID,
			final int executionFlags, final int resultFlags,
			final String promptAnswer, final String viewSettings,
			final String windowSetting, final String styleXSL,
			final String webProperties, final String locale,
			final int docStateID, final IntWrapper resultCount)
			throws MSTRWebAPIException;

	/**
	 * Refresh a report inside a document in the current project.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param docID The document ID.
	 * @param executionFlags The flag to indicate execution mode.
	 * @param resultFlags The flag to indicate how to get grid result.
	 * @param promptAnswer The answer stream.
	 * @param viewSettings The view filter and template.
	 * @param windowSetting The window filter and sort.
	 * @param styleXSL The xml file name of the transformed style.
	 * @param webProperties The web properties.
	 * @param locale The current application locale.
	 * @param docStateID Report session state.
	 * @param resultCount The row count of total data returned by the execution.
	 * @param tableActions The table actions.
	 * @param isScheduled OUT parameter: whether the request was scheduled.
	 * @return The results stream.
	 */
	public  String Refresh(final String sessionState,
						    final String docID, final int executionFlags,
							final int resultFlags,
							final String promptAnswer,
							final String viewSettings,
							final String windowSetting,
							final String styleXSL,
							final String webProperties,
							final String locale,
							final int docStateID,
							final IntWrapper resultCount,
							final List<TableAction> tableActions,
							final IntWrapper isScheduled) throws MSTRWebAPIException;
	
	/**
	 * Refresh a report inside a document in the current project.
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param docID The document ID.
	 * @param executionFlags The flag to indicate execution mode.
	 * @param resultFlags The flag to indicate how to get grid result.
	 * @param promptAnswer The answer stream.
	 * @param viewSettings The view filter and template.
	 * @param windowSetting The window filter and sort.
	 * @param styleXSL The xml file name of the transformed style.
	 * @param webProperties The web properties.
	 * @param locale The current application locale.
	 * @param docStateID Report session state.
	 * @param resultCount The row count of total data returned by the execution.
	 * @param isScheduled OUT parameter: whether the request was scheduled.
	 * @return The results stream.
	 */
	public  String Refresh(final String sessionState,
						    final String docID, final int executionFlags,
							final int resultFlags,
							final String promptAnswer,
							final String viewSettings,
							final String windowSetting,
							final String styleXSL,
							final String webProperties,
							final String locale,
							final int docStateID,
							final IntWrapper resultCount,
							final IntWrapper isScheduled) throws MSTRWebAPIException;
	
	
    /**
     * Answer the prompts.
     *
     * @param sessionState The current Intelligence server session status.
     * @param reportID The report ID.
     * @param promptAnswer The answer stream.
     * @param executionFlags The flag to indicate execution mode.
     * @param resultFlags The flag to indicate how to get grid result.
     * @param viewSettings The view filter and template.
     * @param windowSetting The window filter and sort.
     * @param xslFile The xsl file name.
     * @param webProperties The web properties.
     * @param reportStateID Report session state.
     * @return The results stream.
     */
	public String AnswerPrompt(final String sessionState, final String reportID,
			final String promptAnswer, final int executionFlags,
			final int resultFlags, final String viewSettings,
			final String windowSetting, final String xslFile,
			final String webProperties, final IntWrapper reportStateID)
            throws MSTRWebAPIException;
	
	/**
     * SaveAs a report inside a document in the current project.
     *
     * @param sessionState The current Intelligence server session status.
     * @param docID The document ID.
     * @param parentID The parent folder ID.
     * @param reportName The report name.
     * @param reportDesc The report description.
     * @param viewIndex View Index : 0 = final result; 1 = intermediate result
     * @param flags
     * @param dispMode new report display mode
     * @param docStateID Report session state.
     * @return The newly created report ID.
     */
	public String SaveAs(final String sessionState, final String docID,
			final String parentID, final String reportName,
			final String reportDesc, final int viewIndex, final int flags,
			final int dispMode, final int docStateID) throws MSTRWebAPIException;
	
	
	/**
     * SaveAs a report inside a document in the current project.
     *
     * @param sessionState The current Intelligence server session status.
     * @param docID The document ID.
     * @param parentID The parent folder ID.
     * @param reportName The report name.
     * @param reportDesc The report description.
     * @param viewIndex View Index : 0 = final result; 1 = intermediate result
     * @param flags
     * @param dispMode new report display mode
     * @param docStateID Report session state.
     * @param subscriptionID
     * @return The newly created report ID.
     */
	public String SaveAs(final String sessionState, final String docID,
			final String parentID, final String reportName,
			final String reportDesc, final int viewIndex, final int flags,
			final int dispMode, final int docStateID, final StringWrapper subscriptionID)
	throws MSTRWebAPIException;

	/**
     * SaveAs a report inside a document in the current project.
     *
     * @param sessionState The current Intelligence server session status.
     * @param docID The document ID.
     * @param parentID The parent folder ID.
     * @param reportName The report name.
     * @param reportDesc The report description.
     * @param viewIndex View Index : 0 = final result; 1 = intermediate result
     * @param flags
     * @param dispMode new report display mode
     * @param docStateID Report session state.
     * @param subscriptionID
     * @param isObjectEncoded
     * @return The newly created report ID.
     */
	public String SaveAs(final String sessionState, final String docID,
			final String parentID, final String reportName,
			final String reportDesc, final int viewIndex, final int flags,
			final int dispMode, final int docStateID, final StringWrapper subscriptionID, final int isObjectEncoded)
	throws MSTRWebAPIException;

	/**
	 * 
	 * @param sessionState The current Intelligence server session status.
	 * @param reportID
	 * @param promptAnswer
	 * @param executionFlags
	 * @param resultFlags
	 * @param viewSettings
	 * @param windowSetting
	 * @param xslFile
	 * @param webProperties
	 * @param locale
	 * @param errMsg
	 * @param reportStateID
	 */
	public String ExecuteFT(final String sessionState, final String reportID,
			final String promptAnswer, final int executionFlags,
			final int resultFlags, final String viewSettings,
			final String windowSetting, final String xslFile,
			final String webProperties, final String locale,
			final StringWrapper errMsg, final IntWrapper reportStateID)
			throws MSTRWebAPIException;
	
	/**
	 * Rebuild report by just sending the view filter, template, win filter and win sort.
	 * 
	 * @param sessionState the current session state.
	 * @param reportID the report Id.
	 * @param viewSettings XML describing a report view filter and/or a report template.
	 * @param windowSetting XML describing a report window filter and/or report window sort.
	 * @param errMsg Variable to hold the error message. 
	 * @return The state id.
	 */
	public String ReBuildReportEx(final String sessionState, final String reportID,
			final int executionFlags,
			final int resultFlags, 
			final String viewSettings, 
			final String windowSetting, 
			final String xslFile, 
			final String webProperties, 
			final int reportStateID,
			final StringWrapper errMsg, 
			final IntWrapper resultCount) throws MSTRWebAPIException;

	/**
	 * Rebuild report by just sending the view filter, template, win filter and win sort.
	 * 
	 * @param sessionState the current session state.
	 * @param reportID the report Id.
	 * @param viewSettings XML describing a report view filter and/or a report template.
	 * @param windowSetting XML describing a report window filter and/or report window sort.
	 * @param errMsg Variable to hold the error message. 
	 * @return The state id.
	 */
	public String ReBuildReportEx(final String sessionState, final String reportID,
			final int executionFlags,
			final int resultFlags, 
			final String viewSettings, 
			final String windowSetting, 
			final String xslFile, 
			final String webProperties, 
			final String propertyName,
			final int reportStateID,
			final StringWrapper errMsg, 
			final IntWrapper resultCount) throws MSTRWebAPIException;
	

	/**
	 * Rebuild report by just sending the view filter, template, win filter and win sort.
	 * 
	 * @param sessionState the current session state.
	 * @param reportID the report Id.
	 * @param viewSettings XML describing a report view filter and/or a report template.
	 * @param windowSetting XML describing a report window filter and/or report window sort.
	 * @param errMsg Variable to hold the error message. 
	 * @return The state id.
	 */
	public String ReBuildReportEx(final String sessionState, final String reportID,
			final int executionFlags,
			final int resultFlags, 
			final String viewSettings, 
			final String windowSetting, 
			final String xslFile, 
			final String webProperties, 
			final String propertyName,
			final int reportStateID,
			final int viewIndex,
			final StringWrapper errMsg, 
			final IntWrapper resultCount) throws MSTRWebAPIException;

	/**
	 * Rebuild report by just sending the view filter, template, win filter and win sort.
	 * 
	 * @param sessionState the current session state.
	 * @param reportID the report Id.
	 * @param viewSettings XML describing a report view filter and/or a report template.
	 * @param windowSetting XML describing a report window filter and/or report window sort.
	 * @param errMsg Variable to hold the error message. 
	 * @return The state id.
	 */
	public String ReBuildReportEx(final String sessionState, final String reportID,
			final int executionFlags,
			final int resultFlags,
			final int viewIndex, 
			final String viewSettings, 
			final String windowSetting, 
			final String xslFile, 
			final String webProperties, 
			final String propertyName,
			final int reportStateID,
			final int viewcount,
			final StringWrapper errMsg, 
			final IntWrapper resultCount) throws MSTRWebAPIException;
	

	/**
	 * Retrieve a report's element.
	 * 
	 * @param sessionToken
	 * @param reportId
	 * @param properties: 
	 *    List of properties for retrieving elements (split by "," and binaryAnd)
	     DSSXMLGetElementsShareHierarchy 0x01 If passed, return base formID and hierarchy attribute; Otherwise, if set, return base formID and element name.
	     DSSXMLGetElementsFormIDAndName 0x02 If true, base formID and element name will be returned.
	     DSSXMLGetElementsElementFormID 0x04 If true and "DSSXMLGetElementsFormIDAndName" not set, base formID and Element formID of drill path elements will be returned.
	     DSSXMLGetElementsLoadAll 0x08 If true, load all data until all drill paths for all elements are retrieved.
	 * @param requestObjectID: the object ID for which the data assistant profile will be retrieveds             
             - If passed, drill path for single object is to be retrieved; Otherwise, take first object in the template object list.
    
             - Object may be one of the following: Attribute | Template | Hierarchy | RWDisplayGrid | RWDisplayGraph
             
             - If specified object is of type attribute, then only its drill path is returned.
             - If specified object is of type RSD, then its I and B element drill path is returned.
             - If specified object is of type CSN, then its I and B element drill paths, and common IB parent attribute drill paths are returned.
             - If specified object is of type CSM, then cartesian set of IB elements drill paths are returned.
 	 * @param objectType: the type for this object
 	   @param reportStateID: the current report stateId 
 	   @return Output is returned with the following structure:
             <Drillpaths>
			    <DrillPath >
			        <Element Name="" [formID="" CallBackID=""])/>
			        <Element Name="" [formID="" CallBackID=""])/>
			    </DrillPath>
			    <DrillPath>
    				...
			    </DrillPath>
			 </Drillpaths>
	 */		
	public String GetReportElements(final String sessionToken, 
			final String reportId, final String properties, 
			final int reportStateID, final String requestObjectID, 
			final int objectType, final int reportState) throws MSTRWebAPIException;
	
	
	/**
	 * Retrieve a report's element.
	 * 
	 * @param sessionToken
	 * @param reportId
	 * @param properties: 
	 *    List of properties for retrieving elements (split by "," and binaryAnd)
	     DSSXMLGetElementsShareHierarchy 0x01 If passed, return base formID and hierarchy attribute; Otherwise, if set, return base formID and element name.
	     DSSXMLGetElementsFormIDAndName 0x02 If true, base formID and element name will be returned.
	     DSSXMLGetElementsElementFormID 0x04 If true and "DSSXMLGetElementsFormIDAndName" not set, base formID and Element formID of drill path elements will be returned.
	     DSSXMLGetElementsLoadAll 0x08 If true, load all data until all drill paths for all elements are retrieved.
	 * @param requestObjectID: the object ID for which the data assistant profile will be retrieveds             
             - If passed, drill path for single object is to be retrieved; Otherwise, take first object in the template object list.
    
             - Object may be one of the following: Attribute | Template | Hierarchy | RWDisplayGrid | RWDisplayGraph
             
             - If specified object is of type attribute, then only its drill path is returned.
             - If specified object is of type RSD, then its I and B element drill path is returned.
             - If specified object is of type CSN, then its I and B element drill paths, and common IB parent attribute drill paths are returned.
             - If specified object is of type CSM, then cartesian set of IB elements drill paths are returned.
 	 * @param objectType: the type for this object
 	   @param reportStateID: the current report stateId 
 	   @param viewcount: The number of the elements we would like to return.
 	   @return Output is returned with the following structure:
             <Drillpaths>
			    <DrillPath >
			        <Element Name="" [formID="" CallBackID=""])/>
			        <Element Name="" [formID="" CallBackID=""])/>
			    </DrillPath>
			    <DrillPath>
    				...
			    </DrillPath>
			 </Drillpaths>
	 */		
	public String GetReportElements(final String sessionToken, 
			final String reportId, final String properties, 
			final int reportStateID, final String requestObjectID, 
			final int objectType, final int reportState, final int viewcount) throws MSTRWebAPIException;
	
	
	/**
	 * Retrieve the report's element.
	 * @param sessionToken: the current session symbol
	 * @param reportId: the id of the report
	 * @param properties: An integer value containing flags that specify if a report or data source is processed by ProjectBuilder.
	 * @param elementCount: The number of the elements we would like to return.
	 * @param requestObjectID: the object ID for which the data assistant profile will be retrieveds             
	 * 			- If passed, drill path for single object is to be retrieved; Otherwise, take first object in the template object list.
     *                  - Object may be one of the following: Attribute | Template | Hierarchy | RWDisplayGrid | RWDisplayGraph
     *                  - If specified object is of type attribute, then only its drill path is returned.
     *                  - If specified object is of type RSD, then its I and B element drill path is returned.
     *                  - If specified object is of type CSN, then its I and B element drill paths, and common IB parent attribute drill paths are returned.
     *                  - If specified object is of type CSM, then cartesian set of IB elements drill paths are returned.
	 * @param styleName: the style name
	 * @param requestObjectType: this is a flag object type
	 * @param reportState:
	 * @param viewIndex: the starting index of the elements
	 * @return Output is returned with the following structure:
             <Drillpaths>
			    <DrillPath >
			        <Element Name="" [formID="" CallBackID=""])/>
			        <Element Name="" [formID="" CallBackID=""])/>
			    </DrillPath>
			    <DrillPath>
    				...
			    </DrillPath>
			 </Drillpaths>
	 * @throws MSTRWebAPIException
	 */
	public String GetReportElements(final String sessionToken, 
			final String reportId, final String properties, 
			final int elementCount, final String requestObjectID, 
			final String styleName, final int requestObjectType,
			final int reportState, final int viewIndex) throws MSTRWebAPIException;
	/**
	 * Export a report.
	 * @param sessionToken
	 * @param reportId
	 * @param properties
	 * @param propertyname
	 * @param reportCseStateID
	 * @param resultCount
	 * @return
	 * @throws MSTRWebAPIException
	 */
	public String Export(String sessionToken, String reportId, int properties,
			String propertyname, int reportCseStateID, IntWrapper resultCount) throws MSTRWebAPIException;
	
	
	/**
	 * Export a report and return an AsynchronousInfo.
	 * @param sessionState
	 * @param reportID
	 * @param reportState
	 * @param resultCount
	 * @return
	 * @throws MSTRWebAPIException
	 */
	public byte[] BinaryExportAsync(String sessionState, String reportID, int reportState, IntWrapper resultCount) throws MSTRWebAPIException;
	
	
	/** 
	 * Get a newly execution result which is generated by BinaryExport. 
	 * @param sessionState
	 * @param reportID
	 * @param resultFlags
	 * @param windowSetting
	 * @param stateID
	 * @param styleXSL
	 * @param resultCount
	 * @return
	 * @throws MSTRWebAPIException
	 */
	public String GetExecutionResultsEx(String sessionState, String reportID, int resultFlags, String windowSetting, int stateID, String styleXSL, IntWrapper resultCount) throws MSTRWebAPIException;

	/** 
	 * Get a newly execution result which is generated by BinaryExport. 
	 * @param sessionState
	 * @param reportID
	 * @param resultFlags
	 * @param windowSetting
	 * @param stateID
	 * @param viewIndex
	 * @param styleXSL
	 * @param resultCount
	 * @return
	 * @throws MSTRWebAPIException
	 */
	public String GetExecutionResultsEx(final String sessionState,
            final String reportID, final int resultFlags, final String windowSetting,
            final int stateID, final int viewIndex, final String styleXSL,
            final IntWrapper resultCount) throws MSTRWebAPIException;
	
	   /** 
     * Get a newly execution result which is generated by BinaryExport. 
     * @param sessionState
     * @param reportID
     * @param messageID
     * @param resultCount
     * @return
     * @throws MSTRWebAPIException
     */
    public String GetExportResults(String sessionState, String reportID, 
    		int messageID, IntWrapper resultCount) throws MSTRWebAPIException;

    /**
     * Get the cube elements for the particular hierarchy and attibute element template; send
     * the results as XML to the client.
     *
     * @param sessionState The current Intelligence server session status.
     * @param cubeID The cube ID as obtained by the GetSchema call.
     * @param hierarchyID The hierarchy to search in.
     * @param elements XML fragment with elements to filter for when
     *                 retrieving attribute elements.
     * @param viewIndex Specifies the starting read position of the
     *                  matching element return.
     * @param viewCount The number of elements to return.
     * @param xslFile Specifies a xsl file on the server for xml
     *                transformation.
     * @return The matching elements as XML response
     */
    public String GetCubeElements(final String sessionState,
            final String cubeID, final int hierarchyID,
            final String elements, final int viewIndex,
            final int viewCount, final String xslFile)
            throws MSTRWebAPIException;
    
    /**
     * Get the cube objects for the particular hierarchy and attibute element template; send
     * the results as XML to the client.
     *
     * @param sessionState The current Intelligence server session status.
     * @param options Will be used in the future release. Currently, leave it to 0.
     * @param instanceID Identifier for represents the in-memory representation of the un-persisted report.
     * @param styleName: The XSL style name that will be apply on the report.
     * @return The matching elements as XML response
     */
    public String GetCubeObjects(final String sessionState,
            final int options, final int instanceID,
            final String styleName)
            throws MSTRWebAPIException;

    /**
     * Saves list of newly defined elements. Elements are defined in XML fragment.
     *
     * <Elements>
     *  <Element name="abc" id="xyz" />
     *  <Element name="def" id="lmn" />
     * </Elements>
     *
     * The returned XML fragment includes the attribute elements that have been created.
     *
     * @param sessionState The current Intelligence server session status.
     * @param cubeID The cube ID.
     * @param parentID Identifier of the parent folder to save the report to
     * @param objectName Object name of the new report
     * @param description Description for the report
     * @param elementsXML List of Elements in XML format
     * @param saveDefn Whether report Definition or only View definition has been changed
     * @param stateID OUT parameter: the state id.
     * @return XML fragment with cube
     */
    public String SaveDerivedElements(String sessionState, String cubeID, String parentID, String objectName, String description, String elementsXML,
            boolean saveDefn, IntWrapper stateID) throws MSTRWebAPIException;

    /**
     * Send report data using binary protocol
     *
     * @param sessionState The current Intelligence server session status.
     * @param reportID
     * @param reportState
     * @param consumer
     */
    public void SendBinaryData(String sessionState, String reportID, int reportState, IContentConsumer consumer) throws MSTRWebAPIException;
    
    /**
     * Execute search for cube data
     *
     * @param sessionState The current Intelligence server session status.
     * @param cubeID
     * @param searchStr cube search string
     * @param searchFlags cube search flags
     * @param searchHierarchyID
     * @param stateID
     * @param len
     */
    public String CubeExecuteSearch(String sessionState, String cubeID, String searchStr, int searchFlags, int searchHierarchyID,  
            int stateID, int len) throws MSTRWebAPIException;
    
    /**
     * Unlike GetExecutionResults, this takes stateID before styleXSL and has no resultCount
     * wrapper. The result comes back as an IResultsAsStream instead of a String.
     */
    public IResultsAsStream GetExecutionResultsAsStream(
            final String sessionState,
            final String reportID, final int resultFlags,
            final String windowSetting, final int stateID,
            final String styleXSL) throws MSTRWebAPIException;
    
    /**
     * The ImportCube overloads differ mainly in runs of adjacent int and String parameters. Java
     * selects an overload only by count and type, so swapping flags, lockStateID and viewIndex, or
     * two neighbouring Strings, still compiles. This overload has no viewIndex and no
     * dataContentType.
     */
    public String ImportCube(final String sessionState, final String parentID,
            final String name, final String description,
            final long fileSize, final java.io.InputStream data,
            final int flags, final int lockStateID, final String styleXSL,
            final StringWrapper cubeID, final IntWrapper stateID)
            throws MSTRWebAPIException;
    
    /**
     * Import data for a cube 
     * 
     *  @param dataContentType the content type of the data
     */
    public String ImportCube(final String sessionState, final String parentID,
            final String name, final String description,
            final long fileSize, final java.io.InputStream data,
            final int flags, final int lockStateID, final String styleXSL, final String dataContentType,
            final StringWrapper cubeID, final IntWrapper stateID)
            throws MSTRWebAPIException;
    
    /**
     * Same as the previous overload, with viewIndex inserted between lockStateID and styleXSL.
     */
    public String ImportCube(final String sessionState, final String parentID,
            final String name, final String description,
            final long fileSize, final java.io.InputStream data,
            final int flags, final int lockStateID, final int viewIndex, final String styleXSL, final String dataContentType,
            final StringWrapper cubeID, final IntWrapper stateID)
            throws MSTRWebAPIException;    
    
    /**
     * Adds objectType and fileName ahead of fileSize. These are two more Strings after
     * description, so a shifted argument among the four leading Strings is not caught by the
     * compiler.
     */
    public String ImportCube(final String sessionState, final String parentID,
            final String name, final String description, final String objectType, final String fileName,
            final long fileSize, final java.io.InputStream data,
            final int flags, final int lockStateID, final int viewIndex, final String styleXSL, final String dataContentType, 
            final StringWrapper cubeID, final IntWrapper stateID)
            throws MSTRWebAPIException;    

    /**
     * Takes the same parameter list as the ImportCube overload above, in the same order, plus a
     * trailing customContext. The result is reported through the cubeID and stateID wrappers.
     */
    public String UploadWallet(final String sessionState, final String parentID,
            final String name, final String description, final String objectType, final String fileName,
            final long fileSize, final java.io.InputStream data,
            final int flags, final int lockStateID, final int viewIndex, final String styleXSL, final String dataContentType, 
            final StringWrapper cubeID, final IntWrapper stateID, final String customContext)
            throws MSTRWebAPIException;
    
    
    /**
     * This ChangeImportedCube takes styleXSL and no lockStateID or dataContentType. Its flags and
     * viewIndex sit next to each other as plain ints.
     */
    public String ChangeImportedCube(final String sessionState,
            final String cubeID, final int bindingFlags,
            final String folderID, final boolean instantiateAll,
            final String objectName, final int flags,
            final int viewIndex, final String styleXSL,
            final StringWrapper resultCubeID, final IntWrapper stateID) throws MSTRWebAPIException;


    /**
     * Here lockStateID follows viewIndex. That is the reverse of ImportCube, where lockStateID
     * precedes viewIndex. flags, viewIndex and lockStateID are three adjacent ints, so a wrong
     * order is not rejected at compile time.
     */
    public String ChangeImportedCube(final String sessionState,
            final String cubeID, final int bindingFlags,
            final String folderID, final boolean instantiateAll,
            final String name, final String description,
            final String reportName, final int flags, final int viewIndex,
            final int lockStateID, final String dataContentType,
            final StringWrapper resultCubeID, final IntWrapper stateID)
            throws MSTRWebAPIException;
    
    /**
     * Identical to the overload above except for the trailing customContext.
     */
    public String ChangeImportedCube(final String sessionState,
            final String cubeID, final int bindingFlags,
            final String folderID, final boolean instantiateAll,
            final String name, final String description,
            final String reportName, final int flags, final int viewIndex,
            final int lockStateID, final String dataContentType,
            final StringWrapper resultCubeID, final IntWrapper stateID, final String customContext)
            throws MSTRWebAPIException;    
    
    /**
     * These ImportCube overloads take no InputStream or fileSize; the source is named by String
     * arguments instead.
     */
    public String ImportCube(final String sessionState, final String parentID,
            final String objectName, final int flags, final int lockStateID,
            final String styleXSL,
            final StringWrapper cubeID, final IntWrapper stateID)
            throws MSTRWebAPIException;

    /**
     * srcDataSource and styleXSL are adjacent Strings, so passing them in the wrong order still
     * compiles.
     */
    public String ImportCube(final String sessionState, final String parentID,
            final String objectName, final int flags, final int lockStateID,
            final String srcDataSource, final String styleXSL,
            final StringWrapper cubeID, final IntWrapper stateID)
            throws MSTRWebAPIException;
    
    /**
     * Adds viewIndex right after lockStateID, matching the int order used by the stream-based
     * overloads.
     */
    public String ImportCube(final String sessionState, final String parentID,
            final String objectName, final int flags, final int lockStateID, final int viewIndex, 
            final String srcDataSource, final String styleXSL,
            final StringWrapper cubeID, final IntWrapper stateID)
            throws MSTRWebAPIException;
    
    /**
     * srcDataSource moves ahead of flags here, and mappedTableName sits just before styleXSL, both
     * as Strings.
     */
    public String ImportCube(final String sessionState, final String parentID,
            final String objectName, final String description, final String srcDataSource,
            final int flags, final int lockStateID, final int viewIndex, final String mappedTableName, 
            final String styleXSL,
            final StringWrapper cubeID, final IntWrapper stateID)
            throws MSTRWebAPIException;
    
    /**
     * dataFileLocation is an InputStream, not a path String. dbConnectionID is a long, not a
     * String ID.
     */
    public String ImportCube(final String sessionState, final String parentID,
            final String objectName, final String description, final String srcDataSource,
            final String objectType, final long dbConnectionID, final String prelimAttributesNS, final String specifiedConnectionContext,
            final String storedProcerdureName, final java.io.InputStream dataFileLocation, final int flags, final int lockStateID,
            final int viewIndex, final String mappedTableName,
            final String styleXSL,
            final StringWrapper cubeID, final IntWrapper stateID)
            throws MSTRWebAPIException;
        
    /**
     * The three SetCubeMapping overloads take only Strings, so only the argument count selects
     * among them.
     */
    public String SetCubeMapping(String sessionState, String cubeID, String mapping) throws MSTRWebAPIException;
    
    /**
     * The fourth String is loadOptions. A five-String call goes to the overload below instead.
     */
    public String SetCubeMapping(String sessionState, String cubeID, String mapping, String loadOptions ) throws MSTRWebAPIException;

    /**
     * The last three Strings are dbLogin, dbPassword and dbConnectFromCube, in that order. This
     * overload has no mapping argument.
     */
    public String SetCubeMapping(String sessionState, String cubeID, String dbLogin, String dbPassword, String dbConnectFromCube ) throws MSTRWebAPIException;
    
    /**
     * Pushes the binary result into the consumer and returns nothing. The overload below instead
     * returns the bytes, with the same leading parameters.
     */
    public void SendExecutionResultsInBinary(String sessionState,
            String reportID, int resultFlags, int viewIndex, int stateID,
            String windowSettings, IntWrapper resultCount,
            IContentConsumer consumer) throws MSTRWebAPIException;
    
    /**
     * Same parameters as SendExecutionResultsInBinary minus the consumer; the whole result is
     * returned as one byte array.
     */
    public byte[] GetExecutionResultsInBinary(
            String sessionState,
            String reportID, int resultFlags, int viewIndex, int stateID,
            String windowSettings, IntWrapper resultCount) throws MSTRWebAPIException;
    
    /**
     * Cube counterpart of GetExecutionResultsInBinary. viewIndex and viewCount bound the slice,
     * and totalCount receives the full count through the wrapper.
     */
    public byte[] GetCubeResultsInBinary(
              String sessionToken,
              String cubeID,
              String windowSettingsXML,
              int resultFlags,
              int viewIndex,
              int viewCount,
              int instanceID,
              String instanceSettingsXML,
              IntWrapper totalCount) throws MSTRWebAPIException;
    
    /**
     * Same parameters as GetCubeResultsInBinary plus the consumer, which receives the data instead
     * of a returned array.
     */
    public void SendCubeResultsInBinary(
                                               String sessionToken,
                                               String cubeID,
                                               String windowSettingsXML,
                                               int resultFlags,
                                               int viewIndex,
                                               int viewCount,
                                               int instanceID,
                                               String instanceSettingsXML,
                                               IntWrapper totalCount,
                                               IContentConsumer consumer) throws MSTRWebAPIException;
    
    public String GetProjectDISettings(String sessionToken, String projectID) throws MSTRWebAPIException;
    
    /**
     * contentOffset is a long, and the content comes from inputStream.
     */
    public String GetBinaryFileContent(
			  String sessionToken,
			  String fileName,
			  String formatType,
			  long contentOffset,
			  InputStream inputStream,
			  int loaderInstanceID,
			  boolean extractContent,
			  String customContext) throws MSTRWebAPIException;
    
    
   /**
    * Returns Object, not String, so callers must cast to whatever the implementation produces.
    */
   public Object GetJsonResults(
            String sessionToken,
            String reportID,
            int resultFlags,
            int viewIndex, 
            String windowSettingsXML, 
            int instanceID,
            String instanceSettingsXML,
            int rowsPerPage,            
            IntWrapper totalCount ) throws MSTRWebAPIException;


   /**
    * Adds offset right after rowsPerPage. Both are ints, so the two can be swapped without a
    * compile error.
    */
   public Object GetJsonResults(String sessionToken,
            String reportID,
            int resultFlags,
            int viewIndex,
            String windowSettingsXML,
            int instanceID,
            String instanceSettingsXML,
            int rowsPerPage,
            int offset,
            IntWrapper totalCount ) throws MSTRWebAPIException;
   
   
   /**
    * This overload identifies the report by reportID. The one below has no reportID and takes
    * parentFolderID, subscriptionID and two object XML strings instead.
    */
   public String BrowseReportAsJson(String sessionToken,
            String reportID,
            int resultFlags,
            int viewIndex, 
            int instanceID,
            int rowsPerPage) throws MSTRWebAPIException;
   
   
   /**
    * resultFlags, viewIndex, objectType and rowsPerPage are four adjacent ints; their order here
    * differs from the overload above.
    */
   public String BrowseReportAsJson(final String sessionState,
            final String parentFolderID,
            final String subscriptionID, 
            final String baseObjectXml,
            final String objectXml, 
            final int resultFlags,             
            final int viewIndex,
            final int objectType,
            final int rowsPerPage) throws MSTRWebAPIException;   
   
    /**
     * Methos only relevant to NextGen Cube
     * check if a source table is valid or not
     * 
     * @param sessionState
     * @param storedProcedureName - source table to check
     * @param customContext
     */    
   public String ValidateSourceTableForEmmaCube(final String sessionState,            
            final String storedProcedureName,
            final String customContext) throws MSTRWebAPIException ;
           
   /**
     * This method load all required information for EmmaService 
     * once you have a cubeID associated to the emma cube
     * 
     * @param sessionToken
     * @param cubeID - cube ID
     * @param userCubeJson
     * @param instanceID -instance ID  
     */        
   public String GetUserDICubeInfo(String sessionToken,
            String cubeID,
            String userCubeJson,
            int instanceID) throws MSTRWebAPIException;
   
    
}
