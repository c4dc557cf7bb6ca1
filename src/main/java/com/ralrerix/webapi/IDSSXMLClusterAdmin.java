/*
 * Declares cluster membership and project management calls that can throw MSTRWebAPIException.
 * ManageClusterProject alone also declares WebFailedServerException, so its callers handle both.
 */
package com.ralrerix.webapi;

import com.ralrerix.web.objects.WebFailedServerException;

public interface IDSSXMLClusterAdmin {

	public String GetClusterMembership(String host, int port) throws MSTRWebAPIException;

	public void JoinCluster(String host, String newNodeMachine) throws MSTRWebAPIException;

	public void LeaveCluster(String host, String removedNodeMachine) throws MSTRWebAPIException;

	public void ManageServerProject(String clusterName, int nodePort, String nodeName, int action, int flags)
			throws MSTRWebAPIException;

	/**
	 * Matches the five-argument form, with runMode appended.
	 */
	public void ManageServerProject(String clusterName, int nodePort, String nodeName, int action, int flags, int runMode)
			throws MSTRWebAPIException;

	public void ManageClusterProject(String clusterName, String nodeName, int action, int flags)
			throws MSTRWebAPIException, WebFailedServerException;
	
}
