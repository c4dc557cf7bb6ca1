/*
 * Represents a REST server that sessions are opened against. The protocol constructor builds a
 * base URL and timeout into the session API's client, so connect, renew and session deletion go to
 * that address. The XML API constructor keeps only name, port and timeout and has no session API.
 * Sessions loaded by ID ignore that client and take their REST URL from RestApiManager.
 */
package com.ralrerix.webapi.rest;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.rest.swagger.ApiClient;
import com.ralrerix.webapi.rest.swagger.ApiException;
import com.ralrerix.webapi.rest.swagger.model.Message;

class Server implements IServer {

	private final ISessionApi mSessionApi;
	private final String mServerName;
	private final int mServerPort;
	private final int mXMLAPIPort;
	private final int connectionTimeoutInMilliseconds;

	Server(final ISessionApi sessionApi, final String serverName, final int port, final int connectionTimeoutInMilliSeconds, final ServerFactory.PROTOCOL protocol, final String rootFolder) {
		mSessionApi = sessionApi;
		mServerName = serverName;
		mServerPort = port;
		// Servers built with a protocol have no XML API port, so -1 marks it unset.
		mXMLAPIPort = -1;
		connectionTimeoutInMilliseconds = connectionTimeoutInMilliSeconds;
		final StringBuffer url = new StringBuffer();
		url.append(protocol == ServerFactory.PROTOCOL.HTTP ? "http://" : "https://");
		url.append(serverName);
		url.append(":");
		url.append(port);
		url.append(rootFolder);
		sessionApi.GetApiClient().setBasePath(url.toString());
		sessionApi.GetApiClient().setConnectTimeout(connectionTimeoutInMilliSeconds);
	}

	/**
	 * No session API is set here, so connect, renew, getApiClient and getSessionApi need a server
	 * built by the other constructor.
	 */
	Server(final String serverName, final int xmlApiPort, final int connectionTimeoutInMilliSeconds) {
		mSessionApi = null;
		mServerName = serverName;
		mServerPort = -1;
		mXMLAPIPort = xmlApiPort;
		connectionTimeoutInMilliseconds = connectionTimeoutInMilliSeconds;
	}

	@Override
	public ISession connect(final String userName, final String password) throws RestException {
		return new Session(this, userName, password);
	}

	@Override
	public void renew(final String sessionID) throws RestException {
		try {
			final Message msg = mSessionApi.renewSession(sessionID);
			// A reply other than 200 counts as failure even when no ApiException is thrown, and
			// its status goes into the exception.
			if(msg.getStatus() != 200) {
				throw new RestException("Failed to renew session. " + msg.getMessage(), msg.getStatus());
			}

		} catch(final ApiException e) {
			throw new RestException("Failed to renew session.", e, RestException.ExceptionType.MESSAGE);
		}
	}

	@Override
	public String getServerName() {
		return mServerName;
	}

	@Override
	public int getServerPort() {
		return mServerPort;
	}

    public ApiClient getApiClient() {
		return mSessionApi.GetApiClient();
	}

	public ISessionApi getSessionApi() {
		return mSessionApi;
	}

	@Override
	public ISession loadBySessionID(final String sessionID) throws RestException {
		// The REST URL is looked up per session ID; an empty result stops here, so no session is
		// built without an address for its requests.
		final String RESTAPIURL = RestApiManager.getInstance().getRestApiUrl(sessionID);
		if(StringUtils.isEmpty(RESTAPIURL)) {
			throw new RestException("Failed to get RESTAPIURL from server: " + StringUtils.getServerNameFromSessionID(sessionID));
		}
		return new Session(sessionID, RESTAPIURL, this);
	}

	@Override
	public int getConnectionTimeoutInMilliSeconds() {
		return connectionTimeoutInMilliseconds;
	}

}
