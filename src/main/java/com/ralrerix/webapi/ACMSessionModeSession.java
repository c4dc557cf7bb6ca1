/*
 * Common base for the config and project session modes: it ties the distribution to a master
 * session, rejects a master session id that has no bundle, and opens one server session against an
 * active cluster node for later lookups and session creation. The cluster is found from the master
 * session's node name and port, and pids come from the caller or, if none are given, from the
 * projects active on the cluster's active nodes. getClusterNodes maps each usable node to the
 * project ids it should handle and fails with an error code when no node qualifies. Subclasses
 * supply how target destinations are built per node.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.ACMException;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

abstract class ACMSessionModeSession extends ACMDistSessionMode<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination>
{
    /**
     * Typed view of the destination given to the base class; the master session id is read from
     * it.
     */
    protected final ACMDestination.SessionDestination mSessionDestination;
    protected final ACMDistConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> mConsolidator;
    /**
     * Server session aimed at one active node; null when the cluster had no active node at
     * construction time.
     */
    protected final CDSSXMLServerSessionImpl mServerSession;

    ACMSessionModeSession(ACMDestination.SessionDestination aSessionDestination, ACMDistConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> aConsolidator, Set<String> apidsToHandle) throws MSTRWebAPIException
    {
        super(aSessionDestination, aConsolidator, apidsToHandle);
        mSessionDestination = aSessionDestination;
        mConsolidator = aConsolidator;

        // The bundle supplies the application type for the server session; without it the master
        // session id is rejected.
        ACMMasterSessionBundle bundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(mSessionDestination.getMasterSessionId());
        if(bundle == null)
        {
            //Inform the client that their master session id is wrong.
            throw new ACMException("The master session id is invalid. Could not locate the master session bundle.");
        }

        //Create the server session against any active node in the cluster
        CDSSXMLServerSessionImpl serverSession = null;
        // mActiveNodesInCluster is read once super returns; findAny takes some active node, not a
        // chosen or least-loaded one.
        Optional<CDSSXMLClusterNode> opt = mActiveNodesInCluster.stream().findAny();
        if(opt.isPresent())
        {
            serverSession = (CDSSXMLServerSessionImpl)DSSXMLClassFactory.getServerSessionInstance();
            serverSession.putServerName(opt.get().getNodeName());
            serverSession.putPort(opt.get().getPort());
            serverSession.putApplicationType(bundle.mCSParams.mApplicationType);
        }
        mServerSession = serverSession;
    }

    @Override
    protected void fillNodesInCluster(ACMDestination.SessionDestination aDestination, List<CDSSXMLClusterNode> aNodes, List<CDSSXMLClusterNode> aActiveNodes)
    {
        try
        {
            // Nodes are appended to the caller's lists; the full list and the active list come
            // from the same cluster lookup, unsorted.
            CDSSXMLCluster cluster = mClusterMap.getCluster(aDestination.getMasterSessionId().getIServerNodeName(),aDestination.getMasterSessionId().getPort());

            aNodes.addAll(cluster.getClusterNodes(ACMClusterMap.SORT.NO_SORT, ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE));
            aActiveNodes.addAll(cluster.getClusterNodes(ACMClusterMap.SORT.NO_SORT, ACMClusterMap.ACTIVE_MODES.ACTIVE));
        }
        catch(MSTRWebAPIException me)
        {
            //Ignored; the lists stay unfilled if the cluster cannot be found
        }
    }

    @Override
    protected Collection<String> setupPidsToHandle(Set<String> apidsToHandle) throws MSTRWebAPIException
    {
        //If the caller has specified a set of Pids, then use it as is
        if(apidsToHandle != null && apidsToHandle.size() != 0)
        {
            List<String> pids = new ArrayList<>();
            // Copied into a new list so the result does not share the caller's set.
            pids.addAll(apidsToHandle);
            return pids;
        }

        //If not, then populate it from the active nodes in the cluster.
        return ACMSessionDistributionHelper.getUniqueActiveProjectsInNodes(mActiveNodesInCluster).keySet();
    }

    @Override
    protected <TClusterNode extends IDSSXMLClusterNode> Map<TClusterNode, Collection<String>> getClusterNodes(List<CDSSXMLClusterNode> aNodes, List<CDSSXMLClusterNode> aActiveNodes, Collection<String> aPidsFilter) throws MSTRWebAPIException
    {
        // Looked up through the server session's name and port, that is the active node picked in
        // the constructor, to read the cluster's fencing setting.
        CDSSXMLCluster cluster = ACMClusterMap.getInstance().getCluster(mServerSession.getServerName(),mServerSession.getPort());
        Map<TClusterNode, Collection<String>> nodePids = ACMSessionDistributionHelper.getNodeProjectsForCrossProjectOperations(mSessionDestination.getMasterSessionId(), aActiveNodes, aPidsFilter, cluster.useFencing());
        // Example: a filter of P1 and P2 with no qualifying node gives a message listing [P1, P2];
        // a null filter lists [].
        if(nodePids.size() == 0)
        {
            List<String> pidList = new ArrayList<String>();
            if(aPidsFilter != null)
            {
                pidList.addAll(aPidsFilter);
            }
            String msg = "There are no Intelligence Servers in the cluster with the projects "+pidList+" available. It may be because (1) the projects are not loaded in the Intelligence Servers; (2) the projects are idle.";
            MSTRWebAPIException me = new MSTRWebAPIException(msg, -2147206912);
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", me.getLocalizableMessage());
            throw me;
        }
        return nodePids;
    }
}
