package com.ralrerix.webapi;

/**
 * One project on a cluster node and its status there.
 */
public interface IDSSXMLProjectInfo {

	public String getID();

	public String getName();

	public int getStatus();
}
