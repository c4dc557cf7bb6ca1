package com.ralrerix.webapi;

/**
 * One cluster member as reported in the cluster membership, with its projects.
 */
public interface IDSSXMLClusterNodeInfo {

	public String getNodeName();

	public int getPort();

	public int getStatus();

	public int getProjectCount();

	public IDSSXMLProjectInfo getProject(int i);
}
