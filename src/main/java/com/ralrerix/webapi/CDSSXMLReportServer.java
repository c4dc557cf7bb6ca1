package com.ralrerix.webapi;

import com.ralrerix.utils.EnumValueFormatter;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.WebXMLBuilder;
import com.ralrerix.web.objects.dataimport.TableAction;
import com.ralrerix.webapi.paramsobject.ReportExecuteParams;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Report-side server calls. Every public method follows one shape: build a command document with
 * CDSSXMLCommand, run it with a fresh CDSSMsg from CDSSMsg.getInstance(), and turn a negative
 * result code into an MSTRWebAPIException. The exception text comes from the reply or, when that
 * cannot be unpacked as a string, from ErrorMsgLib for the same code.
 */
class CDSSXMLReportServer implements IDSSXMLReportServer {

    /**
     * Accepted next to 0 as the leading status integer of a successful reply in Drill, Execute,
     * ExecuteFT, ImportCube and ChangeImportedCube. Any other value there is replaced by the fixed
     * error code -2147205473.
     */
    static final int DSSPROCESS_S_SEND_TO_USER_OUTMSG = 262148;
    /**
     * Sent as the tp attribute of every idspace element built by addIDSpaceInfo.
     */
    public static final int ID_SPACE_TYPE_DOCUMENT_INSTANCE = 1; 
    /**
     * The source-class name passed to every logp and throwing call in this class.
     */
    static private final String CLASSNAME = CDSSXMLReportServer.class.getName();
    /**
     * Backs the static apiException, getException and getErrorDescription helpers at the end of
     * the class.
     */
    static private final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(CLASSNAME);
    /**
     * Used only in the message of checkOutputParameters, so that text always says Execute even
     * when another method name is logged.
     */
    static private final String EXECUTE = "Execute";

    /**
     * Created by the first GetExecutionResultsAsStream call on this object and reused after that.
     * Each later call re-points the same object at its new reply through setMsg, so a stream
     * handed out earlier then reads the newer reply. This is the only state the class keeps
     * between calls, and calls on one instance share it.
     */
    private CResultsAsStream resultStream;

    /**
     * Answers a prompt for a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be prompted.
     * @param promptAnswers Prompt answers XML sent for the reply document.
     *
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report
     * cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param windowSettings Settings on the custom-object
     * <a href="../obj/CWWindowSettings.html"> CWWindowSettings </a>
     * sent to configure the customizations applied to the reply document.
     *
     * @param styleXSL InputXMLStream is the XML blueprint representing the XSL
     * stylesheet customizing the reply document.
     *
     * @param wrapper Return status from the AnswerPrompt function.
     *
     * @param extParam Additional Extendable parameter in the format of
     * &lt;xml&gt;&lt;param name="paramName"&gt;ParamValue&lt;/param&gt;&lt;/xml&gt;.
     *
     * @return Answer prompt text.
     */
    @Override
    public String AnswerPrompt(String sessionID, String reportID, 
        String promptAnswers, int executionFlags, int resultFlags, 
        String viewSettings, String windowSettings, String styleXSL, String extParam, IntWrapper wrapper)	throws MSTRWebAPIException {

        // Stays null until the reply is read. It is logged as null in the entry record and as the
        // final value in the finally block.
        String requestDoc = null;
        // The isLoggable guard keeps the EnumValueFormatter work and the argument array off the
        // call path when FINE logging is off; the other methods use the same guard.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "AnswerPrompt", "ENTRY", new String[] {sessionID, reportID, promptAnswers, EnumValueFormatter.getString(executionFlags,  "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"), EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLResultFlags"), viewSettings, windowSettings, styleXSL, extParam, requestDoc});
        }
        try
        {
            // Checked before any command is built, so a null wrapper never reaches the server. The
            // exception is thrown inside the try, so the RETURN record is still written.
            if (wrapper == null) {
                MSTRWebAPIException mstre = new MSTRWebAPIException("Null wrapper object passed to AnswerPrompt function.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "AnswerPrompt", "EXCEPTION", mstre);
                throw mstre;
            }

            CDSSXMLCommand cmd = new CDSSXMLCommand();

            cmd.OpenCommand();

            // The ap start tag carries the session, the report ID as mid and both flag sets.
            // CloseTag ends the start tag, so the child nodes added below go inside ap.
            cmd.OpenTag("ap");
            cmd.SessionID(sessionID);
            cmd.Attribute("mid",reportID,false);
            cmd.Attribute("exef",executionFlags);
            cmd.Attribute("resf",resultFlags);
            cmd.CloseTag();

            // prompt answers
            if ( promptAnswers != null && ( promptAnswers.length() > 0 ) ) {
                // pan is written only for non-null, non-empty answers; an empty string sends no
                // pan element at all.
                cmd.OpenTag("pan");
                cmd.CloseTag();
                cmd.Node(promptAnswers);
                cmd.CloseNode("pan");
            }

            // View and window settings are appended as raw XML without a null or empty check,
            // unlike promptAnswers and styleXSL.
            cmd.Node( viewSettings );
            cmd.Node( windowSettings );

            // xsl
            if ( styleXSL != null && ( styleXSL.length() > 0 ) ) {
                // The xsl wrapper is emitted only when styleXSL is non-empty, and styleXSL goes
                // inside it as raw XML.
                cmd.OpenTag("xsl");
                cmd.CloseTag();
                cmd.Node(styleXSL);
                cmd.CloseNode("xsl");
            }

            // extParam goes in as raw XML directly under ap. Unlike Execute and Refresh it is not
            // routed through appendExtendableParams, so no server version check applies to it.
            cmd.Node( extParam );
            
            // ap is closed only after all its children, and CloseCommand follows to finish the
            // document; every command in this class ends this way.
            cmd.CloseNode("ap");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            // Sends the finished command. msg then holds the result code and the payload that are
            // read below.
            cmd.Execute( sessionID, msg, 0 );

            int result = msg.getResultCode();

            // Negative result codes are failures; zero and positive codes count as success and are
            // handed back through wrapper.
            if (result < 0)
            {
                // Moves reading to the start of the payload before the error text is unpacked;
                // every unpack in this class follows a MsgBegin call.
                msg.MsgBegin();

                String errormsg = null;
                try {
                    // The reply normally carries the error text. When it cannot be unpacked, the
                    // localized text for the code is used instead, so the exception always has a
                    // message and always keeps the numeric code.
                    errormsg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    errormsg = ErrorMsgLib.getAndFormatString(result);
                }

                MSTRWebAPIException mstrwe = new MSTRWebAPIException(errormsg, result);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "AnswerPrompt", "EXCEPTION", mstrwe);
                throw mstrwe;
            }

            // Reached only for a non-negative code, so wrapper never receives a failure code here.
            wrapper.setInt(result);

            // With no payload, the literal text AnswerPrompt is returned instead of null or an
            // empty string. Callers testing for an empty result will never see one.
            if ( msg.isThereData() )
            {
                msg.MsgBegin();
                requestDoc = msg.UnPackString();
            }
            else {
                requestDoc = "AnswerPrompt";
            }
            return requestDoc;
        }
        finally {
            // Runs on normal return and on exception alike, so every ENTRY record gets a matching
            // RETURN record.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "AnswerPrompt", "RETURN", new Object[]{wrapper, requestDoc});
            }
        }
    }

    /**
     * Drills from a report.
     *
     * @param sessionID The session ID of the web session.
     * @param reportID The ID of the report used for drilling.
     * @param drillData Report element data required for drilling on that element.
     * @param versionIndex Report cache to use [0 is current cache, 1 is server
     * report cache]. Use 1 for viewing the matching element of the saved
     * cache.
     *
     * @param drillType Runtime type of the drill for the SourceTypeID.
     * Refer to <a href="../../constant-values.html"> EnumRWDrillType </a>
     * .
     *
     * @param wrapper Return status from the Drill function.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     *
     */
    @Override
    public void Drill(String sessionID, String reportID, String drillData, int versionIndex, int drillType,
        StringWrapper wrapper) throws MSTRWebAPIException {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "Drill", "ENTRY", new String[] {sessionID, reportID, drillData, String.valueOf(versionIndex), String.valueOf(drillType), null});
        }
        try
        {
            // wrapper is mandatory. The check runs before the command is built, and the exception
            // is logged at SEVERE before it is thrown.
            if (wrapper == null) {
                MSTRWebAPIException mstre = new MSTRWebAPIException("Null wrapper object passed to Drill function.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "Drill", "EXCEPTION", mstre);
                throw mstre;
            }

            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();


            // drl carries the report ID as mid, the cache index as vdx and the drill type as stid.
            cmd.OpenTag("drl");
            cmd.SessionID(sessionID);
            cmd.Attribute("mid",reportID,false);

            cmd.Attribute("vdx",versionIndex);
            cmd.Attribute("stid",drillType);		
            cmd.CloseTag();
            // drillData is inserted as raw XML inside drl, with no null or empty check.
            cmd.Node(drillData);
            cmd.CloseNode("drl");

            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);	// do the command


            // The message ID is stored before the result code is checked, so wrapper is filled
            // even when the call then throws. MessageIDHelper also receives reportID.
            MessageIDHelper.setString(wrapper, msg.getMessageID(), reportID);

            int result = msg.getResultCode();

            if (result < 0)
            {
                msg.MsgBegin();

                String errormsg = null;
                try {
                    errormsg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    errormsg = ErrorMsgLib.getAndFormatString(result);				
                }

                MSTRWebAPIException mstrwe = new MSTRWebAPIException(errormsg, result);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "Drill", "EXCEPTION", mstrwe);
                throw mstrwe;
            }

            // After a non-negative result the payload starts with a status integer. There is no
            // catch around UnPackInt here, so a reply without one lets the unpacking exception
            // reach the caller, unlike Execute, which then returns quietly.
            msg.MsgBegin();
            int code = msg.UnPackInt();					
            // The empty branch marks the accepted statuses; nothing more is read from the reply.
            if (code == 0 || code == DSSPROCESS_S_SEND_TO_USER_OUTMSG) {

            } else {
                // Any status other than the two accepted ones is replaced by the fixed code
                // -2147205473 and its localized text. The original status value is not kept in the
                // exception.
                String errormsg = ErrorMsgLib.getAndFormatString(-2147205473);
                MSTRWebAPIException mstrwe = new MSTRWebAPIException(errormsg, -2147205473);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "Drill", "EXCEPTION", mstrwe);
                throw mstrwe;
            }
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "Drill", "RETURN", wrapper);
            }
        }
    }

    /**
     * Add extendable parameters to request XML command.
     *
     * @param sessionStr 	The session ID for the web session.
     * @param extendableParams  Additional Extendable parameter in the format of
     * &lt;xml&gt;&lt;param name="paramName"&gt;ParamValue&lt;/param&gt;&lt;/xml&gt;.
     *
     * @param cmd 		The command that the extendable parameters will be added.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     *
     */
    static void appendExtendableParams(String sessionStr, 
        String extendableParams, CDSSXMLCommand cmd) throws MSTRWebAPIException {
      // Adds extendableParams inside an extendable_parameter element only when two things hold:
      // the session's host and port are a known cluster node, and ServerVersionCache reports that
      // the server meets the version string passed below. In every other case the parameters are
      // dropped silently and cmd is left unchanged.
      IDSSXMLSessionId sessionId = IDSSXMLSessionId.Factory
          .CreateSessionId(sessionStr);

      // Host and port both come from the parsed session ID, so the check always concerns the
      // server that owns the session.
      String host = sessionId.getIServerNodeName();

      // A null from FindDSSXMLClusterNode skips the version lookup entirely, and nothing is
      // appended.
      if (CDSSXMLAdmin.FindDSSXMLClusterNode(host, sessionId.getPort()) != null) {
          boolean isExtendableParamSupported = ServerVersionCache.getInstance()
              .checkVersion(sessionStr, sessionId.getPort(), "8.0.000.205");          
          // A null cmd is tolerated, but only after the version lookup has already run.
          if (cmd != null && isExtendableParamSupported) {
            cmd.OpenTag("extendable_parameter");
            cmd.CloseTag();
            // extendableParams is inserted as raw XML. The caller must not wrap it in
            // extendable_parameter itself, or the element would be doubled.
            cmd.Node(extendableParams);
            cmd.CloseNode("extendable_parameter");
          }
      }      
    }
    

    /**
     * Executes a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be retrieved.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to {@link com.ralrerix.webapi.EnumDSSXMLExecutionFlags EnumDSSXMLExecutionFlags} .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to {@link com.ralrerix.webapi.EnumDSSXMLResultFlags EnumDSSXMLResultFlags} .
     *
     * @param promptAnswers Prompt answers XML sent for the initial report
     * request.
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param windowSettings Settings on the custom-object
     * <a href="../obj/CWWindowSettings.html"> CWWindowSettings </a>
     * sent to configure the customizations applied to the reply document.
     *
     * @param extParam Additional Extendable parameter in the format of
     * &lt;xml&gt;&lt;param name="paramName"&gt;ParamValue&lt;/param&gt;&lt;/xml&gt;.
     *
     * @param styleXSL InputXMLStream is the XML blueprint representing the XSL
     * stylesheet customizing the reply document.
     *
     * @param provider Set to null for execute function.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     *
     * @return Output XML stream representing the Web Job status of
     * the job for the report being executed.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String Execute(String sessionID, String reportID,
        int executionFlags, int resultFlags, String promptAnswers, String viewSettings, String windowSettings, 
        String extParam, String styleXSL, String provider, StringWrapper wrapper, IntWrapper resultWrapper)
        throws MSTRWebAPIException {
        // Delegates with -1 as the timeout. Any value that is not above 0 makes the final Execute
        // use the call without a request timeout.
        return Execute( sessionID, reportID, executionFlags, resultFlags, promptAnswers,
            viewSettings, windowSettings, extParam, -1, styleXSL, provider, wrapper, resultWrapper);
    }

    /**
     * Executes a report with a request timeout.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be retrieved.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to {@link com.ralrerix.webapi.EnumDSSXMLExecutionFlags EnumDSSXMLExecutionFlags} .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to {@link com.ralrerix.webapi.EnumDSSXMLResultFlags EnumDSSXMLResultFlags} .
     *
     * @param promptAnswers Prompt answers XML sent for the initial report
     * request.
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param windowSettings Settings on the custom-object
     * <a href="../obj/CWWindowSettings.html"> CWWindowSettings </a>
     * sent to configure the customizations applied to the reply document.
     *
     * @param extParam Additional Extendable parameter in the format of
     * &lt;xml&gt;&lt;param name="paramName"&gt;ParamValue&lt;/param&gt;&lt;/xml&gt;.
     *
     * @param idleTimeToWaitInSec This parameter overrides the idle timeout value of the JSP session (connection)
     * between the web server and application server for this request.  The application server 
     * will terminate its session (connection) when the specified idle timeout (in seconds) is reached.
     * 
     * @param styleXSL InputXMLStream is the XML blueprint representing the XSL
     * stylesheet customizing the reply document.
     *
     * @param provider Set to null for execute function.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     *
     * @return Output XML stream representing the Web Job status of
     * the job for the report being executed.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String Execute(String sessionID, String reportID, int executionFlags, int resultFlags,
        String promptAnswers, String viewSettings, String windowSettings, 
        String extParam, int idleTimeToWaitInSec, String styleXSL, String provider, StringWrapper wrapper, IntWrapper resultWrapper)
        throws MSTRWebAPIException {
        // Delegates with an empty subscription ID, which the final Execute treats as absent
        // because of its isNotEmpty check.
        return Execute(sessionID, reportID,
            executionFlags, resultFlags,
            promptAnswers, viewSettings, windowSettings, extParam, idleTimeToWaitInSec, styleXSL,
            provider, wrapper, resultWrapper, "");
    }

    /**
     * Executes a report with a request timeout and keep the subscriptionID in Iserver


     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be retrieved.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param promptAnswers Prompt answers XML sent for the initial report
     * request.
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param windowSettings Settings on the custom-object
     * <a href="../obj/CWWindowSettings.html"> CWWindowSettings </a>
     * sent to configure the customizations applied to the reply document.
     *
     * @param extParam Additional Extendable parameter in the format of
     * &lt;xml&gt;&lt;param name="paramName"&gt;ParamValue&lt;/param&gt;&lt;/xml&gt;.
     *
     * @param idleTimeToWaitInSec This parameter overrides the idle timeout value of the JSP session (connection)
     * between the web server and application server for this request.  The application server 
     * will terminate its session (connection) when the specified idle timeout (in seconds) is reached.
     * 
     * @param styleXSL InputXMLStream is the XML blueprint representing the XSL
     * stylesheet customizing the reply document.
     *
     * @param provider Set to null for execute function.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     *
     * @param resultWrapper the failure reason code = DSSErrorCodes. It will tell clients 
     * the reason code why the setting of subscription fails, or the warning code 
     * why no saved prompt answer is retrieved. 
     *
     * @param subscriptionId ID for subscription
     *
     * @return Output XML stream representing the Web Job status of
     * the job for the report being executed.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String Execute(String sessionID, String reportID, int executionFlags, int resultFlags,
        String promptAnswers, String viewSettings, String windowSettings, 
        String extParam, int idleTimeToWaitInSec, String styleXSL, String provider, StringWrapper wrapper, IntWrapper resultWrapper, String subscriptionId)
        throws MSTRWebAPIException {
        // Packs the loose arguments into ReportExecuteParams. executionFlagsExtension is fixed at
        // 0, so no exefxt attribute is sent from this path, and provider is not passed on.
        ReportExecuteParams executeParams = new ReportExecuteParams.Builder()
        .sessionId(sessionID)
        .reportId(reportID)
        .executionFlags(executionFlags)
        .executionFlagsExtension(0)
        .resultFlags(resultFlags)
        .promptAnswer(promptAnswers)
        .viewSetting(viewSettings)
        .windowSetting(windowSettings)
        .extParam(extParam)
        .requestTimeout(idleTimeToWaitInSec)
        .styleXSL(styleXSL)
        .subscriptionId(subscriptionId)
        .build();
        return Execute(executeParams, wrapper, resultWrapper);
    }
    
    /**
     * Executes a report with a request timeout and keep the subscriptionID in Iserver
     *
     * @param executeParams 
     *        com.ralrerix.webapi.paramsobject.ReportExecuteParams.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     *
     * @param resultWrapper the failure reason code = DSSErrorCodes. It will tell clients 
     * the reason code why the setting of subscription fails, or the warning code 
     * why no saved prompt answer is retrieved. 
     *
     * @return Output XML stream representing the Web Job status of
     * the job for the report being executed.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String Execute(ReportExecuteParams executeParams, StringWrapper wrapper, IntWrapper resultWrapper)
    		throws MSTRWebAPIException {
    	// Supplies a throwaway IntWrapper for the job ID. The job ID is still set, but on this
    	// path it never reaches the caller.
    	return Execute(executeParams, wrapper, resultWrapper, new IntWrapper());
    }
    
    /**
     * Both output wrappers are mandatory for Execute. The thrown message always names Execute,
     * while the log record uses the caller's method name.
     */
    private void checkOutputParameters(StringWrapper wrapper, IntWrapper resultWrapper, String function) throws MSTRWebAPIException {
      if(resultWrapper == null || wrapper == null ) {
        MSTRWebAPIException mstre = new MSTRWebAPIException("Null wrapper object passed to " + EXECUTE + " function.");
        Log.logger.logp(Level.SEVERE, CLASSNAME, function, "EXCEPTION", mstre);
        throw mstre;
      }
    }
    
    /**
     * Executes a report with a request timeout and keep the subscriptionID in Iserver
     *
     * @param executeParams 
     *        com.ralrerix.webapi.paramsobject.ReportExecuteParams.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     *
     * @param resultWrapper the failure reason code = DSSErrorCodes. It will tell clients 
     * the reason code why the setting of subscription fails, or the warning code 
     * why no saved prompt answer is retrieved. 
     *
     * @param jobIdwrapper object encapsulating the job id associated with the async request.
     *
     * @return Output XML stream representing the Web Job status of
     * the job for the report being executed.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String Execute(ReportExecuteParams executeParams, StringWrapper wrapper, IntWrapper resultWrapper, IntWrapper jobIdwrapper)
    		throws MSTRWebAPIException {
        // Always returned empty. The job status reaches the caller only through wrapper,
        // resultWrapper and jobIdwrapper.
        String returnString = "";
        final String METHODNAME = "Execute";
        String sessionID = executeParams.getSessionId();
        Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY", new String[] {sessionID,
        		executeParams.getReportId(), EnumValueFormatter.getString(executeParams.getExecutionFlags(),  "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
        		EnumValueFormatter.getString(executeParams.getExecutionFlagsExtension(),  "com.ralrerix.webapi.EnumDSSXMLExecutionFlagsExtension"), 
        		EnumValueFormatter.getString(executeParams.getResultFlags(), "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
        		executeParams.getPromptAnswer(), executeParams.getViewSetting(), executeParams.getWindowSetting(), executeParams.getExtParam(),
        		executeParams.getStyleXSL(), executeParams.getWebProperties(), null, null});
        try
        {
        	// Throws before any command is built when either wrapper is null; jobIdwrapper may be
        	// null.
        	checkOutputParameters(wrapper, resultWrapper, METHODNAME);

        	CDSSXMLCommand cmd = new CDSSXMLCommand();

        	cmd.OpenCommand();

        	cmd.OpenTag("rr");
        	cmd.SessionID(sessionID);
          // subscription_id is written only for a non-empty ID; null and the empty string both
          // leave it out.
          if( StringUtils.isNotEmpty(executeParams.getSubscriptionId()) ) 
            cmd.Attribute("subscription_id",executeParams.getSubscriptionId(),false);
        
        	cmd.Attribute("exef", executeParams.getExecutionFlags());
        	cmd.Attribute("resf", executeParams.getResultFlags());
        	
        	// exefxt is omitted when the extension flags are 0, so a value of 0 and an absent
        	// value look the same to the server.
        	if (executeParams.getExecutionFlagsExtension() != 0)
        	{
        		cmd.Attribute("exefxt", executeParams.getExecutionFlagsExtension());
        	}
        	cmd.CloseTag();

        	// The report ID is the text of rid inside rpt, not a mid attribute as in most other
        	// commands, and prompt answers go into the same rpt element.
        	cmd.OpenTag("rpt");
        	cmd.CloseTag();

        	cmd.OpenTag("rid");
        	cmd.CloseTag();
        	cmd.Node(executeParams.getReportId());
        	cmd.CloseNode("rid");

        	String promptAnswers = executeParams.getPromptAnswer();
        	// pan is added only for non-empty answers, so an empty string and null both send no
        	// pan element.
        	if ( StringUtils.isNotEmpty(promptAnswers)) {
        		cmd.OpenTag("pan");
        		cmd.CloseTag();
        		cmd.Node(promptAnswers);
        		cmd.CloseNode("pan");
        	}
        	// rpt must be closed before the view settings, window settings, xsl and web
        	// properties, which are siblings of rpt under rr.
        	cmd.CloseNode("rpt");
        	// View and window settings are raw XML with no empty check.
        	cmd.Node(executeParams.getViewSetting());

        	cmd.Node(executeParams.getWindowSetting());
        	String xsl = executeParams.getStyleXSL();
        	if ( StringUtils.isNotEmpty(xsl)) {
        		cmd.OpenTag("xsl");
        		cmd.CloseTag();
        		cmd.Node(xsl);
        		cmd.CloseNode("xsl");
        	}

        	// Web properties are raw XML with no empty check.
        	cmd.Node(executeParams.getWebProperties());

        	// Send extendable parameter for compatible iServers
        	appendExtendableParams(sessionID, executeParams.getExtParam(), cmd);

        	// When an extendable_parameter element was added, it is the last child before rr is
        	// closed.
        	cmd.CloseNode("rr");
        	cmd.CloseCommand();

        	// construct and send request
        	CDSSMsg msg = CDSSMsg.getInstance();
        	// A positive timeout uses the five-argument Execute with false and the timeout. 0 and
        	// negative values, including the -1 passed by the shorter overloads, use the default
        	// call.
        	if(executeParams.getRequestTimeout()>0){
        		cmd.Execute(sessionID, msg, 0, false, executeParams.getRequestTimeout());
        	}else{
        		cmd.Execute(sessionID, msg, 0);
        	}
        	// The message ID is stored before the result check, so the caller gets it even when
        	// the request fails.
        	wrapper.setString(msg.getMessageID());

        	int reason = msg.getResultCode();
        	if (reason < 0)
        	{
        		msg.MsgBegin();
        		String reason_msg = null;
        		try {
         		    reason_msg = msg.UnPackString();
         		} catch (MSTRWebAPIException e) {
         		    reason_msg = ErrorMsgLib.getAndFormatString(reason);
         		}

        		MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
        		// The attached MiXMLHandler lets the exception take the text of an im element at
        		// depth 2 out of an XML error message.
        		mstre.setXMLHandler(new MiXMLHandler());
        		Log.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "EXCEPTION", mstre);
        		throw mstre;
        	}
        	// Set only on success; on failure resultWrapper keeps whatever it held before.
        	resultWrapper.setInt(reason);
        	//jobID is re-used by web developers for XMLAPI caching
        	if(jobIdwrapper!=null){
        		jobIdwrapper.setInt(msg.getJobID());
        	}
        	// Moves back to the start of the payload to read the status integer that leads a
        	// successful reply.
        	msg.MsgBegin();
        	int code;
        	try{
        		// A reply with no readable status integer is treated as success, and the empty
        		// string is returned.
        		code = msg.UnPackInt();
        	} catch (MSTRWebAPIException e) {
        		return returnString;
        	}

        	if (code == 0 || code == DSSPROCESS_S_SEND_TO_USER_OUTMSG) {
        	} else {
        		String reason_msg = ErrorMsgLib.getAndFormatString(-2147205473);
        		MSTRWebAPIException mstrwe = new MSTRWebAPIException(reason_msg, -2147205473);
        		// The fixed error is logged at SEVERE only when its text is not valid XML. Text
        		// that is valid XML is thrown without a SEVERE record.
        		if ( !XMLUtils.isValidXML(reason_msg) )
        		{
        			Log.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "EXCEPTION", mstrwe);
        		}
        		throw mstrwe;
        	}
        	return returnString;
        }
        finally {
        	Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN", new Object[]{wrapper, resultWrapper, returnString});
        }
    }

    /**
     * Executes a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be retrieved.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param promptAnswers Prompt answers XML sent for the initial report
     * request.
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param windowSettings Settings on the custom-object
     * <a href="../obj/CWWindowSettings.html"> CWWindowSettings </a>
     * sent to configure the customizations applied to the reply document.
     *
     * @param styleXSL InputXMLStream is the XML blueprint representing the XSL
     * stylesheet customizing the reply document.
     *
     * @param provider Set to null for execute function.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     *
     * @param resultWrapper the failure reason code = DSSErrorCodes. It will tell clients 
     * the reason code why the setting of subscription fails, or the warning code 
     * why no saved prompt answer is retrieved. 
     *
     * @return Output XML stream representing the Web Job status of
     * the job for the report being executed.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String Execute(String sessionID, String reportID,
        int executionFlags, int resultFlags, String promptAnswers, String viewSettings, String windowSettings,

        String styleXSL, String provider, StringWrapper wrapper, IntWrapper resultWrapper)
        throws MSTRWebAPIException {
        // Delegates with an empty extParam. appendExtendableParams still runs and, for a
        // qualifying server, writes an extendable_parameter element with empty content.
        return Execute(sessionID,reportID,executionFlags,resultFlags,
            promptAnswers,viewSettings, windowSettings,"",styleXSL,provider,wrapper,resultWrapper);
    }

    /**
     * Executes a report given by a filter and a template.
     *
     * @param sessionID The session ID for the web session.
     * @param filterID The ID of the filter.
     * @param templateID The ID of the template.
     * @param executionFlags DSSXML flags controlling prompts during report-execution.
     * @param resultFlags DSSXML flags controlling the contents of the report cache.
     * @param promptAnswers Prompt answers XML sent for the initial report request.
     * @param viewSettings XML sent to configure the reply document.
     * @param windowSettings Settings sent to configure the customizations applied to the reply document.
     * @param styleXSL XSL stylesheet customizing the reply document.
     * @param webProperties Additional XML appended to the request.
     * @param wrapper Receives the message ID of the job.
     * @param resultWrapper Receives the result code.
     *
     * @return An empty string.
     *
     * @throws MSTRWebAPIException If a wrapper is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String ExecuteFT(String sessionID, String filterID, String templateID,
        int executionFlags, int resultFlags, String promptAnswers, String viewSettings, String windowSettings,
        String styleXSL, String webProperties, StringWrapper wrapper, IntWrapper resultWrapper)
        throws MSTRWebAPIException {

        // Always returned empty. The outcome reaches the caller through wrapper and resultWrapper.
        String returnString = "";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "ExecuteFT", "ENTRY", new String[] {sessionID, filterID, templateID,
                EnumValueFormatter.getString(executionFlags, "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
                EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                promptAnswers, viewSettings, windowSettings, styleXSL, webProperties, null, null});
        }
        try
        {
            // Both wrappers are mandatory. The message names Execute, while the log record uses
            // ExecuteFT.
            if (resultWrapper == null || wrapper == null) {
                MSTRWebAPIException mstre = new MSTRWebAPIException("Null wrapper object passed to Execute function.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ExecuteFT", "EXCEPTION", mstre);
                throw mstre;
            }

            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();

            cmd.OpenTag("rr");
            cmd.SessionID(sessionID);
            cmd.Attribute("exef", executionFlags);
            cmd.Attribute("resf", resultFlags);
            cmd.CloseTag();

            cmd.OpenTag("rpt");
            cmd.CloseTag();

            // ftl is closed with CloseNodeTag, which ends it with no child content, so the filter
            // and template IDs travel only as attributes.
            cmd.OpenTag("ftl");
            cmd.Attribute("fid", filterID, false);
            cmd.Attribute("tid", templateID, false);
            cmd.CloseNodeTag();

            // pan is added only for non-empty answers.
            if (promptAnswers != null && promptAnswers.length() > 0) {
                cmd.OpenTag("pan");
                cmd.CloseTag();
                cmd.Node(promptAnswers);
                cmd.CloseNode("pan");
            }
            // rpt closes after pan, which keeps the view settings and xsl outside it, as in
            // Execute.
            cmd.CloseNode("rpt");

            cmd.Node(viewSettings);
            cmd.Node(windowSettings);

            if (styleXSL != null && styleXSL.length() > 0) {
                cmd.OpenTag("xsl");
                cmd.CloseTag();
                cmd.Node(styleXSL);
                cmd.CloseNode("xsl");
            }

            // webProperties is raw XML. This path has no extParam argument and never calls
            // appendExtendableParams.
            cmd.Node(webProperties);

            cmd.CloseNode("rr");
            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);
            // The message ID is stored before the result check, so it is set even when the call
            // throws.
            wrapper.setString(msg.getMessageID());

            int reason = msg.getResultCode();
            if (reason < 0)
            {
                msg.MsgBegin();
                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }

                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ExecuteFT", "EXCEPTION", mstre);
                throw mstre;
            }
            // resultWrapper is set only after a non-negative code.
            resultWrapper.setInt(reason);

            msg.MsgBegin();
            int code;
            try {
                // A reply without a readable status integer returns the empty string as success.
                code = msg.UnPackInt();
            } catch (MSTRWebAPIException e) {
                return returnString;
            }

            if (code == 0 || code == DSSPROCESS_S_SEND_TO_USER_OUTMSG) {
            } else {
                // Same fixed-code rule as Execute, but the SEVERE record here is written whether
                // or not the text is XML.
                String reason_msg = ErrorMsgLib.getAndFormatString(-2147205473);
                MSTRWebAPIException mstrwe = new MSTRWebAPIException(reason_msg, -2147205473);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ExecuteFT", "EXCEPTION", mstrwe);
                throw mstrwe;
            }
            return returnString;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "ExecuteFT", "RETURN", new Object[]{wrapper, resultWrapper, returnString});
            }
        }
    }

    /**
     * Gets the results of a report execution.
     *
     * @param sessionID The session ID for the web session.
     * @param messageID The message ID of the report.
     * @param resultFlags DSSXML flags controlling the contents of the results.
     * @param viewSettings XML sent to configure the reply document.
     * @param styleXSL XSL stylesheet customizing the reply document.
     * @param sourceTypeID View instance.
     * @param wrapper Receives the result code.
     *
     * @return The results, or an empty string if there is no data.
     */
    @Override
    public String GetExecutionResults(String sessionID, String messageID, int resultFlags, String viewSettings,
        String styleXSL, int sourceTypeID, IntWrapper wrapper) throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResults", "ENTRY", new Object[] {sessionID, messageID,
                EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                viewSettings, styleXSL, String.valueOf(sourceTypeID)});
        }
        // The XSL travels in the extraXML slot with extended set to false. getGetExecResCommand
        // then wraps it in an xsl element under grt, so callers pass the bare stylesheet, not an
        // xsl element.
        return GetExecutionResultsCommon(false, sessionID, messageID, resultFlags, viewSettings, sourceTypeID, 0, styleXSL, wrapper);
    }

    /**
     * Gets the results of a report execution.
     *
     * @param sessionID The session ID for the web session.
     * @param messageID The message ID of the report.
     * @param resultFlags DSSXML flags controlling the contents of the results.
     * @param viewSettings XML sent to configure the reply document.
     * @param sourceTypeID View instance.
     * @param extraXML Additional XML appended to the request.
     * @param wrapper Receives the result code.
     *
     * @return The results, or an empty string if there is no data.
     */
    @Override
    public String GetExecutionResultsEx(String sessionID, String messageID, int resultFlags, String viewSettings,
        int sourceTypeID, String extraXML, IntWrapper wrapper) throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsEx", "ENTRY", new Object[] {sessionID, messageID,
                EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                viewSettings, String.valueOf(sourceTypeID), extraXML});
        }
        // extended is true here: the tag is grtex, extraXML is appended unwrapped, and flags is 0,
        // so no fg attribute is written.
        return GetExecutionResultsCommon(true, sessionID, messageID, resultFlags, viewSettings, sourceTypeID, 0, extraXML, wrapper);
    }

    /**
     * Gets the results of a report execution.
     *
     * @param sessionID The session ID for the web session.
     * @param messageID The message ID of the report.
     * @param resultFlags DSSXML flags controlling the contents of the results.
     * @param viewSettings XML sent to configure the reply document.
     * @param sourceTypeID View instance.
     * @param flags Additional flags; sent only when not 0.
     * @param extraXML Additional XML appended to the request.
     * @param wrapper Receives the result code.
     *
     * @return The results, or an empty string if there is no data.
     */
    @Override
    public String GetExecutionResultsEx(String sessionID, String messageID, int resultFlags, String viewSettings,
        int sourceTypeID, int flags, String extraXML, IntWrapper wrapper) throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsEx", "ENTRY", new Object[] {sessionID, messageID,
                EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                viewSettings, String.valueOf(sourceTypeID), extraXML});
        }
        // Same as the other GetExecutionResultsEx except that flags is passed through; it becomes
        // fg only when it is not 0.
        return GetExecutionResultsCommon(true, sessionID, messageID, resultFlags, viewSettings, sourceTypeID, flags, extraXML, wrapper);
    }

    /**
     * Shared body for grt and grtex requests. extended picks the tag, where extraXML is placed,
     * and the method name used in every log record.
     */
    private String GetExecutionResultsCommon(boolean extended, String sessionID, String messageID, int resultFlags,
        String viewSettings, int sourceTypeID, int flags, String extraXML, IntWrapper wrapper) throws MSTRWebAPIException {

        String methodName = extended ? "GetExecutionResultsEx" : "GetExecutionResults";
        String ret_value = "";
        try {
            // wrapper is mandatory; the check runs before the command is built.
            if (wrapper == null) {
                MSTRWebAPIException mstre = new MSTRWebAPIException("Null wrapper object passed to GetExecutionResults function.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "EXCEPTION", mstre);
                throw mstre;
            }

            CDSSXMLCommand cmd = getGetExecResCommand(extended, sessionID, messageID, resultFlags, viewSettings, sourceTypeID, flags, extraXML);
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);

            int reason = msg.getResultCode();
            if (reason < 0) {
                msg.MsgBegin();
                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                // The attached MiXMLHandler lets the exception take the text of an im element at
                // depth 2 out of an XML error message.
                mstre.setXMLHandler(new MiXMLHandler());
                Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "EXCEPTION", mstre);
                throw mstre;
            }

            // Receives the non-negative result code before the payload is read.
            wrapper.setInt(reason);

            // With no payload the result is an empty string, never null.
            if (msg.isThereData()) {
                msg.MsgBegin();
                ret_value = msg.UnPackString();
            } else {
                ret_value = "";
            }
            return ret_value;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", new Object[] {wrapper, ret_value});
                // logs the call stack at the finest level
                if (Log.logger.isLoggable(Level.FINEST)) {
                    // The RuntimeException is created only to record the stack; it is never
                    // thrown.
                    Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "EXCEPTION", new RuntimeException());
                }
            }
        }
    }

    /**
     * Gets the results of a report execution as a stream.
     *
     * @param sessionID The session ID for the web session.
     * @param messageID The message ID of the report.
     * @param resultFlags DSSXML flags controlling the contents of the results.
     * @param viewSettings XML sent to configure the reply document.
     * @param sourceTypeID View instance.
     * @param extraXML Additional XML appended to the request.
     *
     * @return A stream over the results.
     */
    @Override
    public IResultsAsStream GetExecutionResultsAsStream(String sessionID, String messageID, int resultFlags,
        String viewSettings, int sourceTypeID, String extraXML) throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsAsStream", "ENTRY", new Object[] {sessionID, messageID,
                EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                viewSettings, String.valueOf(sourceTypeID), extraXML});
        }
        // msg is created before the try, so the finally block can log its result code and content
        // length even when the request throws.
        CDSSMsg msg = CDSSMsg.getInstance();
        try {
            // Only this path passes true as the fourth Execute argument, and only this path hands
            // msg to CResultsAsStream instead of unpacking a String.
            getGetExecResCommand(true, sessionID, messageID, resultFlags, viewSettings, sourceTypeID, 0, extraXML).Execute(sessionID, msg, 0, true);

            int reason = msg.getResultCode();
            if (reason < 0) {
                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                mstre.setXMLHandler(new MiXMLHandler());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "GetExecutionResultsAsStream", "EXCEPTION", mstre);
                throw mstre;
            }

            // On the first call a CResultsAsStream is built around msg. After that the existing
            // object is only given the new msg, so no second wrapper is ever created for this
            // server object.
            if (resultStream == null) {
                resultStream = new CResultsAsStream(msg);
            } else {
                resultStream.setMsg(msg);
            }
            // Every caller of this instance gets the same object back. A caller that needs an
            // older result must finish reading it before the next GetExecutionResultsAsStream call
            // on this object.
            return resultStream;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsAsStream", "RETURN",
                    new Object[] {Integer.valueOf(msg.getResultCode()), String.valueOf(msg.getContentLength())});
                // logs the call stack at the finest level
                if (Log.logger.isLoggable(Level.FINEST)) {
                    Log.logger.logp(Level.FINEST, CLASSNAME, "GetExecutionResultsAsStream", "EXCEPTION", new RuntimeException());
                }
            }
        }
    }

    /**
     * Builds grt or grtex. viewSettings always goes in raw, and extraXML is skipped when null or
     * empty.
     */
    private CDSSXMLCommand getGetExecResCommand(boolean extended, String sessionID, String messageID, int resultFlags,
        String viewSettings, int sourceTypeID, int flags, String extraXML) throws MSTRWebAPIException {
        CDSSXMLCommand cmd = new CDSSXMLCommand();
        cmd.OpenCommand();

        String tag = extended ? "grtex" : "grt";
        cmd.OpenTag(tag);
        cmd.SessionID(sessionID);
        cmd.Attribute("mid", messageID, true);
        cmd.Attribute("resf", resultFlags);
        cmd.Attribute("stid", sourceTypeID);
        // fg is written only for non-zero flags, so 0 and an absent value look the same.
        if (flags != 0) {
            cmd.Attribute("fg", flags);
        }
        cmd.CloseTag();

        cmd.Node(viewSettings);

        if (extraXML != null && extraXML.length() > 0) {
            // grtex takes extraXML as raw XML, while grt wraps it in xsl, because the plain
            // GetExecutionResults passes its XSL in this slot.
            if (extended) {
                cmd.Node(extraXML);
            } else {
                cmd.OpenTag("xsl");
                cmd.CloseTag();
                cmd.Node(extraXML);
                cmd.CloseNode("xsl");
            }
        }

        // The closing tag must match the one opened, so it reuses tag.
        cmd.CloseNode(tag);
        cmd.CloseCommand();
        return cmd;
    }

    /**
     * Gets the prompt answers of a report.
     *
     * @param sessionID The session ID for the web session.
     * @param messageID The message ID of the report.
     *
     * @return The prompt answer XML.
     */
    @Override
    public String GetPromptAnswer(String sessionID, String messageID) throws MSTRWebAPIException {
        // Delegates with an empty extraXML, which adds nothing to gpa.
        return GetPromptAnswerEx(sessionID, messageID, "");
    }

    /**
     * Gets the prompt answers of a report.
     *
     * @param sessionID The session ID for the web session.
     * @param messageID The message ID of the report.
     * @param extraXML Additional XML appended to the request, can be empty.
     *
     * @return The prompt answer XML.
     */
    @Override
    public String GetPromptAnswerEx(String sessionID, String messageID, String extraXML) throws MSTRWebAPIException {
        // Null until the reply is read, so a failed call logs null as its return value.
        String ret_value = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "GetPromptAnswerEx", "ENTRY", new String[] {sessionID, messageID, extraXML});
        }
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gpa");
            cmd.SessionID(sessionID);
            cmd.Attribute("mid", messageID, false);
            cmd.CloseTag();
            // extraXML is appended only when it is non-empty.
            if (extraXML != null && extraXML.length() > 0) {
                cmd.Node(extraXML);
            }
            cmd.CloseNode("gpa");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);

            int reason = msg.getResultCode();
            if (reason < 0) {
                msg.MsgBegin();
                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "GetPromptAnswerEx", "EXCEPTION", mstre);
                throw mstre;
            }

            // There is no isThereData check and no catch here, so any failure to unpack the answer
            // reaches the caller.
            msg.MsgBegin();
            ret_value = msg.UnPackString();
            return ret_value;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "GetPromptAnswerEx", "RETURN", ret_value);
            }
        }
    }

    /**
     * Checks whether a report has prompt answers.
     *
     * @param sessionID The session ID for the web session.
     * @param messageID The message ID of the report.
     * @param wrapper Receives the prompt answer XML.
     *
     * @return Whether there is a prompt answer.
     */
    @Override
    public boolean HasPromptAnswer(String sessionID, String messageID, StringWrapper wrapper) throws MSTRWebAPIException {
        // Delegates with an empty extraXML.
        return HasPromptAnswerEx(sessionID, messageID, wrapper, "");
    }

    /**
     * Checks whether a report has prompt answers.
     *
     * @param sessionID The session ID for the web session.
     * @param messageID The message ID of the report.
     * @param wrapper Receives the prompt answer XML.
     * @param extraXML Additional XML appended to the request, can be empty.
     *
     * @return Whether there is a prompt answer.
     */
    @Override
    public boolean HasPromptAnswerEx(String sessionID, String messageID, StringWrapper wrapper, String extraXML) throws MSTRWebAPIException {
        // Starts true. Only the dedicated result code handled below sets it to false.
        boolean hasAnswer = true;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "HasPromptAnswerEx", "ENTRY", new String[] {sessionID, messageID, extraXML});
        }
        // Sends the same gpa command as GetPromptAnswerEx; only the handling of the reply differs.
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gpa");
            cmd.SessionID(sessionID);
            cmd.Attribute("mid", messageID, false);
            cmd.CloseTag();
            if (extraXML != null && extraXML.length() > 0) {
                cmd.Node(extraXML);
            }
            cmd.CloseNode("gpa");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);

            int reason = msg.getResultCode();
            if (reason < 0) {
                // this result code is reported as having no prompt answer
                if (reason == -2147271032) {
                    // This one code returns false without throwing and leaves wrapper untouched.
                    // Every other negative code is thrown as an exception.
                    hasAnswer = false;
                    return hasAnswer;
                }
                msg.MsgBegin();
                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "HasPromptAnswerEx", "EXCEPTION", mstre);
                throw mstre;
            }

            // The raw prompt-answer XML is stored in wrapper before it is inspected, so the caller
            // receives it whatever the answer. wrapper must not be null on this path, or setString
            // throws a NullPointerException.
            msg.MsgBegin();
            wrapper.setString(msg.UnPackString());
            // The boolean comes from HasPromptAnswerHandler parsing the returned XML, not from the
            // result code. hasAnswer is not updated on this path, so the RETURN record shows true
            // whatever is returned.
            return new HasPromptAnswerHandler().hasPromptAnswer(wrapper.getString());
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "HasPromptAnswerEx", "RETURN", new Object[] {String.valueOf(hasAnswer), wrapper});
            }
        }
    }

    /**
     * Refreshes a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be refreshed.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param promptAnswers Prompt answers XML sent for the initial report
     * request.
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param windowSettings Settings on the custom-object
     * <a href="../obj/CWWindowSettings.html"> CWWindowSettings </a>
     * sent to configure the customizations applied to the reply document.
     * 
     * @param extParam Additional Extendable parameter in the format of 
     * &lt;xml&gt;&lt;param name="paramName"&gt;ParamValue&lt;/param&gt;&lt;/xml&gt;.
     *
     * @param styleXSL InputXMLStream is the XML blueprint representing the XSL
     * stylesheet customizing the reply document.
     *
     * @param filterSettings Applicable when:
     * <ol>
     * <li>EnumDSSXMLExecutionFlags.DssXmlExecutionDisablePromptingOnCancel flag
     * is specified; or </li>
     * <li>The promptAnswers is null; or </li>
     * <li>promptAnswers has not fully answered the prompt.</li>
     * </ol>
     * Definitions and valid settings for the XML-Expat-Blueprint follow:
     * <br>EnumXMLRFilterTypes
     * <br>EnumDSSXMLLayoutTypes
     * <br>value-null
     * <br>EnumDSSXMLDocTypes
     *
     * @param sourceTypeID View instance [0 normal view, 1 server cache] Use
     * viewStatus of 1 for viewing the matching element of the saved cache.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     *
     * @return Output XML stream representing the Web Job status of the job for the report being executed.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public String Refresh(String sessionID, String reportID,
        int executionFlags, int resultFlags, String promptAnswers,
        String viewSettings, String windowSettings, String extParam, String styleXSL, 
        String filterSettings, int sourceTypeID, IntWrapper wrapper)
        throws MSTRWebAPIException {
        // Delegates with no table actions and no job-ID wrapper.
        return Refresh(sessionID, reportID, executionFlags, resultFlags, promptAnswers,
        viewSettings, windowSettings, extParam, styleXSL, 
        filterSettings, sourceTypeID, wrapper, null, null);
    }

    /**
     * Refreshes a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be refreshed.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param promptAnswers Prompt answers XML sent for the initial report
     * request.
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param windowSettings Settings on the custom-object
     * <a href="../obj/CWWindowSettings.html"> CWWindowSettings </a>
     * sent to configure the customizations applied to the reply document.
     * 
     * @param extParam Additional Extendable parameter in the format of 
     * &lt;xml&gt;&lt;param name="paramName"&gt;ParamValue&lt;/param&gt;&lt;/xml&gt;.
     * 
     * @param styleXSL InputXMLStream is the XML blueprint representing the XSL
     * stylesheet customizing the reply document.
     *
     * @param filterSettings Applicable when:
     * <ol>
     * <li>EnumDSSXMLExecutionFlags.DssXmlExecutionDisablePromptingOnCancel flag
     * is specified; or </li>
     * <li>The promptAnswers is null; or </li>
     * <li>promptAnswers has not fully answered the prompt.</li>
     * </ol>
     * Definitions and valid settings for the XML-Expat-Blueprint follow:
     * <br>EnumXMLRFilterTypes
     * <br>EnumDSSXMLLayoutTypes
     * <br>value-null
     * <br>EnumDSSXMLDocTypes
     *
     * @param sourceTypeID View instance [0 normal view, 1 server cache] Use
     * viewStatus of 1 for viewing the matching element of the saved cache.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     * 
     * @param jobIdWrapper Encapsulates a job id associated with the report/document
     * 
     * @return Output XML stream representing the Web Job status of the job for the report being executed.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public String Refresh(String sessionID, String reportID,
        int executionFlags, int resultFlags, String promptAnswers,
        String viewSettings, String windowSettings, String extParam, String styleXSL, 
        String filterSettings, int sourceTypeID, IntWrapper wrapper, IntWrapper jobIdWrapper)
        throws MSTRWebAPIException {
        // Delegates with no table actions; jobIdWrapper is passed on.
        return Refresh(sessionID, reportID, executionFlags, resultFlags, promptAnswers,
        viewSettings, windowSettings, extParam, styleXSL, 
        filterSettings, sourceTypeID, wrapper, null, jobIdWrapper);
    }

    /**
     * Refreshes a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be refreshed.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param promptAnswers Prompt answers XML sent for the initial report
     * request.
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param windowSettings Settings on the custom-object
     * <a href="../obj/CWWindowSettings.html"> CWWindowSettings </a>
     * sent to configure the customizations applied to the reply document.
     * 
     * @param extParam Additional Extendable parameter in the format of 
     * &lt;xml&gt;&lt;param name="paramName"&gt;ParamValue&lt;/param&gt;&lt;/xml&gt;.
     * 
     * @param styleXSL InputXMLStream is the XML blueprint representing the XSL
     * stylesheet customizing the reply document.
     *
     * @param filterSettings Applicable when:
     * <ol>
     * <li>EnumDSSXMLExecutionFlags.DssXmlExecutionDisablePromptingOnCancel flag
     * is specified; or </li>
     * <li>The promptAnswers is null; or </li>
     * <li>promptAnswers has not fully answered the prompt.</li>
     * </ol>
     * Definitions and valid settings for the XML-Expat-Blueprint follow:
     * <br>EnumXMLRFilterTypes
     * <br>EnumDSSXMLLayoutTypes
     * <br>value-null
     * <br>EnumDSSXMLDocTypes
     * 
     * @param jms a list of jms corresponding to the responses created by the user when 
     * touching the reports table in the prompt.
     *
     * @param sourceTypeID View instance [0 normal view, 1 server cache] Use
     * viewStatus of 1 for viewing the matching element of the saved cache.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     * 
     * @return Output XML stream representing the Web Job status of the job for the report being executed.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public String Refresh(String sessionID, String reportID,
        int executionFlags, int resultFlags, String promptAnswers,
        String viewSettings, String windowSettings, String extParam, String styleXSL, 
        String filterSettings, int sourceTypeID, IntWrapper wrapper, 
        List<TableAction> jms)
        throws MSTRWebAPIException {
        // Delegates with the table actions but no job-ID wrapper.
        return Refresh(sessionID, reportID, executionFlags, resultFlags, promptAnswers,
        viewSettings, windowSettings, extParam, styleXSL, 
        filterSettings, sourceTypeID, wrapper, jms, null);
    }

    /**
     * Refreshes a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be refreshed.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param promptAnswers Prompt answers XML sent for the initial report
     * request.
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param windowSettings Settings on the custom-object
     * <a href="../obj/CWWindowSettings.html"> CWWindowSettings </a>
     * sent to configure the customizations applied to the reply document.
     * 
     * @param extParam Additional Extendable parameter in the format of 
     * &lt;xml&gt;&lt;param name="paramName"&gt;ParamValue&lt;/param&gt;&lt;/xml&gt;.
     * 
     * @param styleXSL InputXMLStream is the XML blueprint representing the XSL
     * stylesheet customizing the reply document.
     *
     * @param filterSettings Applicable when:
     * <ol>
     * <li>EnumDSSXMLExecutionFlags.DssXmlExecutionDisablePromptingOnCancel flag
     * is specified; or </li>
     * <li>The promptAnswers is null; or </li>
     * <li>promptAnswers has not fully answered the prompt.</li>
     * </ol>
     * Definitions and valid settings for the XML-Expat-Blueprint follow:
     * <br>EnumXMLRFilterTypes
     * <br>EnumDSSXMLLayoutTypes
     * <br>value-null
     * <br>EnumDSSXMLDocTypes
     * 
     * @param jms a list of jms corresponding to the responses created by the user when 
     * touching the reports table in the prompt.
     *
     * @param sourceTypeID View instance [0 normal view, 1 server cache] Use
     * viewStatus of 1 for viewing the matching element of the saved cache.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     * 
     * @param jobIdWrapper Encapsulates a job id associated with the report/document
     * 
     * @return Output XML stream representing the Web Job status of the job for the report being executed.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public String Refresh(String sessionID, String reportID,
        int executionFlags, int resultFlags, String promptAnswers,
        String viewSettings, String windowSettings, String extParam, String styleXSL, 
        String filterSettings, int sourceTypeID, IntWrapper wrapper, 
        List<TableAction> jms, IntWrapper jobIdWrapper)
        throws MSTRWebAPIException {
        String ret_value = ""; 
        
        // A null extParam is turned into an empty string first. Without this the concatenation
        // below would start with the text null. With this step, extParam null plus one table
        // action gives just the ts element.
        if (extParam == null)
        	extParam = "";
        
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASSNAME, "Refresh", "ENTRY", 
                new String[] {sessionID, reportID, EnumValueFormatter.getString(executionFlags,  "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
                          EnumValueFormatter.getString(resultFlags ,"com.ralrerix.webapi.EnumDSSXMLResultFlags"), promptAnswers,
                          viewSettings, windowSettings, extParam, styleXSL, filterSettings, 
                          String.valueOf(sourceTypeID),  null } 
            );
        }
        
        try {

        	// wrapper is mandatory; jobIdWrapper and jms are optional.
        	if (wrapper == null)
        	{
        		MSTRWebAPIException mstre = new MSTRWebAPIException("Null wrapper object passed to Refresh function.");
        		Log.logger.logp(Level.SEVERE, CLASSNAME, "Refresh", "EXCEPTION", mstre);
        		throw mstre;
        	}

			/*
			 * this code section is to support multi jm requests
			 * each jm will be associated with a request in extendable_parameter
			 */
        	if (jms != null && jms.size() > 0){
        		// Builds a ts element with one tb child per table action. Each tb carries the
        		// table name and the numeric value of its action as ac. The element is appended
        		// after any existing extParam text, so it reaches the server only when
        		// appendExtendableParams lets the parameters through.
        		WebXMLBuilder temp = new WebXMLBuilder();
        		temp.addChild("ts");
        		for (TableAction tb : jms) {
        			temp.addChild("tb");
        			temp.addAttribute("tableName", tb.getTableName());
        			temp.addAttribute("ac", tb.getTableAction().value() );
        			// Each tb is closed before the next one is added. The closeElement after the
        			// loop closes ts, so the open and close calls must stay balanced.
        			temp.closeElement();
        		}
        		temp.closeElement();
        		// For an empty extParam and two table actions, extParam becomes a single ts
        		// element holding two tb elements. Existing text comes first and the ts element
        		// follows it.
        		extParam = extParam+temp.toString();
        	}

        	CDSSXMLCommand cmd = new CDSSXMLCommand();
        	cmd.OpenCommand();

        	cmd.OpenTag("rfrs");
        	cmd.SessionID( sessionID);
        	cmd.Attribute("mid",reportID,false);
        	cmd.Attribute("exef",executionFlags);
        	cmd.Attribute("resf",resultFlags);
        	cmd.Attribute("stid",sourceTypeID);
        	cmd.CloseTag();

        	// Child order under rfrs is view settings, window settings, xsl, pan, filter settings,
        	// then any extendable parameters.
        	cmd.Node( viewSettings);
        	cmd.Node( windowSettings);

        	// XSL
        	if ((styleXSL != null) && (styleXSL.length() > 0)) {
        		// xsl is written only for a non-empty styleXSL.
        		cmd.OpenTag("xsl");
        		cmd.CloseTag();
        		cmd.Node(styleXSL);
        		cmd.CloseNode("xsl");
        	}

        	// <pan>
        	if (promptAnswers != null && (promptAnswers.length() > 0)) {
        		// pan is written only for non-empty prompt answers.
        		cmd.OpenTag("pan");
        		cmd.CloseTag();
        		cmd.Node(promptAnswers);
        		cmd.CloseNode("pan");
        	}

        	// <filtersettings>
        	cmd.Node(filterSettings);

        	// Must follow filterSettings, so that extendable_parameter is the last child of rfrs.
        	appendExtendableParams(sessionID, extParam, cmd);

        	cmd.CloseNode("rfrs");
        	cmd.CloseCommand();

        	// construct and send request
        	CDSSMsg msg = CDSSMsg.getInstance();
        	cmd.Execute(sessionID, msg, 0);

        	int rc = msg.getResultCode();
        	if (rc < 0) {
        		msg.MsgBegin();

        		String errormsg = null;
        		try {
         		    errormsg = msg.UnPackString();
         		} catch (MSTRWebAPIException e) {
         		    errormsg = ErrorMsgLib.getAndFormatString(rc);
         		}

        		MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, rc);
        		// The attached MiXMLHandler lets the exception take the text of an im element at
        		// depth 2 out of an XML error message.
        		mstre.setXMLHandler(new MiXMLHandler());
        		Log.logger.logp(Level.SEVERE, CLASSNAME, "Refresh", "EXCEPTION", mstre);
        		throw mstre;
        	} else {
        		// wrapper and jobIdWrapper are filled only on success, and jobIdWrapper only when
        		// it is not null.
        		wrapper.setInt(rc);
        		if (jobIdWrapper != null) {
        			jobIdWrapper.setInt( msg.getJobID() );
        		}
        	}

        	String reason;
        	// An absent payload and an unreadable payload both give an empty string, never null.
        	if ( msg.isThereData() ) {        
        		msg.MsgBegin();

        		try {
            		reason = msg.UnPackString();
            		ret_value = reason;
            	} catch (MSTRWebAPIException e) {
            		ret_value = "";
            	}
        	} else {
        		ret_value = "";
        	}

        	return ret_value;
        }
        
        finally {
        	if ( Log.logger.isLoggable(Level.FINE) ) {
        		Log.logger.logp(Level.FINE, CLASSNAME, "Refresh", "RETURN", new Object[] {wrapper, ret_value });
        	} 
        }
    }

    /**
     * Performs a save-as on a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report.
     * @param folderID The ID of the folder that contains the report.
     * @param objectName The new name for the report.
     * @param objectDesc The new description for the report.
     * @param versionIndex The report cache to use [0=current cache, 1=server
     * cache]
     *
     * @param saveAsFlags DSSXML save-as flags. Refer to <a href="../../constant-values.html"> EnumDSSXMLReportSaveAsFlags </a>
     * .
     *
     * @param dataMartDestination Data mart destination; do not specify a value
     *
     * @param sourceTypeID View instance [0=normal view, 1=server cache] Use a
     * viewStatus of 1 to view the matching element of the saved cache.
     *
     * @return The report object ID for the report that has been saved-as.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     *
     */
    @Override
    public String SaveAs(String sessionID, String reportID, String folderID, String objectName, String objectDesc, int versionIndex, int saveAsFlags, int dataMartDestination, int sourceTypeID)
        throws MSTRWebAPIException {

        // Delegates without a wrapper, so the message ID is not reported to the caller.
        return SaveAs( sessionID, reportID, folderID, objectName,  objectDesc, versionIndex,  saveAsFlags, dataMartDestination,  sourceTypeID, null);
    }

    /**
     * Performs a save-as on a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report.
     * @param folderID The ID of the folder that contains the report.
     * @param objectName The new name for the report.
     * @param objectDesc The new description for the report.
     * @param versionIndex The report cache to use [0=current cache, 1=server
     * cache]
     *
     * @param saveAsFlags DSSXML save-as flags. Refer to <a href="../../constant-values.html"> EnumDSSXMLReportSaveAsFlags </a>
     * .
     *
     * @param dataMartDestination Data mart destination; do not specify a value
     * @param sourceTypeID View instance [0=normal view, 1=server cache] Use a
     * viewStatus of 1 to view the matching element of the saved cache.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     *
     * @return The report object ID for the report that has been saved-as.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String SaveAs(String sessionID, String reportID, String folderID, String objectName, 
        String objectDesc, int versionIndex, int saveAsFlags, int dataMartDestination, 
        int sourceTypeID, StringWrapper wrapper)	throws MSTRWebAPIException {
        // Delegates with -1, so no request timeout is applied.
        return SaveAs(sessionID,  reportID,  folderID,  objectName, objectDesc,  versionIndex,  saveAsFlags,
            dataMartDestination, sourceTypeID, wrapper, -1);
    }

    /**
     * Performs a save-as on a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report.
     * @param folderID The ID of the folder that contains the report.
     * @param objectName The new name for the report.
     * @param objectDesc The new description for the report.
     * @param versionIndex The report cache to use [0=current cache, 1=server
     * cache]
     *
     * @param saveAsFlags DSSXML save-as flags. Refer to <a href="../../constant-values.html"> EnumDSSXMLReportSaveAsFlags </a>
     * .
     *
     * @param dataMartDestination Data mart destination; do not specify a value
     * @param sourceTypeID View instance [0=normal view, 1=server cache] Use a
     * viewStatus of 1 to view the matching element of the saved cache.
     *
     * @param wrapper Return status for the Execute or ExecuteAsync function.
     *
     * @param requestTimeout This parameter overrides the idle timeout value of the JSP session (connection)
     * between the web server and application server for this request.  The application server 
     * will terminate its session (connection) when the specified idle timeout (in seconds) is reached.
     * 
     * @return The report object ID for the report that has been saved-as.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String SaveAs(String sessionID, String reportID, String folderID, String objectName, 
        String objectDesc, int versionIndex, int saveAsFlags, int dataMartDestination, 
        int sourceTypeID, StringWrapper wrapper, int requestTimeout)	throws MSTRWebAPIException {

        String attr_value = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "SaveAs", "ENTRY", new String[] {sessionID, reportID, folderID, objectName, objectDesc, String.valueOf(versionIndex), EnumValueFormatter.getString(saveAsFlags, "com.ralrerix.webapi.EnumDSSXMLReportSaveAsFlags"), String.valueOf(dataMartDestination), String.valueOf(sourceTypeID)});
        }

        try
        {
            CDSSXMLCommand cmd = new CDSSXMLCommand();

            cmd.OpenCommand();
            // svas carries everything as attributes and is closed with CloseNodeTag, so it has no
            // child elements.
            cmd.OpenTag("svas");
            cmd.SessionID(sessionID);

            cmd.Attribute("mid",reportID,false);
            cmd.Attribute("fdid",folderID,false);
            cmd.Attribute("rptn",objectName,true);
            cmd.Attribute("rptd",objectDesc,true);

            cmd.Attribute("vdx",versionIndex);
            cmd.Attribute("fg",saveAsFlags);

            cmd.Attribute("dmd",dataMartDestination);

            cmd.Attribute("stid",sourceTypeID);
            cmd.CloseNodeTag();

            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            // Only a positive requestTimeout selects the call with a timeout; 0 and negative
            // values use the default call.
            if(requestTimeout>0){
                cmd.Execute(sessionID, msg, 0, false, requestTimeout);
            } else {
                cmd.Execute(sessionID, msg, 0);
            }

            int reason = msg.getResultCode();
            if (reason < 0)
            {
                msg.MsgBegin();

                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                // This one code is logged at WARNING instead of SEVERE; it is still thrown like
                // every other failure.
                if(-2147217373==reason){
                    Log.logger.logp(Level.WARNING, CLASSNAME, "SaveAs", "EXCEPTION", mstre);
                }else{
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "SaveAs", "EXCEPTION", mstre);
                }
                throw mstre;
            }

            // wrapper is optional here and is filled only after success, unlike Drill, which fills
            // it before checking the result.
            if (wrapper != null)
                MessageIDHelper.setString(wrapper, msg.getMessageID(), reportID);

            // The saved object's ID is read with no isThereData check, so a reply without a string
            // lets the unpacking exception reach the caller.
            msg.MsgBegin();
            attr_value = msg.UnPackString();
            return attr_value;

        } finally {
            if ( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp(Level.FINE, CLASSNAME, "SaveAs", "RETURN", attr_value);	
            }
        }
    }

    /**
     * Rebuilds a report document.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID Report ID of the report to be rebuilt.
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param modifiedReportInstance The ReportInstance changed by this request
     * (typically by rename)
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param windowSettings Settings on the custom-object
     * <a href="../obj/CWWindowSettings.html"> CWWindowSettings </a>
     * sent to configure the customizations applied to the reply document.
     *
     * @param styleXSL InputXMLStream is the XML blueprint representing the XSL
     * stylesheet customizing the reply document.
     *
     * @param sourceTypeID View instance [0 normal view, 1 server cache] Use
     * viewStatus of 1 for viewing the matching element of the saved cache.
     *
     * @param wrapper Return status for the ReBuildReport function
     *
     * @return Output XML document for report cache (EnumDSSXMLDocTypes.DssXmlDocumentInstace)
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String ReBuildReport(String sessionID, String reportID,
        int resultFlags, String modifiedReportInstance, String viewSettings, String windowSettings, 
        String styleXSL, int sourceTypeID, IntWrapper wrapper)
        throws MSTRWebAPIException {

        String ret_value = "";

        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASSNAME, "ReBuildReport", "ENTRY", new String[] {
                sessionID, reportID, EnumValueFormatter.getString(resultFlags,  "com.ralrerix.webapi.EnumDSSXMLResultFlags"), modifiedReportInstance,
                viewSettings, windowSettings, styleXSL, 
                String.valueOf(sourceTypeID), null } 
            );
        }

        try {

            // wrapper is mandatory; the check runs before the command is built.
            if (wrapper == null)
            {
                MSTRWebAPIException mstre = new MSTRWebAPIException("Null wrapper object passed to ReBuildReport function.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ReBuildReport", "EXCEPTION", mstre);
                throw mstre;
            }

            CDSSXMLCommand cmd = new CDSSXMLCommand();

            cmd.OpenCommand();
            // rrpt carries the report ID as mid, the result flags and the view instance as stid.
            cmd.OpenTag("rrpt");
            cmd.SessionID(sessionID);
            cmd.Attribute("mid",reportID,false);
            cmd.Attribute("resf",resultFlags);
            cmd.Attribute("stid",sourceTypeID);
            cmd.CloseTag();

            //<instance>
            cmd.Node(modifiedReportInstance);

            //<rs>
            cmd.Node(viewSettings);

            //<xsl>
            if (styleXSL != null && styleXSL.length() > 0) {
                cmd.OpenTag("xsl");
                cmd.CloseTag();
                cmd.Node(styleXSL);
                cmd.CloseNode("xsl");
            }

            //ws
            cmd.Node(windowSettings);

            cmd.CloseNode("rrpt");

            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);	// do the command

            int reason = msg.getResultCode();
            if (reason < 0)
            {
                msg.MsgBegin();

                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                // The attached MiXMLHandler lets the exception take the text of an im element at
                // depth 2 out of an XML error message.
                mstre.setXMLHandler( new MiXMLHandler());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ReBuildReport", "EXCEPTION", mstre);

                throw mstre;
            }

            // Receives the non-negative result code before the payload is read.
            wrapper.setInt(reason);

            // ret_value stays empty when there is no payload. An unreadable payload is not caught
            // here, so its exception reaches the caller.
            if ( msg.isThereData() ) {
                //there is instance
                msg.MsgBegin();
                ret_value = msg.UnPackString();
            }
            return ret_value;

        } finally {

            if ( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp(Level.FINE, CLASSNAME, "ReBuildReport", "RETURN", new Object[] {wrapper, ret_value });
            }

        }
    }

    /**
     * Rebuilds a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be rebuilt.
     * @param executionFlags DSSXML flags controlling prompts during report-execution.
     * @param resultFlags DSSXML flags controlling the contents of the report cache.
     * @param executionFlagsExtension Extended execution flags; sent only when not 0.
     * @param modifiedReportInstance The report instance changed by this request.
     * @param viewSettings XML sent to configure the reply document.
     * @param extParam Additional extendable parameter.
     * @param styleXSL XSL stylesheet customizing the reply document.
     * @param windowSettings Settings sent to configure the customizations applied to the reply document.
     * @param sourceTypeID View instance.
     * @param requestTimeout Idle timeout in seconds for this request; ignored when not positive.
     * @param wrapper Receives the message ID.
     * @param resultWrapper Receives the result code.
     *
     * @return The report instance XML, or an empty string.
     */
    @Override
    public String ReBuildReportEx(String sessionID, String reportID, int executionFlags, int resultFlags,
        int executionFlagsExtension, String modifiedReportInstance, String viewSettings, String extParam,
        String styleXSL, String windowSettings, int sourceTypeID, int requestTimeout, StringWrapper wrapper,
        IntWrapper resultWrapper) throws MSTRWebAPIException {

        String ret_value = "";

        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASSNAME, "ReBuildReportEx", "ENTRY", new String[] {
                sessionID, reportID,
                EnumValueFormatter.getString(executionFlags, "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
                EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                EnumValueFormatter.getString(executionFlagsExtension, "com.ralrerix.webapi.EnumDSSXMLExecutionFlagsExtension"),
                modifiedReportInstance, viewSettings, extParam, styleXSL, windowSettings,
                String.valueOf(sourceTypeID), null, null }
            );
        }

        try {

            // Both wrappers are mandatory, and the check runs before the command is built.
            if (resultWrapper == null || wrapper == null)
            {
                MSTRWebAPIException mstre = new MSTRWebAPIException("Wrapper object(s) set to null.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ReBuildReportEx", "EXCEPTION", mstre);
                throw mstre;
            }

            CDSSXMLCommand cmd = new CDSSXMLCommand();

            cmd.OpenCommand();
            // rrex carries mid, exef, resf and stid; exefxt is added only for a non-zero
            // extension.
            cmd.OpenTag("rrex");
            cmd.SessionID(sessionID);
            cmd.Attribute("mid",reportID,false);
            cmd.Attribute("exef",executionFlags);
            cmd.Attribute("resf",resultFlags);
            cmd.Attribute("stid",sourceTypeID);
            if (executionFlagsExtension != 0) {
                cmd.Attribute("exefxt", executionFlagsExtension);
            }
            cmd.CloseTag();

            // Child order is the instance, view settings, xsl, window settings, then any
            // extendable parameters.
            cmd.Node(modifiedReportInstance);
            cmd.Node(viewSettings);

            // xsl is written only for a non-empty styleXSL.
            if (styleXSL != null && styleXSL.length() > 0) {
                cmd.OpenTag("xsl");
                cmd.CloseTag();
                cmd.Node(styleXSL);
                cmd.CloseNode("xsl");
            }

            cmd.Node(windowSettings);

            // Must come last so that extendable_parameter is the final child of rrex.
            appendExtendableParams(sessionID, extParam, cmd);

            cmd.CloseNode("rrex");
            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            // Only a positive requestTimeout selects the call with a timeout; the overloads pass
            // -1 to get the default call.
            if (requestTimeout > 0) {
                cmd.Execute(sessionID, msg, 0, false, requestTimeout);
            } else {
                cmd.Execute(sessionID, msg, 0);
            }

            // The message ID is stored before the result check, so wrapper is filled even when the
            // call throws.
            MessageIDHelper.setString(wrapper, msg.getMessageID(), reportID);

            int reason = msg.getResultCode();
            if (reason < 0)
            {
                msg.MsgBegin();

                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                mstre.setXMLHandler( new MiXMLHandler());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ReBuildReportEx", "EXCEPTION", mstre);
                throw mstre;
            }

            // resultWrapper is set only after a non-negative code.
            resultWrapper.setInt(reason);

            // An absent payload and an unreadable payload both give an empty string.
            if ( msg.isThereData() ) {
                msg.MsgBegin();
                try {
                    ret_value = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    ret_value = "";
                }
            } else {
                ret_value = "";
            }
            return ret_value;

        } finally {

            if ( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp(Level.FINE, CLASSNAME, "ReBuildReportEx", "RETURN", new Object[] {wrapper, resultWrapper, ret_value });
            }

        }
    }

    /**
     * Rebuilds a report without execution flags extension and request timeout.
     *
     * @param reserved Not sent to the server.
     */
    @Override
    public String ReBuildReportEx(String sessionID, String reportID, int executionFlags, int resultFlags,
        String modifiedReportInstance, String viewSettings, String extParam, String styleXSL, String windowSettings,
        int sourceTypeID, int reserved, StringWrapper wrapper, IntWrapper resultWrapper) throws MSTRWebAPIException {
        // reserved is dropped. An execution flag extension of 0 and a timeout of -1 mean neither
        // exefxt nor a request timeout is sent.
        return ReBuildReportEx(sessionID, reportID, executionFlags, resultFlags, 0, modifiedReportInstance,
            viewSettings, extParam, styleXSL, windowSettings, sourceTypeID, -1, wrapper, resultWrapper);
    }

    /**
     * Rebuilds a report without execution flags extension and request timeout.
     */
    @Override
    public String ReBuildReportEx(String sessionID, String reportID, int executionFlags, int resultFlags,
        String modifiedReportInstance, String viewSettings, String extParam, String styleXSL, String windowSettings,
        int sourceTypeID, StringWrapper wrapper, IntWrapper resultWrapper) throws MSTRWebAPIException {
        // Passes -1 in the reserved slot, which the next overload discards.
        return ReBuildReportEx(sessionID, reportID, executionFlags, resultFlags, modifiedReportInstance,
            viewSettings, extParam, styleXSL, windowSettings, sourceTypeID, -1, wrapper, resultWrapper);
    }

    /**
     * Rebuilds a report without extendable parameters.
     */
    @Override
    public String ReBuildReportEx(String sessionID, String reportID, int executionFlags, int resultFlags,
        String modifiedReportInstance, String viewSettings, String styleXSL, String windowSettings,
        int sourceTypeID, StringWrapper wrapper, IntWrapper resultWrapper) throws MSTRWebAPIException {
        // Delegates with an empty extParam. For a qualifying server this still yields an
        // extendable_parameter element with no content.
        return ReBuildReportEx(sessionID, reportID, executionFlags, resultFlags, modifiedReportInstance,
            viewSettings, "", styleXSL, windowSettings, sourceTypeID, wrapper, resultWrapper);
    }


    /**
     * Reads an XML error message and keeps the text of an im element found at depth 2. getMessage
     * returns null when there was no such element.
     */
    private static class MiXMLHandler extends MSTRCheckedException.ExceptionXMLHandler {
        String extractedErrorMessage = null;

        public String getMessage() {
            return extractedErrorMessage;
        }

        protected void doEndElement(String uri, String localName, String name) throws Exception {
            // Only an im element at depth 2 counts. im elements at other depths are ignored, and a
            // later match overwrites an earlier one.
            if (this.depth == 2 && "im".equals(name)) {
                extractedErrorMessage = getText();
            }
        }

    }


    /**
     * Gets a list of elements for an attribute object on a report.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report that has the object.
     * @param objectID Object ID to be subset. Valid object IDs include:
     * <ol>
     * <li>AttributeID</li>
     * <li>DataItemID</li>
     * <li>ColumnID</li>
     * <li>TemplateUnitID</li>
     * <li>PageByCategoryID</li>
     * <li>ValueID</li>
     * </ol>
     * (EnumDSSXMLSourceType.DssXmlSearch searches with this list).
     *
     * @param viewStatus Instance view [0 normal view, 1 server cache] Use value
     * of 1 for viewing the matching element of the saved cache.
     *
     * @param viewValue Instance view [0 normal view, 1 server cache] Use value
     * of 1 for viewing the matching element of the saved cache. Valid object
     * IDs are the same as objectID. The filterSettings determine the type of
     * search.
     * <p>The sourceType parameter refers to the viewStatus parameter; it is added
     * for consistency and represents which type of value is being passed in the
     * filterSettings.</p>
     *
     * @param beginBase Results to be returned (0, 1, 2, etc.)
     * @param beginCount Number of elements to be returned
     *
     * @return Output XML document of the attribute elements of the report object.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String GetReportElements( String sessionID, String reportID, 
          String objectID, int viewStatus, String viewValue, int beginBase, int beginCount)
          throws MSTRWebAPIException {
        // Delegates with flags 0, which is still written as fg.
        return GetReportElements( sessionID,  reportID, objectID,  viewStatus,  viewValue,  beginBase,  beginCount, 0);
    }
    
    /**
      * Gets a list of elements for an attribute object on a report.
      *
      * @param sessionID The session ID for the web session.
      * @param reportID The ID of the report that has the object.
      * @param objectID Object ID to be subset. Valid object IDs include:
      * <ol>
      * <li>AttributeID</li>
      * <li>DataItemID</li>
      * <li>ColumnID</li>
      * <li>TemplateUnitID</li>
      * <li>PageByCategoryID</li>
      * <li>ValueID</li>
      * </ol>
      * (EnumDSSXMLSourceType.DssXmlSearch searches with this list).
      *
      * @param viewStatus Instance view [0 normal view, 1 server cache] Use value
      * of 1 for viewing the matching element of the saved cache.
      *
      * @param viewValue Instance view [0 normal view, 1 server cache] Use value
      * of 1 for viewing the matching element of the saved cache. Valid object
      * IDs are the same as objectID. The filterSettings determine the type of
      * search.
      * <p>The sourceType parameter refers to the viewStatus parameter; it is added
      * for consistency and represents which type of value is being passed in the
      * filterSettings.</p>
      *
      * @param beginBase Results to be returned (0, 1, 2, etc.)
      * @param beginCount Number of elements to be returned
      * 
      * @param flags include some option of JSON result of report elements(include totals or count)        
      *
      * @return Output XML document of the attribute elements of the report object.
      *
      * @throws MSTRWebAPIException If this parameter is null, or if there is
      * some other error during the execution of this method.
      */
     @Override
     public String GetReportElements( String sessionID, String reportID, 
           String objectID, int viewStatus, String viewValue, int beginBase, int beginCount, int flags  )
           throws MSTRWebAPIException {
        // Delegates with a null filterXML, which adds no filter node.
        return GetReportElements( sessionID, reportID, objectID, viewStatus, viewValue, null, beginBase, beginCount, flags);
     }

    /**
      * Gets a list of elements for an attribute object on a report.
      *
      * @param filterXML Additional filter XML, sent only when not empty.
      *
      * @see #GetReportElements(String, String, String, int, String, int, int, int)
      */
     @Override
     public String GetReportElements( String sessionID, String reportID, 
           String objectID, int viewStatus, String viewValue, String filterXML, int beginBase, int beginCount, int flags  )
           throws MSTRWebAPIException {
     	String ret_value = "";

        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASSNAME, "GetReportElements", "ENTRY", new String[] {sessionID, reportID, objectID, String.valueOf(viewStatus), viewValue, String.valueOf(beginBase), String.valueOf(beginCount) } );
        }
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();

            // gre carries the report as mid, the object as oid, and tp, bb and bc from viewStatus,
            // beginBase and beginCount.
            cmd.OpenTag("gre");
            cmd.SessionID(sessionID);

            cmd.Attribute("mid",reportID,false);
            cmd.Attribute("oid", objectID,false);

            cmd.Attribute("tp",viewStatus);
            cmd.Attribute("bb",beginBase);
            cmd.Attribute("bc",beginCount);
            // fg is always written, even for 0, unlike the commands that leave it out for 0.
            cmd.Attribute("fg",flags);

            cmd.CloseTag();

            // viewValue is inserted as raw XML with no empty check; filterXML follows only when it
            // is not empty.
            cmd.Node(viewValue);
          
            // filter
            if(StringUtils.isNotEmpty(filterXML))
               cmd.Node(filterXML);           
          
            cmd.CloseNode("gre");

            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);

            int reason = msg.getResultCode();
            if (reason < 0)
            {
                msg.MsgBegin();

                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "GetReportElements", "EXCEPTION", mstre);
                throw mstre;

            }

            // <mi elements xml>
            msg.MsgBegin();
            // An unreadable element payload becomes an empty string. The result code itself is
            // never returned to the caller.
            try {
                ret_value = msg.UnPackString();
            } catch (MSTRWebAPIException e) {
                ret_value = "";
            }

            return ret_value;
        }
        finally {
            if ( Log.logger.isLoggable( Level.FINE ) ) {
                Log.logger.logp( Level.FINE, CLASSNAME, "GetReportElements", "RETURN", ret_value);
            }
        }

    }
    
    /**
     * Gets binary export data for a report or document.
     * @param sessionID		session ID returned from login
     * @param reportId      ID of report/document
     * @param exportFlags   flags used by this method
     * @param wrapper       an IntWrapper that receives an integer return code from this call.
     * @return              the binary data, or null if there is none
     * @throws MSTRWebAPIException
     */
    @Override
    public byte[] BinaryExportAsync(String sessionID, String reportId, int exportFlags, IntWrapper wrapper) throws MSTRWebAPIException {
    	
    	// Stays null unless the reply has result code 1 and a payload of 72 or more.
    	byte[] content = null;
    	
    	if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASSNAME, "BinaryExportAsync", "ENTRY", new String[] {sessionID, reportId, String.valueOf(exportFlags) } );
        }
        try {
        	// Same ger command as SendBinaryData; only the handling of the reply differs.
        	CDSSXMLCommand cmd = getGetExportDataCommand(sessionID, reportId, exportFlags);
        	CDSSMsg msg = CDSSMsg.getInstance();
        	cmd.Execute(sessionID, msg, 0);

        	int rc = msg.getResultCode();
        	if ( rc < 0 ) {
        		// apiException unpacks the error text, logs at SEVERE and returns the exception,
        		// which is thrown here.
        		throw apiException(msg,rc,"BinaryExportAsync");
        	}
        	// wrapper is optional. When present it first receives the raw non-negative code.
        	if (wrapper != null) {
        		wrapper.setInt(rc);
        	}
        	// Only result code 1 carries content. Any other non-negative code returns null, with
        	// wrapper holding that code unchanged.
        	if (rc==1){	
        		// A reply smaller than 72 is treated as having no data: wrapper is overwritten
        		// with 19 and null is returned. Example: rc 1 with getSize() of 40 gives wrapper
        		// 19 and a null result, while getSize() of 72 or more unpacks the bytes.
        		if(msg.getSize() >= 72) {
        			msg.MsgBegin();
        			// The size prefix is read and discarded only to move the read position past
        			// it; UnPackBinary then reads the bytes themselves.
        			msg.UnPackBinarySize();
        			IntWrapper cw = new IntWrapper();
        			// The size written into cw is not used.
        			content = msg.UnPackBinary(cw);
        		} else {
        			if (wrapper != null) {
        				wrapper.setInt(19); //no data;        		
        			}
        		}        	
        	}
        	return content;
        }
        finally {
        	if ( Log.logger.isLoggable(Level.FINE) ) {
        		Log.logger.logp(Level.FINE, CLASSNAME, "BinaryExportAsync", "RETURN", content );
        	}
        }
    }
    
    /**
     * writes binary data for a report or document to a consumer
     * @param sessionID		session ID returned from login
     * @param reportId      ID of report/document
     * @param exportFlags   flags used by this method
     * @param consumer 		consumer of binary data
     * @throws MSTRWebAPIException
     */
    @Override
    public void SendBinaryData(String sessionID, String reportId, int exportFlags, IContentConsumer consumer) throws MSTRWebAPIException {
		if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE, CLASSNAME, "SendBinaryData", "ENTRY", new String[] {sessionID, reportId, String.valueOf(exportFlags) } );
        }
        try {
    		CDSSXMLCommand cmd = getGetExportDataCommand(sessionID, reportId, exportFlags);
    		CDSSMsg msg = CDSSMsg.getInstance();
    		// The consumer is attached before Execute, so the reply goes to it; nothing is
    		// returned or unpacked here.
    		msg.setConsumer(consumer);
    		cmd.Execute(sessionID, msg, 0);
        	int rc = msg.getResultCode();
        	// Only negative codes are checked, and the failure is logged under the name
        	// SendExportData.
        	if ( rc < 0 ) {
        		throw apiException(msg,rc,"SendExportData");
        	}
        }
        finally {
        	if ( Log.logger.isLoggable(Level.FINE) ) {
        		Log.logger.logp(Level.FINE, CLASSNAME, "SendBinaryData", "RETURN");
        	}
        }
    }
    private MSTRWebAPIException apiException(CDSSMsg msg, int rc, String name) {
    	// Shared failure path: reads the error text from the reply, falls back to the localized
    	// text for rc, logs at SEVERE under name, and returns the exception for the caller to
    	// throw.
    	msg.MsgBegin();
    	String errormsg = null;
    	try {
    		errormsg = msg.UnPackString();
    	} catch (MSTRWebAPIException e) {
    		errormsg = ErrorMsgLib.getAndFormatString(rc);
    	}

    	String details=null;

    	MSTRWebAPIException mstrwe = new MSTRWebAPIException(errormsg , rc);
    	Log.logger.logp(Level.SEVERE, CLASSNAME, name, "EXCEPTION", mstrwe);
    	return mstrwe;
    }
    private CDSSXMLCommand getGetExportDataCommand(String sessionID, String reportId, int exportFlags) throws MSTRWebAPIException	{
    	// Builds ger with the report ID and export flags only; the element has no child content.
    	CDSSXMLCommand cmd = new CDSSXMLCommand();
    	cmd.OpenCommand();

    	cmd.OpenTag("ger");
    	cmd.SessionID(sessionID);

    	cmd.Attribute("mid",reportId,false);
    	cmd.Attribute("ef", exportFlags);

    	cmd.CloseTag();
    	cmd.CloseNode("ger");

    	cmd.CloseCommand();
    	return cmd;
    }

    /**
     * Gets results of a CDSSXML data export request.
     *
     * @param sessionID The session ID for the web session.
     * @param objectID Object ID of the export object.
     * @param exportFlags Export flags that determine how the document or report
     * is exported.
     *
     * @param wrapper IntWrapper object returning success code for the
     * GetExportResults function.
     *
     * @return CDSSXML results for the export request.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     *
     */
    @Override
    public String GetExportResults(String sessionID, String objectID, int exportFlags, IntWrapper wrapper)
        throws MSTRWebAPIException {

        String ret_value = null;

        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp( Level.FINE, CLASSNAME, "GetExportResults", "ENTRY", new String[] { sessionID, objectID, String.valueOf(exportFlags) } );
        }

        try {
        	// The export bytes come from BinaryExportAsync, and wrapper is passed straight
        	// through, so it can end up as 19 for a short reply.
        	byte[] content=BinaryExportAsync(sessionID,objectID,exportFlags,wrapper);
        	// The bytes are decoded as little-endian UTF-16 without a byte-order mark: 41 00 42 00
        	// becomes AB. A null content leaves the result null, so this method can return null.
        	if(content!=null)
            	ret_value=new String(content,0,content.length,"UnicodeLittleUnmarked");

        }
        catch (UnsupportedEncodingException e) {
            // Reached only if the JVM does not know the charset name; the method then returns an
            // empty string. Exceptions from BinaryExportAsync are not caught and reach the caller.
            ret_value = "";
        }
        finally {
            if ( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp(Level.FINE, CLASSNAME, "GetExportResults", "RETURN", ret_value );
            }
        }
        return ret_value;
    }

    /**
     * Exports a document or report that was previously executed.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be exported.
     * @param exportFlags Options used for exporting the document or report.
     * Refer to <a href="../../constant-values.html"> EnumDSSXMLExportFlags </a>
     * .
     *
     * @param viewSettings XML sent to configure the reply document.
     *
     * @param sourceTypeID View instance [0 normal view, 1 server cache] Use
     * viewStatus of 1 for viewing the matching element of the saved cache.
     *
     * @param wrapper Receives the result code; set to 3 when the request fails.
     *
     * @return The export document ID for the exported report/document.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     *
     */
    @Override
    public String Export(String sessionID, String reportID, int exportFlags, String viewSettings, int sourceTypeID, IntWrapper wrapper)
        throws MSTRWebAPIException {

        String reportInstanceId = "";
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp( Level.FINE, CLASSNAME, "Export", "ENTRY", new String[] { sessionID, reportID, String.valueOf(exportFlags), viewSettings,  String.valueOf(sourceTypeID), null} );
        }

        try  {
            // A null wrapper throws without a SEVERE record, and before any command is built.
            if (wrapper == null) {
                throw new MSTRWebAPIException("Wrapper object(s) set to null.");
            }

            CDSSXMLCommand cmd = new CDSSXMLCommand();

            cmd.OpenCommand();
            // expt carries mid, ef and stid; viewSettings follows as raw XML.
            cmd.OpenTag("expt");
            cmd.SessionID(sessionID);

            cmd.Attribute("mid",reportID,false);
            cmd.Attribute("ef",exportFlags);

            cmd.Attribute("stid",sourceTypeID);

            cmd.CloseTag();

            cmd.Node(viewSettings);

            cmd.CloseNode("expt");

            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);

            int returnCode = msg.getResultCode();
            if (returnCode < 0) {
                // The negative code itself travels only in the exception; wrapper holds 3 when the
                // call throws.
                wrapper.setInt(3);
                msg.MsgBegin();
                String errormsg = null;
                int errCode = returnCode;

                try {
                    errormsg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    errormsg = ErrorMsgLib.getAndFormatString(returnCode);
                }

                MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, errCode);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "Export", "EXCEPTION", mstre);
                throw mstre;
            }

            // Receives the non-negative code before the payload is read.
            wrapper.setInt(returnCode);
            if ( msg.isThereData() ) {	// there is reportinstanceid
                msg.MsgBegin();
                // An unreadable payload gives an empty string, as an absent one does.
                try {
                    reportInstanceId = msg.UnPackString();
                } catch ( MSTRWebAPIException e) {
                    reportInstanceId = "";
                }
            } else {
                reportInstanceId = "";
            }

            return reportInstanceId;

        } finally {
            if ( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp( Level.FINE, CLASSNAME, "Export", "RETURN", new Object[] {wrapper, reportInstanceId } );
            }
        }

    }

    /**
     * Gets a list of elements for an object on a cube.
     *
     * @param sessionID The session ID for the web session.
     * @param objectID Object ID for the object on the cube.
     * @param objectType An EnumDSSObjectType enumerator.
     * @param filterCubeID Filter cube instance
     * @param beginBase Results to be returned (0, 1, 2, etc.).
     * @param beginCount Number of elements to be returned.
     * @param filterXML Filter object used for element retrieval.
     *
     * @return Output XML document of elements of the cube object.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     *
     */
    @Override
    public String GetCubeElements( String sessionID, String objectID, 
        int objectType, String filterCubeID, int beginBase, int beginCount, 
        String filterXML) throws MSTRWebAPIException {

        String ret_value = "";
        if( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp( Level.FINE, CLASSNAME, "GetCubeElements", "ENTRY", new String[] { sessionID, objectID, String.valueOf(objectType), filterCubeID, String.valueOf(beginBase), String.valueOf(beginCount), filterXML } );
        }
        try {

            CDSSXMLCommand cmd = new CDSSXMLCommand();

            cmd.OpenCommand();

            cmd.OpenTag("gce");
            cmd.SessionID(sessionID);

            // gce carries the object as oid, its type as tp, and bb and bc for the range.
            cmd.Attribute("oid",objectID,false);
            cmd.Attribute("tp",objectType);
            cmd.Attribute("bb",beginBase);
            cmd.Attribute("bc",beginCount);
            cmd.CloseTag();

            // filter
            if (filterXML != null)
                cmd.Node(filterXML);

            // filter cube id
            if (filterCubeID != null)
                cmd.Node(filterCubeID);

            // filterXML is written before filterCubeID. Both skip only null, so an empty string
            // still reaches Node.
            cmd.CloseNode("gce");

            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);

            int reason = msg.getResultCode();
            if (reason < 0)
            {
                msg.MsgBegin();

                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "GetCubeElements", "EXCEPTION", mstre);
                throw mstre;
            }

            // <mi elements xml>
            msg.MsgBegin();
            try {
                // An unreadable payload gives an empty string instead of an exception.
                ret_value = msg.UnPackString();
            } catch (MSTRWebAPIException e) {
                ret_value = "";
            }
            return ret_value;
        }
        finally {
            if( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp( Level.FINE, CLASSNAME, "GetCubeElements", "RETURN", ret_value);
            }
        }

    }

    /**
     * Gets attribute, metric, class objects, etc available for a cube.
     *
     * @param sessionID The session ID for the web session.
     * @param beginBase Object ID for the object on the cube.
     * @param beginCount Number of elements to be returned.
     * @param filterXML Filter object used for element retrieval.
     *
     * @return The Output string containing list of objects.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public String GetCubeObjects( String sessionID, int beginBase, 
        int beginCount, String filterXML)   throws MSTRWebAPIException {

        String ret_value = "";
        if( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp( Level.FINE, CLASSNAME, "GetCubeObjects", "ENTRY", new String[] { sessionID, String.valueOf(beginBase), String.valueOf(beginCount), filterXML } );
        }
        try {

            CDSSXMLCommand cmd = new CDSSXMLCommand();

            cmd.OpenCommand();

            cmd.OpenTag("gco");
            cmd.SessionID(sessionID);

            // gco has only the range attributes; filterXML is added when it is not null.
            cmd.Attribute("bb",beginBase);
            cmd.Attribute("bc",beginCount);
            cmd.CloseTag();

            // filter
            if (filterXML != null)
                cmd.Node(filterXML);

            cmd.CloseNode("gco");

            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);

            int reason = msg.getResultCode();
            if (reason < 0)
            {
                msg.MsgBegin();

                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "GetCubeObjects", "EXCEPTION", mstre);
                throw mstre;
            }

            // <mi elements xml>
            msg.MsgBegin();
            try {
                // An unreadable payload gives an empty string instead of an exception.
                ret_value = msg.UnPackString();
            } catch (MSTRWebAPIException e) {
                ret_value = "";
            }
            return ret_value;
        }
        finally {
            if( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp( Level.FINE, CLASSNAME, "GetCubeObjects", "RETURN", ret_value);
            }
        }

    }



    /**
     * Save the derived attribute elements in the subset report to the metadata.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID Report with the subset criteria.
     * @param subsetXML An XML object with the subset criteria and returns one
     * or more of the attribute elements.
     *
     * @param folderID Folder ID for the derived elements.
     * @param objectName The object name for the derived elements.
     * @param objectDesc The object description for the derived elements.
     *
     * @param mergeFlag Flag indicating if elements to be added to existing set
     *
     * @param wrapper Return status for the SaveDerivedElements function.
     *
     * @return Output XML document of saved subset.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String SaveDerivedElements( String sessionID, String reportID, 
        String subsetXML, String folderID, String objectName, String objectDesc,  
        boolean mergeFlag, IntWrapper wrapper) throws MSTRWebAPIException {

        String return_value = null;

        if( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp( Level.FINE, CLASSNAME, "SaveDerivedElements", "ENTRY", new String[] { sessionID, reportID, subsetXML, folderID, objectName, objectDesc, String.valueOf(mergeFlag) } );
        }

        try  {
            // wrapper is mandatory; the check runs before the command is built.
            if (wrapper == null)  {
                MSTRWebAPIException mstre = new MSTRWebAPIException("Null wrapper object passed to SaveDerivedElements function.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "SaveDerivedElements", "EXCEPTION", mstre);
                throw mstre;
            }

            CDSSXMLCommand cmd = new CDSSXMLCommand();

            cmd.OpenCommand();

            cmd.OpenTag("sade");
            cmd.SessionID(sessionID);

            cmd.Attribute("mid",reportID,false);
            // subsetXML is sent as the value of the atid attribute, not as a child node.
            cmd.Attribute("atid",subsetXML,true);
            cmd.Attribute("fdid",folderID,true);
            cmd.Attribute("n",objectName,true);
            
            // des is written only for a non-empty description.
            if(StringUtils.isNotEmpty(objectDesc))
               cmd.Attribute("des",objectDesc,true);
            
            // mergeFlag adds fg with the value 2; without it no fg is sent.
            if ( mergeFlag )
                cmd.Attribute("fg",2);
            // sade is closed with CloseNodeTag, so every input travels as an attribute.
            cmd.CloseNodeTag();

            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);

            int return_code = msg.getResultCode();

            if (return_code < 0)
            {
                msg.MsgBegin();

                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(return_code);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, return_code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "SaveDerivedElements", "EXCEPTION", mstre);
                throw mstre;
            }

            // Receives the non-negative code before the payload is read.
            wrapper.setInt(return_code);

            if ( msg.isThereData() ) {
                //there is instance
                msg.MsgBegin();
                return_value = msg.UnPackString();
            } else {
                // With no payload, the method name is returned as a literal string, as
                // AnswerPrompt does. An empty string never comes back from this branch.
                return_value = "SaveDerivedElements";
            }
            return return_value;

        }
        finally {
            if( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp( Level.FINE, CLASSNAME, "SaveDerivedElements", "RETURN", new Object[]{ wrapper, return_value } );
            }
        }

    }

    /**
     * Gets a list of elements for an object on a cube.
     *
     * @param sessionID The session ID for the web session.
     * @param instanceID The ID of the instance.
     * @param searchXML XML object representing the search criteria.
     * @param beginBase Results to be returned (0, 1, 2, etc.).
     * @param beginCount Results to be returned (0, 1, 2, etc.).
     * @param flags Flags to specify search criteria and type.
     * @param reserved Not sent to the server.
     *
     * @return Output object with the results of the search.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public String CubeExecuteSearch(String sessionID, String instanceID, String searchXML, 
        int beginBase, int beginCount, int flags, int reserved) throws MSTRWebAPIException {

        String ret_value = "";
        if( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp( Level.FINE, CLASSNAME, "CubeExecuteSearch", "ENTRY", new String[] { sessionID,  String.valueOf(beginBase),  String.valueOf(beginCount),  instanceID } );
        }

        try {

            CDSSXMLCommand cmd = new CDSSXMLCommand();

            cmd.OpenCommand();

            cmd.OpenTag("ces");
            cmd.SessionID(sessionID);

            cmd.Attribute("bb",beginBase);
            cmd.Attribute("bc",beginCount);
            // fg is always written, even for 0.
            cmd.Attribute("fg",flags);
            cmd.CloseTag();

            // instanceID is raw XML placed before srch; null skips it.
            if( instanceID != null )
               cmd.Node(instanceID);

            // Only null skips srch. An empty searchXML still produces an empty srch element.
            if ( searchXML != null ) {
                cmd.OpenTag("srch");
                cmd.CloseTag();
                cmd.Node(searchXML);
                cmd.CloseNode("srch");
            }

            cmd.CloseNode("ces");
            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);

            int reason = msg.getResultCode();
            if (reason < 0)
            {
                msg.MsgBegin();

                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "CubeExecuteSearch", "EXCEPTION", mstre);
                throw mstre;
            }

            msg.MsgBegin();
            try {
                // An unreadable payload gives an empty string instead of an exception.
                ret_value = msg.UnPackString();
            }
            catch (MSTRWebAPIException e) {
                ret_value = "";
            }
            return ret_value;

        }
        finally {
            if( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp( Level.FINE, CLASSNAME, "CubeExecuteSearch", "RETURN", ret_value);
            }
        }

    }



    /**
     * Executes a cube import from a file.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported.
     * @param fileName File name.
     * @param fileType File type.
     * @param fileSize File size
     * @param fileInputStream File input stream.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param bindingSource Binding source of the cube; logged only.
     * @param wrapper Receives the message ID.
     * @param resultWrapper Receives the result code.
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String ImportCube(String sessionID, String reportID, String fileName, 
        String fileType, long fileSize, InputStream fileInputStream, int executionFlags, 
        int resultFlags, String bindingSource, StringWrapper wrapper, IntWrapper resultWrapper)
        throws MSTRWebAPIException {
        // Delegates with no ID space.
        return ImportCube(sessionID,reportID,fileName,fileType,fileSize,
            fileInputStream, executionFlags, resultFlags, bindingSource, null, wrapper, resultWrapper);
    }

    /**
     * Executes a cube import from a file.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported.
     * @param fileName File name.
     * @param fileType File type.
     * @param fileSize File size
     * @param fileInputStream File input stream.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param bindingSource Binding source of the cube; logged only.
     * @param idSpace IdSpace created by prepareDataUpload
     * @param wrapper Receives the message ID.
     * @param resultWrapper Receives the result code.
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String ImportCube(String sessionID, String reportID, String fileName, 
        String fileType, long fileSize, InputStream fileInputStream, int executionFlags, 
        int resultFlags, String bindingSource, String idSpace, StringWrapper wrapper, IntWrapper resultWrapper)
        throws MSTRWebAPIException {
        // Delegates with flags 0; fg is still written as 0.
        return ImportCube(sessionID,reportID,fileName,fileType,fileSize,
            fileInputStream, executionFlags, resultFlags, 0, bindingSource, idSpace, wrapper, resultWrapper);
    }

    /**
     * Executes a chunked cube import from a file.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported.
     * @param tableID Table ID.
     * @param folderID Destination folder; sent only when not empty.
     * @param fileName File name.
     * @param fileType File type.
     * @param fileSize File size
     * @param blockCount Number of blocks.
     * @param blockSize Size of a block.
     * @param blockIndex Index of this block.
     * @param fileInputStream File input stream.
     * @param executionFlags DSSXML flags controlling prompts during report-execution.
     * @param resultFlags DSSXML flags controlling the contents of the report cache.
     * @param flags Additional Flags in Intelligent cube import xml command
     * @param bindingSource Binding source of the cube; logged only.
     * @param idSpace IdSpace created by prepareDataUpload
     * @param wrapper Receives the message ID.
     * @param resultWrapper Receives the result code.
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If there is an error during the execution of this method.
     */
    @Override
    public String ImportCube(String sessionID, String reportID, String tableID, String folderID,
        String fileName, String fileType, long fileSize, String blockCount, String blockSize, String blockIndex,
        InputStream fileInputStream, int executionFlags, int resultFlags, int flags,
        String bindingSource, String idSpace, StringWrapper wrapper, IntWrapper resultWrapper) 
    throws MSTRWebAPIException {

        // Always empty on return. The job status reaches the caller through wrapper and
        // resultWrapper.
        String ret_value="";
        // bindingSource appears only in this log record; it is never sent.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "ENTRY", 
            new String[] {sessionID, fileName,  String.valueOf(fileType),
                          EnumValueFormatter.getString( executionFlags,  "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
                          EnumValueFormatter.getString( resultFlags,  "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
            			  bindingSource
            } 
            );
        }
        try {

            CDSSXMLCommand cmd=new CDSSXMLCommand();
            cmd.OpenCommand();
            // idc carries the report as mid, the table as tbid, both flag sets, fg and bin.
            cmd.OpenTag("idc");
            cmd.SessionID(sessionID);
            cmd.Attribute("mid", reportID, false);
            cmd.Attribute("tbid", tableID, true);
            cmd.Attribute("exef", executionFlags);
            cmd.Attribute("resf", resultFlags);
            cmd.Attribute("fg", flags);
            cmd.Attribute("bin",1); // 1 for binary data, For XMLAPI it is always 1
            // Block count, index and size are passed through as the caller's strings, not parsed
            // or checked.
            cmd.Attribute("bc", blockCount, false);
            cmd.Attribute("ix", blockIndex, false);
            cmd.Attribute("bs", blockSize, false);
            // rid carries the folder only when folderID is not empty.
            if(StringUtils.isNotEmpty(folderID))
               cmd.Attribute("rid", folderID, false);
            cmd.CloseTag();
            // cmd.Tag opens fl with no attributes; the file details go in as value tags.
            cmd.Tag("fl"); 
            // The file name passes through XMLUtils.escapeString because it becomes element text;
            // file type and size are written as given.
            cmd.ValueTag("file_name", XMLUtils.escapeString(fileName));
            cmd.ValueTag("file_type", fileType);
            cmd.ValueTag("file_size", fileSize);
            cmd.CloseNode("fl");
            // addIDSpaceInfo adds nothing for a null or empty idSpace.
            addIDSpaceInfo(idSpace,cmd);
            cmd.CloseNode("idc");

            cmd.CloseCommand();

            // The file stream is attached only after CloseCommand has finished the XML part of the
            // command.
            CDSSXMLServerSessionImpl.attachBinaryToCommand(cmd,fileInputStream,fileSize);
            
            // construct and send request
            CDSSMsg msg  = CDSSMsg.getInstance();
             cmd.Execute(sessionID, msg, 0);
            // The message ID is stored before the result check, so it is set even when the call
            // throws.
            wrapper.setString(msg.getMessageID());
            int returnCode = msg.getResultCode();

            if (returnCode < 0) {
                msg.MsgBegin();

                String errormsg = null;
                try {
                    errormsg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    errormsg = ErrorMsgLib.getAndFormatString(returnCode);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
                // The attached MiXMLHandler lets the exception take the text of an im element at
                // depth 2 out of an XML error message.
                mstre.setXMLHandler(new MiXMLHandler());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstre);
                throw mstre;
            }

            // resultWrapper is set only after a non-negative code.
            resultWrapper.setInt(returnCode);

            msg.MsgBegin();
            int reason;
            try {
                // A reply without a readable status integer returns the empty string as success.
                reason = msg.UnPackInt();
            } catch (MSTRWebAPIException e) {
                return ret_value;
            }

            if (reason == 0 || reason == DSSPROCESS_S_SEND_TO_USER_OUTMSG) {
            } else {
                String reason_msg = ErrorMsgLib.getAndFormatString(-2147205473);
                MSTRWebAPIException mstrwe = new MSTRWebAPIException(reason_msg, -2147205473);
                // The fixed error is logged only when its text is not valid XML; it is thrown
                // either way.
                if ( !XMLUtils.isValidXML(reason_msg) )
                     Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstrwe);
                throw mstrwe;
            }
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
                Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "RETURN", new Object[] {wrapper, resultWrapper, ret_value });
        }
        return ret_value;
    }

    /**
     * Executes a cube import from a file.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported; sent only when not empty.
     * @param fileName File name.
     * @param fileType File type.
     * @param fileSize File size
     * @param fileInputStream File input stream.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param flags Additional Flags in Intelligent cube import xml command         
     * @param bindingSource Binding source of the cube; logged only.
     * @param idSpace IdSpace created by prepareDataUpload
     * @param wrapper Receives the message ID.
     * @param resultWrapper Receives the result code.
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String ImportCube(String sessionID, String reportID, String fileName, 
        String fileType, long fileSize, InputStream fileInputStream, int executionFlags, 
        int resultFlags, int flags, String bindingSource, String idSpace, StringWrapper wrapper, IntWrapper resultWrapper)
            throws MSTRWebAPIException {

            // In this variant reportID is sent as rid, not mid, and only when it is not empty. No
            // table ID and no block attributes are sent.
            String ret_value="";
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "ENTRY", 
                new String[] {sessionID, fileName,  String.valueOf(fileType),
                              EnumValueFormatter.getString( executionFlags,  "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
                              EnumValueFormatter.getString( resultFlags,  "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                              bindingSource} 
                );
            }
            try {

                CDSSXMLCommand cmd=new CDSSXMLCommand();
                cmd.OpenCommand();
                cmd.OpenTag("idc");
                cmd.SessionID(sessionID);
                cmd.Attribute("exef", executionFlags);
                cmd.Attribute("resf", resultFlags);
                cmd.Attribute("fg", flags);
                cmd.Attribute("bin",1); // 1 for binary data, For XMLAPI it is always 1
                // rid is left out for a null or empty reportID.
                if (StringUtils.isNotEmpty(reportID)) {
                    cmd.Attribute("rid", reportID, false);
                }
                cmd.CloseTag();
                cmd.Tag("fl"); 
                cmd.ValueTag("file_name", XMLUtils.escapeString(fileName));
                cmd.ValueTag("file_type", fileType);
                cmd.ValueTag("file_size", fileSize);
                cmd.CloseNode("fl");
                addIDSpaceInfo(idSpace,cmd);
                cmd.CloseNode("idc");

                cmd.CloseCommand();

                // The file stream is attached only after CloseCommand has finished the XML part of
                // the command.
                CDSSXMLServerSessionImpl.attachBinaryToCommand(cmd,fileInputStream,fileSize);
                
                // construct and send request
                CDSSMsg msg  = CDSSMsg.getInstance();
                cmd.Execute(sessionID, msg, 0);
                // The message ID is stored before the result check, so it is set even when the
                // call throws.
                wrapper.setString(msg.getMessageID());
                int returnCode = msg.getResultCode();
                
                if (returnCode < 0) {
                    msg.MsgBegin();

                    String errormsg = null;
                    try {
                        errormsg = msg.UnPackString();
                    } catch (MSTRWebAPIException e) {
                        errormsg = ErrorMsgLib.getAndFormatString(returnCode);
                    }
                    MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
                    mstre.setXMLHandler(new MiXMLHandler());
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstre);
                    throw mstre;
                }

                resultWrapper.setInt(returnCode);

                msg.MsgBegin();
                int reason;
                try {
                    // A reply without a readable status integer returns the empty string as
                    // success.
                    reason = msg.UnPackInt();
                } catch (MSTRWebAPIException e) {
                    return ret_value;
                }

                if (reason == 0 || reason == DSSPROCESS_S_SEND_TO_USER_OUTMSG) {
                } else {
                    String reason_msg = ErrorMsgLib.getAndFormatString(-2147205473);
                    MSTRWebAPIException mstrwe = new MSTRWebAPIException(reason_msg, -2147205473);
                    if ( !XMLUtils.isValidXML(reason_msg) )
                         Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstrwe);
                    throw mstrwe;
                }
            }
            finally
            {
                if ( Log.logger.isLoggable(Level.FINE) )
                    Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "RETURN", new Object[] {wrapper, resultWrapper, ret_value });
            }
            return ret_value;
        }

    /**
     * Executes a cube import from a file.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported.
     * @param tableID Table ID.
     * @param folderID Destination folder; sent only when not empty.
     * @param fileName File name.
     * @param fileType File type.
     * @param fileSize File size
     * @param fileInputStream File input stream.
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     * @param flags Additional Flags in Intelligent cube import xml command
     * 
     * @param bindingSource Binding source of the cube; logged only.
     * @param idSpace IdSpace created by prepareDataUpload
     * @param wrapper Receives the message ID.
     * @param resultWrapper Receives the result code.
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String ImportCube(String sessionID, String reportID, 
        String tableID, String folderID, String fileName,
        String fileType, long fileSize, InputStream fileInputStream, 
        int executionFlags, int resultFlags, int flags, String bindingSource, String idSpace, StringWrapper wrapper, IntWrapper resultWrapper)  
    throws MSTRWebAPIException {
    
            // Single-shot variant: bs carries the whole file size as a decimal string, so a
            // fileSize of 1048576 sends bs="1048576". No block count or index is sent.
            String ret_value="";
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "ENTRY", 
                new String[] {sessionID, fileName,  String.valueOf(fileType),
                              EnumValueFormatter.getString( executionFlags,  "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
                              EnumValueFormatter.getString( resultFlags,  "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                              bindingSource} 
                );
            }
            try {

                CDSSXMLCommand cmd=new CDSSXMLCommand();
                cmd.OpenCommand();
                cmd.OpenTag("idc");
                cmd.SessionID(sessionID);
                cmd.Attribute("mid", reportID, false);
                cmd.Attribute("tbid", tableID, true);
                cmd.Attribute("exef", executionFlags);
                cmd.Attribute("resf", resultFlags);
                cmd.Attribute("fg", flags);
                cmd.Attribute("bin",1); // 1 for binary data, For XMLAPI it is always 1
                cmd.Attribute("bs", String.valueOf(fileSize), false);
                // rid carries the folder only when folderID is not empty.
                if (StringUtils.isNotEmpty(folderID)) {
                    cmd.Attribute("rid", folderID, false);
                }
                cmd.CloseTag();
                cmd.Tag("fl"); 
                cmd.ValueTag("file_name", XMLUtils.escapeString(fileName));
                cmd.ValueTag("file_type", fileType);
                cmd.ValueTag("file_size", fileSize);
                cmd.CloseNode("fl");
                addIDSpaceInfo(idSpace,cmd);
                cmd.CloseNode("idc");

                cmd.CloseCommand();

                // The file stream is attached only after CloseCommand has finished the XML part of
                // the command.
                CDSSXMLServerSessionImpl.attachBinaryToCommand(cmd,fileInputStream,fileSize);
                
                // construct and send request
                CDSSMsg msg  = CDSSMsg.getInstance();
                cmd.Execute(sessionID, msg, 0);
                // The message ID is stored before the result check, so it is set even when the
                // call throws.
                wrapper.setString(msg.getMessageID());
                int returnCode = msg.getResultCode();
                
                if (returnCode < 0) {
                    msg.MsgBegin();

                    String errormsg = null;
                    try {
                        errormsg = msg.UnPackString();
                    } catch (MSTRWebAPIException e) {
                        errormsg = ErrorMsgLib.getAndFormatString(returnCode);
                    }
                    MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
                    mstre.setXMLHandler(new MiXMLHandler());
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstre);
                    throw mstre;
                }

                resultWrapper.setInt(returnCode);

                msg.MsgBegin();
                int reason;
                try {
                    // A reply without a readable status integer returns the empty string as
                    // success.
                    reason = msg.UnPackInt();
                } catch (MSTRWebAPIException e) {
                    return ret_value;
                }

                if (reason == 0 || reason == DSSPROCESS_S_SEND_TO_USER_OUTMSG) {
                } else {
                    String reason_msg = ErrorMsgLib.getAndFormatString(-2147205473);
                    MSTRWebAPIException mstrwe = new MSTRWebAPIException(reason_msg, -2147205473);
                    if ( !XMLUtils.isValidXML(reason_msg) )
                         Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstrwe);
                    throw mstrwe;
                }
            }
            finally
            {
                if ( Log.logger.isLoggable(Level.FINE) )
                    Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "RETURN", new Object[] {wrapper, resultWrapper, ret_value });
            }
            return ret_value;
    }
    
    /**
     * Executes a cube import from a URL.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported.
     * @param tableID tableID (ReportDataOptions.DSS_ENCODING_UNICODE[16 bits
     * unicode])
     *
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param url
     * @param wrapper IntWrapper object returning reason code for the
     * ImportCube
     *
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */

    @Override
    public String ImportCube(String sessionID, String reportID, String tableID, 
        int executionFlags, int resultFlags, String url, StringWrapper wrapper, 
        IntWrapper resultWrapper) 
    throws MSTRWebAPIException {
        // Delegates with no ID space.
        return ImportCube(sessionID,reportID,tableID,executionFlags,resultFlags,url,null,wrapper,resultWrapper);
    }

    /**
     * Executes a cube import from a URL.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported.
     * @param tableID tableID (ReportDataOptions.DSS_ENCODING_UNICODE[16 bits
     * unicode])
     *
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param url
     * @param idSpace
     * @param wrapper IntWrapper object returning reason code for the
     * ImportCube
     *
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */

    @Override
    public String ImportCube(String sessionID, String reportID, String tableID, 
        int executionFlags, int resultFlags, String url, String idSpace, 
        StringWrapper wrapper, IntWrapper resultWrapper) 
        throws MSTRWebAPIException {
        // Delegates with flags 0; fg is still written as 0.
        return ImportCube(sessionID, reportID, tableID, executionFlags, resultFlags,
                0, url, idSpace, wrapper, resultWrapper);
    }
    /**
     * Executes a cube import from a URL.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported.
     * @param tableID tableID (ReportDataOptions.DSS_ENCODING_UNICODE[16 bits
     * unicode])
     *
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param flags Additional Flags in Intelligent cube import xml command 
     * @param url
     * @param idSpace
     * @param wrapper IntWrapper object returning reason code for the
     * ImportCube
     *
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */

    @Override
    public String ImportCube(String sessionID, String reportID, String tableID, 
        int executionFlags, int resultFlags, int flags, String url, String idSpace,
        StringWrapper wrapper, IntWrapper resultWrapper) 
        throws MSTRWebAPIException {

        // Always empty on return; the outcome reaches the caller through the wrappers.
        String ret_value="";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "ENTRY", 
                new String[] {sessionID, tableID,
                              EnumValueFormatter.getString(  executionFlags,   "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
                              EnumValueFormatter.getString(  resultFlags,  "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                              url
                             } 
            );
        }
        try {

            CDSSXMLCommand cmd=new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("idc");
            cmd.SessionID(sessionID);

            cmd.Attribute("exef", executionFlags);
            cmd.Attribute("resf", resultFlags);
            cmd.Attribute("fg", flags);
            cmd.Attribute("bin",0); // 0: no binary data attached
            // rid is written only for a non-empty reportID; no mid is sent in this variant.
            if(StringUtils.isNotEmpty(reportID))
               cmd.Attribute("rid", reportID, false);
            cmd.CloseTag();
            
            // The url element holds a single address value tag, and no binary data is attached to
            // this command.
            cmd.Tag("url"); 
            cmd.ValueTag("address", url);
            cmd.CloseNode("url");

            addIDSpaceInfo(idSpace,cmd);
            cmd.CloseNode("idc");

            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg  = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);
            // The message ID is stored before the result check, so it is set even when the call
            // throws.
            wrapper.setString(msg.getMessageID());
            int returnCode = msg.getResultCode();
            if (returnCode < 0) {
                msg.MsgBegin();

                String errormsg = null;
                try {
                    errormsg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    errormsg = ErrorMsgLib.getAndFormatString(returnCode);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
                mstre.setXMLHandler(new MiXMLHandler());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstre);
                throw mstre;
            }

            resultWrapper.setInt(returnCode);

            msg.MsgBegin();
            int reason;
            try {
                // A reply without a readable status integer returns the empty string as success.
                reason = msg.UnPackInt();
            } catch (MSTRWebAPIException e) {
                return ret_value;
            }

            if (reason == 0 || reason == DSSPROCESS_S_SEND_TO_USER_OUTMSG) {
            } else {
                String reason_msg = ErrorMsgLib.getAndFormatString(-2147205473);
                MSTRWebAPIException mstrwe = new MSTRWebAPIException(reason_msg, -2147205473);
                if ( !XMLUtils.isValidXML(reason_msg) )
                     Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstrwe);
                throw mstrwe;
            }
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
                Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "RETURN", new Object[] {wrapper, resultWrapper, ret_value });
        }
        return ret_value;
    }

    /**
     * Executes a cube import from a URL.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported.
     * @param tableID tableID (ReportDataOptions.DSS_ENCODING_UNICODE[16 bits
     * unicode])
     *
     * @param folderID The destination project to import document or report into
     * @param url
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     *
     * @param flags Additional Flags in Intelligent cube import xml command
     * 
     * @param tableName Logged only.
     * @param idSpace
     * @param wrapper IntWrapper object returning reason code for the
     * ImportCube
     *
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */

    @Override
    public String ImportCube(String sessionID, String reportID, String tableID, 
    	String folderID, String url, int executionFlags, int resultFlags, int flags, String tableName, String idSpace,
    	StringWrapper wrapper, IntWrapper resultWrapper) 
    	throws MSTRWebAPIException {

        // tableName appears only in the entry record; it is never sent.
        String ret_value="";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "ENTRY", 
                new String[] {sessionID, url,
                              EnumValueFormatter.getString(  executionFlags,   "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
                              EnumValueFormatter.getString(  resultFlags,  "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                              tableName
                             } 
            );
        }
        try {

            CDSSXMLCommand cmd=new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("idc");
            cmd.SessionID(sessionID);

            // Carries both mid and tbid; rid holds the folder only when it is not empty.
            cmd.Attribute("mid", reportID, false);
            cmd.Attribute("tbid", tableID, false);
            cmd.Attribute("exef", executionFlags);
            cmd.Attribute("resf", resultFlags);
            cmd.Attribute("fg", flags);
            cmd.Attribute("bin",0); // 0: no binary data attached
            if(StringUtils.isNotEmpty(folderID))
               cmd.Attribute("rid", folderID, false);
            cmd.CloseTag();
            
            cmd.Tag("url"); 
            // url is sent as the address value inside the url element.
            cmd.ValueTag("address", url);
            cmd.CloseNode("url");

            addIDSpaceInfo(idSpace,cmd);
            cmd.CloseNode("idc");

            cmd.CloseCommand();

            // construct and send request
            CDSSMsg msg  = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);
            // The message ID is stored before the result check, so it is set even when the call
            // throws.
            wrapper.setString(msg.getMessageID());
            int returnCode = msg.getResultCode();
            if (returnCode < 0) {
                msg.MsgBegin();

                String errormsg = null;
                try {
                    errormsg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    errormsg = ErrorMsgLib.getAndFormatString(returnCode);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
                mstre.setXMLHandler(new MiXMLHandler());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstre);
                throw mstre;
            }

            resultWrapper.setInt(returnCode);

            msg.MsgBegin();
            int reason;
            try {
                // A reply without a readable status integer returns the empty string as success.
                reason = msg.UnPackInt();
            } catch (MSTRWebAPIException e) {
                return ret_value;
            }

            if (reason == 0 || reason == DSSPROCESS_S_SEND_TO_USER_OUTMSG) {
            } else {
                String reason_msg = ErrorMsgLib.getAndFormatString(-2147205473);
                MSTRWebAPIException mstrwe = new MSTRWebAPIException(reason_msg, -2147205473);
                if ( !XMLUtils.isValidXML(reason_msg) )
                     Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstrwe);
                throw mstrwe;
            }
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
                Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "RETURN", new Object[] {wrapper, resultWrapper, ret_value });
        }
        return ret_value;
    }

    /**
     * Uploads a wallet file.
     *
     * @param sessionID Session ID for the web session.
     * @param projectGuid Project ID.
     * @param walletType Wallet type, sent as the table ID.
     * @param folderID Destination folder; sent only when not empty.
     * @param fileName File name.
     * @param fileType File type.
     * @param fileSize File size.
     * @param fileInputStream File input stream.
     * @param executionFlags DSSXML execution flags.
     * @param resultFlags DSSXML result flags.
     * @param flags Additional flags.
     * @param bindingSource Logged only.
     * @param idSpace IdSpace created by prepareDataUpload.
     * @param wrapper Not used.
     * @param resultWrapper Receives the result code.
     * @param objectID Object ID; sent only when not empty.
     * @return The server response, or an empty string.
     */
    @Override
    public String UploadWallet(String sessionID, String projectGuid,
        String walletType, String folderID, String fileName,
        String fileType, long fileSize, InputStream fileInputStream, 
        int executionFlags, int resultFlags, int flags, String bindingSource, String idSpace, StringWrapper wrapper, IntWrapper resultWrapper, String objectID) 
        throws MSTRWebAPIException {
            
            // Returned when the reply carries no readable string.
            String ret_value="";
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "UploadWallet", "ENTRY", 
                new String[] {sessionID, fileName,  String.valueOf(fileType),
                              EnumValueFormatter.getString( executionFlags,  "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
                              EnumValueFormatter.getString( resultFlags,  "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                              bindingSource} 
                );
            }
            try {
                CDSSXMLCommand cmd=new CDSSXMLCommand();
                cmd.OpenCommand();
                // uf carries db_type, the project as mid, the wallet type as tbid, both flag sets,
                // fg, bin and bs.
                cmd.OpenTag("uf");
                cmd.SessionID(sessionID);
                // db_type is always 200 for this command.
                cmd.Attribute("db_type",200);
                // oid is written only for a non-null, non-empty objectID.
                if(objectID!=null && !objectID.equals(""))
                   cmd.Attribute("oid", objectID, false);
                cmd.Attribute("mid", projectGuid, false);
                cmd.Attribute("tbid", walletType, true);
                cmd.Attribute("exef", executionFlags);
                cmd.Attribute("resf", resultFlags);
                cmd.Attribute("fg", flags);
                cmd.Attribute("bin",1); // 1 for binary data, For XMLAPI it is always 1
                // bs is the whole file size as a decimal string.
                cmd.Attribute("bs", String.valueOf(fileSize), false);
                if(StringUtils.isNotEmpty(folderID))
                   cmd.Attribute("rid", folderID, false);
                cmd.CloseTag();
                cmd.Tag("fl"); 
                cmd.ValueTag("file_name", XMLUtils.escapeString(fileName));
                cmd.ValueTag("file_type", fileType);
                cmd.ValueTag("file_size", fileSize);
                cmd.CloseNode("fl");
               addIDSpaceInfo(idSpace,cmd);
                cmd.CloseNode("uf");
                cmd.CloseCommand();
                // The file stream is attached only after CloseCommand has finished the XML part of
                // the command.
                CDSSXMLServerSessionImpl.attachBinaryToCommand(cmd,fileInputStream,fileSize);                
                // construct and send request
                CDSSMsg msg  = CDSSMsg.getInstance();
                cmd.Execute(sessionID, msg, 0);
				// wrapper is never set by this method; only resultWrapper receives the code.
				int returnCode = msg.getResultCode();
				if (returnCode < 0) {
					msg.MsgBegin();

					String errormsg = null;
					try {
						errormsg = msg.UnPackString();
					} catch (MSTRWebAPIException e) {
						errormsg = ErrorMsgLib.getAndFormatString(returnCode);
					}
					MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
					mstre.setXMLHandler(new MiXMLHandler());
					Log.logger.logp(Level.SEVERE, CLASSNAME, "UploadWallet", "EXCEPTION", mstre);
					throw mstre;
				}

				// Set only after a non-negative code.
				resultWrapper.setInt(returnCode);
				msg.MsgBegin();
				try {
					// A readable string becomes the return value. Any unpacking failure is
					// swallowed, and the empty string is returned instead.
					return ret_value = msg.UnPackString();
				} catch (MSTRWebAPIException e) {

				}
				return ret_value;
            }
            finally
            {
                if ( Log.logger.isLoggable(Level.FINE) )
                    Log.logger.logp(Level.FINE, CLASSNAME, "UploadWallet", "RETURN", new Object[] {wrapper, resultWrapper, ret_value });
            }
    
    }

    /**
     * Changes a cube import from a file or database table.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported.
     * @param sheetID
     * @param fileExportFormat File format (ReportDesigner.FileExportFormat[2 is
     * .xls])
     *
     * @param isURL Set to true if it is a changed cube from a URL; for a file
     * or database table, set to false.
     *
     * @param bindingSource Refer to ReportDesigner.FileExportFormat[2 is .xls].
     * @param executionFlags DSSXML flags controlling prompts during
     * report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * .
     *
     * @param resultFlags DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * .
     * @param idSpace  IdSpace created by prepareDataUpload
     * @param wrapper IntWrapper object returning reason code for the
     * ImportCube
     *
     * @param resultWrapper
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    @Override
    public String ChangeImportedCube(String sessionID, String reportID, int sheetID,
        String fileExportFormat, boolean isURL, String bindingSource, int executionFlags, 
        int resultFlags, String idSpace, StringWrapper wrapper, IntWrapper resultWrapper) 
        throws MSTRWebAPIException {
        // Passes null for dbRoleID and sourceID and 0 for flags, so the command always uses the
        // url or fl element chosen by isURL.
        return ChangeImportedCube(sessionID,reportID,sheetID,fileExportFormat,isURL,bindingSource,null,null,executionFlags,resultFlags,0, idSpace, wrapper, resultWrapper);
    }
    
    /**
     * Changes a cube import from a file or database table.
     *
     * @param sessionID Session ID for the web session.
     * @param reportID Report or cube ID to be imported.
     * @param sheetID
     * @param fileExportFormat File format (ReportDesigner.FileExportFormat[2 is
     * .xls])
     *
     * @param isURL Set to true if it is a changed cube from a URL; for a file
     * or database table, set to false.
     *
     * @param bindingSource Refer to ReportDesigner.FileExportFormat[2 is .xls].
     * @param dbRoleID   Database role of the source; with sourceID, sent in an oasrc element.
     * @param sourceID   Source of the import; with dbRoleID, sent in an oasrc element.
     * @param executionFlags DSSXML flags controlling prompts during
     *        report-execution. Refer to <a href="../../constant-values.html"> EnumDSSXMLExecutionFlags </a>
     * @param resultFlags    DSSXML flags controlling the contents of the report cache. Refer to <a href="../../constant-values.html"> EnumDSSXMLResultFlags </a>
     * @param flags          Sent as fg.
     * @param idSpace        IdSpace created by prepareDataUpload
     * @param wrapper        IntWrapper object returning reason code for the ImportCube
     * @param resultWrapper  Receives the result code.
     * @return Output XML stream representing the Web Job status.
     *
     * @throws MSTRWebAPIException If this parameter is null, or if there is
     * some other error during the execution of this method.
     */
    
    @Override
    public String ChangeImportedCube(String sessionID, String reportID, 
            int sheetID, String fileExportFormat, boolean isURL, String bindingSource, 
            String dbRoleID, String sourceID, int executionFlags, int resultFlags, 
            int flags, String idSpace, StringWrapper wrapper, IntWrapper resultWrapper) throws MSTRWebAPIException {
        // idSpace is also passed as idSpaceFile, so it reaches the server in an idspaces element.
        return ChangeImportedCube(sessionID, reportID, sheetID, fileExportFormat, 
        		isURL, bindingSource, dbRoleID, sourceID, executionFlags, resultFlags,
        		flags, idSpace, wrapper, resultWrapper, idSpace);
    }
    
    /**
     * wrapper is both input and output. Its current string is sent as mid, and after Execute it is
     * replaced with the new message ID. A null wrapper therefore fails with a NullPointerException
     * before any command is sent. The idSpace argument appears only in the entry record; the
     * idspaces element is built from idSpaceFile.
     */
    @Override
    public String ChangeImportedCube(String sessionID, String reportID, 
            int sheetID, String fileExportFormat, boolean isURL, String bindingSource, 
            String dbRoleID, String sourceID, int executionFlags, int resultFlags, 
            int flags, String idSpace, StringWrapper wrapper, IntWrapper resultWrapper, String idSpaceFile) throws MSTRWebAPIException {
        String ret_value="";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "ENTRY", 
                            new String[] {sessionID,
                                          reportID,
                                          String.valueOf(sheetID),
                                          fileExportFormat,
                                          EnumValueFormatter.getString( executionFlags,  "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
                                          EnumValueFormatter.getString( resultFlags,  "com.ralrerix.webapi.EnumDSSXMLResultFlags"),
                                          idSpace} 
            );
        }
        try {	
            CDSSXMLCommand cmd=new CDSSXMLCommand();
            cmd.OpenCommand();		
            cmd.OpenTag("idc");			 
            cmd.SessionID(sessionID);			
            // mid is read from the wrapper the caller passed in, not from reportID. reportID goes
            // out separately as rid, and only when it is not empty.
            cmd.Attribute("mid", wrapper.getString(), false);
            cmd.Attribute("exef", executionFlags);
            cmd.Attribute("resf", resultFlags);
            cmd.Attribute("fg", flags);
            cmd.Attribute("bin",0); // 0: no binary data attached
            if(StringUtils.isNotEmpty(reportID))
               cmd.Attribute("rid", reportID, false);
            cmd.CloseTag();
            
            // An oasrc element is opened when either dbRoleID or sourceID is non-empty. Otherwise
            // the element is url when isURL is true and fl when it is false. The closing branch
            // below repeats the same test, so the two tests must change together or the tags will
            // not match.
            if (StringUtils.isNotEmpty(dbRoleID) || StringUtils.isNotEmpty(sourceID)){
                cmd.OpenTag("oasrc");   
                // Both attributes are written as soon as either ID is set, so one of them can be
                // sent with an empty or null value.
                cmd.Attribute("dbrid", dbRoleID, false);
                cmd.Attribute("said", sourceID, false);        
                cmd.CloseTag();
            }else{
                if (isURL)
                    cmd.Tag("url");
                else
                    cmd.Tag("fl");
            } 
            cmd.ValueTag("sheet_index", sheetID);        
            if(StringUtils.isNotEmpty(fileExportFormat))
               cmd.Node(fileExportFormat);
            if(StringUtils.isNotEmpty(bindingSource))
               cmd.Node(bindingSource);
            // This must use the same condition as the opening branch above, so that the element
            // closed here is the one that was opened.
            if (StringUtils.isNotEmpty(dbRoleID) || StringUtils.isNotEmpty(sourceID)){
                cmd.CloseNode("oasrc");
            }else{
                if (isURL)
                     cmd.CloseNode("url");
                else
                     cmd.CloseNode("fl");
            }
             
            // Uses idSpaceFile, not idSpace. The shorter overloads pass their idSpace as idSpaceFile.
            addIDSpaceInfo(idSpaceFile,cmd);
            cmd.CloseNode("idc");

            cmd.CloseCommand();
            
            // construct and send request
            CDSSMsg msg  = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);
            wrapper.setString(msg.getMessageID());
            
            int returnCode = msg.getResultCode();
            if (returnCode < 0) {
                msg.MsgBegin();

                String errormsg = null;
                try {
                    errormsg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    errormsg = ErrorMsgLib.getAndFormatString(returnCode);
                }
                MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
                mstre.setXMLHandler(new MiXMLHandler());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstre);
                throw mstre;
            }

            resultWrapper.setInt(returnCode);

            msg.MsgBegin();
            int reason;
            try {
                reason = msg.UnPackInt();
            } catch (MSTRWebAPIException e) {
                return ret_value;
            }

            if (reason == 0 || reason == DSSPROCESS_S_SEND_TO_USER_OUTMSG) {
            } else {
                String reason_msg = ErrorMsgLib.getAndFormatString(-2147205473);
                MSTRWebAPIException mstrwe = new MSTRWebAPIException(reason_msg, -2147205473);
                if ( !XMLUtils.isValidXML(reason_msg) )
                     Log.logger.logp(Level.SEVERE, CLASSNAME, "ImportCube", "EXCEPTION", mstrwe);
                throw mstrwe;
            }
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
                Log.logger.logp(Level.FINE, CLASSNAME, "ImportCube", "RETURN", new Object[] {wrapper, resultWrapper, ret_value });
        }
        
        return ret_value;
    }

    /**
     * Appends idspaces holding a single idspace, whose tp is ID_SPACE_TYPE_DOCUMENT_INSTANCE and
     * whose v is the given value. Null or empty input adds nothing.
     */
    private void addIDSpaceInfo(String idSpace, CDSSXMLCommand cmd) {

        if (StringUtils.isNotEmpty(idSpace)) {
            cmd.Tag("idspaces");
            cmd.OpenTag("idspace");

            cmd.Attribute("tp",ID_SPACE_TYPE_DOCUMENT_INSTANCE);
            cmd.Attribute("v", idSpace, true);
            // idspace is opened with OpenTag, so CloseTag ends its start tag before both closing
            // nodes are written, inner first.
            cmd.CloseTag();
            cmd.CloseNode("idspace");
            cmd.CloseNode("idspaces");
        }
          
    }
    
    /**
     * Specifies dimension mapping for a report into the cube within the
     * specified execution environment.
     *
     * @param sessionID Session ID for the report's web session.
     * @param reportID Ineligible for caching
     * @param dimensionXML XML object representing attributes to be mapped.
     *
     * @return Dimension XML returned if successful.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public String SetCubeMapping( String sessionID, String reportID, String dimensionXML ) throws MSTRWebAPIException {
        // Delegates with a null crbID, so no crb attribute is sent.
        return SetCubeMapping(sessionID, reportID, dimensionXML, null);
    }

    /**
     * Specifies dimension mapping for a report into the cube within the
     * specified execution environment.
     *
     * @param sessionID Session ID for the report's web session.
     * @param reportID Ineligible for caching
     * @param dimensionXML XML object representing attributes to be mapped.
     * @param crbID DatabaseRole ID of cube server datasource authentication wallet.
     *
     * @return Dimension XML returned if successful.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public String SetCubeMapping( String sessionID, String reportID, String dimensionXML, String crbID ) throws MSTRWebAPIException {
        // Delegates with an empty ID space, so no idspaces element is sent.
        return SetCubeMapping(sessionID, reportID, dimensionXML, crbID, "");
    }

    /**
     * Specifies dimension mapping for a report into the cube within the
     * specified execution environment.
     *
     * @param sessionID Session ID for the report's web session.
     * @param reportID Ineligible for caching
     * @param dimensionXML XML object representing attributes to be mapped.
     * @param crbID DatabaseRole ID of cube server datasource authentication wallet.
     * @param idSpaceID ID space created by prepareDataUpload
     *
     * @return Dimension XML returned if successful.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public String SetCubeMapping( String sessionID, String reportID, String dimensionXML, String crbID, String idSpaceID ) throws MSTRWebAPIException {
        // Returned as an empty string when the reply has no payload. crb is written only for a
        // non-null, non-empty crbID.
        String returnStr = "";

        if( Log.logger.isLoggable(Level.FINE) ) {
            // reportID, crbID and idSpaceID are not in the entry record.
            Log.logger.logp( Level.FINE, CLASSNAME, "SetCubeMapping", "ENTRY", new String[] { sessionID, dimensionXML } );
        }

        try {

            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();

            cmd.OpenTag("set_cube_mapping");
            cmd.SessionID(sessionID);

            // report id
            cmd.Attribute("mid", reportID, false);
            
            // dataservice ID
            if( crbID != null && !(crbID.equals("")))
               cmd.Attribute("crb", crbID, false );           
            cmd.CloseTag();

            // dimensionXML goes inside cube_map as raw XML, with no null or empty check.
            cmd.OpenTag("cube_map");
            cmd.CloseTag();
            cmd.Node(dimensionXML);
            cmd.CloseNode("cube_map");

            // id space
            addIDSpaceInfo(idSpaceID,cmd);
            cmd.CloseNode("set_cube_mapping");

            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0); // do the command

            int reason = msg.getResultCode();
            if (reason < 0)
            {
                msg.MsgBegin();
                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(reason);
                }

                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, reason);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "SetCubeMapping", "EXCEPTION", mstre);
                throw mstre;
            }

            // With no payload the result stays an empty string, never null.
            if ( msg.isThereData() ) {
                msg.MsgBegin();
                returnStr = msg.UnPackString();
            }
        }
        finally {
            if( Log.logger.isLoggable(Level.FINE) ) {
                // The return value is not logged.
                Log.logger.logp( Level.FINE, CLASSNAME, "SetCubeMapping", "RETURN" );
            }
        }

        return returnStr;
    }

    /**
     * Gets the execution results of a report in binary form.
     *
     * @param sessionID Session ID for the report's web session.
     * @param reportID Report ID to be executed.
     * @param sourceTypeID Instance view [0 normal view, 1 server cache] Use
     * viewStatus of 1 for viewing the matching element of the saved cache.
     * @param resultFlags Result flags.
     * @param flags EnumDSSObjectResultFlags flags.
     * @param viewSetting Setting on the custom-object CWWindowSettings sent to
     * configure the customizations applied to the reply document.
     *
     * @param resultCode Status code of the result.
     *
     * @return The binary results.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public byte[] GetExecutionResultsInBinary(String sessionID, String reportID, 
        int sourceTypeID, int resultFlags, int flags, String viewSetting, IntWrapper resultCode) 
        throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsInBinary", "ENTRY", 
                new String[] {sessionID, reportID, String.valueOf(sourceTypeID), 
                              String.valueOf(flags), viewSetting} 
            );
        }
        try {
            // Delegates to the shared helper in CDSSXMLDocumentServer, so this class builds no
            // command of its own here.
            return CDSSXMLDocumentServer.GetExecutionResultsInBinaryShared(sessionID, reportID, sourceTypeID, resultFlags, flags, null, viewSetting, resultCode);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsInBinary", "RETURN", new Object[]{resultCode});
            }
        }
    }

    /**
     * Sends the execution results of a report in binary form to a consumer.
     *
     * @param sessionID Session ID for the report's web session.
     * @param reportID Report ID to be executed.
     * @param sourceTypeID Instance view [0 normal view, 1 server cache] Use
     * viewStatus of 1 for viewing the matching element of the saved cache.
     * @param resultFlags
     * @param flags EnumDSSObjectResultFlags flags.
     * @param viewSetting Setting on the custom-object CWWindowSettings sent to
     * configure the customizations applied to the reply document.
     *
     * @param resultCode Status code of the result.
     *
     * @param consumer
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public void SendExecutionResultsInBinary(String sessionID, String reportID, 
        int sourceTypeID, int resultFlags, int flags, String viewSetting, 
        IntWrapper resultCode, IContentConsumer consumer) throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "SendExecutionResultsInBinary", "ENTRY", 
                new String[] {sessionID, reportID, String.valueOf(sourceTypeID), 
                              String.valueOf(flags), viewSetting} 
            );
        }
        try {
            // Delegates to the shared helper in CDSSXMLDocumentServer together with the consumer;
            // nothing is returned.
            CDSSXMLDocumentServer.SendExecutionResultsInBinaryShared(sessionID, reportID, sourceTypeID, resultFlags, flags, null, viewSetting, resultCode, consumer);
        }finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "SendExecutionResultsInBinary", "RETURN");
            }
        }
    }
    
    /**
     * Builds cgbr. rid is written only for a non-empty reportID, mid only for a non-empty
     * userGuid, ix only for an instanceIndex of 0 or above, fg only for non-zero flags, and
     * viewSetting only when non-empty. resf and stid are always sent.
     */
    private CDSSXMLCommand getCubeResultsInBinaryCommand(String sessionID, String reportID, String userGuid, int instanceIndex, int resultFlags, int flags, int sourceTypeID, String viewSetting) throws MSTRWebAPIException {
    	CDSSXMLCommand cmd = new CDSSXMLCommand();
    	
        cmd.OpenCommand();
        cmd.OpenTag("cgbr");
        cmd.SessionID(sessionID);
        
        if(StringUtils.isNotEmpty(reportID)) 
            cmd.Attribute("rid", reportID, false);
        
        if(StringUtils.isNotEmpty(userGuid)) { 
            cmd.Attribute("mid",userGuid,false);
        }
        // An instanceIndex of -1 or lower leaves ix out, so -1 can be passed when no particular
        // instance is wanted.
        if(instanceIndex>-1)
        	 cmd.Attribute("ix",instanceIndex);
        
        cmd.Attribute("resf", resultFlags);
        if (flags != 0) {
            cmd.Attribute("fg",flags);
        }
        cmd.Attribute("stid",sourceTypeID);
        cmd.CloseTag();   	
        if (viewSetting != null && viewSetting.length() > 0) { 
	   		cmd.Node(viewSetting);
	   	}
        cmd.CloseNode("cgbr");
        cmd.CloseCommand();
        return cmd;
    }
    /**
     * Sends the results of a cube in binary form to a consumer.
     *
     * @param sessionID Session ID for the report's web session.
     * @param reportID Report ID to be executed.
     * @param userGuid
     * @param instanceIndex
     * @param resultFlags
     * @param flags EnumDSSObjectResultFlags flags.
     * @param sourceTypeID Instance view [0 normal view, 1 server cache] Use
     * viewStatus of 1 for viewing the matching element of the saved cache.
     * @param viewSetting Setting on the custom-object CWWindowSettings sent to
     * configure the customizations applied to the reply document.
     *
     * @param resultWrapper
     * @param consumer
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public void SendCubeResultsInBinary(String sessionID, String reportID, String userGuid, int instanceIndex, int resultFlags, int flags, int sourceTypeID, String viewSetting, IntWrapper resultWrapper, IContentConsumer consumer) throws MSTRWebAPIException {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "SendCubeResultsInBinary", "ENTRY", 
              new String[] {sessionID, userGuid, String.valueOf(resultFlags), 
                            String.valueOf(sourceTypeID), viewSetting} 
                   );
        }
    	try {
          CDSSXMLCommand cmd = this.getCubeResultsInBinaryCommand(sessionID, reportID, userGuid, instanceIndex, resultFlags, flags, sourceTypeID, viewSetting);
          CDSSMsg msg = CDSSMsg.getInstance();
          // The consumer is attached before Execute so that the reply goes to it.
          msg.setConsumer(consumer);
          cmd.Execute(sessionID, msg, 0);	
		    int result = msg.getResultCode();
		    // resultWrapper receives the code before the failure check, so it holds the negative
		    // code when the call then throws.
		    if (resultWrapper!=null) {
		    	resultWrapper.setInt(result);
		    }

		    if (result < 0) {
	            msg.MsgBegin();
	            String reason_msg = null;
	            try {
	                reason_msg = msg.UnPackString();
	            } catch (MSTRWebAPIException e) {
	                reason_msg = ErrorMsgLib.getAndFormatString(result);
	            }

	            MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, result);
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "SendCubeResultsInBinary", "EXCEPTION", mstre);
	            throw mstre;
	        }
       } catch (MSTRWebAPIException e) {
    	   // Both checked and runtime exceptions are recorded with throwing and rethrown
    	   // unchanged.
    	   Log.logger.throwing(CLASSNAME, "SendCubeResultsInBinary", e);
    	   throw e;
       } catch (RuntimeException e) {
    	   Log.logger.throwing(CLASSNAME, "SendCubeResultsInBinary", e);
    	   throw e;
       } finally{
    	   if (Log.logger.isLoggable(Level.FINE)) {
    		   Log.logger.logp(Level.FINE, CLASSNAME, "SendCubeResultsInBinary", "RETURN");
    	   }
       } 
    }

    /**
     * Gets the results of a cube in binary form.
     *
     * @param sessionID Session ID for the report's web session.
     * @param reportID Report ID to be executed.
     * @param userGuid
     * @param instanceIndex
     * @param resultFlags
     * @param flags EnumDSSObjectResultFlags flags.
     * @param sourceTypeID
     * @param viewSetting Setting on the custom-object CWWindowSettings sent to configure the customizations applied to the reply document.
     * @param resultWrapper
     * @return The binary results, or null if there are none.
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */
    @Override
    public byte[] GetCubeResultsInBinary(String sessionID, String reportID, String userGuid, int instanceIndex, int resultFlags, int flags, int sourceTypeID, String viewSetting, IntWrapper resultWrapper) throws MSTRWebAPIException {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "GetCubeResultsInBinary", "ENTRY", new String[] {sessionID, userGuid, String.valueOf(resultFlags), String.valueOf(sourceTypeID), viewSetting} );
      }
      try {
        CDSSXMLCommand cmd = this.getCubeResultsInBinaryCommand(sessionID, reportID, userGuid, instanceIndex, resultFlags, flags, sourceTypeID, viewSetting);	  
        // construct and send request
        CDSSMsg msg = CDSSMsg.getInstance();
        cmd.Execute(sessionID, msg, 0);
        int result = msg.getResultCode();
        if (result < 0)
        {
          msg.MsgBegin();
          String reason_msg = null;
          try {
              reason_msg = msg.UnPackString();
          } catch (MSTRWebAPIException e) {
              reason_msg = ErrorMsgLib.getAndFormatString(result);
          }

          MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, result);
          Log.logger.logp(Level.SEVERE, CLASSNAME, "GetCubeResultsInBinary", "EXCEPTION", mstre);
          throw mstre;
        }
        // Here, unlike SendCubeResultsInBinary, resultWrapper is set only after the failure check,
        // so on failure it keeps its earlier value.
        if (resultWrapper!=null) {
        	resultWrapper.setInt(result);
        }

        // Returning binary is normal case
        if (msg.getSize() >= 72) {
      	  // A payload of 72 or more forces resultWrapper to 1, whatever non-negative code the
      	  // server returned.
      	  if (resultWrapper!=null) {
      		  resultWrapper.setInt(1);
      	  }
      	  msg.MsgBegin();
      	  msg.UnPackBinarySize();
      	  IntWrapper cw = new IntWrapper();
      	  return msg.UnPackBinary(cw);
        }
          
        // Without binary data, a code of 1 becomes 19 and any other code stays as it is. Example:
        // result 1 with size 40 gives 19 and null; result 0 with size 40 gives 0 and null.
        if (resultWrapper!=null) {
      	  if(resultWrapper.getInt() == 1)
      		  resultWrapper.setInt(19);
        }

        return null;

      } catch (MSTRWebAPIException e) {
    	  // Both checked and runtime exceptions are recorded with throwing and rethrown unchanged.
    	  Log.logger.throwing(CLASSNAME, "GetCubeResultsInBinary", e);
    	  throw e;
      } catch (RuntimeException e) {
    	  Log.logger.throwing(CLASSNAME, "GetCubeResultsInBinary", e);
    	  throw e;
      } finally{
    	  if (Log.logger.isLoggable(Level.FINE)) {
    		  Log.logger.logp(Level.FINE, CLASSNAME, "GetCubeResultsInBinary", "RETURN", new Object[] {resultWrapper});
    	  }
      }
    }

    /**
     * Gets the content of a binary file sent to the server.
     *
     * @param sessionID
     *            Session ID for the report's web session.
     * @param fileName
     *            JETFile name to get content.
     * @param fileType
     *            File type.
     * @param fileSize
     *            Size of JETFile.
     * @param fileInputStream
     *            Binary InputStream of the JETFile.
     * @param fileExportFormat
     *            Toggle for getting de-compressed/compressed JETFile.
     * @param passw
     *            Flag for whether password is used for access.
     * @param opd
     *            Password for accessing.
     * @return String JETFile content.
     * @throws MSTRWebAPIException
     *             If this parameter is null, and if there is some other error
     *             during the execution of this method.
     */

    @Override
    public String GetBinaryFileContent(String sessionID, String fileName, 
        String fileType, long fileSize, InputStream fileInputStream, 
        int fileExportFormat, boolean passw, String opd) 
        throws MSTRWebAPIException {

        String ret_value=null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "GetBinaryFileContent", "ENTRY", new Object[] {sessionID, fileName,fileType,String.valueOf(fileSize),fileInputStream,String.valueOf(fileExportFormat),String.valueOf(passw),opd});
        }
        try {

            CDSSXMLCommand cmd=new CDSSXMLCommand();
            cmd.OpenCommand();
            // ffdfb carries mne, pws and opd; the file details follow in fl.
            cmd.OpenTag("ffdfb");
            cmd.SessionID(sessionID);
            cmd.Attribute("mne", fileExportFormat);
            // passw becomes pws with the value 1 or 0; opd is sent as given.
            if(passw)
                cmd.Attribute("pws", 1);
            else
                cmd.Attribute("pws", 0);
            cmd.Attribute("opd", opd, false);
            
            cmd.CloseTag();
            cmd.Tag("fl"); 
            // The file name is escaped because it becomes element text; file type and size are
            // written as given.
            cmd.ValueTag("file_name", XMLUtils.escapeString(fileName));
            cmd.ValueTag("file_type", fileType);
            cmd.ValueTag("file_size", fileSize);
            cmd.CloseNode("fl");
            cmd.CloseNode("ffdfb");
            cmd.CloseCommand();
            
            // The file stream is attached only after CloseCommand has finished the XML part of the
            // command.
            CDSSXMLServerSessionImpl.attachBinaryToCommand(cmd,fileInputStream,fileSize);
            
            // construct and send request
            CDSSMsg msg  = CDSSMsg.getInstance();

            cmd.Execute(sessionID, msg, 0); // do the command
            int returnCode = msg.getResultCode();
            if (returnCode < 0) {
            	msg.MsgBegin();

            	String errormsg = null;
            	try {
            		errormsg = msg.UnPackString();
            	} catch (MSTRWebAPIException e) {
            		errormsg = ErrorMsgLib.getAndFormatString(returnCode);
            	}
            	MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
            	Log.logger.logp(Level.SEVERE, CLASSNAME, "GetBinaryFileContent", "EXCEPTION", mstre);
            	throw mstre;
            }

            msg.MsgBegin();
			// There is no payload check, so a reply without a string lets the unpacking exception
			// reach the caller.
			return 	ret_value = msg.UnPackString();


        } finally {

            if ( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp(Level.FINE, CLASSNAME, "GetBinaryFileContent", "RETURN", ret_value);
            }
        }

    }

    /**
     * Gets DI Settings of the Project.
     *
     * @param sessionID Session ID for the report's web session.
     * @param projectID
     *
     * @return String Returns DI Settings.
     *
     * @throws MSTRWebAPIException If this parameter is null, and if there is
     * some other error during the execution of this method.
     */

    @Override
    public String GetProjectDISettings(String sessionID, String projectID) throws MSTRWebAPIException {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "GetProjectDISettings", "ENTRY", new Object[] {sessionID, projectID});
        }
        String ret_value=null;
        try {

            CDSSXMLCommand cmd=new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gpdis");
            cmd.SessionID(sessionID);
            // gpdis carries only the project as pgd and is closed with CloseNodeTag.
            cmd.Attribute("pgd", projectID, true);
            cmd.CloseNodeTag();
            cmd.CloseCommand();
            
            // construct and send request
            CDSSMsg msg  = CDSSMsg.getInstance();
            
            cmd.Execute(sessionID, msg, 0); // do the command
            int returnCode = msg.getResultCode();
            if (returnCode < 0) {
            	msg.MsgBegin();

            	String errormsg = null;
            	try {
            		errormsg = msg.UnPackString();
            	} catch (MSTRWebAPIException e) {
            		errormsg = ErrorMsgLib.getAndFormatString(returnCode);
            	}
            	MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
            	Log.logger.logp(Level.SEVERE, CLASSNAME, "GetProjectDISettings", "EXCEPTION", mstre);
            	throw mstre;
            }

            msg.MsgBegin();
			// There is no payload check, so a reply without a string lets the unpacking exception
			// reach the caller.
			return ret_value = msg.UnPackString();

        } finally {

            if ( Log.logger.isLoggable(Level.FINE) ) {
                Log.logger.logp(Level.FINE, CLASSNAME, "GetProjectDISettings", "RETURN", ret_value);
            }

        }
    }
    
    /**
     * Get user DI cube information.
     * 
     * @param sessionID            Session ID for the report's web session.
     * @param projectID
     * @param userGuid
     * @param osType
     * @return String Returns cube processing settings.
     * @throws MSTRWebAPIException If this parameter is null, and if there is some other error 
     * during the execution of this method.
     */
    @Override
    public String GetUserDICubeInfo(String sessionID, String projectID, String userGuid, int osType) throws MSTRWebAPIException {
    	// Unlike the other methods, this one writes no log records, not even for failures.
    	CDSSXMLCommand cmd=new CDSSXMLCommand();
        cmd.OpenCommand();
        cmd.OpenTag("gudici");
        cmd.SessionID(sessionID);
        cmd.Attribute("pgd", projectID, true);
        // user_guid is written only for a non-empty userGuid; os is always sent.
        if (StringUtils.isNotEmpty(userGuid)) {
          cmd.Attribute("user_guid", userGuid, true);
        }
        cmd.Attribute("os", osType);
        cmd.CloseNodeTag();
        cmd.CloseCommand();
        // construct and send request
        CDSSMsg msg  = CDSSMsg.getInstance();
        cmd.Execute(sessionID, msg, 0);
        int returnCode = msg.getResultCode();
        if (returnCode < 0) {
        	msg.MsgBegin();
        	String errormsg = null;
        	try {
        		errormsg = msg.UnPackString();
        	} catch (MSTRWebAPIException e) {
        		errormsg = ErrorMsgLib.getAndFormatString(returnCode);
        	}
        	MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
        	// Thrown without a SEVERE record.
        	throw mstre;
        } else {
        	msg.MsgBegin();
            return msg.UnPackString();
        }
    }

    
    /**
     * Gets results of a Json request.
     * 
     * @param sessionID             Session ID for the report's web session.
     * @param reportID              Report ID to be executed.
     * @param resultFlags
     * @param jsonFlags              Flags used to configure the JSON format data
     * @param sourceTypeID
     * @param viewSetting
     * @param includeGridTemplate   A flag to include template info in result for grid displaying like the old grid
     * @param wrapper
     * @return Output JSON as in the type of string or bytes returned, resultFlags determines its actual type
     * @throws MSTRWebAPIException
     */
    @Override
    public Object GetJsonResults(String sessionID, String reportID, int resultFlags, int jsonFlags, 
        String instanceID, int sourceTypeID, String viewSetting, int includeGridTemplate, IntWrapper wrapper) throws MSTRWebAPIException {
    	// Delegates with maxNumDownloadRetries set to 1.
    	return GetJsonResults(sessionID, reportID, resultFlags, jsonFlags,
    		instanceID, sourceTypeID, viewSetting, includeGridTemplate, 1, wrapper);
    }
    
	/**
	 * Gets results of a Json request.
	 * 
	 * @param sessionID             Session ID for the report's web session.
	 * @param reportID              Report ID to be executed.
	 * @param resultFlags
	 * @param jsonFlags             Flags used to configure the JSON format data
	 * @param sourceTypeID
	 * @param viewSetting
	 * @param includeGridTemplate   A flag to include template info in result for grid displaying like the old grid.
	 * @param maxNumDownloadRetries
	 * @param wrapper
	 * @return Output JSON as in the type of string or bytes returned, resultFlags determines its actual type
	 * @throws MSTRWebAPIException
	 */
    @Override
    public Object GetJsonResults(String sessionID, String reportID, int resultFlags, int jsonFlags, 
    		String instanceID, int sourceTypeID, String viewSetting, int includeGridTemplate, int maxNumDownloadRetries, IntWrapper wrapper) 
    				throws MSTRWebAPIException {
      if ( Log.logger.isLoggable(Level.FINE) ) {
          Log.logger.logp(Level.FINE, CLASSNAME, "GetJsonResults", "ENTRY", new String[] {sessionID, reportID, EnumValueFormatter.getString(resultFlags,  "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), String.valueOf(sourceTypeID),viewSetting} );
      }
      
      // Returned unchanged when the reply has no payload. It is also the value the RETURN record
      // shows when compressed bytes were returned.
      String strJson = "";
    
      try {
    	  // wrapper is mandatory; the message names GetExecutionResults while the log uses
    	  // GetJsonResults.
    	  if (wrapper == null)
    	  {
    		MSTRWebAPIException mstre = new MSTRWebAPIException("Null wrapper object passed to GetExecutionResults function.");
    	    Log.logger.logp(Level.SEVERE, CLASSNAME, "GetJsonResults", "EXCEPTION", mstre);
    	    throw mstre;
    	  }
    	  
    	  // The command is built by ResultHelper.report(), not in this class.
    	  CDSSXMLCommand cmd = ResultHelper.report().getGetJsonResCommand(sessionID, reportID, resultFlags, jsonFlags, 
    			                                                               instanceID, sourceTypeID, viewSetting, includeGridTemplate, maxNumDownloadRetries);
    	  CDSSMsg msg = CDSSMsg.getInstance();
    	  cmd.Execute(sessionID, msg, 0);
		    int result = msg.getResultCode();
		    if (result < 0) {
		    	// Uses the static helper that goes through EXCEPTION_HELPER with the session
		    	// string.
		    	throw apiException(sessionID, msg, result, "GetJsonResults");
		    }
		    // Set only after a non-negative code.
		    wrapper.setInt(result);

		    if (msg.isThereData()) {
		    	// The COMPRESSED_JSON bit in jsonFlags, not resultFlags, decides the return type.
		    	// With the bit set the raw bytes are returned as a byte[]; with it clear the
		    	// payload is unpacked as a String. Callers must check the runtime type of the
		    	// Object they get back.
		    	if ((jsonFlags & EnumJSONContextDetailFlags.COMPRESSED_JSON.getValue()) == 0){
		    		msg.MsgBegin();
		    		strJson = msg.UnPackString();
		    	} else {
		    		msg.MsgBegin();
		    		// The size written into the fresh IntWrapper is not used.
		    		byte[] content = msg.UnPackBinary(new IntWrapper(0));
		    		// Returns from inside the try. The finally block still runs and logs strJson,
		    		// which is still the empty string on this path.
		    		return content;
		    	}
	        }
      } finally {
        if ( Log.logger.isLoggable( Level.FINE ) ) {
          Log.logger.logp( Level.FINE, CLASSNAME, "GetJsonResults", "RETURN", new Object[] {wrapper, strJson });
          // logs the call stack at the finest level
          if ( Log.logger.isLoggable( Level.FINEST ) )
            Log.logger.logp( Level.FINEST, CLASSNAME, "GetJsonResults", "EXCEPTION", new RuntimeException());
        }
      }
      return strJson;
    }

    /**
     * Browses a data source definition by name in a report definition document.
     *
     * This API internally creates data source definitions (and relational table
     * definitions for a text editor) and then executes the report.
     * Refer to the <a href="../../EnumDSSBrowseReportFlags.html">EnumDSSBrowseReportFlags</a>,
     * <a href="../../EnumDSSBindingTableObjectTypes.html">EnumDSSBindingTableObjectTypes</a>,
     * and EnumDSSDataPreviewJSONFlags API documents
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be traversed.
     * @param browseFlags DSSBrowseReportFlags.DSS_REPORT_BROWSE_PROMPT_NONE or DSSBrowseReportFlags.DSS_REPORT_BROWSE_PROMPT_DISCARD
     * @param bindingTableTypes
     * @param previewFlags Preview flags
     * @param amFlags
     * @return The output JSON string.
     */
    @Override
    public String BrowseReportAsJson(String sessionID, String reportID, int browseFlags, 
    		int bindingTableTypes, int previewFlags, int amFlags) throws MSTRWebAPIException {
        // Delegates with no table, attribute or metric name, so tbn, attributeName and metricName
        // are all left out.
        return BrowseReportAsJson(sessionID, reportID, null, null, null, browseFlags, bindingTableTypes, previewFlags, amFlags);
    }

    /**
     * Browses a data source definition by name in a report definition document.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report to be traversed.
     * @param tableName The pointer to the data source.
     * @param attributeName
     * @param metricName
     * @param browseFlags DSSBrowseReportFlags.DSS_REPORT_BROWSE_PROMPT_NONE or DSSBrowseReportFlags.DSS_REPORT_BROWSE_PROMPT_DISCARD
     * @param bindingTableTypes
     * @param previewFlags Preview flags
     * @param amFlags
     * @return The output JSON string.
     */
    @Override
    public String BrowseReportAsJson(String sessionID, String reportID, String tableName, String attributeName, 
    		String metricName, int browseFlags, int bindingTableTypes, int previewFlags, int amFlags) throws MSTRWebAPIException {
        String outputJson = "";
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(
				Level.FINE, 
				CLASSNAME,
				"BrowseReportAsJson",
				"ENTRY",
				new String[]{
					sessionID,
					reportID,
					EnumValueFormatter.getString(browseFlags, "com.ralrerix.webapi.EnumDSSBrowseReportFlags"),
					EnumValueFormatter.getString(bindingTableTypes, "com.ralrerix.webapi.EnumDSSBindingTableObjectTypes"),
					EnumValueFormatter.getString(previewFlags, "com.ralrerix.webapi.EnumDSSDataPreviewJSONFlags"),
					String.valueOf(amFlags)
				}
			);
        }
        
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            // braj carries mid, brf, btps, dppf and amf; the three names are optional attributes.
            cmd.OpenTag("braj");
            cmd.SessionID(sessionID);
            cmd.Attribute("mid",reportID,false);
            cmd.Attribute("brf",browseFlags);
            cmd.Attribute("btps",bindingTableTypes);
            cmd.Attribute("dppf",previewFlags);
            cmd.Attribute("amf", amFlags);
            
            // tbn, attributeName and metricName are each written only when non-empty.
            if(StringUtils.isNotEmpty(tableName))
               cmd.Attribute("tbn",tableName,true);
            
            if(StringUtils.isNotEmpty(attributeName))
               cmd.Attribute("attributeName", attributeName, true);
            
            if(StringUtils.isNotEmpty(metricName))
               cmd.Attribute("metricName", metricName, true);
           
            // braj is closed with CloseNodeTag, so every input travels as an attribute.
            cmd.CloseNodeTag();
            cmd.CloseCommand();
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);
            int result = msg.getResultCode();
            if (result < 0) {
                msg.MsgBegin();
                String reason_msg = null;
                try {
                    reason_msg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    reason_msg = ErrorMsgLib.getAndFormatString(result);
                }

                MSTRWebAPIException mstre = new MSTRWebAPIException(reason_msg, result);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "BrowseReportAsJson", "EXCEPTION", mstre);
                throw mstre;
            }

            // With no payload the result stays an empty string.
            if (msg.isThereData()) {
                msg.MsgBegin();
                outputJson = msg.UnPackString();
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                        Level.FINE,
                        CLASSNAME,
                        "BrowseReportAsJson",
                        "RETURN",
                        new Object[]{sessionID, reportID, EnumValueFormatter.getString(browseFlags, "com.ralrerix.webapi.EnumDSSBrowseReportFlags"),
                                     EnumValueFormatter.getString(bindingTableTypes, "com.ralrerix.webapi.EnumDSSBindingTableObjectTypes"),
                                     EnumValueFormatter.getString(previewFlags, "com.ralrerix.webapi.EnumDSSDataPreviewJSONFlags"), amFlags});
            }
        }
        return outputJson;
    }

    /**
     * Validates the source table for an Emma cube.
     *
     * @param sessionID The session ID for the web session.
     * @param reportID The ID of the report.
     * @param instanceID Instance XML sent with the request.
     * @return The server response, or an empty string if there is no data.
     * @throws MSTRWebAPIException
     */
    @Override
    public String ValidateSourceTableForEmmaCube(String sessionID, String reportID, String instanceID) throws MSTRWebAPIException {
            
            String ret_value="";
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "ValidateSourceTableForEmmaCube", "ENTRY", 
                new String[] {sessionID, reportID,
                              instanceID} 
                );
            }
            try {

                CDSSXMLCommand cmd = new CDSSXMLCommand();
                cmd.OpenCommand();
                // instanceID goes inside e_vsf as raw XML.
                cmd.OpenTag("e_vsf");
                cmd.SessionID(sessionID);
                cmd.Attribute("mid", reportID, false);
                cmd.CloseTag();
                cmd.Node(instanceID);
                cmd.CloseNode("e_vsf");
                cmd.CloseCommand();
                
                // construct and send request
                CDSSMsg msg  = CDSSMsg.getInstance();
                cmd.Execute(sessionID, msg, 0);
                int returnCode = msg.getResultCode();
                
                if (returnCode < 0) {
                    msg.MsgBegin();

                    String errormsg = null;
                    try {
                        errormsg = msg.UnPackString();
                    } catch (MSTRWebAPIException e) {
                        errormsg = ErrorMsgLib.getAndFormatString(returnCode);
                    }
                    MSTRWebAPIException mstre = new MSTRWebAPIException(errormsg, returnCode);
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "ValidateSourceTableForEmmaCube", "EXCEPTION", mstre);
                    throw mstre;
                }

				String reason;
				// With no payload the result is an empty string.
				if (msg.isThereData()) {
					msg.MsgBegin();
					reason = msg.UnPackString();
				} else {
					reason = "";
				}
				return reason;
            }
            finally
            {
                // The RETURN record repeats the inputs, not the result.
                if ( Log.logger.isLoggable(Level.FINE) )
                    Log.logger.logp(Level.FINE, CLASSNAME, "ValidateSourceTableForEmmaCube", "RETURN", 
                                    new Object[] {sessionID, reportID,
                                          instanceID} 
                            );
            }
    
    }

    /*   ----------------- Common Methods for commandHandlers  ---------------*/


    private static MSTRWebAPIException apiException(String sessionStr, CDSSMsg msg, int rc, String name) {
    	// Delegates to EXCEPTION_HELPER with the session string; GetJsonResults uses this path.
    	return EXCEPTION_HELPER.apiException(sessionStr, msg, rc, name);
    }
    
    private static MSTRWebAPIException getException(String sessionStr, CDSSMsg msg, int rc) {
    	// Delegates to EXCEPTION_HELPER with the session string, the reply and the code.
    	return EXCEPTION_HELPER.getException(sessionStr, msg, rc);
    }
    
    private static String getErrorDescription(CDSSMsg msg, int rc) {
    	// Delegates to EXCEPTION_HELPER for the error text of the reply and code.
    	return EXCEPTION_HELPER.getErrorDescription(msg, rc);
    }
}
