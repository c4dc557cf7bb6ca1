package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMClusterMap.ACTIVE_MODES;
import com.ralrerix.webapi.ACMDecisionLog.CrossProjectCacheDecisionLog;
import com.ralrerix.webapi.ACMDecisionLog.ICrossProjectCacheDecisionLog;
import com.ralrerix.webapi.ACMSessionIdResolver.ConfigSessionInfo;
import com.ralrerix.webapi.IDSSXMLSessionId.IConfigSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;
import com.ralrerix.webapi.acm.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A cross project cache for a master session: the pids cached for each
 * config session, checked against the cluster map so that they are
 * only re-used while still valid.
 */
public class ACMCrossProjectCache {

    private final IMasterSessionId mMasterSessionId;
    private final ACMSessionIdResolver mSessionIdResolver;
    private final ACMClusterMap mClusterMap;

    /**
     * The cached pids are stored in the session id resolver under the master session id, not in
     * this object.
     */
    ACMCrossProjectCache(IMasterSessionId pMasterSessionId) {
        mMasterSessionId = pMasterSessionId;
        mSessionIdResolver = ACMSessionIdResolver.getInstance();
        mClusterMap = ACMClusterMap.getInstance();
    }

    /**
     * Caches away the pids for a configuration session.
     */
    void add(IConfigSessionId configSessionId,
             Collection<String> pids) {
        mSessionIdResolver.addCrossProjectCache(mMasterSessionId, configSessionId, pids);

        // Log the addition at Level.FINE.
        ICrossProjectCacheDecisionLog addDecision = CrossProjectCacheDecisionLog.createCrossProjectCacheDecisionLog(Level.FINE);
        Log.log(ACMDecisionLog.logger, Level.FINE, addDecision.add(configSessionId, pids));
    }

    /**
     * Retrieve the cached pids for a config session.
     */
    Set<String> getPids(IConfigSessionId configSessionId)
        throws MSTRWebAPIException {
        return mSessionIdResolver.getCrossProjectCache(mMasterSessionId, configSessionId);
    }

    void invalidate() {
        mSessionIdResolver.removeCrossProjectCache(mMasterSessionId);
        ICrossProjectCacheDecisionLog invalidateDecision = CrossProjectCacheDecisionLog.createCrossProjectCacheDecisionLog(Level.FINE);
        Log.log(ACMDecisionLog.logger, Level.FINE, invalidateDecision.invalidate(mMasterSessionId));
    }

    /**
     * If the cache fails validation, it is dropped and rebuilt with a single entry: the preferred
     * config session and all active pids on that session's node.
     */
    void validate()
        throws MSTRWebAPIException {

        CROSS_PROJECT_VALIDATION crossProjectValidation;
        crossProjectValidation = hValidate();
        if (crossProjectValidation == CROSS_PROJECT_VALIDATION.INVALID) {
            // Bring ourselves back to a consistent basic level (e. g. default constructor).
            mSessionIdResolver.removeCrossProjectCache(mMasterSessionId);
            ICrossProjectCacheDecisionLog invalidateDecision = CrossProjectCacheDecisionLog.createCrossProjectCacheDecisionLog(Level.FINE);
            Log.log(ACMDecisionLog.logger, Level.FINE, invalidateDecision.remove(mMasterSessionId));

            // Revert to a simpler configuration default for this cross project container.
            IConfigSessionId projectSessionId = ACMSessionIdResolver.getInstance().getPreferredConfigSessionId(mMasterSessionId, Optional.empty(), false);
            ACMClusterMap myClusterMap = ACMClusterMap.getInstance();
            // Uses the active pids on the preferred session's own node as the new cached set.
            Map<String, String> projectPids = myClusterMap.getAllPidsOnNode(projectSessionId.getIServerNodeName(), projectSessionId.getPort(), ACMClusterMap.ACTIVE_MODES.ACTIVE);
            add(projectSessionId, projectPids.keySet());
        }
    }

    private enum CROSS_PROJECT_VALIDATION {
        VALID,
        INVALID
    };

    /**
     * Checks that the cross project configuration still makes sense.  Check that:
     *
     * (a)  The entire cluster is addressed, and that there is no overlap.
     * (b)  The grouping are not obselete, referring to longer existing nodes.
     */
    private CROSS_PROJECT_VALIDATION hValidate()
        throws MSTRWebAPIException {

        Collection<ConfigSessionInfo> cachedSessions = mSessionIdResolver.getConfigSessionInfos(mMasterSessionId);
        // No cached sessions counts as invalid, which makes validate rebuild the cache.
        if (cachedSessions.isEmpty()) {
            return CROSS_PROJECT_VALIDATION.INVALID;
        }
        // Obtain the pids not covered.
        Map<String, String> pidsNotCovered = mClusterMap.getAllPidsInCluster(mMasterSessionId.getIServerNodeName(), mMasterSessionId.getPort(), ACTIVE_MODES.ACTIVE_AND_INACTIVE, ACTIVE_MODES.ACTIVE);
        if (pidsNotCovered.isEmpty()) {
            // If the cluster is empty, trust the cached value.
            return CROSS_PROJECT_VALIDATION.VALID;
        }
        // pidsNotCovered starts as the cluster's pids. Each cached pid found on its session's node
        // is removed from it; whatever is left was covered by no session.
        for (ConfigSessionInfo cachedSession : cachedSessions) {
            IConfigSessionId configSessionId = cachedSession.getSessionId().castConfigSessionId();
            Collection<String> pids = getPids(configSessionId);
            Map<String, String> imaginedProjectPids = mClusterMap.getAllPidsOnNode(configSessionId.getIServerNodeName(), configSessionId.getPort(), ACTIVE_MODES.ACTIVE);
            Set<String> testedPidsOnThisSession = new HashSet<String>();  // Dups within a project -- missing pids from this config are tested in the removal loop below.
            for (String pid : pids) {
                // The same pid listed twice under one config session invalidates the cache.
                if (testedPidsOnThisSession.contains(pid)) {
                    return CROSS_PROJECT_VALIDATION.INVALID;  // Duplicate pid in a single config -- not valid.
                }
                testedPidsOnThisSession.add(pid);
                // A cached pid must be active on its own session's node. A pid that has moved or
                // gone invalidates the whole cache.
                if (imaginedProjectPids.containsKey(pid)) {
                    pidsNotCovered.remove(pid);
                } else {
                    // A cached pid is no longer on its node; the cross project cache is invalid.
                    return CROSS_PROJECT_VALIDATION.INVALID;
                }
            }
        }
        // Leftover pids mean the cached sessions do not cover the cluster.
        if (pidsNotCovered.isEmpty() == false) {
            return CROSS_PROJECT_VALIDATION.INVALID;
        }
        return CROSS_PROJECT_VALIDATION.VALID;
    }
}
