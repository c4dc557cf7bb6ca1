package com.ralrerix.webapi;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import com.ralrerix.webapi.acm.ACMJwt;
import com.ralrerix.webapi.acm.ACMLogHelper;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import java.util.Optional;

/**
 * Creates master sessions by choosing a cluster node, creating a config session on it and
 * registering a master session id with ACMSessionIdResolver.
 */
class CDSSXMLServerSessionImpl extends CDSSXMLServerSession implements IDSSXMLServerSession {

	/** The m server name. */
	private String mServerName = null;

	/** The m port. */
	private int mPort = 0;

	/** The application type. */
	private int applicationType;

	/** The m gss credential. */
	private final ACMGSSCredential mGSSCredential;

	/** Admin interface used to connect to the server. */
	private IDSSXMLAdmin adm = DSSXMLClassFactory.getAdminInstance();

	/** Simple wrapper enum describing whether to request a JWT or not */
	enum REQUEST_JWT {
		REQUEST_JWT_YES, REQUEST_JWT_NO
	}

	/** Class describing the node a user should login to. */
	private static class NodeToLogin {
		final Optional<String> mServerName;
		final Optional<Integer> mPort;
		final CONNECT_SPECIFICALLY mConnectSpecific;
		final REQUEST_JWT mRequestJwt;

		NodeToLogin(Optional<String> serverName, Optional<Integer> port, CONNECT_SPECIFICALLY connectSpecific,
				REQUEST_JWT requestJwt) {
			mServerName = serverName;
			mPort = port;
			mConnectSpecific = connectSpecific;
			mRequestJwt = requestJwt;
		}
	}

	/**
	 * Whether the client connects directly to the selected node when creating a session.
	 */
	public enum CONNECT_SPECIFICALLY {
		YES, NO
	}

	/**
	 * Creates a master session ID.
	 * 
	 * @param clientVersion
	 *            the client version
	 * @param usherEmail
	 *            the usher email
	 * @param useExt
	 *            the use ext
	 * @param login
	 *            the login
	 * @param uid
	 *            the uid
	 * @param password
	 *            the password
	 * @param newPassword
	 *            the new password
	 * @param regionalOptions
	 *            the regional options
	 * @param resolveRegionalOptionsOnly
	 *            the resolve regional options only
	 * @param locale
	 *            the locale
	 * @param clientId
	 *            the client id
	 * @param authMode
	 *            the auth mode
	 * @param sessionFlags
	 *            the session flags
	 * @param extraParams
	 *            the extra params
	 * @param accessToken
	 *            the access token
	 * @param lastMsgId
	 *            the last msg id
	 * @param projectId
	 *            the project id
	 * @return the master session ID.
	 * @throws MSTRWebAPIException
	 */
	@Override
	public IDSSXMLSessionId.IMasterSessionId CreateMasterSession(final String clientVersion, final String usherEmail,
			final boolean useExt, final String login, final String uid, final String password,
			final String newPassword, final StringWrapper regionalOptions, final boolean resolveRegionalOptionsOnly,
			final int locale, final String clientId, final int authMode, final int sessionFlags,
			final String extraParams, final String accessToken, final String lastMsgId,
			final Optional<String> projectId) throws MSTRWebAPIException {
		// We need to create a MasterSession for IServer connection establishment
		final ACMCreateSessionParams csParams = new ACMCreateSessionParams(clientVersion, usherEmail, useExt, login,
				uid, regionalOptions, resolveRegionalOptionsOnly, locale, clientId, authMode, sessionFlags,
				extraParams, accessToken, lastMsgId, getApplicationType());

		// Make sure we fetch the latest cluster information before creating a new master session id
		final CDSSXMLCluster pCluster = ACMSessionDistributionHelper.RefreshClusterMembershipEx(mServerName, mPort);

		// This default is kept when bit 0x1000 of sessionFlags is set: no node selection, no JWT
		// request, and mServerName and mPort stay as they are.
		NodeToLogin ntl = new NodeToLogin(Optional.empty(), Optional.empty(), CDSSXMLServerSessionImpl.CONNECT_SPECIFICALLY.NO,
				REQUEST_JWT.REQUEST_JWT_NO);
		// Unless session flag 0x1000 is set, pick the node to log in to from the cluster
		if ((sessionFlags & 0x1000) == 0) {
			// The chosen node is applied through putServerName and putPort before hCreateSession
			// runs, so this order must be kept.
			ntl = getNodeToLogin(this, mServerName, mPort, applicationType, csParams, password, newPassword,
					REQUEST_JWT.REQUEST_JWT_YES, pCluster, projectId);

			// Point this server session at the node returned for login
			if (ntl.mServerName.isPresent()) {
				// Server name and port are updated independently; an empty Optional keeps the
				// current value.
				putServerName(ntl.mServerName.get());
			}

			if (ntl.mPort.isPresent()) {
				putPort(ntl.mPort.get());
			}
		}

		final SessionInfo configInfo = hCreateSession(Optional.empty(), csParams.mClientVersion,
				csParams.mUsherEmail, csParams.mUseExt, csParams.mL, csParams.mUid, password, newPassword, projectId,
				Optional.empty(), regionalOptions, csParams.mResolveRegionalOptionsOnly, csParams.mLocale,
				csParams.mClientID, csParams.mAuthMode, csParams.mSessionFlags, csParams.mExtraParams,
				csParams.mAccessToken, csParams.mLastMsgId, null, new ACMJwt(""), ntl.mRequestJwt,
				ntl.mConnectSpecific);

		// Create a master session Id for IServer connection from the session
		final IDSSXMLSessionId.IMasterSessionId mMsId = ACMSessionIdResolver
				.getInstance().createMasterSessionId(configInfo.mConfigSessionId, configInfo.mProjectSessionIdOpt,
						projectId, configInfo.mJwt, mGSSCredential, csParams,
						new ACMClusterInfo(configInfo.mConfigSessionId.getIServerNodeName(),
								configInfo.mConfigSessionId.getPort(), pCluster.getClusterName(), applicationType),
						configInfo.mIServerSessionIdleTimeout, true);

		// Login can be null. The user name from the GSS credential is then used, but only for the
		// log entry.
		String user = csParams.mL;
		if (user == null)
			user = ACMSessionIdResolver.getUserFromGSSCredential(mGSSCredential);
		// Only obscured ids are passed to the log, never the raw session ids.
		ACMLogHelper.generateCreateMsidLog(mMsId.getObscuredAugmentedSessionId(), user,
				configInfo.mConfigSessionId.getObscuredAugmentedSessionId(), this.getClass().getName(),
				"hCreateProjectSession");
		return mMsId;
	}

	/**
	 * Duplicate a master session ID.
	 * 
	 * @param mMsId
	 *            the master session id
	 * @param sessionTimeout
	 *            Timeout value to set on the duplicated master session (if empty then original will be used)
	 * @return Duplicated master session ID.
	 * @throws MSTRWebAPIException
	 */
	@Override
	public IDSSXMLSessionId.IMasterSessionId duplicateMasterSession(final IDSSXMLSessionId.IMasterSessionId mMsId,
			final Optional<Integer> sessionTimeout) throws MSTRWebAPIException {
		// A null bundle means the resolver holds no entry for mMsId; this fails before any cluster
		// refresh or login.
		final ACMMasterSessionBundle mMSBundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(mMsId);
		if (mMSBundle == null) {
			throw new MSTRWebAPIException("Cannot duplicate the Master Session Id because it does not exist.");
		}

		// Make sure we fetch the latest cluster information before creating a new master session id
		final CDSSXMLCluster pCluster = ACMSessionDistributionHelper.RefreshClusterMembershipEx(mMsId.getIServerNodeName(),
				mMsId.getPort());
		// Passwords are null because the duplicate relies on the parameters and JWT stored in the
		// bundle. The project is left empty here.
		final NodeToLogin mNodeToLogin = getNodeToLogin(this, mServerName, mPort, applicationType, mMSBundle.mCSParams,
				null, null, REQUEST_JWT.REQUEST_JWT_YES, pCluster, Optional.empty());

		// Clone the bundle, applying the new timeout if one is given
		final ACMMasterSessionBundle clonedBundle = mMSBundle.deepClone(Optional.of(1024), sessionTimeout);

		// A new server session is built so that this instance's server name and port stay
		// unchanged, unlike in CreateMasterSession; each falls back to this session's value when
		// the chosen node leaves it empty.
		final CDSSXMLServerSessionImpl newIServerSession = new CDSSXMLServerSessionImpl();
		newIServerSession.putServerName(
				mNodeToLogin.mServerName.isPresent() ? mNodeToLogin.mServerName.get() : this.getServerName());
		newIServerSession
				.putPort(mNodeToLogin.mPort.isPresent() ? mNodeToLogin.mPort.get().intValue() : this.getPort());
		// The application type comes from the cloned parameters, not from this instance.
		newIServerSession.putApplicationType(clonedBundle.mCSParams.mApplicationType);

		return newIServerSession.hCreateDuplicateMasterSession(clonedBundle, mNodeToLogin);
	}

	/**
	 * Create a duplicate master session ID.
	 * 
	 * @param mMSBundle
	 *            the master session bundle.
	 * @param mNodeToLogin
	 *            the node details to login to
	 * @return Duplicated master session ID.
	 * @throws MSTRWebAPIException
	 */
	private IDSSXMLSessionId.IMasterSessionId hCreateDuplicateMasterSession(final ACMMasterSessionBundle mMSBundle,
			final NodeToLogin mNodeToLogin) throws MSTRWebAPIException {
		final ACMCreateSessionParams params = mMSBundle.mCSParams;

		// Passwords are null and the stored JWT from the bundle is passed instead.
		// CONNECT_SPECIFICALLY.YES is always used, so the session is created on the node just set
		// on this instance.
		final SessionInfo configInfo = hCreateSession(Optional.empty(), params.mClientVersion, params.mUsherEmail,
				params.mUseExt, params.mL, params.mUid, null, null, Optional.empty(), Optional.empty(),
				params.mRegionalOptions, params.mResolveRegionalOptionsOnly, params.mLocale, params.mClientID,
				params.mAuthMode, params.mSessionFlags, params.mExtraParams, params.mAccessToken, params.mLastMsgId,
				null, mMSBundle.mJwt, mNodeToLogin.mRequestJwt,
				CDSSXMLServerSessionImpl.CONNECT_SPECIFICALLY.YES);

		// Create a master session Id for IServer connection from the session
		final IDSSXMLSessionId.IMasterSessionId mMsId = ACMSessionIdResolver
				.getInstance().createMasterSessionId(configInfo.mConfigSessionId, Optional.empty(), Optional.empty(),
						configInfo.mJwt, mGSSCredential, params,
						new ACMClusterInfo(configInfo.mConfigSessionId.getIServerNodeName(),
								configInfo.mConfigSessionId.getPort(), mMSBundle.mClusterName, params.mApplicationType),
						configInfo.mIServerSessionIdleTimeout, true);

		String user = params.mL;
		if (user == null) {
			user = ACMSessionIdResolver.getUserFromGSSCredential(mGSSCredential);
		}
		ACMLogHelper.generateCreateDuplicateMsidLog(mMsId.getObscuredAugmentedSessionId(), user,
				configInfo.mConfigSessionId.getObscuredAugmentedSessionId(), this.getClass().getName(),
				"hCreateProjectSession");
		return mMsId;
	}

	/**
	 * Creates a session and returns its augmented session id.
	 * 
	 * @param clientVersion
	 *            the client version
	 * @param usherEmail
	 *            the usher email
	 * @param useExt
	 *            the use ext
	 * @param login
	 *            the login
	 * @param uid
	 *            the uid
	 * @param password
	 *            the password
	 * @param newPassword
	 *            the new password
	 * @param projectId
	 *            the project id
	 * @param projectName
	 *            the project name
	 * @param regionalOptions
	 *            the regional options
	 * @param resolveRegionalOptionsOnly
	 *            if <code>true</code>, only a configuration session is created to resolve regional options
	 * @param locale
	 *            the locale
	 * @param clientId
	 *            the client id
	 * @param authMode
	 *            the auth mode
	 * @param sessionFlags
	 *            the session flags
	 * @param extraParams
	 *            the extra params
	 * @param accessToken
	 *            the access token
	 * @param lastMsgId
	 *            the last msg id
	 * @param reserved
	 *            not used
	 * @return the augmented session id
	 * @throws MSTRWebAPIException
	 */
	String CreateSession(final String clientVersion, final String usherEmail, final boolean useExt, final String login,
			final String uid, final String password, final String newPassword, final String projectId,
			final String projectName, final StringWrapper regionalOptions, final boolean resolveRegionalOptionsOnly,
			final int locale, final String clientId, final int authMode, final int sessionFlags,
			final String extraParams, final String accessToken, final String lastMsgId, final String reserved)
			throws MSTRWebAPIException {

		// If node is not defined in the cluster, establish an IServer connection on it
		if (ACMClusterMap.getInstance().getClusterNode(mServerName, mPort,
				ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE) == null) {
			// A node counts as known whether it is active or inactive; a connection is opened only
			// for a node missing from the cluster map.
			adm.Connect(mServerName, mPort, 50, 50);
		}

		final boolean isResolveOnly = resolveRegionalOptionsOnly;
		// Both null and empty strings become an empty Optional, so "" is never treated as a
		// project id or name.
		final Optional<String> mProjectId = Optional
				.ofNullable(StringUtils.isEmpty(projectId) ? null : projectId);
		final Optional<String> mProjectName = Optional
				.ofNullable(StringUtils.isEmpty(projectName) ? null : projectName);

		// Resolve-only mode returns the config session id directly, with no master session, no JWT
		// and no project session.
		if (isResolveOnly) {
			final SessionInfo configInfo = hCreateSession(
					Optional.empty(), clientVersion, usherEmail, useExt, login, uid, password, newPassword,
					mProjectId, mProjectName, regionalOptions, isResolveOnly, locale, clientId, authMode,
					sessionFlags, extraParams, accessToken, lastMsgId, null, new ACMJwt(""),
					REQUEST_JWT.REQUEST_JWT_NO, CDSSXMLServerSessionImpl.CONNECT_SPECIFICALLY.NO);

			// Validate the session Id that returned from the API master and config methods
			if (!configInfo.mConfigSessionId.getSessionId().equals("00000000000000000000000000000000")) {
				// A mismatch is only logged, not thrown; the id is returned either way.
				com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE,
						"com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession",
						"When calling Create Session in locale only mode, the returned session id is not '00000000000000000000000000000000'");
			}

			return configInfo.mConfigSessionId.getAugmentedSessionId();
		}

		// Find the project ID of the project name if the project name is given only
		Optional<String> projectIdOpt = mProjectId;
		// The name is looked up only when no id was given. WebObjectsException and
		// IllegalArgumentException are swallowed, leaving projectIdOpt empty, so the call goes on
		// and returns a config session id instead of a project session id.
		if (!mProjectId.isPresent() && mProjectName.isPresent()) {
			final WebObjectsFactory objFactory = WebObjectsFactory.getInstance();
			final WebIServerSession dataSourceSession = objFactory.getIServerSessionList().newSession();
			dataSourceSession.setServerName(mServerName);
			dataSourceSession.setServerPort(mPort);
			dataSourceSession.setProjectName(mProjectName.get());
			try {
				final String projIdName = dataSourceSession.getProjectID();
				projectIdOpt = Optional.ofNullable(projIdName);
			} catch (final WebObjectsException exc) {
				// Ignored: the project ID stays unresolved
			} catch (final IllegalArgumentException iExc) {
				// Ignored: the project ID stays unresolved
			}
		}

		// Create a master session Id for IServer connection
		final IDSSXMLSessionId.IMasterSessionId mMsId = CreateMasterSession(clientVersion, usherEmail, useExt, login,
				uid, password, newPassword, regionalOptions, isResolveOnly, locale, clientId, authMode, sessionFlags,
				extraParams, accessToken, lastMsgId, projectIdOpt);

		// Create a project session Id for project session establishment
		String projSessionIdStr;
		// With a project id, the project session's id is returned; without one, the master
		// session's preferred config session id is returned.
		if (projectIdOpt.isPresent()) {
			// Empty when no regional options are given
			final Optional<StringWrapper> roNotProvided = Optional.ofNullable(regionalOptions);
			projSessionIdStr = CreateProjectSession(mMsId, projectIdOpt.get(), roNotProvided)
					.getAugmentedSessionId();
		}
		// Otherwise return the preferred config session id of mMsId as the session id str
		else {
			final ACMSessionIdResolver mSessionIdResolver = ACMSessionIdResolver.getInstance();
			projSessionIdStr = mSessionIdResolver.getPreferredConfigSessionId(mMsId, Optional.empty(), false)
					.getAugmentedSessionId();
		}

		return projSessionIdStr;
	}
}
