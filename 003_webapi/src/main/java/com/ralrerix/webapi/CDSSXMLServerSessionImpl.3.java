package com.ralrerix.webapi;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import com.ralrerix.webapi.acm.ACMJwt;
import com.ralrerix.webapi.acm.ACMLogHelper;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.ACMSessionBundle;
import com.ralrerix.webapi.utils.AutoCloseableDismissableImpl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

class CDSSXMLServerSessionImpl extends CDSSXMLServerSession implements IDSSXMLServerSession {

	/**
	 * mSessionBundle may be null when the resolver holds no bundle for the session; mIdleTimeout
	 * then comes from the master session.
	 */
	static class SimplifiedSessionBundle {
		public final IDSSXMLSessionId mSessionId;
		public final ACMMasterSessionBundle mMasterSessionBundle;
		public final ACMSessionBundle mSessionBundle;
		public final int mIdleTimeout;

		SimplifiedSessionBundle(IDSSXMLSessionId id, ACMMasterSessionBundle bundle, ACMSessionBundle saBundle,
				int timeout) {
			mSessionId = id;
			mMasterSessionBundle = bundle;
			mSessionBundle = saBundle;
			mIdleTimeout = timeout;
		}
	}

	enum REQUEST_JWT {
		REQUEST_JWT_YES,
		REQUEST_JWT_NO
	}

	/**
	 * Empty server name and port go with CONNECT_SPECIFICALLY.NO and mean any node in the cluster
	 * may be used.
	 */
	private static class NodeToLogin {
		final Optional<String> mServerName;
		final Optional<Integer> mPort;
		final CONNECT_SPECIFICALLY mConnectSpecific;
		final REQUEST_JWT mRequestJwt;

		NodeToLogin(Optional<String> serverNameOpt, Optional<Integer> portOpt, CONNECT_SPECIFICALLY connectSpecific,
				REQUEST_JWT requestJwt) {
			mServerName = serverNameOpt;
			mPort = portOpt;
			mConnectSpecific = connectSpecific;
			mRequestJwt = requestJwt;
		}
	}

	/**
	 * Returns the project session for masterId and projectID, reusing one already recorded for the
	 * pair before refreshing cluster membership or contacting any node. Otherwise it tries
	 * candidate nodes in order and records the first session obtained. Throws if the master
	 * session is unknown or no node yields a session.
	 */
	public IDSSXMLSessionId.IProjectSessionId hCreateProjectSession(IDSSXMLSessionId.IMasterSessionId masterId,
			String projectID, REQUEST_JWT yes, Optional<HashSet<ACMClusterMapKey.Key>> filterConnectivityKeysOpt,
			boolean idleTimeoutAlreadyComputed, Optional<StringWrapper> regionalOptionsOpt)
			throws MSTRWebAPIException {
		ACMMasterSessionBundle bundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterId);
		if (bundle == null) {
			String errorMessage = "Failed to create the session, please try again and if the problem persists please contact your administrator. For more details please refer to the logs.";
			com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(), errorMessage, "The Master Session does not exist.");
			int errorCode = -2147206924;
			throw new MSTRWebAPIException(errorMessage, errorCode);
		}

		IDSSXMLSessionId.IProjectSessionId existingProjectSessionId = ACMSessionIdResolver.getInstance()
				.getProjectSessionId(masterId, projectID);
		if (existingProjectSessionId != null) {
			return existingProjectSessionId;
		} // else (the null case) continue

		final CDSSXMLCluster CACHED_CLUSTER_INFO = ACMSessionDistributionHelper
				.RefreshClusterMembershipEx(masterId.getIServerNodeName(), masterId.getPort());
		// The manager is closed on every exit, including early returns and throws. A non-null
		// getSessionId means a concurrent creation for the same master and project already
		// finished, so that result is returned instead of creating a second session.
		try (final ACMSessionIdResolver.SimultaneousSessionCreationManager manager = ACMSessionIdResolver //
				.getInstance().startCreateProjectSessionId(masterId, projectID)) {
			IDSSXMLSessionId.IProjectSessionId retSessionId = (IDSSXMLSessionId.IProjectSessionId) manager
					.getSessionId();
			if (retSessionId != null) {
				return retSessionId;
			}

			// Only fills the field when unset; a name set earlier is kept even if it names a
			// different node.
			if (null == mServerName) {
				mServerName = masterId.getIServerNodeName();
			}

			Optional<SessionInfo> sessionInfoOpt = Optional.empty();
			Optional<MSTRWebAPIException> firstExceptionOpt = Optional.empty();
			// Step 1: List nodes to connect.
			int applicationType = ACMSessionIdResolver.getInstance().getApplicationType(masterId);
			// Active nodes sorted by load; the loop below keeps this order (after project
			// filtering) and stops at the first node that succeeds.
			List<CDSSXMLClusterNode> nodesToConnect = CACHED_CLUSTER_INFO
					.getClusterNodes(ACMClusterMap.SORT.SORT_BY_LOAD, ACMClusterMap.ACTIVE_MODES.ACTIVE);
			final ACMSessionDistributionHelper myUserManager = new ACMSessionDistributionHelper();
			nodesToConnect = myUserManager.getNodesToConnectForProject(masterId, projectID, nodesToConnect,
					CACHED_CLUSTER_INFO.useFencing(), filterConnectivityKeysOpt);
			// Step 2: Try each node until a project session is obtained
			for (CDSSXMLClusterNode nodeToLogin : nodesToConnect) {
				// Only MSTRWebAPIException moves on to the next node; any other exception leaves
				// the loop and propagates.
				try {
					// Work on a per-node copy so that pointing it at this node never changes the
					// server name or port of this instance.
					CDSSXMLServerSessionImpl oConfigSession = CopyRuntimeObject();
					ACMGSSCredential gssCredential = bundle.mGSSCredential;

					oConfigSession.putServerName(nodeToLogin.getNodeName());
					oConfigSession.putPort(nodeToLogin.getPort());
					oConfigSession.putApplicationType(applicationType);

					// always transfer to the project session
					oConfigSession.setGSSCredential(gssCredential.getGSSCredential());
					oConfigSession.setUserPrincipal(gssCredential.getUserPrincipal());

					// An empty or null projectID makes the reuse lookup return a config session ID
					// rather than a project one.
					Optional<String> projectIDOpt = StringUtils.isEmpty(projectID) ? Optional.empty()
							: Optional.of(projectID);

					Optional<SimplifiedSessionBundle> simplifiedSessionBundleOpt = //
							getSimplifiedSession(Optional.of(masterId), nodeToLogin, projectIDOpt);
					SessionInfo sessionInfo;
					// An existing live session on this node is reused. The master's regional
					// options, if any, are copied into the caller's wrapper so it sees the same
					// values as a fresh creation would give.
					if (simplifiedSessionBundleOpt.isPresent()) {
						String projectSessionJwt = "";
						sessionInfo = new SessionInfo(simplifiedSessionBundleOpt.get().mSessionId,
								new ACMJwt(projectSessionJwt), simplifiedSessionBundleOpt.get().mIdleTimeout,
								Optional.ofNullable(projectID));
						if (regionalOptionsOpt.isPresent()
								&& null != bundle.mCSParams.mRegionalOptions) {
							regionalOptionsOpt.get().setString(bundle.mCSParams.mRegionalOptions.getString());
						}
					} else {
						// Same parameters as the master session, except for regional options and
						// flags. When idleTimeoutAlreadyComputed is set, bit 0x200 is ORed in and
						// other bits pass through, e.g. 0x5 becomes 0x205.
						ACMCreateSessionParams newCsParams = new ACMCreateSessionParams(
								bundle.mCSParams.mClientVersion, bundle.mCSParams.mUsherEmail,
								bundle.mCSParams.mUseExt, bundle.mCSParams.mL, bundle.mCSParams.mUid,
								regionalOptionsOpt.isPresent() ? regionalOptionsOpt.get()
										: bundle.mCSParams.mRegionalOptions,
								bundle.mCSParams.mResolveRegionalOptionsOnly, bundle.mCSParams.mLocale,
								bundle.mCSParams.mClientID, bundle.mCSParams.mAuthMode,
								(idleTimeoutAlreadyComputed ? bundle.mCSParams.mSessionFlags | 0x200
										: bundle.mCSParams.mSessionFlags),
								bundle.mCSParams.mExtraParams, bundle.mCSParams.mAccessToken,
								bundle.mCSParams.mLastMsgId, bundle.mCSParams.mApplicationType);
						// If prior session is not found, create a new session with Project Specific.
						sessionInfo = hUnconditionallyCreateSession(masterId,
								oConfigSession.mServerName, oConfigSession.mPort, bundle.mGSSCredential, newCsParams,
								bundle.mJwt, yes, CONNECT_SPECIFICALLY.YES, projectID);
					}
					com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(),
							StringUtils.getCurrentMethodName(),
							"Create Project Session ID to Node: " + oConfigSession.getServerName() + " on Port: "
									+ oConfigSession.getPort() + "." + "Project ID: " + projectID
									+ ". Master Session ID: " + masterId.getAugmentedSessionId());
					sessionInfoOpt = Optional.of(sessionInfo);
					break;
				} catch (MSTRWebAPIException e) {
					// Only the first failure is kept; later ones are dropped, and it is thrown
					// only after every node has been tried.
					if (!firstExceptionOpt.isPresent()) {
						firstExceptionOpt = Optional.of(e);
					}
				}

			}

			if (!sessionInfoOpt.isPresent()) {
				MSTRWebAPIException firstException;
				if (firstExceptionOpt.isPresent()) {
					firstException = firstExceptionOpt.get();
				} else {
					String errorMessage = "There are no Intelligence Servers in the cluster with the project "
							+ projectID
							+ " available. It may be because (1) the projects are not loaded in the Intelligence Servers; (2) the projects are idle.";
					int errorCode = -2147209151;
					firstException = new MSTRWebAPIException(errorMessage, errorCode);
					com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
							StringUtils.getCurrentMethodName(), "EXCEPTION", firstException);
				}
				// Record the error on the manager before throwing, so the failure is recorded with
				// the concurrent-creation manager and not only thrown here.
				manager.setError(firstException);
				throw firstException;
			}
			Optional<IDSSXMLSessionId.IProjectSessionId> projectSessionIdOpt = sessionInfoOpt.get().mProjectSessionIdOpt;
			if (!projectSessionIdOpt.isPresent()) {
				throw new MSTRWebAPIException("Could not extract the project session");
			}

			final IDSSXMLSessionId.IProjectSessionId projectSessionId = projectSessionIdOpt.get();
			ACMClusterInfo clusterInfo = new ACMClusterInfo(projectSessionId.getIServerNodeName(),
					projectSessionId.getPort(), CACHED_CLUSTER_INFO.getClusterName(), applicationType);
			boolean lazyExtendTtl = true;
			// Register the session with the resolver first, so the TTL extension below applies to
			// a session the resolver already knows.
			manager.finish(projectSessionId, clusterInfo, lazyExtendTtl);
			ACMSessionIdResolver.getInstance().extendTtlsByIdleTimeout(projectSessionId);
			ACMLogHelper.generateCreatePSidLog(masterId.getObscuredAugmentedSessionId(), projectID,
					projectSessionId.getObscuredAugmentedSessionId(), getClass().getName(),
					"hCreateProjectSession");

			return projectSessionId;
		}

	}

	public enum CONNECT_SPECIFICALLY {
		YES, NO
	}

	/**
	 * Close logs MSTRWebAPIException instead of throwing it, so closing in try-with-resources
	 * never replaces an exception from the body.
	 */
	class SessionCloser extends AutoCloseableDismissableImpl {
		private final IDSSXMLSessionId mSessionId;
		private final int mSessionFlags;
		private final int mApplicationType;

		public SessionCloser(IDSSXMLSessionId sessionId, int sessionFlags, int applicationType) {
			mSessionId = sessionId;
			mSessionFlags = sessionFlags;
			mApplicationType = applicationType;
		}

		IDSSXMLSessionId getSessionId() {
			return mSessionId;
		}

		@Override
		public void Close() {
			try {
				CDSSXMLServerSessionImpl.this.hCloseSession(mSessionId, mSessionFlags, Optional.of(mApplicationType));
			} catch (MSTRWebAPIException e) {
				com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
						StringUtils.getCurrentMethodName(), "EXCEPTION", e);
			}
		}

	}

	private final ACMGSSCredential mGSSCredential;

	private String mServerName = null;

	private int mPort = 0;

	private int applicationType;

	/**
	 * Any Throwable yields empty, so callers fall back to creating a new session rather than
	 * failing. An empty result also arises when the master bundle is gone.
	 */
	static Optional<SimplifiedSessionBundle> getSimplifiedSession(
			Optional<IDSSXMLSessionId.IMasterSessionId> masterIdOpt, CDSSXMLClusterNode srcNode,
			Optional<String> projectIdOpt) {
		try {
			Optional<IDSSXMLSessionId> sessionIdOpt = hGetSimplifiedSession(masterIdOpt, srcNode, projectIdOpt);
			if (sessionIdOpt.isPresent()) {
				ACMMasterSessionBundle masterSessionBundle = ACMSessionIdResolver.getInstance()
						.getMasterSessionBundle(masterIdOpt.get());
				if (masterSessionBundle == null) {
					return Optional.empty();
				} // else masterSessionBundle not null
				// Default to the master idle timeout; a bundle for the found session overrides it.
				int idleTimeout = masterSessionBundle.mTtl.getMasterIdleTimeout();
				ACMSessionBundle sessionBundle = ACMSessionIdResolver.getInstance()
						.getSessionBundle(sessionIdOpt.get());
				if (sessionBundle != null) {
					idleTimeout = sessionBundle.mTtl.getIdleTimeout();
				}
				return Optional.of(new SimplifiedSessionBundle(sessionIdOpt.get(), masterSessionBundle, sessionBundle,
						idleTimeout));
			}
		} catch (Throwable e) {
			// intentionally blank
		}

		return Optional.empty();
	}

	/**
	 * 
	 * This method does the following: Step 1.: For the given master session CHECK
	 * all existing config session to see if it matches the srcNode. Step 2.: IF
	 * nothing found, THEN consider all the project sessions lists and it is a
	 * project session on that srcNode AND the config session can be retrieved the
	 * config session is returned.
	 * 
	 * @param masterIdOpt master session ID.
	 * @param srcNode     node that may have existing config or project session on
	 *                    it.
	 * @return The found session ID or nothing found.
	 */
	private static Optional<IDSSXMLSessionId> hGetSimplifiedSession(
			Optional<IDSSXMLSessionId.IMasterSessionId> masterIdOpt, CDSSXMLClusterNode srcNode,
			Optional<String> projectIdOpt) {
		// Search order: the config session held for this node, then the node of each project
		// session of this master. The first live match wins.
		if (masterIdOpt.isEmpty()) {
			return Optional.empty();
		} // else present
		IDSSXMLSessionId.IMasterSessionId masterId = masterIdOpt.get();
		try {
			IDSSXMLSessionId.IConfigSessionId configSessionId = ACMSessionIdResolver.getInstance()
					.getConfigSessionId(masterId, srcNode.getNodeName(), srcNode.getPort());
			if (configSessionId != null && isSessionStillAlive(configSessionId)) {
				if (projectIdOpt.isPresent()) {
					return Optional.of(
							IDSSXMLSessionIdParser.convertToProjectSessionId(configSessionId, projectIdOpt.get()));
				} else {
					return Optional.of(IDSSXMLSessionIdParser.convertToConfigSessionId(configSessionId));
				}
			} // else not got the session ID or got it but no longer alive

			// try project session next
			Collection<ACMSessionIdResolver.ProjectSessionInfo> myPSessions = ACMSessionIdResolver.getInstance()
					.getProjectSessionInfos(masterId);
			for (ACMSessionIdResolver.ProjectSessionInfo myPSessInfo : myPSessions) {
				ACMClusterMapKey.ConnectivityKey currConnectivityKey = new ACMClusterMapKey.ConnectivityKey(
						myPSessInfo.mProjectSessionId.getIServerNodeName(), myPSessInfo.mProjectSessionId.getPort(),
						true);
				// The match depends on ConnectivityKey.equals accepting a cluster node as its
				// argument.
				if (currConnectivityKey.equals(srcNode)) {
					configSessionId = IDSSXMLSessionIdParser
							.convertToConfigSessionId(myPSessInfo.mProjectSessionId);
					if (isSessionStillAlive(configSessionId)) {
						if (projectIdOpt.isPresent()) {
							return Optional.of(IDSSXMLSessionIdParser.convertToProjectSessionId(configSessionId,
									projectIdOpt.get()));
						} else {
							return Optional.of(configSessionId);
						}
					} // else the config session is no longer alive
				}
			}
		} catch (Throwable e) {
			// intentionally blank
		}

		return Optional.empty();
	}

	private static boolean isSessionStillAlive(IDSSXMLSessionId.IConfigSessionId configSessionId) {
		if (configSessionId == null) {
			return false;
		} // else non-null
		if (configSessionId.getSessionId().equals("00000000000000000000000000000000")) {
			com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE,
					CDSSXMLServerSessionImpl.class.getName(), //
					"isSessionStillAlive",
					"When checking on the session, the session is invalid, it is for Locale Resolve Only mode.");
			return true;
		}
		// else above special check not triggered, continue
		try {
			StringWrapper sw = new StringWrapper();
			StringWrapper sw2 = new StringWrapper();
			StringWrapper sw3 = new StringWrapper();
			// Liveness is probed with getUserInfo under a configured timeout and without failover,
			// so a dead node is not masked by reaching another one. Only MSTRWebAPIException
			// counts as dead.
			CDSSXMLServerSessionImpl myServerSessionobj = ((CDSSXMLServerSessionImpl) DSSXMLClassFactory
					.getServerSessionInstance());

			int isAliveRequestTimeoutMillis = ACMPreferenceReader.getIsAliveRequestTimeoutMillis();
			myServerSessionobj.getUserInfo(configSessionId.getAugmentedSessionId(), sw, sw2, sw3,
					isAliveRequestTimeoutMillis, IDSSXMLServerSession.FAILOVER.DO_NOT_ATTEMPT_FAILOVER);
			return true;
		} catch (MSTRWebAPIException e) {
			return false;
		}

	}

	<TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> getNodesToConnectForConfig(
			IDSSXMLSessionId.IMasterSessionId masterId, String serverName, int port) //
			throws MSTRWebAPIException {

		ACMMasterSessionBundle bundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterId);
		final CDSSXMLCluster cClusterInfo = ACMClusterMap.getInstance().getCluster(serverName, port);
		List<NodeToLogin> nodesToLogin = hConfigDecision("ConfigDecision", this, serverName, port,
				bundle.mCSParams.mApplicationType, bundle.mCSParams, bundle.mCSParams.mL, "", null, cClusterInfo,
				Optional.empty());
		List<TClusterNode> retMe = new ArrayList<>();
		// Each entry must carry a server name and port. The any-node entry has empty Optionals,
		// and get() on it throws NoSuchElementException.
		for (NodeToLogin curr : nodesToLogin) {
			CDSSXMLClusterNode clusterNode = ACMClusterMap.getInstance().getClusterNode(curr.mServerName.get(),
					curr.mPort.get(), ACMClusterMap.ACTIVE_MODES.ACTIVE);
			retMe.add(clusterNode.castT());
		}
		return retMe;
	}

	private static NodeToLogin getNodeToLogin(CDSSXMLServerSessionImpl thisCopy, String serverName, int port,
			int applicationType, ACMCreateSessionParams csParams, String user, String password, REQUEST_JWT yes,
			CDSSXMLCluster cClusterInfo, Optional<String> projectIdOpt) throws MSTRWebAPIException {
		List<NodeToLogin> nodesToLogin = hConfigDecision("LoginDecision", thisCopy, serverName, port, applicationType,
				csParams, user, password, yes, cClusterInfo, projectIdOpt);
		// hConfigDecision either throws or returns at least one entry, so index 0 exists.
		return nodesToLogin.get(0);
	}

	/**
	 * Decision order: clustering bypass, then nodes where the user already holds config sessions,
	 * then fence-tier-0 nodes for the project, then any node. Every outcome is written to the
	 * decision log. Failures are rethrown as MSTRWebAPIException, and other throwables are
	 * wrapped.
	 */
	private static List<NodeToLogin> hConfigDecision(final String decisionLabel, //
			CDSSXMLServerSessionImpl thisCopy, String serverName, int port, int applicationType,
			ACMCreateSessionParams csParams, String user, String password, REQUEST_JWT yes,
			CDSSXMLCluster cClusterInfo, Optional<String> projectIdOpt) throws MSTRWebAPIException {
		ACMDecisionLog.ILoginDecisionLog log = ACMDecisionLog.LoginDecisionLog.createLoginDecisionLog(Level.INFO,
				decisionLabel);
		log.input(csParams.mL, cClusterInfo.getClusterName(), cClusterInfo.useFencing(), projectIdOpt);

		List<NodeToLogin> nodesToLogin = new ArrayList<>();
		Optional<CDSSXMLClusterNode> envoyNode = ACMSessionDistributionHelper //
				.getClusterNodeIfByPassClustering(serverName, port, csParams.mSessionFlags);
		if (envoyNode.isPresent()) {
			log.byPass(serverName, port);
			com.ralrerix.webapi.acm.Log.log(ACMDecisionLog.logger, Level.INFO, log.generate());
			nodesToLogin.add(new NodeToLogin(Optional.of(serverName), Optional.of(port), //
					CONNECT_SPECIFICALLY.YES, yes));
			return nodesToLogin;
		} // else continue

		try {
			// Refreshed before the affinity check below, which reads the flag.
			ACMSDKHelpers.UserAffinity.refreshUserAffinityFlag(serverName, port, applicationType);

			List<CDSSXMLClusterNode> clusterNodes = cClusterInfo.getClusterNodes(ACMClusterMap.SORT.SORT_BY_LOAD,
					ACMClusterMap.ACTIVE_MODES.ACTIVE);
			log.nodesInCluster(clusterNodes);

			if (clusterNodes.isEmpty()) {
				String errorMessage = "Cannot resolve node to log in. The list of nodes is empty. Possible reasons may include: (1) all nodes in the cluster are down.";
				throw new MSTRWebAPIException(errorMessage);
			}

			ACMProjectFenceTierCache.ProjectFenceTiers fenceTiersMap = null;
			if (cClusterInfo.useFencing()) {
				long startTimeForLogHelper = System.currentTimeMillis();

				// The temporary session exists only to read fence tiers and is closed when this
				// block ends, whether or not the lookup succeeds.
				try (SessionCloser tempSession = createEphemeralSession(thisCopy, csParams, user, password)) {
					fenceTiersMap = ACMSessionDistributionHelper //
							.getUserProjectsFenceTierWithFencing(csParams.mL, tempSession.getSessionId(), clusterNodes);
					if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.INFO)) {
						long elapseTimeForLogHelper = System.currentTimeMillis() - startTimeForLogHelper;
						com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(),
								StringUtils.getCurrentMethodName(),
								"User " + csParams.mL + " time spent to get User Projects Fence Tier from IServer: "
										+ elapseTimeForLogHelper);
					}
				}
			} else { // no fencing
				long startTimeForLogHelper = System.currentTimeMillis();
				fenceTiersMap = ACMSessionDistributionHelper.getUserProjectsFenceTierWithoutFencing(csParams.mL,
						clusterNodes);
				if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.INFO)) {
					long elapseTimeForLogHelper = System.currentTimeMillis() - startTimeForLogHelper;
					com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(),
							StringUtils.getCurrentMethodName(),
							"User " + csParams.mL + " time spent to get User Projects Fence Tier: "
									+ elapseTimeForLogHelper);
				}
			}
			log.fenceTiers(fenceTiersMap);

			Collection<ACMClusterInfo> affinityNodesNonDormant = new ArrayList<>();
			// Affinity applies only with a non-empty login and the affinity flag on; otherwise the
			// collection stays empty and the next path is tried.
			if (!StringUtils.isEmpty(csParams.mL) && ACMSessionDistributionHelper.getUserAffinityFlag()) {
				Collection<ACMClusterInfo> affinityNodes = ACMSessionIdResolver.getInstance() //
						.getMachinesWithConfigSessions(csParams.mL, cClusterInfo.getClusterName(),
								ACMUserMaps.FILTER.ARBITRARY_ONE);
				affinityNodesNonDormant = filterClusterInfosToProject(affinityNodes, projectIdOpt);
				log.machinesWithConfigSessions(affinityNodesNonDormant);
			} // else leave the collection empty

			if (!affinityNodesNonDormant.isEmpty()) {
				log.finalDecisions(affinityNodesNonDormant);
				com.ralrerix.webapi.acm.Log.log(ACMDecisionLog.logger, Level.INFO, log.generate());
				for (ACMClusterInfo clusterInfo : affinityNodesNonDormant) {
					nodesToLogin.add(new NodeToLogin(Optional.of(clusterInfo.mMachineName), //
							Optional.of(clusterInfo.mMachinePort), CONNECT_SPECIFICALLY.YES, yes));
				}
				return nodesToLogin;
			} // else try another path
			// fenceTiersMap is non-null here because both branches above assign it.
			Collection<CDSSXMLClusterNode> zeroFenceNodes = fenceTiersMap.getClusterNodes(projectIdOpt, Optional.of(0));
			if (!zeroFenceNodes.isEmpty()) {
				log.nodesFencedIn(zeroFenceNodes);
				zeroFenceNodes = ACMSessionDistributionHelper //
						.sortNodeLeastAdjustedLoadMaxActiveProjects(zeroFenceNodes, Optional.empty());
				log.sortMostProjects(zeroFenceNodes);
				log.finalDecisions(zeroFenceNodes);
				com.ralrerix.webapi.acm.Log.log(ACMDecisionLog.logger, Level.INFO, log.generate());
				for (CDSSXMLClusterNode clusterInfo : zeroFenceNodes) {
					nodesToLogin.add(new NodeToLogin(Optional.of(clusterInfo.getNodeName()), //
							Optional.of(clusterInfo.getPort()), CONNECT_SPECIFICALLY.YES, yes));
				}
				return nodesToLogin;
			} // else try another path

			com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					"Create Master Session ID to Node: " + serverName + " on Port: " + port + "." + " User Login: "
							+ csParams.mL);

			log.useAnyInCluster();
			com.ralrerix.webapi.acm.Log.log(ACMDecisionLog.logger, Level.INFO, log.generate());
			// Last resort: no specific node, so the login may go to any node in the cluster.
			nodesToLogin.add(new NodeToLogin(Optional.empty(), Optional.empty(), //
					CONNECT_SPECIFICALLY.NO, yes));
			return nodesToLogin;
		} catch (Throwable t) {
			com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE,
					StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION",
					t.getLocalizedMessage());
			log.exception(t);
			com.ralrerix.webapi.acm.Log.log(ACMDecisionLog.logger, Level.INFO, log.generate());
			if (t instanceof MSTRWebAPIException) {
				throw (MSTRWebAPIException) t;
			} // else wrap the throwable
			throw new MSTRWebAPIException(t);
		}
	}

	/**
	 * Without a project ID the input collection itself is returned unfiltered. With one, a new
	 * list holds only the matching nodes.
	 */
	private static Collection<ACMClusterInfo> filterClusterInfosToProject(Collection<ACMClusterInfo> affinityNodes,
			Optional<String> projectIdOpt) {
		if (!projectIdOpt.isPresent()) {
			return affinityNodes;
		} // else for a specific project ID,
		Collection<ACMClusterInfo> ret = new ArrayList<>();
		for (ACMClusterInfo curr : affinityNodes) {
			CDSSXMLClusterNode clusterNode = ACMClusterMap.getInstance().getClusterNode(curr.mMachineName,
					curr.mMachinePort, ACMClusterMap.ACTIVE_MODES.ACTIVE);

			// keep only nodes that are still known and where the project is not fenced out
			if (clusterNode != null && clusterNode.getProjectStatus(projectIdOpt.get(),
					true) == 0) {
				ret.add(curr);
			} // else the above condition does not hold, exclude the current one.
		}
		return ret;
	}

}
