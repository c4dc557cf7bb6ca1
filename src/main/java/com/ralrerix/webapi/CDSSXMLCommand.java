/*
 * Builds an XML command text in a shared buffer and sends it to a cluster node, then reads the
 * node's reply into a caller-supplied message. The tag and attribute helpers append to mCommand,
 * and OpenCommand and CloseCommand wrap the body in a fixed envelope. SendandReceive packs that
 * text into a request, sends it over a checked-out connection, reads the response and may resend
 * once with server-reported encryption or encoding. Execute by session ID resolves the session,
 * finds the node, sends, then asks the retry logic whether to fail over, and may redirect to
 * another node for user affinity. The sessionless and server-version paths choose nodes from the
 * cluster and try each one until one succeeds.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.crypto.CryptoSessionKey;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMClusterMap.ACTIVE_MODES;
import com.ralrerix.webapi.ACMClusterMap.SORT;
import com.ralrerix.webapi.ACMCommandRetry.CanRetry;
import com.ralrerix.webapi.CDSSXMLClusterNode.CheckoutConnection;
import com.ralrerix.webapi.IDSSXMLServerSession.FAILOVER;
import com.ralrerix.webapi.IDSSXMLSessionId.IConfigSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IProjectSessionId;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Optional;

class CDSSXMLCommand
{
	/**
	 * Passed as the source-class argument to every logp call in this class.
	 */
	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLCommand";

    /**
     * Parallel to specialCharMapTranslations: PackCommand finds a character at index j here and
     * appends the translation at the same j, so both arrays must keep the same length and order.
     */
    static final char specialCharMapValues[] = { '<', '&', '>', '"', '\'', '\n', '\r' };
	static final String specialCharMapTranslations[] = { "&lt;", "&amp;", "&gt;", "&quot;", "&apos;", "&#x0A;", "&#x0D;" };
	static final String L_BRACKET = "<";
    static final String R_BRACKET = ">";
    static final String L_BRACKET_BK_SLASH = "</";
    static final String R_BRACKET_BK_SLASH = "/>";
    static final String EQUAL = "=";
    static final String SPACE = " ";
    static final String QUOTE = "\"";
    static final String DELIMITER = ":";
    /**
     * Holds the command text built so far. Every helper appends to it, SendandReceive reads it
     * again on each send attempt, and the failover and affinity paths replace it with a copy whose
     * session IDs have been rewritten.
     */
    StringBuffer mCommand;
    static final CryptoSessionKey converter = new CryptoSessionKey(EndianLib.getEndianConversionConstant());
    
    @Deprecated
    void setPerfManager(WebAPIPerfManager managerParam) {
    }
    
    /**
     * Set once in the static block at the end of the class. SendandReceive reads its encryption
     * mode to decide whether to encrypt.
     */
    private static final IDSSXMLAdmin admin;
    
    /**
     * A serverVersion of -1 lets SendandReceive renegotiate encryption on the first error. A
     * createNew of true enables auto-connect and makes GetServerVersion rethrow node lookup
     * failures.
     */
    CDSSXMLCommand()
    {
        mCommand = new StringBuffer();
        serverVersion = -1;
        createNew = true;
    }

    /**
     * Appends ` key="value"`. It must come between OpenTag and CloseTag or CloseNodeTag so the
     * attribute lands inside the start tag. For example, OpenTag("x"), Attribute("n", 5),
     * CloseNodeTag() gives <x n="5"/>.
     */
    void Attribute(String key, int value)
    {
        PackCommand(SPACE, false);
        PackCommand(key, false);
        PackCommand(EQUAL, false);
        PackCommand(QUOTE, false);
        PackCommand(String.valueOf(value), false);
        PackCommand(QUOTE, false);
    }

    /**
     * The key is never escaped. The value is escaped only when valueTrans is true, so a quote
     * inside an untranslated value would end the attribute early.
     */
    void Attribute(String key, String str, boolean valueTrans)
    {
        PackCommand(SPACE, false);
        PackCommand(key, false);
        PackCommand(EQUAL, false);
        PackCommand(QUOTE, false);
        PackCommand(str, valueTrans);
        PackCommand(QUOTE, false);
    }

    /**
     * Gives the object an empty buffer so it can build another command.
     */
    void ClearCommand()
    {
        mCommand = null;
        mCommand = new StringBuffer();
    }

    /**
     * Closes the four envelope elements in the reverse of OpenCommand's order, so OpenCommand,
     * body, CloseCommand gives <st><sst><st><cmd>body</cmd></st></sst></st>.
     */
    void CloseCommand()
    {
        CloseNode("cmd");
        CloseNode("st");
        CloseNode("sst");
        CloseNode("st");
    }

    void CloseNode(String tag)
    {
        PackCommand(L_BRACKET_BK_SLASH, false);
        PackCommand(tag, false);
        PackCommand(R_BRACKET, false);
    }

    /**
     * Ends an element opened with OpenTag as an empty element, with no content and no separate end
     * tag.
     */
    void CloseNodeTag()
    {
        PackCommand(R_BRACKET_BK_SLASH, false);
    }

    /**
     * Ends the start tag so child content or a value can follow, which must later be closed with
     * CloseNode.
     */
    void CloseTag()
    {
        PackCommand(R_BRACKET, false);
    }

    /**
     * Sends the current command with no session ID and locale 0, then builds a session ID from the
     * session string the node returns. The connection goes back through try-with-resources before
     * the session object is built, including when the error result is thrown.
     */
    IDSSXMLSessionId CreateSessionHelper(CDSSXMLClusterNode node, int jobId, CDSSMsg response, String projectID)
       throws MSTRWebAPIException
    {
    	String sid = null;
    	try (CheckoutConnection cc = node.checkoutConnection(ACMPreferenceReader.getRequestTimeoutMillis())) {
       	 
            if (Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.logp(Level.FINEST, CLASSNAME, "CreateSessionHelper", "Connection found");
            }

            // The final true is updateJobTimeout, which makes SendandReceive take the encrypted
            // path whatever the admin encryption mode is.
            this.SendandReceive(null, jobId, cc, response, 0, true);
            // Only this one result code becomes an exception. Its error text is unpacked from the
            // response after MsgBegin and used as the message. Any other code, negative ones
            // included, falls through and is returned as a session ID.
            if (response.getResultCode() != -2147074342) {
            } else {
                response.MsgBegin();
                MSTRWebAPIException e = new MSTRWebAPIException(response.UnPackString(), -2147074342);
                throw e;
            }
            sid = response.getSessionID();
        }
        if (Log.logger.isLoggable(Level.FINEST))
        {
            Log.logger.logp(Level.FINEST, CLASSNAME, "CreateSessionHelper", "SessionID: " + sid);
        }
        return createSessionFromNode(sid, node, projectID);
    }

    /**
     * A non-null, non-empty projectID gives a project session type. Null or "" gives a config
     * session type. Both are parsed with the node's name and port.
     */
    IDSSXMLSessionId createSessionFromNode(String sessionID, CDSSXMLClusterNode node, String projectID)
            throws MSTRWebAPIException {
        IDSSXMLSessionId.TYPE sessionIdType = IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID;
        if (projectID != null && !projectID.isEmpty()) {
            sessionIdType = IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID;
        }
        return IDSSXMLSessionId.Factory.CreateSessionId(
                IDSSXMLSessionIdParser.builder(sessionID, node.getNodeName(), node.getPort(), sessionIdType));
    }


    /**
     * Runs the built command on a connection the caller already holds and leaves that connection
     * for the caller to release. It sends no session ID and uses locale 0.
     */
    void Execute(CDSSMsg response, int jobId, CheckoutConnection cc)
       throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "Execute", "ENTRY", new Object[]{response, String.valueOf(jobId), cc.mConnection});
        }
        try
        {
            SendandReceive(null, jobId, cc, response, 0);
            // Only this specific result code is turned into an exception carrying the server's
            // text. Every other result, negative ones included, is left in response for the
            // caller.
            if (response.getResultCode() != -2147074342) {
                return;
            } else {
                response.MsgBegin();
                MSTRWebAPIException e = new MSTRWebAPIException(response.UnPackString(), -2147074342);
                throw e;
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.logp(Level.FINER, CLASSNAME, "Execute", "RETURN");
            }
        }
    }


    /**
     * The defaults chain through the overloads: headerOnly false, requestTimeout -1 (hExecuteEx
     * then uses the preference timeout) and failover attempted.
     */
    void Execute(String sessionID, CDSSMsg response, int jobId)
       throws MSTRWebAPIException
    {
        Execute(sessionID, response, jobId, false);
    }   
    void Execute(String sessionID, CDSSMsg response, int jobId, FAILOVER behavior)
       throws MSTRWebAPIException
    {
        Execute(sessionID, response, jobId, false, -1, behavior);
    }

    void Execute(String sessionID, CDSSMsg response, int jobId, boolean headerOnly) throws MSTRWebAPIException {
        Execute(sessionID, response, jobId, headerOnly, -1);
    }
    
    void Execute(String sessionID, CDSSMsg response, int jobId, boolean headerOnly, int requestTimeout) throws MSTRWebAPIException {
        Execute(sessionID, response, jobId, headerOnly, requestTimeout, FAILOVER.ATTEMPT_FAILOVER);
    }
    
    /**
     * Parses and resolves the session, sends once, then decides from the master session and the
     * retry logic whether to rethrow, retry on another session, or keep the result. Last, if the
     * server asked for a redirect, it tries user affinity.
     */
    void Execute(String sessionID, CDSSMsg response, int jobId, boolean headerOnly, int requestTimeout, FAILOVER behavior)
       throws MSTRWebAPIException
    {
    	IDSSXMLSessionId.IMasterSessionId master;
        MSTRWebAPIException eException = null;

        // Looked up before parsing. A null master means no failover is possible, so any send error
        // is rethrown directly below.
        master = ACMSessionIdResolver.getInstance().getMasterSessionId(sessionID);
        
        IDSSXMLSessionId id = null;
        try {
        	id = IDSSXMLSessionId.Factory.CreateSessionId(sessionID);
        } catch (MSTRWebAPIException e) {
        	// We were unable to parse the sessionID
        	String[] args = { "" };
        	// A null ID is reported with an empty argument in the formatted message, and nothing
        	// is sent.
        	if (sessionID != null) {
        		args[0] = sessionID;
        	}
	        String message = ErrorMsgLib.getAndFormatString(-2147206924, args);
			eException = new MSTRWebAPIException(message, -2147206924);
	        Log.logger.logp(Level.SEVERE, CLASSNAME, "Execute", "EXCEPTION", eException);
			throw eException;  // skip the rest, they won't succeed
        }
		
		// Re-resolves the augmented ID so the send goes to whatever node and session the resolver
		// now maps it to, which may differ from what the raw string names.
		IDSSXMLSessionId tempID = ACMSessionIdResolver.resolveSessionId(id.getAugmentedSessionId());
		// The error is held rather than thrown so the retry logic can look at both the error and
		// the partly filled response.
		try {
			hExecuteEx(tempID, response, jobId, headerOnly, requestTimeout);
		} catch (MSTRWebAPIException e) {
			if (e != null) {
				eException = e;
			}
		}

        if (master != null) {
			if (behavior == FAILOVER.ATTEMPT_FAILOVER) {
				// We might be able to retry

				String commandString = mCommand.toString();
				// The decision uses the master session, the exact command text, the optional error
				// and the response.
				CanRetry can = ACMCommandRetry.canRetry(master, commandString, Optional.ofNullable(eException), response);
				switch (can.mRetry) {
					case ERROR_CANNOT_BE_RETRIED_NO_CLEANUP:
						if (eException != null) {
							throw eException;
						}
						return;
					case ERROR_CANNOT_BE_RETRIED_DO_CLEANUP:
					case ERROR_CAN_BE_RETRIED:
						// ExecuteMethod rewrites the shared command buffer with the new session ID
						// and sends it again. A non-null result means it ran on a new session, and
						// Clone copies that result into the caller's own response object.
						CDSSMsg retryResponse = ACMCommandRetry.doRetry(master, id, tempID, can, new ExecuteMethod(jobId, headerOnly, requestTimeout), response, Optional.ofNullable(eException));
						if (retryResponse != null) {
							// failover occurred, we should now steal the new response
							response.Clone(retryResponse);
						} else {
							if (eException != null) {
								throw eException;
							}
						}					
						break;
					// For any other decision the stored error, if there was one, is not rethrown
					// and the response is kept as it is.
					default:
						break;
				}
			} else {
				/* The command should not be retried */
				if (eException != null) {
					throw eException;
				}
			}
		} else {
			if (eException != null) {
				throw eException;
			}
		}

        // Affinity is tried only after the failover handling above has not thrown. The copy lets
        // the caller still see the original redirect reply when the redirect does not succeed.
        if (canUserAffinity(response)) { // the server asked to redirect the request to another node
  	      CDSSMsg originalResponse = CDSSMsg.getInstance();
  	      originalResponse.Clone(response);
  	      boolean didRedirectWork = DoAffinity(sessionID, response, jobId, headerOnly, requestTimeout);
  	      if (!didRedirectWork) {
  	          response.Clone(originalResponse);
  	      }
        }
    }
    
    /**
     * True only when asymmetric clustering is enabled and the result code is the one redirect
     * code. Every other code returns false.
     */
    private boolean canUserAffinity(CDSSMsg response) throws MSTRWebAPIException {
    	
    	if (!ACMSessionIdResolver.getUseAsymmetricClustering()) { // if the setting isn't set, we cannot do affinity
  	      	return false;
        }
    	switch (response.getResultCode()) {
    	case -2147071907:
    		return true;
    	default:
    		return false;
    	}
    }
    
    /**
     * Sends the command again on the node named in the redirect reply, using the port of the
     * original session. It returns true only when that send gives a non-negative result code. A
     * session with no project ID is never redirected and returns false without sending.
     */
    private boolean DoAffinity(String sessionID, CDSSMsg response, int jobId, boolean headerOnly, int requestTimeout) throws MSTRWebAPIException {
	      boolean didRedirectWork = false;

	      Optional<String> redirectServer = new ACMUserAffinityHandler().parseUserAffinityResponse(response);
	      if (redirectServer.isEmpty()) {
	          MSTRWebAPIException e = new MSTRWebAPIException("Malformed redirect message");
	          Log.logger.logp(Level.SEVERE, CLASSNAME, "DoAffinity", "EXCEPTION", e);
	          throw e;
	      }
	      IDSSXMLSessionId oldSessionID = IDSSXMLSessionId.Factory.CreateSessionId(sessionID);
	      // The node is looked up by the redirect host name and the old session's port, so a
	      // target on another port is reported as not found.
	      CDSSXMLClusterNode redirectNode = (CDSSXMLClusterNode) CDSSXMLAdmin.FindDSSXMLClusterNode(redirectServer.get(), oldSessionID.getPort());
	      if (redirectNode == null) {
	          MSTRWebAPIException e = new MSTRWebAPIException("Failed to find the node: " + redirectServer.get()
	                  + " in the cluster to redirect the requst for affinity.");
	          Log.logger.logp(Level.SEVERE, CLASSNAME, "DoAffinity", "EXCEPTION", e);
	          throw e;
	      }
	      String projectID = oldSessionID.getProjectId();
	      if (projectID != null) {
	      	// doRedirect
	      	IDSSXMLSessionId oldSession = ACMSessionIdResolver.resolveSessionId(sessionID);
	          // Creates a config session on the target node under the same master session, then
	          // derives a project session for projectID from it.
	          IConfigSessionId configID = ((CDSSXMLServerSessionImpl) DSSXMLClassFactory.getServerSessionInstance())
	                  .CreateConfigSession(ACMSessionIdResolver.getInstance().getMasterSessionId(sessionID), redirectNode.getNodeName(),
	                          redirectNode.getPort(), false);
	          IProjectSessionId projectSession = ACMAffinityErrorHandler.getAffinityProjectSession(sessionID, configID, redirectNode, projectID);
	          String newCommand = mCommand.toString();
	          // Every match of the old resolved session ID in the command text becomes the new
	          // config session ID. replaceAll reads the old ID as a regular expression.
	          newCommand = newCommand.replaceAll(oldSession.getSessionId(), configID.getSessionId());
	          mCommand = new StringBuffer(newCommand);
	          hExecute(projectSession, response, jobId, headerOnly, requestTimeout);
	          if (response.getResultCode() >= 0) {
	              didRedirectWork = true;
	          }
	      }
      return didRedirectWork;
    }


	/**
	 * Re-resolves the augmented form of the session before sending, so a session that was remapped
	 * is sent to its current node.
	 */
	private void hExecute(IDSSXMLSessionId id, CDSSMsg response, int jobId, boolean headerOnly, int reqTimeout) throws MSTRWebAPIException {
		IDSSXMLSessionId augS = ACMSessionIdResolver.resolveSessionId(id.getAugmentedSessionId());
		this.hExecuteEx(augS, response, jobId, headerOnly, reqTimeout);
	}
    
    /**
     * Finds the node for the session's node name and port, checks out a connection and sends the
     * command with the session ID and locale taken from id. A missing node gives the formatted
     * not-found error, and no connection is checked out.
     */
    private void hExecuteEx(IDSSXMLSessionId id, CDSSMsg response, int jobId, boolean headerOnly, int reqTimeout) throws MSTRWebAPIException {

        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "Execute", "ENTRY", new Object[]{id.getAugmentedSessionId(), response, String.valueOf(jobId)});
        }

        try
        {

            CDSSXMLClusterNode node;
            CheckoutConnection cc = null;
            if (Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.logp(Level.FINEST, CLASSNAME, "Execute", "Looking for the server.");
            }
            node = (CDSSXMLClusterNode) CDSSXMLAdmin.FindDSSXMLClusterNode(id.getIServerNodeName(), id.getPort());
            if (node == null) {
            	throw new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147206923, new String[] { id.getIServerNodeName() }), -2147206923);
            }
            if (Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.logp(Level.FINEST, CLASSNAME, "Execute", "Looking for a connection");
            }
            // Assume failure until the response reports success
            boolean didExceptionOccur = true;
            // A positive reqTimeout is used as given. Zero or -1 falls back to the preference
            // timeout.
            try (CheckoutConnection checkedOutConnection = node.checkoutConnection(reqTimeout > 0 ? reqTimeout : ACMPreferenceReader.getRequestTimeoutMillis())) {
                cc = checkedOutConnection;
                if (Log.logger.isLoggable(Level.FINEST))
                {
	                Log.logger.logp(Level.FINEST, CLASSNAME, "Execute", "Connection found");
                }
            	SendandReceive(id.getSessionId(), jobId, cc, response, id.getLocale(), false, headerOnly);
				// In header-only mode the body is not read, so the node is attached to the
				// response for whatever reads or cleans up the rest.
				if (headerOnly) {
					response.setClusterNode(node);
				}
				if (response.getResultCode() < 0) {
					didExceptionOccur = true;
				} else {
					didExceptionOccur = false;
				}
            } catch (MSTRWebAPIException e) {
            	throw e;
            } finally {
            	if (didExceptionOccur && headerOnly) {
            		// do nothing, we'll hand off to the calling class to issue cleanup
            	} else {
            		if (cc != null) {
            			cc.close();
            		}
            	}
            }
			// Reached only when the send did not throw. Each successful round trip under
			// asymmetric clustering extends the resolver's entries for this session by the idle
			// timeout.
			if (ACMSessionIdResolver.getUseAsymmetricClustering()) { // extend the ttl above if we're doing asymmetric clustering
				ACMSessionIdResolver.getInstance().extendTtlsByIdleTimeout(id);
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.logp(Level.FINER, CLASSNAME, "Execute", "RETURN");
            }
        }
    }
    
    @Deprecated
    static int getLocaleFromSID(String sid)
    {
        return IDSSXMLSessionIdParser.getLocale(sid);
    }

    /**
     * Sends on a connection the caller holds, with no session ID and locale 0. It does not check
     * the result code, so the caller must inspect response.
     */
    void ExecuteJobOnConnection(CheckoutConnection cc, CDSSMsg response, int jobId, boolean updateJobTimeout)
       throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "ExecuteJobOnConnection", "ENTRY", new Object[]{cc.mConnection, response, String.valueOf(jobId)});
        }
        try
        {
            SendandReceive(null, jobId, cc, response, 0, updateJobTimeout);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.logp(Level.FINER, CLASSNAME, "ExecuteJobOnConnection", "RETURN");
            }
        }
    }

    void ExecuteSessionlessJobOnServer(String serverName, int port, CDSSMsg response, int jobId, boolean updateJobTimeout, boolean nodeNameSpecifiedByUser)
       throws MSTRWebAPIException
    {
    	this.ExecuteSessionlessJobOnServer(serverName, port, response, jobId, updateJobTimeout, nodeNameSpecifiedByUser, -1);
    }
    
    /**
     * Runs a session-free command either on the one node the caller named or on the cluster's
     * nodes in turn, returning after the first send that does not throw.
     */
    void ExecuteSessionlessJobOnServer(String serverName, int port, CDSSMsg response, int jobId, boolean updateJobTimeout, boolean nodeNameSpecifiedByUser, int reqTimeout)
       throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "ExecuteSessionlessJobOnServer", "ENTRY", new Object[]{serverName, String.valueOf(port), response, String.valueOf(jobId)});
        }
        try
        {
            CDSSXMLClusterNode node;
            MSTRWebAPIException eL = null;
            CDSSXMLCluster cluster = null;
            // Auto-connect needs both createNew and the container setting. It opens the server
            // with the default initial and pool sizes before the node lookup.
            boolean bAutoConnect = (createNew && CDSSXMLAdmin.autoConnectContainer.getAutoConnect());

            if (bAutoConnect)
            {
                CDSSXMLAdmin.InitConnection(serverName, port, IDSSXMLAdmin.DEFAULT_Connect_initialPoolSize, IDSSXMLAdmin.DEFAULT_Connect_connectionPoolSize);
                if (Log.logger.isLoggable(Level.FINEST))
                {
                    Log.logger.logp(Level.FINEST, CLASSNAME, "ExecuteSessionlessJobOnServer", "Cluster connected successfully.");
                }
            }
            node = CDSSXMLAdmin.FindDSSXMLClusterNode(serverName, port, true);
            if (node == null)
            {
                String message = ErrorMsgLib.getAndFormatString(-2147206923, new String[] { serverName });
				MSTRWebAPIException e = new MSTRWebAPIException(message, -2147206923);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ExecuteSessionlessJobOnServer", "EXCEPTION", e);
                throw e;
            }
            // A user-named node is used alone, with no fallback to other cluster members, and it
            // is rejected when inactive.
            if (nodeNameSpecifiedByUser)
            {
                // Make sure direct node is not deactivated when node is
                // specified by user.
                if (node.isInactive())
                {
                    String message = ErrorMsgLib.getAndFormatString(-2147206923, new String[] { node.getNodeName() });
					MSTRWebAPIException e = new MSTRWebAPIException(message, -2147206923);
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "ExecuteSessionlessJobOnServer", "EXCEPTION", e);
                    throw e;
                }
                try {
                	this.sessionlessJobHelper(response, jobId, updateJobTimeout, node, reqTimeout);
                	return;
                } catch(MSTRWebAPIException mwex){
                	Log.logger.logp(Level.SEVERE, CLASSNAME, "ExecuteSessionlessJobOnServer", "EXCEPTION", mwex);
                    throw mwex;
                }
            }
            else
            {
                // Without auto-connect the membership is refreshed first. A failed refresh leaves
                // the current membership in use.
                cluster = node.GetCluster();
                if (!bAutoConnect)
                    try
                    {
                        cluster.RefreshClusterMembershipEx();
                    }
                    catch (MSTRWebAPIException e)
                    {

                    }
                if (Log.logger.isLoggable(Level.FINEST))
                {
                    Log.logger.logp(Level.FINEST, CLASSNAME, "ExecuteSessionlessJobOnServer", "Cluster and cluster node found");
                }
            }
            if (Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.logp(Level.FINEST, CLASSNAME, "ExecuteSessionlessJobOnServer", "Looking for a least loaded server");
            }
            // Nodes are tried in the order getClusterNodes returns them. Each failure replaces eL,
            // so only the last node's error is reported.
            for (IDSSXMLClusterNode clusterNode : cluster.getClusterNodes())
            {

                if (clusterNode == null)
                {
                    continue;
                }
                if (Log.logger.isLoggable(Level.FINEST))
                {
                    Log.logger.logp(Level.FINEST, CLASSNAME, "ExecuteSessionlessJobOnServer", "Server found");
                }

                try
                {
                	this.sessionlessJobHelper(response, jobId, updateJobTimeout, clusterNode, reqTimeout);
                    return;
                }
                catch (MSTRWebAPIException ex)
                {
                    eL = ex;
                }
            }
            // If every node failed, the last error is thrown. If no node was tried at all, this
            // only logs and returns with the response untouched.
            if (eL != null)
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ExecuteSessionlessJobOnServer", "EXCEPTION", eL);
                throw eL;
            }
            else
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "ExecuteSessionlessJobOnServer", "Internal Error: Returned without raising exception.");
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.logp(Level.FINER, CLASSNAME, "ExecuteSessionlessJobOnServer", "RETURN");
            }
        }
    }

	/**
	 * Setting the encoding on the response makes SendandReceive use it instead of looking up the
	 * server's encoding. UnicodeLittleUnmarked is Java's name for UTF-16 little-endian without a
	 * byte-order mark.
	 */
	private void sessionlessJobHelper(CDSSMsg response, int jobId, boolean updateJobTimeout, IDSSXMLClusterNode clusterNode, int requestTimeout) throws MSTRWebAPIException
	{
		try (CheckoutConnection cc = ((CDSSXMLClusterNode) clusterNode).checkoutConnection(requestTimeout>0 ? requestTimeout : ACMPreferenceReader.getRequestTimeoutMillis())) {
		    response.setEncoding("UnicodeLittleUnmarked");
		    SendandReceive(null, jobId, cc, response, 0, updateJobTimeout);
		    if (response.getResultCode() != -2147074342) {
		        return;
		    } else {
		        response.MsgBegin();
		        MSTRWebAPIException e = new MSTRWebAPIException(response.UnPackString(), -2147074342);
		        throw e;
		    }
		}
	}

    /**
     * Asks a node for its version string. It uses a known node's cluster when one is found, and
     * otherwise a one-off direct connection. If the call ends normally but the response holds no
     * data, failGetServerVersion runs.
     */
    void GetServerVersion(String serverName, int port, CDSSMsg response)
       throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "GetServerVersion", "ENTRY", new Object[]{serverName, String.valueOf(port), response});
        }
        // Set only when an exception escapes, so the empty-response check in the outer finally
        // runs only on a normal return.
        boolean exceptionThrown = false; 
        try
        {
            // Serves as the request buffer, so the inner finally can log bytes sent next to bytes
            // received.
            CDSSMsg msg = CDSSMsg.getInstance();
            try
            {
                CDSSXMLCluster cluster;
                MSTRWebAPIException eL = null;
                boolean bAutoConnect = (createNew && CDSSXMLAdmin.autoConnectContainer.getAutoConnect());

                if (bAutoConnect)
                {
                    CDSSXMLAdmin.InitConnection(serverName, port, IDSSXMLAdmin.DEFAULT_Connect_initialPoolSize, IDSSXMLAdmin.DEFAULT_Connect_connectionPoolSize);
                }
                CDSSXMLClusterNode direct;
                try
                {
                    direct = (CDSSXMLClusterNode) CDSSXMLAdmin.FindDSSXMLClusterNode(serverName, port);
                }
                catch (MSTRWebAPIException e)
                {
                    // With createNew false, a lookup error counts as an unknown node and leads to
                    // the direct-connection path.
                    if (createNew)
                        throw e;
                    else
                        direct = null;
                }
                if (direct == null)
                {
                	GetServerVersionWithConnection(serverName, port, response);
                	return;
                }
                cluster = direct.GetCluster();
                if (!bAutoConnect)
                    try
                    {
                        cluster.RefreshClusterMembershipEx();
                    }
                    catch (MSTRWebAPIException e)
                    {
                        ;
                    }
                // Only active nodes are tried, sorted by load, each with the shorter is-alive
                // timeout. The first success returns.
                for (CDSSXMLClusterNode node : cluster.<CDSSXMLClusterNode>getClusterNodes(SORT.SORT_BY_LOAD, ACTIVE_MODES.ACTIVE))
                {
                    if (node == null)
                    {
                        continue;
                    }
                    
                    try (CheckoutConnection cc = node.checkoutConnection(ACMPreferenceReader.getIsAliveRequestTimeoutMillis())) {
                        GetServerVersion(cc, msg, response);
                    	return;
                    }
                    catch (MSTRWebAPIException ex)
                    {
                        // remember the failure and try the next node
                        eL = ex;
                    }
                }
                // When there are no active nodes, nothing is thrown here, and the outer finally
                // then fails the call because the response is empty.
                if (eL != null) {
                	throw eL;
                }
                return;
            }
            finally
            {               
                if (Log.logger.isLoggable(Level.FINE))
                {
                    Log.logger.logp(Level.FINE, CLASSNAME, "GetServerVersion", "bytes_sent=" + msg.getSize() + ", bytes_recv=" + response.getSize());
                }
                if (Log.logger.isLoggable(Level.FINER))
                {
                    Log.logger.logp(Level.FINER, CLASSNAME, "GetServerVersion", "RETURN");
                }
            }
        }
        catch (MSTRWebAPIException e)
        {
            exceptionThrown = true;
            throw e;
        }
        finally
        {
            if (exceptionThrown == false)
                if ((response != null) && (!response.isThereData()))
                {
                	failGetServerVersion();
                }
        }
    }

	/**
	 * When the checked system property is set at all, an empty version reply is accepted silently.
	 * Otherwise every thread is dumped with its locked monitors and synchronizers, logged as
	 * severe, and the error is thrown.
	 */
	private void failGetServerVersion() throws MSTRWebAPIException {
		if (System.getProperty("mstr.gsv.allowLegacyEmpty") != null) {
			return;
		}
		final MSTRWebAPIException ex = new MSTRWebAPIException("Failed to retrieve server version");
		StringBuilder diagnosticMessage = new StringBuilder("Failed to retrieve server version. Thread dump...");
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		diagnosticMessage.append(System.lineSeparator());
		for (ThreadInfo info : threadBean.dumpAllThreads(true, true)) {
			diagnosticMessage.append(info.toString());
		}
		Log.logger.logp(Level.SEVERE, CLASSNAME, "GetServerVersion", diagnosticMessage.toString(), ex);
		throw ex;
	}

	/**
	 * Opens a Connection that is not pooled, wraps it in a CheckoutConnection for the shared send
	 * and read code, and closes it through try-with-resources. Any error is wrapped in a new
	 * exception.
	 */
	private void GetServerVersionWithConnection(String serverName, int port, CDSSMsg response)
			throws MSTRWebAPIException {
		try (Connection c = new Connection(serverName, port)) {
            CheckoutConnection cc = new CheckoutConnection(c);
			c.mStatus = 1;
			CDSSMsg msg = CDSSMsg.getInstance();
			GetServerVersion(cc, msg, response);
	    	return;
		}
		catch (MSTRWebAPIException ex) {
			MSTRWebAPIException wrappedException = new MSTRWebAPIException(ex);
			throw wrappedException;
		}
	}

    /**
     * Sends the version request on the given connection and returns the string unpacked from the
     * response.
     */
    String GetServerVersion(CheckoutConnection cc)
       throws MSTRWebAPIException
    {
        CDSSMsg request = CDSSMsg.getInstance();
        CDSSMsg response = CDSSMsg.getInstance();
        GetServerVersion(cc, request, response);
        return response.UnPackString();
    }

    /**
     * Sends a bare header of type 120 with no session, no user data and no command body, so
     * mCommand is not used. SendRequest stamps a new cookie on it first.
     */
    private void GetServerVersion(CheckoutConnection cc, CDSSMsg request, CDSSMsg response) throws MSTRWebAPIException
    {
        request.SetHeaderFields(120, -1, null, 0, 0, 0);
        SendRequest(cc.mConnection, request);
        ReadResponse(cc, request, response);
        if (response.getResultCode() != -2147074342) {
        } else {
            response.MsgBegin();
            MSTRWebAPIException e = new MSTRWebAPIException(response.UnPackString(), -2147074342);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "GetServerVersion", "EXCEPTION", e);
            throw e;
        }
        if (!response.isThereData())
        	failGetServerVersion();
    }


    String GetXMLCommand()
    {
        return mCommand.toString();
    }

    /**
     * Appends raw text with no escaping, so callers must pass text that is already valid XML
     * content.
     */
    void Node(String value)
    {
        PackCommand(value, false);
    }

    /**
     * Writes <tag>value</tag> without escaping the value. For example, ValueTag("n", 3) appends
     * <n>3</n>.
     */
    void ValueTag(String tag, String value)
    {
        Tag(tag);
        ValueNode(tag, value);
    }

    void ValueTag(String tag, int intValue)
    {
        Tag(tag);
        ValueNode(tag, intValue);
    }
    void ValueTag(String tag, long l)
    {
        Tag(tag);
        ValueNode(tag, String.valueOf(l));
    }

    void ValueNode(String tag, String value)
    {
        Node(value);
        CloseNode(tag);
    }

    void ValueNode(String tag, int intValue)
    {
        String value = String.valueOf(intValue);
        ValueNode(tag, value);
    }


    /**
     * Opens the envelope st, sst, st, cmd. Each command body must be followed by CloseCommand to
     * balance these four elements.
     */
    void OpenCommand()
    {
        PackCommand(L_BRACKET, false);
        PackCommand("st", false);
        PackCommand(R_BRACKET, false);
        PackCommand(L_BRACKET, false);
        PackCommand("sst", false);
        PackCommand(R_BRACKET, false);
        PackCommand(L_BRACKET, false);
        PackCommand("st", false);
        PackCommand(R_BRACKET, false);
        PackCommand(L_BRACKET, false);
        PackCommand("cmd", false);
        PackCommand(R_BRACKET, false);
    }

    /**
     * Leaves the start tag open so Attribute or SessionID can add attributes before CloseTag or
     * CloseNodeTag.
     */
    void OpenTag(String tag)
    {
        PackCommand(L_BRACKET, false);
        PackCommand(tag, false);
    }

    void Tag(String tag)
    {
        OpenTag(tag);
        CloseTag();
    }

    /**
     * A null value is skipped. With bTransVal true, each of the seven characters in
     * specialCharMapValues becomes its entity. For example, a<"b" becomes a&lt;&quot;b&quot;.
     * Newline and carriage return become numeric references, so XML attribute-value normalization
     * does not turn them into spaces.
     */
    void PackCommand(String value, boolean bTransVal)
    {
        if (value == null) return;
        // Creates a new buffer when none exists, so appending still works if mCommand is null.
        if (mCommand == null)
            mCommand = new StringBuffer();
        
        if (!bTransVal) {
        	mCommand.append(value);
        } else {
        	char charValue;
        	boolean escape_it;
        	int valuesLength = value.length();
        	int mapSize = specialCharMapValues.length;
        	// Append each character, replacing XML special characters with their entities
        	for(int i=0; i<valuesLength; i++) {
        		charValue = value.charAt(i);
        		escape_it = false;
        		// The first matching entry wins. Characters outside the map are copied unchanged,
        		// including other control characters.
        		for(int j=0; j<mapSize; j++) {
        			if (charValue == specialCharMapValues[j]) {
        				escape_it = true;
        				mCommand.append(specialCharMapTranslations[j]);
        				break;
        			}
        		}
        		if (!escape_it) {
        			mCommand.append(charValue);
        		}
        	}
        }
    }

    private static void ReadResponse(CheckoutConnection cc, CDSSMsg request, CDSSMsg response)
            throws MSTRWebAPIException {
        ReadResponse(cc, request, response, false);
    }
    
    /**
     * A null response skips reading entirely. A retryable read failure resets the socket, sends
     * the same request again with its cookie unchanged, and reads once more. A read failure that
     * cannot be retried closes the connection before rethrowing.
     */
    private static void ReadResponse(CheckoutConnection cc, CDSSMsg request, CDSSMsg response, boolean headerOnly)
            throws MSTRWebAPIException {
        if (response != null) {
            try {
                read(cc, response, headerOnly);
            } catch (MSTRWebAPIException ex) {
               if (ex.canRetry()) {
                  // Reset the socket, re-send the request and read once more.
                  cc.mConnection.resetSocket();
                  try  {
                	  request.SendToChannel(cc.mConnection);
                	  read(cc, response, headerOnly);
                  } catch (MSTRWebAPIException ex2) {
                  	// A second failure that already carries the resend-failure code is rethrown as
                  	// it is. Any other code is wrapped in that code, with the original kept as the
                  	// cause.
                  	if(ex2.getErrorCode() == -2147207419)
                  	{
                  		throw ex2;
                  	}
                  	else
                  	{
                  		final MSTRMessage msgExceptFail = new MSTRMessage(-2147207419, null,null);
            			final MSTRWebAPIException newEx = new MSTRWebAPIException(msgExceptFail);
            			newEx.setCause(ex2);
            			Log.logger.logp(Level.SEVERE, CLASSNAME, "ReadResponse", "EXCEPTION", newEx);
            			throw newEx;
                  	}
                  }
               } else {
            	   cc.mConnection.close();
            	   throw ex;
               }
            }
        }
    }

	/**
	 * Header-only reads leave the body on the channel. Otherwise the whole message is read.
	 */
	private static void read(CheckoutConnection cc, CDSSMsg msg, boolean headerOnly) throws MSTRWebAPIException {
		if (headerOnly) {
			msg.ReadHeader(cc);
		} else {
			msg.ReadFromChannel(cc);
		}
	}

    /**
     * Each call takes the connection's next cookie, so every fresh request is told apart. The
     * socket is reset after any send failure, whether or not a resend is allowed. A failed resend
     * is reported under the resend-failure code, and its own message appears only in the log.
     */
    private static void SendRequest(Connection connection, CDSSMsg msg) throws MSTRWebAPIException {
      int cookie = connection.incrementCookie();
      msg.putCookie(cookie);
      try {
    	  msg.SendToChannel(connection);
      }
      catch (MSTRWebAPIException ex) {
         // Reset the socket and re-send the message once if the error allows it.
    	  connection.resetSocket();
         if (ex.canRetry()) {
            try {
               msg.SendToChannel(connection);
            }
            catch (MSTRWebAPIException ex2) {
               MSTRWebAPIException re = new MSTRWebAPIException(
                     ErrorMsgLib.getAndFormatString(-2147207419), -2147207419);
               Log.logger.logp(Level.SEVERE, CLASSNAME, "SendRequest",
                     "Re-send request failed. Error code: " + ex2.getMessage(),
                     re);
               throw re;
            }
         } else {
            throw ex;
         }
      }
    }

    void SessionID(String sessionID)
       throws MSTRWebAPIException
    {
        SessionID(sessionID, true);
    }

    /**
     * Appends ` sid="ID"` to the open tag. With asymmetric clustering it also appends `
     * pgd_login="P"`. For example, ID abc with project ID 7 on a project session gives sid="abc"
     * pgd_login="7". A config session gives pgd_login="".
     */
    void SessionID(String sessionID, boolean isProjectSession)
       throws MSTRWebAPIException
    {
		IDSSXMLSessionId sid = ACMSessionIdResolver.resolveSessionId(sessionID);

		PackCommand(SPACE, false);
		PackCommand("sid", false);
		PackCommand(EQUAL, false);
		PackCommand(QUOTE, false);
		try {
			if (ACMSessionIdResolver.getUseAsymmetricClustering()) {
				PackCommand(sid.getSessionId(), false);
				PackCommand(QUOTE, false);

				PackCommand(SPACE, false);
				PackCommand("pgd_login", false);
				PackCommand(EQUAL, false);
				PackCommand(QUOTE, false);
				if (sid.hasSSProjectId() && isProjectSession) {
					PackCommand(String.valueOf(sid.getSSProjectId()), false);
				} else {
					PackCommand(String.valueOf(""), false);
				}
			} else {
				PackCommand(sid.getSessionId(), false);
			}
		} catch (MSTRWebAPIException e) {
		}

		// Closes whichever attribute value was opened last: sid without asymmetric clustering,
		// pgd_login with it.
		PackCommand(QUOTE, false);
    }

    void SendandReceive(String sessionID, int jobId, CheckoutConnection cc, CDSSMsg msg, int locale) throws MSTRWebAPIException {
       SendandReceive(sessionID, jobId, cc, msg, locale, false, false);
    }
    
    void SendandReceive(String sessionID, int jobId, CheckoutConnection cc, CDSSMsg msg, int locale, boolean updateJobTimeout) throws MSTRWebAPIException {
       SendandReceive(sessionID, jobId, cc, msg, locale, updateJobTimeout, false);
    }
                
    /**
     * Encodes the command in a request of type 92 with negotiated encryption, encoding and data
     * format, then sends it and reads the reply into msg. If the first reply is one of two codes
     * and reports different settings, it resends once with the server's settings.
     */
    void SendandReceive(String sessionID, int jobId, CheckoutConnection cc, CDSSMsg msg, int locale, boolean updateJobTimeout, boolean headerOnly)
        throws MSTRWebAPIException {
       boolean retry = false;
       int maxEncLevel = 0;
       int linkProtocol = 0;
       int encoding = 0;
       int dataFormat = 0;
       int srvEncoding;
       Connection conn = cc.mConnection;

       if (Log.logger.isLoggable(Level.FINER)) {
           Log.logger.logp(Level.FINER, CLASSNAME, "SendandReceive", "ENTRY",
                 new Object[] { sessionID, String.valueOf(jobId), conn, msg, String.valueOf(locale) });
       }

       CDSSMsg request = CDSSMsg.getInstance();
       try {
     	 // updateJobTimeout forces encryption even when the admin mode is not AES.
     	 boolean encrypt = (admin.getEncryptionMode() == EncryptionMode.AES);
          if (updateJobTimeout)
             encrypt = true ;

          if (encrypt) {
             // Takes the lower of the global and the per-server encryption level, so a request
             // never asks for more than either allows.
             maxEncLevel = java.lang.Math.min(UserData.getEncryptionLevel(),
                   UserData.getEncryptionLevel(conn.getName(), conn.getPort()));
             linkProtocol = 1;
             dataFormat = UserData.getDataFormat(conn.getName(), conn.getPort());
          }
          //Determine the encoding to be embedded in the message. Use the encoding set on the message, if any.
 

          if (msg.wasEncodingSet())     
        	 encoding = ServerEncoding.getUserDataEncoding(msg.getEncoding());
 
          else 
        	 encoding = ServerEncoding.getUserDataEncoding(ServerEncoding.getEncoding(conn.getName(), conn.getPort()));
 
           
          do {
  	      if (encrypt) {
   		   // Refuses to resend when the server asks for a level above the local maximum or a link
   		   // protocol above 1.
   		   if (maxEncLevel > UserData.getEncryptionLevel() || linkProtocol > 1) {
   			   MSTRWebAPIException eRetry = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147217356), -2147217356);
   			   Log.logger.logp(Level.SEVERE, CLASSNAME, "SendandReceive", "EXCEPTION", eRetry);
   			   throw eRetry;
   		   }
             }
             // The header is rebuilt on every pass so a resend carries the renegotiated level,
             // protocol and encoding.
             request.SetHeaderFields(92, -1, sessionID, 0, UserData.getUserData(maxEncLevel, linkProtocol, encoding, dataFormat), locale);
             request.putJobID(jobId);
             String command = mCommand.toString();
             request.PackString(command, conn.getName(), conn.getPort());
             if (Log.logger.isLoggable(Level.FINER)) {
                   Log.logger.logp(Level.FINER, CLASSNAME, "SendandReceive", "CMD", new Object[] {command});
             }
             
             // The callback sees the finished request before SendRequest sets its cookie. An
             // exception from either hook aborts the exchange.
             if (callback != null) {
                 callback.beforeSend(this, conn, request);
        	 }
            SendRequest(conn, request);			// sets request cookie
            if (callback != null) {
                callback.afterSend(this, conn);
        	}
             ReadResponse(cc, request, msg, headerOnly);	// also responsible for closing connection on error

             int userData = msg.getUserData();
             // The response's encoding is taken from the user data the server returned, so later
             // unpacking uses the server's encoding.
             msg.setEncoding(ServerEncoding.getEncoding(UserData.getEncoding(userData)));
             int resId = msg.getResultCode();

				// A resent request ends the loop. If it still fails, serverVersion goes back to -1
				// so a later call on this object may renegotiate again.
				if (retry) {
					retry = false;
					if (resId < 0) {
						serverVersion = -1;
					}
				} else if (resId < 0 && (resId == -2147209160 || resId == -2147217356) && encrypt
						&& serverVersion == -1) {
					if (userData == 0) {
						MSTRWebAPIException eLast = new MSTRWebAPIException(
								ErrorMsgLib.getAndFormatString(-2147205372), -2147205372);
						Log.logger.logp(Level.SEVERE, CLASSNAME, "SendandReceive", "EXCEPTION",
								eLast);
						throw eLast;
					}
					int encLevel = UserData.getEncryptionLevel(userData);
					int encProtocol = UserData.getEncryptionProtocol(userData);
					srvEncoding = UserData.getEncoding(userData);

					// For example, if level 3 with protocol 1 was sent and the server reports
					// level 2 with protocol 1, maxEncLevel becomes 2 and the second pass sends
					// level 2.
					if (encLevel != maxEncLevel || encProtocol != linkProtocol) {
						/* server reports other encryption settings */
						maxEncLevel = encLevel;
						linkProtocol = encProtocol;
						serverVersion = 2;
						retry = true;
					}

					// A different encoding alone also causes one resend, without changing
					// serverVersion.
					if (srvEncoding != encoding) {
						/* server has another encoding */
						encoding = srvEncoding;
						retry = true;
					}
				}
          } while (retry);
      } finally {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "SendandReceive", "bytes_sent=" + request.getSize() + ", bytes_recv=" + msg.getSize());
            }
            if (Log.logger.isLoggable(Level.FINER))
            {
         	   Log.logger.logp(Level.FINER, CLASSNAME, "SendandReceive", "RETURN");
            }
       }
    }

    void setCreateNew(boolean createNew)
    {
        this.createNew = createNew;
    }

    /**
     * -1 means the server's encryption settings have not been adopted yet. 2 means they were
     * adopted, which stops further renegotiation until a failed resend resets it.
     */
    private int serverVersion;
    /**
     * Changed through setCreateNew and read by the sessionless and server-version paths to decide
     * on auto-connect and how to handle lookup errors.
     */
    private boolean createNew;
	/**
	 * When null, SendandReceive calls no send hooks.
	 */
	private Callback callback;
	/**
	 * Carries the job ID, header-only flag and timeout of the original send so the retry logic can
	 * repeat the same request on a replacement session.
	 */
	private class ExecuteMethod implements ACMCommandRetry.RetryMethod {
		private final int mJobID;
		private final boolean mReadHeaderOnly;
		private final int mRequestTimeout;


		ExecuteMethod(int jobID, boolean readHeaderOnly, int reqTimeout) {
			mJobID = jobID;
			mReadHeaderOnly = readHeaderOnly;
			mRequestTimeout = reqTimeout;
		}

		@Override
		public CDSSMsg run(IDSSXMLSessionId oldSession, IDSSXMLSessionId newSession) throws MSTRWebAPIException {
			CDSSMsg retryResponse = CDSSMsg.getInstance();
			String newCommand = mCommand.toString();
			newCommand = newCommand.replaceAll(oldSession.getSessionId(), newSession.getSessionId());
			mCommand = new StringBuffer(newCommand);
			hExecute(newSession, retryResponse, mJobID, mReadHeaderOnly, mRequestTimeout);
			return retryResponse;
		}
	}

    /**
     * Returns the command text built so far, or "" when there is no buffer.
     */
    public String toString()
    {
        return mCommand != null ? mCommand.toString() : "";
    }
    
	void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * Hooks run by SendandReceive around each send, including a resend after renegotiation.
	 */
	interface Callback
	{
		void beforeSend(CDSSXMLCommand cdssxmlCommand, Connection conn, CDSSMsg request) throws MSTRWebAPIException;
		void afterSend(CDSSXMLCommand cdssxmlCommand, Connection conn) throws MSTRWebAPIException;
	}
	
	static {
		// Runs once when the class is initialised, so every instance shares the same admin object.
		admin = DSSXMLClassFactory.getAdminInstance();
	}
}
