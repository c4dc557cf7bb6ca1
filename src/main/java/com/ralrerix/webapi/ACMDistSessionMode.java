package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.ACMException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides the tools needed to handle a particular session mode. ACM will create 0-to-many targetDestinations for each key in the Map. Each targetDestination
 * will then be used to make an ACM remoteCall. Once all those remoteCalls have finished, finishThread will be called so the results can be integrated into the final result.
 */
abstract class ACMDistSessionMode<TDestination extends ACMDestination<TDestination>, TTargetDestination extends ACMDestination.ACMTargetDestination<TDestination>> {
    protected final TDestination mDestination;
    private final ACMDistConsolidator<TDestination, TTargetDestination> mConsolidator;
    protected final List<CDSSXMLClusterNode> mAllNodesInCluster;
    protected final List<CDSSXMLClusterNode> mActiveNodesInCluster;
    protected final Collection<String> mPidsToHandle;
    protected final ACMClusterMap mClusterMap;

    /**
     * The abstract fillNodesInCluster and setupPidsToHandle run inside this constructor, before
     * any subclass field initializers. Implementations may rely only on their arguments and on the
     * fields assigned above them here.
     */
    ACMDistSessionMode(TDestination destination, ACMDistConsolidator<TDestination, TTargetDestination> consolidator, Set<String> bridgedPids) throws MSTRWebAPIException {
        mClusterMap = ACMClusterMap.getInstance();
        mDestination = destination;
        mConsolidator = consolidator;

        mAllNodesInCluster = new ArrayList<>();
        mActiveNodesInCluster = new ArrayList<>();
        fillNodesInCluster(destination, mAllNodesInCluster, mActiveNodesInCluster);
        // Only the full node list is checked. An empty active list alongside a non-empty full list
        // does not fail here.
        if (mAllNodesInCluster.size() == 0) {
            ACMException ex = new ACMException("There are no Intelligence Servers alive in the cluster.", -2147206912);
            com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", ex);
            throw ex;
        }

        mPidsToHandle = setupPidsToHandle(bridgedPids);
    }

    /**
     * Called from the constructor. Implementations fill both lists in place.
     */
    protected abstract void fillNodesInCluster(TDestination destination, List<CDSSXMLClusterNode> allNodesInCluster, List<CDSSXMLClusterNode> activeNodesInCluster);
    protected abstract Collection<String> setupPidsToHandle(Set<String> bridgedPids) throws MSTRWebAPIException;
    protected abstract <TClusterNode extends IDSSXMLClusterNode> Map<TClusterNode, Collection<String>> getClusterNodes(List<CDSSXMLClusterNode> allNodesInCluster, List<CDSSXMLClusterNode> activeNodesInCluster, Collection<String> pidsToHandle) throws MSTRWebAPIException;

    /**
     * Returns early unless FINE is enabled, so the text is built only when it will be logged.
     * Produces text such as "node1(p1, p2), node2(p3)".
     */
    private void logDistributionDecision(Map<CDSSXMLClusterNode, Collection<String>> decision) {
        if (!ACMDistributorLog.logger.isLoggable(Level.FINE))
            return;
        StringBuffer sb = new StringBuffer();
        {
            boolean first = true;
            for (Map.Entry<CDSSXMLClusterNode, Collection<String>> decisionEntry : decision.entrySet()) {
                if (first)
                    first = false;
                else
                    sb.append(", ");
                CDSSXMLClusterNode clusterNode = decisionEntry.getKey();
                Collection<String> pids = decisionEntry.getValue();
                sb.append(clusterNode.getNodeName()).append("(");
                {
                    boolean firstPid = true;
                    for (String pid : pids) {
                        if (firstPid)
                            firstPid = false;
                        else
                            sb.append(", ");

                        sb.append(pid);
                    }
                }
                sb.append(")");
            }
        }
        com.ralrerix.webapi.acm.Log.log(ACMDistributorLog.logger, Level.FINE, "Distribution decision: " + sb.toString());
    }

    /**
     * Creates the threads used to run the distributed requests.
     */
    protected SetupThreads<TDestination, TTargetDestination> setupThreads(ACMDistConsolidator<TDestination, TTargetDestination> consolidator, ACMDistDistributorData responseData) throws MSTRWebAPIException {
        // Ask the consolidator for a target list first; fall back to the session mode's own choice.
        Map<CDSSXMLClusterNode, Collection<String>> targetList = consolidator.overrideClusterNodes(this, mAllNodesInCluster, mActiveNodesInCluster, mPidsToHandle);
        // An empty override means the consolidator made no choice, and the session mode's own
        // getClusterNodes decides.
        if (targetList.isEmpty())
            targetList = getClusterNodes(mAllNodesInCluster, mActiveNodesInCluster, mPidsToHandle);
        logDistributionDecision(targetList);

        SetupThreads<TDestination, TTargetDestination> setupThreads = new SetupThreads<>();
        // Create the threads for each target node
        Map<CDSSXMLClusterNode, Collection<String>> successfulTargets = new HashMap<>();
        for (Map.Entry<CDSSXMLClusterNode, Collection<String>> targetNode : targetList.entrySet()) {
            final CDSSXMLClusterNode clusterNode = targetNode.getKey();
            final Collection<String> bridgedPids = targetNode.getValue();
            try {
                // The node is recorded before its target destinations are created. A node whose
                // setup throws partway still reaches notifyClusterNodeChoices, and any threads
                // already created for it stay in setupThreads.
                successfulTargets.put(clusterNode, bridgedPids);
                for (TTargetDestination targetDestination : createTargetDestination(clusterNode, bridgedPids, true)) {
                    createThreads(setupThreads, targetDestination, pidsOfTarget(targetDestination, bridgedPids), clusterNode);
                }
            } catch (Throwable t) {
                // Throwable is caught so that a failure on one node is recorded in responseData
                // and setup continues with the remaining nodes.
                ACMDistributorLog.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", "Error setting up thread to " + clusterNode.getNodeName() + ". " + t.getLocalizedMessage());
                MSTRWebAPIException ex = new MSTRWebAPIException(t);
                responseData.addException("Error setting up thread to " + clusterNode.getNodeName() + ". ", ex);
            }
        }
        // Notify the consolidator of the servers that we chose.
        consolidator.notifyClusterNodeChoices(successfulTargets, mDestination);
        return setupThreads;
    }

    protected abstract Collection<TTargetDestination> createTargetDestination(CDSSXMLClusterNode clusterNode, Collection<String> pids, boolean fullServer) throws MSTRWebAPIException;

    /**
     * The pids that the thread for one target destination handles and reports failures for: all
     * pids of its node, unless the mode gives each target its own.
     */
    protected Collection<String> pidsOfTarget(TTargetDestination targetDestination, Collection<String> bridgedPids) {
        return bridgedPids;
    }

    private void createThreads(SetupThreads<TDestination, TTargetDestination> setupThreads, TTargetDestination targetDestination, Collection<String> pidsToHandle, CDSSXMLClusterNode targetNode) {
        ACMDistDistributorThread<TDestination, TTargetDestination> distributorThread = new ACMDistDistributorThread<>(targetDestination, pidsToHandle, mConsolidator);
        // Destinations that the consolidator answers from its cache are kept in mUnusedThreads
        // instead of the run list.
        if (!mConsolidator.useCachedValue(targetDestination)) {
            setupThreads.mThreads.add(distributorThread);
        } else {
            setupThreads.mUnusedThreads.add(distributorThread);
        }
    }

    /**
     * Called after the remote calls finish, to merge each thread's result into the final result.
     */
    protected abstract void finishThread(ACMDistDistributorThread<TDestination, TTargetDestination> thread) throws MSTRWebAPIException;

    /**
     * Call this to flush any cached data related to the cluster since it might be changing.
     * For example, if a new server is joining the cluster, you would need to call this method.
     */
    protected abstract void clearDistributionCaches();

    /**
     * mThreads holds the calls to run. mUnusedThreads holds the tasks whose destinations use a
     * cached value.
     */
    static class SetupThreads<TDestination extends ACMDestination<TDestination>, TTargetDestination extends ACMDestination.ACMTargetDestination<TDestination>> {
        public final List<ACMDistDistributorThread<TDestination, TTargetDestination>> mThreads = new ArrayList<>();
        public final List<ACMDistDistributorThread<TDestination, TTargetDestination>> mUnusedThreads = new ArrayList<>();

        public SetupThreads() {}
    }
}
