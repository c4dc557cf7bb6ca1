package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.RegionalOptionsVisitor;
import com.ralrerix.utils.RegionalOptionsVisitorHandler;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.acm.Log;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.xml.sax.SAXException;

class CDSSXMLServerSessionImpl extends CDSSXMLServerSession implements IDSSXMLServerSession
{
    private String mServerName = null;
	private boolean mCreateNew;
	private int mRegularWorkingSetSize;
    private int mSearchWorkingSetSize;

    private String ssoTrustToken;

    private String sessionKey;
    private String LDAPDN;

    private int applicationType;
    private boolean applicationTypeSet;
    
	/**
	 * Sends a crs login, or a cua account request when usherEmail is given, to each cluster node
	 * in turn. Returns the augmented session id for crs, or the raw reply data for cua.
	 */
	private String CreateSession(String usherVersionString, String usherEmail, boolean extended,
			String login, String userGuid, String password, String newPassword, String projectId,
			String projectName, StringWrapper settings, boolean localRslo, int lcid, String clientId,
			int authMode, int flags, String augmentedConnectionInfo, String oToken, String machineId,
			String sessionId, boolean crsSessionId) throws MSTRWebAPIException
	{
		String operationName = usherEmail == null ? (extended ? "CreateSessionEx":"CreateSession") : "createUsherAccount";
		String requestName = usherEmail == null ? "crs" : "cua";
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Object params[] = { login, null, // dropped password param
				null, // dropped newpassword param
				projectName,
		 		settings, String.valueOf(lcid), clientId,
		 		String.valueOf(authMode), String.valueOf(flags) };
			
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", operationName, "ENTRY", params);
		}

		//Declares that needs to be returned or used in finally
		IDSSXMLSessionId sId = null;
		MSTRWebAPIException ex = null;

		//Declares that needs to be closed at the end of this method
		boolean shouldCallCloseSession = false;

		Fencing fencing = null;

		try
		{
			//need server name
			if (null == mServerName || mServerName.length() == 0)
			{
				String dispStr = "The Intelligence Server Name is empty when trying to connect to the Server.";
				ex = new MSTRWebAPIException(dispStr, -2147206925);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", operationName, "EXCEPTION", ex);
				throw ex;
			}

			//if fencing should be used and no session id was given, login first, so
			//that the session id can be passed to Fencing.GetFencing
			CDSSXMLCluster cluster = ACMClusterMap.getInstance().getCluster(mServerName, this.getPort());
			// Flag 0x200 or authMode 512 sends the login straight to the named server, with no
			// fencing and no overloaded-node skipping.
			boolean bypassClustering = (flags & 0x200) != 0
					|| authMode == 512;

			if (!crsSessionId && !bypassClustering && cluster.useFencing()
					&& StringUtils.isNotEmpty(projectId) && StringUtils.isEmpty(newPassword))
			{
				if (StringUtils.isEmpty(sessionId))
				{
					// Login without a project, fencing or session id, so this nested call never
					// reaches this branch again; the temporary session it returns is closed in the
					// finally block, even when a later step throws.
					sessionId = CreateSession(usherVersionString, usherEmail, extended, login, userGuid, password,
							newPassword, null, null, settings, localRslo, lcid, clientId, authMode, flags,
							augmentedConnectionInfo, oToken, null, null, false);
					shouldCallCloseSession = true;
				}


				// Get fencing object
				try
				{
					// A fencing failure is only logged; fencing stays null and FindNodes is called
					// without it.
					fencing = Fencing.GetFencing(sessionId, projectId);
				}
				catch (MSTRWebAPIException e)
				{
					Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", operationName, "EXCEPTION", e);
				}

            }

			//List of nodes to iterate over
			List<CDSSXMLClusterNode> clusterNodes = FindNodes(mServerName, extended ? projectId : projectName, extended,
                    getPort(), bypassClustering, fencing);

			//loop over list of nodes and return from loop if the session is successfully created
            Iterator<CDSSXMLClusterNode> iterator = clusterNodes.iterator();
			nodeLoop:
			while (iterator.hasNext())
			{
                CDSSXMLClusterNode clusterNode = iterator.next();

				if (clusterNode == null)
					continue;

				if(Log.logger.isLoggable(Level.FINEST))
					Log.logger.logp(Level.FINEST, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "Server found");

				// An overloaded node is skipped but leaves an error, so that a call where every
				// node is skipped still throws instead of returning null.
				if (!bypassClustering && clusterNode.getAdjustedLoad() == Double.MAX_VALUE)
				{
					String dispStr = ErrorMsgLib.getAndFormatString(-2147205282);
					ex = new MSTRWebAPIException(dispStr, -2147205282);
					continue;
				}

				String hostName = clusterNode.getNodeName();
				int portNumber = clusterNode.getPort();

				boolean shouldAuthenticateWithNTLMWinLogin = authMode == 2;
				String XMLWinLogin = "";
				if (shouldAuthenticateWithNTLMWinLogin == true)
				{
					// Get Windows NT SID
					XMLWinLogin = UserPrincipalAuthenticationHelperNTLM
							.getWindowsNTSID(this);
				}

				boolean shouldAuthenticateWithToken = authMode == 128;
				String token = "";
				if (shouldAuthenticateWithToken == true)
				{
					token = getTokenString(login, hostName, portNumber);
				}

				CDSSXMLCommand cmd = new CDSSXMLCommand();

				cmd.setCreateNew(mCreateNew);
				cmd.OpenCommand();
				cmd.OpenTag(requestName);


				if (localRslo)
				{
					cmd.Attribute("lcl_rslo", 1);
					// userGuid must not be null when localRslo is true. An empty userGuid falls
					// back to the login, but only for authMode 64.
					if (!userGuid.equals(""))
					{
						cmd.Attribute("user_guid", userGuid, true);
					}
					else if(StringUtils.isNotEmpty(login) && authMode == 64)
					{
						cmd.Attribute("user_guid", login, true);
					}
				}
				
				if (authMode == 64)
				{
					// Check if we have trust token, if trust token is null and mode is TRUSTED
					if (!localRslo && (StringUtils.isEmpty(ssoTrustToken)))
					{
						MSTRMessage mstrMessage = new MSTRMessage(-2147204978, null, null);
						ex = new MSTRWebAPIException(mstrMessage);
						Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "EXCEPTION", ex);
						throw ex;
					}
					
					cmd.Attribute("uid", (login != null) ? login : "", true);
					if (this.LDAPDN != null)
						cmd.Attribute("lddn", this.LDAPDN, true);
					cmd.Attribute("twst", this.ssoTrustToken, true);
				}
				else if (authMode == 512)
				{
					if (StringUtils.isEmpty(sessionId))
					{
						String errMsg = "Failed to create the session, please try again" +
								" and if the problem persists please contact your administrator. For more details please" +
								" refer to the logs.";
						ex = new MSTRWebAPIException(errMsg, -2147206924);
						Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", operationName, "EXCEPTION", ex);
						throw ex;
					}

					// Only the first 32 characters of the given session id are sent
					cmd.Attribute("sid", sessionId.substring(0, 32), false);
				}
				else
				{
					cmd.Attribute("ln", login != null ? login : "", true);
				}

				cmd.Attribute("pwd", (password != null) ? password : "" , true);
				cmd.Attribute("npwd", (newPassword != null) ? newPassword : "", true);
				if (extended)
				{
					cmd.Attribute("pgd", projectId != null ? projectId : "", false);
				}
				else
				{
					if (null != projectName)
					{
						cmd.Attribute("pn", projectName, true);
					}
					else
					{
						cmd.Attribute("pn", "", false);
					}
					cmd.Attribute("lcl", lcid);
				}

				// Get the IP address of the local host
				String localhostIPAddr = "";
				InetAddress addr = null;
				try
				{
					addr = InetAddress.getLocalHost();
					localhostIPAddr = addr.getHostAddress();
				}
				catch (UnknownHostException e)
				{
				}

				String clmc = "";
				// With no client id, the local IP address is used for both the client label and
				// clmn.
				if (clientId == null || clientId.isEmpty())
				{
					clmc = localhostIPAddr;
					cmd.Attribute("clid", "Server Machine:  Client Machine: "
							+ clmc, true);
				}
				else
				{
					cmd.Attribute("clid", "Server Machine: " + localhostIPAddr + " Client Machine: "
							+ clientId, true);
					clmc = clientId;
				}
				cmd.Attribute("clmn", clmc, true);

				if (shouldAuthenticateWithNTLMWinLogin == true)
				{
					cmd.Attribute("usid", XMLWinLogin, false);
				}
				
				if (shouldAuthenticateWithToken == true)
				{
					cmd.Attribute("token", token, false);
				}
				
				if (this.sessionKey != null)
				{
					cmd.Attribute("ssk", this.sessionKey, true);
				}

				cmd.Attribute("amd", authMode);
				// Bit 0x200 is cleared from the flags sent; bypassing is sent as its own
				// bypass_clustering attribute instead.
				cmd.Attribute("snf", flags & (~0x200));
				
				cmd.Attribute("rws", mRegularWorkingSetSize);
				cmd.Attribute("sws", mSearchWorkingSetSize);
				cmd.Attribute("mid", machineId, false);
				
				if(this.applicationTypeSet)
					cmd.Attribute("clt", this.applicationType);

				if (bypassClustering)
					cmd.Attribute("bypass_clustering", 1);

				if (usherEmail != null && "cua".equals(requestName)) {
					cmd.Attribute("email", usherEmail, true);
				}
				if (StringUtils.isNotEmpty(usherVersionString)) {
					cmd.Attribute("vr", usherVersionString, true);
				}

				cmd.CloseTag();

				// Settings are packed before the augmented connection info, and each is packed
				// only when it is set.
				if (settings != null && settings.getString() != null || StringUtils.isNotEmpty(augmentedConnectionInfo))
				{
					if (settings != null && settings.getString() != null)
						cmd.PackCommand(settings.toString(), false);
					
					if (StringUtils.isNotEmpty(augmentedConnectionInfo))
						cmd.PackCommand(augmentedConnectionInfo, false);
				}
				
				if ((authMode == 256 || authMode == 4096) 
						&& StringUtils.isNotEmpty(oToken))
				{
					cmd.OpenTag("otoken");
					cmd.Attribute("otoken", oToken, false);
					cmd.CloseNodeTag();
				}

				cmd.CloseNode(requestName);

				cmd.CloseCommand();

				CDSSMsg msg = CDSSMsg.getInstance();

				try
				{
					sId = cmd.CreateSessionHelper(clusterNode, 0, msg, projectId);
				}
				catch (MSTRWebAPIException e)
				{
					// When clustering is bypassed, the first failure ends the call; otherwise it
					// is remembered and the next node is tried.
					if (bypassClustering)
					{
						Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "EXCEPTION", e);
						throw e;
					}
					ex = e;
					continue; // try next node
				}

				// If server redirects logins due to affinity
				if (msg.getResultCode() == -2147071907)
				{
					// Get the maximum allowed number of redirects from the preferences
					// Default is 5
					int maximumAllowedRedirects = 5;
					try {
						// Any failure reading the preference keeps the default of 5 redirects.
						maximumAllowedRedirects = PreferencesMgr.getInstance()
								.getSysDefaultPreferences().getIntValue("serverAffinityRetries", 5);
					} catch (Exception e) {
						// Do nothing as the default value of maximumAllowedRedirects has been assigned
					}

					// A list of attempted redirected servers
					List<String> redirectedNodesList = new ArrayList<String>();

					// The returned redirect message
					String result;

					// Repeat as long as it's a redirect response and the maximum
					// allowed number of redirects has not been reached
					while (msg.getResultCode() == -2147071907
							&& redirectedNodesList.size() < maximumAllowedRedirects)
					{
						// The node to be redirected to
						String redirectedNodeName;

						// Reinitialize cluster id to null
						sId = null;

						// Get XML data
						result = msg.UnPackString();
						String[] nameValue = result != null ? result.split(":") : new String[0];
						if (nameValue.length != 2)
						{
							ex = new MSTRWebAPIException("Malformed redirect message: " + result);
							// A redirect reply not of the form "a:b" abandons this node and moves
							// to the next one, keeping ex as the error reported if every node
							// fails.
							continue nodeLoop;
						}

						// Parse response
						redirectedNodeName = nameValue[1].substring(2, nameValue[1].length() - 1);

						// Add the node to the list of attempted nodes
						redirectedNodesList.add(redirectedNodeName);

						// Retry the login on the node named in the redirect
						for (CDSSXMLClusterNode clusterNode2 : clusterNodes) {
							String nodeName = clusterNode2.getNodeName();

							if (nodeName != null && nodeName.equalsIgnoreCase(redirectedNodeName))
							{
								msg = CDSSMsg.getInstance();

								// Check Login with the new node
								sId = cmd.CreateSessionHelper(clusterNode2, 0, msg, projectId);

								break;
							}
						}
					}

					// Logged only when at least one redirect was followed and the final result is
					// still an error.
					if (msg.getResultCode() < 0 && !redirectedNodesList.isEmpty())
					{
						String logMessage = "Server affinity redirect attempts: "
								+ redirectedNodesList.toString();
						Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", logMessage);
					}
				}

				// Get the result code
				int resultCode = msg.getResultCode();

				if (resultCode < 0)
				{
					handleError(msg, resultCode, operationName,
							new String[] {hostName, String.valueOf(portNumber),
								projectName, projectId, String.valueOf(authMode), login});
		    	}
				
				// For cua, a reply with no data does not return; the loop goes on to the next
				// node.
				if (!"cua".equals(requestName))
				{
					if (msg.isThereData())
					{
						msg.MsgBegin();
						if (settings != null)
						{
							settings.setString(msg.UnPackString());
						}
		    	  	}

					//Build lcid to return
					if (settings != null)
					{
						class DateTimeVisitor implements RegionalOptionsVisitor
						{
							int dateTimeLcid;

							public void onDisplay(int lcid)
							{
								//do nothing
							}

							public void onEnd()
							{
								//do nothing
							}

							public void onMessages(int lcid)
							{
								//do nothing
							}

							public void onMetadata(int lcid)
							{
								//do nothing
							}

							public void onNumber(int lcid)
							{
								dateTimeLcid = lcid;
							}

							public void onStart(String name)
							{
								//do nothing
							}

							public void onWarehouse(int lcid)
							{
								//do nothing
							}

						}
						DateTimeVisitor visitor = new DateTimeVisitor();

						try
						{
							RegionalOptionsVisitorHandler.visit(settings.toString(), visitor);
				        }
				        catch(SAXException ex2){}

						// The Number locale from the returned settings replaces the caller's lcid
						// only when it is positive; a parse failure keeps the caller's value.
						if (visitor.dateTimeLcid > 0)
						{
							lcid = visitor.dateTimeLcid;
						}
					}

					sId.addLocale(lcid);
					sId.addRetVal(resultCode);

					if ((flags & 0x10000000) != 0)
					{
						String transactionId = msg.getMessageID();
						// The message id is added only when it is present and not the all-zero
						// value.
						if (transactionId != null && !"00000000000000000000000000000000".equals(transactionId))
							sId.addMessageId(transactionId);
					}
					
					return sId.getAugmentedSessionId();
				}
				else
				{
		    		// cua: return the data of the response
		    		if (msg.isThereData())
		    		{
		    			msg.MsgBegin();
		    			return msg.UnPackString();
		    		}
				}
			}

			//code reaches here only if all the nodes were tried
			if (ex != null)
			{
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "EXCEPTION", ex);
				throw ex;
			}

			Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "Internal Error: Returned without raising exception.");

			// Reached only when no node returned a result and none recorded an error, for example
			// when the node list is empty.
			return null;
		}
		finally
		{
			if (shouldCallCloseSession && StringUtils.isNotEmpty(sessionId))
			    CloseSession(sessionId, flags);

			if(Log.logger.isLoggable(Level.FINE))
			{
				String sessionIdStr = sId != null ? sId.getAugmentedSessionId() : "null lSessionId";
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", operationName, "RETURN", sessionIdStr);
			}
		}
	}
}
