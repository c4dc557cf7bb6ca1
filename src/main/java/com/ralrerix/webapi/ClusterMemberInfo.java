/*
 * Describes one member of a named cluster (host, protocol, port, status, load, projects and cache
 * data) and serves as a key in the cluster map. Equality, hashing and ordering are delegated to
 * ACMClusterMapKey, which works through the key getters declared here. The IP address and
 * local-host flag start empty and are filled either at construction, when the member name is a
 * non-local IP literal, or later through the setters. Status is held as an enum and converted to
 * and from integer codes.
 */
package com.ralrerix.webapi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

class ClusterMemberInfo implements IDSSXMLClusterNodeInfo, ACMClusterMapKey.Key {
	final String clusterName;
	final String member;
	final ACMLocalIps.IP_FORMAT memberIpFormat;
	Optional<String> ipAddress = Optional.empty();
	Optional<Boolean> isLocal = Optional.empty();
	final int protocol; 
	final int port;
	final CLUSTER_MEMBER_STATUS status;
	final AtomicInteger load = new AtomicInteger(0);
	final MsiProjectStruct[] projInfo;
	final Map<String,MsiProjectStruct> projInfoMap;
	final int projCount;
	final CDSSGeneralCacheInfo[] cacheInfo;
	
	static final int PROTOCOL_BASE=0;
	static final int PROTOCOL_TCP=1;
	static final int PROTOCOL_IPX=2;
	static final int PROTOCOL_NB=3;
	
	static final int DEFAULT_MSI_SERVER_PORT = 34952;
	
	enum CLUSTER_MEMBER_STATUS{ EXECUTING, PAUSE, STOPPED, MAINTAINED }

	ClusterMemberInfo(String clusterName, String member, int protocol, int port, int status, int load, MsiProjectStruct[] projInfo, int projCount, CDSSGeneralCacheInfo[] cacheInfo){
		// The cluster name is stored in upper case, so names differing only in case end up
		// identical.
		this.clusterName = clusterName.toUpperCase();
		this.member = member;
		memberIpFormat = ACMLocalIps.checkIPAddressFormat(this.member);
		// Only a non-local IP literal is recorded here; a host name or a local address leaves
		// ipAddress empty.
		if ( ( memberIpFormat != ACMLocalIps.IP_FORMAT.NOT_AN_IP ) && ( ! ACMLocalIps.isLocalhostByNameOrIP( this.member ) ) ) {
			ipAddress = Optional.of( this.member );
		}
		this.protocol = protocol;
		this.port = port;
		this.status = convert( status );
		this.load.set(load);
		this.projInfo = projInfo;
		// Projects are also indexed by ID; with duplicate IDs the later entry wins in the map
		// while projInfo keeps both. A null array leaves the map empty.
		this.projInfoMap = new HashMap<>();
		if ( projInfo != null ) {
			for(MsiProjectStruct info : projInfo) {
				this.projInfoMap.put( info.getID(), info );
			}
		}
		// projCount is stored as given and not checked against the array; getProjectCount reports
		// the array length instead.
		this.projCount = projCount;
		this.cacheInfo = cacheInfo;
	}
	
	ClusterMemberInfo(String clusterName, String member, int protocol, int port, CLUSTER_MEMBER_STATUS status, int load, MsiProjectStruct[] projInfo, int projCount, CDSSGeneralCacheInfo[] cacheInfo){
		// The enum is turned into its code here and back into the enum by the main constructor,
		// and each of the four states survives that round trip unchanged.
		this(clusterName, member, protocol, port, convert(status), load, projInfo, projCount, cacheInfo);
	}

	ClusterMemberInfo(String clusterName, String member, int protocol, int port, CLUSTER_MEMBER_STATUS status){
		this(clusterName, member, protocol, port, convert(status), 0, null, 0, null);
	}
	
	public String getNodeName() {
		return member;
	}

	public int getPort() {
		return port;
	}

	public int getStatus() {
		return convert(status);
	}

	public int getProjectCount() {
		return projInfo == null ? 0 : projInfo.length;
	}

	/**
	 * Needs a non-null projInfo and an index below getProjectCount.
	 */
	public IDSSXMLProjectInfo getProject(int i) {
		return projInfo[i];
	}
	
	IDSSXMLProjectInfo getProject(String id){
		return projInfoMap.get(id);
	}

	/**
	 * Codes 1, 2 and 4 map to their states; every other code, such as 0, becomes STOPPED, so a
	 * member created with code 0 reports 3 from getStatus.
	 */
	private static CLUSTER_MEMBER_STATUS convert(int i){
		switch( i ) {
		case 1 :
			return CLUSTER_MEMBER_STATUS.EXECUTING;
		case 2 :
			return CLUSTER_MEMBER_STATUS.PAUSE;
		case 4 :
			return CLUSTER_MEMBER_STATUS.MAINTAINED;
		default:
			return CLUSTER_MEMBER_STATUS.STOPPED;	
		}
	}
	
	private static int convert(CLUSTER_MEMBER_STATUS status){
		switch(status){
		case EXECUTING:
			return 1;
		case PAUSE:
			return 2;
		case MAINTAINED:
			return 4;
		default:
			return 3;
		}
	}
	
	/**
	 * A non-local IP literal is stored directly; otherwise the value is resolved only when
	 * negativeCache is true, and the result replaces the current address. With negativeCache
	 * false, a host name leaves the address unchanged.
	 */
	void setIpAddress( String ipAddress, boolean negativeCache ) {
		if ( ( ACMLocalIps.checkIPAddressFormat( ipAddress ) != ACMLocalIps.IP_FORMAT.NOT_AN_IP )
				&& ( ! ACMLocalIps.isLocalhostByNameOrIP( ipAddress ) ) ) {
			this.ipAddress = Optional.of( ipAddress );
		} else {
			if ( negativeCache ) {
				this.ipAddress = ACMLocalIps.resolveIpAddress( ipAddress, negativeCache );
			}
		}
	}
	
	/**
	 * Delegating all three to ACMClusterMapKey keeps equals, hashCode and compareTo consistent
	 * with one another.
	 */
	@Override
	public boolean equals( Object ob ) {
		return ACMClusterMapKey.equals( this, ob );
	}
	
	@Override
	public int hashCode() {
		return ACMClusterMapKey.hashCode( this );
	}
	
	@Override
	public int compareTo(Object ob) {
		return ACMClusterMapKey.compareTo( this, ob );
	}
	
	@Override
	public Optional<String> getIpAddressFromKey() {
		return ipAddress;
	}

	@Override
	public Optional<Boolean> getIsLocalIpFromKey() {
		return isLocal;
	}

	@Override
	public String getHostNameFromKey() {
		return getNodeName();
	}

	@Override
	public ACMLocalIps.IP_FORMAT getHostNameIpFormatFromKey() {
		return memberIpFormat;
	}

	/**
	 * A member carries no server-reported or canonical name, so both getters always return empty.
	 */
	@Override
	public Optional<String> getServerReportedNameFromKey() {
		return Optional.empty();
	}

	@Override
	public Optional<String> getCanonicalNameFromKey() {
		return Optional.empty();
	}

	@Override
	public int getPortFromKey() {
		return getPort();
	}

	@Override
	public boolean doResolutions() {
		return ACMClusterMapKey.doResolutions( this, true );
	}

	@Override
	public void setIpAddressToKey(String hostValue) {
		this.ipAddress = Optional.of( hostValue );
	}

	@Override
	public void setIsLocalIpToKey(boolean isLocal) {
		this.isLocal = Optional.of( isLocal );
	}

	
}
