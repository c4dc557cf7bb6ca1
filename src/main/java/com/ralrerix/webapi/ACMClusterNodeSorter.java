/*
 * Ranks the I-Server nodes of a named cluster from most to least preferred. orderIServers starts
 * from a snapshot of each node and its adjusted load. With a selected project it keeps only nodes
 * where that project has status 0, and with fencing on it also drops nodes whose fence index is
 * -1. It then counts the given project sessions per node name and sorts. ClusterNodeCounts
 * wrappers carry these per-node counters from step to step, and they compare by fence index, then
 * session count, then adjusted load, lowest first.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMSessionIdResolver.ProjectSessionInfo;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

// these methods filter and sort the nodes of a cluster by fence index, project session count and load.
class ACMClusterNodeSorter {

	public static List<IDSSXMLClusterNode> orderIServers(IMasterSessionId masterSessionId, String clusterName) throws MSTRWebAPIException
	{
		// With no project, fencing or sessions, fence index and session count stay 0 on every
		// node, so only adjusted load decides the order.
		return orderIServers (masterSessionId, null, null, clusterName, false);
	}
	
	public static List<IDSSXMLClusterNode> orderIServers (IMasterSessionId masterSessionId, List<ProjectSessionInfo> projectSessionsInfo, String selectedProjectId, String clusterName, boolean bFencing) throws MSTRWebAPIException
	{
		Collection<ClusterNodeCounts> listToOrder = getAllIServerNodesInCluster(clusterName).values();
		// The project filter and fencing run only when a project id is given, so without one
		// bFencing has no effect.
		if (StringUtils.isNotEmpty(selectedProjectId))
		{
			listToOrder = filterToOnlyThisProject(selectedProjectId, listToOrder);
			listToOrder = getUserFencingInfo (masterSessionId, selectedProjectId, listToOrder, bFencing);
		}
		// Sessions are counted after filtering, so sessions on nodes already dropped are never
		// counted.
		listToOrder = getPsidCountsInfo (projectSessionsInfo, listToOrder);
		listToOrder = orderByCounts (listToOrder);		
		List<IDSSXMLClusterNode> orderedNodes = new ArrayList<IDSSXMLClusterNode>();
		for (ClusterNodeCounts node : listToOrder)
		{
			orderedNodes.add(node.getClusterNode());
		}
		return orderedNodes;
	}

	// get a snapshot of all the iserver nodes in the cluster
	private static HashMap<String, ClusterNodeCounts> getAllIServerNodesInCluster(String clusterName) throws MSTRWebAPIException
	{
		HashMap<String, ClusterNodeCounts> retSet = new HashMap<String, ClusterNodeCounts>();
        IDSSXMLCluster oCluster = DSSXMLClassFactory.getAdminInstance().GetCluster(clusterName);
		// Cluster items are indexed from 1 to getCount inclusive.
		for(int i = 1; i <= oCluster.getCount(); i++) 
		{
			CDSSXMLClusterNode node = (CDSSXMLClusterNode)oCluster.getItem(i);
			ClusterNodeCounts adjustedNode = new ClusterNodeCounts(node, node.getAdjustedLoad());
			// Keyed by node name, so if two nodes share a name only the last one read survives.
			retSet.put(node.getNodeName(), adjustedNode);
		}
		
		return retSet;
	}

	private static Collection<ClusterNodeCounts> filterToOnlyThisProject (String projectId, Collection<ClusterNodeCounts> originalNodes) throws MSTRWebAPIException
	{
		Collection<ClusterNodeCounts> filteredNodes = new ArrayList<ClusterNodeCounts>();
		boolean bIncludeNode = false;
		StringBuffer sbLog = new StringBuffer();
		sbLog.append("<ProjectFilter>\r\n");
		for (ClusterNodeCounts nodeCounts : originalNodes)
		{
			IDSSXMLClusterNode node = nodeCounts.getClusterNode();
			bIncludeNode = false;
			// Only the first entry whose id matches is checked, because of the break; that node is
			// kept only if its status is 0, and any other status excludes it.
			for (MsiProjectStruct proj : node.getProjects())
			{
				if (proj.mID.equals(projectId))
				{
					if (proj.mStatus == 0)
					{
						bIncludeNode = true;
						sbLog.append("\t<Project \"Name\"=\"" + proj.mName + "\" \"Status\"=\"" + proj.mStatus + "\" />\r\n");
					}
					break;
				}
			}
			if (bIncludeNode)
				filteredNodes.add(nodeCounts);
		}
		sbLog.append("</ProjectFilter>\r\n");
		// The class name comes from CurrentClassGetter, which resolves to this sorter class, and
		// the entry is reported under the method name "readHeader".
		Log.logger.logp(Level.INFO, new CurrentClassGetter().getClassName(), "readHeader", sbLog.toString());
		return filteredNodes;
	}

	
	private static Collection<ClusterNodeCounts> getPsidCountsInfo (List<ProjectSessionInfo> projectSessionsInfo, Collection<ClusterNodeCounts> listToOrder) throws MSTRWebAPIException
	{
		// A null or empty list returns the nodes untouched, with each session count still 0.
		if (projectSessionsInfo == null || projectSessionsInfo.size() == 0)
			return listToOrder;
		HashMap<String, ClusterNodeCounts> hashMapSearch = new HashMap<String, ClusterNodeCounts>(); 
		for (ClusterNodeCounts item : listToOrder)
			hashMapSearch.put(item.getClusterNode().getNodeName(), item);
		for (ProjectSessionInfo pid : projectSessionsInfo)
		{
			// For example, three sessions naming node A and one naming node B give A a count of 3
			// and B a count of 1, and a session naming a node not in the map is skipped.
			ClusterNodeCounts matchedItem = hashMapSearch.get(pid.mProjectSessionId.getIServerNodeName());
			if (matchedItem == null)	// The iserver node might have been removed from the cluster.
				continue;
			matchedItem.mPsidCount++;
		}
		// The map's values come back in hash order, which is harmless only because orderByCounts
		// sorts them next.
		return hashMapSearch.values();
	}
		
	private static Collection<ClusterNodeCounts> getUserFencingInfo (IMasterSessionId masterSessionId, String selectedProjectId, Collection<ClusterNodeCounts> listToOrder, boolean bFencing) throws MSTRWebAPIException
	{
		if (!bFencing)
			return listToOrder;
		Collection<ClusterNodeCounts> filteredNodes = new ArrayList<ClusterNodeCounts>();
		// get just one config session.
		String augConfigSessionId = ACMSessionIdResolver.getInstance().getPreferredConfigSessionId(masterSessionId, java.util.Optional.empty(), false).getAugmentedSessionId();
		Fencing fencing = Fencing.GetFencing(augConfigSessionId, selectedProjectId);
		for (ClusterNodeCounts node : listToOrder)
		{
			int fencingIndex = fencing.getFenceIndex ((CDSSXMLClusterNode)node.getClusterNode());
			// A fence index of -1 removes the node, and any other index is stored so the sort can
			// use it.
			if (fencingIndex == -1)
				continue;
			node.setFenceIndex(fencingIndex);
			filteredNodes.add(node);
		}
		return filteredNodes;
	}
	
	private static Collection<ClusterNodeCounts> orderByCounts (Collection<ClusterNodeCounts> listToOrder)
	{
		List<ClusterNodeCounts> orderedList = new ArrayList<ClusterNodeCounts>();
		orderedList.addAll(listToOrder);		
		// Collections.sort is stable, so nodes that compare equal keep their incoming order.
		Collections.sort(orderedList);
		return orderedList;
	}
		
	/**
	 * Both counters start at 0, so a step that never runs leaves every node equal on that key.
	 */
	public static class ClusterNodeCounts implements Comparable<ClusterNodeCounts>
	{
		private final IDSSXMLClusterNode mClusterNode;
		private final double mAdjustedLoad;
		private int mPsidCount;
		private int mFenceIndex;

		public ClusterNodeCounts (IDSSXMLClusterNode clusterNode, double adjustedLoad)
		{
			mPsidCount = 0;
			mFenceIndex = 0;
			mClusterNode = clusterNode;
			mAdjustedLoad = adjustedLoad;
		}
		
		public void setPsidCount(int psidCount)
		{
			mPsidCount = psidCount;
		}
		
		public void setFenceIndex(int fenceIndex)
		{
			mFenceIndex = fenceIndex;
		}
		
		public IDSSXMLClusterNode getClusterNode()
		{
			return mClusterNode;
		}
		
		/**
		 * For example, A (fence 0, sessions 2, load 1.0) against B (fence 0, sessions 1, load 9.0)
		 * puts B first, since load is compared only when fence and session count tie.
		 */
		@Override
		public int compareTo(ClusterNodeCounts rhs) 
		{
			
			if (this.mFenceIndex < rhs.mFenceIndex)
				return -1;
			else if (this.mFenceIndex > rhs.mFenceIndex)
				return 1;
			
			if (this.mPsidCount < rhs.mPsidCount) 
	            return -1;  
	        else if (this.mPsidCount > rhs.mPsidCount)
	            return 1;  
			if (this.mAdjustedLoad < rhs.mAdjustedLoad)
				return -1;
			else if (this.mAdjustedLoad > rhs.mAdjustedLoad)
				return 1;
			return 0;
		}
	}
	
	public static class CurrentClassGetter extends SecurityManager
    {
      public String getClassName()
      {
        // Index 0 of the class context is CurrentClassGetter itself, so index 1 is the class whose
        // method called getClassName.
        return getClassContext()[1].getName();
      }
    }

}
