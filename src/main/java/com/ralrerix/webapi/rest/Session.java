/*
 * Represents one REST session, made in one of two ways. Logging in asks the server's session API
 * to create a session and keeps the returned ID with an empty REST URL. Wrapping an existing web
 * server session ID keeps a shortened copy of it and a REST URL found elsewhere. Only sessions
 * made by login are deleted on close, and close logs failures rather than passing them on.
 */
package com.ralrerix.webapi.rest;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.rest.swagger.ApiException;
import com.ralrerix.webapi.rest.swagger.model.Credentials;
import com.ralrerix.webapi.rest.swagger.model.Message;

class Session implements ISession {

	private final Server mServer;
	private final String mSessionId;
	private final String mRESTAPIURL;
	private final String mWebIServerSessionID;
	private final String mUserName;

	Session(final Server server, final String userName, final String password) throws RestException {
		mServer = server;
		mUserName = userName;
		mRESTAPIURL = "";
		mWebIServerSessionID = null;

		// The try-with-resources block overwrites the credentials object after the create call,
		// whether that call returns or throws.
		try (final CredentialsOverwriter credentials = new CredentialsOverwriter(userName, password)) {
			final com.ralrerix.webapi.rest.swagger.model.Session apiSession = server.getSessionApi().createSession(credentials.mCredentials);
			// Only 201 Created is accepted, and any other status fails the login.
			if(apiSession.getStatus() != 201) {
				throw new RestException("Failed to create session. Status = " + apiSession.getStatus());
			}
			mSessionId = apiSession.getSessionId();
		} catch(final ApiException e) {
			throw new RestException("Failed to create session.", e, RestException.ExceptionType.ERROR);
		}
	}
	public Session(final String webISessionID, final String REAPIURL, final Server server) {
		mServer = server;
		mUserName = null;
		mRESTAPIURL = REAPIURL;
		// The first 32 characters of the web session ID serve as the REST session ID, so a
		// 40-character ID keeps characters 0 to 31. A null ID or one shorter than 32 gives a null
		// session ID.
		if((webISessionID == null) || (webISessionID.length() < 32)) {
			mSessionId = null;
		} else {
			mSessionId = webISessionID.substring(0,32);
		}
		mWebIServerSessionID = webISessionID;
	}

	@Override
	public String getSessionId() {
		return mSessionId;
	}
	@Override
	public String getWebIServerSessionId() {
		return mWebIServerSessionID;
	}

	@Override
	public String getServerName() {
		return mServer.getServerName();
	}

	@Override
	public String getRESTAPIURL() {
		return mRESTAPIURL;
	}

	@Override
	public int getServerPort() {
		return mServer.getServerPort();
	}

	@Override
	public IServer getServer() {
		return mServer;
	}

	@Override
	public String getUserName() {
		return mUserName;
	}

	@Override
	public void close() {
		// A non-empty REST URL marks a session wrapped by ID, which this object does not delete.
		if(!StringUtils.isEmpty(mRESTAPIURL)) return;

		RestException exception = null;
		try {
			final Message msg = mServer.getSessionApi().deleteSession(mSessionId);
			if(msg.getStatus() != 200) {
				exception = new RestException("Failed to delete session. " + msg.getMessage(), msg.getStatus());
			}
		} catch(final ApiException e) {
			exception = new RestException("Failed to delete session.", e, RestException.ExceptionType.MESSAGE);
		}

		// Delete failures are logged at WARNING instead of being rethrown, so callers of close do
		// not receive them.
		if(exception != null) {
			RestLog.logger.logp(Level.WARNING, ReflectionHelpers.getCurrentClassName(getClass()), ReflectionHelpers.getCurrentMethodName(), "EXCEPTION", exception);
		}
	}

	/**
	 * Holds the credentials for one create call; close replaces login and password with fixed
	 * filler text so they do not stay in this object.
	 */
	private static class CredentialsOverwriter implements AutoCloseable {
		public final Credentials mCredentials = new Credentials();

		public CredentialsOverwriter(final String userName, final String password) {
			mCredentials.setLogin(userName);
			mCredentials.setPassword(password);
		}

		public void close() {
			mCredentials.setLogin("Blahblahblahblah");
			mCredentials.setPassword("Blahblahblahblah");
		}
	}
}
