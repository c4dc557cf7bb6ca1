package com.ralrerix.webapi;

import com.google.common.base.Joiner;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMClusterMap.ACTIVE_MODES;
import com.ralrerix.webapi.ACMClusterMap.SORT;
import com.ralrerix.webapi.ACMClusterMapKey.ConnectivityKey;
import com.ralrerix.webapi.ACMClusterMapKey.Key;
import com.ralrerix.webapi.ACMDecisionLog.CrossProjectDecisionLog;
import com.ralrerix.webapi.ACMDecisionLog.ICrossProjectDecisionLog;
import com.ralrerix.webapi.ACMDecisionLog.ICrossProjectDecisionLog.ILoop;
import com.ralrerix.webapi.ACMDecisionLog.IProjectDecisionLog;
import com.ralrerix.webapi.ACMDecisionLog.ProjectDecisionLog;
import com.ralrerix.webapi.ACMProjectFenceTierCache.ProjectFenceTiers;
import com.ralrerix.webapi.ACMSessionIdResolver.ConfigSessionInfo;
import com.ralrerix.webapi.ACMSessionIdResolver.ProjectSessionInfo;
import com.ralrerix.webapi.CDSSXMLCluster.ClusterBundle;
import com.ralrerix.webapi.CDSSXMLServerSessionImpl.SessionCloser;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/*
 * ACMSessionDistributionHelper -- Code include all the required logic to determine which server should serve
 * which user's connection.
 *
 */

public class ACMSessionDistributionHelper {
    private static final double ADJUSTEDLOAD_TOLERANCE = 0.01;

    /*
     * Returns whether user affinity is enabled
     */
    public static boolean getUserAffinityFlag() {
        return ACMSessionIdResolver.getInstance().getUserAffinity();
    }

    public static ACMProjectFenceTierCache.ProjectFenceTiers getUserProjectsFenceTierWithoutFencing(String sessLogin,
                                                Collection<CDSSXMLClusterNode> clusterNodes) throws MSTRWebAPIException {
        Map<String, String> map = getUniqueActiveProjectsInNodes(clusterNodes);
        ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers = new ACMProjectFenceTierCache.ProjectFenceTiers();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // With fencing off, every active project gets a single tier 0 containing all given
            // nodes.
            projectFenceTiers.add(entry.getKey(), 0, clusterNodes);
        }
        Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "User Fence is off");
        return projectFenceTiers;
    }

    public static ACMProjectFenceTierCache.ProjectFenceTiers getUserProjectsFenceTierWithFencing(String sessLogin,
                    IDSSXMLSessionId masterSessionId, Collection<CDSSXMLClusterNode> clusterNodes) throws MSTRWebAPIException {
        if (masterSessionId == null) {
            throw new IllegalArgumentException("The session may not be null");
        }
        
        ACMSessionIdResolver sessPack = ACMSessionIdResolver.getInstance();
        
        Map<String, String> map = getUniqueActiveProjectsInNodes(clusterNodes);
        ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers = new ACMProjectFenceTierCache.ProjectFenceTiers();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String projectId = entry.getKey();
            Fencing fencing = Fencing.GetFencing(masterSessionId.getAugmentedSessionId(), projectId);
            Map<Integer, List<CDSSXMLClusterNode>> fenceNodes = new HashMap<Integer, List<CDSSXMLClusterNode>>();
            for (CDSSXMLClusterNode clusterNode : clusterNodes) {
                // The fencing for this project failed, the node should NOT be used for this project
                int fence = fencing.getFenceIndex(clusterNode);
                // A fence index of -1 keeps the node out of every tier of this project.
                if (fence == -1) {
                    continue;
                }
                List<CDSSXMLClusterNode> nodeZero = fenceNodes.get(fence);
                if (nodeZero == null) {
                    nodeZero = new ArrayList();
                }
                Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
                                "Project ID " + projectId + " Fence Tier " + fence + " on Server " + clusterNode.getNodeName());
                nodeZero.add(clusterNode.castT());
                fenceNodes.put(fence, nodeZero);
            }
            List<ACMProjectFenceTierCache.FenceTier> tiers = new ArrayList<ACMProjectFenceTierCache.FenceTier>();
            // Tiers are built from a HashMap, so the tier list is not sorted by fence index.
            for (Map.Entry<Integer, List<CDSSXMLClusterNode>> fenceEntry : fenceNodes.entrySet()) {
                int fence = fenceEntry.getKey();
                List<CDSSXMLClusterNode> zero = fenceEntry.getValue();
                tiers.add(new ACMProjectFenceTierCache.FenceTier(fence, zero));
            }
            projectFenceTiers.add(new ACMProjectFenceTierCache.ProjectFenceTier(projectId, tiers));
        }
        
        // Save to cache
        String clusterName = getClusterName(clusterNodes);
        ACMProjectFenceTierCache projectFenceTierCache = sessPack.getProjectFenceTierCache();
        projectFenceTierCache.create(sessLogin, clusterName, projectFenceTiers);
        
        return projectFenceTiers;
    }
    
    
    private static <TClusterNode extends IDSSXMLClusterNode>
       String getClusterName(Collection<TClusterNode> clusterNodes) throws MSTRWebAPIException {
        String clusterName = null;
        for (IDSSXMLClusterNode node : clusterNodes) {
            CDSSXMLClusterNode node1 = (CDSSXMLClusterNode) node;
            String name = node1.getClusterName();
            // The first node sets the name, and every later node must match it, ignoring case. A
            // cast failure occurs for any node that is not a CDSSXMLClusterNode.
            if (!StringUtils.isEmpty(clusterName) && (!name.equalsIgnoreCase(clusterName))) {
                throw new MSTRWebAPIException("Set of cluster nodes do not belong to the same cluster");
            }
            clusterName = name;
        }
        // An empty collection leaves the name null, so an empty node list always fails here.
        if (clusterName == null) {
            throw new MSTRWebAPIException("Cannot resolve cluster name from an empty cluster node list");
        }
        return clusterName;
    }

    /**
     * Get a unique list of active project ids in a list of nodes
     * @param nodes
     * @return Map of active projects, keyed by project ID
     */
    public static Map<String, String> getUniqueActiveProjectsInNodes(Collection<CDSSXMLClusterNode> nodes) throws MSTRWebAPIException {
        Map<String, String> map = new HashMap<String, String>();
        for (CDSSXMLClusterNode node : nodes) {
            Map<String, String> pidList = ACMClusterMap.getInstance().getAllPidsOnNode(node.getNodeName(), node.getPort(),
                            ACTIVE_MODES.ACTIVE);
            map.putAll(pidList);
        }
        return map;
    }
    
    /**
     * Determine the node in a list of candidate server nodes that has the least adjusted load
     * @param nodes List of cluster nodes
     * @return the node in the list that has the least adjusted load, when the list is empty, returns null
     */
    public static CDSSXMLClusterNode getNodeLeastAdjustLoad(Collection<CDSSXMLClusterNode> nodes) throws MSTRWebAPIException {
        CDSSXMLClusterNode lessLoadNode = null;
        for (CDSSXMLClusterNode node : nodes) {
            // The strict comparison keeps the earlier node on equal loads, so ties go to iteration
            // order. The result is null only for an empty collection.
            if ((lessLoadNode == null) || (lessLoadNode.getAdjustedLoad() > node.getAdjustedLoad())) {
                lessLoadNode = node.castT();
            }
        }
        return lessLoadNode;
    }
    
    /**
     * Get the active projects on a server node
     * @param node: the node to get active projects
     * @return Map of active projects on a server node, keyed by project ID
     */
    public static Map<String, String> getActiveProjectsOnNode(CDSSXMLClusterNode node) {
        return ACMClusterMap.getInstance().getAllPidsOnNode(node.getNodeName(), node.getPort(), ACMClusterMap.ACTIVE_MODES.ACTIVE);
    }
    
    /**
     * This is an instance method, so a subclass can supply a different decision log.
     */
    IProjectDecisionLog getProjectDecisionLog() {
        return ProjectDecisionLog.createProjectDecisionLog(Level.INFO);
    }
    
    public <TClusterNode extends IDSSXMLClusterNode>
        List<TClusterNode> getNodesToConnectForProject(
                           IDSSXMLSessionId.IMasterSessionId session,
                           String projectId, Collection<CDSSXMLClusterNode> nodes,
                           boolean fenceFlag,
                           Optional<HashSet<Key>> excludeNodes
                           ) throws MSTRWebAPIException {
        // A fresh log is made on each call, and it is written once on every return or exception
        // path.
        IProjectDecisionLog decisionLog = getProjectDecisionLog();
        decisionLog.input(session, projectId, nodes, fenceFlag);

        Collection<CDSSXMLClusterNode> clusterNodes;
        // An absent or empty exclusion set gives a plain copy, so the caller's collection is never
        // changed below.
        if (excludeNodes.isPresent() && !excludeNodes.get().isEmpty()) {
            // If we have any nodes to ignore, filter them out
            clusterNodes = new ArrayList();
            for (CDSSXMLClusterNode currentNode : nodes) {
                // A Key set is checked against node objects, so a node is excluded only when the
                // node and the Key agree on equals and hashCode.
                if (!excludeNodes.get().contains(currentNode)) {
                    clusterNodes.add(currentNode);
                } else {
                    decisionLog.excludedNode(currentNode);
                }
            }
        } else {
            // Just clone the sets if we aren't using the additional logic
            clusterNodes = new ArrayList();
            clusterNodes.addAll(nodes);
        }

        try {
            // This is thrown inside the try so the decision log is still written before the
            // exception leaves.
            if (clusterNodes.isEmpty()) {
                throw new MSTRWebAPIException("Cannot resolve node to connect to project " + projectId + ". "
                                + "The list of nodes is empty. "
                                + "Possible reasons may include: (1) all nodes in the cluster are down, (2) the only node that is up has been excluded by failover logic.");
            }

            // A session may have byPassClustering enabled in its creation params.
            // If this is the case, then the runtime should honor that and not try to override it.
            Optional<IDSSXMLClusterNode> byPassNode = getClusterNodeIfByPassClustering(session);
            // The bypass node is looked up in the cluster map, not in clusterNodes. It is returned
            // even if it is not among the candidates or was excluded above, and it skips affinity,
            // fencing and load ordering.
            if (byPassNode.isPresent()) {
                List<IDSSXMLClusterNode> nodeList = new ArrayList();
                nodeList.add(byPassNode.get());
                decisionLog.byPass(byPassNode.get());
                Log.log(ACMDecisionLog.logger, Level.INFO, decisionLog.generate());
                return (List<TClusterNode>) nodeList;
            }

            List<CDSSXMLClusterNode> sortedNodes = new ArrayList();
            // candidateNodes starts as the same list object as sortedNodes, so the affinity nodes
            // added at 259 go into sortedNodes as well. At 268 candidateNodes may be pointed at
            // the fence 0 collection instead, and at 285 sortedNodes is replaced by the sorted
            // result.
            Collection<CDSSXMLClusterNode> candidateNodes = sortedNodes;
            
            String clusterName = getClusterName(clusterNodes);
            ACMSessionIdResolver sessPack = ACMSessionIdResolver.getInstance();
            if (getUserAffinityFlag()) {
                decisionLog.userAffinity();
                Set<CDSSXMLClusterNode> userAffinityNodeSet = new HashSet<>();
                for (ProjectSessionInfo projectSessionInfo : sessPack.getProjectSessionInfos(session)) {
                    IDSSXMLSessionId.IProjectSessionId projectSessionPairedProjectSessionId = projectSessionInfo.mProjectSessionId;
                    String pairedProjectId = projectSessionInfo.mProjectId;
                    // Project sessions of the requested project itself are skipped. Only sessions
                    // of other projects give affinity.
                    if (!pairedProjectId.equalsIgnoreCase(projectId)) {
                        // Get the I-Server node where the Project Session resides.
                        CDSSXMLClusterNode pairedNode = CDSSXMLClusterNode.get(clusterNodes,
                                          projectSessionPairedProjectSessionId.getIServerNodeName(),
                                          projectSessionPairedProjectSessionId.getPort());
                        // The affinity is only honored when the paired node already has the requested project.
                        if (pairedNode != null && (getActiveProjectsOnNode(pairedNode).keySet().contains(projectId))) {
                            userAffinityNodeSet.add(pairedNode);
                        }
                    }
                }
                decisionLog.userAffinityNodes(userAffinityNodeSet);

                // Next, get all nodes from the cache that have the project available.
                // We will treat them the same as nodes that have the Project Session pair.
                ACMCrossProjectCache crossProjectCache = new ACMCrossProjectCache(session);
                // The cache is validated before any pids are read from it. The same is done at
                // 527.
                crossProjectCache.validate();

                for (ConfigSessionInfo configSessionInfo : sessPack.getConfigSessionInfos(session)) {
                    IDSSXMLSessionId.IConfigSessionId configSessionId = configSessionInfo.mConfigSessionId;
                    String server = configSessionInfo.mSidBundle.mClusterInfo.mMachineName;
                    int port = configSessionInfo.mSidBundle.mClusterInfo.mMachinePort;
                    Set<String> pidSet = crossProjectCache.getPids(configSessionId);
                    
                    // A config session contributes its node only if the cached pids of that
                    // session include the requested project.
                    if (pidSet.size() > 0) {
                        CDSSXMLClusterNode affinityNode = CDSSXMLClusterNode.get(clusterNodes, server, port);
                        if (affinityNode != null && (pidSet.contains(projectId))) {
                            userAffinityNodeSet.add(affinityNode);
                        }
                    }
                }
                decisionLog.cachedNodes(userAffinityNodeSet);
                candidateNodes.addAll(userAffinityNodeSet);
            }
            
            // Fence tiers are only consulted when user affinity is off or found no node.
            if (candidateNodes.isEmpty()) {
                // No affinity nodes could be resolved, so use the fence 0 nodes for the requested project.
                FenceZeroInfo result = getFenceZeros(session, projectId, clusterNodes, fenceFlag, clusterName);
                if (result.mFenceWasRefreshed) {
                    decisionLog.fenceWasRefreshed();
                }
                candidateNodes = result.mClusterNodes;
                decisionLog.topLevelFenceNodes(candidateNodes);
            }
            
            if (candidateNodes.isEmpty()) {
                // When we get to this point, there are two possibilities.
                // 1: The project doesn't exist
                // 2: The cluster itself no longer has the project loaded.
                ACMSDKHelpers.refreshAllClusterInfo();
                // clusterNodes was checked to be non-empty at 199, so a node is always found. It
                // serves only to reach its cluster's live nodes.
                Optional<CDSSXMLClusterNode> optionalNode = clusterNodes.stream().findAny();
                if (optionalNode.isPresent()) {
                    candidateNodes.addAll(getAllAliveNodesInCluster(optionalNode.get()));
                    decisionLog.useAllNodes();
                }
            }
            

            // Nodes without projectId active are filtered out before sorting. The result can
            // therefore be empty even though candidateNodes is not, and the emptiness check inside
            // the sort only rejects empty input. The first element is the node the caller should
            // use first.
            sortedNodes = sortNodeLeastAdjustedLoadMaxActiveProjects(candidateNodes, Optional.of(projectId));
            decisionLog.sortMostProjects(sortedNodes);

            decisionLog.finalDecisionNodes(sortedNodes);
            Log.log(ACMDecisionLog.logger, Level.INFO, decisionLog.generate());
            
            return (List<TClusterNode>)sortedNodes;
        } catch (Throwable ex) {
            decisionLog.exception(ex);
            Log.log(ACMDecisionLog.logger, Level.INFO, decisionLog.generate());
            if (ex instanceof MSTRWebAPIException) {
                throw (MSTRWebAPIException) ex;
            } else {
                throw new MSTRWebAPIException(ex);
            }
        } 
    }
    
    /**
     * Get the project fence tiers of the session's user.
     *
     * When user fencing is enabled, the tiers are first looked up in the ProjectFenceTier cache.
     * If they are not cached, they are computed through a config session of the user (or a temporary
     * session when there is none) and stored in the cache.
     * When user fencing is disabled, every active project gets all nodes in tier 0.
     * 
     * @param session
     * @param clusterNodes
     * @param withFence  true when user fencing is enabled
     * @return the project fence tiers of the user
     * @throws MSTRWebAPIException 
     */
    private static ProjectFenceTiers getProjectFenceTiers(
            IMasterSessionId session,
            Collection<CDSSXMLClusterNode> clusterNodes,
            boolean withFence) throws MSTRWebAPIException {
        ACMSessionIdResolver sessPack = ACMSessionIdResolver.getInstance();
        ACMProjectFenceTierCache projectFenceTierCache = sessPack.getProjectFenceTierCache();
        String user = sessPack.getUserLogin(session);
        
        ProjectFenceTiers projectFenceTiers = new ProjectFenceTiers();
        if (withFence) {
            // First check cache for fence tier
            projectFenceTiers = projectFenceTierCache.get(user, getClusterName(clusterNodes));
            // An empty result counts as a cache miss. A user whose tiers really are empty
            // therefore has them recomputed on every call.
            if (projectFenceTiers.isEmpty()) {
                // If we don't have a cached set of fence tiers, compute them.
                // Use an existing config session if possible, otherwise a temporary session.
                IDSSXMLSessionId.IConfigSessionId preferredConfigSessionId = sessPack.getPreferredConfigSessionId(session, Optional.empty(), true);
                if (preferredConfigSessionId != null) {
                    projectFenceTiers = getUserProjectsFenceTierWithFencing(user, preferredConfigSessionId, clusterNodes);
                } else {
                    // The temporary session is closed by try-with-resources as soon as the tiers
                    // have been computed. The tiers are cached under the user, so later calls do
                    // not need a session.
                    try (
                           SessionCloser loginSession = CDSSXMLServerSessionImpl.createArbitraryEphemeralSession(session, clusterNodes)) {
                        projectFenceTiers = getUserProjectsFenceTierWithFencing(user, loginSession.getSessionId(), clusterNodes);
                    }
                }
            }
        } else {
            projectFenceTiers = getUserProjectsFenceTierWithoutFencing(user, clusterNodes);
        }
        return projectFenceTiers;
    }
    
    /**
     * The purpose of this method is to get a list of nodes that are top level (fence 0) for a given project ID.
     * @param session : User's session ID which we're getting fence zero nodes for.
     * @param projectId : The project ID for which session will be created
     * @param clusterNodes : The candidate cluster nodes.
     */
    private static FenceZeroInfo getFenceZeros(IMasterSessionId session,
                                               String projectId,
                                               Collection<CDSSXMLClusterNode> clusterNodes,
                                               boolean fenceFlag,
                                               String clusterName) throws MSTRWebAPIException
    {
        // If none of the fence 0 nodes has the project loaded, the cached fence tiers are invalidated
        // and the lookup is retried once.
        Collection<CDSSXMLClusterNode> fence0 = null;
        boolean fenceWasRefreshed = false;
        int attemptNumber = 0;
        // At most two lookups are made. After a miss the cached tiers for this user and cluster
        // are invalidated and recomputed. If the second lookup also finds no fence 0 node with the
        // project loaded, the loop still ends, and that fence 0 collection is returned as is.
        while (attemptNumber < 2) {
            ProjectFenceTiers projectFenceTiers = getProjectFenceTiers(session, clusterNodes, fenceFlag);
            fence0 = projectFenceTiers.getClusterNodes(Optional.of(projectId), Optional.of(0));
            List<CDSSXMLClusterNode> testList = getNodesLoadedProject(fence0, projectId);

            if (!testList.isEmpty()) {
                break;
            }

            ACMSessionIdResolver sessPack = ACMSessionIdResolver.getInstance();
            String user = sessPack.getUserLogin(session);
            ACMProjectFenceTierCache projectFenceTierCache = sessPack.getProjectFenceTierCache();
            // The cache is invalidated on every miss, including the second one, so the next call
            // for this user recomputes the tiers.
            projectFenceTierCache.invalidate(user, clusterName);
            attemptNumber++;
            fenceWasRefreshed = true;
        }

        return new FenceZeroInfo(fence0, fenceWasRefreshed);
    }

    // Just to help pull fence zero information and the flag if the cache was reloaded for logging purposes.
    private static class FenceZeroInfo {
        final Collection<CDSSXMLClusterNode> mClusterNodes;
        final boolean mFenceWasRefreshed;

        FenceZeroInfo(Collection<CDSSXMLClusterNode> nodes, boolean flag) {
            mClusterNodes = nodes;
            mFenceWasRefreshed = flag;
        }
    }
    
    static class NodeConfigPids {
        CDSSXMLClusterNode mNode;
        Collection<String> mConfigPids;
        
        public NodeConfigPids(CDSSXMLClusterNode node, Collection<String> pids) {
            mNode = node;
            mConfigPids = new ArrayList();
            // The field holds the caller's set itself, so changes to either are shared.
            mConfigPids = pids;
        }
    }

    private static List<NodeConfigPids> sortNodesByPidNum(Map<CDSSXMLClusterNode, HashSet<String>> nodePidsMap) {
        List<NodeConfigPids> nodePids = new ArrayList();

        for(Map.Entry<CDSSXMLClusterNode, HashSet<String>> entry : nodePidsMap.entrySet()) {
            CDSSXMLClusterNode node = entry.getKey();
            Collection<String> pids = entry.getValue();
            nodePids.add(new NodeConfigPids(node, pids));
        }
        
        if (nodePids.size() > 0)
            Collections.sort(nodePids, new NodesComparator());

        return nodePids;
    }
    
    private static class NodesComparator implements Comparator<NodeConfigPids> {
        @Override
        public int compare(NodeConfigPids nc1, NodeConfigPids nc2) {
            // This orders nodes by descending pid count. Equal counts keep the input order, which
            // comes from HashMap iteration and is therefore unspecified.
            if (nc1.mConfigPids.size() == nc2.mConfigPids.size())
                return 0;
            else if (nc1.mConfigPids.size() > nc2.mConfigPids.size())
                return -1;
            else
                return 1;
        }
    }
    
    private static <TClusterNode extends IDSSXMLClusterNode>
       Optional<TClusterNode> getClusterNodeIfByPassClustering(IMasterSessionId session) {
        ACMSessionIdResolver sessPack = ACMSessionIdResolver.getInstance();
        ACMMasterSessionBundle masterBundle = sessPack.getMasterSessionBundle(session);

        if (masterBundle != null) {
            return getClusterNodeIfByPassClustering(session.getIServerNodeName(), session.getPort(), 
                                                    masterBundle.mCSParams.mSessionFlags);
        } else {
            return Optional.empty();
        }
    }
    
    static <TClusterNode extends IDSSXMLClusterNode> 
    Optional<TClusterNode> getClusterNodeIfByPassClustering(String server, int port,
            int flag) {
        // 0x200 is the session flag that bypasses clustering
        if ((flag & 0x200) != 0) {
            CDSSXMLClusterNode theNode = ACMClusterMap.getInstance().getClusterNode(server, port, 
                    ACTIVE_MODES.ACTIVE);
            if (theNode == null) {
                return Optional.empty();
            } else {
                return Optional.of(theNode.castT());
            }
        } else {
            return Optional.empty();
        }
    }
    
    /**
     * Routine which picks the target nodes for a list of projects.
     * 
     * Nodes where the user already has config sessions whose cached pids cover the requested projects are
     * preferred. The remaining projects are distributed over the fence 0 nodes, picking the least loaded
     * node each time, so that the projects are not all put on a single server.
     * 
     * @param masterSession this is the user's current config session and their list of all open project sessions.
     * @param clusterNodes this is the list of all I-Servers that can be picked for the selection criteria.
     * @param projectIds : the project IDs to place on the nodes.
     * @param fenceFlag : true when user fencing is enabled
     * @return dictionary of {clusterNode : [all pids that the cluster node should contain]}
     * @throws MSTRWebAPIException
     */

    public static <TClusterNode extends IDSSXMLClusterNode>
       Map<TClusterNode, Collection<String>>
       getNodeProjectsForCrossProjectOperations(IMasterSessionId masterSession,
                          Collection<CDSSXMLClusterNode> clusterNodes, Collection<String> projectIds,
                          boolean fenceFlag) throws MSTRWebAPIException {
        // Return Value
        Map<TClusterNode, Collection<String>> clusterNodesAndConfigPids = new HashMap<>();
        ICrossProjectDecisionLog decisionLog = CrossProjectDecisionLog.createCrossProjectDecisionLog(Level.INFO);
        // The bypass check runs before the try block and before the empty-nodes check. A bypass
        // session therefore gets its node even when clusterNodes is empty, and a failure here does
        // not go through the decision log below.
        Optional<IDSSXMLClusterNode> byPassNode = getClusterNodeIfByPassClustering(masterSession);
        if (byPassNode.isPresent()) {
            clusterNodesAndConfigPids.put((TClusterNode)byPassNode.get(), projectIds);
            decisionLog.byPass(byPassNode.get(), projectIds);
            Log.log(ACMDecisionLog.logger, Level.INFO, decisionLog.generate());
            return clusterNodesAndConfigPids;
        }

        try {
            // 0.1 - Dump what we passed in as our target info.
            decisionLog.inputUser(masterSession);
            decisionLog.inputClusterNodes(clusterNodes);
            decisionLog.inputPids(projectIds);

            // 0.2 - Ensure the list of nodes is not empty before we perform any work.
            if (clusterNodes.isEmpty()) {
                String projectIdString = Joiner.on(", ").join(projectIds);
                throw new MSTRWebAPIException("Cannot resolve nodes to connect to projects " + projectIdString + ". "
                        + "The list of nodes is empty. "
                        + "Possible reasons may include: (1) all nodes in the cluster are down.");
            }
            
            // 0.3 - Get a trusted association of node to key
            Map<Object, CDSSXMLClusterNode> trustedMap = new HashMap<>();
            for (CDSSXMLClusterNode node : clusterNodes) {
                trustedMap.put(node, node);
            }

            // 1.1 - Clone the list of project IDS that we're going to deal with because we're removing them from the list.
            Set<String> projectIdSet = new HashSet<>(projectIds);
            Set<CDSSXMLClusterNode> nodeSet = new HashSet<>(clusterNodes);
            HashSet<CDSSXMLClusterNode> configNodes = new HashSet<>();
            
            /*
             * 2: For each config session of the user, collect the node it lives on and the cached pids of that session.
             * 3: Assign the cached pids to their nodes, nodes with the most pids first.
             */
            ACMSessionIdResolver sessPack = ACMSessionIdResolver.getInstance();
            
            ACMCrossProjectCache crossProjectCache = new ACMCrossProjectCache(masterSession);
            crossProjectCache.validate();
            
            Map<CDSSXMLClusterNode, HashSet<String>> nodePidsMap = new HashMap<>();
            Collection<ConfigSessionInfo> configSessionInfos = sessPack.getConfigSessionInfos(masterSession);
            decisionLog.inputClusterNodesWithSesions(configSessionInfos);
            for (ConfigSessionInfo configSessionInfo : configSessionInfos) {
                // 2.1: Take the current config sessions on each node and use that for the fetch of the pids.
                // Get the server involved.
                IDSSXMLSessionId.IConfigSessionId configSessionId = configSessionInfo.mConfigSessionId;
                String server = configSessionInfo.mSidBundle.mClusterInfo.mMachineName;
                int port = configSessionInfo.mSidBundle.mClusterInfo.mMachinePort;
                
                // Go from node to node. Capture the project ID and add them.
                CDSSXMLClusterNode configNode = trustedMap.get(new ConnectivityKey(server, port));
                if (configNode != null) {
                    configNodes.add(configNode);
                    
                    // 2.2: Grab the pids of the current config session on the node.
                    Set<String> pidSet = crossProjectCache.getPids(configSessionId);
                    // Sessions with no cached pids still mark their node as a config node at 542.
                    if (!pidSet.isEmpty()) {
                        HashSet<String> cachedPidSet = nodePidsMap.get(configNode);
                        if (cachedPidSet == null) {
                            cachedPidSet = new HashSet<>();
                        }
                        cachedPidSet.addAll(pidSet);
                        nodePidsMap.put(configNode, cachedPidSet);
                    }
                }
            }
            
            decisionLog.intersectCache(nodePidsMap.keySet());

            List<NodeConfigPids> nodeConfigPids = sortNodesByPidNum(nodePidsMap);
            decisionLog.intersectCacheSortPidCount(nodeConfigPids);
            for (NodeConfigPids np : nodeConfigPids) {
                CDSSXMLClusterNode targetNode = trustedMap.get(new ConnectivityKey(np.mNode.getNodeName(), np.mNode.getPort()));

                if (targetNode == null) {
                    // Skip nodes that are not in the trusted node list.
                    continue;
                }

                nodeSet.remove(targetNode);
                // The node is given every pid cached for its config sessions, not just the
                // requested ones. The value is the same HashSet held in nodePidsMap, because
                // NodeConfigPids stores the set it was given.
                clusterNodesAndConfigPids.put(np.mNode.castT(), np.mConfigPids);
                projectIdSet.removeAll(np.mConfigPids);
                configNodes.remove(targetNode);
                // Once every requested project has a node, the remaining cached nodes are not
                // assigned.
                if (projectIdSet.size() == 0)
                    break;
            }
            
            decisionLog.validCache(clusterNodesAndConfigPids.keySet());

            // 4: Grab fence tiers
            ProjectFenceTiers fenceTiers = getProjectFenceTiers(masterSession, trustedMap.values(), fenceFlag);
            decisionLog.fenceTiers(fenceTiers);
            Collection<CDSSXMLClusterNode> fenceZero = fenceTiers.getClusterNodes(Optional.empty(), Optional.of(0));
            decisionLog.fencedIn(fenceZero);

            // Pick the least loaded node that already has a config session, otherwise the least loaded remaining node.
            // We loop until the set of pids to connect is depleted or the number of attempts runs out.
            int candidateAttempt = nodeSet.size() + trustedMap.size();
            while (projectIdSet.size() > 0 && (candidateAttempt > 0)) {
                ILoop decisionLogLoop = decisionLog.loop();
                decisionLogLoop.pidsToAllocate(projectIdSet);
                decisionLogLoop.nodesToAllocate(nodeSet);
                if (nodeSet.isEmpty()) {
                    // Once every remaining node has been tried, all trusted nodes become
                    // candidates again, including those already assigned from the cache. A node
                    // picked on that second pass goes through the merge branch at 622.
                    nodeSet.addAll(trustedMap.values());
                }
                // Config nodes are nodes where the user has a config session and that did not
                // receive cached pids (see 572). They are preferred over plain nodes as long as
                // any remain. Each one is removed at 647 after a single try.
                CDSSXMLClusterNode candidateEndpoint = getNodeLeastAdjustLoad(configNodes);
                if (candidateEndpoint != null) {
                    // Always prefer existing nodes if available
                    decisionLogLoop.candidate(candidateEndpoint.getNodeName(), candidateEndpoint.getPort(), "ExistingLeastLoad");
                } else {
                    candidateEndpoint = getNodeLeastAdjustLoad(nodeSet);

                    if (candidateEndpoint == null) {
                        String errorString = "Failed to get the least load in the list of nodes because the list is null or empty.";
                        Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", errorString);
                        throw new MSTRWebAPIException(errorString, -2147205114);
                    }
                    decisionLogLoop.candidate(candidateEndpoint.getNodeName(), candidateEndpoint.getPort(), "LeastLoad");
                }

                // Only fence 0 nodes may take the projects.
                if (fenceZero.contains(candidateEndpoint)) {
                    // Projects active on the candidate node.
                    Map<String, String> availablePidsOnNode = getActiveProjectsOnNode(candidateEndpoint);
                    if (availablePidsOnNode.size() > 0) {
                        // The pids that exist on the node and are still to be allocated
                        Collection<String> matchingProjectIds = getCommonElements(availablePidsOnNode.keySet(), projectIdSet);
                        if (matchingProjectIds.size() > 0) {
                            // Assign the matching projects to this node.
                            Collection<String> currentList = clusterNodesAndConfigPids.get(candidateEndpoint);
                            // An existing assignment from the cache step or an earlier pass is
                            // extended in a new list, not replaced.
                            if (currentList == null || currentList.isEmpty()) {
                                clusterNodesAndConfigPids.put((TClusterNode)candidateEndpoint, matchingProjectIds);
                            } else {
                                List<String> replacementPids = new ArrayList();
                                replacementPids.addAll(currentList);
                                replacementPids.addAll(matchingProjectIds);
                                clusterNodesAndConfigPids.put(candidateEndpoint.castT(), replacementPids);
                            }
                            decisionLogLoop.decision(candidateEndpoint.getNodeName(), candidateEndpoint.getPort(), matchingProjectIds);
                            // In every branch the candidate leaves nodeSet, so each pass removes
                            // one node until the refill at 593.
                            nodeSet.remove(candidateEndpoint);
                            projectIdSet.removeAll(matchingProjectIds);
                        } else {
                            // The node has none of the requested projects
                            nodeSet.remove(candidateEndpoint);
                            decisionLogLoop.rejection("NoMatchingProjects");
                        }
                    } else {
                        // The node has no active projects
                        nodeSet.remove(candidateEndpoint);
                        decisionLogLoop.rejection("NoProjects");
                    }
                } else {
                    // The node is fenced out
                    nodeSet.remove(candidateEndpoint);
                    decisionLogLoop.rejection("FenceOut");
                }
                candidateAttempt--;
                // The candidate leaves configNodes whatever the outcome, so it is not preferred
                // again.
                configNodes.remove(candidateEndpoint.castT());
            }
            
            // Log the remains after our search is completed.
            if (projectIdSet.size() > 0) {
                // Ids left here get no node; they appear only in the log, not in the returned map.
                StringBuilder LogMsg = new StringBuilder();
                for (String remainingProjectId : projectIdSet) {
                    LogMsg.append(remainingProjectId);
                }
                Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "Cannot find Intelligence Server to access : " + LogMsg.toString());
            }
            
            decisionLog.finalDecision(clusterNodesAndConfigPids);
            Log.log(ACMDecisionLog.logger, Level.INFO, decisionLog.generate());
            return clusterNodesAndConfigPids;
        } catch (Throwable ex) {
            decisionLog.exception(ex);
            Log.log(ACMDecisionLog.logger, Level.INFO, decisionLog.generate());
            if (ex instanceof MSTRWebAPIException) {
                throw (MSTRWebAPIException) ex;
            } else {
                throw new MSTRWebAPIException(ex);
            }
        }
    }
    
    /**
     * Get a set of elements that are common in two list of string.
     * list1 is modified in place and returned.
     * @param list1
     * @param list2
     * @return A collection of common elements between list1 and list2
     */
    public static Collection<String> getCommonElements(Collection<String> list1, Collection<String> list2) {
        // The retained collection is list1 itself, not a copy: list1 loses every element missing
        // from list2, and the caller keeps a reference to the shrunken list1. At 616 that means
        // the key set returned for the node is cut down to the matching ids, and that same key set
        // is stored as the node's assignment at 621.
        list1.retainAll(list2);
        return list1;
    }

    public static <TClusterNode extends IDSSXMLClusterNode> 
       List<TClusterNode> getNodesLoadedProject(Collection<CDSSXMLClusterNode> clusterNodes, 
                                           String projectId) throws MSTRWebAPIException {
        List<TClusterNode> newList = new ArrayList();
        for (CDSSXMLClusterNode node : clusterNodes) {
            Map<String, String> projectPidMap = getActiveProjectsOnNode(node);
            if (projectPidMap.keySet().contains(projectId)) {
                newList.add(node.castT());
            }
        }

        return newList;
    }
 
    /**
     * Sort a list of cluster nodes by adjusted load. Nodes whose adjusted loads fall
     * in the same small tolerance band count as equal; among them, the node with more
     * active projects comes first. When a project ID is given, only nodes that
     * have that project active are kept.
     * @param nodes: the list of nodes to sort, must not be null or empty 
     * @param projectId: optional project ID the nodes must have active
     * @return the sorted list of nodes sorted in ascending order of adjusted load
     * @throws MSTRWebAPIException when the list is null or empty
     */
    public static <TClusterNode extends IDSSXMLClusterNode> 
       List<TClusterNode> sortNodeLeastAdjustedLoadMaxActiveProjects(Collection<CDSSXMLClusterNode> nodes,
                                                                     Optional<String> projectId) throws MSTRWebAPIException {
        if ((nodes == null) || nodes.size() == 0) { 
            String errorString = "Failed to get the node with max active projects in the list of nodes because the list is null or empty.";
            com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", errorString);
            throw new MSTRWebAPIException(errorString, -2147205114);
        }

        List<CDSSXMLClusterNode> nodeList = 
                  nodes.stream()
                       .filter((CDSSXMLClusterNode node) -> {
                                   if (projectId.isPresent()) {
                                       final ACMClusterMap cm = ACMClusterMap.getInstance();
                                       Map<String, String> map = cm.getAllPidsOnNode(
                                               node.getNodeName(), node.getPort(), 
                                               ACMClusterMap.ACTIVE_MODES.ACTIVE);
                                       // With no project id given, every node is kept.
                                       if (!map.keySet().contains(projectId.get()))
                                           return false;
                                   }
                                   return true;
                               })
                       .sorted(new CompareAdjustedLoad()
                       .thenComparing(new ReverseCompareProjectCount()))
                       .collect(Collectors.toList());
        List<TClusterNode> nodeListType = new ArrayList();
        for (CDSSXMLClusterNode node : nodeList) {
            nodeListType.add(node.castT());
        }

        return nodeListType;
    }
    
    public static <TClusterNode extends IDSSXMLClusterNode> 
       List<TClusterNode> getAllAliveNodesInCluster(IDSSXMLServerSession session)
            throws MSTRWebAPIException {
        return getAllAliveNodesInCluster(session.getServerName(), session.getPort());
    }
    
    public static <TClusterNode extends IDSSXMLClusterNode> 
       Collection<TClusterNode> getAllAliveNodesInCluster(CDSSXMLClusterNode node)
            throws MSTRWebAPIException {
        
        // Only active nodes are returned, ordered by load.
        return node.GetCluster().getClusterNodes(SORT.SORT_BY_LOAD, ACTIVE_MODES.ACTIVE);
    }
    
    public static <TClusterNode extends IDSSXMLClusterNode> 
       List<TClusterNode> getAllAliveNodesInCluster(
                            String clusterServerName, int clusterPort)
            throws MSTRWebAPIException {

        final ACMClusterMap cm = ACMClusterMap.getInstance();
        // The cluster is looked up in the cluster map by the given server and port, and its active
        // nodes are returned ordered by load.
        return cm.getCluster(clusterServerName, clusterPort).getClusterNodes(
                            SORT.SORT_BY_LOAD, ACTIVE_MODES.ACTIVE);
    }
    
    /**
     * Refresh the membership of the cluster served by the given host and port.
     * @param host
     * @param port
     * @return Return a CDSSXMLCluster object but it has not been added to cache
     * @throws MSTRWebAPIException 
     */
    public static CDSSXMLCluster RefreshClusterMembershipEx(
            String host, int port) throws MSTRWebAPIException {
        // Get cluster instance
        IDSSXMLAdmin adminSession = DSSXMLClassFactory.getAdminInstance ();
        // The admin session's cluster is cast to CDSSXMLCluster. A null result is reported with
        // the host name.
        CDSSXMLCluster theOldCluster = (CDSSXMLCluster) adminSession.GetCluster(host, port);
        if (theOldCluster == null) {
            throw new MSTRWebAPIException("Failed to run RefreshClusterMembership "
                                          + "because could not find the Cluster "
                                          + "corresponding to " + host + ".");
        }
        // Call RefreshClusterMembership on the IServer serving the cluster
        ClusterBundle result = theOldCluster.RefreshClusterMembershipEx();
        // The refresh can return no cluster, which is reported with the same message as a missing
        // cluster.
        if (!result.mCluster.isPresent()) {
            throw new MSTRWebAPIException("Failed to run RefreshClusterMembership "
                                          + "because could not find the Cluster "
                                          + "corresponding to " + host + ".");
        }

        return result.mCluster.get();
    }

    // Orders nodes by ascending adjusted load; loads in the same tolerance-wide band count as equal.
    static class CompareAdjustedLoad implements Comparator<CDSSXMLClusterNode> {
        @Override
        public int compare(CDSSXMLClusterNode n1, CDSSXMLClusterNode n2) {
            double load1 = n1.getAdjustedLoad();
            double load2 = n2.getAdjustedLoad();
            // Loads in the same 0.01-wide band compare as equal, so the next comparator decides.
            // For example, 0.302 and 0.307 tie, while 0.30 and 0.32 do not.
            long band1 = (long) Math.floor(load1 / ADJUSTEDLOAD_TOLERANCE);
            long band2 = (long) Math.floor(load2 / ADJUSTEDLOAD_TOLERANCE);
            return Long.compare(band1, band2);
        }
    }

    // Orders nodes by descending number of active projects.
    static class ReverseCompareProjectCount implements Comparator<CDSSXMLClusterNode> {
        @Override
        public int compare(CDSSXMLClusterNode n1, CDSSXMLClusterNode n2) {
            int count1 = ACMClusterMap.getInstance().getAllPidsOnNode(n1.getNodeName(), n1.getPort(),
                            ACTIVE_MODES.ACTIVE).size();
            int count2 = ACMClusterMap.getInstance().getAllPidsOnNode(n2.getNodeName(), n2.getPort(),
                            ACTIVE_MODES.ACTIVE).size();
            // The arguments are swapped to give descending order. For example, a node with 5
            // active projects sorts before one with 3.
            return Integer.compare(count2, count1);
        }
    }

    // Builds a config session id and, when a project is given, a matching project session id from one session id.
    static class MarriedConfigProjectSessionCreator {
        final IDSSXMLSessionId.IConfigSessionId mConfigSessionId;
        final Optional<IDSSXMLSessionId.IProjectSessionId> mProjectSessionIdOpt;

        MarriedConfigProjectSessionCreator(IDSSXMLSessionId sessionId, Optional<String> projectId) throws MSTRWebAPIException {
            // The other session type is cloned from the given id, so both ids share session
            // string, node and port.
            switch (sessionId.getType()) {
                case CONFIG_SESSION_ID:
                    mConfigSessionId = sessionId.castConfigSessionId();
                    if (projectId.isPresent()) {
                        mProjectSessionIdOpt = Optional.of(hCloneTheSessionId(sessionId,
                                IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID).castProjectSessionId());
                        mProjectSessionIdOpt.get().addProjectId(projectId.get());
                        mProjectSessionIdOpt.get().addSSProjectId(projectId.get());
                    } else {
                        mProjectSessionIdOpt = Optional.empty();
                    }
                    return;
                case PROJECT_SESSION_ID:
                    mConfigSessionId = hCloneTheSessionId(sessionId, IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID)
                            .castConfigSessionId();
                    if (projectId.isPresent()) {
                        // Unlike the config case, the given project session id object itself
                        // receives the project ids.
                        mProjectSessionIdOpt = Optional.of(sessionId.castProjectSessionId());
                        mProjectSessionIdOpt.get().addProjectId(projectId.get());
                        mProjectSessionIdOpt.get().addSSProjectId(projectId.get());
                    } else {
                        mProjectSessionIdOpt = Optional.empty();
                    }
                    return;
                default:
                    throw new MSTRWebAPIException("Invalid session type");
            }
        }

        /**
         * Only the session string, node, port and the optional locale, message id and return value
         * are copied. The SS project id is copied only as noted below.
         */
        private IDSSXMLSessionId hCloneTheSessionId(IDSSXMLSessionId sessionId, IDSSXMLSessionId.TYPE type)
                throws MSTRWebAPIException {
            IDSSXMLSessionIdParser parser = IDSSXMLSessionIdParser.builder(sessionId.getSessionId(),
                    sessionId.getIServerNodeName(), sessionId.getPort(), type);
            if (sessionId.hasLocale()) {
                parser.addLocale(sessionId.getLocale());
            }
            if (sessionId.hasMessageId()) {
                parser.addMessageId(sessionId.getMessageId());
            }
            if (sessionId.hasRetVal()) {
                parser.addRetVal(sessionId.getRetVal());
            }
            // The SS project id is carried over only when a config session id is built.
            if (type == IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID && sessionId.hasSSProjectId()) {
                parser.addSSProjectId(sessionId.getSSProjectId());
            }
            return IDSSXMLSessionId.Factory.CreateSessionId(parser);
        }
    }
}
