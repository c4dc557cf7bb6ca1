/*
 * Rebuilds a session entirely inside the constructor: it may connect the admin to the session's
 * node, fetches the JWT from the remote node, and under asymmetric clustering refreshes user
 * affinity and the fence tier. It then calls the subclass hooks in a fixed order, all fed from the
 * one JWT result: getConfigSession, isConfigSessionCloseable, the master step, then the project
 * step. Because the hooks run from the superclass constructor, they execute before any subclass
 * constructor body. The two static factories build inner subclasses of the resolver singleton.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import com.ralrerix.webapi.acm.ACMJwt;

import java.util.List;
import java.util.Optional;

/*
 * Rebuilds a session in fixed steps: get the JWT from the remote node, get the config session,
 * then create the master and project sessions. Subclasses decide how each step is done.
 */
public abstract class ACMSessionReconstructor {
	protected final IDSSXMLSessionId mSessionId;
	protected final Optional<String> mProjectIdOpt;
	protected final CDSSXMLServerSessionImpl mServerSession;
	protected final ACMClusterInfo mClusterInfo;
	
	protected ACMSessionReconstructor(IDSSXMLServerSession mServerSession, IDSSXMLSessionId imSessionId, String projectId, ACMGSSCredential acmgssCredential, ACMCreateSessionParams details, ACMClusterInfo clusterInfo, boolean populateClusterNodes) throws MSTRWebAPIException {
		// The cast requires the passed server session to be a CDSSXMLServerSessionImpl; any other
		// implementation fails here with ClassCastException before any step runs.
		this.mServerSession = (CDSSXMLServerSessionImpl) mServerSession;
		this.mSessionId = imSessionId;
		// An empty project id becomes Optional.empty, so the master step tests for presence rather
		// than for an empty string.
		this.mProjectIdOpt = StringUtils.isEmpty(projectId) ? Optional.empty() : Optional.of(projectId);
		this.mClusterInfo = clusterInfo;

		// connect the admin to the node if the cluster map does not know it yet
		if (CDSSXMLAdmin.autoConnectContainer.getAutoConnect() && ACMClusterMap.getInstance().getClusterNode(mSessionId.getIServerNodeName(), this.mSessionId.getPort(), ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE) == null) {
			// The lookup uses ACTIVE_AND_INACTIVE, so a node the map already knows, even as
			// inactive, is not reconnected; the pool sizes are the admin defaults.
			DSSXMLClassFactory.getAdminInstance().Connect(mSessionId.getIServerNodeName(), this.mSessionId.getPort(), IDSSXMLAdmin.DEFAULT_Connect_initialPoolSize, IDSSXMLAdmin.DEFAULT_Connect_connectionPoolSize);
		}

		// request the JWT from the remote node
		CDSSXMLServerSessionImpl.GetJwtReturn j = this.mServerSession.getJwtFromRemote(mSessionId,
																acmgssCredential,
																details,
																populateClusterNodes);

		// The cluster is found by the server session's name and port, not the session id's node,
		// and its active nodes go to the fence-tier helper sorted by load; only the fencing
		// variant also receives the session id.
		if (ACMSessionIdResolver.getUseAsymmetricClustering()) {
			ACMSDKHelpers.UserAffinity.refreshUserAffinityFlag(mSessionId.getIServerNodeName(), mSessionId.getPort(), details.mApplicationType);
			ACMClusterMap cl = ACMClusterMap.getInstance();
			CDSSXMLCluster c = cl.getCluster(this.mServerSession.getServerName(), this.mServerSession.getPort());
			List<CDSSXMLClusterNode> nds = c.getClusterNodes(ACMClusterMap.SORT.SORT_BY_LOAD, ACMClusterMap.ACTIVE_MODES.ACTIVE);
			if (c.useFencing()){
				ACMSessionDistributionHelper.getUserProjectsFenceTierWithFencing(details.mL, mSessionId, nds);
			} else {
				ACMSessionDistributionHelper.getUserProjectsFenceTierWithoutFencing(details.mL, nds);
			}
		}

		IDSSXMLSessionId.IConfigSessionId csi = getConfigSession(j);
		// The closeable flag is read once here and handed to the master step rather than queried
		// inside it.
		boolean isCloseable = isConfigSessionCloseable();
		createMasterSessionIdIfNeeded(csi, this.mProjectIdOpt, j.mACMJwt, acmgssCredential, details, j.mIServerSessionIdleTimeout, isCloseable);
		// Runs after the master step with the same config session, credential, params and JWT, but
		// without the project id option or idle timeout.
		createProjectSessionIfNeeded(csi, acmgssCredential, details, j.mACMJwt);
	}

	public abstract IDSSXMLSessionId getSessionId();
	
	protected abstract boolean isConfigSessionCloseable();

	protected abstract void createMasterSessionIdIfNeeded(IDSSXMLSessionId.IConfigSessionId configSession, Optional<String> projectIdOpt, ACMJwt mACMJwt,
			ACMGSSCredential acmgssCredential, ACMCreateSessionParams details, int mIServerSessionIdleTimeout,
			boolean configSessionCloseable) throws MSTRWebAPIException;

	protected abstract void createProjectSessionIfNeeded(IDSSXMLSessionId.IConfigSessionId configSession, ACMGSSCredential acmgssCredential, ACMCreateSessionParams details, ACMJwt acmJwt) throws MSTRWebAPIException;

	protected abstract IDSSXMLSessionId.IConfigSessionId getConfigSession(CDSSXMLServerSessionImpl.GetJwtReturn j) throws MSTRWebAPIException;

	public static ACMSessionReconstructor createAsymmetricReuse(IDSSXMLServerSession mServerSession,
                                                                IDSSXMLSessionId mSessionId,
                                                                String projectId,
                                                                ACMGSSCredential credential,
                                                                ACMCreateSessionParams details,
                                                                ACMClusterInfo clusterInfo) throws MSTRWebAPIException {
		ACMSessionIdResolver r = ACMSessionIdResolver.getInstance();
		// The resolver singleton is the enclosing instance of the reuse reconstructor, and
		// constructing it performs the whole rebuild before it is returned.
		return r.new AsymmetricReuseSessionReconstructor(mServerSession, mSessionId, projectId, credential, details, clusterInfo);
	}

	public static ACMSessionReconstructor createAsymmetricNew(IDSSXMLServerSession mServerSession,
                                                              IDSSXMLSessionId mSessionId,
                                                              String projectId,
                                                              ACMGSSCredential credential,
                                                              ACMCreateSessionParams details,
                                                              ACMClusterInfo clusterInfo) throws MSTRWebAPIException {
		ACMSessionIdResolver r = ACMSessionIdResolver.getInstance();
		// Differs from the reuse factory only in the class built; any exception from a rebuild
		// step surfaces from this call.
		return r.new AsymmetricNewSessionReconstructor(mServerSession, mSessionId, projectId, credential, details, clusterInfo);
	}
}
