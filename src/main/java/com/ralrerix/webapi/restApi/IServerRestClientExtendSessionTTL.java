package com.ralrerix.webapi.restApi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.IDSSXMLSessionIdParser;
import com.ralrerix.webapi.MSTRWebAPIException;

import okhttp3.Request;

/**
 * The 'IServerRestClientExtendSessionTTL' class is designed to extend the time-to-live (TTL) of sessions.
 * It provides a method for extending the TTL of sessions using the I-Server's REST API.
 */
class IServerRestClientExtendSessionTTL
{
	/**
	 * Private constructor; instances are obtained through getInstance().
	 */
	private IServerRestClientExtendSessionTTL()
	{
	}

	/**
	 * Get an instance of the IServerRestClientExtendSessionTTL class.
	 *
	 * @return An instance of the IServerRestClientExtendSessionTTL class.
	 */
	static IServerRestClientExtendSessionTTL getInstance()
	{
		return new IServerRestClientExtendSessionTTL();
	}

	/**
	 * Extends the time-to-live of the session using the I-Server's REST API.
	 *
	 * @param request the request object containing the session ID and server information.
	 */
	void extendTtlsByIdleTimeoutRestAPI(final Request request)
	{
		try
		{
			// These names must stay in step with I_SERVER_SESSION_HEADER and
			// I_SERVER_PROJECT_ID_HEADER in IServerRestClientBuilder.
			final String sessionID = request.headers().get("X-MSTR-ISERVER-SESSION");
			final String projectID = request.headers().get("X-MSTR-ISERVER-PROJECT-ID");
			final String serverNodeName = request.url().host();
			// The port is not taken from the request URL; -1 is passed as it stands.
			final int serverNodePort = -1;
			// A missing or empty project header means a configuration session; otherwise it is a
			// project session with that project ID.
			IDSSXMLSessionId sessionId = StringUtils.isEmpty(projectID) ?
					IDSSXMLSessionId.Factory.CreateSessionId(IDSSXMLSessionIdParser.builder(sessionID, serverNodeName, serverNodePort,
							IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID)) :
					IDSSXMLSessionId.Factory.CreateSessionId(IDSSXMLSessionIdParser.builder(sessionID, serverNodeName,
							serverNodePort, IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID,
							projectID));
			ACMSessionIdResolver.getInstance().extendTtlsByIdleTimeoutEx(sessionId);
		}
		catch (MSTRWebAPIException e)
		{
			// Failures are logged and not rethrown, so the caller carries on.
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(), "EXCEPTION", e.getLocalizedMessage());
		}
	}
}
