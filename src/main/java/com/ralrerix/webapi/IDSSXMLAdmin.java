/*
 * Declares how to connect to servers, look up clusters and cluster nodes, and hold connection
 * settings such as timeouts, encryption, keep-alive and auto-connect. Each lookup by host has a
 * deprecated host-only form and a form that also takes a port. The interface constants give
 * default values for the port and both pool sizes used by Connect and ConnectEx. The getters,
 * setters, both Disconnect forms and invalidateClusterMembershipCache declare no exception.
 */
package com.ralrerix.webapi;

import java.util.List;
import java.util.Optional;

public interface IDSSXMLAdmin {

	/**
	 * Returns nothing, while ConnectEx takes the same four arguments and returns the
	 * IDSSXMLClusterNode.
	 */
	public void Connect(String host, int port, int initConPoolSize, int conPoolSize) throws MSTRWebAPIException;

	public IDSSXMLClusterNode ConnectEx(String host, int port, int initConPoolSize, int conPoolSize)
			throws MSTRWebAPIException;

	@Deprecated
	public void Disconnect(String host);

	public void Disconnect(String host, int port);

	@Deprecated
	public Optional<IDSSXMLClusterNode> FindClusterNodeByCanonicalName(String canonicalName) throws MSTRWebAPIException;

	/**
	 * The Optional return lets a lookup with no match yield an empty Optional, whereas the
	 * FindClusterNode and GetClusterNode families return the node type directly.
	 */
	public Optional<IDSSXMLClusterNode> FindClusterNodeByCanonicalName(String canonicalName, int port)
			throws MSTRWebAPIException;

	public IDSSXMLCluster GetCluster(String host, int port) throws MSTRWebAPIException;

	@Deprecated
	public IDSSXMLCluster GetCluster(String host) throws MSTRWebAPIException;

	@Deprecated
	public IDSSXMLClusterNode GetClusterNode(String host) throws MSTRWebAPIException;

	public IDSSXMLClusterNode GetClusterNode(String host, int port) throws MSTRWebAPIException;

	@Deprecated
	public IDSSXMLClusterNode GetClusterNode(String host, int port, boolean isSecure) throws MSTRWebAPIException;

	@Deprecated
	public IDSSXMLClusterNode FindClusterNode(String host) throws MSTRWebAPIException;

	public IDSSXMLClusters GetClusters();

	public int getRequestTimeOutMillis();

	public int getServerBusyTimeOutMillis();

	public void putRequestTimeOutMillis(int requestTimeOutMillis);

	public void putInitConnectionPoolFailureTolerance(int connectionPoolInitFailureToleranceInPercentage);

	public void putServerBusyTimeOutMillis(int serverBusyTimeOutMillis);

	public void invalidateClusterMembershipCache(String host, int port);

	@Deprecated
	public void RefreshCluster(String host) throws MSTRWebAPIException;

	public void RefreshCluster(String host, int port) throws MSTRWebAPIException;

	@Deprecated
	public void putEncryption(boolean isEncrypt);

	public boolean getEncryption();

	public void setAutoConnect(boolean iEnable);

	public boolean getAutoConnect();

	public void putKeepAlive(boolean isKeepAliveEnable);

	public boolean getKeepAlive();

	public enum FORCE_INVALIDATE {
		YES, NO
	};

	/**
	 * DEFAULT_Connect_port and UNSPECIFIED_Connect_port hold different values, 0 and -1, so a port
	 * argument can express either case.
	 */
	int DEFAULT_Connect_port = 0;
	int UNSPECIFIED_Connect_port = -1;
	/**
	 * Plain and TLS default ports are separate constants. As compile-time interface constants they
	 * are copied into calling classes, which must be recompiled if a value changes.
	 */
	int DEFAULT_IServer_Connect_port = 34952;
	int DEFAULT_IServer_Connect_port_TLS = 39321;
	int DEFAULT_Connect_initialPoolSize = 4;
	int DEFAULT_Connect_connectionPoolSize = 100;

	/**
	 * Unlike the other setters, this returns an EncryptionMode instead of void.
	 */
	public EncryptionMode setEncryptionMode(EncryptionMode mode);

	public EncryptionMode getEncryptionMode();

	public List<List<IDSSXMLClusterNodeInfo>> GetClusterNodeInfos() throws MSTRWebAPIException;

	@Deprecated
	public IDSSXMLClusterNode FindClusterNode(String host, boolean isSecure) throws MSTRWebAPIException;

	public IDSSXMLClusterNode FindClusterNode(String host, int port) throws MSTRWebAPIException;

	public IDSSXMLClusterNode FindClusterNode(String host, int port, boolean isSecure) throws MSTRWebAPIException;

	public String GetHostAddr(String hostIP) throws MSTRWebAPIException;

	public int getIServerPlatform(String hostName) throws MSTRWebAPIException;

	public boolean checkConnection(String host, int port) throws MSTRWebAPIException;
}
