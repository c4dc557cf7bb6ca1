package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.utils.BiMap;
import com.ralrerix.webapi.utils.RWLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/// <summary>
/// A logical map of clusters, cluster nodes and projects.
/// </summary>
public class ACMClusterMap {
  /**
   * Created when the class loads. All callers share this map, and mLock guards its three maps.
   */
  private static ACMClusterMap mInstance = new ACMClusterMap();
  /**
   * Lookups pass a ConnectivityKey, a ClusterMemberInfo or a node into maps keyed by
   * CDSSXMLClusterNode. Every ACMClusterMapKey.Key type must therefore hash and compare equal to
   * the node with the same connectivity. A node sits in at most one of the two maps, and
   * addClusterNode keeps it that way.
   */
  private final Map<CDSSXMLClusterNode, ACMClusterNode> mActiveClusterNodes;
  private final Map<CDSSXMLClusterNode, ACMClusterNode> mInactiveClusterNodes;
  /**
   * Keyed by the upper-cased cluster name, so "Prod" and "PROD" share one entry. Every lookup
   * upper-cases first and fails on a null name.
   */
  private final Map<String, ACMCluster> mClusters;
  private final RWLock mLock;
  private final Logger mLogger;

  private ACMClusterMap() {
    mLock = new RWLock();
    mActiveClusterNodes = new HashMap<>();
    mInactiveClusterNodes = new HashMap<>();
    mClusters = new HashMap<>();
    mLogger = new Logger();
  }

  public static ACMClusterMap getInstance() {
    return mInstance;
  }

  /// @remarks
  /// This method adds a CDSSXMLClusterNode for the given connectivity if none is known yet.
  /// It locates or creates the CDSSXMLCluster associated with the CN, initializes the CN
  /// and returns it. The project cache for this CN may still not be complete.
  AddSeedBundle addSeed(
      final String connectivityHost, final int connectivityPort)
      throws MSTRWebAPIException {

    // Resolved before taking the lock, so a slow lookup does not hold up the map.
    String resolvedAddress = CDSSXMLAdmin.resolveHostAddr(connectivityHost, connectivityPort, true);
    boolean isLocalhost = CDSSXMLAdmin.isLocalhost(connectivityHost, true);
    CDSSXMLClusterNode cn;
    try (
        var lock = mLock.GetWriteLock()
    ) {
      cn = getClusterNode(resolvedAddress, isLocalhost, connectivityHost, connectivityPort, ACTIVE_MODES.ACTIVE_AND_INACTIVE);
    }
    // A node found for this connectivity is reused only if portCompare accepts its port; otherwise
    // a new node is created below.
    if (cn != null && ACMSDKHelpers.portCompare(cn.getPort(), connectivityPort)) {
      boolean requestedProjectsExists;
      try {
        // Runs outside the lock. A failure here leaves the node in the map, but as inactive.
        requestedProjectsExists = cn.initialize(Optional.empty(), Optional.empty());
      } catch (MSTRWebAPIException e) {
        // The node can't be reached: mark it stopped and move it to the inactive nodes.
        cn.setIServerStatus(ClusterMemberInfo.CLUSTER_MEMBER_STATUS.STOPPED);
        try (
            var lock = mLock.GetWriteLock()
        ) {
          // Only an active node is moved; an already inactive node stays where it is.
          ACMClusterNode acmcn = mActiveClusterNodes.remove(cn);
          if (acmcn != null) {
            mInactiveClusterNodes.put(cn, acmcn);
          }
        }
        // create a new exception, make sure the original doesn't overwrite the cause.
        throw new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147208439, new String[]{connectivityHost}),
            -2147208439);
      }
      return new AddSeedBundle(cn, requestedProjectsExists);
    }
    // A throwaway node under a generated cluster name is initialized only to learn the cluster
    // name; it is never added to the map. This throws when that initialization fails, before
    // anything is added.
    String clusterName = hCreateAndInitNewClusterNode(connectivityHost, connectivityPort, true);
    ClusterMemberInfo newClusterMemberInfo;
    ACMCluster ownerCluster;
    ACMClusterNode newACMClusterNode;
    try (
        var lock = mLock.GetWriteLock()
    ) {
      newClusterMemberInfo = new ClusterMemberInfo(clusterName, connectivityHost, 1, connectivityPort, ClusterMemberInfo.CLUSTER_MEMBER_STATUS.EXECUTING);
      // Finds the cluster under that name, or creates one with connectivityPort.
      ownerCluster = hGetCluster(newClusterMemberInfo.clusterName, connectivityPort, CREATION_MODE.CREATE_IF_NOT_FOUND);
      newACMClusterNode = new ACMClusterNode(newClusterMemberInfo, ownerCluster.mCluster);
      newACMClusterNode.mClusterNode.setIServerStatus(ClusterMemberInfo.CLUSTER_MEMBER_STATUS.EXECUTING);
    }
    /* throws MSTRWebAPIException */
    boolean initialized = newACMClusterNode.mClusterNode.initialize(Optional.empty(), Optional.of(clusterName));
    try (
        var lock = mLock.GetWriteLock()
    ) {
      addClusterNode(newACMClusterNode, mActiveClusterNodes, mInactiveClusterNodes);
    }
    mLogger.logDump("addSeed");
    return new AddSeedBundle(newACMClusterNode.mClusterNode, initialized);
  }

  /**
   * A resolution failure does not abort. The node is built as STOPPED with no address, and
   * initialize decides whether to throw.
   */
  private static String hCreateAndInitNewClusterNode(final String connectivityHost, final int connectivityPort,
                                                     final boolean updateServerReportedName) throws MSTRWebAPIException {
    Optional<String> address;
    ClusterMemberInfo.CLUSTER_MEMBER_STATUS status = ClusterMemberInfo.CLUSTER_MEMBER_STATUS.EXECUTING;
    try {
      address = Optional.of(CDSSXMLAdmin.resolveHostAddr(connectivityHost, connectivityPort, updateServerReportedName));
    } catch (MSTRWebAPIException e) {
      status = ClusterMemberInfo.CLUSTER_MEMBER_STATUS.STOPPED;
      address = Optional.empty();
    }
    // The generated GUID only names the temporary cluster; the name returned is read back from the
    // node after initialize.
    CDSSXMLCluster tempCluster = new CDSSXMLCluster(ACMSDKHelpers.GenerateGUID(), connectivityPort);
    CDSSXMLClusterNode tempClusterNode = new CDSSXMLClusterNode(connectivityHost, address, connectivityPort, tempCluster, 0, status);
    /* throws MSTRWebAPIException */
    tempClusterNode.initialize(Optional.empty(), Optional.empty());
    return tempClusterNode.getClusterName();
  }

  /// @remarks
  /// This routine is to update a full cluster with all new member information.
  /// @param params:
  /// newClusterMembers, cluster members of one cluster.
  CDSSXMLCluster updateCluster(
      final Collection<ClusterMemberInfo> newClusterMembers, final int port)
      throws MSTRWebAPIException {
    return updateCluster(null, null, newClusterMembers, port);
  }

  /// @param params:
  /// clusterNodesAdded, If not null returns the created cluster nodes.
  /// clusterNodesRemoved, If not null returns the cluster nodes that were removed.
  /// newClusterMembers, The members of the cluster.
  /// port, The port on which the IServer is listening.
  /// @remarks
  /// Helper routine to update a full cluster with all new member information.
  private <TClusterNode extends IDSSXMLClusterNode> CDSSXMLCluster updateCluster(
      final Collection<TClusterNode> clusterNodesAdded,
      final Collection<TClusterNode> clusterNodesRemoved,
      final Collection<ClusterMemberInfo> newClusterMembers, final int port
  ) throws MSTRWebAPIException {
    ArrayList<CDSSXMLClusterNode> nodesToRemoveInfoFor = new ArrayList<>();
    Collection<ACMClusterNode> acmcnsToPopulate = new ArrayList<>();
    CDSSXMLCluster ownerCluster;
    try (
        var lock = mLock.GetWriteLock()
    ) {
      Collection<ClusterInfoNode> clusterInfoNodes = new ArrayList<>();
      // Matching, removal and re-insertion all run under one write lock, so readers see the old
      // cluster or the new one, not a mix.
      String clusterName = hMatchMemberInfosToExistingClusterNodes(clusterInfoNodes, newClusterMembers);
      // Prefer the port of an already known cluster node.
      int actualPort = port;
      // Only the first member is checked, and its port wins only if that member is already in the
      // map. Example: port 9000 is passed but the first member is known on 9001, so the cluster is
      // created with 9001.
      Optional<ClusterInfoNode> clusterInfoNode = clusterInfoNodes.stream().findFirst();
      if (clusterInfoNode.isPresent() && clusterInfoNode.get().mCDSSXMLClusterNode != null) {
        actualPort = clusterInfoNode.get().mCDSSXMLClusterNode.getPort();
      }
      Map<ACMClusterMapKey.Key, TClusterNode> oldClusterNodes =
          hRemoveCluster(clusterName != null ? clusterName : "", RETURN_REMOVED_NODES.YES);
      // The old entry was just removed, so this always creates a fresh CDSSXMLCluster. Kept nodes
      // are pointed at it by ACMClusterNode's updating constructor.
      ownerCluster = getCluster(clusterName, actualPort, CREATION_MODE.CREATE_IF_NOT_FOUND);
      hPutClusterNodesIntoMap(clusterNodesAdded, oldClusterNodes, clusterInfoNodes, ownerCluster, nodesToRemoveInfoFor, acmcnsToPopulate);
      if (clusterNodesRemoved != null) {
        clusterNodesRemoved.addAll(oldClusterNodes.values());
      }
    }
    // Socket clearing and initialization run after the lock is released, so network calls do not
    // block other map users. nodesToRemoveInfoFor holds the inactive nodes and acmcnsToPopulate
    // the active ones.
    for (CDSSXMLClusterNode cn : nodesToRemoveInfoFor) {
      cn.clearSocketConnections();
    }
    for (ACMClusterNode acmcn : acmcnsToPopulate) {
      try {
        acmcn.mClusterNode.initialize(Optional.of(acmcn.mClusterMemberInfo.member), Optional.of(acmcn.mClusterMemberInfo.clusterName));
      } catch (MSTRWebAPIException e) {
        // If the node can't be initialized, track it as inactive.
        addClusterNode(acmcn, mInactiveClusterNodes, mActiveClusterNodes);
      }
    }
    mLogger.logDump("updateCluster");
    return ownerCluster;
  }

  private static class ClusterInfoNode {
    final ClusterMemberInfo mClusterMemberInfo;
    final CDSSXMLClusterNode mCDSSXMLClusterNode;

    ClusterInfoNode(ClusterMemberInfo clusterMemberInfo, CDSSXMLClusterNode cn) {
      mClusterMemberInfo = clusterMemberInfo;
      mCDSSXMLClusterNode = cn;
    }
  }

  /**
   * Fills output with one entry per member, in member order, pairing each with its known node or
   * null. All members must name the same cluster, compared exactly with case included. No members
   * throws.
   */
  private String hMatchMemberInfosToExistingClusterNodes(
      final Collection<ClusterInfoNode> output,
      final Collection<ClusterMemberInfo> newClusterMembers) throws MSTRWebAPIException {
    String clusterName = null;
    for (ClusterMemberInfo memberInfo : newClusterMembers) {

      if (clusterName == null) {
        clusterName = memberInfo.clusterName;
      } else {
        if (!memberInfo.clusterName.equals(clusterName)) {
          throw new MSTRWebAPIException("All nodes don't belong to the same cluster.");
        }
      }

      ACMClusterNode acmcn = hGetClusterNode(memberInfo, ACTIVE_MODES.ACTIVE_AND_INACTIVE);
      if (acmcn == null) {
        output.add(new ClusterInfoNode(memberInfo, null));
      } else {
        output.add(new ClusterInfoNode(memberInfo, acmcn.mClusterNode));
      }
    }
    // A cluster without a name (no members) can't be updated.
    if (StringUtils.isEmpty(clusterName)) {
      throw new MSTRWebAPIException("The cluster has no nodes.");
    }
    return clusterName;
  }

  /// @param params:
  /// outClusterNodesAdded, If not null returns the created cluster nodes.
  /// inoutOldClusterNodes, The old cluster nodes; nodes that are kept are removed from it.
  /// @remarks
  /// Add the CDSSXMLClusterNodes to the cluster, as active or inactive nodes
  /// depending on their IServer status.
  private <TClusterNode extends IDSSXMLClusterNode> void hPutClusterNodesIntoMap(
      final Collection<TClusterNode> outClusterNodesAdded,
      final Map<ACMClusterMapKey.Key, TClusterNode> inoutOldClusterNodes,
      final Collection<ClusterInfoNode> inClusterInfoNodes,
      final CDSSXMLCluster ownerCluster,
      final Collection<CDSSXMLClusterNode> outClusterNodesToRemoveInfoFor,
      final Collection<ACMClusterNode> outAcmCnsToPopulate) {
    // Checked up front because every wrapper created below needs an owning cluster.
    if (ownerCluster == null) {
      throw new IllegalArgumentException("The IDSSXMLCluster may not be null.");
    }

    for (ClusterInfoNode node : inClusterInfoNodes) {
      if (node.mCDSSXMLClusterNode != null) {
        ACMClusterNode newACMClusterNode = new ACMClusterNode(node.mCDSSXMLClusterNode,
            node.mClusterMemberInfo, ownerCluster);
        // updateClusterNode returns the node in both branches, so every kept node is taken out of
        // the removed set.
        CDSSXMLClusterNode addedNode = updateClusterNode(newACMClusterNode, outClusterNodesToRemoveInfoFor, outAcmCnsToPopulate);
        // A kept node is not reported as removed.
        if (addedNode != null) {
          inoutOldClusterNodes.remove(node.mCDSSXMLClusterNode);
        }
      } else {
        ACMClusterNode newACMClusterNode = new ACMClusterNode(node.mClusterMemberInfo, ownerCluster);
        CDSSXMLClusterNode createdCN = updateClusterNode(newACMClusterNode, outClusterNodesToRemoveInfoFor, outAcmCnsToPopulate);
        if (outClusterNodesAdded != null) {
          // createdCN is never null, because updateClusterNode always returns the node.
          outClusterNodesAdded.add(createdCN.castT());
        }
      }
    }
  }

  /// @param params:
  /// acmcn, configured ACMClusterNode.
  /// outClusterNodesToRemoveInfoFor, Returns the inactive cluster nodes whose connections are to be cleared.
  /// outAcmCnsToPopulate, Returns the active cluster nodes to be initialized.
  /// @remarks
  /// Add or update the CDSSXMLClusterNode in the cluster map as an active or inactive node.
  /// This function will not initialize the cluster node with project information; that is
  /// left to the caller.
  private <TClusterNode extends IDSSXMLClusterNode> CDSSXMLClusterNode updateClusterNode(final ACMClusterNode acmcn,
      final Collection<CDSSXMLClusterNode> outClusterNodesToRemoveInfoFor,
      final Collection<ACMClusterNode> outAcmCnsToPopulate) {
    CDSSXMLClusterNode addedNode = null;

    // The global active/inactive split follows isInactive(), not the member status.
    if (!acmcn.mClusterNode.isInactive()) {
      outAcmCnsToPopulate.add(acmcn);
      addClusterNode(acmcn, mActiveClusterNodes, mInactiveClusterNodes);
      addedNode = acmcn.mClusterNode;
    } else {
      outClusterNodesToRemoveInfoFor.add(acmcn.mClusterNode);
    }

    // Reached only for inactive nodes, since the active branch already set addedNode.
    if (addedNode == null) {
      addClusterNode(acmcn, mInactiveClusterNodes, mActiveClusterNodes);
      addedNode = acmcn.mClusterNode;
    }

    // Set the canonical name and cluster name of the node if they are not
    // already set.
    acmcn.mClusterNode.setCanonicalNameIfNotSet(acmcn.mClusterMemberInfo.member);
    acmcn.mClusterNode.setClusterNameIfNotSet(acmcn.mClusterMemberInfo.clusterName);

    return addedNode;
  }

  private void addClusterNode(
      final ACMClusterNode acmcn,
      final Map<CDSSXMLClusterNode, ACMClusterNode> addMap,
      final Map<CDSSXMLClusterNode, ACMClusterNode> removeMap) {
    // This is reached from updateCluster and addSeed while the write lock is already held, so the
    // lock is taken again on the same thread.
    try (
        var lock = mLock.GetWriteLock()
    ) {
      // The node leaves both maps and every cluster before it is inserted again. This keeps
      // mProjectCounts at one count per node; re-adding without it would count the node's projects
      // twice.
      ACMClusterNode oldAcmcn1 = addMap.remove(acmcn.mClusterNode);
      if (oldAcmcn1 != null) {
        removeFromClustersMap(oldAcmcn1.mClusterName, acmcn.mClusterNode);
      }

      ACMClusterNode oldAcmcn2 = removeMap.remove(acmcn.mClusterNode);
      if (oldAcmcn2 != null) {
        removeFromClustersMap(oldAcmcn2.mClusterName, acmcn.mClusterNode);
      }

      addMap.put(acmcn.mClusterNode, acmcn);
      addToClustersMap(acmcn.mClusterNode, acmcn);
    }
  }

  /**
   * key may be a node or a ConnectivityKey, and the active map is tried first. Returns the removed
   * wrapper, or null when nothing matched.
   */
  private ACMClusterNode hRemoveClusterNode(final ACMClusterMapKey.Key key) {
    ACMClusterNode acmcn = null;
    try (
        var lock = mLock.GetWriteLock()
    ) {
      acmcn = mActiveClusterNodes.remove(key);
      if (acmcn == null) {
        acmcn = mInactiveClusterNodes.remove(key);
      }
      if (acmcn != null) {
        removeFromClustersMap(acmcn.mClusterName, key);
      }
      // Logged while the write lock is held; logDump takes the read lock inside it.
      mLogger.logDump("hRemoveClusterNode");
    }
    return acmcn;
  }

  private void addToClustersMap(final CDSSXMLClusterNode cn, final ACMClusterNode acmcn) {
    String clusterName = acmcn.mClusterName;
    // Creates the cluster entry from the node's own cluster when none exists under its name.
    ACMCluster acmCluster = mClusters.get(clusterName.toUpperCase());
    if (acmCluster == null) {
      acmCluster = new ACMCluster(acmcn.mCluster);
      mClusters.put(clusterName.toUpperCase(), acmCluster);
    }

    acmCluster.add(cn, acmcn);
  }

  /// @remarks
  /// Remove the CDSSXMLClusterNode from the cluster, and remove cluster
  /// information as needed.
  private void removeFromClustersMap(final String clusterName, final ACMClusterMapKey.Key key) {
    // Empty clusters are collected and removed after the loop, because removing from mClusters
    // while iterating its entry set would throw ConcurrentModificationException.
    Collection<String> clustersToRemove = new ArrayList<>();
    // Remove the cluster node from every cluster; the cluster name is not used.
    for (var entry : mClusters.entrySet()) {
      entry.getValue().remove(key);
      if (entry.getValue().isEmpty()) {
        clustersToRemove.add(entry.getKey().toUpperCase());
      }
    }

    // Remove the clusters that are empty after removing them from the cluster
    // node map.
    for (String clusterNameToRemove : clustersToRemove) {
      mClusters.remove(clusterNameToRemove);
    }
  }

  /// @param params:
  /// cn, An CN object with identifying connectivity information.
  /// @remarks
  /// Remove a cluster node from the cluster map.
  void removeClusterNode(final CDSSXMLClusterNode cn) {
    hRemoveClusterNode(cn);
  }

  /// @param params:
  /// connectivityHost, The host name for which a CN and cluster is associated with.
  /// connectivityPort, Server port.
  /// @remarks
  /// Remove a cluster node from the cluster map.
  void removeClusterNode(
      final String connectivityHost, final int connectivityPort) {
    hRemoveClusterNode(new ACMClusterMapKey.ConnectivityKey(connectivityHost, connectivityPort));
  }

  private enum RETURN_REMOVED_NODES { YES, NO }

  /// @param params:
  /// clusterName, The cluster to remove nodes from.
  /// @remarks
  /// Remove a cluster from the cluster map.
  <TClusterNode extends IDSSXMLClusterNode> Collection<TClusterNode> removeCluster(
      final String clusterName) {
    Map<ACMClusterMapKey.Key, TClusterNode> removedNodes = hRemoveCluster(clusterName, RETURN_REMOVED_NODES.YES);
    mLogger.logDump("removeCluster");
    return removedNodes.values();
  }

  private <TClusterNode extends IDSSXMLClusterNode> Map<ACMClusterMapKey.Key, TClusterNode> hRemoveCluster(
      final String clusterName, final RETURN_REMOVED_NODES output) {
    try (
        var lock = mLock.GetWriteLock()
    ) {
      Map<ACMClusterMapKey.Key, TClusterNode> removedNodes = new HashMap<>();
      // clusterName must not be null. An unknown name returns an empty map and changes nothing.
      ACMCluster acmCluster = mClusters.get(clusterName.toUpperCase());
      if (acmCluster == null) {
        return removedNodes;
      }

      // clear() empties the ACMCluster first. hRemoveClusterNode then finds it empty in
      // removeFromClustersMap and drops the cluster entry itself.
      for (CDSSXMLClusterNode cnToRemove : acmCluster.<CDSSXMLClusterNode>clear()) {
        if (output == RETURN_REMOVED_NODES.YES) {
          removedNodes.put(cnToRemove, cnToRemove.castT());
        }
        hRemoveClusterNode(cnToRemove);
      }

      // Still needed for a cluster with no nodes, where the loop never reaches
      // removeFromClustersMap.
      mClusters.remove(clusterName.toUpperCase());
      return removedNodes;
    }
  }

  /// @param params:
  /// connectivityHost, The connectivity host for the cluster node to retrieve.
  /// connectivityPort, The connectivity port for the cluster node to retrieve.
  /// @return
  /// A CDSSXMLClusterNode for the provided host and port, or null.
  /// @remarks
  /// Look for an CN object that has the same connectivity as specified.
  CDSSXMLClusterNode getClusterNode(
      final String connectivityHost, final int connectivityPort, final ACTIVE_MODES mode) {
    ACMClusterMapKey.ConnectivityKey key = new ACMClusterMapKey.ConnectivityKey(connectivityHost, connectivityPort);
    try (
        var lock = mLock.GetReadLock()
    ) {
      ACMClusterNode acmcn = hGetClusterNode(key, mode);
      return acmcn == null ? null : acmcn.mClusterNode;
    }
  }

  /// @param params:
  /// resolvedHost, The resolvedHost address of connectivityHost.
  /// isLocalhost, True if connectivityHost might actually be localhost.
  /// connectivityHost, The connectivity host for the cluster node to retrieve.
  /// connectivityPort, The connectivity port for the cluster node to retrieve.
  /// @return
  /// A CDSSXMLClusterNode for the provided host and port, or null.
  /// @remarks
  /// Look for an CN object that has the same connectivity as specified.
  CDSSXMLClusterNode getClusterNode(
      final String resolvedHost, final boolean isLocalhost, final String connectivityHost, final int connectivityPort,
      final ACTIVE_MODES mode) {
    ACMClusterMapKey.ConnectivityKey key = new ACMClusterMapKey.ConnectivityKey(resolvedHost, isLocalhost, connectivityHost, connectivityPort);
    try (
        var lock = mLock.GetReadLock()
    ) {
      ACMClusterNode acmcn = hGetClusterNode(key, mode);
      return acmcn == null ? null : acmcn.mClusterNode;
    }
  }

  /// @param params:
  /// cn, A cluster node containing host and port.
  /// @return
  /// A CDSSXMLClusterNode for the provided host and port, or null.
  /// @remarks
  /// Look for an CN object that has the same connectivity as the provided CN.
  CDSSXMLClusterNode getClusterNode(
      final CDSSXMLClusterNode cn, final ACTIVE_MODES mode) {
    try (
        var lock = mLock.GetReadLock()
    ) {
      ACMClusterNode acmcn = hGetClusterNode(cn, mode);
      return acmcn == null ? null : acmcn.mClusterNode;
    }
  }

  /// @param params:
  /// clusterMemberInfo, A ClusterMemberInfo storing cluster node address and port.
  /// @return
  /// A CDSSXMLClusterNode matching the cluster member info, or null.
  /// @remarks
  /// Look for a CN that matches the host and port contained in the
  /// ClusterMemberInfo.
  CDSSXMLClusterNode getClusterNode(
      final ClusterMemberInfo clusterMemberInfo, final ACTIVE_MODES mode) {
    try (
        var lock = mLock.GetReadLock()
    ) {
      ACMClusterNode acmcn = hGetClusterNode(clusterMemberInfo, mode);
      return acmcn == null ? null : acmcn.mClusterNode;
    }
  }

  private ACMClusterNode hGetClusterNode(
      final ACMClusterMapKey.Key key, final ACTIVE_MODES mode) {
    switch (mode) {
      case ACTIVE:
        return mActiveClusterNodes.get(key);
      case INACTIVE:
        return mInactiveClusterNodes.get(key);
      case ACTIVE_AND_INACTIVE:
      default: {
          ACMClusterNode acmcn = mActiveClusterNodes.get(key);
          if (acmcn == null) {
            acmcn = mInactiveClusterNodes.get(key);
          }
          return acmcn;
        }
    }
  }

  /// @param params:
  /// sessionIds, The sessions whose cluster nodes get their load adjusted.
  /// action, The action to take regarding the load adjustment.
  /// @remarks
  /// Adjust the AdjustedLoad for the CDSSXMLClusterNodes noted by the
  /// cluster node hostname and port of the sessions.
  void rectifyLoad(final Collection<IDSSXMLSessionId> sessionIds, final SESSION_ACTION action) {
    // Any action other than CREATED counts as -1.
    final int adjust = action == SESSION_ACTION.CREATED ? 1 : -1;
    // Sessions are summed per host and port first, so each node is adjusted once. Example: three
    // CLOSED sessions on one host and port give a single adjustment of -3.
    Map<ACMClusterMapKey.Key, Integer> loadRectifications = new HashMap<>();
    for (IDSSXMLSessionId sessionId : sessionIds) {
      ACMClusterMapKey.ConnectivityKey key = new ACMClusterMapKey.ConnectivityKey(sessionId.getIServerNodeName(), sessionId.getPort());
      Integer loadRectification = loadRectifications.get(key);
      if (loadRectification == null) {
        loadRectifications.put(key, adjust);
      } else {
        loadRectifications.put(key, loadRectification + adjust);
      }
    }

    try (
        var lock = mLock.GetWriteLock()
    ) {
      for (var entry : loadRectifications.entrySet()) {
        // Every key put above is a ConnectivityKey, so the cast holds.
        ACMClusterMapKey.ConnectivityKey key = (ACMClusterMapKey.ConnectivityKey) entry.getKey();
        Integer loadRectification = entry.getValue();
        ACMClusterNode acmcn = hGetClusterNode(key, ACTIVE_MODES.ACTIVE_AND_INACTIVE);
        // Sessions for nodes no longer in the map are ignored.
        if (acmcn != null) {
          acmcn.rectifyLoad(loadRectification);
        }
      }
    }
  }

  void rectifyLoad(IDSSXMLSessionId sessionId, SESSION_ACTION action) {
    Collection<IDSSXMLSessionId> sessionIds = new ArrayList<>();
    sessionIds.add(sessionId);
    rectifyLoad(sessionIds, action);
  }

  /// @param params:
  /// cn, An _CN representation from the cluster map.
  /// mode, Whether inactive or active projects are to be returned.
  /// @return
  /// A collection of MSIProjectStruct structures for the specified
  /// cluster node.
  /// @remarks
  /// Get projects located on an IServer.
  Collection<MsiProjectStruct> getProjectsOnClusterNode(
      final CDSSXMLClusterNode cn, final ACTIVE_MODES mode) {
    try (
        var mutex = mLock.GetReadLock()
    ) {
      // The mode filters projects only; the node is looked up among active and inactive nodes
      // alike. An unknown node gives an empty list.
      ACMClusterNode acmcn = hGetClusterNode(cn, ACTIVE_MODES.ACTIVE_AND_INACTIVE);
      return acmcn == null ? new ArrayList<>() : acmcn.getProjectStructs(mode);
    }
  }

  /// @param params:
  /// cn, An _CN representation from the cluster map.
  /// projectName, The name or id of the project.
  /// @return
  /// The status of the passed in project on the CN, or -1 if it is unknown.
  /// @remarks
  /// Get the status of a project on a CN.
  int getProjectStatusOnClusterNode(
      final CDSSXMLClusterNode cn, final String projectName) {
    try (
        var lock = mLock.GetReadLock()
    ) {
      ACMClusterNode acmcn = hGetClusterNode(cn, ACTIVE_MODES.ACTIVE_AND_INACTIVE);
      // -1 when the node is unknown or the project isn't on it.
      return acmcn == null ? -1 : acmcn.getProjectStatus(projectName);
    }
  }

  /// @param params:
  /// nodeName1, The name of one node.
  /// port1, Server port of the first node.
  /// nodeName2, The name of another node.
  /// port2, Server port of the second node.
  /// @return
  /// True if both Cluster Nodes belong to the same cluster. Returns false
  /// if nodes are null or do not belong to the same cluster.
  /// @remarks
  /// helper function that checks if two cluster names belong to the same cluster.
  boolean sameCluster(
      final String nodeName1, final int port1,
      final String nodeName2, final int port2) {
    CDSSXMLClusterNode cn1 = null;
    CDSSXMLClusterNode cn2 = null;
    // Both lookups share one read lock so they see the same state; getClusterNode takes the read
    // lock again inside.
    try (
        var lock = mLock.GetReadLock()
    ) {
      cn1 = getClusterNode(nodeName1, port1, ACTIVE_MODES.ACTIVE_AND_INACTIVE);
      cn2 = getClusterNode(nodeName2, port2, ACTIVE_MODES.ACTIVE_AND_INACTIVE);
    }
    return sameCluster(cn1, cn2);
  }

  /// @param params:
  /// node1, A CDSSXMLClusterNode.
  /// node2, A CDSSXMLClusterNode.
  /// @return
  /// True if both Cluster Nodes belong to the same cluster.
  /// @remarks
  /// helper function that checks if two cluster names belong to the same cluster.
  boolean sameCluster(final CDSSXMLClusterNode node1, final CDSSXMLClusterNode node2) {
    if (node1 == null || node2 == null) {
      return false;
    }
    // Nodes compare by their owner clusters' equals.
    return node1.GetCluster().equals(node2.GetCluster());
  }

  /// @param params:
  /// clusterName, The identifier of the cluster to return.
  /// @return
  /// An CDSSXMLCluster for the specified cluster id.
  CDSSXMLCluster getCluster(
      final String clusterName,
      final int defaultPort,
      final CREATION_MODE mode) throws MSTRWebAPIException {
    return hGetCluster(clusterName, defaultPort, mode).mCluster;
  }

  private ACMCluster hGetCluster(
      final String clusterName,
      final int defaultPort,
      final CREATION_MODE mode) throws MSTRWebAPIException {
    // Creating needs the write lock, while a plain lookup only needs the read lock. defaultPort is
    // used only when a cluster is created.
    if (mode == CREATION_MODE.CREATE_IF_NOT_FOUND) {
      try (
          var lock = mLock.GetWriteLock()
      ) {
        ACMCluster acmCluster = mClusters.get(clusterName.toUpperCase());
        if (acmCluster == null) {
          CDSSXMLCluster cluster = new CDSSXMLCluster(clusterName, defaultPort);
          acmCluster = new ACMCluster(cluster);
          mClusters.put(clusterName.toUpperCase(), acmCluster);
        }
        return acmCluster;
      }
    } else {
      try (
          var lock = mLock.GetReadLock()
      ) {
        ACMCluster acmCluster = mClusters.get(clusterName.toUpperCase());
        if (acmCluster == null) {
          // Without creation, a missing cluster becomes an exception, never null.
          throw new MSTRWebAPIException("ClusterName is invalid: " + clusterName);
        }
        return acmCluster;
      }
    }
  }

  /// @param params:
  /// connectivityHost, The connectivity host for the cluster node to retrieve.
  /// connectivityPort, The connectivity port for the cluster node to retrieve.
  /// @return
  /// A CDSSXMLCluster for the provided host and port; throws if there is none.
  /// @remarks
  /// Look for a CDSSXMLCluster that has a CDSSXMLClusterNode with
  /// the same connectivity as the specified parameters.
  CDSSXMLCluster getCluster(
      final String connectivityHost, final int connectivityPort) throws MSTRWebAPIException {
    try (
        var lock = mLock.GetReadLock()
    ) {
      ACMClusterNode acmcn = hGetClusterNode(new ACMClusterMapKey.ConnectivityKey(connectivityHost, connectivityPort), ACTIVE_MODES.ACTIVE_AND_INACTIVE);
      if (acmcn == null) {
        throw new MSTRWebAPIException("The cluster doesn't exist for: " + connectivityHost);
      }
      return acmcn.mCluster;
    }
  }

  /// @param params:
  /// connectivityHost, The connectivity host for the cluster node to retrieve.
  /// connectivityPort, The connectivity port for the cluster node to retrieve.
  /// modeCluster, The modes of nodes to include in all the projects of a cluster.
  /// modeProjects, The mode of projects to return as part of a cluster.
  /// @return
  /// A collection of tuples containing the all project id and name pairs in a cluster.
  /// @remarks
  /// Look for a CDSSXMLCluster that has a CDSSXMLClusterNode with
  /// the same connectivity as the specified parameters.
  Map<String, String> getAllPidsInCluster(
      final String connectivityHost, final int connectivityPort,
      final ACTIVE_MODES modeCluster, final ACTIVE_MODES modeProjects) {
    try (
        var lock = mLock.GetReadLock()
    ) {
      // modeCluster limits which node map is searched; with ACTIVE, an inactive node gives an
      // empty result. modeProjects then filters the projects of the whole cluster.
      ACMClusterNode acmcn = hGetClusterNode(new ACMClusterMapKey.ConnectivityKey(connectivityHost, connectivityPort), modeCluster);
      if (acmcn != null) {
        // The cluster is found through the node's owner cluster name, upper-cased like every key.
        ACMCluster acmCluster = mClusters.get(acmcn.mCluster.getClusterName().toUpperCase());
        return acmCluster == null ? new HashMap<>() : acmCluster.getAllPids(modeProjects);
      }
    }
    return new HashMap<>();
  }

  /// @param params:
  /// connectivityHost, The connectivity host for the cluster node to retrieve.
  /// connectivityPort, The connectivity port for the cluster node to retrieve.
  /// mode, The mode of projects to include.
  /// @return
  /// A collection of tuples containing the all project id and name pairs on a cluster node.
  /// @remarks
  /// Look for a CDSSXMLClusterNode with the same connectivity as the
  /// specified parameters.
  Map<String, String> getAllPidsOnNode(
      final String connectivityHost, final int connectivityPort, final ACTIVE_MODES mode) {
    try (
        var lock = mLock.GetReadLock()
    ) {
      // Here mode filters projects only; the node may be active or inactive.
      ACMClusterNode acmcn = hGetClusterNode(new ACMClusterMapKey.ConnectivityKey(connectivityHost, connectivityPort), ACTIVE_MODES.ACTIVE_AND_INACTIVE);
      if (acmcn != null) {
        return acmcn.getAllPids(mode);
      }
    }
    return new HashMap<>();
  }

  /// @param params:
  /// clusterName, The name of the cluster.
  /// mode, Whether inactive or active cluster nodes are to be returned.
  /// @remarks
  /// Gets nodes for a cluster.
  <TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> getCluster(
      final String clusterName, final ACTIVE_MODES mode) {
    List<TClusterNode> cluster = new ArrayList<TClusterNode>();
    // A null or empty name gives an empty list instead of failing on toUpperCase.
    if (clusterName == null || clusterName.isEmpty()) {
      return cluster;
    }
    // The set drops duplicates, and the list order follows the set, so it is unspecified.
    Set<TClusterNode> clusterSet = new HashSet<>();
    try (
        var lock = mLock.GetReadLock()
    ) {
      ACMCluster acmCluster = mClusters.get(clusterName.toUpperCase());
      if (acmCluster != null) {
        if (mode == ACTIVE_MODES.ACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
          for (var entry : acmCluster.mActiveACMClusterNodes.entrySet()) {
            clusterSet.add(entry.getValue().mClusterNode.castT());
          }
        }

        if (mode == ACTIVE_MODES.INACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
          for (var entry : acmCluster.mInactiveACMClusterNodes.entrySet()) {
            clusterSet.add(entry.getValue().mClusterNode.castT());
          }
        }
      }
    }
    cluster.addAll(clusterSet);
    return cluster;
  }

  /// @return
  /// Returns a T for the clusters.
  /// @remarks
  /// Gets all cluster objects.
  <TCluster extends IDSSXMLCluster> Collection<TCluster> getAllClusters() {
    Set<TCluster> clusters = new HashSet<>();
    try (
        var lock = mLock.GetReadLock()
    ) {
      for (ACMCluster acmCluster : mClusters.values()) {
        clusters.add(acmCluster.mCluster.castT());
      }
    }
    return clusters;
  }

  /// @param params:
  /// mode, Whether inactive or active CNs are to be returned.
  /// @remarks
  /// Gets all cluster nodes from the cluster map. Avoid using when possible.
  <TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> getClusterNodes(
      final ACTIVE_MODES mode) {
    // A node is in at most one of the two maps; the set still guards against duplicates. Order is
    // unspecified.
    Set<TClusterNode> tempMap = new HashSet<>();
    try (
        var lock = mLock.GetReadLock()
    ) {
      if (mode == ACTIVE_MODES.ACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
        for (ACMClusterNode acmcn : mActiveClusterNodes.values()) {
          tempMap.add(acmcn.mClusterNode.castT());
        }
      }
      if (mode == ACTIVE_MODES.INACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
        for (ACMClusterNode acmcn : mInactiveClusterNodes.values()) {
          tempMap.add(acmcn.mClusterNode.castT());
        }
      }
    }
    return new ArrayList<>(tempMap);
  }

  <TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> getClusterNodes(
      final String clusterName, final SORT sort, final ACTIVE_MODES mode) {
    return getClusterNodes(clusterName, null, sort, mode);
  }

  <TClusterNode extends IDSSXMLClusterNode> Collection<TClusterNode> getClusterNodes(
      final String clusterName, final ACTIVE_MODES mode) {
    // An empty project name means every node of the cluster.
    return getClusterNodes(clusterName, "", mode);
  }

  <TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> getClusterNodes(
      final String clusterName, final String projectId,
      final SORT sort, final ACTIVE_MODES mode) {
    List<CDSSXMLClusterNode> cluster = new ArrayList<>();

    try (
        var lock = mLock.GetReadLock()
    ) {
      // clusterName must not be null.
      ACMCluster acmCluster = mClusters.get(clusterName.toUpperCase());
      if (acmCluster != null) {
        // Unsorted results are returned straight from the cluster. Only SORT_BY_LOAD copies and
        // sorts, after the lock is released.
        if (sort == SORT.SORT_BY_LOAD) {
          cluster = acmCluster.getClusterNodes(projectId, mode);
        } else {
          return acmCluster.getClusterNodes(projectId, mode);
        }
      }
    }

    List<TClusterNode> castCluster = new ArrayList<>();
    if (cluster.isEmpty()) {
      return castCluster;
    }

    // Ascending by adjusted load, so the least loaded node comes first. Example: loads 5, 2, 9
    // sort as 2, 5, 9.
    Collections.sort(cluster, DSSXMLClusterNodeComparator.sComparator);
    for (CDSSXMLClusterNode cn : cluster) {
      castCluster.add(cn.castT());
    }
    return castCluster;
  }

  <TClusterNode extends IDSSXMLClusterNode> Collection<TClusterNode> getClusterNodes(
      final String clusterName, final String projectName,
      final ACTIVE_MODES mode) {
    try (
        var lock = mLock.GetReadLock()
    ) {
      ACMCluster acmCluster = mClusters.get(clusterName.toUpperCase());
      if (acmCluster != null) {
        return acmCluster.getClusterNodes(projectName, mode);
      }
    }
    return new ArrayList<>();
  }

  /// @remarks
  /// Removes all stored information.
  void clear() {
    // Clears the global maps and cluster entries; node objects and their connections are not
    // touched.
    try (
        var lock = mLock.GetWriteLock()
    ) {
      mActiveClusterNodes.clear();
      mInactiveClusterNodes.clear();
      mClusters.clear();
    }
  }

  /**
   * Result of addSeed: the node and the boolean its initialize call returned.
   */
  static class AddSeedBundle {
    public final CDSSXMLClusterNode mClusterNode;
    public final boolean mInitialized;

    AddSeedBundle(CDSSXMLClusterNode clusterNode, boolean initialized) {
      mClusterNode = clusterNode;
      mInitialized = initialized;
    }
  }

  static class DSSXMLClusterNodeComparator implements Comparator<CDSSXMLClusterNode> {
    static final DSSXMLClusterNodeComparator sComparator = new DSSXMLClusterNodeComparator();

    @Override
    public int compare(CDSSXMLClusterNode o1, CDSSXMLClusterNode o2) {
      // Negative when o1 has the lower adjusted load.
      return (int) (o1.getAdjustedLoad() - o2.getAdjustedLoad());
    }
  }

  enum ACTIVE_MODES { ACTIVE, INACTIVE, ACTIVE_AND_INACTIVE }
  enum SESSION_ACTION { CREATED, CLOSED }
  enum CREATION_MODE { DO_NOT_CREATE_IF_NOT_FOUND, CREATE_IF_NOT_FOUND }
  enum SORT { NO_SORT, SORT_BY_LOAD };

  /// <summary>
  /// Wrapper for a CDSSXMLClusterNode in the cluster map. This wrapper helps store
  /// information needed by the cluster map specifically for projects.
  /// </summary>
  private static class ACMClusterNode {
    final String mClusterName;
    final ClusterMemberInfo mClusterMemberInfo;
    private final CDSSXMLClusterNode mClusterNode;
    private final CDSSXMLCluster mCluster;
    private final BiMap<String, String> mActiveProjects;
    private final BiMap<String, String> mInactiveProjects;
    /**
     * Project id to struct, split like mActiveProjects by ACMSDKHelpers.isProjectActive.
     */
    private final Map<String, MsiProjectStruct> mActiveProjectStructs;
    private final Map<String, MsiProjectStruct> mInactiveProjectStructs;

    /// @param params:
    /// clusterMemberInfo, A ClusterMemberInfo.
    /// cluster, Cluster that the CN belongs to.
    /// @remarks
    /// Construct the wrapper with a new CDSSXMLClusterNode.
    private ACMClusterNode(ClusterMemberInfo clusterMemberInfo,
                                   CDSSXMLCluster cluster) {
      if (clusterMemberInfo == null) {
        throw new IllegalArgumentException("The ClusterMemberInfo may not be null.");
      }
      if (cluster == null) {
        throw new IllegalArgumentException("The IDSSXMLCluster may not be null.");
      }
      mClusterName = clusterMemberInfo.clusterName;
      mClusterMemberInfo = clusterMemberInfo;
      mActiveProjects = new BiMap<>();
      mInactiveProjects = new BiMap<>();
      mActiveProjectStructs = new HashMap<>();
      mInactiveProjectStructs = new HashMap<>();
      // createClusterNode reads the cluster from its parameter, so it can run before mCluster is
      // assigned.
      mClusterNode = createClusterNode(clusterMemberInfo, cluster);
      mCluster = cluster;
    }

    /// @param params:
    /// clusterNode, An existing CDSSXMLClusterNode.
    /// clusterMemberInfo, A ClusterMemberInfo.
    /// cluster, Cluster that the CN belongs to.
    /// @remarks
    /// Construct the wrapper for an existing CDSSXMLClusterNode and update it.
    private ACMClusterNode(CDSSXMLClusterNode clusterNode,
                                   ClusterMemberInfo clusterMemberInfo,
                                   CDSSXMLCluster cluster) {
      if (clusterMemberInfo == null) {
        throw new IllegalArgumentException("The ClusterMemberInfo may not be null.");
      }
      if (clusterNode == null) {
        throw new IllegalArgumentException("The IDSSXMLClusterNode may not be null.");
      }
      if (cluster == null) {
        throw new IllegalArgumentException("The IDSSXMLCluster may not be null.");
      }
      mActiveProjects = new BiMap<>();
      mInactiveProjects = new BiMap<>();
      mActiveProjectStructs = new HashMap<>();
      mInactiveProjectStructs = new HashMap<>();
      mClusterName = clusterMemberInfo.clusterName;
      mClusterMemberInfo = clusterMemberInfo;
      mClusterNode = clusterNode;
      // Overwrites the node's cluster name, load and status from the member info, and makes
      // cluster its owner. This uses the parameter, so it can run before mCluster is set.
      updateClusterNode(clusterMemberInfo, cluster);
      mCluster = cluster;
    }

    /// @param params:
    /// projects, Contains projects to populate in the cluster map.
    /// @remarks
    /// Populate projects in an ACMClusterNode.
    private void fillProjects(final MsiProjectStruct[] projects) {
      for (MsiProjectStruct project : projects) {
        if (ACMSDKHelpers.isProjectActive(project)) {
          mActiveProjects.addT1(project.mID, project.mName);
          mActiveProjectStructs.put(project.mID, project);
        } else {
          mInactiveProjects.addT1(project.mID, project.mName);
          mInactiveProjectStructs.put(project.mID, project);
        }
      }
    }

    /// @param params:
    /// mode, A mode of the projects to retrieve.
    /// @remarks
    /// Retrieve project information as stored by an ACMClusterNode.
    private Collection<MsiProjectStruct> getProjectStructs(
        final ACTIVE_MODES mode) {
      List<MsiProjectStruct> projects = new ArrayList<>();
      if (mode == ACTIVE_MODES.ACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
        projects.addAll(mActiveProjectStructs.values());
      }

      if (mode == ACTIVE_MODES.INACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
        projects.addAll(mInactiveProjectStructs.values());
      }

      return projects;
    }

    /// @param params:
    /// projName, name or id of the project to retrieve the status from.
    /// @remarks
    /// Retrieve project information as stored by an ACMClusterNode.
    private int getProjectStatus(final String projName) {
      String projectId = getProjectId(projName);
      if (projectId == null) {
        return -1;
      }

      MsiProjectStruct project = mActiveProjectStructs.get(projectId);
      if (project == null) {
        project = mInactiveProjectStructs.get(projectId);
      }

      // -1 when the id is known but no struct is stored for it.
      return project == null ? -1 : project.getStatus();
    }

    /// @param params:
    /// nameOrId, name or id of the project to retrieve the id from.
    /// @remarks
    /// Retrieve project id from the cluster map.  Will return the ID if it is passed in.
    /// This method will return null if the project is not found.
    private String getProjectId(final String nameOrId) {
      // Check the active projects for a match first.
      if (mActiveProjects.getByT1(nameOrId) != null) {
        return nameOrId;
      }

      // Check the inactive projects for a match.
      if (mInactiveProjects.getByT1(nameOrId) != null) {
        return nameOrId;
      }

      // Only reached when nameOrId is no known id. A string that is both an id and another
      // project's name resolves as the id.
      String projectId = mActiveProjects.getByT2(nameOrId);
      if (projectId == null) {
        projectId = mInactiveProjects.getByT2(nameOrId);
      }
      return projectId;
    }

    /// @param params:
    /// memberInfo, Cluster member information to populate a CDSSXMLClusterNode.
    /// @remarks
    /// Create a new cluster node.
    private CDSSXMLClusterNode createClusterNode(ClusterMemberInfo memberInfo,
                                              CDSSXMLCluster cluster) {
      Optional<String> address;
      ClusterMemberInfo.CLUSTER_MEMBER_STATUS status = memberInfo.status;
      try {
        // A name that can't be resolved still yields a node, marked STOPPED with no address.
        address = Optional.of(CDSSXMLAdmin.resolveHostAddr(memberInfo.member, memberInfo.port, true));
      } catch (MSTRWebAPIException e) {
        status = ClusterMemberInfo.CLUSTER_MEMBER_STATUS.STOPPED;
        address = Optional.empty();
      }
      CDSSXMLClusterNode newCn = new CDSSXMLClusterNode(memberInfo.member, address, memberInfo.port,
          cluster, memberInfo.load.get(), status);
      // projInfo may be null; the node then starts without projects.
      if (memberInfo.projInfo != null) {
        fillProjects(memberInfo.projInfo);
      }
      return newCn;
    }

    /// @param params:
    /// memberInfo, Cluster member information to populate a CDSSXMLClusterNode.
    /// @remarks
    /// Update information to an existing CDSSXMLClusterNode from a new
    /// ClusterMemberInfo structure.
    private void updateClusterNode(
        final ClusterMemberInfo memberInfo, final CDSSXMLCluster cluster) {
      // Sets the cluster name unconditionally, unlike the map's setClusterNameIfNotSet call.
      mClusterNode.setClusterName(memberInfo.clusterName);
      if (memberInfo.projInfo != null) {
        fillProjects(memberInfo.projInfo);
      }
      mClusterNode.setLoad(memberInfo.load.get());
      mClusterNode.setIServerStatus(memberInfo.status);
      mClusterNode.setOwnerCluster(cluster);
    }

    /// @param params:
    /// mode, A mode of the projects to retrieve.
    /// @remarks
    /// Retrieves the project ids and names in a cluster node in the cluster map.
    private Map<String, String> getAllPids(
        final ACTIVE_MODES mode) {
      Map<String, String> allPids = new HashMap<>();
      if (mode == ACTIVE_MODES.ACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
        // Inactive entries are added second, so for an id in both lists the inactive name wins.
        for (Map.Entry<String, String> entry : mActiveProjects.entrySet()) {
          allPids.put(entry.getKey(), entry.getValue());
        }
      }

      if (mode == ACTIVE_MODES.INACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
        for (Map.Entry<String, String> entry : mInactiveProjects.entrySet()) {
          allPids.put(entry.getKey(), entry.getValue());
        }
      }

      return allPids;
    }

    /// @param params:
    /// adjust, The amount by which the load is adjusted.
    /// @remarks
    /// Adjust the AdjustedLoad for a CDSSXMLClusterNode as well as the backing
    /// ClusterMemberInfo.
    private void rectifyLoad(final int adjust) {
      // Keeps the member info's load and the node's load moving by the same amount.
      mClusterMemberInfo.load.addAndGet(adjust);
      mClusterNode.rectifyLoad(adjust);
    }
  }

  /// <summary>
  /// Wrapper to hold information for an CDSSXMLCluster in the cluster map.
  /// </summary>
  private static class ACMCluster {
    final CDSSXMLCluster mCluster;
    final Map<CDSSXMLClusterNode, ACMClusterNode> mActiveACMClusterNodes;
    final Map<CDSSXMLClusterNode, ACMClusterNode> mInactiveACMClusterNodes;
    /**
     * Project id to the nodes of this cluster carrying it; empty node sets are removed.
     */
    final Map<String, Map<CDSSXMLClusterNode, ACMClusterNode>> mClusterNodesByProjectId;
    /**
     * T1 is the project id and T2 the name, as getProjectId reads them.
     */
    final BiMap<String, String> mActiveProjects;
    final BiMap<String, String> mInactiveProjects;
    /**
     * Project id to the number of this cluster's nodes carrying it; see addToProjects.
     */
    final Map<String, Integer> mProjectCounts;

    private ACMCluster(final CDSSXMLCluster cluster) {
      if (cluster == null) {
        throw new IllegalArgumentException("The IDSSXMLCluster may not be null or empty.");
      }
      mCluster = cluster;
      mActiveACMClusterNodes = new HashMap<>();
      mInactiveACMClusterNodes = new HashMap<>();
      mClusterNodesByProjectId = new HashMap<>();
      mActiveProjects = new BiMap<>();
      mInactiveProjects = new BiMap<>();
      mProjectCounts = new HashMap<>();
    }

    /// @param params:
    /// project, Project id or name
    /// @remarks
    /// Retrieve project id from the cluster map.  Returns null if the project is not found.
    private String getProjectId(final String project) {
      // Check the active projects for a match first.
      if (mActiveProjects.getByT1(project) != null) {
        return project;
      }

      // Check the inactive projects for a match.
      if (mInactiveProjects.getByT1(project) != null) {
        return project;
      }

      String projectId = mActiveProjects.getByT2(project);
      if (projectId == null) {
        projectId = mInactiveProjects.getByT2(project);
      }
      return projectId;
    }

    /// @param params:
    /// projectName, The project the nodes must have; if empty, all nodes are considered.
    /// mode, The mode of nodes to retrieve.
    /// @remarks
    /// Returns a list of the CNs in the cluster matching the mode.
    private <TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> getClusterNodes(
        final String projectName, final ACTIVE_MODES mode) {
      List<TClusterNode> cluster = new ArrayList<>();

      // With a project, nodes come from the project mapping and are filtered by member status.
      // Without one, they come from the active and inactive maps.
      if (!StringUtils.isEmpty(projectName)) {
        // A string matching an id is taken as the id before any name match, and active projects
        // are checked before inactive ones.
        String projectId = getProjectId(projectName);
        if (projectId == null) {
          return cluster;
        }
        Map<CDSSXMLClusterNode, ACMClusterNode> projectNodeMapping = mClusterNodesByProjectId.get(projectId);
        if (projectNodeMapping == null) {
          return cluster;
        }
        for (ACMClusterNode acmcn : projectNodeMapping.values()) {
          if (mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
            cluster.add(acmcn.mClusterNode.castT());
          } else {
            // Filtered by member status, not by which map holds the node.
            boolean isRunning = acmcn.mClusterMemberInfo.status == ClusterMemberInfo.CLUSTER_MEMBER_STATUS.EXECUTING;
            if ((isRunning && mode == ACTIVE_MODES.ACTIVE)
                || (!isRunning && mode == ACTIVE_MODES.INACTIVE)) {
              cluster.add(acmcn.mClusterNode.castT());
            }
          }
        }
      } else {
        if (mode == ACTIVE_MODES.ACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
          for (ACMClusterNode acmcn : mActiveACMClusterNodes.values()) {
            cluster.add(acmcn.mClusterNode.castT());
          }
        }
        if (mode == ACTIVE_MODES.INACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
          for (ACMClusterNode acmcn : mInactiveACMClusterNodes.values()) {
            cluster.add(acmcn.mClusterNode.castT());
          }
        }
      }

      return cluster;
    }

    /// @remarks
    /// Checks if the ACMCluster has any CNs referenced by it.
    private boolean isEmpty() {
      // removeFromClustersMap uses this to drop clusters with no nodes left.
      return mActiveACMClusterNodes.isEmpty() && mInactiveACMClusterNodes.isEmpty();
    }

    /// @remarks
    /// Remove all CNs internally referenced by the cluster.
    private <TClusterNode extends IDSSXMLClusterNode> Set<TClusterNode> clear() {
      Set<TClusterNode> removedNodes = new HashSet<>();
      // Entries are removed through the iterators, which lets the loop remove while iterating.
      // Returns every node that was in either map.
      Iterator<Map.Entry<CDSSXMLClusterNode, ACMClusterNode>> activeIt = mActiveACMClusterNodes.entrySet().iterator();
      while (activeIt.hasNext()) {
        Map.Entry<CDSSXMLClusterNode, ACMClusterNode> entry = activeIt.next();
        activeIt.remove();
        removedNodes.add(entry.getValue().mClusterNode.castT());
      }
      Iterator<Map.Entry<CDSSXMLClusterNode, ACMClusterNode>> inactiveIt = mInactiveACMClusterNodes.entrySet().iterator();
      while (inactiveIt.hasNext()) {
        Map.Entry<CDSSXMLClusterNode, ACMClusterNode> entry = inactiveIt.next();
        inactiveIt.remove();
        removedNodes.add(entry.getValue().mClusterNode.castT());
      }
      mClusterNodesByProjectId.clear();
      return removedNodes;
    }

    /// @param params:
    /// cn, A CDSSXMLClusterNode to add to the cluster.
    /// acmcn, An ACMClusterNode wrapper to add to the cluster.
    /// @remarks
    /// Add the given CDSSXMLClusterNode to the cluster.
    private void add(final CDSSXMLClusterNode cn, final ACMClusterNode acmcn) {
      // Within a cluster, active means the member status is EXECUTING. This can differ from the
      // node's isInactive(), which drives the global maps. An existing entry for the same node is
      // replaced.
      if (acmcn.mClusterMemberInfo.status == ClusterMemberInfo.CLUSTER_MEMBER_STATUS.EXECUTING) {
        mActiveACMClusterNodes.put(acmcn.mClusterNode, acmcn);
      } else {
        mInactiveACMClusterNodes.put(acmcn.mClusterNode, acmcn);
      }

      addToProjectsToNodes(acmcn.mClusterNode, acmcn);
    }

    /// @param params:
    /// key, The key of a CDSSXMLClusterNode to remove from the cluster.
    /// @remarks
    /// Remove the given CDSSXMLClusterNode from the cluster.
    private void remove(final ACMClusterMapKey.Key key) {
      ACMClusterNode acmcn = mActiveACMClusterNodes.get(key);
      if (acmcn == null) {
        acmcn = mInactiveACMClusterNodes.get(key);
      }

      if (acmcn == null) {
        return;
      }
      // Project bookkeeping is updated before the node leaves the maps. An unknown key returns
      // above without touching any counts.
      removeFromProjectsToNodes(key, acmcn);

      // Removed from both maps, so the key is gone whichever one held it.
      mActiveACMClusterNodes.remove(key);
      mInactiveACMClusterNodes.remove(key);
    }

    /// @param params:
    /// cn, A CDSSXMLClusterNode to add to the projects map.
    /// acmcn, An ACMClusterNode wrapper to add to the projects map.
    /// @remarks
    /// Add the projects from a CDSSXMLClusterNode to the within-cluster project mapping.
    private void addToProjectsToNodes(final CDSSXMLClusterNode cn, final ACMClusterNode acmcn) {
      // Reads projCount entries of projInfo. projCount must not exceed its length, and projInfo
      // must be non-null whenever projCount is positive.
      for (int i = 0; i < acmcn.mClusterMemberInfo.projCount; i++) {
        MsiProjectStruct project = acmcn.mClusterMemberInfo.projInfo[i];
        Map<CDSSXMLClusterNode, ACMClusterNode> nodes = mClusterNodesByProjectId.get(project.getID());
        if (nodes == null) {
          nodes = new HashMap<>();
          mClusterNodesByProjectId.put(project.getID(), nodes);
        }
        nodes.put(cn, acmcn);
        addToProjects(project);
      }
    }

    /// @param params:
    /// key, The key of a CDSSXMLClusterNode to remove from the projects map.
    /// @remarks
    /// Remove the projects from a CDSSXMLClusterNode from the within-cluster
    /// project mapping.
    private void removeFromProjectsToNodes(final ACMClusterMapKey.Key key, final ACMClusterNode acmcn) {
      // Counts are decremented once per project returned by the node's getProjects().
      MsiProjectStruct[] projects = acmcn.mClusterNode.getProjects();
      for (MsiProjectStruct p : projects) {
        removeFromProjects(p);
      }

      // Drops the node from every project's node set. A set left empty is removed through the
      // iterator, so the project id no longer maps to nodes.
      for (Iterator<Map<CDSSXMLClusterNode, ACMClusterNode>> itClusterNodesByProjectId = mClusterNodesByProjectId.values().iterator();
           itClusterNodesByProjectId.hasNext(); ) {
        Map<CDSSXMLClusterNode, ACMClusterNode> projectNodes = itClusterNodesByProjectId.next();
        if (projectNodes.get(key) != null) {
          projectNodes.remove(key);
          if (projectNodes.isEmpty()) {
            itClusterNodesByProjectId.remove();
          }
        }
      }
    }

    /// @param params:
    /// project, The project to add to the set of projects in this cluster.
    /// @remarks
    /// Add a Project to the set of projects.
    private void addToProjects(final MsiProjectStruct project) {
      if (ACMSDKHelpers.isProjectActive(project)) {
        // The first name seen for a project id is kept; later nodes with the same id don't replace
        // it.
        if (mActiveProjects.getByT1(project.mID) == null) {
          mActiveProjects.addT1(project.mID, project.mName);
        }
      } else {
        if (mInactiveProjects.getByT1(project.mID) == null) {
          mInactiveProjects.addT1(project.mID, project.mName);
        }
      }
      // Counts the nodes in this cluster that carry the project. Example: a project on three nodes
      // has count 3, and its id stays listed until all three are removed.
      Integer projectCount = mProjectCounts.get(project.mID);
      if (projectCount == null) {
        projectCount = 0;
      }
      mProjectCounts.put(project.mID, projectCount + 1);
    }

    /// @param params:
    /// project, The project to remove from the set of projects in this cluster.
    /// @remarks
    /// Remove a Project from the set of projects.
    private void removeFromProjects(final MsiProjectStruct project) {
      // An id with no count is ignored, so removing a project again after it reached zero changes
      // nothing.
      Integer projectCount = mProjectCounts.get(project.mID);
      if (projectCount == null) {
        return;
      }
      projectCount--;
      // At zero the id is dropped from both lists, whichever one held it.
      if (projectCount <= 0) {
        mProjectCounts.remove(project.mID);
        mActiveProjects.removeByT1(project.mID);
        mInactiveProjects.removeByT1(project.mID);
      } else {
        mProjectCounts.put(project.mID, projectCount);
      }
    }

    /// @param params:
    /// mode, The mode of projects to retrieve.
    /// @remarks
    /// Retrieve the tuples storing project ids and names in this cluster.
    private Map<String, String> getAllPids(
        final ACTIVE_MODES mode) {
      Map<String, String> allPids = new HashMap<>();
      if (mode == ACTIVE_MODES.ACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
        for (Map.Entry<String, String> entry : mActiveProjects.entrySet()) {
          allPids.put(entry.getKey(), entry.getValue());
        }
      }

      if (mode == ACTIVE_MODES.INACTIVE || mode == ACTIVE_MODES.ACTIVE_AND_INACTIVE) {
        for (Map.Entry<String, String> entry : mInactiveProjects.entrySet()) {
          allPids.put(entry.getKey(), entry.getValue());
        }
      }

      return allPids;
    }
  }

  /// <summary>
  /// A class for wrapping the logging routines employed by the cluster map.
  /// </summary>
  private class Logger {
    /// @remarks
    /// Dump the cluster map at a given log level.
    void logDump(String operationName) {
      // The dump is built only when FINE or FINEST is loggable. Its detail then follows the
      // logger's configured level.
      if (ACMClusterMapLog.logger.isLoggable(Level.FINE) || ACMClusterMapLog.logger.isLoggable(Level.FINEST)) {
        // The read lock keeps the maps steady while they are dumped. It is also taken while
        // hRemoveClusterNode holds the write lock.
        try (
            var lock = mLock.GetReadLock()
        ) {
          Level logLevel = ACMClusterMapLog.logger.getLevel();
          StringBuilder xml = new StringBuilder();
          xml.append("<Operation name=\"").append(operationName).append("\">");
          xml.append(dump(logLevel));
          xml.append("</Operation>");
          com.ralrerix.webapi.acm.Log.log(ACMClusterMapLog.logger, logLevel, xml.toString());
        }
      }
    }

    /// @param params:
    /// logLevel, The log level to use.
    /// @remarks
    /// Helper routine to do a descriptive dump of the cluster map.
    private String dump(Level logLevel) {
      StringBuilder xml = new StringBuilder();
      xml.append("<ACMClusterMap>");

      // The active CNs.
      xml.append("<ActiveCNs size=\"").append(mActiveClusterNodes.size()).append("\">");
      // Only FINEST lists every node and cluster; other levels log the counts only.
      if (logLevel == Level.FINEST) {
        for (var entry : mActiveClusterNodes.entrySet()) {
          xml.append(formatCN(entry.getValue().mClusterNode));
        }
      }
      xml.append("</ActiveCNs>");

      // The inactive CNs.
      xml.append("<InactiveCNs size=\"").append(mInactiveClusterNodes.size()).append("\">");
      if (logLevel == Level.FINEST) {
        for (var entry : mInactiveClusterNodes.entrySet()) {
          xml.append(formatCN(entry.getValue().mClusterNode));
        }
      }
      xml.append("</InactiveCNs>");

      // All the clusters.
      xml.append("<Clusters size=\"").append(mClusters.size()).append("\">");
      if (logLevel == Level.FINEST) {
        for (var entry : mClusters.entrySet()) {
          xml.append(formatCluster(entry.getValue().mCluster));
        }
      }
      xml.append("</Clusters>");

      xml.append("</ACMClusterMap>");
      return xml.toString();
    }

    /// @param params:
    /// cn, A CN to format to XML.
    /// @remarks
    /// Format a CDSSXMLClusterNode.
    private String formatCN(CDSSXMLClusterNode cn) {
      StringBuilder xml = new StringBuilder();
      xml.append("<CN ");

      xml.append("name=").append('"').append(cn.getNodeName()).append('"').append(' ');
      xml.append("ip=").append('"').append(cn.getNodeAddress()).append('"').append(' ');
      xml.append("reported=").append('"').append(cn.getServerReportedNodeName()).append('"').append(' ');
      xml.append("canon=").append('"').append(cn.getCanonicalName()).append('"').append(' ');
      xml.append("port=").append('"').append(cn.getPort()).append('"').append(' ');
      xml.append("cluster=").append('"').append(cn.getClusterName()).append('"').append(' ');

      xml.append("/>");
      return xml.toString();
    }

    /// @param params:
    /// cluster, An CDSSXMLCluster to format to XML.
    /// @remarks
    /// Format a CDSSXMLCluster.
    private String formatCluster(CDSSXMLCluster cluster) {
      StringBuilder xml = new StringBuilder();
      xml.append("<Cluster ");

      xml.append("name=").append('"').append(cluster.getClusterName()).append('"').append(' ');

      xml.append("/>");
      return xml.toString();
    }
  }
}
