package com.ralrerix.webapi;

import java.util.List;

/**
 * One iServer node of a cluster, named by host and port, with its connection pool settings and
 * load.
 */
public interface IDSSXMLClusterNode {

	public int getBusyConnections();

	/**
	 * How many connections to the iServer are cached by the SDK.
	 */
	public int getConnectionPoolSize();

	public int getFreeConnections();

	/**
	 * How many jobs the server is currently working on.
	 */
	public int getLoad();

	public int getLoadBalanceFactor();

	public String getNodeName();

	public String getCanonicalName();

	/**
	 * The node name as reported by the server; may be null or of an unexpected format.
	 */
	public String getServerReportedNodeName();

	/**
	 * The resolved address, or null when it could not be resolved.
	 */
	public String getNodeAddress();

	public int getOpenConnections();

	public int getPort();

	/**
	 * Timeouts of this node since it was added to the cluster.
	 */
	public int getTimeoutsAbsolute();

	/**
	 * Threads waiting for a free connection.
	 */
	public int getWaitingThreads();

	public void putConnectionPoolSize(int connectionPoolSize) throws MSTRWebAPIException;

	/**
	 * The factor the load is divided by to give the adjusted load; greater than zero.
	 */
	public void putLoadBalanceFactor(int factor);

	/**
	 * The active projects on this node.
	 */
	public MsiProjectStruct[] getProjects();

	/**
	 * The active and inactive projects on this node.
	 */
	public List<IDSSXMLProjectInfo> getAllProjects();

	public void setKeepAlive(boolean keepalive);

	public boolean getKeepAlive();

	public int getInitialConnectionPoolSize();
}
