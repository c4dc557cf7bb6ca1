package com.ralrerix.webapi;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LogRecord;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.Log;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xml.sax.SAXException;

class CDSSXMLServerSessionImpl extends CDSSXMLServerSession implements
		IDSSXMLServerSession
{
	private boolean mCreateNew;
	private int applicationType;
	private boolean applicationTypeSet;
	/**
	 * The encryption mode is read from this admin at the start of each InitRepository call.
	 */
	private IDSSXMLAdmin adm = DSSXMLClassFactory.getAdminInstance();
	private int serverEncryptionVersion;

	// Server name and port used for connections
	private String mServerName = null;
	private int mPort = 0;

	@Override
	public void putCreateNewConnection(boolean createNew)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"putCreateNewConnection",
				"Property value",
				String.valueOf(createNew));
		mCreateNew = createNew;
	}

	@Override
	public boolean getCreateNewConnection()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"getCreateNewConnection",
				"Property value",
				String.valueOf(mCreateNew));
		return mCreateNew;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLServerSession#getPerfCounterServer(java.lang.String, java.lang.String)
	 */
	@Override
	public IDSSXMLPerfCounterServer getPerfCounterServer(
		String serverName,
		String perCounterInstanceName)
		throws MSTRWebAPIException
	{
		// Delegates with port 0, which is passed through unchanged.
		return getPerfCounterServer(serverName, perCounterInstanceName, 0);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLServerSession#getPerfCounterServer(java.lang.String, java.lang.String, int)
	 */
	@Override
	public IDSSXMLPerfCounterServer getPerfCounterServer(
		String serverName,
		String perCounterInstanceName,
		int port)
		throws MSTRWebAPIException
	{

		CDSSXMLPerfCounterServer ps =
			new CDSSXMLPerfCounterServer(
				serverName,
				perCounterInstanceName,
				port);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"getPerfCounterServer",
				"Property value",
				String.valueOf(ps));
		return ps;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLServerSession#getConfigServer()
	 */
	@Override
	public IDSSXMLConfigServer getConfigServer()
	{
		CDSSXMLConfigServer configServer = new CDSSXMLConfigServer();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"getConfigServer",
				"Property value",
				String.valueOf(configServer));
		return configServer;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLServerSession#InitRepository(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, int, int)
	 */
	@Override
	public void InitRepository(
		String DSN, 
		String login,
		String password,
		String userODBC,
		String MDTablePrefix,
		String MDTempTablePrefix,
		int DBType,
		int flags,
		int locale)
		throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"InitRepository",
				"ENTRY",
				String.valueOf(flags));

		// A server name is required to make the call
		if (null == mServerName || mServerName.length() == 0)
		{
			MSTRWebAPIException ex =
				new MSTRWebAPIException(
					ErrorMsgLib.getAndFormatString(-2147206925),
					-2147206925);

			Log.logger.logp(
				Level.SEVERE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"InitRepository",
				"EXCEPTION",
				ex);

			throw ex;
		}

		try
		{
			// The connection is closed when the block exits, whether the loop ends normally or by
			// a throw.
			try (Connection con =
				new Connection(
					mServerName,
					ACMSDKHelpers.portResolve(mPort));
				)
			{
				boolean neededEncoder = false;
				CDSSXMLClusterNode.CheckoutConnection co = new CDSSXMLClusterNode.CheckoutConnection(con);
				con.mStatus = 1;
				int UserTokenEncryptionLevel = 0;
				int UserTokenEncryptionProtocol = 0;

				// This is the initial guess only. A mismatch reported by the server replaces it
				// for the retry.
				int userDataEncoding =
					ServerEncoding.getUserDataEncoding(
						mServerName,
						mPort);

				// create the job
				// open the tag
				// The command is sent again when the server reports a different encryption or encoding
				boolean isAES = adm.getEncryptionMode() == EncryptionMode.AES ? true : false;
				// Each pass builds and sends the command from scratch on the same checked-out
				// connection. A second pass happens only when the server rejects the first with a
				// different encryption or encoding, so the command goes out at most twice.
				do
				{
					CDSSXMLCommand comm = new CDSSXMLCommand();
					comm.setCreateNew(mCreateNew);
					comm.OpenCommand();
					comm.OpenTag("init_repository");
					comm.Attribute("dsn", DSN, true);
					comm.Attribute("ln", login, true);
					// A null password is sent, and encrypted, as an empty string.
					String pswd = (null != password) ? password : "";
					
					int jobID = 0;
					// On the encrypted path the job ID carries the encryption level, protocol 1
					// and the data encoding. Otherwise jobID stays 0 and the password is sent as
					// given.
					if (encryptPasswordOnly(isAES)) {
						UserTokenEncryptionLevel = UserData.getEncryptionLevel(mServerName,
								mPort);
						UserTokenEncryptionProtocol = 1;
						String encryptedPassword = CDSSXMLCommand.converter.encrypt(pswd, mServerName, mPort);
						comm.Attribute("pwd", encryptedPassword, true);
						jobID =	UserData.getJobID(UserTokenEncryptionLevel,
												  UserTokenEncryptionProtocol,
												  userDataEncoding);
					} else {
						comm.Attribute("pwd", pswd, true);
					}					
					comm.Attribute("md_table_prefix", MDTablePrefix, true);
					comm.Attribute(
						"md_temp_table_prefix",
						MDTempTablePrefix,
						true);
					comm.Attribute("db_type", DBType);
					comm.Attribute("fg", flags);
					comm.Attribute("lcl", locale);
				    comm.Attribute("odbc", userODBC, true);
					
					comm.CloseNodeTag();
					comm.CloseCommand();
					CDSSMsg resultMsg = CDSSMsg.getInstance();
					comm.ExecuteJobOnConnection(co, resultMsg, jobID, false);
					int errorJobId = resultMsg.getJobID();
					// check for error
					int code = resultMsg.getResultCode();
					// This branch handles the retry pass. Its result is final: success ends the
					// loop, and failure sets serverEncryptionVersion to -1 before the error is
					// thrown below.
					if (neededEncoder)
					{
						neededEncoder = false;						
						if (code < 0)
						{							
							serverEncryptionVersion = -1;
						}
					}
					else
					{
						if (code >= 0)
						{
							break;
						}						
						else if (code == -2147216959
										&& !isAES && serverEncryptionVersion == -1 )
						{	
							// The server's encryption level, protocol and encoding are read from
							// the returned job ID, so a zero ID leaves nothing to retry with.
							if (errorJobId == 0)
								throw new MSTRWebAPIException(
									ErrorMsgLib.getAndFormatString(-2147205372),
									-2147205372);
							int encLevel = UserData.getEncryptionLevel(errorJobId);
							int encProtocol = UserData.getEncryptionProtocol(errorJobId);
							// Retry only when the server's values differ from what was sent. When
							// they match, neededEncoder stays false and the original error is
							// thrown.
							if ( (encLevel != UserTokenEncryptionLevel) || (encProtocol != UserTokenEncryptionProtocol) ) {
								UserTokenEncryptionLevel = encLevel;
								UserTokenEncryptionProtocol = encProtocol;
								serverEncryptionVersion = 2;
								neededEncoder = true;
							}
							if (UserData.getEncoding(errorJobId) != userDataEncoding)
							{
								neededEncoder = true;
								userDataEncoding = UserData.getEncoding(errorJobId);
							}
								
						}						
					}
					// This runs on both passes. A failed retry has neededEncoder reset to false,
					// so it always ends here.
					if ((neededEncoder == false) && (code < 0))
					{
						resultMsg.MsgBegin();
						String msg;
						try
						{
							msg = resultMsg.UnPackString();
						}
						catch(MSTRWebAPIException ex)
						{
							msg = ErrorMsgLib.getAndFormatString(code);
						}
						MSTRWebAPIException ex =
							new MSTRWebAPIException(msg, code);
							
						Log.logger.logp(
							Level.SEVERE,
							"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
							"InitRepository",
							"EXCEPTION",
							ex);
						throw ex;
					}
					
				} while (neededEncoder == true);
			}
		}
		catch (Exception E)
		{
			MSTRWebAPIException ex =
				new MSTRWebAPIException(
					ErrorMsgLib.getAndFormatString(-2147207419),
					-2147207419,
					E);

			Log.logger.logp(
				Level.SEVERE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"InitRepository",
				"EXCEPTION",
				ex);
			throw ex;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(
					Level.FINE,
					"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
					"InitRepository",
					"RETURN",
					(Object) null);
		}

	}

	@Override
	public String getRestApiUrl(String sessionId) throws MSTRWebAPIException {
		RestApiUrlParams params = new RestApiUrlParams(sessionId);

		return this.getRestApiUrl(params);
	}

	@Override
	public String getRestApiUrl(IDSSXMLClusterNode server) throws MSTRWebAPIException {
		RestApiUrlParams params = new RestApiUrlParams(server);

		return this.getRestApiUrl(params);
	}

	@Override
	public String getRestApiUrl(RestApiUrlParams restApiUrlParams) throws MSTRWebAPIException {
		String restApiUrl = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
					Level.FINE,
					"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
					"getRestApiUrl",
					"ENTRY");
		}

		try {
			CDSSXMLCommand comm = new CDSSXMLCommand();
			comm.OpenCommand();
			comm.OpenTag("get_rest_url");
			comm.CloseNodeTag();
			comm.CloseCommand();
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getRestApiUrl",
					"request from getRestApiUrl " + comm.GetXMLCommand());

			CDSSMsg resultMsg = CDSSMsg.getInstance();
			// Parameters are used in a fixed priority: session ID, then server, then connection.
			// Only the first one present is used.
			if (StringUtils.isNotEmpty(restApiUrlParams.getSessionId())) {
				IDSSXMLSessionId sessionId = ACMSessionIdResolver.resolveSessionId(restApiUrlParams.getSessionId());
				IDSSXMLClusterNode server = CDSSXMLAdmin.FindDSSXMLClusterNode(sessionId.getIServerNodeName(), sessionId.getPort());
				// A session ID that cannot be mapped to a known cluster node fails with the same
				// error as a missing server name.
				if (server == null || StringUtils.isEmpty(server.getNodeName())) {
					MSTRWebAPIException ex = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147206925),
							-2147206925);
					Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
							"getRestApiUrl", "EXCEPTION", ex);
					throw ex;
				}
				comm.ExecuteSessionlessJobOnServer(server.getNodeName(), server.getPort(), resultMsg, 0, false, true);
			} else if (restApiUrlParams.getServer() != null) {
				IDSSXMLClusterNode server = restApiUrlParams.getServer();
				comm.ExecuteSessionlessJobOnServer(server.getNodeName(), server.getPort(), resultMsg, 0, false, true);
			} else if (restApiUrlParams.getConnection() != null) {
				// The encoding is set explicitly only on the connection path. The sessionless
				// paths leave the message at its default.
				resultMsg.setEncoding("UnicodeLittleUnmarked");
				CDSSXMLClusterNode.CheckoutConnection co = new CDSSXMLClusterNode.CheckoutConnection(restApiUrlParams.getConnection());
				comm.ExecuteJobOnConnection(co, resultMsg, 0, false);
			} else {
				// This is caught just below and rethrown wrapped in MSTRUncheckedException.
				// Checked MSTRWebAPIExceptions bypass that catch and reach the caller unwrapped.
				throw new IllegalArgumentException("Missing required parameters ");
			}

			// check for error
			int code = resultMsg.getResultCode();
			if (code < 0) {
				String msg;
				resultMsg.MsgBegin();
				try {
					msg = resultMsg.UnPackString();
				} catch (MSTRWebAPIException ex) {
					msg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException ex = new MSTRWebAPIException(msg, code);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
						"getRestApiUrl", "EXCEPTION", ex);
				throw ex;
			}

			// The unpacked string is XML, and it is replaced by the text of its rest_url element.
			resultMsg.MsgBegin();
			restApiUrl = resultMsg.UnPackString();
			try {
				GetRestApiUrlHandler handler = new GetRestApiUrlHandler();
				SAXSupport.getInstance().parse(restApiUrl, handler);

				restApiUrl = handler.getRestApiUrl();
			} catch (SAXException e) {
				MSTRWebAPIException ex = new MSTRWebAPIException(e);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
						"getRestApiUrl", "EXCEPTION", ex);
				throw ex;
			}

		} catch (RuntimeException e) {
			MSTRUncheckedException ex = new MSTRUncheckedException(e);
			Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getRestApiUrl",
					"EXCEPTION", ex);
			throw ex;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE,
						"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
						"getRestApiUrl", "RETURN", restApiUrl);
			}
		}
		return restApiUrl;
	}

	/**
	 * Holds the get_last_action_time result for one resolved session ID, together with
	 * the original session IDs that resolve to it.
	 *
	 */
	private static class SessionIdActionTime
	{
		public final List<IDSSXMLSessionId> mOriginalSessionIds = new ArrayList<>();
		public ActionTime mActionTime = null;

		public SessionIdActionTime()
		{
		}
	}

	private static class LastActionResult
	{
		public String mSessionId;
		public Calendar mLastActionTime;
	}

	/**
	 * First maps the given sessions to the actual sessions queried by get_last_action_time.
	 * These session IDs are then collated into one request for each cluster.
	 * The result maps each given session ID to its ActionTime.
	 * Only the last ActionTime is retained (sometimes multiple ids for the same server).
	 */
	@Override
	public Map<IDSSXMLSessionId, IDSSXMLServerSession.ActionTime> getLastActionTimeBySession(List<IDSSXMLSessionId> sessionIds) throws MSTRWebAPIException
	{
		String resultXml = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getLastActionTimeBySession", "ENTRY");
		}

		Map<String, SessionIdActionTime> sessionAciontTimeMap = new HashMap<>();
		Map<ACMClusterInfo, StringBuffer> sessionIdsPerClusterInfo = new HashMap<>();
		for(IDSSXMLSessionId sessionId : sessionIds)
		{
			// Session IDs that do not resolve are skipped and are missing from the returned map.
			IDSSXMLSessionId resolvedSessionId = ACMSessionIdResolver.resolveSessionIdNoCreation(sessionId.getAugmentedSessionId());
			if (resolvedSessionId == null)
				continue;

			ACMMasterSessionBundle bundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle( resolvedSessionId );
			// Sessions are grouped per node, port and cluster, so each group needs only one
			// get_last_action_time request. For example, three sessions on one node produce a
			// single sid_list of "a b c".
			ACMClusterInfo key = new ACMClusterInfo(resolvedSessionId.getIServerNodeName(), resolvedSessionId.getPort(), bundle.mClusterName, 0);
			StringBuffer sb = sessionIdsPerClusterInfo.get(key);
			if (sb == null)
			{
				sb = new StringBuffer();
				sessionIdsPerClusterInfo.put(key, sb);
			}
			else
			{
				// A space separates IDs only after the first. A resolved ID that occurs twice in
				// the input is listed twice.
				sb.append(" ");
			}
			sb.append(resolvedSessionId.getSessionId());
			
			// Several original IDs can resolve to the same session. They share one entry, and each
			// one receives that session's time.
			SessionIdActionTime sessionIdActionTime = sessionAciontTimeMap.get( resolvedSessionId.getSessionId() );
			if (sessionIdActionTime == null)
			{
				sessionIdActionTime = new SessionIdActionTime();
				sessionAciontTimeMap.put( resolvedSessionId.getSessionId(), sessionIdActionTime );
			}
			sessionIdActionTime.mOriginalSessionIds.add( sessionId );
		}

		for(Map.Entry<ACMClusterInfo, StringBuffer> entry : sessionIdsPerClusterInfo.entrySet())
		{
			ACMClusterInfo key = entry.getKey();
			StringBuffer listOfSIDs = entry.getValue();

			try
			{
				CDSSXMLCommand comm = new CDSSXMLCommand();
				comm.setCreateNew(mCreateNew);
				comm.OpenCommand();
				comm.OpenTag("get_last_action_time");
				comm.Attribute("sid_list", listOfSIDs.toString(), false);
				comm.CloseNodeTag();
				comm.CloseCommand();
				Log.logger.logp(Level.FINE,
						"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
						"getLastActionTimeBySession", "request from getRestApiUrl " + comm.GetXMLCommand());
	
				CDSSMsg resultMsg = CDSSMsg.getInstance();
				comm.ExecuteSessionlessJobOnServer(key.mMachineName, key.mMachinePort, resultMsg, 0, false, true);
	
				// check for error
				int code = resultMsg.getResultCode();
				if (code < 0)
				{
					String msg;
					resultMsg.MsgBegin();
					try
					{
						msg = resultMsg.UnPackString();
					}
					catch(MSTRWebAPIException ex)
					{
						msg = ErrorMsgLib.getAndFormatString(code);
					}
					MSTRWebAPIException ex = new MSTRWebAPIException(msg, code);
					Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
							"getLastActionTimeBySession", "EXCEPTION", ex);
					throw ex;
				}
	
				resultMsg.MsgBegin();
				resultXml = resultMsg.UnPackString();
				
				GetLastActionParser actionParser = new GetLastActionParser(resultXml);
				
				for(Map.Entry<String, LastActionResult> lastActionEntry : actionParser.mLastActionResults.entrySet())
				{
					String sessionId = lastActionEntry.getKey();
					LastActionResult lastAction = lastActionEntry.getValue();
					
					SessionIdActionTime actionTime = sessionAciontTimeMap.get(sessionId);
					// Each pass overwrites mActionTime, so only the last original ID is kept here.
					// Only mTime is read later, and the result rebuilds an ActionTime for every
					// original ID.
					for(IDSSXMLSessionId originalSessionId : actionTime.mOriginalSessionIds)
					{
						actionTime.mActionTime = new ActionTime( originalSessionId,  lastAction.mLastActionTime );
					}
				}
			}
			catch (XMLSupportException | ParseException e)
			{
				MSTRWebAPIException ex = new MSTRWebAPIException(e);
				Log.logger.logp(Level.INFO, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getLastActionTimeBySession", "EXCEPTION", ex);
				throw ex;
			}
			catch (RuntimeException e)
			{
				MSTRUncheckedException ex = new MSTRUncheckedException(e);
				Log.logger.logp(Level.INFO, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getLastActionTimeBySession", "EXCEPTION", ex);
				throw ex;
			}
			finally
			{
				// This logs once per cluster request, not once per call.
				if (Log.logger.isLoggable(Level.FINE))
				{
					Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
							"getLastActionTimeBySession", "RETURN", resultXml);
				}
			}
		}
		
		// An empty input list sends no requests and returns an empty map.
		Map<IDSSXMLSessionId, ActionTime> result = new HashMap<>();
		for(Map.Entry<String, SessionIdActionTime> entry : sessionAciontTimeMap.entrySet())
		{
			SessionIdActionTime sessionIdActionTime = entry.getValue();
			for(IDSSXMLSessionId sessionId : sessionIdActionTime.mOriginalSessionIds)
			{
				result.put( sessionId, new ActionTime( sessionId, sessionIdActionTime.mActionTime.mTime ) );
			}
		}
		
		return result; // sid to ActionTime
	}
	
	
	@Override
	public void putApplicationType(int aType)
	{
		applicationType = aType;
		// The flag tells an explicitly set type apart from the default 0.
		applicationTypeSet = true;
	}

	boolean getApplicationTypeSet()
	{
		return applicationTypeSet;
	}

	@Override
	public int getApplicationType()
	{
		return applicationType;
	}

	@Override
	public IDSSXMLServerAdmin getServerAdmin()
	{
		CDSSXMLServerAdmin serverAdmin = new CDSSXMLServerAdmin();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"getServerAdmin",
				"Property value",
				serverAdmin);

		return serverAdmin;
	}

	@Override
	public IDSSXMLMDXCubeServer getMDXCubeServer()
	{
		IDSSXMLMDXCubeServer server = new CDSSXMLMDXCubeServer();

		return server;
	}

	@Override
	public IDSSXMLSubscriptionServer getSubscriptionServer()
	{
		CDSSXMLSubscriptionServer subServer = new CDSSXMLSubscriptionServer();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"getSubscriptionServer",
				"Property value",
				subServer);
		return subServer;
	}

	private static void errorCheck(CDSSMsg resultMsg, String methodName)
		throws MSTRWebAPIException
	{
		int code = resultMsg.getResultCode();
		// Non-negative codes are success. handleError is reached only for negative codes.
		if (code < 0)
			handleError(resultMsg, code, methodName, null);
	}

	/**
	 * This always throws. The server's message is used when it can be unpacked, and the localized
	 * text for the code is used otherwise. Any params are attached to the log record only.
	 */
	protected static void handleError(
		CDSSMsg resultMsg,
		int code,
		String methodName,
		String[] params)
		throws MSTRWebAPIException
	{
		String msg;
		resultMsg.MsgBegin();
		try
		{
			msg = resultMsg.UnPackString();
		}
		catch(MSTRWebAPIException ex)
		{
			msg = ErrorMsgLib.getAndFormatString(code);
		}
		LogRecord logRecord =
			new LogRecord(
				Level.SEVERE,
				msg,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				methodName);
		if (params != null)
			logRecord.setParameters(params);
		MSTRWebAPIException ex = new MSTRWebAPIException(msg, code);
		logRecord.setThrown(ex);
		Log.logger.log(logRecord);
		throw ex;
	}
	
	/**
	 * Extracts the REST API URL from a get_rest_url result.
	 *
	 */
	private static class GetRestApiUrlHandler extends AbstractHandler
	{
		/**
		 * With no rest_url element, the result is an empty string, not null. If several appear,
		 * the last one wins.
		 */
		private String restApiUrl = "";
		GetRestApiUrlHandler() throws SAXSupportException {
			super();
		}

		@Override
		protected void doStartElement(String uri, String localName, String qName,
									  AttributesXt atts) throws Exception {
		}

		@Override
		protected void doEndElement(String uri, String localName, String qName)
				throws Exception {
			if (localName.equals("rest_url")) {
				restApiUrl = getText();
			}
		}

		/**
		 * Returns the REST API URL
		 * @return String with the REST API URL
		 */
		public String getRestApiUrl() {
			return restApiUrl;
		}
	}
}
