package com.ralrerix.webapi;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/***
 * This cache is here to hold refresh cluster membership information.
 *
 */
public final class MSIRefreshClusterMembershipCache extends CacheBase{
	
	/**Class Name */
	private final static String CLASSNAME = "com.ralrerix.webapi.MSIRefreshClusterMembershipCache"; //$NON-NLS-1$
	
	/** Refresh timeout of the cluster membership information. */
	final static int RCM_REFRESH_TIMEOUT = 60;
	/** After 600 seconds the information is removed from the cache. */
	private final static int RCM_TIMEOUT_UNLOAD = 600;
	
	/**Cache reference.
	 * <br>
	 * Is initialized first so it was at the top.
	 * */
	private static MSIRefreshClusterMembershipCache mInstance = new MSIRefreshClusterMembershipCache();
	
	/**
	 * Returns the single instance of this cache.
	 *
	 * @return
	 */
	public static MSIRefreshClusterMembershipCache getInstance(){
		return mInstance;
	}
	
	/**
	 * Constructor
	 */
	private MSIRefreshClusterMembershipCache(){
		//Entries are unloaded after RCM_TIMEOUT_UNLOAD seconds;
		//the last parameter is the configured RCM cache timeout.
		super("rcm", false , RCM_TIMEOUT_UNLOAD , ACMPreferenceReader.getRCMCacheTimeout()); //$NON-NLS-1$
	}
	
	/**
	 * The hint itself is the key, so two hints share an entry exactly when RCMKey equals and
	 * hashCode match; those depend only on the wrapped cluster node, never on the expected cluster
	 * name.
	 */
	protected Object getKey(CacheHint hint) throws CacheException{
		//no conversion
		return hint;
	}

	@Override
	protected Collection<ClusterMemberInfo> load(CacheHint hint) throws CacheException {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASSNAME, "loadT", "Cache load. Key=" + hint.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Any other hint type fails the load with a CacheException instead of a ClassCastException
		// at the cast below.
		if(!(hint instanceof RCMKey)){
			throw new CacheException("The key is not the expected type of " + RCMKey.class.getSimpleName()); //$NON-NLS-1$
		}
		
		//only expose the cluster name to this cache class
		RCMKey key = (RCMKey) hint;
		
		//The cluster node is the object which has the ip address.
		return callGCMRemote(key.getClusterNode(), key.mExpectedClusterName);
	}
	
	/**
	 * Call the GCM on the remote node with the expectedClusterName.
	 * <br>
	 * It contains the bare minimum logic to deal with a GCM hang.
	 * <br><br>
	 * It will return values for all problematic tasks.
	 *
	 * @param node
	 * @param expectedClusterName
	 *
	 * @return
	 * */
	private Collection<ClusterMemberInfo> callGCMRemote(CDSSXMLClusterNode node, String expectedClusterName){
		
		// The node's hang option decides whether the remote GCM is called at all; only the default
		// branch calls it synchronously on this thread.
		switch(ACMGCMHangMap.getInstance().getGCMHangOption(node)){
		case NO:
			//The node is treated as hanging, so its state goes to stopped.
			return createClusterMemberInfoForFailure(node.getNodeName(), node.getPort() , expectedClusterName);
			
		// Every load that sees this option starts a new probe thread, while the load itself
		// returns at once with the stopped entry.
		case ASYNCHRONOUSLY:
			//call the GCM again asynchronously to find out whether the hang is over.
			new AsynchGCMHangThread(node).start();
			
			//Meanwhile the node is reported as stopped.
			return createClusterMemberInfoForFailure(node.getNodeName(), node.getPort() , expectedClusterName);
			
		default:
			try{
				// The expected cluster name is not passed here; it is used only when building a
				// failure entry.
				return MSIClusterClient.getClusterMembership(node, Optional.empty());
			}catch (MSTRWebAPIException e) {
				//This is a connection failure. It should be treated as a stopped cluster node with an estimated weight of 1
				return createClusterMemberInfoForFailure(node.getNodeName(), node.getPort() , expectedClusterName);
			}
		}
	}
	
	/**
	 *
	 * @param nodeName Node name that was attempted to be contacted.
	 * @param port Port that the node was trying to be reached.
	 * @param expectedClusterName Expected cluster name.
	 *
	 * @return
	 */
	private Collection<ClusterMemberInfo> createClusterMemberInfoForFailure(String nodeName, int port, String expectedClusterName) {
		//This returns the ClusterMemberInfo for the particular node as STOPPED.
		ClusterMemberInfo ci = new ClusterMemberInfo(expectedClusterName, nodeName,
				1, //because it is a failure we don't know what is the weight, so it is 1.
				port,
				ClusterMemberInfo.CLUSTER_MEMBER_STATUS.STOPPED);

		// Always a one-element list, so a failed node shows up as a single stopped member.
		List<ClusterMemberInfo> cls = new ArrayList<>();

		cls.add(ci);

		return cls;
	}
	
	
	/**
	 * Class that will start a hang thread and see if it comes back
	 */
	class AsynchGCMHangThread extends Thread{
		
		private final CDSSXMLClusterNode mClusterNode;
		
		/**
		 * Constructor.
		 *
		 * @param clusterNode Cluster Node to be contacted.
		 * 			
		 */
		AsynchGCMHangThread(CDSSXMLClusterNode clusterNode){
			// The node name in the thread name tells probes for different nodes apart.
			super("gcmAsynchHang-" + clusterNode.getNodeName());
			mClusterNode = clusterNode;
		}
		
		public void run() {
			// The probe asks the call not to use the hang map, since this node's entry in that map
			// is what it is checking. Success, or any error other than the code tested below,
			// clears the hang state; that code, the same one canRetry refuses, leaves the hang map
			// unchanged.
			try{
				//Does not care what it is.
				//Do not care about cluster name.
				MSIClusterClient.getClusterMembership(mClusterNode, Optional.empty(), Connection.USE_HANGMAP_TO_AVOID_HANG.NO);
				
				//set to No
				ACMGCMHangMap.getInstance().setGCMNoHang(mClusterNode);
			} catch (MSTRWebAPIException e) {
				//Last attempt is not a timeout.
				if(e.getErrorCode() != -2147206497){
					//It is not a hang. So, set the GCM To be no hang.
					ACMGCMHangMap.getInstance().setGCMNoHang(mClusterNode);
				}
			}
		}
	}
	
	
	/**
	 * Clears this particular node from cache forcing a reload
	 *
	 * @param key
	 */
	void invalidateCache(RCMKey key) {
		// A failed remove is logged at SEVERE and not rethrown, so the caller gets no signal.
		try {
			remove(key);
			if(Log.logger.isLoggable(Level.FINE)){
				Log.logger.logp(Level.FINE, CLASSNAME, "invalidateCache", "Cache invalidated. Key=" + key.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (CacheException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "invalidateCache", "Could not invalidate cache. Key=" + key.toString(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	

	/**
	 * Key for {@link MSIRefreshClusterMembershipCache}
	 *
	 */
	public static class RCMKey implements CacheHint, ACMClusterMapKey.Key{
		
		/** 
		 * Key
		 **/
		private final ACMClusterMapKey.Key mKey;
		/** Expected cluster name; not part of the key's identity. */
		private final String mExpectedClusterName;
		
		/**
		 * Constructor
		 *
		 * @param node
		 * @param expectedClusterName String representation of what is the cluster that should be running on this particular node.
		 * 			Null is OK if the expected cluster name is not known
		 */
		public RCMKey(CDSSXMLClusterNode node, String expectedClusterName){
			// Only the node defines equality, hashing and ordering. Keys for the same node with
			// different expected names share one entry, and a failure entry carries the name from
			// whichever key triggered the load.
			this.mExpectedClusterName = expectedClusterName;
			//The key itself is defined by the cluster node.
			this.mKey = node;
		}

		/**
		 * @see ACMClusterMapKey.Key#setIpAddressToKey(String)
		 */
		@Override
		public void setIpAddressToKey(String ipAddress) {
			mKey.setIpAddressToKey(ipAddress);
		}

		/**
		 * @see ACMClusterMapKey.Key#setIsLocalIpToKey(boolean)
		 */
		@Override
		public void setIsLocalIpToKey(boolean isLocalIp) {
			mKey.setIsLocalIpToKey(isLocalIp);
		}

		/**
		 * @see com.ralrerix.utils.cache.CacheHint#getCacheStateId(java.lang.String)
		 */
		@Override
		public Long getCacheStateId(String cacheName) {
			//not used
			return CacheHint.ZERO_STATE_ID;
		}

		/**
		 * Does nothing. as {@link #getCacheStateId(String)}
		 *
		 * @param cacheName
		 * @param stateId
		 * 		
		 */
		@Override
		public void setCacheStateId(String cacheName, Long stateId) {
			//does nothing
		}
		
		/**
		 * Delegates to the wrapped key.
		 *
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			//Only calls the equals from the private key.
			return mKey.equals(obj);
		}


		/**
		 * Delegates to the wrapped key.
		 *
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			//Only calls the hashCode from the private key.
			return mKey.hashCode();
		}

		
		@Override
		public int compareTo(Object o) {
			//Only calls the compareTo from the private key.
			return mKey.compareTo(o);
		}


		@Override
		public Optional<String> getIpAddressFromKey() {
			return mKey.getIpAddressFromKey();
		}


		@Override
		public Optional<Boolean> getIsLocalIpFromKey() {
			return mKey.getIsLocalIpFromKey();
		}


		@Override
		public String getHostNameFromKey() {
			return mKey.getHostNameFromKey();
		}

		/**
		 * Get the IP Format used to generate this key.
		 *
		 * @return
		 */
		@Override
		public ACMLocalIps.IP_FORMAT getHostNameIpFormatFromKey() {
			return mKey.getHostNameIpFormatFromKey();
		}

		@Override
		public Optional<String> getServerReportedNameFromKey() {
			return mKey.getServerReportedNameFromKey();
		}


		@Override
		public Optional<String> getCanonicalNameFromKey() {
			return mKey.getCanonicalNameFromKey();
		}


		@Override
		public int getPortFromKey() {
			return mKey.getPortFromKey();
		}


		@Override
		public boolean doResolutions() {
			return mKey.doResolutions();
		}
		
		
		/**
		 * Returns the wrapped key as a cluster node.
		 *
		 * @return the cluster node
		 */
		CDSSXMLClusterNode getClusterNode(){
			// The cast holds because the constructor only ever stores a CDSSXMLClusterNode.
			return (CDSSXMLClusterNode) mKey;
		}
	}

}
