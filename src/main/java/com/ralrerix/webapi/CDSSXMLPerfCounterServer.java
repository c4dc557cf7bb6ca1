/*
 * Sends performance-counter commands to one server node and returns the reply body as a string.
 * The constructor first confirms that the caller's session can read its privileges, then that the
 * requested server is either the session's own node or a node in the same cluster; only then are
 * serverName and serverPort fixed. The counter-type, localized-counter and counter-value queries
 * run without a session against that node and port, while counter logging and the monitoring flag
 * calls run through the caller's session. Every method follows one sequence: build a tagged
 * command with CDSSXMLCommand, execute it into a CDSSMsg, turn a negative result code into an
 * exception, and otherwise unpack the reply string.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;

import java.util.Iterator;
import java.util.Locale;

class CDSSXMLPerfCounterServer implements IDSSXMLPerfCounterServer {
	private static final String CLASSNAME = CDSSXMLPerfCounterServer.class.getName();

	/**
	 * Target of the sessionless calls; it is assigned only in the constructor and never changed
	 * afterwards.
	 */
	private String serverName = null; // PServer name or hostname
	private int serverPort = 0;

	/**
	 * Delegates with port 0, which is then used both for the cluster lookup and for every
	 * sessionless call.
	 */
	CDSSXMLPerfCounterServer(String sessionID, String server) throws MSTRWebAPIException {
		this(sessionID, server, 0);
	}
	
	/**
	 * 
	 * @param sessionID
	 *            string the MSTR session ID in string.
	 * @param server
	 *            The node name or IP address of the server. It can also be a cluster node, which is not necessarily
	 *            the server of the session. But it has to be in the same cluster as the server of the session.
	 * @param port
	 *            port
	 */
	
	public CDSSXMLPerfCounterServer(String sessionID, String server, int port) throws MSTRWebAPIException {
		// The port is stored before any check, but if a check below throws, the constructor fails
		// and no partly built instance reaches the caller.
		serverPort = port;
		// Any failure reading the caller's privileges aborts construction; only the original
		// exception's message text is carried over, not its result code.
		try {
			new CDSSXMLServerSessionImpl().GetUserPrivilege(sessionID);
		} catch (MSTRWebAPIException ex) {
			throw new MSTRWebAPIException("Cannot verify user monitoring privilege: " + ex.getMessage());
		}

		// The session ID is parsed for the node name and port of the server that issued it; both
		// are compared against the requested server.
		String serverNode = IDSSXMLSessionIdParser.getIServerNodeName(sessionID);
		int sessionPort = IDSSXMLSessionIdParser.getPort(sessionID);
		
		// An exact, case-sensitive name match accepts the server without consulting the cluster
		// map; for example "nodeA" with a session from "nodeA" passes here, while "NODEA" falls
		// through to the cluster check.
		if (server.equals(serverNode)) {
			serverName = server;
		} else {
			// Otherwise the cluster containing the requested server and port is fetched, and its
			// nodes, active and inactive, unsorted, are compared one by one with the session's
			// node and port until one matches.
			ACMClusterMap map = ACMClusterMap.getInstance();
			Iterator iter = map.getCluster(server, port)
					.getClusterNodes(ACMClusterMap.SORT.NO_SORT, ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE)
					.iterator();
			boolean match = false;
			while (iter.hasNext()) {
				CDSSXMLClusterNode node = (CDSSXMLClusterNode) iter.next();
				if(ACMClusterCompare.equals(node, serverNode,sessionPort)){
					match = true;
					break;
				}
			}
			
			// With no match the constructor throws, so a constructed instance targets either the
			// session's own node or a node of the cluster that holds the session's server.
			if (match) {
				serverName = server;
			} else {
				// the session's server must be a member of the given server's cluster
				throw new MSTRWebAPIException("Session ID does not come from cluster that the given server is in.");
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLPerfCounterServer#GetCounterTypes(java.lang.String)
	 */
	public String GetCounterTypes(String projectName) throws MSTRWebAPIException {
		// Stays null until a reply is unpacked, so the RETURN trace logs null when the call fails.
		String data = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetCounterTypes", "ENTRY", new Object[] { projectName });
			}

			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gpct");
			command.CloseTag();

			// A null project name omits the child node, so the request then carries no project.
			if (projectName != null) {
				command.Node(projectName);
			}

			command.CloseNode("gpct");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();

			// Runs without a session against the node and port fixed in the constructor; the reply
			// is written into msg.
			command.ExecuteSessionlessJobOnServer(serverName,serverPort, msg, -1, false, false);

			int resultCode = msg.getResultCode();
			// A negative result code marks failure: the message body then holds the error text,
			// which becomes the exception together with that code.
			if (resultCode < 0) {
				msg.MsgBegin();
				String errorMessage = msg.UnPackString();

				/*
				 * Extract error code and error message
				 */
				MSTRWebAPIException ex = new MSTRWebAPIException(errorMessage, resultCode);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "GetCounterTypes", "EXCEPTION", ex);
				throw ex;
			} else {
				// A successful reply without a body yields an empty string rather than null.
				if (msg.isThereData()) {
					msg.MsgBegin();
					data = msg.UnPackString(); // XML
				} else {
					data = "";
				}
			}

			return data;
		} finally {
			// At FINEST a new RuntimeException is logged only to record the caller's stack trace.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetCounterTypes", "RETURN", new Object[] { data });
				
				if ( Log.logger.isLoggable( Level.FINEST ) ) {
					Log.logger.logp( Level.FINEST, CLASSNAME, "GetCounterTypes", "EXCEPTION", new RuntimeException() );
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.webapi.IDSSXMLPerfCounterServer#GetLocalizedCounters(java.util.Locale)
	 */
	public String GetLocalizedCounters(Locale locale) throws MSTRWebAPIException {
		String data = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetLocalizedCounters", "ENTRY", new Object[] { String
						.valueOf(locale) });
			}
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("localize_perfcounters");
			// The Java locale is converted to its numeric locale ID and sent as the lcl attribute;
			// this request has no child node.
			command.Attribute("lcl", LocaleInfo.convertJavaLocaleToLCID(locale));
			command.CloseTag();
			command.CloseNode("localize_perfcounters");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();

			command.ExecuteSessionlessJobOnServer(serverName,serverPort, msg, -1, false, false);

			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				msg.MsgBegin();
				String errorMessage = msg.UnPackString();

				/* Extract error code and error message */
				MSTRWebAPIException ex = new MSTRWebAPIException(errorMessage, resultCode);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "GetLocalizedCounters", "EXCEPTION", ex);
				throw ex;
			} else {
				if (msg.isThereData()) {
					msg.MsgBegin();
					data = msg.UnPackString(); // XML
				} else {
					data = "";
				}
			}

			return data;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.logp(Level.FINE, CLASSNAME, "GetLocalizedCounters", "RETURN", new Object[] { data });
				}

				if (Log.logger.isLoggable(Level.FINEST)) {
					Log.logger.logp(Level.FINEST, CLASSNAME, "GetLocalizedCounters", "EXCEPTION", new RuntimeException());
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.webapi.IDSSXMLPerfCounterServer#GetCounterValues(java.lang.String)
	 */

	/**
	 * Returns all counter values.
	 */
	public String GetCounterValues(String projectName) throws MSTRWebAPIException {
		// Same request and reply handling as GetCounterTypes, but under the gpcv tag.
		String data = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetCounterValues", "ENTRY", new Object[] { projectName });
			}

			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gpcv");
			command.CloseTag();

			if (projectName != null) {
				command.Node(projectName);
			}

			command.CloseNode("gpcv");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();

			command.ExecuteSessionlessJobOnServer(serverName,serverPort, msg, -1, false, false);

			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				msg.MsgBegin();
				String errorMessage = msg.UnPackString();

				/*
				 * Extract error code and error message
				 */
				MSTRWebAPIException ex = new MSTRWebAPIException(errorMessage, resultCode);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "GetCounterValues", "EXCEPTION", ex);
				throw ex;
			} else {
				if (msg.isThereData()) {
					msg.MsgBegin();
					data = msg.UnPackString(); // XML
				} else {
					data = "";
				}
			}

			return data;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetCounterValues", "RETURN", new Object[] { data });
				
				if (Log.logger.isLoggable(Level.FINEST)) {
					Log.logger.logp(Level.FINEST, CLASSNAME, "GetCounterValues", "EXCEPTION", new RuntimeException());
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.webapi.IDSSXMLPerfCounterServer#LogCounters(java.lang.String, java.lang.String, int)
	 */
	public String LogCounters(String sessionID, String projectName, int logType) throws MSTRWebAPIException {
		// Delegates with gpFlags 0.
		return LogCounters(sessionID, projectName, logType, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.webapi.IDSSXMLPerfCounterServer#LogCounters(java.lang.String, java.lang.String, int,
	 * int)
	 */
	public String LogCounters(String sessionID, String projectName, int logType, int gpFlags) throws MSTRWebAPIException {
		// Unlike the counter queries, this request is bound to the caller's session: the ID is
		// written into the command and the job executes through that session instead of against
		// serverName.
		String data = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "LogCounters", "ENTRY", new Object[] { sessionID, projectName, String
						.valueOf(logType) });
			}
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("lpct");
			command.SessionID(sessionID);
			// logType and gpFlags are sent as the lf and fg attributes; the ENTRY trace records
			// logType but not gpFlags.
			command.Attribute("lf", logType);
			command.Attribute("fg", gpFlags);
			command.CloseTag();

			if (projectName != null) {
				command.Node(projectName);
			}

			command.CloseNode("lpct");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();

			command.Execute(sessionID, msg, -1);

			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				msg.MsgBegin();
				String errorMessage = msg.UnPackString();

				/*
				 * Extract error code and error message
				 */
				MSTRWebAPIException ex = new MSTRWebAPIException(errorMessage, resultCode);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "LogCounters", "EXCEPTION", ex);
				throw ex;
			} else {
				if (msg.isThereData()) {
					msg.MsgBegin();
					data = msg.UnPackString(); // XML
				} else {
					data = "";
				}
			}

			return data;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "LogCounters", "RETURN", new Object[] { data });
				
				if ( Log.logger.isLoggable( Level.FINEST ) ) {
					Log.logger.logp( Level.FINEST, CLASSNAME, "LogCounters", "EXCEPTION", new RuntimeException() );
				}
			}
		}
	}

	/**
	 * Gets the Server performance monitoring is enabled or not.
	 */
	public boolean GetPerfMonitoringEnabled(String sessionID) throws MSTRWebAPIException {
		String data = null;
		// Defaults to true, so any reply other than the exact string "false", including null,
		// reports monitoring as enabled.
		boolean dataB = true;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetPerfMonitoringEnabled", "ENTRY", new Object[] { sessionID });
			}

			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("get_performance_monitor_enabled");
			command.SessionID(sessionID);
			command.CloseTag();
			command.CloseNode("get_performance_monitor_enabled");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();

			command.Execute(sessionID, msg, 0);

			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				msg.MsgBegin();
				String errorMessage = msg.UnPackString();

				/*
				 * Extract error code and error message
				 */
				MSTRWebAPIException ex = new MSTRWebAPIException(errorMessage, resultCode);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "GetPerfMonitoringEnabled", "EXCEPTION", ex);
				throw ex;
			} else {
				// Unlike the other methods, the body is unpacked here without checking isThereData
				// first.
				msg.MsgBegin();
				data = msg.UnPackString();

				if (data != null && "false".equals(data)) {
					dataB = false;
				}
			}

			return dataB;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetPerfMonitoringEnabled", "RETURN", new Object[] { String
						.valueOf(dataB) });
			}
		}
	}

	/**
	 * Enables or disables the Server's performance monitoring.
	 */
	public void SetPerfMonitoringEnabled(String sessionID, boolean enabled) throws MSTRWebAPIException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "SetPerfMonitoringEnabled", "ENTRY", new Object[] { sessionID, String
						.valueOf(enabled) });
			}

			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("set_performance_monitor_enabled");
			command.SessionID(sessionID);
			// The flag is sent as the string 1 or 0 in attribute v.
			command.Attribute("v", (enabled ? "1" : "0"), false);
			command.CloseTag();
			command.CloseNode("set_performance_monitor_enabled");
			command.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();

			command.Execute(sessionID, msg, 0);

			// Only failure is read from the reply; a successful response body is ignored.
			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				msg.MsgBegin();
				String errorMessage = msg.UnPackString();

				/*
				 * Extract error code and error message
				 */
				MSTRWebAPIException ex = new MSTRWebAPIException(errorMessage, resultCode);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "SetPerfMonitoringEnabled", "EXCEPTION", ex);
				throw ex;
			}

			return;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "SetPerfMonitoringEnabled", "RETURN");
			}

		}
	}

}
