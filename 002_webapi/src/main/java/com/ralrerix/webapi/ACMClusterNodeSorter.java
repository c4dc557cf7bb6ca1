package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.acm.ACMConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 *	This class provides a way to determine I-Server nodes in a cluster in order of the client's preferred 
 *	sequence. In the case of PSID distribution mechanisms, the least used IServer is logically always 
 *	the first choice of IServer
 * 	for session creation in a cluster. When preparing to distribute a PSID to a cluster node, 
 *	the nodes should be ordered by the status of available cluster IServer nodes. 
 *	Nodes with the least number of active PSIDs should be first,
 *	 and nodes with the lowest load balance factor second.
 *	 
 *	 The class gives preference to the IServer nodes in the order of the User Fencing mechanism.
 *	 
 */
class ACMClusterNodeSorter 
{
	/**
	 * Keeps status for each I-Server node in the cluster
	 *
	 */
	public static class ClusterNodeCounts implements  Comparable<ClusterNodeCounts>
	{
		/**
		 * I-Server cluster node
		 */
		final private IDSSXMLClusterNode mClusterNode;
		/**
		 *  Load Balance factor
		 */
		final private int mLoadBalanceFactor;
		/**
		 *  PSID count for this i-server cluster node 
		 */
		private int mPsidCount = 0;
		/**
		 * Fencing index for this i-server cluster node based on User Fencing 
		 */
		private int mFenceIndex = 0;
		
		public ClusterNodeCounts(IDSSXMLClusterNode clusterNode, int loadBalanceFactor) {
			mClusterNode = clusterNode;
			mLoadBalanceFactor = loadBalanceFactor;
		}
		
		/**
		 * Set PSID count for this cluster node
		 * 
		 * @param psidCount - PSID count
		 */
		public void setPsidCount(int psidCount) {
			mPsidCount = psidCount;
		}
		
		/**
		 * Set fencing index for this cluster node
		 * 
		 * @param fenceIndex - Fence index index
		 */
		public void setFenceIndex(int fenceIndex) {
			mFenceIndex = fenceIndex;
		}
		
		/**
		 * Returns corresponding IServer cluster node of this object
		 *  
		 * @return I-Server cluster node
		 */
		public IDSSXMLClusterNode getClusterNode() {
			return mClusterNode;
		}

		@Override
		public int compareTo(ClusterNodeCounts other) {
			// Ordering is by fence index, then PSID count, then load balance factor, all
			// ascending. A lower fence index therefore wins even over a node with far fewer PSIDs.
			// Explicit comparisons rather than subtraction mean extreme values cannot overflow.
			if (mFenceIndex < other.mFenceIndex) {
				return -1;
			}
			if (mFenceIndex > other.mFenceIndex) {
				return 1;
			}
			if (mPsidCount < other.mPsidCount) {
				return -1;
			}
			if (mPsidCount > other.mPsidCount) {
				return 1;
			}		
			if (mLoadBalanceFactor < other.mLoadBalanceFactor) {
				return -1;
			}
			if (mLoadBalanceFactor > other.mLoadBalanceFactor) {
				return 1;
			}
			// The nodes are equal on all three keys. The stable sort then keeps their input order,
			// which comes from a HashMap and is not predictable.
			return 0;
		}
		
	}

	/**
	 * Resolves the order of IServer for the specified I-Server cluster
	 * 
	 * @param msid - Master Session ID for connected I-Server
	 * @param nodeName - Name of a node in the cluster
	 * @return IServer cluster node in the order of preference, best choice first.
	 * @throws MSTRWebAPIException
	 */
	public static List<IDSSXMLClusterNode> orderIServers (IDSSXMLSessionId.IMasterSessionId msid, 
												   String nodeName) 
											  throws MSTRWebAPIException {
		return orderIServers(msid, null, null, nodeName, false);
	}
	
	/**
	 * Resolves the order of IServer for the specified I-Server cluster
	 * 
	 * @param msid - Master Session ID for connected I-Server
	 * @param psidInfoFromOneCall - List of PSIDs on the I-Server's nodes
	 * @param projectId - Project ID for search
	 * @param nodeName - Name of the node, where the Object Server is currently running
	 * @param useFencing - Bind user fencing 
	 * @return IServer cluster node in the order of preference, best choice first.
	 * @throws MSTRWebAPIException
	 */
	public static List<IDSSXMLClusterNode> orderIServers (IDSSXMLSessionId.IMasterSessionId msid, 
														  List<ACMSessionIdResolver.ProjectSessionInfo> psidInfoFromOneCall,
														  String projectId,
														  String nodeName,
														  boolean useFencing) 
											   throws MSTRWebAPIException {
		
		// Fresh count objects are built on every call, so fence indexes and PSID counts always
		// start at zero here.
		Collection<ClusterNodeCounts> clusterNodeCounts = getAllIServerNodesInCluster (nodeName).values();
		// Without a project id, neither the project filter nor fencing runs. Every active node
		// stays in and all fence indexes remain zero.
		if (StringUtils.isNotEmpty(projectId)) {
			clusterNodeCounts = filterToOnlyThisProject(projectId, clusterNodeCounts);
			// Fencing runs after the project filter, so only nodes where the project is active are
			// looked up in the fence.
			clusterNodeCounts = getUserFencingInfo(msid, projectId, clusterNodeCounts, useFencing);
		}
		// PSIDs are counted only against nodes that survived the filters above. PSIDs on dropped
		// nodes are ignored.
		clusterNodeCounts = getPsidCountsInfo(psidInfoFromOneCall, clusterNodeCounts);
		clusterNodeCounts = orderByCounts(clusterNodeCounts);
		
		// This may be empty when no node has the project active or no node is inside the user's
		// fence.
		List<IDSSXMLClusterNode> clusterNodeList = new ArrayList<IDSSXMLClusterNode>();
		for (ClusterNodeCounts clusterNode : clusterNodeCounts) {
			clusterNodeList.add(clusterNode.getClusterNode());		
		}		
		return clusterNodeList;
	}	
	
	/**
	 * Returns complete list of all active I-Server nodes within the cluster 
	 * 
	 * @param nodeName - name of a node in the cluster
	 * @return List of all active i-Servers in the cluster
	 * @throws MSTRWebAPIException
	 */
	private static HashMap<String, ClusterNodeCounts> getAllIServerNodesInCluster(String nodeName) throws MSTRWebAPIException {
		HashMap<String, ClusterNodeCounts> returnValue = new HashMap<String, ClusterNodeCounts>();
		//Get the Cluster information
		IDSSXMLCluster iServers = DSSXMLClassFactory.getAdminInstance().GetCluster(nodeName);
		
		// Cluster items are indexed from 1 through getCount inclusive.
		for(int i = 1; i <= iServers.getCount();i++){
			IDSSXMLClusterNode currentIServer = iServers.getItem(i);
			ClusterNodeCounts nodeCounts = new ClusterNodeCounts(currentIServer, currentIServer.getLoad());
			// A repeated node name replaces the earlier entry.
			returnValue.put(currentIServer.getNodeName(), nodeCounts);
		}
		
		return returnValue;
	}
	
	/**
	 * Filters out only the specified IServer cluster nodes that have 
	 * the target project activated. 
	 * 
	 * @param projectId - target project id
	 * @param clusterNodeCounts - Cluster node infos between which to filter
	 * @return List of IServer cluster nodes with target project activated
	 * @throws MSTRWebAPIException
	 */
	private static Collection<ClusterNodeCounts> filterToOnlyThisProject (String projectId, 
			                                                       Collection<ClusterNodeCounts> clusterNodeCounts) 
	                                                       throws MSTRWebAPIException {
		Collection<ClusterNodeCounts> returnValue = new ArrayList<ClusterNodeCounts>();
		
		StringBuffer procLog = new StringBuffer();
		procLog.append("<ProjectFilter>\r\n");
		for (ClusterNodeCounts nodeCount : clusterNodeCounts) {
			MsiProjectStruct[] projects = nodeCount.getClusterNode().getProjects();
			for (MsiProjectStruct project : projects) {
				// Only the first entry with a matching id is examined. A node whose project list
				// lacks the id is dropped.
				if (project.mID.equals(projectId)) {
					// Status 0 is the only status kept, and only kept nodes appear in the trace
					// log.
					if (project.mStatus == 0) {
						procLog.append("\t<Project \"Name\"=\"" + project.mName + "\" \"Status\"=\"" + project.mStatus + "\" />\r\n");
						returnValue.add(nodeCount);
					}
					break;
				}
			}
		}
		procLog.append("</ProjectFilter>\r\n");
		
		ACMConfiguration.getInstance().mCallTrace.logWithNow(procLog.toString());
		
		return returnValue;
	}
	
	/**
	 * Returns complete list of all active I-Server nodes within the cluster.
	 * All collected information kepts as a list of objects, where nodes will
	 * be sorted base on number PSIDs running on each node and node's load factor. 
	 * 
	 * @param psidInfoFromAllServers
	 * @param clusterNodeCounts
	 * @return
	 * @throws MSTRWebAPIException
	 */
	private static Collection<ClusterNodeCounts> getPsidCountsInfo (List<ACMSessionIdResolver.ProjectSessionInfo> psidInfoFromAllServers,
													  Collection<ClusterNodeCounts> clusterNodeCounts) 
										  	   throws MSTRWebAPIException {
		// With no PSID information, the collection is returned as is and every count stays at
		// zero.
		if (psidInfoFromAllServers == null || psidInfoFromAllServers.size() == 0) {
			return clusterNodeCounts;
		}
		
		// The collection is rebuilt as a map by node name so each PSID can find its node directly.
		HashMap<String, ClusterNodeCounts> returnValue = new HashMap<String, ClusterNodeCounts>();
		
		for (ClusterNodeCounts clusterNodeCount : clusterNodeCounts) {
			String key = clusterNodeCount.getClusterNode().getNodeName();
			returnValue.put(key, clusterNodeCount);		
		}
		
		for (ACMSessionIdResolver.ProjectSessionInfo psi : psidInfoFromAllServers) {
			String nodeName = psi.mProjectSessionId.getIServerNodeName();
			ClusterNodeCounts ncc = returnValue.get(nodeName);
			if (ncc == null) {
				continue;
			}
			// Each PSID adds one, so three PSIDs on a node give it a count of 3 for the
			// comparison.
			ncc.setPsidCount(ncc.mPsidCount + 1);
		}
		
		return returnValue.values();
	}
	
	/**
	 * Returns complete list of all active I-Server nodes within the cluster.
	 * All collected information kepts as a list of objects, where nodes will
	 * be sorted base on User Fencing information of each node 
	 * 
	 * @param msid - Master Session ID whose fencing information should be returned.
	 * @param projectId - Project id
	 * @param nodeCounts - List of cluster node infos, for further sorting
	 * @param useFencing - User fencing is enabled or not
	 * @return List of cluster node infos sorted by fencing information  
	 * @throws MSTRWebAPIException
	 */
	private static Collection<ClusterNodeCounts> getUserFencingInfo (IDSSXMLSessionId.IMasterSessionId msid, 
			 										   String projectId,
			 										   Collection<ClusterNodeCounts> nodeCounts,
			 										   boolean useFencing) 
							   throws MSTRWebAPIException {
		// Without fencing, every node keeps fence index 0 and the ordering falls to PSID count and
		// load.
		if (useFencing == false) {
			return nodeCounts;
		}
		
		Collection<ClusterNodeCounts> returnValue = new ArrayList<ClusterNodeCounts>();
		
		Fencing fencing = Fencing.GetFencing(ACMSessionIdResolver.getInstance().getPreferredConfigSessionId(msid)
																			.getAugmentedSessionId(), projectId);
		for (ClusterNodeCounts nodeCount : nodeCounts) {
			// The cast requires every node to be a CDSSXMLClusterNode.
			int fencingIndex = fencing.getFenceIndex((CDSSXMLClusterNode)nodeCount.getClusterNode());
			// Nodes outside the user's fence are removed entirely rather than ordered last.
			if (fencingIndex == -1) { // not found
				continue;
			}
			nodeCount.setFenceIndex(fencingIndex);
			returnValue.add(nodeCount);
		}
		return returnValue;		
	}
	
	/**
	 * Sorts cluster node infos by fence index, PSID count and load balance factor.
	 * 
	 * @param clusterNodeCounts - Cluster node infos
	 * @return Sorted cluster node infos
	 */
	private static Collection<ClusterNodeCounts> orderByCounts (Collection<ClusterNodeCounts> clusterNodeCounts) {
		// The input is copied into a list because it may be a map's values view, which cannot be
		// sorted in place.
		List<ClusterNodeCounts> returnValue = new ArrayList<ClusterNodeCounts>();
		returnValue.addAll(clusterNodeCounts);
		
		Collections.sort(returnValue);
		
		return returnValue;
	}
	
}
