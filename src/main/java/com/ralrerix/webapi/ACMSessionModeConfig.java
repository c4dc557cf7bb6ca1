/*
 * Config session mode of the distribution: for each chosen cluster node it opens one config
 * session from the master session and wraps it as a single target destination. When a distributor
 * thread finishes, its project ids are recorded against that config session in the master
 * session's cross-project cache. Clearing caches rebuilds the master session's cluster membership
 * and then drops that cross-project cache.
 */
package com.ralrerix.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

class ACMSessionModeConfig extends ACMSessionModeSession
{
    ACMSessionModeConfig(ACMDestination.SessionDestination aSessionDestination,
                         ACMDistConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> aConsolidator,
                         Set<String> apidsToHandle) throws MSTRWebAPIException
    {
        super(aSessionDestination, aConsolidator, apidsToHandle);
    }

    @Override
    protected Collection<ACMDestination.SessionTargetDestination> createTargetDestination(CDSSXMLClusterNode aClusterNode, Collection<String> aPidsForNode, boolean abUseFencing) throws MSTRWebAPIException
    {
        Collection<ACMDestination.SessionTargetDestination> targetDests = new ArrayList<>();

        // One config session per node, opened through the shared server session for the node's
        // name and port, with the fencing flag passed on.
        IDSSXMLSessionId.IConfigSessionId nodeConfigSessionId = mServerSession.CreateConfigSession(mSessionDestination.getMasterSessionId(), aClusterNode.getNodeName(), aClusterNode.getPort(), abUseFencing);

        ACMDestination.SessionTargetDestination targetDest = mSessionDestination.createTargetDestination(nodeConfigSessionId, aClusterNode);
        targetDests.add(targetDest);

        return targetDests;
    }

    @Override
    protected void finishThread(ACMDistDistributorThread<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> aDistributorThread) throws MSTRWebAPIException
    {
        ACMDestination.SessionTargetDestination targetDest = aDistributorThread.getTargetDestination();
        // The target's session id is cast to a config session id, the kind createTargetDestination
        // opened.
        IDSSXMLSessionId.IConfigSessionId configSessionId = targetDest.getSessionId().castConfigSessionId();
        new ACMCrossProjectCache(mDestination.getMasterSessionId()).add(configSessionId, aDistributorThread.getPids());
    }

    @Override
    protected void clearDistributionCaches()
    {
        try
        {
            // The cluster is found by the master session's node name and port; if the lookup or
            // either membership call throws, the rest of the try block is skipped.
            CDSSXMLCluster cluster = mClusterMap.getCluster(mSessionDestination.getMasterSessionId().getIServerNodeName(),mSessionDestination.getMasterSessionId().getPort());
            cluster.invalidateClusterMembershipCache();
            cluster.RefreshClusterMembershipEx();
        }
        catch(MSTRWebAPIException me)
        {
            //Ignored; the cross project cache is still invalidated below.
        }
        new ACMCrossProjectCache(mSessionDestination.getMasterSessionId()).invalidate();
    }
}
