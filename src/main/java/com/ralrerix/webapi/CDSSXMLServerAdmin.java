package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

/**
 * Server administration calls on an I-Server. Each operation builds one XML command, sends it on
 * the given session and reads back a string. A negative result code becomes an MSTRWebAPIException
 * that is logged before it is thrown. Overloads that take a resolvableSessionID resolve the
 * session first and then delegate.
 */
class CDSSXMLServerAdmin implements IDSSXMLServerAdmin
{

	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLServerAdmin";
	/**
	 * Indexed by cacheType - 1, so cacheType must be 1, 2 or 3 and the order of these tags must
	 * match those values. Type 3 is the only one given the extra cisvl and mid attributes.
	 */
	private static final String[] tagGetCacheInfos = { "gci", "gdci", "gcui" };
	/**
	 * Indexed the same way as tagGetCacheInfos, so cacheType 1..3 selects the tag. Keep both
	 * arrays in the same order.
	 */
	private static final String[] tagManipulateCaches = { "ac", "mdcs", "mcbs" };
	
	public void PurgeServerStats(String sessionID
								 , java.util.Date startDate
								 , java.util.Date endDate
								 , int purgeOption) throws MSTRWebAPIException
	{
		// The empty expression makes the five-argument overload omit the pn filter.
		PurgeServerStats(sessionID, startDate, endDate, purgeOption, "");
	}

	/**
	 * Purges server statistics between the two dates using purgeOption. An optional session-name
	 * expression narrows the purge.
	 */
	public void PurgeServerStats(String sessionID
								 , java.util.Date startDate
								 , java.util.Date endDate
								 , int purgeOption
								 , String sessionNameRegularExp) throws MSTRWebAPIException
	{
		// The ENTRY record does not include sessionNameRegularExp.
		if (Log.logger.isLoggable(Level.FINE))
		{
				Log.logger.logp(Level.FINE, CLASSNAME, "PurgeServerStats", "ENTRY", new Object[] 
				{ sessionID, startDate, endDate, String.valueOf(purgeOption) });
		}
		try
		{
			int code;
			// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
			// Locale.US fixes the digits and layout regardless of the JVM default locale. The
			// default time zone still applies, and only the day is kept; any time of day is
			// dropped.
			java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("MM/dd/yyyy",java.util.Locale.US);
			String startDateTxt = formatter.format(startDate);
			String endDateTxt = formatter.format(endDate);

			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("pgss");
			command.SessionID(sessionID);
			// Dates go out as month/day/year text with two-digit month and day and a four-digit
			// year.
			command.Attribute("pgfd", startDateTxt, true);
			command.Attribute("pgtd", endDateTxt, true);
			command.Attribute("pgto", purgeOption);
			// A null or empty expression means no session-name filter, so the pn attribute is left
			// out entirely.
			if (StringUtils.isNotEmpty(sessionNameRegularExp))
				command.Attribute("pn", sessionNameRegularExp, true);
			command.CloseTag();
			command.CloseNode("pgss");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			// Only negative result codes are errors. Zero and positive codes are treated as
			// success.
			if (code < 0)
			{
				// Rewinds the reply so the error text can be read from the start.
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					// When the server text cannot be unpacked, the localized message for the code
					// is used instead. The unpack exception itself is dropped.
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                // Logged before throwing, so the failure is recorded even if a caller swallows the
                // exception.
                Log.logger.logp(Level.SEVERE, CLASSNAME, "PurgeServerStats", "EXCEPTION", e);
				throw e;
			}
		}
		finally
		{
			// Runs on both normal and exceptional exit, so every ENTRY has a matching RETURN.
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "PurgeServerStats", "RETURN");
		}
	}
	
    /**
     * Perform project load balancing
     * 
     * @param sessionID		A session ID of a connection to an I-Server.
     * @throws MSTRWebAPIException
     */
	public void PerformProjectLoadBalancing(String sessionID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
				Log.logger.logp(Level.FINE, CLASSNAME, "PerformProjectLoadBalancing", "ENTRY", new Object[] 
				{ sessionID });
		}
		try
		{
			int code;

			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("perform_project_load_balancing");
			command.SessionID(sessionID);
			command.CloseTag();
			command.CloseNode("perform_project_load_balancing");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			if (code < 0)
			{
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "PerformProjectLoadBalancing", "EXCEPTION", e);
				throw e;
			}
		}
		finally
		{
			// invalidate the cached cluster membership and refresh it, so later
			// operations do not use stale values
		    String nodeName = IDSSXMLSessionIdParser.getIServerNodeName(sessionID);
		    // Node name and port are parsed from the session ID to find the cluster node this
		    // session is connected to.
		    int nodePort = IDSSXMLSessionIdParser.getPort(sessionID);  	
		    // The cast requires the admin instance to return the CDSSXMLClusterNode
		    // implementation.
		    CDSSXMLClusterNode cdssClusterNode = (CDSSXMLClusterNode)DSSXMLClassFactory.getAdminInstance().GetClusterNode(nodeName, nodePort);
		    // The cache is invalidated first so the refresh that follows reloads membership rather
		    // than reusing stored values. Being in finally, this also runs when the balancing
		    // command failed. An exception here replaces any exception from the try block.
		    cdssClusterNode.invalidateClusterMembershipCache(); 
		    cdssClusterNode.GetCluster().RefreshClusterMembershipEx();
			if (Log.logger.isLoggable(Level.FINE))
				 Log.logger.logp(Level.FINE, CLASSNAME, "PerformProjectLoadBalancing", "RETURN");
		}
	}


	/**
	 * Returns the status of the I-Server
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @throws MSTRWebAPIException
	 */
	public String GetServerBusyStatus(String sessionID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
				Log.logger.logp(Level.FINE, CLASSNAME, "GetServerBusyStatus", "ENTRY", new Object[] 
				{ sessionID });
		}
		try 
		{
			int code;

			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("get_server_busy_indicator");
			command.SessionID(sessionID);
			// This command carries no child content, so the tag is closed in one step rather than
			// with CloseTag and CloseNode.
			command.CloseNodeTag();
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			if (code < 0)
			{
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "GetServerBusyStatus", "EXCEPTION", e);
				throw e;
			}

			// Rewinds the reply before reading the status string.
			msg.MsgBegin();
			return msg.UnPackString();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetServerBusyStatus", "RETURN");
		}
	}

	public String GetJobInfo(String sessionID
								, String resolvableSessionID
								, int sessionVersion
								, int maxItems
								, int loadFlags, String projectID, String userID, String jobID) throws MSTRWebAPIException
	{
		// The session is resolved first, and then the plain GetJobInfo builds the command.
		return GetJobInfo(getResolvedSession(sessionID, resolvableSessionID, sessionVersion), maxItems, loadFlags, projectID, userID, jobID);
	}
	
	/**
	 * Returns information of the requested report jobs as an XML string according to the input flags
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @param maxItems		specifies the max number of items to be returned. 0 means no need to summarize list
	 * @param loadFlags		specifies which portion of the information needs to be returned, see DssXmlJobFilterFlags
	 * @param projectID		only retrieve the specific project
	 * @param userID		only retrieve the specific user
	 * @param jobID			only retrieve specific jobID
	 * 
	 * @throws MSTRWebAPIException
	 */
	public String GetJobInfo(String sessionID, int maxItems, int loadFlags, String projectID, String userID, String jobID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "GetJobInfo", "ENTRY", new Object[] 
			{ sessionID, String.valueOf(maxItems),String.valueOf(loadFlags), projectID, userID, jobID });
		}
		try
		{
			int code;
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gjis");
			command.SessionID(sessionID);
			// maxItems of 0 asks for the list without summarizing.
			command.Attribute("maxi", maxItems);
			command.Attribute("lfg", loadFlags);
			command.CloseTag();
			// The three filters are unnamed nodes, so only their order tells them apart. Keep
			// projectID, userID and jobID in this order.
			command.Node(projectID);
			command.Node(userID);
			command.Node(jobID);
			command.CloseNode("gjis");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			if (code < 0)
			{
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "GetJobInfo", "EXCEPTION", e);
				throw e;
			}
			
			msg.MsgBegin();
			return msg.UnPackString();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetJobInfo", "RETURN");
		}
	}
	

	
	/**
	 * Deletes report jobs on the current I-Server, if the current user has privilege.
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @param jobIDs		The job IDs of the report jobs to be deleted. Job IDs are separated by semicolons
	 * @throws MSTRWebAPIException
	 */
	public String KillJobs(String sessionID, String resolvableSessionID, int sessionVersion, String jobIDs) throws MSTRWebAPIException
	{
		// Resolves the session, then kills the jobs listed in jobIDs.
		return KillJobs(getResolvedSession(sessionID, resolvableSessionID, sessionVersion), jobIDs);
	}

   /**
    * Returns sessionID unchanged when resolvableSessionID is null or empty. Otherwise it returns
    * the augmented session ID built from both IDs and sessionVersion.
    */
   private String getResolvedSession(String sessionID, String resolvableSessionID, int sessionVersion) throws MSTRWebAPIException {
       String resolvedSession = sessionID;
       if(StringUtils.isNotEmpty(resolvableSessionID))
       {
           resolvedSession = ACMSessionIdResolver.resolveSessionId(sessionID, resolvableSessionID, sessionVersion).getAugmentedSessionId();
       }
       return resolvedSession;
   }
	
	/**
	 * Deletes report jobs on the current I-Server, if the current user has privilege.
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @param jobIDs		The job IDs of the report jobs to be deleted. Job IDs are separated by semicolons
	 * @throws MSTRWebAPIException
	 */
	public String KillJobs(String sessionID, String jobIDs) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "KillJobs", "ENTRY", new Object[] 
			{ sessionID, jobIDs });
		}
		try
		{
			int code;
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("kjs");
			command.SessionID(sessionID);
			command.CloseTag();
			// jobIDs is sent as one semicolon-separated string, not split here.
			command.Node(jobIDs);
			command.CloseNode("kjs");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			if (code < 0)
			{
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "KillJobs", "EXCEPTION", e);
				throw e;
			}
			
			msg.MsgBegin();
			return msg.UnPackString();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "KillJobs", "RETURN");
		}
	}
	

	/**
	 * Returns information of user connections on the I-Server
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @param snb			session number value sent with the request
	 * @param maxItems		specifies the max number of items to be returned. 0 means no need to summarize list
	 * @param loadFlags		specifies which portion of the information needs to be returned, see DssXmlSessionFilterFlags
	 * @param projectID		only retrieve the specific projectID
	 * @param userID		only retrieve the specific user
	 * @param sessionNameRegularExp	only retrieve specific sessions according to session name regular expression
	 * @throws MSTRWebAPIException
	 */
	public String GetUserConnectionInfo(String sessionID
											, String resolvableSessionID
											, int snb
											, int maxItems
											, int loadFlags
											, String projectID
											, String userID
											, String sessionNameRegularExp) throws MSTRWebAPIException
	{
		// Deprecated form: passes -1 as the session version to the resolver.
		return GetUserConnectionInfo(sessionID, resolvableSessionID, -1, snb, maxItems, loadFlags, projectID, userID, sessionNameRegularExp);
	}
	
	public String GetUserConnectionInfo(String sessionID
											, String resolvableSessionID
											, int sessionVersion
											, int snb
											, int maxItems
											, int loadFlags, String projectID, String userID, String sessionNameRegularExp) throws MSTRWebAPIException
	{
		return GetUserConnectionInfo(getResolvedSession(sessionID, resolvableSessionID, sessionVersion), snb, maxItems,loadFlags, projectID, userID, sessionNameRegularExp);
	}

	public String GetUserConnectionInfo(String sessionID
											, int maxItems
											, int loadFlags, String projectID, String userID, String sessionNameRegularExp) throws MSTRWebAPIException
	{
		// Without an snb value, 0 is sent.
		return GetUserConnectionInfo(sessionID, 0, maxItems, loadFlags, projectID, userID, sessionNameRegularExp);
	}		
	
	public String GetUserConnectionInfo(String sessionID
											, int snb
											, int maxItems
											, int loadFlags, String projectID, String userID, String sessionNameRegularExp) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			// The ENTRY record does not include snb.
			Log.logger.logp(Level.FINE, CLASSNAME, "GetUserConnectionInfo", "ENTRY", new Object[] 
			{ sessionID, String.valueOf(maxItems),String.valueOf(loadFlags), projectID, userID, sessionNameRegularExp });
		}
		try
		{
			int code;
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gucis");
			command.SessionID(sessionID);
			// snb is sent as given, including the 0 default from the shorter overload.
			command.Attribute("snb", snb);
			command.Attribute("maxi", maxItems);
			command.Attribute("lfg", loadFlags);
			command.CloseTag();
			// Positional filter nodes: project, user, then session-name expression. Their order
			// must not change.
			command.Node(projectID);
			command.Node(userID);
			command.Node(sessionNameRegularExp);
			command.CloseNode("gucis");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			if (code < 0)
			{
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "GetUserConnectionInfo", "EXCEPTION", e);
				throw e;
			}
			
			msg.MsgBegin();
			return msg.UnPackString();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetUserConnectionInfo", "RETURN");
		}
	}
	
	/**
	 * Kills the specified user sessions on the current I-Server, if the current user has privilege. 
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @param sessionNamesRegularExp	The names of the sessions to kill, can be regular expression 
	 * @throws MSTRWebAPIException
	 * @deprecated
	 */
	public String DisconnectUserConnections(String sessionID, String resolvableSessionID, String sessionNamesRegularExp) throws MSTRWebAPIException
	{
		// Deprecated form: passes -1 as the session version.
		return DisconnectUserConnections(sessionID, resolvableSessionID, -1, sessionNamesRegularExp);
	}

	public String DisconnectUserConnections(String sessionID, String resolvableSessionID, int sessionVersion, String sessionNamesRegularExp) throws MSTRWebAPIException
	{
		return DisconnectUserConnections(getResolvedSession(sessionID, resolvableSessionID, sessionVersion), sessionNamesRegularExp);
	}
	
	/**
	 * Kills the specified user sessions on the current I-Server, if the current user has privilege. 
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @param sessionNamesRegularExp	The names of the sessions to kill, can be regular expression 
	 * @throws MSTRWebAPIException
	 */
	public String DisconnectUserConnections(String sessionID, String sessionNamesRegularExp) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "DisconnectUserConnections", "ENTRY", new Object[] 
			{ sessionID, sessionNamesRegularExp });
		}
		try
		{
			int code;
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("ducs");
			command.SessionID(sessionID);
			command.CloseTag();
			// The expression is sent as one node and may match several sessions. The reply lists
			// the sessions that were disconnected.
			command.Node(sessionNamesRegularExp);
			command.CloseNode("ducs");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			if (code < 0)
			{
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "DisconnectUserConnections", "EXCEPTION", e);
				throw e;
			}
			
			msg.MsgBegin();
			return msg.UnPackString();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "DisconnectUserConnections", "RETURN");
		}
	}

	/**
	 * Returns information of DB instance connections to I-Server 
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @param maxItems		specifies the max number of items to be returned. 0 means no need to summarize list
	 * @param loadFlags		specifies which portion of the information needs to be returned, see DssXmlDBConnectionFilterFlags
	 * @param projectID		only retrieve the specific project 
	 * @param userID		only retrieve specific user 
	 * @param dbConnNameRegularExp	only retrieve specific db connections according to db connection name regular expression
	 * @throws MSTRWebAPIException
	 * @deprecated 
	 */
	public String GetDBConnectionInfo(String sessionID
												  , String resolvableSessionID
												  , int maxItems, 
												  int loadFlags
												  , String projectID
												  , String userID
												  , String dbConnNameRegularExp) throws MSTRWebAPIException
	{
		// Deprecated form: passes -1 as the session version.
		return GetDBConnectionInfo(sessionID, resolvableSessionID, -1, maxItems, loadFlags, projectID, userID, dbConnNameRegularExp);
	}
	
	public String GetDBConnectionInfo(String sessionID
												  , String resolvableSessionID
												  , int sessionVersion
												  , int maxItems, 
												  int loadFlags
												  , String projectID
												  , String userID
												  , String dbConnNameRegularExp) throws MSTRWebAPIException
	{
		// Same resolution rule as getResolvedSession: an empty resolvableSessionID leaves
		// sessionID unchanged.
		String resolvedSessionID = sessionID;
		
		if(StringUtils.isNotEmpty(resolvableSessionID))
		{
			resolvedSessionID = ACMSessionIdResolver.resolveSessionId(sessionID, resolvableSessionID, sessionVersion).getAugmentedSessionId();
		}
		return GetDBConnectionInfo(resolvedSessionID, maxItems, loadFlags, projectID, userID, dbConnNameRegularExp);
	}
		
	public String GetDBConnectionInfo(String sessionID, int maxItems, 
												  int loadFlags
												  , String projectID
												  , String userID
												  , String dbConnNameRegularExp) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "GetDBConnectionInfo", "ENTRY", new Object[] 
			{ sessionID, String.valueOf(maxItems),String.valueOf(loadFlags),projectID, userID, dbConnNameRegularExp });
		}
		try
		{
			int code;
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gdbcis");
			command.SessionID(sessionID);
			command.Attribute("maxi", maxItems);
			command.Attribute("lfg", loadFlags);
			command.CloseTag();
			// Positional filter nodes: project, user, then DB connection name expression. Keep
			// this order.
			command.Node(projectID);
			command.Node(userID);
			command.Node(dbConnNameRegularExp);
			command.CloseNode("gdbcis");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			if (code < 0)
			{
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "GetDBConnectionInfo", "EXCEPTION", e);
				throw e;
			}
			
			msg.MsgBegin();
			return msg.UnPackString();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetDBConnectionInfo", "RETURN");
		}
	}
	
	/**
	 * Disconnects the specified DB instance connections on the current I-Server, if the current user has privilege. 
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @throws MSTRWebAPIException
	 * @deprecated 
	 */
	public String DisconnectDBConnections(String sessionID
												  , String resolvableSessionID
												  , String dbConnNamesRegularExp) throws MSTRWebAPIException
	{
		// Deprecated form: passes -1 as the session version.
		return DisconnectDBConnections(sessionID, resolvableSessionID, -1, dbConnNamesRegularExp);
	}
	
	public String DisconnectDBConnections(String sessionID
												  , String resolvableSessionID
												  , int sessionVersion
												  , String dbConnNamesRegularExp) throws MSTRWebAPIException
	{
		// Same resolution rule as getResolvedSession: an empty resolvableSessionID leaves
		// sessionID unchanged.
		String resolvedSessionID = sessionID;
		
		if(StringUtils.isNotEmpty(resolvableSessionID))
		{
			resolvedSessionID = ACMSessionIdResolver.resolveSessionId(sessionID, resolvableSessionID, sessionVersion).getAugmentedSessionId();
		}
		
		return DisconnectDBConnections(resolvedSessionID, dbConnNamesRegularExp);
	}
		
	/**
	 * Disconnects the specified DB instance connections on the current I-Server, if the current user has privilege. 
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @throws MSTRWebAPIException
	 */
	public String DisconnectDBConnections(String sessionID, String dbConnNamesRegularExp) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "DisconnectDBConnections", "ENTRY", new Object[] 
			{ sessionID, dbConnNamesRegularExp });
		}
		try
		{
			int code;
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("ddbcs");
			command.SessionID(sessionID);
			command.CloseTag();
			// The expression is sent as one node. The reply lists the DB connections that were
			// disconnected.
			command.Node(dbConnNamesRegularExp);
			command.CloseNode("ddbcs");
			command.CloseCommand();
			
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			if (code < 0)
			{
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "DisconnectDBConnections", "EXCEPTION", e);
				throw e;
			}
			msg.MsgBegin();
			return msg.UnPackString();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "DisconnectDBConnections", "RETURN");
		}
	}
	
	/**
	 * Returns the info of I-Server cache 
	 * 
	 * @param sessionID            A session ID of a connection to an I-Server.
	 * @param cacheOwner   		   Specifies the cache owner for reports and prompts
	 * @param residentType	   	   Specifies the cache owner for elements of a report
	 * @param lfg                  Specifies which portion of the information needs to be returned, see DssXmlCacheFilterFlags
	 * @param cacheGuid            Only retrieve the specific cache
	 * @param cacheName			   Only retrieve specific cache according to cache name
	 * @param dsn                  Only retrieve specific caches according to DB connection
	 * @throws MSTRWebAPIException
	 */
	public String GetCacheInfo(String sessionID
	                                         , int cacheOwner
	                                         , int residentType
	                                         , int lfg
	                                         , String cacheGuid
	                                         , String cacheName
	                                         , String dsn) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "GetCacheInfo", "ENTRY", new Object[] 
			{ sessionID, String.valueOf(cacheOwner),String.valueOf(residentType),String.valueOf(lfg),
				cacheGuid, cacheName, dsn });
		}
		try
		{
			// IntelliCube caches are cacheType 1, which selects the "gci" tag.
			return(GetCacheInfo(1 /*intelliCube*/, sessionID, cacheOwner, residentType, lfg, cacheGuid, cacheName, dsn));
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetCacheInfo", "RETURN");
		}
	}

	/**
	 * Returns the info of cache 
	 * 
	 * @param cacheType			   Intellicube or datamart cache
	 * @param sessionID            A session ID of a connection to an I-Server.
	 * @param cacheOwner		   Specifies the cache owner for reports and prompts
	 * @param residentType	   	   Specifies the cache owner for elements of a report
	 * @param lfg                  Specifies which portion of the information needs to be returned, see DssXmlCacheFilterFlags
	 * @param cacheGuid            Only retrieve the specific cache
	 * @param cacheName            Only retrieve specific caches according to cache name
	 * @param dsn                  Only retrieve specific caches according to DB connection
	 * @throws MSTRWebAPIException
	 */
	public String GetCacheInfo(int cacheType
								 , String sessionID
								 , int cacheOwner
								 , int residentType
								 , int lfg
								 , String cacheGuid
								 , String cacheName
								 , String dsn) throws MSTRWebAPIException
	{
	   // Passes cisvlFlag false, so the default messageId given here is never written to the
	   // command.
	   return(GetCacheInfo(cacheType, sessionID, cacheOwner, residentType, lfg, 
	                        cacheGuid, cacheName, dsn, false, "00000000000000000000000000000000"));
	}

	/**
	 * Returns the info of cache 
	 * 
	 * @param cacheType			   Intellicube or datamart cache
	 * @param sessionID            A session ID of a connection to an I-Server.
	 * @param residentOwner		   specifies the cache owner for reports and prompts
	 * @param elemOwner			   specifies the cache owner for elements of a report
	 * @param lfg                  specifies which portion of the information needs to be returned, see DssXmlCacheFilterFlags
	 * @param cisvlFlag				If this flag is true, we return cube IVL info, otherwise we return normal or deprecated cube info
	 * @param messageId				specifies the message Id that dispatches this operation
	 * @param cacheGuid            only retrieve the specific cache
	 * @param cacheName            only retrieve specific caches according to cache name
	 * @param dsn                  only retrieve specific caches according to DB connection
	 * @throws MSTRWebAPIException
	 */						 
	public String GetCacheInfo(int cacheType
								 , String sessionID
								 , String resolvableSessionID
								 , int sessionVersion
								 , int residentOwner
								 , int elemOwner
								 , int lfg
								 , String cacheGuid
								 , String cacheName
								 , String dsn
								 , boolean cisvlFlag
								 , String messageId) throws MSTRWebAPIException
	{
		// Same resolution rule as getResolvedSession: an empty resolvableSessionID leaves
		// sessionID unchanged.
		String resolvedSessionID = sessionID;
		
		if(StringUtils.isNotEmpty(resolvableSessionID))
		{
			ACMSessionIdResolver.getInstance();
			resolvedSessionID = ACMSessionIdResolver.resolveSessionId(sessionID, resolvableSessionID, sessionVersion).getAugmentedSessionId();
		}	
		
		return (GetCacheInfo(cacheType, resolvedSessionID, residentOwner, elemOwner, lfg, cacheGuid, cacheName, dsn, cisvlFlag, messageId));	
	}					
	
	
	/**
	 * Returns the info of cache 
	 * 
	 * @param cacheType			   Intellicube or datamart cache
	 * @param sessionID            A session ID of a connection to an I-Server.
	 * @param residentOwner		   specifies the cache owner for reports and prompts
	 * @param elemOwner			   specifies the cache owner for elements of a report
	 * @param lfg                  specifies which portion of the information needs to be returned, see DssXmlCacheFilterFlags
	 * @param cisvlFlag				If this flag is true, we return cube IVL info, otherwise we return normal or deprecated cube info
	 * @param messageId				specifies the message Id that dispatches this operation
	 * @param cacheGuid            only retrieve the specific cache
	 * @param cacheName            only retrieve specific caches according to cache name
	 * @param dsn                  only retrieve specific caches according to DB connection
	 * @throws MSTRWebAPIException
	 */						 
   private String GetCacheInfo(int cacheType
								 , String sessionID
								 , int residentOwner
								 , int elemOwner
								 , int lfg
								 , String cacheGuid
								 , String cacheName
								 , String dsn
								 , boolean cisvlFlag
								 , String messageId) throws MSTRWebAPIException
	{
		// This overload does no ENTRY/RETURN logging of its own. Only the seven-argument public
		// GetCacheInfo wraps it in trace logging.
		int code;
		CDSSXMLCommand command = new CDSSXMLCommand();
		command.OpenCommand();
		// A cacheType outside 1..3 throws ArrayIndexOutOfBoundsException here, before anything is
		// sent.
		command.OpenTag(tagGetCacheInfos[cacheType - 1]);
		command.SessionID(sessionID);
		// residentOwner and elemOwner are sent as bb and bc on every cache type.
		command.Attribute("bb", residentOwner);
		command.Attribute("bc", elemOwner);
		command.Attribute("lfg", lfg);
		// cisvlFlag and messageId only take effect for cacheType 3. For types 1 and 2 they are
		// ignored.
		if (cacheType == 3 && cisvlFlag)
		{
			command.Attribute("cisvl", 1);
			// An empty messageId, or the default value that the shorter overload passes, sends no
			// mid attribute.
			if (StringUtils.isNotEmpty(messageId) && StringUtils.isNotEqual(messageId, "00000000000000000000000000000000"))
				command.Attribute("mid", messageId, false);
		}
		command.CloseTag();
		// Positional filter nodes: cache GUID, cache name, then DSN. Keep this order.
		command.Node(cacheGuid);
		command.Node(cacheName);
		command.Node(dsn);
		command.CloseNode(tagGetCacheInfos[cacheType - 1]);
		command.CloseCommand();
		
		CDSSMsg msg = CDSSMsg.getInstance();
		command.Execute(sessionID, msg, 0);
		code = msg.getResultCode();
		if (code < 0)
		{
			msg.MsgBegin();
			String errMsg;
			try
			{
				errMsg = msg.UnPackString();
			}
			catch (MSTRWebAPIException e)
			{
				errMsg = ErrorMsgLib.getAndFormatString(code);
			}
			MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
		    Log.logger.logp(Level.SEVERE, CLASSNAME, "GetCacheInfo", "EXCEPTION", e);
			throw e;
		}
		msg.MsgBegin();
		return msg.UnPackString();
	}


	/**
	 * Manipulates I-Server IntelliCube caches on the current I-Server, if the current user has a privilege.
	 * 
	 * The result of this operation is a list of caches successfully manipulated. 
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @param manipulationXML	manipulation element, describes the cube caches to be manipulated and the manipulation flags
	 * 
	 * @return		String of caches that were interrupted, XML
	 * 
	 * @throws MSTRWebAPIException
	 */
	public String ManipulateCaches(String sessionID, String manipulationXML) throws MSTRWebAPIException
	{
	   // Uses cacheType 1 with async off, so the null wrapper is never read.
	   return(ManipulateCaches(1 /*intelliCube*/, sessionID, manipulationXML, false, null));
	}

	/**
	 * Manipulates I-Server Server IntelliCube caches and Datamart Caches on the current I-Server, if the current user has a privilege.
	 * 
	 * The result of this operation is a list of caches successfully manipulated. 
	 * 
	 * @param cacheType			 IntelliCube or Datamart caches
	 * @param sessionID			 A session ID of a connection to an I-Server.
	 * @param manipulationXML    manipulation element, describes the caches to be manipulated and the manipulation flags
	 * 
	 * @return		String of caches that were interrupted, XML
	 * 
	 * @throws MSTRWebAPIException
	 */							  
	public String ManipulateCaches(int cacheType, String sessionID, String manipulationXML) throws MSTRWebAPIException
	{
		// Async off, so the null wrapper is never read.
		return(ManipulateCaches(cacheType, sessionID, manipulationXML, false, null));
	}


	/**
	 * An empty or null resolvableSessionID keeps sessionID as is. Otherwise the augmented session
	 * ID from the resolver is used for the command.
	 */
	public String ManipulateCaches(int cacheType
									 , String sessionID
									 , String resolvableSessionID
									 , int sessionVersion
									 , String manipulationXML
									 , boolean asyncFlag
									 , StringWrapper msgIDWrapper) throws MSTRWebAPIException
	{
		// Same resolution rule as getResolvedSession: an empty resolvableSessionID leaves
		// sessionID unchanged.
		String resolvedSessionID = sessionID;
		
		if(StringUtils.isNotEmpty(resolvableSessionID))
		{
			ACMSessionIdResolver.getInstance();
			resolvedSessionID = ACMSessionIdResolver.resolveSessionId(sessionID, resolvableSessionID, sessionVersion).getAugmentedSessionId();
		}				
		return(ManipulateCaches(cacheType, resolvedSessionID, manipulationXML, asyncFlag, msgIDWrapper));
	}
		
	/**
	 * Manipulates I-Server Server IntelliCube caches and Datamart Caches on the current I-Server, if the current user has a privilege.
	 * 
	 * The result of this operation is a list of caches successfully manipulated. 
	 * 
	 * @param cacheType			IntelliCube or Datamart caches
	 * @param sessionID			A session ID of a connection to an I-Server.
	 * @param manipulationXML   manipulation element, describes the caches to be manipulated and the manipulation flags
	 * @param asyncFlag         true if the call is asynchronous
	 * @param msgIDWrapper  	wrapper for the message ID for asynchronous call
	 * 
	 * @return		String of caches that were interrupted, XML
	 * 
	 * @throws MSTRWebAPIException
	 */							
	private String ManipulateCaches(int cacheType, String sessionID, String manipulationXML, boolean asyncFlag, StringWrapper msgIDWrapper) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
				// The ENTRY record includes neither cacheType nor asyncFlag.
				Log.logger.logp(Level.FINE, CLASSNAME, "ManipulateCaches", "ENTRY", new Object[] 
				{ sessionID, manipulationXML });
		}
		try
		{
			int code;
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(tagManipulateCaches[cacheType - 1]);
			command.SessionID(sessionID);
			// Async mode only applies to cacheType 3. For other types asyncFlag is ignored and
			// msgIDWrapper may be null.
			if (cacheType == 3 && asyncFlag)
			{		
				// Checked before Execute, so a null wrapper fails the call without sending the
				// command. Otherwise the message ID could not be handed back after the server had
				// already started the work.
				if (msgIDWrapper == null)
				{
					MSTRWebAPIException e = new MSTRWebAPIException("Null string wrapper object passed to Execute asynchronous cube manipulation function.");
					Log.logger.logp(Level.SEVERE, CLASSNAME, "ManipulateCaches", "EXCEPTION", e);
					throw e;
				}
				command.Attribute("async", 1);
			}
			command.CloseTag();
			// manipulationXML is written as the single child node and is not checked here.
			command.Node(manipulationXML);
			command.CloseNode(tagManipulateCaches[cacheType - 1]);
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			if (code < 0)
			{
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ManipulateCaches", "EXCEPTION", e);
				throw e;
			}
			msg.MsgBegin();
			String cacheInfoXML;
			cacheInfoXML = msg.UnPackString();
			// The message ID is stored only after a successful result. When the call throws, the
			// wrapper is left untouched.
			if (cacheType == 3 && asyncFlag)		
						msgIDWrapper.setString(msg.getMessageID());		
			return cacheInfoXML;	
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "ManipulateCaches", "RETURN");
		}
	}
	
	/**
	 * Delete report caches or purge IntelliCube caches belonging to the purgeGroup
	 * 
	 * @param sessionID		A session ID of a connection to an I-Server.
	 * @param purgeGroup	String to identify which cache group needs to be deleted/purged, project Id, node ID,user ID etc., default is all 
	 * @param purgeFlag		Specify the purge flag, see DssXmlPurgeCacheFlags
	 * @throws MSTRWebAPIException
	 */												
	public void PurgeCaches(String sessionID
													, String purgeGroup
													, int purgeFlag) throws MSTRWebAPIException
	{

		// Purges or deletes the caches of purgeGroup using purgeFlag. The command returns no data,
		// so only the result code is checked.
		if (Log.logger.isLoggable(Level.FINE))
		{
				Log.logger.logp(Level.FINE, CLASSNAME, "PurgeCaches", "ENTRY", new Object[] 
				{ sessionID, purgeGroup, String.valueOf(purgeFlag) });
		}
		try
		{
			int code;
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("pc");
			command.SessionID(sessionID);
			// A null or empty purgeGroup leaves out pgd, which the method doc gives as the default
			// of all groups.
			if (purgeGroup != null && purgeGroup.length() !=0)
				command.Attribute("pgd", purgeGroup, false);
			// The flag is always sent, even when no group is given.
			command.Attribute("fg", purgeFlag);
			command.CloseTag();
			command.CloseNode("pc");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			code = msg.getResultCode();
			if (code < 0)
			{
				msg.MsgBegin();
				String errMsg;
				try
				{
					errMsg = msg.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errMsg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException e = new MSTRWebAPIException(errMsg, code);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "PurgeCaches", "EXCEPTION", e);
				throw e;
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "PurgeCaches", "RETURN");
		}
	}
}
