/*
 * Sessionless distribution mode: operations run against cluster nodes with no session or project
 * context. Nodes come from the cluster map by the cluster name the destination carries, the pid
 * list is always empty, and every node in the full node list becomes a key with an empty project
 * list. Each node then yields one target destination built from the node alone, and there is
 * nothing to finish per thread or clear afterwards.
 */
package com.ralrerix.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ACMSessionModeSessionless extends ACMDistSessionMode<ACMDestination.SessionlessDestination, ACMDestination.SessionlessTargetDestination>
{
    private final ACMDestination.SessionlessDestination mSessionlessDestination;

    ACMSessionModeSessionless(ACMDestination.SessionlessDestination aSessionlessDestination, ACMDistConsolidator<ACMDestination.SessionlessDestination, ACMDestination.SessionlessTargetDestination> aConsolidator) throws MSTRWebAPIException
    {
        // An empty pid set is passed because this mode has no project context.
        super(aSessionlessDestination, aConsolidator, new HashSet<>());
        mSessionlessDestination = aSessionlessDestination;
    }

    @Override
    protected void fillNodesInCluster(ACMDestination.SessionlessDestination aDestination, List<CDSSXMLClusterNode> aNodes, List<CDSSXMLClusterNode> aActiveNodes)
    {
        //Nodes are looked up by the cluster name the destination provides
        aNodes.addAll(mClusterMap.getCluster(aDestination.getClusterName(), ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE));
        aActiveNodes.addAll(mClusterMap.getCluster(aDestination.getClusterName(), ACMClusterMap.ACTIVE_MODES.ACTIVE));
    }

    @Override
    protected List<String> setupPidsToHandle(Set<String> apidsToHandle) throws MSTRWebAPIException
    {
        // The argument is ignored; a new empty list is returned on every call.
        ArrayList<String> pidsToHandle = new ArrayList<>();
        return pidsToHandle;
    }

    @Override
    protected <TClusterNode extends IDSSXMLClusterNode> Map<TClusterNode, Collection<String>> getClusterNodes(List<CDSSXMLClusterNode> aNodes, List<CDSSXMLClusterNode> aActiveNodes, Collection<String> aPidsFilter) throws MSTRWebAPIException
    {
        //For sessionless, we don't care about projects. There is no project context for this operation.
        Map<TClusterNode, Collection<String>> clusterNodes = new HashMap<>();
        // Iterates aNodes, which holds inactive as well as active nodes, and does not consult
        // aActiveNodes or the filter.
        for(CDSSXMLClusterNode clusterNode : aNodes)
        {
            // Keys go into a HashMap, so the order of aNodes is not kept.
            clusterNodes.put(clusterNode.castT(), new ArrayList<>());
        }
        return clusterNodes;
    }

    @Override
    protected Collection<ACMDestination.SessionlessTargetDestination> createTargetDestination(CDSSXMLClusterNode aClusterNode, Collection<String> aPidsForNode, boolean abUseFencing) throws MSTRWebAPIException
    {
        Collection<ACMDestination.SessionlessTargetDestination> targetDests = new ArrayList<>();
        // One target per node, created from the node alone with no session id.
        ACMDestination.SessionlessTargetDestination targetDest = mSessionlessDestination.createTargetDestination(aClusterNode);
        targetDests.add(targetDest);
        return targetDests;
    }

    @Override
    protected void finishThread(ACMDistDistributorThread<ACMDestination.SessionlessDestination, ACMDestination.SessionlessTargetDestination> aDistributorThread) throws MSTRWebAPIException
    {
        //no finishing needed for this mode
    }

    @Override
    protected void clearDistributionCaches()
    {
        //no caches to clear for this mode
    }
}
