/*
 * Collects cluster membership reports from several cluster nodes and merges them per cluster name.
 * Reports arrive live through remoteCall or from a cache through useCachedValue. Either way they
 * go to loadClusterMemberInfoCollections, which sorts each member under a write lock into direct
 * (ACMClusterCompare.equals matches it to the reporting node) or indirect.
 * getConsolidatedStringData then merges the two views for each cluster, pushes each merged list
 * into the shared ACMClusterMap, and keeps the list and cluster for the expected cluster name.
 * useCachedValue is what sets that name, so it must run first; results are read through getCluster
 * and getClusterMembershipInfos, not the empty strings returned.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.utils.RWLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class ACMRefreshClusterMembershipConsolidator implements ACMConsolidator<ACMDestination.SessionlessDestination, ACMDestination.SessionlessTargetDestination>
{
    private final Map<CDSSXMLClusterNode, List<String>> mNodes;
    //This will contain json objects with ClusterMemberInfoCollection
    private final List<String> mJsonParts = new ArrayList<>();

    /**
     * Held for writing while a load updates the member maps and cluster name set, so loads for
     * different nodes do not interleave their updates.
     */
    private final RWLock mLock = new RWLock();

    /**
     * Every cluster name seen in any load; getConsolidatedStringData produces one merged list per
     * entry.
     */
    private HashSet<String> mClusterNames = new HashSet<>();
    private String mExpectedClusterName = null;

    private final ACMClusterMap mClusterMap = ACMClusterMap.getInstance();
    /**
     * Cluster name to members matched to their reporting node; a list, so equal members reported
     * twice both stay.
     */
    private HashMap<String, List<ClusterMemberInfo>> mDirectClusterMemberInfos = new HashMap<>();
    private Optional<CDSSXMLCluster> mClusterBelongingToExpectedCluster;
    /**
     * Cluster name to members reported by some other node, keyed by the member itself so the merge
     * can find a member by equality; a later equal report replaces the earlier one.
     */
    private HashMap<String, HashMap<ClusterMemberInfo, ClusterMemberInfo>> mIndirectClusterMemberInfos = new HashMap<>();

    private AtomicInteger mCacheHits = new AtomicInteger(0);

    /**
     * Each node starts with an empty list; nodes that are equal collapse into one key.
     */
    public ACMRefreshClusterMembershipConsolidator(Collection<CDSSXMLClusterNode> nodes)
    {
        //Create map of clusterNodes and empty arraylist
        mNodes = new HashMap<CDSSXMLClusterNode, List<String>>();
        for (CDSSXMLClusterNode node : nodes) {
            mNodes.put(node, new ArrayList<>());
        }
    }

    @Override
    public String remoteCall(ACMDestination.SessionlessTargetDestination destination, Collection<String> data) throws MSTRWebAPIException
    {
        // Resolves the destination's node in the shared cluster map, counting inactive nodes too;
        // if none is found, it logs at SEVERE and throws instead of loading anything.
        CDSSXMLClusterNode clusterNode = mClusterMap.getClusterNode((CDSSXMLClusterNode) destination.getClusterNode(), ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE);
        if (clusterNode == null) {
            MSTRWebAPIException e = new MSTRWebAPIException("Can't call RefreshClusterMembership because the ClusterNode is not found");
            com.ralrerix.webapi.acm.Log.log(ACMRefreshClusterMembershipLog.logger, Level.SEVERE, "EXCEPTION", e);
            throw e;
        }
        loadClusterMemberInfoCollections(clusterNode, clusterNode.getClusterMembership());
        return "";
    }
    
    /**
     * Runs once for each live or cached report; results from several nodes build up in the same
     * maps until consolidation.
     */
    private void loadClusterMemberInfoCollections(CDSSXMLClusterNode cluster, Collection<ClusterMemberInfo> members) throws MSTRWebAPIException {
        try (RWLock.Lock lock = mLock.GetWriteLock()) {
            for (ClusterMemberInfo memberInfo : members) {
                if (ACMClusterCompare.equals(cluster, memberInfo)) {
                    List<ClusterMemberInfo> clusterMemberInfos = mDirectClusterMemberInfos.get(memberInfo.clusterName);
                    if (clusterMemberInfos == null) {
                        clusterMemberInfos = new ArrayList<>();
                        mDirectClusterMemberInfos.put(memberInfo.clusterName, clusterMemberInfos);
                    }
                    clusterMemberInfos.add(memberInfo);
                    com.ralrerix.webapi.acm.Log.log(ACMRefreshClusterMembershipLog.logger, Level.FINER, "Direct: " + memberInfo.member);
                }
                else {
                    HashMap<ClusterMemberInfo, ClusterMemberInfo> clusterMemberInfos = mIndirectClusterMemberInfos.get(memberInfo.clusterName);
                    if (clusterMemberInfos == null) {
                        clusterMemberInfos = new HashMap<>();
                        mIndirectClusterMemberInfos.put(memberInfo.clusterName, clusterMemberInfos);
                    }
                    clusterMemberInfos.put(memberInfo, memberInfo);
                    com.ralrerix.webapi.acm.Log.log(ACMRefreshClusterMembershipLog.logger, Level.FINER, "Indirect: " + memberInfo.member);
                }
                mClusterNames.add(memberInfo.clusterName);
            }
        }
    }

    @Override
    public void addToConsolidation(String s) throws MSTRWebAPIException {
        mJsonParts.add(s);
    }

    @Override
    public String getConsolidatedStringData() throws MSTRWebAPIException {
        List<ClusterMemberInfo> expectedMembershipCluster = new ArrayList<>();
        Optional<CDSSXMLCluster> expectedCluster = Optional.empty();

        com.ralrerix.webapi.acm.Log.log(ACMRefreshClusterMembershipLog.logger, Level.FINER, "Consolidate " + mClusterNames.size() + " clusters");

        for (String clusterName : mClusterNames) {
            List<ClusterMemberInfo> clusterMemberInfos = new ArrayList<>();
            List<ClusterMemberInfo> directClusterMemberInfos = mDirectClusterMemberInfos.get(clusterName);

            if (directClusterMemberInfos == null) {
                directClusterMemberInfos = new ArrayList<>();
            }
            com.ralrerix.webapi.acm.Log.log(ACMRefreshClusterMembershipLog.logger, Level.FINER, "Cluster " + clusterName + " direct count " + directClusterMemberInfos.size());
            HashMap<ClusterMemberInfo, ClusterMemberInfo> indirectClusterMemberInfos = mIndirectClusterMemberInfos.get(clusterName);
            if (indirectClusterMemberInfos == null) {
                indirectClusterMemberInfos = new HashMap<>();
            }
            com.ralrerix.webapi.acm.Log.log(ACMRefreshClusterMembershipLog.logger, Level.FINER, "Cluster " + clusterName + " indirect count " + indirectClusterMemberInfos.size());
            // A direct member is dropped only when it is not EXECUTING and other nodes reported on
            // this cluster without listing it. Each direct member is then removed from the
            // indirect map, so the indirect values added afterwards appear once. Example: direct
            // [A executing, B stopped], indirect {A, D}: A is kept, B is dropped, the indirect map
            // shrinks to {D}, and the result is [A, D].
            for (ClusterMemberInfo clusterMemberInfo : directClusterMemberInfos) {
                boolean found = true;
                if ((clusterMemberInfo.status != ClusterMemberInfo.CLUSTER_MEMBER_STATUS.EXECUTING) &&
                        (indirectClusterMemberInfos.size() > 0) &&
                        (indirectClusterMemberInfos.get(clusterMemberInfo) == null)) {
                    found = false;
                }
                if (found) {
                    clusterMemberInfos.add(clusterMemberInfo);
                }
                // This edits the stored indirect map itself; after the merge it holds only members
                // that no node reported directly.
                indirectClusterMemberInfos.remove(clusterMemberInfo);
            }
            clusterMemberInfos.addAll(indirectClusterMemberInfos.values());
            com.ralrerix.webapi.acm.Log.log(ACMRefreshClusterMembershipLog.logger, Level.FINER, "Cluster " + clusterName + " total count " + clusterMemberInfos.size());
            // The cluster is registered with the port of one of its merged members, taken from
            // findAny.
            int port = Connection.MSI_DEFAULT_SERVER_PORT; // fallback port when the cluster has no members
            Optional<ClusterMemberInfo> firstMember = clusterMemberInfos.stream().findAny();
            if (firstMember.isPresent()) {
                port = firstMember.get().port;
            }
            mClusterMap.updateCluster(clusterMemberInfos, port);

            // Case-insensitive match; when no expected name was set (null), no cluster matches and
            // the expected list stays empty.
            if (clusterName.equalsIgnoreCase(mExpectedClusterName)) {
                expectedMembershipCluster = clusterMemberInfos;
                expectedCluster = Optional.of(
                        mClusterMap.getCluster(mExpectedClusterName, port, ACMClusterMap.CREATION_MODE.CREATE_IF_NOT_FOUND));
            }
        }
        // Replaces the direct list under the expected name with the merged one, or with an empty
        // list when no cluster matched, so getClusterMembershipInfos later finds a list there.
        mDirectClusterMemberInfos.put(mExpectedClusterName, expectedMembershipCluster);
        mClusterBelongingToExpectedCluster = expectedCluster;
        return "";
    }


    public Optional<CDSSXMLCluster> getCluster() {
        return mClusterBelongingToExpectedCluster;
    }

    /**
     * Expects getConsolidatedStringData to have run and stored a list under the expected name;
     * returns a new copy of that list.
     */
    public Collection<ClusterMemberInfo> getClusterMembershipInfos() throws MSTRWebAPIException {
        List<ClusterMemberInfo> clusterMemberInfos = new ArrayList<>();
        clusterMemberInfos.addAll(mDirectClusterMemberInfos.get(mExpectedClusterName));
        return clusterMemberInfos;
    }

    @Override
    public SESSION_MODE getSessionMode() {
        return SESSION_MODE.USE_SESSIONLESS;
    }

    @Override
    public STRING_DATA_FORMAT getResultStringDataFormat() {
        return STRING_DATA_FORMAT.JSON;
    }

    /**
     * Records the destination's cluster name as the expected name before anything else, even on a
     * cache miss. Returns false on a cache miss, when the node is not in the cluster map, or when
     * the load throws. Otherwise the cached members are loaded as if they had come from a live
     * call, the hit is counted, and it returns true.
     */
    @Override
    public boolean useCachedValue(ACMDestination.SessionlessTargetDestination destination) {
        mExpectedClusterName = destination.getClusterName();
        Collection<ClusterMemberInfo> cachedMemberInfo = MSIClusterClient.getCache(new MSIRefreshClusterMembershipCache.RCMKey((CDSSXMLClusterNode) destination.getClusterNode(), destination.getClusterName()));
        if (cachedMemberInfo == null) {
            return false;
        }
        else {
            try {
                CDSSXMLClusterNode clusterNode = mClusterMap.getClusterNode((CDSSXMLClusterNode) destination.getClusterNode(), ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE);
                if (clusterNode == null) {
                    return false;
                }
                loadClusterMemberInfoCollections(clusterNode, cachedMemberInfo);
            } catch (MSTRWebAPIException e) {
                return false;
            }
            mCacheHits.incrementAndGet();
            return true;
        }
    }

    int getCacheHits() {
        return mCacheHits.get();
    }
}
