package com.ralrerix.webapi;

import java.util.Enumeration;
import java.util.List;

/**
 * A named iServer cluster and its nodes.
 */
public interface IDSSXMLCluster {

	public String getClusterName();

	/**
	 * The active nodes, ordered by load.
	 */
	public List<IDSSXMLClusterNode> getClusterNodes();

	/**
	 * Use getClusterNodes() instead.
	 */
	@Deprecated
	public Enumeration get_Enum();

	/**
	 * Use getClusterNodes() instead.
	 */
	@Deprecated
	public int getCount();

	/**
	 * Use getClusterNodes() instead. Indexing begins at 1.
	 */
	@Deprecated
	public IDSSXMLClusterNode getItem(int p_i) throws MSTRWebAPIException;
}
