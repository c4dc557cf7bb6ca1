/*
 * A request method here builds one XML command with CDSSXMLCommand, executes it into a CDSSMsg
 * reply, and turns the reply into a string, a byte array, a wrapper value or an exception. Most
 * method names form overload chains in which the shorter forms fill in defaults and call a longer
 * form, so the longest overload of each name carries the request logic. Two fields hold state
 * between calls on one instance: the job ID of the last Execute or ReBuildDocument, and a single
 * reusable stream object for GetExecutionResultsAsStream. The binary result getter and sender also
 * exist as static shared methods. An inner consolidator lets GetDocumentShortcutInfos spread one
 * shortcut info request over several sessions and merge the JSON replies into one array.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.EnumValueFormatter;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.PersonalViewExecutionInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The document server implementation of the {@code IDSSXMLDocumentServer} interface.
 *
 * @see IDSSXMLDocumentServer
 */
@SuppressWarnings({"deprecation", "unchecked"})
class CDSSXMLDocumentServer implements IDSSXMLDocumentServer
{
	/** The name of this class for logging purposes. */
	private static final String CLASSNAME = CDSSXMLDocumentServer.class.getName();
	/** Exception helper for this class. */
	private static final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(CLASSNAME);

	/** Job ID of the last document execution. */
	private int jobID = 0;

	// Every server call below follows one order: build the XML command, execute it into a CDSSMsg,
	// treat a negative result code as failure, then call MsgBegin before unpacking. The FINE log
	// in each finally block runs on both success and failure.
	CDSSXMLDocumentServer()
	{
		
	}

	// Holds only the latest job. Execute and ReBuildDocument overwrite it on every call, before
	// their error checks, so it can belong to a call that failed.
	public void setJobID(int jobID)
	{
		// Execute and ReBuildDocument call this with the job ID taken from each reply, and it is
		// public so other code can set it too; whichever call writes last decides what getJobID
		// returns.
		this.jobID = jobID;
	}

	// Starts at 0. After that it returns the value stored by the most recent Execute,
	// ReBuildDocument or direct setJobID call on this instance, so separate instances keep
	// separate values.
	@Override
	public int getJobID()
	{
		return jobID;
	}

	// Answers prompts on an existing message. It sends an ap command that names the message by
	// mid, copies a non-negative result code into resultCode and returns the reply text.
	// resultCode is mandatory because it is written on success. A negative code throws before the
	// wrapper is touched, so the caller's wrapper keeps its old value on failure.
	@Override
	public String AnswerPrompt(String sessionID, String mid, String promptAnswers, int execFlags, int resFlags,
			String xslt, IntWrapper resultCode) throws MSTRWebAPIException
	{
	    String result = null;

	    // The entry log turns both flag sets into readable names through EnumValueFormatter. Doing
	    // this inside the level check keeps that formatting off the normal path when FINE is
	    // disabled.
	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, promptAnswers,
	            EnumValueFormatter.getString(execFlags, "com.ralrerix.webapi.EnumDSSXMLDocExecutionFlags"),
	            EnumValueFormatter.getString(resFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), xslt, null
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "AnswerPrompt", "ENTRY", args);
	    }

	    try
	    {
	        // The wrapper check sits inside the try, so even this early failure reaches the
	        // finally block and is followed by a RETURN log with a null result. No command is
	        // built and the server is never contacted.
	        if (resultCode == null)
	        {
	            MSTRWebAPIException ex = new MSTRWebAPIException("Null wrapper object passed to AnswerPrompt function.");
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "AnswerPrompt", "EXCEPTION", ex);
	            throw ex;
	        }

	        // Every builder in this class follows one grammar. OpenTag starts an element and
	        // Attribute calls add to its start tag. CloseTag ends the start tag, Node calls and
	        // nested elements add children, and CloseNode writes the end tag. All attributes
	        // therefore come before CloseTag, and all children after it.
	        CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        command.OpenTag("ap");
	        command.SessionID(sessionID);
	        command.Attribute("mid", mid, false);
	        // exef is left out when zero.
	        if (execFlags != 0)
	            command.Attribute("exef", execFlags);
	        command.CloseTag();
	        // Prompt answers are wrapped in pan only when non-empty.
	        if (promptAnswers != null && promptAnswers.length() > 0)
	        {
	            // OpenTag followed directly by CloseTag writes a pan element with no attributes;
	            // the answers then go in as its only child.
	            command.OpenTag("pan");
	            command.CloseTag();
	            command.Node(promptAnswers);
	            command.CloseNode("pan");
	        }
	        command.CloseNode("ap");
	        command.CloseCommand();

	        // The reply holder comes from CDSSMsg.getInstance. Execute fills it, and the result
	        // code, the data flag and the unpacked text below are all read from this one object.
	        CDSSMsg msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);
	        // Only negative codes count as failure. Zero and positive codes, including any
	        // informational values the server sends, pass through to resultCode unchanged.
	        int res = msg.getResultCode();
	        if (res < 0)
	        {
	            // apiException delegates to EXCEPTION_HELPER with the method name. Throwing inside
	            // the try still lets the finally block write the RETURN log, which then shows a
	            // null result.
	            throw apiException(sessionID, msg, res, "AnswerPrompt");
	        }
	        resultCode.setInt(res);

	        // A reply with no data yields an empty string, not null.
	        if (msg.isThereData())
	        {
	            msg.MsgBegin();
	            result = msg.UnPackString();
	        }
	        else
	            result = "";
	    }
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "AnswerPrompt", "RETURN", new Object[]
	                { resultCode, result });
	        }
	    }

	    return result;
	}

	/**
	 * Returns the base exception for an error result code.
	 *
	 * @param sessionID the session id from the request
	 * @param msg the message from the reply
	 * @param resultCode the result code
	 * @param methodName the name of the method
	 *
	 * @return the base generic exception of type {@link MSTRWebAPIException}
	 */
	private static MSTRWebAPIException apiException(String sessionID, CDSSMsg msg, int resultCode,
			String methodName)
	{
		// Thin wrapper over the shared ExceptionHelper built with this class name. Unlike
		// getException, it also passes the calling method's name. Callers throw the returned
		// exception themselves.
		return EXCEPTION_HELPER.apiException(sessionID, msg, resultCode, methodName);
	}

	
	/**
	 * Returns the base exception for an error result code.
	 *
	 * @param sessionID the session id from the request
	 * @param msg the message from the reply
	 * @param resultCode the result code
	 *
	 * @return the base generic exception of type {@link MSTRWebAPIException}
	 */
	private static MSTRWebAPIException getException(String sessionID, CDSSMsg msg, int resultCode)
	{
		// Used where the caller logs the exception itself before throwing. The save methods do
		// this to pick WARNING or SEVERE by code, and the shortcut info request does it to log at
		// SEVERE.
		return EXCEPTION_HELPER.getException(sessionID, msg, resultCode);
	}

	/**
	 * Reads the text for the given result code.
	 *
	 * @param msg the message from the reply
	 * @param resultCode the result code
	 *
	 * @return the error text
	 */
	private static String getErrorDescription(CDSSMsg msg, int resultCode)
	{
		return EXCEPTION_HELPER.getErrorDescription(msg, resultCode);
	}

	private final static boolean DEBUG = false;
	// Builds one line from the current date, the prefix and a name for each of six known bits set
	// in flags, then prints it to standard output; any other bits are ignored. Names appear in the
	// order the bits are tested, not by bit value. For example, flags 0x41 gives a line ending in
	// "prefix: Fresh SaveToInbox", and 0x8020 gives one ending in ": UpdateRWDCache
	// InboxKeepAsIs".
	private static void debugPrintFlags(String prefix, int flags)
	{
		String s = new Date().toString() + " " + prefix + ":";
		if((flags & 0x1) != 0)
			s += " Fresh";
		if((flags & 0x40) != 0)
			s += " SaveToInbox";
		if((flags & 0x8000) != 0)
			s += " UpdateRWDCache";
		if((flags & 0x4000) != 0)
			s += " UseRWDCache";
		if((flags & 0x10000) != 0)
			s += " NoUpdateDatasetCache";
		if((flags & 0x20) != 0)
			s += " InboxKeepAsIs";
		System.out.println(s);
	}

	/**
	 * Executes a document, keeping the results in an in-memory instance, and returns the message ID and result code
	 * through the wrappers.
	 */
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags,
			String promptAnswers, String extendableParams, String xslt, StringWrapper msgID, IntWrapper resultCode)
			throws MSTRWebAPIException
	{
		// Each overload fills one more parameter with its default and delegates to the next. The
		// last overload, taking appId and contextualLinking, does the work.
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, null,
				msgID, resultCode);
	}

	// Fills mid and nk with null. This steers the full overload to the branch that creates a new
	// instance rather than reusing an existing message.
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags,
			String promptAnswers, String extendableParams, String xslt, String sourceDirectory, StringWrapper msgID,
			IntWrapper resultCode) throws MSTRWebAPIException
	{
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
				msgID, resultCode, null, null);
	}

	// dossierExecutionFlag defaults to 0 here. Even a nonzero value only reaches the request when
	// both mid and nk are given.
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers,
	        String extendableParams, String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode,
	        String mid, String nk) throws MSTRWebAPIException
	{	
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                msgID, resultCode, mid, nk, 0);
	}

	// contextLinking defaults to false. Unless contextualLinking is set further down the chain,
	// the object goes out as doid and no bookmark arguments are sent.
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
	        String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
	        int dossierExecutionFlag) throws MSTRWebAPIException
	{
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                msgID, resultCode, mid, nk, dossierExecutionFlag, false);
	}

	// info defaults to null. This leaves out apply_manipulation_mode and skips the
	// partial-execution mark for result code 27.
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
	        String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
	        int dossierExecutionFlag, boolean contextLinking) throws MSTRWebAPIException
	{
	    return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                msgID, resultCode, mid, nk, dossierExecutionFlag, contextLinking, null);

	}

	// subscriptionId defaults to an empty string, which StringUtils.isNotEmpty treats like null,
	// so subscription_id is not sent.
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
	        String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
	        int dossierExecutionFlag, boolean contextLinking, PersonalViewExecutionInfo info) throws MSTRWebAPIException
	{
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                msgID, resultCode, mid, nk, dossierExecutionFlag, contextLinking, info, "");
	}

    // bookmarkId defaults to an empty string, so no single bkid element is written even on the
    // bookmark path.
    @Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
	        String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
	        int dossierExecutionFlag, boolean contextLinking, PersonalViewExecutionInfo info, String subscriptionId) throws MSTRWebAPIException
    {	
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                    msgID, resultCode, mid, nk, dossierExecutionFlag, contextLinking, info, subscriptionId, "");
    }

    // The trailing false and 0 select the overload taking autoSaveManipsOff and calculationMode,
    // not the one taking contextualLinking. Through that chain, contextualLinking ends up false.
    @Override
    public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
            String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
            int dossierExecutionFlag, boolean contextLinking, PersonalViewExecutionInfo info, String subscriptionId,
            String bookmarkId) throws MSTRWebAPIException
    {	
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                    msgID, resultCode, mid, nk, dossierExecutionFlag, contextLinking, info, subscriptionId, bookmarkId, false, 0);
    }

    @Override
    public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
            String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
            int dossierExecutionFlag, boolean contextLinking, PersonalViewExecutionInfo info, String subscriptionId,
            String bookmarkId, boolean contextualLinking) throws MSTRWebAPIException
    {	
		// contextualLinking moves to the last parameter of the full overload. autoSaveManipsOff is
		// false here, calculationMode and exex are 0, and bookmarkIds and appId are null.
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                    msgID, resultCode, mid, nk, dossierExecutionFlag, contextLinking, info, subscriptionId, bookmarkId, false,
                    0, null, 0, null, contextualLinking);
    }

    @Override
    public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
            String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
            int dossierExecutionFlag, boolean contextLinking, PersonalViewExecutionInfo info, String subscriptionId,
            String bookmarkId, boolean contextualLinking, boolean autoSaveManipsOff) throws MSTRWebAPIException
    {
		// Same defaults as the overload above, except autoSaveManipsOff is passed through.
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                msgID, resultCode, mid, nk, dossierExecutionFlag, contextLinking, info, subscriptionId, bookmarkId,
                autoSaveManipsOff, 0, null, 0, null, contextualLinking);
    }
    
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
	        String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
	        int dossierExecutionFlag, boolean contextLinking, PersonalViewExecutionInfo info, String subscriptionId,
	        String bookmarkId, boolean autoSaveManipsOff, int calculationMode) throws MSTRWebAPIException
	{
		// bookmarkIds is null; contextualLinking later defaults to false.
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                msgID, resultCode, mid, nk, dossierExecutionFlag, contextLinking, info, subscriptionId, bookmarkId,
                autoSaveManipsOff, calculationMode, null);
	}

	// exex defaults to 0, which keeps exefxt out of the ro start tag.
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
	        String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
	        int dossierExecutionFlag, boolean contextLinking, PersonalViewExecutionInfo info, String subscriptionId,
	        String bookmarkId, boolean autoSaveManipsOff, int calculationMode, String[] bookmarkIds)
	        throws MSTRWebAPIException
	{
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                msgID, resultCode, mid, nk, dossierExecutionFlag, contextLinking, info, subscriptionId, bookmarkId,
                autoSaveManipsOff, calculationMode, bookmarkIds, 0);
	}

	// appId defaults to null and contextualLinking to false; the boolean passed here binds to
	// contextualLinking, the last parameter of the full overload.
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
	        String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
	        int dossierExecutionFlag, boolean contextLinking, PersonalViewExecutionInfo info, String subscriptionId,
	        String bookmarkId, boolean autoSaveManipsOff, int calculationMode, String[] bookmarkIds, int exex)
	        throws MSTRWebAPIException
	{
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                msgID, resultCode, mid, nk, dossierExecutionFlag, contextLinking, info, subscriptionId, bookmarkId,
                autoSaveManipsOff, calculationMode, bookmarkIds, exex, null, false);
	}

	// contextualLinking is fixed to false here, so this overload never produces the rpt and rid
	// form.
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
	        String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
	        int dossierExecutionFlag, boolean contextLinking, PersonalViewExecutionInfo info, String subscriptionId,
	        String bookmarkId, boolean autoSaveManipsOff, int calculationMode, String[] bookmarkIds, int exex,
	        String appId) throws MSTRWebAPIException
	{
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, extendableParams, xslt, sourceDirectory,
                msgID, resultCode, mid, nk, dossierExecutionFlag, contextLinking, info, subscriptionId, bookmarkId,
                autoSaveManipsOff, calculationMode, bookmarkIds, exex, appId, false);
	}
	
	// Full Execute. It validates both wrappers, builds one ro command, sends it and records the
	// reply's message ID and job ID. It then checks the result code and the leading reply int, and
	// returns an empty string. What goes inside ro depends first on mid and nk, then on
	// contextLinking and contextualLinking.
	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags, String promptAnswers, String extendableParams,
	        String xslt, String sourceDirectory, StringWrapper msgID, IntWrapper resultCode, String mid, String nk,
	        int dossierExecutionFlag, boolean contextLinking, PersonalViewExecutionInfo info, String subscriptionId, String bookmarkId,
	        boolean autoSaveManipsOff, int calculationMode, String[] bookmarkIds, int exex, String appId, boolean contextualLinking)
	        throws MSTRWebAPIException
	{
	    String result = null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, objectID, EnumValueFormatter.getString(execFlags, "com.ralrerix.webapi.EnumDSSXMLDocExecutionFlags"),
	            EnumValueFormatter.getString(resFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), promptAnswers, extendableParams,
	            xslt, null, null
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "Execute", "ENTRY", args);
	    }

	    try
	    {
	        CDSSXMLCommand command;
	        CDSSMsg msg;
	        String errorText;
	        int res;

	        // Both wrappers are required because each is written on the success path, and msgID is
	        // written even before the result code check.
	        if (resultCode == null || msgID == null)
	        {
	            MSTRWebAPIException ex = new MSTRWebAPIException("Null wrapper object passed to Execute function.");
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "Execute", "EXCEPTION", ex);
	            throw ex;
	        }

	        command = new CDSSXMLCommand();
	        command.OpenCommand();
	        // The ro start tag collects every shared attribute before the branch below. Each
	        // branch must therefore add its own attributes and close the tag itself.
	        command.OpenTag("ro");
	        command.SessionID(sessionID);
	        // Each optional attribute is written only when it differs from its default, so a plain
	        // call sends just the session and exef.
	        if (autoSaveManipsOff)
	            command.Attribute("auto_save_manips_off", 1);
	        if (calculationMode != 0)
	            command.Attribute("evaluation_level", calculationMode);
	        if (exex != 0)
	        	command.Attribute("exefxt", exex);
	        // Passing info is not enough on its own: its allow-partial setting must also be true
	        // for apply_manipulation_mode to be sent.
	        if (info != null && info.getAllowPartialExecution())
	            command.Attribute("apply_manipulation_mode", 1);
			if (StringUtils.isNotEmpty(subscriptionId))
				command.Attribute("subscription_id", subscriptionId, false);
			if (StringUtils.isNotEmpty(appId))
				command.Attribute("app_id", appId, false);
	        // With both nk and mid present, the request targets an existing message. No doc body,
	        // XSL or source directory is sent, and promptAnswers is not used. dossier_flags is
	        // only ever sent on this path.
	        if (nk != null && mid != null)
	        {   
	            // mid and nk are checked only for null, not for emptiness, so empty strings still
	            // select this branch.
	            command.Attribute("mid", mid, false);
	            command.Attribute("nk", nk, false);
	            command.Attribute("exef", execFlags);
	            if(dossierExecutionFlag != 0){
	            	command.Attribute("dossier_flags", dossierExecutionFlag);
	            }
	            command.CloseTag();
	            // On this path the extendable params are the only child content of ro.
	            appendExtendableParams(sessionID, extendableParams, command);
	        }
	        else
	        {
	            // exef is sent on both branches; on this one it is the last attribute before the
	            // tag closes.
	            command.Attribute("exef", execFlags);
	            command.CloseTag();
	            // contextualLinking only counts when contextLinking is false. In that case the
	            // object goes out as a report ID (rpt/rid) instead of a doc element, and neither
	            // prompt answers nor bookmarks are sent.
	            if (!contextLinking && contextualLinking)
	            {
	            	createInMemoryDossierWithContextualLinking(command, objectID);
	            }
	            else
	            {
	            	createInMemoryDossier(command, contextLinking, objectID, bookmarkId, bookmarkIds, promptAnswers);
	            }
	            // The XSL and the source directory are only sent when a new instance is built, not
	            // on the nk/mid path.
	            if (xslt != null && xslt.length() > 0)
	            {
	                command.OpenTag("xsl");
	                command.CloseTag();
	                command.Node(xslt);
	                command.CloseNode("xsl");
	            }
	            appendExtendableParams(sessionID, extendableParams, command);
	            // sourceDirectory is appended last, as raw content after the extendable params,
	            // and is skipped when null or empty.
	            if (StringUtils.isNotEmpty(sourceDirectory))
	                command.Node(sourceDirectory);
	        }
	        // Both branches leave ro open, so everything either one appends ends up inside this
	        // single element.
	        command.CloseNode("ro");

	        command.CloseCommand();

	        msg = CDSSMsg.getInstance();

	        // Every ordinary request in this class passes 0 as the third argument; only the
	        // streaming call adds a fourth argument and only the save methods add a timeout.
	        command.Execute(sessionID, msg, 0);

	        // The message ID and job ID are stored before the result code is checked. msgID and
	        // getJobID therefore reflect this call even when it throws.
	        msgID.setString(msg.getMessageID());
	        setJobID(msg.getJobID());
	        res = msg.getResultCode();
	        if (res < 0)
	        {
	            throw apiException(sessionID, msg, res, "Execute");
	        }
	        resultCode.setInt(res);

	        msg.MsgBegin();
	        // A nonzero leading int fails the call with a fixed error code, even after a
	        // non-negative result code. The reply body is never returned from here; results are
	        // fetched later through msgID.
	        if (msg.UnPackInt() != 0)
	        {
	            // The fixed code serves two purposes: it looks up the localized message through
	            // ErrorMsgLib, and it becomes the exception's code. Callers can tell this case
	            // from a server-sent code by its value.
	            errorText = ErrorMsgLib.getAndFormatString(-2147205473);
	            MSTRWebAPIException ex = new MSTRWebAPIException(errorText, -2147205473);
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "Execute", "EXCEPTION", ex);
	            throw ex;
	        }

			// Result code 27 is not an error. When personal view info is given, it only marks that
			// info as a partial execution.
			if (res == 27 && info != null)
                info.setIsPartialExecution(true);
			
			// A successful Execute always returns an empty string.
			result = "";
		}
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "Execute", "RETURN", new Object[]
	                { msgID, resultCode, result });
	        }
	    }
	    return result;
	}

	// With useBookmarks, the object goes as object_id, plus an optional single bkid and an
	// optional bmids list; both can be sent together. Otherwise it goes as doid and no bookmarks
	// are sent. Non-empty prompt answers are added in both cases.
	private void createInMemoryDossier(CDSSXMLCommand command, boolean useBookmarks, String objectID, String bookmarkId,
			String[] bookmarkIds, String promptAnswers)
	{
		command.OpenTag("doc");
		command.CloseTag();
		if (useBookmarks)
		{
			command.OpenTag("object_id");
			command.CloseTag();
			command.Node(objectID);
			command.CloseNode("object_id");
		    if (StringUtils.isNotEmpty(bookmarkId))
		    {
		    	command.OpenTag("bkid");
		    	command.CloseTag();
		    	command.Node(bookmarkId);
		    	command.CloseNode("bkid");
		    }
			if (bookmarkIds != null && bookmarkIds.length > 0)
			{
				command.OpenTag("bmids");
				command.CloseTag();
				// Bookmark IDs are written in array order, each as its own bkid element inside
				// bmids. When useBookmarks is false, the array is ignored.
				for (String id : bookmarkIds)
				{
					command.OpenTag("bkid");
					command.CloseTag();
					command.Node(id);
					command.CloseNode("bkid");
				}
				command.CloseNode("bmids");
			}
		}
		else
		{
			command.OpenTag("doid");
			command.CloseTag();
			command.Node(objectID);
			command.CloseNode("doid");
		}
		// Prompt answers come after the object and bookmark elements but still inside doc, on both
		// the object_id and the doid forms.
		if (promptAnswers != null && promptAnswers.length() > 0)
		{
			command.OpenTag("pan");
		    command.CloseTag();
		    command.Node(promptAnswers);
		    command.CloseNode("pan");
		}
		command.CloseNode("doc");
	}

	// Builds a report element carrying only the object ID.
	private void createInMemoryDossierWithContextualLinking(CDSSXMLCommand command, String objectID)
	{
		command.OpenTag("rpt");
		command.CloseTag();
		command.OpenTag("rid");
		command.CloseTag();
		command.Node(objectID);
		command.CloseNode("rid");
		command.CloseNode("rpt");
	}
	
	// Forwards to the report server's static helper, so document and report commands format
	// extendable parameters the same way. It can throw MSTRWebAPIException, which every caller
	// here lets propagate.
	private void appendExtendableParams(String sessionID, String extendableParams, CDSSXMLCommand command) throws MSTRWebAPIException
	{
		CDSSXMLReportServer.appendExtendableParams(sessionID, extendableParams, command);
	}

	@Override
	public String Execute(String sessionID, String objectID, int execFlags, int resFlags,
			String promptAnswers, String xslt, StringWrapper msgID, IntWrapper resultCode)
			throws MSTRWebAPIException
	{
		// extendableParams defaults to an empty string.
		return Execute(sessionID, objectID, execFlags, resFlags, promptAnswers, "", xslt, msgID, resultCode);
	}

	public String ExecuteDynamicDoc(String sessionID, String objectID, int execFlags, int resFlags,
			String promptAnswers, String extendableParams, String xslt, StringWrapper msgID, IntWrapper resultCode)
			throws MSTRWebAPIException
	{
		MSTRWebAPIException ex = new MSTRWebAPIException("Function IDSSXMLDocumentServer:ExecuteDynamicDoc is not implemented.");
		Log.logger.logp(Level.SEVERE, CLASSNAME, "ExecuteDynamicDoc", "EXCEPTION", ex);
		throw ex;
    }

	// fetchFlags defaults to 0, so fg is left out of grt.
	@Override
	public String GetExecutionResults(String sessionID, String mid, int resFlags, String xslt,
			IntWrapper resultCode) throws MSTRWebAPIException
	{
		return GetExecutionResults(sessionID, mid, resFlags, xslt, 0, resultCode);
	}

	// Reads the results of message mid with a grt command. It returns the reply text, or an empty
	// string when the reply carries no data. resultCode is mandatory and is written only after a
	// non-negative code.
	@Override
	public String GetExecutionResults(String sessionID, String mid, int resFlags, String xslt, int fetchFlags,
			IntWrapper resultCode) throws MSTRWebAPIException
	{
	    String result = null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, EnumValueFormatter.getString(resFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), xslt, null
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResults", "ENTRY", args);
	    }
		try
		{
			CDSSXMLCommand command;
			CDSSMsg msg;
			int res;

			if (resultCode == null)
			{
	            MSTRWebAPIException ex = new MSTRWebAPIException(
	                    "Null wrapper object passed to GetExecutionResults function.");
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "GetExecutionResults", "EXCEPTION", ex);
	            throw ex;
			}

			command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("grt");
			command.SessionID(sessionID);
			command.Attribute("mid", mid, false);
			// resf is always sent, even when it is 0, while fg is left out at 0.
			command.Attribute("resf", resFlags);
			if (fetchFlags != 0)
			{
				command.Attribute("fg", fetchFlags);
			}
			command.CloseTag();
			// A non-empty xslt goes inside its own xsl element; null and empty values are skipped
			// alike.
			if (xslt != null && xslt.length() > 0)
			{
				command.OpenTag("xsl");
				command.CloseTag();
				command.Node(xslt);
				command.CloseNode("xsl");
			}
			command.CloseNode("grt");
			command.CloseCommand();
			msg = CDSSMsg.getInstance();

			command.Execute(sessionID, msg, 0);
			res = msg.getResultCode();
			if (res < 0)
			{
				throw apiException(sessionID, msg, res, "GetExecutionResults");
			}
			resultCode.setInt(res);
			// isThereData decides between unpacking and returning an empty string, so a success
			// without data never calls MsgBegin.
			if (msg.isThereData())
			{
				msg.MsgBegin();
				result = msg.UnPackString();
			}
			else
				result = "";
		}
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResults", "RETURN", new Object[]
	                { resultCode, result });
	        }
	    }

		return result;
	}

	@Override
	public String GetPromptAnswer(String sessionID, String mid) throws MSTRWebAPIException
	{
		// An empty extendData adds no node to the request.
		return GetPromptAnswerEx(sessionID, mid, "");
	}

	// Sends a gpa command for message mid and returns the reply text as it is. Unlike most readers
	// here, it unpacks without checking isThereData, and it reports no result code to the caller.
	@Override
	public String GetPromptAnswerEx(String sessionID, String mid, String extendData)
			throws MSTRWebAPIException
	{
	    String result = null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, extendData
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "GetPromptAnswerEx", "ENTRY", args);
	    }

		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gpa");
			command.SessionID(sessionID);
			command.Attribute("mid", mid, false);
			command.CloseTag();
			// extendData is appended as raw XML inside gpa.
			if ((extendData != null) && (extendData.length() > 0))
			{
				command.Node(extendData);
			}
			command.CloseNode("gpa");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			int res = msg.getResultCode();
			if (res < 0)
				throw apiException(sessionID, msg, res, "GetPromptAnswerEx");
			msg.MsgBegin();

			result = msg.UnPackString();
		}
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "GetPromptAnswerEx", "RETURN", result);
	        }
	    }

		return result;
	}

	// Forwards with an empty extendData, so the gpa element has no children.
	@Override
	public boolean HasPromptAnswer(String sessionID, String mid, StringWrapper promptInfo)
			throws MSTRWebAPIException
	{
		return HasPromptAnswerEx(sessionID, mid, promptInfo, "");
	}

	// Sends the same gpa request as GetPromptAnswerEx. Instead of returning the text, it stores it
	// in promptInfo and lets HasPromptAnswerHandler decide the boolean.
	@Override
	public boolean HasPromptAnswerEx(String sessionID, String mid, StringWrapper promptInfo,
			String extendData) throws MSTRWebAPIException
	{
		// success only feeds the RETURN log; it becomes false only on the special code below.
		boolean success = true;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, extendData
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "HasPromptAnswerEx", "ENTRY", args);
	    }

		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gpa");
			command.SessionID(sessionID);
			command.Attribute("mid", mid, false);
			command.CloseTag();
			if ((extendData != null) && (extendData.length() > 0))
			{
				command.Node(extendData);
			}
			command.CloseNode("gpa");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			int res = msg.getResultCode();
			if (res < 0)
			{
				// This one result code becomes false instead of an exception. Every other negative
				// code still throws.
				if (res == -2147271032)
				{
					success = false;
					return success;
				}
				throw apiException(sessionID, msg, res, "HasPromptAnswerEx");
			}
			msg.MsgBegin();

			// promptInfo must not be null: it receives the raw reply string before the handler
			// inspects it.
			promptInfo.setString(msg.UnPackString());
			// A new handler is created per call and reads the text back from promptInfo, so the
			// caller ends up with both the raw reply and the decision.
			HasPromptAnswerHandler promptHandler = new HasPromptAnswerHandler();

			return promptHandler.hasPromptAnswer(promptInfo.getString());
		}
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "HasPromptAnswerEx", "RETURN", new Object[]
	                { String.valueOf(success), promptInfo });
	        }
	    }
	}

	// Forwards with empty extraParams and xslt, so neither extendable params nor an xsl element is
	// added.
	@Override
	public String Refresh(String sessionID, String mid, int execFlags, int resFlags,
			String promptAnswers, String desiredTargets, IntWrapper resultCode)
			throws MSTRWebAPIException
	{
		return Refresh(sessionID, mid, execFlags, resFlags, promptAnswers, desiredTargets, "", "", resultCode);

	}

	// Keeps the given xslt and passes an empty extraParams, so only the xsl child can be added.
	@Override
	public String Refresh(String sessionID, String mid, int execFlags, int resFlags,
			String promptAnswers, String desiredTargets, String xslt, IntWrapper resultCode)
			throws MSTRWebAPIException
	{
		return Refresh(sessionID, mid, execFlags, resFlags, promptAnswers, desiredTargets, "", xslt, resultCode);
	}

	@Override
	public String Refresh(String sessionID, String mid, int execFlags, int resFlags,
			String promptAnswers, String desiredTargets, String extraParams, String xslt, IntWrapper resultCode)
			throws MSTRWebAPIException
	{
		// stid -1 is used when the caller gives none.
		return Refresh(sessionID, mid, -1, execFlags, resFlags, promptAnswers, desiredTargets, extraParams, xslt, resultCode);
	}

	// Full Refresh. It sends rfrs for an existing message with exef, resf and stid, then the
	// optional children, and returns the reply text or an empty string. resultCode is mandatory
	// and is written only after a non-negative code.
	@Override
	public String Refresh(String sessionID, String mid, int stid, int execFlags, int resFlags,
			String promptAnswers, String desiredTargets, String extraParams, String xslt, IntWrapper resultCode)
			throws MSTRWebAPIException
	{
	    String result = null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, String.valueOf(stid),
	            EnumValueFormatter.getString(execFlags, "com.ralrerix.webapi.EnumDSSXMLDocExecutionFlags"),
	            EnumValueFormatter.getString(resFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), promptAnswers, desiredTargets,
	            extraParams, xslt
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "Refresh", "ENTRY", args);
	    }

	    try
	    {
	        CDSSXMLCommand command;
	        CDSSMsg msg;
	        int res;

	        if (resultCode == null)
	        {
	            MSTRWebAPIException ex = new MSTRWebAPIException("Null wrapper object passed to Refresh function.");
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "Refresh", "EXCEPTION", ex);
	            throw ex;
	        }

	        command = new CDSSXMLCommand();
	        command.OpenCommand();
			command.OpenTag("rfrs");
	        command.SessionID(sessionID);
			command.Attribute("mid", mid, false);
			command.Attribute("exef", execFlags);
			command.Attribute("resf", resFlags);
	        // stid is always sent, including -1.
	        command.Attribute("stid", stid);
	        command.CloseTag();
	        // Child nodes go in a fixed order: extendable params, XSL, prompt answers, then
	        // desired targets as a raw node. Each is skipped when empty.
	        if (StringUtils.isNotEmpty(extraParams))
	            appendExtendableParams(sessionID, extraParams, command);
	        if (xslt != null && xslt.length() > 0)
			{
				command.OpenTag("xsl");
				command.CloseTag();
				command.Node(xslt);
				command.CloseNode("xsl");
			}
			if (promptAnswers != null && promptAnswers.length() > 0)
			{
				command.OpenTag("pan");
				command.CloseTag();
				command.Node(promptAnswers);
				command.CloseNode("pan");
			}
			if (!(desiredTargets == null) && desiredTargets.length() > 0)
				command.Node(desiredTargets);
			command.CloseNode("rfrs");

			command.CloseCommand();
	        msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);
	        res = msg.getResultCode();

	        if (res < 0)
	        {
	            throw apiException(sessionID, msg, res, "Refresh");
	        }
	        resultCode.setInt(res);

	        if (msg.isThereData())
	        {
	            msg.MsgBegin();
	            result = msg.UnPackString();
	        }
	        else
	            result = "";
	    }
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "Refresh", "RETURN", new Object[]
	                { resultCode, result });
	        }
	    }

	    return result;
	}

	// exex defaults to 0, so exefxt is omitted from rbd.
	@Override
	public String ReBuildDocument(String sessionID, String mid, int execFlags, int resFlags,
			String promptAnswers, int stid, String nk, String extendableParams,
			StringWrapper msgID, IntWrapper resultCode) throws MSTRWebAPIException
	{
		return ReBuildDocument(sessionID, mid, execFlags, resFlags, promptAnswers, stid, nk, extendableParams, msgID, resultCode, 0);
	}
	
	// Sends rbd to rebuild message mid. The reply's message ID reaches msgID through
	// MessageIDHelper, which is also given the request's mid, and the reply body, if any, is
	// returned as text.
	@Override
	public String ReBuildDocument(String sessionID, String mid, int execFlags, int resFlags,
			String promptAnswers, int stid, String nk, String extendableParams,
			StringWrapper msgID, IntWrapper resultCode, int exex) throws MSTRWebAPIException
	{
		// result starts empty rather than null, so the RETURN log shows an empty string when a
		// failure happens before unpacking.
		String result = "";

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, EnumValueFormatter.getString(execFlags, "com.ralrerix.webapi.EnumDSSXMLDocExecutionFlags"),
	            EnumValueFormatter.getString(resFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), promptAnswers, String.valueOf(stid),
	            nk, extendableParams
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "ReBuildDocument", "ENTRY", args);
	    }

	   try
	   {
	        CDSSXMLCommand command;
	        CDSSMsg msg;
	        int res;

	        // Both wrappers are required: msgID is written right after Execute, and resultCode
	        // after the code check.
	        if ((resultCode == null) || (msgID == null))
			{
	            MSTRWebAPIException ex = new MSTRWebAPIException("Wrapper object(s) set to null.");
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "ReBuildDocument", "EXCEPTION", ex);
	            throw ex;
			}

			command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("rbd");
			command.SessionID(sessionID);
			command.Attribute("mid", mid, false);
			command.Attribute("exef", execFlags);
			command.Attribute("resf", resFlags);
			// stid is always sent, with whatever value the caller passes, and exef and resf are
			// likewise always present.
			command.Attribute("stid", stid);
			if (exex != 0)
				command.Attribute("exefxt", exex);
			command.CloseTag();
			// promptAnswers and nk are appended as raw nodes, in this order, before the extendable
			// params.
			command.Node(promptAnswers);
			command.Node(nk);
            // The extendable params follow promptAnswers and nk inside rbd.
            appendExtendableParams(sessionID, extendableParams, command);
            command.CloseNode("rbd");

			command.CloseCommand();
			msg = CDSSMsg.getInstance();

			command.Execute(sessionID, msg, 0);
            // The message ID and the job ID are written before the result code is checked, so they
            // reflect this call even when it throws.
            MessageIDHelper.setString(msgID, msg.getMessageID(), mid);
            // The result code is read before the job ID is stored, the reverse of Execute. Both
            // still happen before the negative check.
            res = msg.getResultCode();
            setJobID(msg.getJobID());
            if (res < 0)
			{
				throw apiException(sessionID, msg, res, "ReBuildDocument");
			}
			resultCode.setInt(res);
			if (msg.isThereData())
			{
				msg.MsgBegin();
				// A reply that cannot be unpacked as a string gives an empty result; only a
				// negative result code throws.
				try
				{
					result = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					result = "";
				}
			}
			else
				result = "";
				
		}
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "ReBuildDocument", "RETURN", new Object[]
	                { msgID, resultCode, result });
	        }
	    }

	    return result;
	}

	// extraXML defaults to null, so no extra node is written.
	@Override
	public String SaveAs(String sessionID, String mid, String folderID, String documentName,
			String documentDescription, int fg, int stid) throws MSTRWebAPIException
	{
		return SaveAs(sessionID, mid, folderID, documentName, documentDescription, fg, stid, null);
	}

	// resultCode defaults to null, which the full SaveAs accepts and simply does not write.
	@Override
	public String SaveAs(String sessionID, String mid, String folderID, String documentName,
			String documentDescription, int fg, int stid, String extraXML) throws MSTRWebAPIException
	{
		return SaveAs(sessionID, mid, folderID, documentName, documentDescription, fg, stid, extraXML, null);
	}
	
	@Override
	public String SaveAs(String sessionID, String mid, String folderID, String documentName,
			String documentDescription, int fg, int stid, String extraXML, IntWrapper resultCode)
			throws MSTRWebAPIException
	{
	    // A timeout of -1 selects the untimed Execute below.
	    return SaveAs(sessionID, mid, folderID, documentName, documentDescription, fg, stid, extraXML, resultCode, -1);
	}

	// Saves message mid as a report in folderID through a dsvas command. It returns the reply
	// text, or an empty string when there is no data. resultCode is optional and receives only
	// non-negative codes. A negative code is logged and thrown.
	@Override
	public String SaveAsReport(String sessionID, String mid, String folderID, String documentName,
			String documentDescription, int fg, int stid, IntWrapper resultCode, int timeout)
			throws MSTRWebAPIException
	{

	    String result = null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, folderID, documentName, documentDescription,
	            EnumValueFormatter.getString(fg, "com.ralrerix.webapi.EnumDSSXMLDocSaveAsFlags")
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "SaveAsReport", "ENTRY", args);
	    }

	    try
	    {
	        CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        command.OpenTag("dsvas");
	        command.SessionID(sessionID);
	        command.Attribute("mid", mid, false);
	        // mid and folderID are always sent. The name and description that follow take true as
	        // the third Attribute argument, where IDs take false.
	        command.Attribute("fdid", folderID, false);
	        // A report save uses rptn, rptd and rptfg, where a document save uses docn, docd and
	        // fg.
	        command.Attribute("rptn", documentName, true);
	        command.Attribute("rptd", documentDescription, true);
	        command.Attribute("rptfg", fg);
	        command.Attribute("stid", stid);
	        command.CloseTag();
	        command.CloseNode("dsvas");
	        command.CloseCommand();
	        CDSSMsg msg = CDSSMsg.getInstance();

	        // A positive timeout uses the timed Execute; zero or a negative value uses the default
	        // call.
	        if (timeout > 0)
	        {
	            command.Execute(sessionID, msg, 0, false, timeout);
	        }
	        else
	        {
	            command.Execute(sessionID, msg, 0);
	        }
	        int res = msg.getResultCode();
	        if (res < 0)
	        {
	            // getException is used rather than apiException so this method can choose the log
	            // level before throwing.
	            MSTRWebAPIException ex = getException(sessionID, msg, res);
	            // This one code is logged as a warning instead of severe, but it is still thrown.
	            if (-2147217373 == res)
	            {
	                Log.logger.logp(Level.WARNING, CLASSNAME, "SaveAsReport", "EXCEPTION", ex);
	            }
	            else
	            {
	                Log.logger.logp(Level.SEVERE, CLASSNAME, "SaveAsReport", "EXCEPTION", ex);
	            }

	            throw ex;
	        }
	        else
	        {
	            // resultCode is optional here, unlike the execution methods, which reject a null
	            // wrapper.
	            if (resultCode != null)
	            {
	                resultCode.setInt(res);
	            }
	        }

	        if (msg.isThereData())
	        {
	            msg.MsgBegin();
	            result = msg.UnPackString();
	        }
	        else
	            result = "";
	    }
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "SaveAsReport", "RETURN", result);
	        }
	    }

	    return result;
	}
	
	// Full SaveAs. It sends the same request shape as SaveAsReport, but with docn, docd and fg,
	// plus an optional extra node. The timeout rule is the same: the shorter overloads pass -1, so
	// the untimed call is used unless a caller gives a positive timeout.
	@Override
	public String SaveAs(String sessionID, String mid, String folderID, String documentName,
			String documentDescription, int fg, int stid, String extraXML, IntWrapper resultCode, int timeout)
			throws MSTRWebAPIException
	{

	    String result = null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, folderID, documentName, documentDescription,
	            EnumValueFormatter.getString(fg, "com.ralrerix.webapi.EnumDSSXMLDocSaveAsFlags")
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "SaveAs", "ENTRY", args);
	    }

	    try
	    {
	        CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        command.OpenTag("dsvas");
	        command.SessionID(sessionID);
	        command.Attribute("mid", mid, false);
	        command.Attribute("fdid", folderID, false);
	        command.Attribute("docn", documentName, true);
	        command.Attribute("docd", documentDescription, true);
	        command.Attribute("fg", fg);
	        command.Attribute("stid", stid);
	        command.CloseTag();
	        // extraXML is appended as a raw node only when non-empty.
	        if (StringUtils.isNotEmpty(extraXML))
	            command.Node(extraXML);
	        command.CloseNode("dsvas");
	        command.CloseCommand();
	        CDSSMsg msg = CDSSMsg.getInstance();

	        if (timeout > 0)
	        {
	            command.Execute(sessionID, msg, 0, false, timeout);
	        }
	        else
	        {
	            command.Execute(sessionID, msg, 0);
	        }
	        int res = msg.getResultCode();
	        if (res < 0)
	        {
	            MSTRWebAPIException ex = getException(sessionID, msg, res);
	            // As in SaveAsReport, this code is logged as a warning and still thrown.
	            if (-2147217373 == res)
	            {
	                Log.logger.logp(Level.WARNING, CLASSNAME, "SaveAs", "EXCEPTION", ex);
	            }
	            else
	            {
	                Log.logger.logp(Level.SEVERE, CLASSNAME, "SaveAs", "EXCEPTION", ex);
	            }

	            throw ex;
	        }
	        else
	        {
	            if (resultCode != null)
	            {
	                resultCode.setInt(res);
	            }
	        }
	        
	        if (msg.isThereData())
	        {
	            msg.MsgBegin();
	            result = msg.UnPackString();
	        }
	        else
	            result = "";
	    }
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "SaveAs", "RETURN", result);
	        }
	    }

	    return result;
	}

	// Saves message mid as a segment with a saseg command and returns the reply text, or an empty
	// string. There is no result code parameter, so a non-negative code is not reported to the
	// caller.
	@Override
	public String SaveAsSegment(String sessionID, String mid, String folderID, String segmentName,
			String segmentDescription, int fg, String nodeKey) throws MSTRWebAPIException
	{
	    String result = null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, folderID, segmentName, segmentDescription,
	            EnumValueFormatter.getString(fg, "com.ralrerix.webapi.EnumDSSXMLDocSaveAsFlags"), nodeKey
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "SaveAsSegment", "ENTRY", args);
	    }

	    try
	    {
	        CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
			command.OpenTag("saseg");
	        command.SessionID(sessionID);
	        command.Attribute("mid", mid, false);
	        // nk and fdid are left out when empty, while name and description are always sent.
	        if (StringUtils.isNotEmpty(nodeKey))
	            command.Attribute("nk", nodeKey, false);
	        if (StringUtils.isNotEmpty(folderID))
	            command.Attribute("fdid", folderID, false);
	        command.Attribute("n", segmentName, true);
	        command.Attribute("des", segmentDescription, true);
	        // fg is always sent, including when it is 0.
	        command.Attribute("fg", fg);
	        command.CloseTag();
			command.CloseNode("saseg");
	        command.CloseCommand();
	        CDSSMsg msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);
	        int res = msg.getResultCode();
	        if (res < 0)
	        {
	            // The same code is logged as a warning here; every negative code is thrown.
	            MSTRWebAPIException ex = getException(sessionID, msg, res);
	            if (-2147217373 == res)
	            {
	                Log.logger.logp(Level.WARNING, CLASSNAME, "SaveAsSegment", "EXCEPTION", ex);
	            }
	            else
	            {
	                Log.logger.logp(Level.SEVERE, CLASSNAME, "SaveAsSegment", "EXCEPTION", ex);
	            }

	            throw ex;
	        }

	        if (msg.isThereData())
	        {
	            msg.MsgBegin();
	            result = msg.UnPackString();
	        }
	        else
	            result = "";
	    }
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "SaveAsSegment", "RETURN", result);
	        }
	    }

	    return result;
	}

	@Override
	public String GetExecutionResultsEx(String sessionID, String mid, int resFlags, int stid,
			String extendData, IntWrapper resultCode) throws MSTRWebAPIException
	{
		// fetchFlags defaults to 0, so fg is not sent.
		return GetExecutionResultsEx(sessionID, mid, resFlags, stid, 0, extendData, resultCode);
	}

	// Reads results through a grtex command built by getGetExecResCommand. It returns the reply
	// text, or an empty string without data; resultCode is mandatory and is written only after a
	// non-negative code.
	@Override
	public String GetExecutionResultsEx(String sessionID, String mid, int resFlags, int stid,
			int fetchFlags, String extendData, IntWrapper resultCode) throws MSTRWebAPIException
	{
	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, EnumValueFormatter.getString(resFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"),
	            String.valueOf(stid), extendData
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsEx", "ENTRY", args);
	    }

	    // result starts empty, so the RETURN log shows an empty string when a failure happens
	    // first.
	    String result = "";
	    try
		{
		    CDSSXMLCommand getExecResCommand;
		    if(resultCode == null)
            {
                MSTRWebAPIException e= new MSTRWebAPIException(
                        "Null wrapper object passed to GetExecutionResults function.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "GetExecutionResultsEx", "EXCEPTION", e);
                throw e;
            }
		    // GetExecutionResultsAsStream uses the same builder, so both methods send an identical
		    // grtex element; only the way the reply is read differs.
		    getExecResCommand = getGetExecResCommand(sessionID, mid, resFlags, stid, fetchFlags, extendData);
			CDSSMsg msg = CDSSMsg.getInstance();
			getExecResCommand.Execute(sessionID, msg, 0);
			int res = msg.getResultCode();
			if(res<0)
            {
                throw apiException(sessionID, msg, res, "GetExecutionResultsEx");
            }
            resultCode.setInt(res);
	        if (msg.isThereData())
	        {
	            msg.MsgBegin();
	            result = msg.UnPackString();
	        }
	        else
	          result = "";

		}
	    finally
		{
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsEx", "RETURN", new Object[]
	                { resultCode, result });

	            // At FINEST, a new RuntimeException is logged only to record the call stack; it is
	            // never thrown.
	            if (Log.logger.isLoggable(Level.FINEST))
	            {
	                Log.logger.logp(Level.FINEST, CLASSNAME, "GetExecutionResultsEx", "EXCEPTION",
	                        new RuntimeException());
	            }
	        }
		}

		return result;
	}

	// Shared by every GetExecutionResultsAsStream call on this instance; see the release step
	// there.
	private CResultsAsStream resultStream;
	
	// fetchFlags defaults to 0, so fg is not sent.
	@Override
    public IResultsAsStream GetExecutionResultsAsStream(String sessionID, String mid,
			int resultFlag, int stid, String extendData) throws MSTRWebAPIException 
	  {
	    return GetExecutionResultsAsStream(sessionID, mid,
	            resultFlag, stid, extendData, 0);
	  }
	
	@Override
	public IResultsAsStream GetExecutionResultsAsStream(String sessionID, String mid,
			int resultFlag, int stid, String extendData, int fetchFlags) throws MSTRWebAPIException
	{
	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, EnumValueFormatter.getString(resultFlag, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"),
	            String.valueOf(stid), extendData
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsAsStream", "ENTRY", args);
	      }

	    // msg is obtained before the try so the finally block can read its result code and content
	    // length, even when the request fails.
	    CDSSMsg msg = CDSSMsg.getInstance();
	    try
	    {
 		    // Each instance keeps only one stream object. The previous call's connection is
 		    // released before the new request goes out, and the same CResultsAsStream is then
 		    // pointed at the new message. A caller must finish with an earlier returned stream
 		    // before calling this method again on the same instance.
 		    if (resultStream != null)
		        resultStream.releaseConnection();

	        // The command is built only after the earlier connection has been released, so a
	        // failure from here on still leaves the previous stream released.
	        CDSSXMLCommand getExecResCommand = getGetExecResCommand(sessionID, mid, resultFlag, stid, fetchFlags, extendData);

		    // Unlike the other requests in this class, Execute gets a fourth argument, true. The
		    // reply is not unpacked here; it is handed to the stream object for the caller.
		    getExecResCommand.Execute(sessionID, msg, 0, true);

		    int res = msg.getResultCode();
		    if (res < 0)
		     throw apiException(sessionID, msg, res, "GetExecutionResultsAsStream");

		    // The first successful call creates the stream. Later calls point the same object at
		    // the new message, so every stream this instance returns is one and the same object.
		    if (resultStream == null)
		        resultStream = new CResultsAsStream(msg);
		    else
		        resultStream.setMsg(msg);

		    return resultStream;
	    }
	    finally
	    {
	      if (Log.logger.isLoggable(Level.FINE))
	      {
	    	  // This runs on failure too, so it logs whatever result code and content length the
	    	  // message holds at that point.
	    	  Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsAsStream", "RETURN", new Object[] {
	          msg.getResultCode(), String.valueOf(msg.getContentLength())
	        });

	        if (Log.logger.isLoggable(Level.FINEST))
	        {
	          Log.logger.logp(Level.FINEST, CLASSNAME, "GetExecutionResultsAsStream", "EXCEPTION",
	            new RuntimeException());
	        }
	      }
	    }
	  }
	
  /**
   * Get a CDSSXMLCommand for the getExecutionResults
   * methods
   * @param sessionID The Session ID
   * @param mid The MID
   * @param resFlags The ResultFlags
   * @param stid The STID
   * @param extendData The xslt
   * @return a CDSSXMLCommand
   * @throws MSTRWebAPIException
   */
  private CDSSXMLCommand  getGetExecResCommand(String sessionID, String mid,
      int resFlags, int stid, String extendData) throws MSTRWebAPIException
  {
     return getGetExecResCommand(sessionID, mid, resFlags, stid, 0, extendData);
  }

  // Builds the grtex command shared by GetExecutionResultsEx and GetExecutionResultsAsStream. mid
  // and resf are always sent, fg only when nonzero, and extendData goes inside as raw content. The
  // command is returned closed and ready for Execute.
  private CDSSXMLCommand getGetExecResCommand(String sessionID, String mid,
                                              int resFlags, int stid,
                                              int fetchFlags, String extendData) throws MSTRWebAPIException
{
    CDSSXMLCommand command = new CDSSXMLCommand();
    command.OpenCommand();
    String tag = "grtex";
    command.OpenTag(tag);
    command.SessionID(sessionID);
    command.Attribute("mid", mid, false);
    command.Attribute("resf", resFlags);
    command.Attribute("stid", -1);
    // fg is only sent when nonzero.
    if (fetchFlags != 0) {
      command.Attribute("fg", fetchFlags);
    }

    command.CloseTag();
    // extendData is appended as raw XML inside grtex.
    if ((extendData != null) && (extendData.length() > 0))
    {
      command.Node(extendData);
    }
    command.CloseNode(tag);
    command.CloseCommand();
    return command;
  }

	// Sends gfd for message mid and returns the first binary block of the reply, or null when the
	// reply is under 72 bytes. resultCode is optional and ends at 1 when a payload follows.
	@Override
	public byte[] GetFormatData(String sessionID, String mid, int stid, int efFlag, String formatOption, 
			IntWrapper resultCode) throws MSTRWebAPIException
	{
		byte[] data=null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, String.valueOf(stid), String.valueOf(efFlag), formatOption
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "GetFormatData", "ENTRY", args);
	    }

		try
		{
			CDSSXMLCommand getFormatDataCommand = getGetFormatDataCommand(sessionID, mid, stid, efFlag,formatOption);
			CDSSMsg msg = CDSSMsg.getInstance();
			getFormatDataCommand.Execute(sessionID, msg, 0);
			int res = msg.getResultCode();
			if(res<0)
            {
                throw apiException(sessionID, msg, res, "GetFormatData");
            }
			if(resultCode!=null)
				resultCode.setInt(res);

            // A reply under 72 bytes returns null. A server code of 1 is then reported as 19. When
            // a payload follows, the wrapper is set to 1 whatever the server sent.
            if(msg.getSize()<72)
            {
                if(resultCode!=null&&resultCode.getInt()==1)
                    resultCode.setInt(19);
                return null;
            }
            if(resultCode!=null)
                resultCode.setInt(1);

			msg.MsgBegin();
			// The size field is read only to step past it before the block.
			msg.UnPackBinarySize();
			IntWrapper wsize=new IntWrapper();
			data = msg.UnPackBinary(wsize);

		} catch (MSTRWebAPIException e)
		{
			// Both exception kinds are logged with throwing and rethrown unchanged. The finally
			// block still logs data, which is null on failure.
			Log.logger.throwing(CLASSNAME, "GetFormatData",e);
			throw e;
		} catch (RuntimeException e)
		{
			Log.logger.throwing(CLASSNAME, "GetFormatData",e);
			throw e;
		}finally
		{
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "GetFormatData", "RETURN", data);
	        }
		}
		return data;
	}

    // Sends the same gfd request as GetFormatData but returns two blocks: data[0] holds the format
    // data, and data[1] the export information when the reply contains it. Short replies return
    // null instead of the array.
    @Override
    public byte[][] GetExportFormatData(String sessionID, String mid, int stid, int efFlag, String formatOption,
               IntWrapper resultCode) throws MSTRWebAPIException {
        // Both slots start null, so a missing second block leaves data[1] null while data[0] is
        // still returned.
        byte[][] data = {null, null};

        if (Log.logger.isLoggable(Level.FINE)) {
            String[] args = {sessionID, mid, String.valueOf(stid),
                    String.valueOf(efFlag), formatOption};
            Log.logger.logp(Level.FINE, CLASSNAME, "GetFormatData", "ENTRY", args);
        }

        try {
            CDSSXMLCommand getFormatDataCommand = getGetFormatDataCommand(sessionID, mid, stid, efFlag, formatOption);
            CDSSMsg msg = CDSSMsg.getInstance();
            getFormatDataCommand.Execute(sessionID, msg, 0);
            int res = msg.getResultCode();
            if(res < 0){
                throw apiException(sessionID, msg, res, "GetExportFormatData");
            }

            if(resultCode != null) {
                resultCode.setInt(res);
            }

            // A short reply returns null itself, not the two-element array.
            if(msg.getSize() < 72){
                if(resultCode != null && resultCode.getInt() == 1) {
                    resultCode.setInt(19);
                }
                return null;
            }

            if(resultCode != null) {
                resultCode.setInt(1);
            }

            msg.MsgBegin();
            msg.UnPackBinarySize();
            IntWrapper wsize = new IntWrapper();
            data[0] = msg.UnPackBinary(wsize);

            // read export information
            try{
                // Any exception while reading the second block is caught here, so a reply with
                // only one block still succeeds.
                msg.UnPackBinarySize();
                data[1] = msg.UnPackBinary(wsize);
            }
            catch (Exception exc){
            }

        } catch (MSTRWebAPIException e) {
            Log.logger.throwing(CLASSNAME, "GetExportFormatData",e);
            throw e;
        } catch (RuntimeException e) {
            Log.logger.throwing(CLASSNAME, "GetExportFormatData",e);
            throw e;
        }finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "GetExportFormatData", "RETURN", data);
            }
        }
        return data;
    }

    // Sends the gfd request and leaves the reply to the consumer attached to the message. Nothing
    // is returned and no result code is reported; only negative codes surface, as exceptions.
    @Override
	public void SendBinaryData(String sessionID, String mid, int stid, int efFlag, String formatOption,
			IContentConsumer consumer)  throws MSTRWebAPIException
	{
	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, String.valueOf(stid), String.valueOf(efFlag), formatOption
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "SendBinaryData", "ENTRY", args);
	    }

		try
		{

			CDSSXMLCommand getFormatDataCommand = getGetFormatDataCommand(sessionID, mid, stid, efFlag,formatOption);
			CDSSMsg msg = CDSSMsg.getInstance();
			// The consumer is attached before Execute; this method unpacks and returns nothing
			// itself.
			msg.setConsumer(consumer);
			getFormatDataCommand.Execute(sessionID, msg, 0);
			int res = msg.getResultCode();
			if(res<0)
            {
                throw apiException(sessionID, msg, res, "SendBinaryData");
            }
        }
		catch (MSTRWebAPIException e)
		{
			Log.logger.throwing(CLASSNAME, "SendBinaryData",e);
			throw e;
		} catch (RuntimeException e)
		{
			Log.logger.throwing(CLASSNAME, "SendBinaryData",e);
			throw e;
		}
		finally
		{
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "SendBinaryData", "RETURN");
	        }
		}
	}
	  /**
	   * Get a CDSSXMLCommand for the format data methods
	   * @param sessionID The Session ID
	   * @param mid The MID
	   * @param stid The STID
	   * @param efFlag The export format flag
	   * @param formatOption The format options XML
	   * @return a CDSSXMLCommand
	   * @throws MSTRWebAPIException
	   */
	  private CDSSXMLCommand  getGetFormatDataCommand(String sessionID, String mid,
	      																int stid, int efFlag, String formatOption)
	      																throws MSTRWebAPIException
	  {
		// Builds the gfd element shared by GetFormatData, GetExportFormatData and SendBinaryData.
		// mid, stid and ef are always sent, and formatOption follows as the only child.
		String tag = "gfd";
		CDSSXMLCommand command = new CDSSXMLCommand();
	    command.OpenCommand();
	    command.OpenTag(tag);
	    command.SessionID(sessionID);
	    command.Attribute("mid", mid, false);
	    command.Attribute("stid",stid);
	    command.Attribute("ef",efFlag);
	    command.CloseTag();
	    // formatOption is appended as a raw node after the opening tag is closed.
	    command.Node(formatOption);
	    command.CloseNode(tag);
	     command.CloseCommand();
	    return command;
	  }
    
	// Sends lg and returns one image. The reply is read in two ways. First it is read as an int
	// followed by a binary block. If that throws, a clone is read instead as a size field followed
	// by a block. resultCode follows the same 72-byte and 1-to-19 rule as the other binary
	// getters.
	@Override
	public byte[] LoadGraph(String sessionID, String mid, int stid, String rwnk, int index, 
			String graphType, int borderMode, String option, IntWrapper resultCode) throws MSTRWebAPIException
	{
		byte[] data=null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, String.valueOf(stid), rwnk, String.valueOf(index), graphType, String.valueOf(borderMode),option
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "LoadGraph", "ENTRY", args);
	    }

		try
		{
			CDSSXMLCommand loadGraphCommand = getLoadGraphCommand(sessionID, mid, stid, rwnk, index, graphType, borderMode,option);
			CDSSMsg msg = CDSSMsg.getInstance();
			loadGraphCommand.Execute(sessionID, msg, 0);
			int res = msg.getResultCode();
			if(res<0)
            {
                throw apiException(sessionID, msg, res, "LoadGraph");
            }
			if(resultCode!=null)
				resultCode.setInt(res);

            // Replies under 72 bytes carry no image and return null; a server code of 1 is then
            // reported as 19.
            if(msg.getSize()<72)
            {
                if(resultCode!=null&&resultCode.getInt()==1)
                    resultCode.setInt(19);
                return null;
            }
            if(resultCode!=null)
                resultCode.setInt(1);
            
			// The fallback below reads only msg1, which is set up from msg by Clone here, before
			// the first attempt reads msg. It also calls MsgBegin on msg1 before reading.
			CDSSMsg msg1 = CDSSMsg.getInstance();
			msg1.Clone(msg);
			
			IntWrapper graphLen = new IntWrapper();
			
			// Try if the result is graph with coordinate
			try{
				// First attempt: skip the leading int and read the block. If this succeeds, the
				// layout with coordinates came back, and that is noted at FINE.
				msg.MsgBegin();
				msg.UnPackInt();
				data = msg.UnPackBinary(graphLen);
				if (Log.logger.isLoggable(Level.FINE))
					Log.logger.logp(Level.FINE, CLASSNAME, "LoadGraph", "Get graph with coordinates unexpectly");
				
			}catch (MSTRWebAPIException e){
				// unable to get graph with coordinate, get the normal image instead
				msg1.MsgBegin(); 
				// Fallback: the clone is read from its start, the size field is skipped, and the
				// block is returned as the image.
				msg1.UnPackBinarySize();
				IntWrapper wsize = new IntWrapper();
				data = msg1.UnPackBinary(wsize);
			}

		} catch (MSTRWebAPIException e)
		{
			Log.logger.throwing(CLASSNAME, "LoadGraph",e);
			throw e;
		} catch (RuntimeException e)
		{
			Log.logger.throwing(CLASSNAME, "LoadGraph",e);
			throw e;
		}finally
		{
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "LoadGraph", "RETURN", data);
	        }
		}
		return data;
	}
	
	//Load the graph, image and coordinates return
	@Override
	public byte[][] LoadGraphData(String sessionID, String mid, int stid, String rwnk, int index, 
			String graphType, int borderMode, String option, IntWrapper resultCode) throws MSTRWebAPIException
	{		
		// Slot 0 receives the first block and slot 1 the second. Slot 1 stays null when the reply
		// ends after the first block.
		byte[][] data = new byte[2][];

			if (Log.logger.isLoggable(Level.FINE))
		    {
		        String[] args =
		        {
		            sessionID, mid, String.valueOf(stid), rwnk, String.valueOf(index), graphType, String.valueOf(borderMode), option
		        };
		        Log.logger.logp(Level.FINE, CLASSNAME, "LoadGraphData", "ENTRY", args);
		    }

			try
			{
				CDSSXMLCommand loadGraphCommand = getLoadGraphCommand(sessionID, mid, stid, rwnk, index, graphType, borderMode, option);
				CDSSMsg msg = CDSSMsg.getInstance();

				loadGraphCommand.Execute(sessionID, msg, 0);

				int res = msg.getResultCode();
				if(res<0)
	            {
	                throw apiException(sessionID, msg, res, "LoadGraphWithCoordinate");
	            }
				if(resultCode!=null)
					resultCode.setInt(res);

	            // Short replies give null, not an array, with the same 1-to-19 rule as the other
	            // binary getters.
	            if(msg.getSize()< 72)
	            {
	                if(resultCode!=null&&resultCode.getInt()==1)
	                    resultCode.setInt(19);
	                return null;
	            }
	            if(resultCode!=null)
                    resultCode.setInt(1);

				msg.MsgBegin();
				// This layout starts with an int before the first block, where GetFormatData reads
				// a binary size instead.
				msg.UnPackInt();
				IntWrapper wsize = new IntWrapper();
				data[0] = msg.UnPackBinary (wsize);
				// The second block is read only while data remains, so data[1] may be null.
				if(msg.isThereData()){
					data[1] = msg.UnPackBinary(wsize);
				}

			} catch (MSTRWebAPIException e)
			{
				Log.logger.throwing(CLASSNAME, "LoadGraphWithCoordinate",e);
				throw e;
			} catch (RuntimeException e)
			{
				Log.logger.throwing(CLASSNAME, "LoadGraphWithCoordinate",e);
				throw e;
			}finally
			{
		        if (Log.logger.isLoggable(Level.FINE))
		        {
		        	Log.logger.logp(Level.FINE, CLASSNAME, "LoadGraphWithCoordinate", "RETURN", data);
		        }
			}		
			return data;
	}
	
	// Sends the same lg request as the byte-array LoadGraph but leaves the reply to the consumer.
	// nodeKey fills the options position of the builder, so it is appended as raw content after
	// the image type.
	@Override
	public void LoadGraph(String sessionID, String mid, int stid, String rwnk, int index, String graphType, int borderMode,
			String nodeKey, IContentConsumer consumer )  throws MSTRWebAPIException
	{
	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, String.valueOf(stid), rwnk, String.valueOf(index), graphType, String.valueOf(borderMode), nodeKey
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "LoadGraph", "ENTRY", args);
	    }

	    // res starts at 0, so the RETURN log has a value even when Execute fails before a code is
	    // read.
	    int res = 0;
		try
		{

			CDSSXMLCommand loadGraphCommand = getLoadGraphCommand(sessionID, mid, stid, rwnk, index, graphType, borderMode,nodeKey);
			CDSSMsg msg = CDSSMsg.getInstance();
			// As with SendBinaryData, the consumer is attached before Execute and nothing is
			// unpacked here.
			msg.setConsumer(consumer);
			loadGraphCommand.Execute(sessionID, msg, 0);
			res = msg.getResultCode();
			if(res<0)
            {
                throw apiException(sessionID, msg, res, "LoadGraph");
            }
        }
		catch (MSTRWebAPIException e)
		{
			Log.logger.throwing(CLASSNAME, "LoadGraph",e);
			throw e;
		} catch (RuntimeException e)
		{
			Log.logger.throwing(CLASSNAME, "LoadGraph",e);
			throw e;
		}
		finally
		{
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "LoadGraph", "RETURN",res);
	        }
		}
	}
	/**
	 * Get a CDSSXMLCommand for the LoadGraph
	 * methods
	 * @param sessionID The Session ID
	 * @param mid The MID
	 * @param stid The STID
	 * @param rwnk The node key
	 * @param index The index of the graph
	 * @param imagetype The type of the image
	 * @param bw The image mode
	 * @param option The options XML
	 * @return a CDSSXMLCommand
	 * @throws MSTRWebAPIException
	 */
	private CDSSXMLCommand getLoadGraphCommand(String sessionID, String mid, int stid, 
			String rwnk, int index, String imagetype, int bw, String option) throws MSTRWebAPIException
	{
		// Builds the lg command shared by both LoadGraph forms and LoadGraphData. mid, stid and
		// imt are attributes; the image type, options, graph index and node key are children, in
		// that order.
		CDSSXMLCommand command = new CDSSXMLCommand();
	    command.OpenCommand();
	    String tag = "lg";
	    command.OpenTag(tag);
	    command.SessionID(sessionID);
	    command.Attribute("mid", mid, false);
	    command.Attribute("stid",stid);
	    // The border mode argument goes out under imt.
	    command.Attribute("imt", bw);
	    command.CloseTag();
	    // imagetype and option go out as raw nodes. The graph index goes as text inside rwgsi, and
	    // the node key inside rw_node_key.
	    command.Node(imagetype);
	    command.Node(option);
	    command.OpenTag("rwgsi");
	    command.CloseTag();
	    // The index is sent as decimal text, so index 3 becomes the text 3 inside rwgsi.
	    command.Node(String.valueOf(index));
	    command.CloseNode("rwgsi");
	    command.OpenTag("rw_node_key");
	    command.CloseTag();
	    command.Node(rwnk);
	    command.CloseNode("rw_node_key");
	    command.CloseNode(tag);
		command.CloseCommand();
	    return command;
	}

	// Forwards with a null control key, size options and view definition, so none of
	// rw_control_key, nk or rdv is sent.
	@Override
	public String GetDocumentDatasetElements(String sessionID, String mid, String dsid, 
			String attid, int objectType, String elementNodeKey, int fetchFlags, 
			int browseAxis, int viewIndex) throws MSTRWebAPIException
	{
		return GetDocumentDatasetElements(sessionID, mid, dsid, attid,objectType, elementNodeKey,
				fetchFlags, browseAxis, viewIndex, null, null, null);
	}
	
	// Keeps the control key and leaves the size options and view definition null.
	@Override
	public String GetDocumentDatasetElements(String sessionID, String mid, String dsid, 
																				String attid, int objectType, String elementNodeKey, 
																				int fetchFlags, int browseAxis, int viewIndex, 
																				String rwControlKey) throws MSTRWebAPIException
	{
		return GetDocumentDatasetElements(sessionID, mid, dsid, attid, objectType, elementNodeKey,
				fetchFlags, browseAxis, viewIndex, rwControlKey, null, null);
	}
	
	// useBrowseForm defaults to false, so use_browse_form is not sent.
	@Override
	public String GetDocumentDatasetElements(String sessionID, String mid, String dsid, String attid, 
			int objectType, String elementNodeKey, int fetchFlags, int browseAxis, 
			int viewIndex, String rwControlKey, String rwSizeOptions, String rdvXmlDef ) throws MSTRWebAPIException
	{
		return GetDocumentDatasetElements(sessionID, mid, dsid, attid, objectType, elementNodeKey,
				fetchFlags, browseAxis, viewIndex, rwControlKey, rwSizeOptions, rdvXmlDef, false);
	}
	
	// extraInfo defaults to an empty string, so no extra node follows the element node key.
	@Override
	public String GetDocumentDatasetElements(String sessionID, String mid, String dsid, String attid, 
	        int objectType, String elementNodeKey, int fetchFlags, int browseAxis, 
	        int viewIndex, String rwControlKey, String rwSizeOptions, String rdvXmlDef, boolean useBrowseForm) throws MSTRWebAPIException {
		return GetDocumentDatasetElements(sessionID, mid, dsid, attid, objectType, elementNodeKey,
										                  fetchFlags, browseAxis, viewIndex, rwControlKey,
										                  rwSizeOptions, rdvXmlDef, useBrowseForm, "");
	}
	
	// Sends gdde for a dataset object of message mid and returns the reply text. There is no
	// result code output. A negative code throws, and a reply that cannot be unpacked as text
	// gives an empty string.
	@Override
	public String GetDocumentDatasetElements(String sessionID, String mid, String dsid, String attid,
	        int objectType, String elementNodeKey, int fetchFlags, int browseAxis,
	        int viewIndex, String rwControlKey, String rwSizeOptions, String rdvXmlDef, boolean useBrowseForm,
	        		String extraInfo) throws MSTRWebAPIException
	{
		 if (Log.logger.isLoggable(Level.FINE))
		 {
		     String[] args =
		     {
		    		 sessionID, mid, dsid, attid, String.valueOf(objectType), elementNodeKey,
		         String.valueOf(browseAxis), String.valueOf(viewIndex)
		     };
		     Log.logger.logp(Level.FINE, CLASSNAME, "GetDocumentDatasetElements", "ENTRY", args);
		 }

		String result = "";
		 try
		 {
		     CDSSXMLCommand command;
		     String tag = "gdde";
		     command = new CDSSXMLCommand();
		     command.OpenCommand();
		     command.OpenTag(tag);
		     command.SessionID(sessionID);		     
		     command.Attribute("mid", mid, false);
		     command.Attribute("dsid", dsid, false);
		     command.Attribute("oid", attid, false);
		     // tp, bb, bc and fg are always sent, including when they are zero.
		     command.Attribute("tp", objectType);
		     command.Attribute("bb", browseAxis);
		     command.Attribute("bc", viewIndex);
		     command.Attribute("fg", fetchFlags);
		     // Optional attributes are sent only when set. rdv takes the definition XML as an
		     // attribute value.
		     if(useBrowseForm)
		     {
		         command.Attribute("use_browse_form", 1);
		     }
		     if(StringUtils.isNotEmpty(rwControlKey))
		         command.Attribute("rw_control_key", rwControlKey, false);
		     if (StringUtils.isNotEmpty(rdvXmlDef))
		         command.Attribute("rdv", rdvXmlDef, true);
		     // rwSizeOptions is sent under the attribute name nk.
		     if (StringUtils.isNotEmpty(rwSizeOptions))
		         command.Attribute("nk", rwSizeOptions, false);
		     command.CloseTag();
		     // elementNodeKey is always appended as a raw node; extraInfo only when non-empty.
		     command.Node(elementNodeKey);
                     
		     if (extraInfo != null && !extraInfo.equals("")) {
		     	command.Node(extraInfo);
		     }
							     
		     command.CloseNode(tag);
		     command.CloseCommand();

		     CDSSMsg msg = CDSSMsg.getInstance();
		     command.Execute(sessionID, msg, 0);
		     int res = msg.getResultCode();
		     if (res < 0)
		     {
		         throw apiException(sessionID, msg, res, "GetDocumentDatasetElements");
		     }
		     msg.MsgBegin();

		     // A reply that cannot be unpacked as a string yields an empty result.
		     try
		     {
		         result = msg.UnPackString();
		     }
		     catch (MSTRWebAPIException e)
		     {
		         result = "";
		     }            
		 }
		 finally
		 {
		      if (Log.logger.isLoggable(Level.FINE))
		      {
		    	  Log.logger.logp(Level.FINE, CLASSNAME, "GetDocumentDatasetElements", "RETURN", result);
		      }
		  }

		  return result;
	}

  @Override
  public String GetDocumentDatasetElements(String sessionID, String mid, String dsid, String attid, 
			int objectType, String elementNodeKey, int browseAxis, 
			int viewIndex) throws MSTRWebAPIException
  {  		
		// fetchFlags defaults to 0 and the control key, size options and view definition to null.
		return GetDocumentDatasetElements(sessionID, mid, dsid, attid, objectType, elementNodeKey, 
				0, browseAxis, viewIndex, null, null, null);
	}

	// Sends drl to drill from a node of message mid and stores the new message ID in newmid.
	// Nothing is returned and no result code is reported.
	@Override
	public void Drill(String sessionID, String mid,  String nodeKey, int stid,
			int drilloption, StringWrapper newmid) throws MSTRWebAPIException
	{
	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, nodeKey, String.valueOf(stid), String.valueOf(drilloption), null
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "Drill", "ENTRY", args);
	    }

		try
		{
		    CDSSXMLCommand command;
		    CDSSMsg msg;
		    int res;
		    String errorText;

			// newmid is the only wrapper checked here, because the new message ID is this method's
			// only output.
			if (newmid == null)
			{
			    MSTRWebAPIException ex = new MSTRWebAPIException("Null wrapper object passed to Drill function.");
			    Log.logger.logp(Level.SEVERE, CLASSNAME, "Drill", "EXCEPTION", ex);
			    throw ex;
			}

			command = new CDSSXMLCommand();

			command.OpenCommand();
			command.OpenTag("drl");
			command.SessionID(sessionID);
			command.Attribute("mid", mid, false);
			command.Attribute("stid", stid);
			command.Attribute("dopt", drilloption);
			command.CloseTag();
			// nodeKey is the only child of drl and is appended as raw content.
			command.Node(nodeKey);
			command.CloseNode("drl");
			command.CloseCommand();

			msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			// The new message ID is written before the result code is checked.
			MessageIDHelper.setString(newmid, msg.getMessageID(), mid);
			res = msg.getResultCode();
			if (res < 0)
			{
				throw apiException(sessionID, msg, res, "Drill");
			}

			msg.MsgBegin();
			// A nonzero leading int fails the drill with a fixed error code even after a
			// non-negative result code.
			if (msg.UnPackInt() != 0)
			{
				errorText = ErrorMsgLib.getAndFormatString(-2147205473);
				MSTRWebAPIException ex = new MSTRWebAPIException(errorText, -2147205473);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "Drill", "EXCEPTION", ex);
				throw ex;
			}
		}
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "Drill", "RETURN", newmid);
            }
        }
	}

	// Sends sade to save derived elements for an attribute of message mid. It returns the reply
	// text, or the method name when the reply has no data. A negative code becomes an exception
	// here, with its text read from the reply, instead of going through apiException.
	@Override
	public String SaveDerivedElements(String sessionID, String mid, String nodeKey, String attributeID, String formID, String elConfig, String desc, boolean run, IntWrapper resultcode) throws MSTRWebAPIException
	{
	    String result = null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, attributeID, formID, elConfig, desc, String.valueOf(run)
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "SaveDerivedElements", "ENTRY", args);
	    }

	    try
	    {
		String errorText;
		int res;

			if (resultcode == null)
			{
			      MSTRWebAPIException ex = new MSTRWebAPIException("Null wrapper object passed to SaveDerivedElements function.");
					Log.logger.logp(Level.SEVERE, CLASSNAME, "SaveDerivedElements", "EXCEPTION", ex);
					throw ex;
			}

			CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        command.OpenTag("sade");
	        command.SessionID(sessionID);
	        command.Attribute("mid", mid, false);
	        command.Attribute("nk", nodeKey, true);
	        command.Attribute("atid", attributeID, true);
	        command.Attribute("fdid", formID, true);
	        command.Attribute("n", elConfig, true);
	        if (StringUtils.isNotEmpty(desc))
	            command.Attribute("des", desc, true);
	        if (run)
	        {
	            // run adds fg with the value 2; without it fg is absent rather than 0.
	            command.Attribute("fg", 2);
	        }
	        // CloseNodeTag ends the start tag and the element together, so sade has no children.
	        command.CloseNodeTag();
	        command.CloseCommand();

	        CDSSMsg msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);

			res = msg.getResultCode();
			if (res < 0)
			{
				// On failure, the error text is read from the reply and falls back to the
				// localized text for the code.
				msg.MsgBegin();

				try
				{
	                errorText = msg.UnPackString();
				}
				catch (MSTRWebAPIException exp)
				{
					errorText = ErrorMsgLib.getAndFormatString(res);
				}

				MSTRWebAPIException ex = new MSTRWebAPIException(errorText, res);
					Log.logger.logp(Level.SEVERE, CLASSNAME, "SaveDerivedElements", "EXCEPTION", ex);
					throw ex;
			}
			resultcode.setInt(res);

			if (msg.isThereData())
			{
				msg.MsgBegin();
				result = msg.UnPackString();
			}
			else
	        {
	            // Without reply data the result is the literal method name, not an empty string.
	            result = "SaveDerivedElements";
	        }
	    }
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "SaveDerivedElements", "RETURN", new Object[]
	                { resultcode, result });
	        }
	    }

	    return result;
	}

    @Override
    public void SendExecutionResultsInBinary(String sessionID, String mid, int resultFlag, int stid,
                                             String extendData, IntWrapper resultCode,
                                             IContentConsumer consumer) throws MSTRWebAPIException
    {
        // fetchFlag defaults to 0 and binarySize to null, so neither fg nor mbs is sent.
        SendExecutionResultsInBinary(sessionID, mid, resultFlag, 0, stid, null, extendData, resultCode, consumer);
    }

    // extraParams defaults to null, so no extra attributes are added to gbr.
    @Override
    public void SendExecutionResultsInBinary(String sessionID, String mid,
                                                              int resultFlag, int fetchFlag, int stid, Integer binarySize, 
                                                              String extendData, IntWrapper resultCode,
                                                              IContentConsumer consumer) throws MSTRWebAPIException
    {
        SendExecutionResultsInBinary(sessionID, mid, resultFlag, fetchFlag, stid, binarySize, null,
                                                              extendData, resultCode, consumer);
    }
    
    // Wraps the static shared sender with logging. The sender writes resultCode, when given, even
    // for a negative code, before it throws.
    @Override
    public void SendExecutionResultsInBinary(String sessionID, String mid, int resultFlag, int fetchFlag, int stid, Integer binarySize, 
            HashMap<String,String> extraParams, String extendData, IntWrapper resultCode,
            IContentConsumer consumer) throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            String[] args =
            {
                sessionID, mid, String.valueOf(resultFlag), String.valueOf(stid), extendData
            };
            Log.logger.logp(Level.FINE, CLASSNAME, "SendExecutionResultsInBinary", "ENTRY", args);
        }
        
        try
        {
            SendExecutionResultsInBinaryShared(sessionID, mid, resultFlag, fetchFlag, stid, binarySize, extraParams,
                    extendData, resultCode, consumer);
        }
        catch (MSTRWebAPIException e)
        {
            Log.logger.throwing(CLASSNAME, "SendExecutionResultsInBinary", e);
            throw e;
        }
        catch (RuntimeException e)
        {
            Log.logger.throwing(CLASSNAME, "SendExecutionResultsInBinary", e);
            throw e;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "SendExecutionResultsInBinary", "RETURN");
            }
        }
    }

	// fetchFlag defaults to 0 and binarySize to null, so neither fg nor mbs is sent.
	@Override
    public byte[] GetExecutionResultsInBinary(String sessionID, String mid,
			int resultFlag,	int executeFlag, String extendData, IntWrapper resultCode) throws MSTRWebAPIException 
	  {
	    return GetExecutionResultsInBinary(sessionID, mid, resultFlag,
	            0, executeFlag, null, extendData, resultCode);
	  }
    
	// extraParams defaults to null, so gbr carries only its fixed and optional attributes.
	@Override
	public byte[] GetExecutionResultsInBinary(String sessionID, String mid, int resultFlag, int fetchFlag, int stid, Integer binarySize, 
			String extendData, IntWrapper resultCode) throws MSTRWebAPIException 
	{
		return GetExecutionResultsInBinary(sessionID, mid, resultFlag, fetchFlag, stid, binarySize, null, extendData, resultCode);
	}

	@Override
	public String GetCacheInfoJsonResult(String sId, String mid, int resultFlag, int fetchFlag, int stid,
			String extendData, IntWrapper resultCode) throws MSTRWebAPIException {
		// fmt defaults to 3, the binary request.
		return GetCacheInfoJsonResult(sId, mid, resultFlag, fetchFlag, stid, extendData, resultCode, 3);
	}

	// Requests cache info for message mid and returns the reply text or an empty string. fmt 1
	// builds gjs with stid -1. fmt 3 builds gbr with bit 0x1000 ORed into the result flags, so a
	// resultFlag of 0x2 goes out as resf 0x1002.
	@Override
	public String GetCacheInfoJsonResult(String sId, String mid, int resultFlag, int fetchFlag, int stid,
			String extendData, IntWrapper resultCode, int fmt) throws MSTRWebAPIException {
		String result = null;
		
        if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.logp(Level.FINE, CLASSNAME, "GetCacheInfoJsonResult", "ENTRY",
            		new Object[]{sId, mid, resultFlag, fetchFlag, stid, extendData, resultCode});
        }

        try
        {
        	CDSSXMLCommand getExecutionResultsCommand = null;
        	
        	// 1 selects the JSON request, 3 the binary request
        	if (fmt == 1) {
        		getExecutionResultsCommand = getGetExecutionResultsInJSONCommand(sId, mid, resultFlag, fetchFlag, -1, extendData);
        	}else if (fmt == 3) {
        		getExecutionResultsCommand = getGetExecutionResultsInBinaryCommand(sId, mid, resultFlag | 0x1000, fetchFlag, stid, null, null, extendData);
        	}
        	
            CDSSMsg msg = CDSSMsg.getInstance();
            if (getExecutionResultsCommand !=null) {
            	getExecutionResultsCommand.Execute(sId, msg, 0);
            }
            int res = msg.getResultCode();
            if(res < 0)
            {
            	// The error text comes from the reply when it can be unpacked as a string.
            	// Otherwise the localized text for the result code is used.
            	String errorText;
    			msg.MsgBegin();
    			try
    			{
    				errorText = msg.UnPackString();
    			}
    			catch (MSTRWebAPIException exp)
    			{
    				errorText = ErrorMsgLib.getAndFormatString(res);
    			}

    			MSTRWebAPIException ex = new MSTRWebAPIException(errorText, res);
    			Log.logger.logp(Level.SEVERE, CLASSNAME, "GetCacheInfoJsonResult", "EXCEPTION", ex);
    			throw ex;
            }
            // resultCode is optional here. It is first set to the server code, then adjusted below
            // depending on whether the reply has data.
            if(resultCode != null) {
            	resultCode.setInt(res);
            }
            // With data, the wrapper is set to 1. Without data, a code of 1 becomes 19 and an
            // empty string is returned.
            if (msg.isThereData()) {
            	if(resultCode != null)
            		resultCode.setInt(1);

            	msg.MsgBegin();
            	result = msg.UnPackString();
            }
            else{
            	if (resultCode != null && resultCode.getInt() == 1)
                	resultCode.setInt(19);

            	result = "";
            }	
        } finally{
        	if (Log.logger.isLoggable(Level.FINE))
            {
        		Log.logger.logp(Level.FINE, CLASSNAME, "GetCacheInfoJsonResult", "RETURN", new Object[]{resultCode});
            }
        }

        return result;
	}

	// Full binary getter. It wraps the static shared version, which builds gbr, sends it and reads
	// the first block, with entry, throwing and return logs.
	@Override
	public byte[] GetExecutionResultsInBinary(String sessionID, String mid, int resultFlag, int fetchFlag, int stid, Integer binarySize, 
			HashMap<String,String> extraParams, String extendData, IntWrapper resultCode) throws MSTRWebAPIException 
	{
	    byte[] data = null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, String.valueOf(resultFlag), String.valueOf(stid), extendData
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsInBinary", "ENTRY", args);
	    }

		try
		{
			data = GetExecutionResultsInBinaryShared(sessionID, mid, resultFlag, fetchFlag, stid, binarySize, extraParams, extendData, resultCode);
		}
		catch (MSTRWebAPIException e)
		{
			Log.logger.throwing(CLASSNAME, "GetExecutionResultsInBinary", e);
			throw e;
		} catch (RuntimeException e)
		{
			Log.logger.throwing(CLASSNAME, "GetExecutionResultsInBinary", e);
			throw e;
		}
		finally
		{
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "GetExecutionResultsInBinary", "RETURN", new Object[]{resultCode});
	        }
		}
	    return data;
	}

	// Builds gjs for message mid. resf and stid are always sent, fg only when nonzero, and
	// extendData follows as raw content.
	private static CDSSXMLCommand getGetExecutionResultsInJSONCommand(String sessionID, String mid, int resultFlag,
			int fetchFlag, int stid, String extendData) throws MSTRWebAPIException
	{
		CDSSXMLCommand command = new CDSSXMLCommand();
		command.OpenCommand();
		command.OpenTag("gjs");
		command.SessionID(sessionID);
		command.Attribute("mid", mid, false);
		command.Attribute("resf", resultFlag);
		if (fetchFlag != 0)
			command.Attribute("fg", fetchFlag);
		command.Attribute("stid", stid);
		command.CloseTag();
		if (extendData != null && extendData.length() > 0)
			command.Node(extendData);
		command.CloseNode("gjs");
		command.CloseCommand();
		return command;
	}

	// Builds gbr. It is static so the static shared getter and sender can use it without an
	// instance. A binarySize of 1024, for example, adds mbs with the value 1024.
	private static CDSSXMLCommand getGetExecutionResultsInBinaryCommand(String sessionID, String mid, int resultFlag,
			int fetchFlag, int stid, Integer binarySize, HashMap<String, String> extraParams, String extendData)
			throws MSTRWebAPIException
	{
		CDSSXMLCommand command = new CDSSXMLCommand();
		command.OpenCommand();
		command.OpenTag("gbr");
		command.SessionID(sessionID);
		command.Attribute("mid", mid, false);
		command.Attribute("resf", resultFlag);
		if (fetchFlag != 0)
			command.Attribute("fg", fetchFlag);
		command.Attribute("stid", -1);
		// mbs is only sent when a size is given; null leaves it out.
		if (binarySize != null)
			command.Attribute("mbs", binarySize.intValue());
		// Each extra parameter becomes an attribute named by its key. Entries with a null or empty
		// value are dropped. HashMap iteration decides the attribute order, so no order can be
		// relied on.
		if (extraParams != null && extraParams.size() > 0)
		{
			for (Map.Entry<String, String> entry : extraParams.entrySet())
			{
				if (StringUtils.isNotEmpty(entry.getValue()))
					command.Attribute(entry.getKey(), entry.getValue(), false);
			}
		}
		command.CloseTag();
		if (extendData != null && extendData.length() > 0)
			command.Node(extendData);
		command.CloseNode("gbr");
		command.CloseCommand();
		return command;
	}

	// Package-level static entry point for binary results. This form passes no extra parameters
	// and forwards to the full form.
	static byte[] GetExecutionResultsInBinaryShared(String sessionID, String mid, int resultFlag, int fetchFlag, int stid,
			Integer binarySize, String extendData, IntWrapper resultCode) throws MSTRWebAPIException
	{
		return GetExecutionResultsInBinaryShared(sessionID, mid, resultFlag, fetchFlag, stid, binarySize, null, extendData, resultCode);
	}

	static byte[] GetExecutionResultsInBinaryShared(String sessionID, String mid, int resultFlag, int fetchFlag, int stid,
			Integer binarySize, HashMap<String, String> extraParams, String extendData, IntWrapper resultCode)
			throws MSTRWebAPIException
	{
		// There is no wrapper check: resultCode may be null, and every write below is then
		// skipped.
		CDSSXMLCommand getExecutionResultsInBinaryCommand = getGetExecutionResultsInBinaryCommand(sessionID, mid, resultFlag,
				fetchFlag, stid, binarySize, extraParams, extendData);
		CDSSMsg msg = CDSSMsg.getInstance();
		getExecutionResultsInBinaryCommand.Execute(sessionID, msg, 0);
		int res = msg.getResultCode();
		if (res < 0)
			throw apiException(sessionID, msg, res, "GetExecutionResultsInBinary");
		if (resultCode != null)
			resultCode.setInt(res);

		// A reply under 72 bytes returns null instead of data. If the server code was 1, it is
		// reported as 19; other codes stay as received. When a payload follows, the wrapper always
		// ends at 1, whatever the server sent.
		if (msg.getSize() < 72)
		{
			if (resultCode != null && resultCode.getInt() == 1)
				resultCode.setInt(19);
			return null;
		}
		if (resultCode != null)
			resultCode.setInt(1);

		msg.MsgBegin();
		msg.UnPackBinarySize();
		// The size field is read only to step past it before the binary block.
		return msg.UnPackBinary(new IntWrapper());
	}

	// Static sender without extra parameters; it forwards to the full form with null.
	static void SendExecutionResultsInBinaryShared(String sessionID, String mid, int resultFlag, int fetchFlag, int stid,
			Integer binarySize, String extendData, IntWrapper resultCode, IContentConsumer consumer)
			throws MSTRWebAPIException
	{
		SendExecutionResultsInBinaryShared(sessionID, mid, resultFlag, fetchFlag, stid, binarySize, null, extendData,
				resultCode, consumer);
	}

	static void SendExecutionResultsInBinaryShared(String sessionID, String mid, int resultFlag, int fetchFlag, int stid,
			Integer binarySize, HashMap<String, String> extraParams, String extendData, IntWrapper resultCode,
			IContentConsumer consumer) throws MSTRWebAPIException
	{
		CDSSXMLCommand getExecutionResultsInBinaryCommand = getGetExecutionResultsInBinaryCommand(sessionID, mid, resultFlag,
				fetchFlag, stid, binarySize, extraParams, extendData);
		CDSSMsg msg = CDSSMsg.getInstance();
		// The consumer is attached before Execute so it receives the reply; this method returns
		// nothing.
		msg.setConsumer(consumer);
		getExecutionResultsInBinaryCommand.Execute(sessionID, msg, 0);
		int res = msg.getResultCode();
		// resultCode is written before the negative check, so a caller that catches the exception
		// still sees the failing code. The getter variant writes the wrapper only on success.
		if (resultCode != null)
			resultCode.setInt(res);
		if (res < 0) {
			throw apiException(sessionID, msg, res, "SendExecutionResultsInBinary");
		}

		if (binarySize != null)
			getExecutionResultsInBinaryCommand.Attribute("mbs", binarySize.intValue());
	}
        
    @Override
    public String GetJsonResults(String sessionID, String messageID, int resultFlags, int jsonContextFlags, 
    		                     int resultFetchGetterFlags, String extendData, IntWrapper resultCode, int limit) throws MSTRWebAPIException {		
    	
    	// A byte[] result, which the Object overload returns for compressed JSON, cannot be handed
    	// back as a String, so this overload throws instead.
    	Object result = GetJsonResults(sessionID, messageID, resultFlags, jsonContextFlags, resultFetchGetterFlags, extendData, resultCode, limit, 1);
    	
    	 if (result instanceof String) {
           return (String)result;
           }

    	   throw new MSTRWebAPIException("Document servert getResultsAsJSON() returned non-String");
    }
    
    // Sends the JSON results request built through ResultHelper. It returns either the reply text
    // or, when the compressed bit is set, the raw bytes. resultCode is mandatory and receives the
    // non-negative server code.
    @Override
	public Object GetJsonResults(String sessionID, String messageID, int resultFlags, int jsonContextFlags, 
		     int resultFetchGetterFlags, String extendData, IntWrapper resultCode, int limit, int fmt) throws MSTRWebAPIException
    {   		
    	if (Log.logger.isLoggable(Level.FINE))
    	{
    		Log.logger.logp(Level.FINE, CLASSNAME, "GetJsonResults", "ENTRY",
    				new String[]{sessionID, messageID, EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), String.valueOf(resultFetchGetterFlags), extendData});
    	}
		String result = "";
		try
		{
			
			if(resultCode == null)
			{
				MSTRWebAPIException e= new MSTRWebAPIException(
						"Null wrapper object passed to GetExecutionResults function.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "GetJsonResults", "EXCEPTION", e);
				throw e;
			}
			CDSSXMLCommand getJsonResCommand = getGetJsonResCommand(sessionID, messageID, resultFlags, jsonContextFlags, resultFetchGetterFlags, extendData, limit, fmt);
			CDSSMsg msg = CDSSMsg.getInstance();
			getJsonResCommand.Execute(sessionID, msg, 0);
			int res = msg.getResultCode();
			if(res<0)
			{
				throw apiException(sessionID, msg, res, "GetJsonResults");
			}

			resultCode.setInt(res);
			// Without data, result stays empty whatever the flags say, so even a compressed
			// request then returns an empty string.
			if (msg.isThereData()) {   

				// With the COMPRESSED_JSON bit set, the raw bytes are returned directly and result
				// is bypassed, so the RETURN log shows an empty string. The String overloads turn
				// this case into an exception.
				if ((jsonContextFlags & EnumJSONContextDetailFlags.COMPRESSED_JSON.getValue()) != 0)
				{
					msg.MsgBegin();
					// A new IntWrapper starting at 0 receives the block length; only the bytes are
					// returned.
					return msg.UnPackBinary(new IntWrapper(0));
				}
				else {
					msg.MsgBegin();
					result = msg.UnPackString();
				}
			}
			else
				result = "";

		}
		finally
		{

			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "GetJsonResults", "RETURN", new Object[]
							{ resultCode, result });

				if (Log.logger.isLoggable(Level.FINEST))
				{
					Log.logger.logp(Level.FINEST, CLASSNAME, "GetJsonResults", "EXCEPTION",
							new RuntimeException());
				}
			}
		}

		return result;    	
		
    }

    // Sends a gjs request for a dossier's table of contents and returns the reply text, or an
    // empty string when there is no data. resultCode is mandatory and is written only after a
    // non-negative code.
    @Override
    public String GetDossierTocResults(String sessionID, String messageID, String containerAttrId,String containerType, int resultFlags, IntWrapper resultCode) throws MSTRWebAPIException
    {
    	if (Log.logger.isLoggable(Level.FINE))
    	{
    		Log.logger.logp(Level.FINE, CLASSNAME, "GetDossierTocResults", "ENTRY",
    				new String[]{sessionID, messageID,
    						EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"),
                            String.valueOf(-1),null});
    	}
    	String result = "";
    	try {
    		if(resultCode == null)
    		{
    			MSTRWebAPIException e= new MSTRWebAPIException(
    					"Null wrapper object passed to GetDossierTocResults function.");
    			Log.logger.logp(Level.SEVERE, CLASSNAME, "GetDossierTocResults", "EXCEPTION", e);
    			throw e;
    		}
    		CDSSXMLCommand command = new CDSSXMLCommand();
    		command.OpenCommand();
    		String tag = "gjs";
    		command.OpenTag(tag);
    		command.SessionID(sessionID);
    		command.Attribute("mid", messageID, false);
    		command.Attribute("resf", resultFlags);
    		// The fetch flag and stid are fixed for this request. The container's ID and type go
    		// out as oid and ot.
    		command.Attribute("fg", 128);
    		command.Attribute("oid", containerAttrId, false);
    		command.Attribute("ot", containerType, false);
    		command.Attribute("stid", -1);
    		command.CloseTag();
    		command.CloseNode(tag);
    		command.CloseCommand();
    		CDSSMsg msg = CDSSMsg.getInstance();
    		command.Execute(sessionID, msg, 0);
    		int res = msg.getResultCode();
    		if(res<0)
    		{
    			throw apiException(sessionID, msg, res, "GetDossierTocResults");
    		}
    		resultCode.setInt(res);
    		if (msg.isThereData())
    		{
    			msg.MsgBegin();
    			result = msg.UnPackString();
    		}
    		else
    			result = "";
    	}
    	finally
    	{
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "GetDossierTocResults", "RETURN",new Object[]
                { resultCode, result });
            }
    	}
    	return result;

    }

    @Override
    public String GetJsonResults(String sessionID, String messageID, int resultFlags, int jsonContextFlags, 
                                 int resultFetchGetterFlags, String extendData, IntWrapper resultCode) throws MSTRWebAPIException {		
				
		// limit and fmt both default to 1 here. A compressed result still makes this overload
		// throw.
		Object result = GetJsonResults(sessionID, messageID, resultFlags, jsonContextFlags, resultFetchGetterFlags, extendData, resultCode, 1, 1);
	   	
	   	 if (result instanceof String) {
	           return (String) result;
	         }
	      
	   	   throw new MSTRWebAPIException("Document servert getResultsAsJSON() returned non-String");  	
    }

    private static CDSSXMLCommand  getGetJsonResCommand(String sessionID, String messageID, int resultFlags, int jsonContextFlags, 
		     															 int resultFetchGetterFlags, String extendData, int pageCount) throws MSTRWebAPIException {
    	
    	return getGetJsonResCommand(sessionID, messageID, resultFlags, jsonContextFlags, resultFetchGetterFlags, extendData, pageCount, 1);
    }
    
   
    // Delegates to the document helper from ResultHelper, passing null in the position between
    // jsonContextFlags and resultFetchGetterFlags.
    private static CDSSXMLCommand  getGetJsonResCommand(String sessionID, String messageID, int resultFlags, int jsonContextFlags, 
     		int resultFetchGetterFlags, String extendData, int pageCount, int fmt) throws MSTRWebAPIException {

    	return ResultHelper.document().getGetJsonResCommand(sessionID, messageID, resultFlags, jsonContextFlags, null, resultFetchGetterFlags, extendData, pageCount, fmt);
    }


	// Uploads a dashboard file. The impdbds command carries resultCnt as dfid and size as sz, and
	// the reply text is returned, or an empty string when there is no data or it cannot be
	// unpacked.
	@Override
	public String ImportDashboard(String sessionID, InputStream fileStorage, 
			long size, String resultCnt, IntWrapper resultCode) throws MSTRWebAPIException  {
		if (Log.logger.isLoggable(Level.FINE))
		{
		   Log.logger.logp(Level.FINE, CLASSNAME, "ImportDashboard", "ENTRY",
						new String[]{sessionID, String.valueOf(size), resultCnt});
		}
		String result = "";
		try {

			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("impdbds");
			command.SessionID(sessionID);
			command.Attribute("dfid", resultCnt, false);
			// size is sent as decimal text, so a size of 2048 becomes the attribute value 2048.
			command.Attribute("sz", String.valueOf(size), false);
			command.CloseTag();
			command.CloseNode("impdbds");
			command.CloseCommand();

			// The binary is attached after the command is closed. The same size value is used for
			// the sz attribute and for the attached byte count, so the two always agree.
			CDSSXMLServerSessionImpl.attachBinaryToCommand(command, fileStorage, size);

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			int res = msg.getResultCode();
			if (res < 0)
				throw apiException(sessionID, msg, res, "ImportDashboard");
			// resultCode must not be null; it is written without a check.
			resultCode.setInt(res);
			
		    if (msg.isThereData())
		    {
		        msg.MsgBegin();
		       // A reply whose string cannot be unpacked yields an empty result rather than an
		       // error.
		       try{
				   result = msg.UnPackString();
				}catch(MSTRWebAPIException e){
					result="";
				}
		    } else
			   result="";
			
		}
		finally
		{
		    if (Log.logger.isLoggable(Level.FINE))
		    {
		    	Log.logger.logp(Level.FINE, CLASSNAME, "ImportDashboard", "RETURN",
							new Object[]{sessionID, String.valueOf(size), resultCnt});
		    }
		}
		return result;
	}
	
	// Resumes an asynchronous dashboard import, with jobId sent as mid. Only a negative result
	// code reports failure; the reply body is not read.
	@Override
	public void ResumeImportAsyncDashboard(String sessionId, String jobId, String subscriptionId)
            throws MSTRWebAPIException {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "ResumeImportAsyncDashboard", "ENTRY", new String[]{jobId ,subscriptionId});
        }

        try {

            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("impdbds_asyn_resume");
            command.SessionID(sessionId);
            // Without a subscription ID the request carries fcr=2 instead of n; the two are never
            // sent together.
            if( subscriptionId == null){
                 command.Attribute("fcr", 2);
            } else {
                 command.Attribute("n", subscriptionId, true);
            }
            command.Attribute("mid", jobId, false);
            command.CloseTag();

            command.CloseNode("impdbds_asyn_resume");
            command.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionId, msg, 0);
            int res = msg.getResultCode();
            if (res < 0){
                throw apiException(sessionId, msg, res, "ResumeImportAsyncDashboard");
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "ResumeImportAsyncDashboard", "RETURN",
                        new Object[]{sessionId, subscriptionId});
            }
        }

    }

    // Starts an asynchronous dashboard import using the same upload steps as ImportDashboard,
    // adding destFolderId as n and an optional des. The reply's message ID is returned.
    @Override
    public String ImportAsyncDashboard(String sessionID, InputStream fileStorage, long size, String resultCnt, String destFolderId, String subscriptionKey, IntWrapper resultCode)
            throws MSTRWebAPIException {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "ImportAsyncDashboard", "ENTRY",
                    new String[]{sessionID, String.valueOf(size), resultCnt});
        }

        try {

            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("impdbds_asyn");
            command.SessionID(sessionID);
            command.Attribute("dfid", resultCnt, false);
            command.Attribute("sz", String.valueOf(size), false);
            // destFolderId takes true as the third Attribute argument, while the subscription key
            // below takes false.
            command.Attribute("n", destFolderId, true);
            // des is sent only when a subscription key is given.
            if(subscriptionKey != null){
                 command.Attribute("des", subscriptionKey, false);
            }
            command.CloseTag();
            command.CloseNode("impdbds_asyn");
            command.CloseCommand();

            CDSSXMLServerSessionImpl.attachBinaryToCommand(command, fileStorage, size);

            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0);
            int res = msg.getResultCode();
            if (res < 0)
                throw apiException(sessionID, msg, res, "ImportAsyncDashboard");

            // Only the reply's message ID is returned; the body is not read.
            return msg.getMessageID();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "ImportAsyncDashboard", "RETURN",
                        new Object[]{sessionID, String.valueOf(size), resultCnt});
            }
        }

    }


	// Sends expdbds with the document ID and returns the first binary block, or null for a reply
	// under 72 bytes. resultCode is optional and ends at 1 when a payload follows.
	@Override
	public byte[] ExportDashboard(String sessionID
			, String documentId, IntWrapper resultCode) throws MSTRWebAPIException 
	{       	    	
		
		if (Log.logger.isLoggable(Level.FINE))
		    {
		    	Log.logger.logp(Level.FINE, CLASSNAME, "ExportDashboard", "ENTRY",
		    					new String[]{sessionID, documentId});
		    }
		try{
			int res = -1;
			
				CDSSXMLCommand command = new CDSSXMLCommand();
				command.OpenCommand();
				command.OpenTag("expdbds");
				command.SessionID(sessionID);
				command.CloseTag();
				// The document ID goes in a doid value element, not in an attribute.
				command.ValueTag("doid", documentId);
				command.CloseNode("expdbds");
				command.CloseCommand();

				CDSSMsg msg = CDSSMsg.getInstance();

				command.Execute(sessionID, msg, 0);

				res = msg.getResultCode();
				if(res<0)
					throw apiException(sessionID, msg, res, "ExportDashboard");
				if(resultCode!=null)
					resultCode.setInt(res);

				// Short replies give null, with the same 1-to-19 rule as the other binary getters.
				if(msg.getSize()<72)
				{
	                if(resultCode!=null&&resultCode.getInt()==1)
	                    resultCode.setInt(19);
	                return null;
	            }
	            if(resultCode!=null)
	                resultCode.setInt(1);

				msg.MsgBegin();
				// The size field is read only to step past it.
				msg.UnPackBinarySize();
				IntWrapper wsize=new IntWrapper();
				byte[] data = msg.UnPackBinary(wsize);
				return data;

		} finally{
        	if (Log.logger.isLoggable(Level.FINE))
	        {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "ExportDashboard", "RETURN",
						new Object[]{sessionID, documentId});
	        }  
			
        }
   
	}
	
	// Sends manifest_objects with dossierId as mid and returns the reply text, or an empty string
	// when there is no data.
	@Override
	public String getManifest(final String sessionID, final String dossierId,final String shortcutId,final Boolean isReturnJson)throws MSTRWebAPIException{
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getManifest", "ENTRY", new String[]{sessionID, dossierId});
		
		String result = "";
		try{
		CDSSXMLCommand command = new CDSSXMLCommand();
		command.OpenCommand();
		command.OpenTag("manifest_objects");
		command.SessionID(sessionID);
		command.Attribute("mid", dossierId, false);
		// shortcutId is optional and goes out as dsid.
		if(shortcutId!=null)
			command.Attribute("dsid", shortcutId, false);
		// isReturnJson must not be null: it is unboxed here.
		if(isReturnJson)
			command.Attribute("is_ret_json", "1", false);
		command.CloseTag();
		command.CloseNode("manifest_objects");
		command.CloseCommand();
		
		CDSSMsg msg = CDSSMsg.getInstance();

		command.Execute(sessionID, msg, 0);
		int res=msg.getResultCode();
			if(res < 0)
				throw apiException(sessionID, msg, res, "getManifest");
			
			if(msg.isThereData()){
			msg.MsgBegin();
			result = msg.UnPackString();
			} else {
				result ="";
			}
			return result;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)){
				Log.logger.logp(Level.FINE, CLASSNAME, "getManifest", "RETURN", new String[]{result});
				if (Log.logger.isLoggable(Level.FINEST))
            		Log.logger.logp(Level.FINEST, CLASSNAME, "getManifest", "EXCEPTION", new RuntimeException());
			}
		}
		
	}

	// Sends gbgss with pgd as its only attribute and returns the reply text, or an empty string
	// when there is no data.
	@Override
	public String getBaseGraphProperties(String sessionID, String pgd) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getBaseGraphProperties", "ENTRY", new String[]{sessionID, pgd});
		
		String result = "";
		try {
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gbgss");
			command.SessionID(sessionID);
			command.Attribute("pgd", pgd, false);
			command.CloseTag();
			command.CloseNode("gbgss");
			command.CloseCommand();
		
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			int res = msg.getResultCode();
			if (res < 0)
				throw apiException(sessionID, msg, res, "getBaseGraphProperties");
			
			if (msg.isThereData()) {
				msg.MsgBegin();
				result = msg.UnPackString();
			} else
				result = "";
			
			return result;
			
		} finally {
			if (Log.logger.isLoggable(Level.FINE)){
				Log.logger.logp(Level.FINE, CLASSNAME, "getBaseGraphProperties", "RETURN", new String[]{result});
				if (Log.logger.isLoggable(Level.FINEST))
            		Log.logger.logp(Level.FINEST, CLASSNAME, "getBaseGraphProperties", "EXCEPTION", new RuntimeException());
			}
			
		}
	}
 
	// Sends vdls with mid and ac. The xslt argument goes inside as raw content, not inside an xsl
	// element as in Execute. Returns the reply text or an empty string.
	@Override
	public String getDocumentLinksValidationInfo(String sessionID,String mid, int ac, String xslt) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getDocumentLinksValidationInfo", "ENTRY",
				new String[]{ sessionID, mid, String.valueOf(ac), xslt});
		
		String result = "";
		try{

			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("vdls");
			command.SessionID(sessionID);
			command.Attribute("mid", mid, false);
			command.Attribute("ac", ac);
			command.CloseTag();
			command.Node(xslt);
			command.CloseNode("vdls");
			command.CloseCommand();
			
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			
			int res = msg.getResultCode();
			
			if (res < 0)
				throw  apiException(sessionID, msg, res, "getDocumentLinksValidationInfo");
			
			if(msg.isThereData()){
				msg.MsgBegin();
				result = msg.UnPackString();
			} else {
				result = "";
			}
			return result;
			
		} finally {
			if (Log.logger.isLoggable(Level.FINE)){
				Log.logger.logp(Level.FINE, CLASSNAME, "getDocumentLinksValidationInfo", "RETURN",
				new Object[]{result});			
			}
			
		}
	}

  // Forwards with width and height 0, so no layout size is sent.
  @Override
  public String getElementFromGraph(String sessionID, String mid, String nk, String sliceId, int x, int y,
      String dotsPerInch) throws MSTRWebAPIException {
    return getElementFromGraph(sessionID, mid, nk, sliceId, x, y, 0, 0, dotsPerInch);
  }

    // Sends geg for a graph node of message mid with fg 1. A nested loc element holds the x and y
    // point, the optional layout size and the dots per inch. Returns the reply text or an empty
    // string.
    @Override
    public String getElementFromGraph(String sessionID, String mid, String nk, String sliceId, int x, int y,
            int layoutWidth, int layoutHeight, String dotsPerInch) throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getElementFromGraph", "ENTRY",
                    new String[] {sessionID, mid, nk, sliceId, String.valueOf(x), String.valueOf(y), dotsPerInch});

        String result = "";
        try {
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("geg");
            command.SessionID(sessionID);
            command.Attribute("mid", mid, false);
            command.Attribute("nk", nk, false);
            command.Attribute("slice_id", sliceId, false);
            command.Attribute("fg", 1);
            command.CloseTag();
            // loc is opened after geg's start tag is closed, so it is a child of geg and takes its
            // own attributes.
            command.OpenTag("loc");
            command.Attribute("x", x);
            command.Attribute("y", y);
            // Width and height are sent only together, and only when both are positive. The
            // shorter overload passes 0 for both, so they are omitted.
            if(layoutWidth > 0 && layoutHeight > 0) {
                command.Attribute("width", layoutWidth);
                command.Attribute("height", layoutHeight);
            }
            // dots_per_inch is always sent, even when width and height are omitted.
            command.Attribute("dots_per_inch", dotsPerInch, false);
            command.CloseTag();
            command.CloseNode("loc");
            command.CloseNode("geg");
            command.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0);

            int res = msg.getResultCode();

            if (res < 0)
                throw apiException(sessionID, msg, res, "getElementFromGraph");

            if (msg.isThereData()) {
                msg.MsgBegin();
                result = msg.UnPackString();
            } else
                result = "";

            return result;

        } finally {
            if (Log.logger.isLoggable(Level.FINE)){
                Log.logger.logp(Level.FINE, CLASSNAME, "getElementFromGraph", "RETURN", new Object[]{result});
                if (Log.logger.isLoggable(Level.FINEST))
                    Log.logger.logp(Level.FINEST, CLASSNAME, "getElementFromGraph", "EXCEPTION", new RuntimeException());
            }

        }
    }

    // Adds an image to a document instance. The iid command carries the counters and fg as
    // attributes and the field location as value elements. The image bytes are attached when a
    // stream is given, and the reply text is returned, or an empty string.
    @Override
    public String importImageToDocument(String sessionId, String mid, String pid,
                                        int imgNumber,int camNumber,int size,
                                        String rwTreeType,String rwNodeKey,String rwFieldKey,
                                        String rwFieldName,String imageName,
                                        int index,long fileSize,String objectId,String hashCode,
                                        int fg, InputStream sourceStream) throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "importImageToDocument", "ENTRY", new String[] {sessionId,mid,pid,String.valueOf(imgNumber), String.valueOf(camNumber),
                String.valueOf(size),rwTreeType,rwNodeKey,rwFieldKey,rwFieldName,imageName,String.valueOf(index),String.valueOf(fileSize),objectId,hashCode,String.valueOf(fg)});

        String result = "";
        try
        {

            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();

            command.OpenTag("iid");
            command.SessionID(sessionId);
            command.Attribute("mid",mid,false);
            // pid goes out as bid, and only when it is non-empty.
            if(StringUtils.isNotEmpty(pid))
              command.Attribute("bid",pid,false);
            // The three counters go out only when all are non-negative. A negative value in any of
            // them drops all three.
            if(imgNumber >= 0 && camNumber >= 0 && size >= 0){
                command.Attribute("bc",imgNumber);
                command.Attribute("ix", camNumber);
                command.Attribute("bs", size);
              }
            command.Attribute("fg", fg);
            command.CloseTag();
            
            // These value elements are always written, in this order, and rw_field_type is fixed
            // at 2.
            command.ValueTag("rw_tree_type", rwTreeType);
            command.ValueTag("rw_node_key", rwNodeKey);
            command.ValueTag("rw_field_key",rwFieldKey);
            command.ValueTag("rw_field_type",2);
            command.ValueTag("rw_field_name",rwFieldName);
            command.ValueTag("image_name",imageName);
            command.ValueTag("index",index);
            // With a non-negative file size and a hash code, the image is identified by those two
            // values. Only otherwise is objectId sent, and with none of them no identifier element
            // is written.
            if(fileSize >= 0 && StringUtils.isNotEmpty(hashCode)) {
                command.ValueTag("file_size", fileSize);
                command.ValueTag("hash_code",hashCode);
            }
            else if(StringUtils.isNotEmpty(objectId)) {
                command.ValueTag("object_id",objectId);
            }
            command.CloseNode("iid");
            command.CloseCommand();

            // The attached length is size when that is non-negative, otherwise fileSize. Without a
            // stream the request has no binary part.
            if(sourceStream != null){
                // For example, size -1 with fileSize 5000 attaches 5000 bytes, while size 300
                // attaches 300 bytes whatever fileSize is.
                CDSSXMLServerSessionImpl.attachBinaryToCommand(command, sourceStream,
                    size >= 0 ? size : fileSize);
            }

            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionId, msg, 0);
            int res = msg.getResultCode();

            if (res < 0){
                throw apiException(sessionId, msg, res, "importImageToDocument");
            }
            if(msg.isThereData()){
                msg.MsgBegin();
                result = msg.UnPackString();
            }else {
               result = "";
            }
           return result;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "importImageToDocument", "RETURN",
                        new Object[] {result});
            }
        }
    }
    
    // Sends check_image, with pid under mid and the hash as a value element, and returns the reply
    // text or an empty string.
    @Override
    public String checkImageExist(String sessionId, String pid, String hashCode) throws MSTRWebAPIException {
    	String result = null;
    	
    	if (Log.logger.isLoggable(Level.FINE))
		    {
		    	Log.logger.logp(Level.FINE, CLASSNAME, "checkImageExist", "ENTRY",
		    					new String[]{sessionId, pid, hashCode});
		    }
		    
    	try {
    		CDSSXMLCommand command = new CDSSXMLCommand();
    		command.OpenCommand();
    		command.OpenTag("check_image");
    		command.SessionID(sessionId);
    		// The pid is sent under the mid attribute.
    		command.Attribute("mid", pid, false);
    		command.CloseTag();
    		
    		command.ValueTag("hash_code", hashCode);
    		
    		command.CloseNode("check_image");
    		command.CloseCommand();

    		CDSSMsg msg = CDSSMsg.getInstance();
    		command.Execute(sessionId, msg, 0);
    		int res = msg.getResultCode();
    		if (res < 0){
    			throw apiException(sessionId, msg, res, "checkImageExist");
    		}
    		if (msg.isThereData()) {
    			msg.MsgBegin();
    			result = msg.UnPackString();
    		} else 
    			result = "";
    		
    		return result;
    	}
    	finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "checkImageExist", "RETURN", new Object[] {result});
            }
        }
	
    }

	// Sends dsvasthm for message mid with the same attributes as SaveAs, but without extra XML, a
	// timeout or a result code output. Returns the reply text or an empty string.
	@Override
	public String SaveAsTheme(String sessionID, String mid, String folderID, String documentName,
			String documentDescription, int fg, int stid) throws MSTRWebAPIException
	{
		String result = null;

	    if (Log.logger.isLoggable(Level.FINE))
	    {
	        String[] args =
	        {
	            sessionID, mid, folderID, documentName, documentDescription,
	            EnumValueFormatter.getString(fg, "com.ralrerix.webapi.EnumDSSXMLDocSaveAsFlags")
	        };
	        Log.logger.logp(Level.FINE, CLASSNAME, "SaveAs", "ENTRY", args);
	    }

	    try
	    {
	        CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        command.OpenTag("dsvasthm");
	        command.SessionID(sessionID);
	        command.Attribute("mid", mid, false);
	        command.Attribute("fdid", folderID, false);
	        command.Attribute("docn", documentName, true);
	        command.Attribute("docd", documentDescription, true);
	        command.Attribute("fg", fg);
	        command.Attribute("stid", stid);
	        command.CloseTag();
	        command.CloseNode("dsvasthm");
	        command.CloseCommand();
	        CDSSMsg msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);
	        int res = msg.getResultCode();
	        if (res < 0)
	        {
	            // As in SaveAs, this code only lowers the log level; the exception is still
	            // thrown.
	            MSTRWebAPIException ex = getException(sessionID, msg, res);
	            if (-2147217373 == res)
	            {
	                Log.logger.logp(Level.WARNING, CLASSNAME, "SaveAsTheme", "EXCEPTION", ex);
	            }
	            else
	            {
	                Log.logger.logp(Level.SEVERE, CLASSNAME, "SaveAsTheme", "EXCEPTION", ex);
	            }

	            throw ex;
	        }

	        if (msg.isThereData())
	        {
	            msg.MsgBegin();
	            result = msg.UnPackString();
	        }
	        else
	            result = "";
	    }
	    finally
	    {
	        if (Log.logger.isLoggable(Level.FINE))
	        {
	            Log.logger.logp(Level.FINE, CLASSNAME, "SaveAs", "RETURN", result);
	        }
	    }

	    return result;
	}

    // exportFlags defaults to 0, so fg is not sent.
    @Override
    public String getDocumentShortcutInfo(String sessionId, String sid) throws MSTRWebAPIException {
        return getDocumentShortcutInfo(sessionId, sid, 0);
    }

    // exportFlags defaults to 0, so the request carries only mid.
    @Override
    public String getDocumentInstanceShortcutInfo(String sessionId, String mid) throws MSTRWebAPIException {
        return getDocumentInstanceShortcutInfo(sessionId, mid, 0);
    }

    // Looks up by shortcut ID: sid goes out as oid, with no mid and no project list.
    @Override
    public String getDocumentShortcutInfo(String sessionId, String sid, int exportFlags) throws MSTRWebAPIException {
        return invokeGetDocumentInstanceShortcutInfo(sessionId, sid, null, exportFlags, null);
    }

    // Looks up by message ID: mid is sent, with no shortcut ID and no project list.
    @Override
    public String getDocumentInstanceShortcutInfo(String sessionId, String mid, int exportFlags) throws MSTRWebAPIException {
        return invokeGetDocumentInstanceShortcutInfo(sessionId, null, mid, exportFlags, null);
    }

    // Shared request for shortcut info. It sends gdisi with either oid or mid and an optional fg,
    // and adds the project list as children. It returns the reply text, or an empty string when
    // there is no data. A negative code is logged at SEVERE and thrown.
    private String invokeGetDocumentInstanceShortcutInfo(String sessionId, String sid, String mid,
                                                         int exportFlags, List<ProjectIdAndShortcutIds>
                                                                 projectIdAndShortcutIdsList) throws MSTRWebAPIException {
        String result = null;

        // Without a shortcut ID, a message ID or a non-empty project list, no request is made and
        // null is returned.
        if (StringUtils.isEmpty(sid) && StringUtils.isEmpty(mid) && (projectIdAndShortcutIdsList == null || projectIdAndShortcutIdsList.isEmpty())) {
            return result;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "invokeShortCutInfoAPI", "ENTRY",
                    new String[]{sessionId, sid, mid});
        }

        try {
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("gdisi");
            command.SessionID(sessionId);
            // sid wins over mid when both are given; only one of them is ever sent.
            if(StringUtils.isNotEmpty(sid)) {
                command.Attribute("oid", sid, false);
            } else if(StringUtils.isNotEmpty(mid)) {
                command.Attribute("mid", mid, false);
            }
            // fg is sent only for positive flags; zero and negative values leave it out.
            if(exportFlags > 0){
               command.Attribute("fg", exportFlags);
            }
            command.CloseTag();

            // The project list is written after the opening tag is closed, as child elements. A
            // null or empty list adds nothing.
            constructProjectIdAndShortcutIdsToXML(command, projectIdAndShortcutIdsList);

            command.CloseNode("gdisi");
            command.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionId, msg, 0);
            int res = msg.getResultCode();

            if (res < 0){
                MSTRWebAPIException ex = getException(sessionId, msg, res);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "invokeShortCutInfoAPI", "EXCEPTION", ex);
                throw ex;
            }

            if (msg.isThereData()) {
                msg.MsgBegin();
                result = msg.UnPackString();
            } else{
                result = "";
            }

           return result;
        } finally {
            if(Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,CLASSNAME,"invokeShortCutInfoAPI","RETURN",result);
            }
        }
    }

    // Writes one project element per usable list entry. For example, a project with ID P and
    // shortcut IDs A and B becomes a project element with id P holding two shct elements, with ids
    // A and B.
    private void constructProjectIdAndShortcutIdsToXML(CDSSXMLCommand command, List<ProjectIdAndShortcutIds> projectIdAndShortcutIdsList){
        if(projectIdAndShortcutIdsList != null) {
            for(ProjectIdAndShortcutIds projectIdAndShortcutIds : projectIdAndShortcutIdsList) {
                 // A project without an ID or without shortcut IDs is skipped whole, so no empty
                 // project element is written.
                 if(StringUtils.isNotEmpty(projectIdAndShortcutIds.getProjectId()) && (projectIdAndShortcutIds.getShortcutIds() != null && projectIdAndShortcutIds.getShortcutIds().size() > 0)) {
                     command.OpenTag("project");
                     command.Attribute("id",
                             projectIdAndShortcutIds.getProjectId(), false);
                     command.CloseTag();
                    for(String shortcutId: projectIdAndShortcutIds.getShortcutIds()) {
                        command.OpenTag("shct");
                        command.Attribute("id", shortcutId, false);
                        // Each shortcut is a self-closed shct element carrying only its id.
                        command.CloseNodeTag();
                    }
                   command.CloseNode("project");
                 }
            }
        }
    }

    // Sends predict_mstrfile_size for docId and returns the reply text. On failure, the exception
    // text comes from the reply when it can be read.
    @Override
    public String getMSTRPredictedFileSize(String sessionId, String docId) throws MSTRWebAPIException {
        if(Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASSNAME, "getMSTRPredictedFileSize", "ENTRY",
                    new Object[]{sessionId, docId});
        }
        String result = null;

        // Null is returned without a request only when both the session and the document ID are
        // empty. With just one of them missing, the request is still sent.
        if(StringUtils.isEmpty(sessionId) && StringUtils.isEmpty(docId)) {
            return result;
        }

        try {
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("predict_mstrfile_size");
            command.SessionID(sessionId);
            command.Attribute("docid", docId, false);
            // CloseNodeTag closes the element at once, so the request has no children.
            command.CloseNodeTag();


            command.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionId, msg, 0);

            int res = msg.getResultCode();

            // On failure, the error text is read from the reply, with the localized text for the
            // code as fallback.
            if (res < 0){
                msg.MsgBegin();
                String errorText;
                try
                {
                    errorText = msg.UnPackString();
                }
                catch (MSTRWebAPIException exp)
                {
                    errorText = ErrorMsgLib.getAndFormatString(res);
                }
                MSTRWebAPIException ex = new MSTRWebAPIException(errorText, res);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getMSTRPredictedFileSize", "EXCEPTION", ex);
                throw ex;
            }

            // MsgBegin and UnPackString run here without an isThereData check.
            msg.MsgBegin();
            result = msg.UnPackString();
            return result;
        } finally {
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.logp(Level.FINE, CLASSNAME, "getMSTRPredictedFileSize", "RETURN",
                        result);
            }
        }
    }

    // Forwards with null result flags, fetch flags and extended XML, so on the cache path only
    // type and the shct id are sent.
    @Override
    public String getDossierShortcutCacheInfoJsonResult(String sessionID, int cacheTypes, String cacheId) throws MSTRWebAPIException {
        return getDossierShortcutCacheInfoJsonResult(sessionID, cacheTypes, cacheId, null, null, null);
    }

    @Override
    public String getDossierShortcutCacheInfoJsonResult(String sessionID, int cacheTypes, String cacheId, Integer resultFlags,
                                                        Integer fetchFlags, String extendedXml) throws MSTRWebAPIException {
        // scigfFlags is null here, so scifg is left out of the request.
        return getDossierShortcutCacheInfoJsonResult(sessionID, cacheTypes, cacheId, resultFlags, fetchFlags, null, extendedXml);
    }

    // bookmarkId and appId are filled with null, so cacheId is the only key.
    @Override
    public String getDossierShortcutCacheInfoJsonResult(String sessionID, int cacheTypes, String cacheId, Integer resultFlags, Integer fetchFlags, Integer scigfFlags, String extendedXML) throws MSTRWebAPIException {
        return getDossierShortcutCacheInfoJsonResult(sessionID, cacheTypes, cacheId, null, resultFlags, fetchFlags, scigfFlags, extendedXML, null);
    }

    // extendedXML defaults to null, so no bookmark child is written on the cache path.
    @Override
    public String getDossierShortcutCacheInfoJsonResult(String sessionID, int cacheTypes, String cacheId, String bookmarkId, Integer resultFlags, Integer fetchFlags, Integer scigfFlags) throws MSTRWebAPIException {
		return getDossierShortcutCacheInfoJsonResult(sessionID, cacheTypes, cacheId, bookmarkId, resultFlags, fetchFlags, scigfFlags, null);
    }
    // appId defaults to null, so app_id is not sent.
    @Override
	public String getDossierShortcutCacheInfoJsonResult(String sessionID, int cacheTypes, String cacheId, String bookmarkId,
											   Integer resultFlags, Integer fetchFlags, Integer scigfFlags, String extendedXML) throws MSTRWebAPIException {
		return getDossierShortcutCacheInfoJsonResult(sessionID, cacheTypes, cacheId, bookmarkId, resultFlags, fetchFlags, scigfFlags, extendedXML, null);
	}
    // Sends gdsci keyed by a bookmark ID or a cache ID and returns the reply text. type is always
    // sent, while app_id and scifg are sent only when given.
    @Override
    public String getDossierShortcutCacheInfoJsonResult(String sessionID, int cacheTypes, String cacheId, String bookmarkId, Integer resultFlags, Integer fetchFlags, Integer scigfFlags, String extendedXML, String appId) throws MSTRWebAPIException {

    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.logp(Level.FINE, CLASSNAME, "getDossierShortcutCacheInfoJsonResult", "ENTRY", new Object[]{sessionID, cacheTypes, cacheId});

    	String result = null;

    	// With neither a bookmark ID nor a cache ID there is nothing to ask for. Null is returned
    	// and no request is sent.
    	if (StringUtils.isEmpty(bookmarkId) && StringUtils.isEmpty(cacheId))  {
    		return result;
    	}
    	
    	try {
    		CDSSXMLCommand command = new CDSSXMLCommand();
    		command.OpenCommand();
    		command.OpenTag("gdsci");
    		command.SessionID(sessionID);
    		command.Attribute("type", cacheTypes);
    		if (StringUtils.isNotEmpty(appId)) {
	    		command.Attribute("app_id", appId, false);
    		}
			if (scigfFlags != null) {
				command.Attribute("scifg", scigfFlags.intValue());
			}
    		// A bookmark ID takes precedence. It goes out as mid, with resf if given; fetchFlags
    		// and extendedXML are not sent on this path. Without a bookmark ID, the cache ID goes
    		// into a shct child element instead.
    		if (StringUtils.isNotEmpty(bookmarkId)) {
				command.Attribute("mid", bookmarkId, false);
				if(resultFlags != null)
					command.Attribute("resf", resultFlags.intValue());
				command.CloseTag();
			} else {
				// On the cache ID path, the gdsci start tag closes first so that shct becomes its
				// child.
				command.CloseTag();
				command.OpenTag("shct");
				command.Attribute("id", cacheId, false);
				if(resultFlags != null)
					command.Attribute("resf", resultFlags.intValue());
				if(fetchFlags != null)
					command.Attribute("fg", fetchFlags.intValue());
				command.CloseTag();
				// extendedXML is sent as the id attribute of a self-closed bookmark element, not
				// as raw XML.
				if(StringUtils.isNotEmpty(extendedXML)) {
					command.OpenTag("bookmark");
					command.Attribute("id", extendedXML, false);
					command.CloseNodeTag();
				}
				command.CloseNode("shct");
			}
    		
    		command.CloseNode("gdsci");
    		command.CloseCommand();
    		
    		CDSSMsg msg = CDSSMsg.getInstance();
    		command.Execute(sessionID, msg, 0);
    		int res = msg.getResultCode();
    		if(res < 0){
    			throw apiException(sessionID, msg, res, "getDossierShortcutCacheInfoJsonResult");
    		}
    		// The reply is unpacked here without an isThereData check.
    		msg.MsgBegin();
    		result = msg.UnPackString();
    		
    		return result;
    		
    	} finally {
    		if (Log.logger.isLoggable(Level.FINE)){
    			Log.logger.logp(Level.FINE, CLASSNAME, "getDossierShortcutCacheInfoJsonResult", "RETURN", result);
    		}
    	}
    }



    @Override
    public IDSSXMLObjectServer.StringFormatAndErrorData GetDocumentShortcutInfos(String sessionId, Map<String, ProjectIdAndShortcutIds> shortcutIdForDossiers, int dossierShortcutInfoFlags) throws MSTRWebAPIException {
        // shortcutIdForDossiers must not be null; its key set is the list of shortcut IDs handed
        // to the distributor.
        GetDocShortcutInfoConsolidator getDocShortcutInfoConsolidator = new GetDocShortcutInfoConsolidator(shortcutIdForDossiers, dossierShortcutInfoFlags);
        return ACMDistributor.runSession(sessionId, getDocShortcutInfoConsolidator, shortcutIdForDossiers.keySet());
    }

    // Fetches a cache by ID. gc holds a self-closed cache child with the ID, and the first binary
    // block of the reply is returned.
    @Override
    public byte[] getDossierShortcutCachesInBinary(String sessionId, String cacheId) throws MSTRWebAPIException {

        if(Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASSNAME, "getDossierShortcutCachesInBinary", "ENTRY", new String[]{sessionId, cacheId});
        }

        try {
            CDSSXMLCommand gcCommand = new CDSSXMLCommand();
            gcCommand.OpenCommand();
            gcCommand.OpenTag("gc");
            gcCommand.SessionID(sessionId);
            gcCommand.CloseTag();


            gcCommand.OpenTag("cache");
            gcCommand.Attribute("id", cacheId, false);
            gcCommand.CloseNodeTag();

            gcCommand.CloseNode("gc");
            gcCommand.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            gcCommand.Execute(sessionId, msg, 0);
            int res = msg.getResultCode();
            if (res < 0)
                throw apiException(sessionId, msg, res, "getDossierShortcutCachesInBinary");

            // Unlike the other binary getters, a reply under 72 bytes is an error here rather than
            // a null result.
            if(msg.getSize() < 72){
                throw new MSTRWebAPIException(-2147482821);
            }
            msg.MsgBegin();
            // The size field is read only to step past it.
            msg.UnPackBinarySize();
            IntWrapper wsize = new IntWrapper();
            byte[] data = msg.UnPackBinary(wsize);
            return data;
        }
        finally {
            if(Log.logger.isLoggable(Level.FINE)){
                Log.logger.logp(Level.FINE, CLASSNAME, "getDossierShortcutCachesInBinary", "RETURN", new Object[]{sessionId, cacheId});
            }
        }

    }
    // Spreads one shortcut info request across sessions and merges the JSON replies into a single
    // shortcutinfos array.
    private class GetDocShortcutInfoConsolidator implements ACMConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> {

        /**
         * Map from shortcut ID to its project entry; remoteCall picks entries from it for each
         * requested ID.
         */
        private final Map<String, ProjectIdAndShortcutIds> projectIdAndShortcutIdsMap;

        /**
         * Flag passed to every remote request; it is sent as fg only when positive.
         */
        private final int dossierShortcutInfoFlag;

        private static final String SHORTCUT_INFOS_NODE_NAME = "shortcutinfos";

        /**
         * Collects entries from every reply. A new consolidator is created per
         * GetDocumentShortcutInfos call, so nothing carries over between calls.
         */
        JSONArray fullJsonArray = new JSONArray();

        private GetDocShortcutInfoConsolidator(Map<String, ProjectIdAndShortcutIds> shortcutIdForDossiers, int flag) {
            projectIdAndShortcutIdsMap= shortcutIdForDossiers;
            dossierShortcutInfoFlag= flag;
        }
        /**
         * The distributor calls this once per target with the shortcut IDs meant for that target.
         * It forwards the target's session together with the stored map and flag.
         */
        @Override
        public String remoteCall(ACMDestination.SessionTargetDestination target,
                                 Collection<String> dataToRequest) throws MSTRWebAPIException {
            return remoteCall(target.getSessionId(), projectIdAndShortcutIdsMap, dataToRequest, dossierShortcutInfoFlag);
        }

        private String remoteCall(IDSSXMLSessionId sessionId, Map<String, ProjectIdAndShortcutIds> shortcutIdForDossiers, Collection<String> dataToRequest, int flag) throws MSTRWebAPIException {
            // Only shortcut IDs present in the map are forwarded; others are left out without
            // error. A null or empty map, or null dataToRequest, gives null with no request.
            if(shortcutIdForDossiers != null && !shortcutIdForDossiers.isEmpty() && dataToRequest != null) {
                // For example, with dataToRequest s1 and s3 and map keys s1 and s2, the list holds
                // only s1's entry, and s3 is dropped.
                List<ProjectIdAndShortcutIds> projectIdAndShortcutIdsList = new ArrayList<>();
                 for(String shortcutId: dataToRequest) {
                     if(shortcutIdForDossiers.containsKey(shortcutId)) {
                         projectIdAndShortcutIdsList.add(shortcutIdForDossiers.get(shortcutId));
                     }
                }
                // The target's augmented session ID is used for the call, not the caller's session
                // string.
                String augmentedSessionId = sessionId.getAugmentedSessionId();

                // Only the project list drives this request; sid and mid are passed as null.
                return invokeGetDocumentInstanceShortcutInfo(augmentedSessionId, null, null, flag,projectIdAndShortcutIdsList);
            }
            return null;
        }

        /**
         * Empty input adds nothing. Otherwise the text must be a JSON object with a shortcutinfos
         * array, and each entry is appended to fullJsonArray in reply order. Bad JSON or a missing
         * key is rethrown as MSTRWebAPIException.
         */
        public void startConsolidation(String jsonString) throws MSTRWebAPIException {
            if(StringUtils.isNotEmpty(jsonString)){
                try {
                    JSONObject jObject  = new JSONObject(jsonString);
                    JSONArray shortcutinfos = jObject.getJSONArray(SHORTCUT_INFOS_NODE_NAME);
                    for(int i=0;i<shortcutinfos.length();i++){
                        // For example, replies with shortcutinfos [a] and then [b, c] leave
                        // fullJsonArray as [a, b, c]. An entry that is not a JSON object fails
                        // getJSONObject and is rethrown.
                        fullJsonArray.put(shortcutinfos.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    throw new MSTRWebAPIException(e);
                }
            }

        }

        @Override
        public void addToConsolidation(String jsonString) throws MSTRWebAPIException {
            // Later replies are merged the same way as the first.
            startConsolidation(jsonString);
        }

        @Override
        public String getConsolidatedStringData() throws MSTRWebAPIException {
            // The merged array is wrapped under the same key the replies use, so the result has
            // the shape of one reply.
            JSONObject top = new JSONObject();
            try {
                top.put(SHORTCUT_INFOS_NODE_NAME, fullJsonArray);
            } catch (JSONException e) {
                throw new MSTRWebAPIException(e);
            }

            return top.toString();
        }

        /**
         * The session mode and the result format are both constants, so every
         * GetDocumentShortcutInfos call is distributed and merged the same way.
         */
        @Override
        public ACMConsolidator.SESSION_MODE getSessionMode() {
            return ACMConsolidator.SESSION_MODE.USE_CONFIG_SESSIONS;
        }

        @Override
        public ACMConsolidator.STRING_DATA_FORMAT getResultStringDataFormat() {
            return ACMConsolidator.STRING_DATA_FORMAT.JSON;
        }
    }

}
