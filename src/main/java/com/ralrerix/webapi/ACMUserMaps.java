package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMSessionIdResolver.ConfigSessionInfo;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.utils.RWLock;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps three views of the same sessions: user to msids, user to metadata to msids, and msid to
 * user. Both add and remove change all three under one write lock, so readers see them agree.
 */
class ACMUserMaps {
    
    enum FILTER {
      /** Operate on all sessions */
    	ALL,
      /** Operate on only a single arbitrary session (the machine with the session gets the command) */
    	ARBITRARY_ONE
    }
    
    enum LAST_REMOVED {
      YES, // the user has no configuration sessions left on any cluster
      NO // the user still has configuration sessions on some cluster
    }

    /**List of master session IDs currently tracked per user. Defined as: Map user -> set of msids owned by that user on all clusters. */
    private final Map<String, HashSet<IMasterSessionId>> mUserLoginToMsids = new HashMap<>();
    
    /**List of master session IDs currently tracked per user and per cluster. Defined as: Map user -> Map cluster name -> set of msids owned by that user on that cluster. */
    private final Map< String, HashMap<String, HashSet<IMasterSessionId>> > mUserLoginToClusterNameToMsids = new HashMap<>();
    
    /** Reverse map - Maps an MSID (a unique ID between clusters) to a user name */
    private final Map<IMasterSessionId, String> mMsidToUserLogin = new HashMap<>();
    
    /** The configuration session info resolver */
    private final ConfigInfoResolver mConfigInfoResolver; // Used by getMachinesWithConfigSessions()
    
    /** Lock used to protect the above maps from concurrent access -- Protects ALL above access to above structures */
	private final RWLock mLock;
	
	
	/**************************** Methods ****************************/
    
	/**
	 * Constructor.
	 * @param configInfoResolver The config info resolver
	 * @param lock The lock used to access this object from multiple threads
	 */
    ACMUserMaps(ConfigInfoResolver configInfoResolver, RWLock lock) {
    	mConfigInfoResolver = configInfoResolver;
    	// The caller supplies the lock, so it may be shared with other structures.
    	mLock = lock;
	}
    
    /**
     * Returns the clusters on which the user has configuration sessions for the given metadata.
     * With FILTER.ARBITRARY_ONE, the lookup stops after the first cluster found.
     * @return A collection of clusters which have configuration sessions logged in by the user. The user may not be null.
     * If no session is found, an empty collection is returned.
     */
	Collection<ACMClusterInfo> getMachinesWithConfigSessions(String userLogin, String metadata, FILTER filter) {
		if(userLogin == null)
			throw new InvalidParameterException("ACMUserMaps: User may not be null when looking up machines with configuration sessions");
		
		final Collection<ACMClusterInfo> machines = new HashSet<>();
		// Try-with-resources releases the read lock on every early return as well.
		try(RWLock.Lock lock = mLock.GetReadLock()) {
			final HashMap<String, HashSet<IMasterSessionId>> clusterNameToMsids = mUserLoginToClusterNameToMsids.get(userLogin);
			if(clusterNameToMsids == null)
				return machines;
			
			// The inner map is keyed by the metadata string given to setUserLoginMasterIds. That
			// string may be null.
			final HashSet<IMasterSessionId> msids = clusterNameToMsids.get(metadata);
			if(msids == null)
				return machines;
			
			// HashSet iteration order is unspecified, so ARBITRARY_ONE picks no predictable
			// cluster.
			for(final IMasterSessionId msid : msids) {
				// The resolver runs while the read lock is held.
				for(final ConfigSessionInfo sessionInfo : mConfigInfoResolver.getConfigSessionInfos(msid)) {
					final ACMClusterInfo cluster = sessionInfo.mSidBundle.mClusterInfo;
					machines.add(cluster);
					if(filter == FILTER.ARBITRARY_ONE)
						return machines;
				}
			}
		}
		return machines;
	}
	
	/**
	 * Get the user login owning a given master session id
	 * @param msid The master session id
	 * @return The user login
	 */
	String getUserLogin(IMasterSessionId msid) throws MSTRWebAPIException {
		try(RWLock.Lock lock = mLock.GetReadLock()) {
			final String userLogin = mMsidToUserLogin.get(msid);
			// Null means the msid was never added or has already been removed.
			if(userLogin == null) {
				throw new MSTRWebAPIException("mUserLoginMsids is corrupted. Could not find " + msid.getAugmentedSessionId() + ". mUserLoginMsids.size=" + mUserLoginToMsids.size());
			}
			return userLogin;
		}
	}
	
	/**
	 * Adds a session id to the list of sessions per user and also per cluster.
	 * @param userLogin The user to add a session for. Cannot be null.
	 * @param metadata The metadata string for this user. Can be null.
	 */
	void setUserLoginMasterIds(String userLogin, String metadata, IMasterSessionId msid) throws MSTRWebAPIException	{
		if( userLogin == null ) {
			throw new InvalidParameterException("ACMUserMaps: User may not be null when setting master session id");
		}
			
		try(RWLock.Lock lock = mLock.GetWriteLock()) {
			// Update map user -> msids
			HashSet<IMasterSessionId> msids = mUserLoginToMsids.get(userLogin);
			if(msids == null) {
				msids = new HashSet<>();
				mUserLoginToMsids.put(userLogin, msids);
			}
				
			// The duplicate check runs before any map is changed, so a rejected add leaves all
			// three maps as they were.
			if(msids.contains(msid)) {
				String error = "Cannot add the same Master Session Id to the Maps";
				Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
						"EXCEPTION", error + "Master Session ID: " + msid.getAugmentedSessionId());
				throw new MSTRWebAPIException(error, -2147206924);
			}
			msids.add(msid);
	
			// Update map user -> cluster -> msids
			HashMap<String, HashSet<IMasterSessionId>> clusterNameToMsids = mUserLoginToClusterNameToMsids.get(userLogin);
			if(clusterNameToMsids == null) {
				clusterNameToMsids = new HashMap<>();
				mUserLoginToClusterNameToMsids.put(userLogin, clusterNameToMsids);
			}
			// A null metadata works as a key because HashMap accepts null keys.
			msids = clusterNameToMsids.get(metadata);
			if(msids == null) {
				msids = new HashSet<>();
				clusterNameToMsids.put(metadata, msids);
			}
			msids.add(msid);
		
			// Update reverse map
			mMsidToUserLogin.put(msid, userLogin);
		}	
		
	} // end method setUserLoginMasterIds()

  /** 
   * Removes a session id from the list of sessions per user and also per cluster.
   * @param userLogin The user to remove a session from. Cannot be null.
   * @param metadata The metadata. Can be null.
   * @return LAST_REMOVED.YES if the user has no configuration sessions left on any cluster, LAST_REMOVED.NO otherwise
   */
	LAST_REMOVED removeUserLoginMasterIds(String userLogin, String metadata, IMasterSessionId msid) {
		if( userLogin == null ) {
			throw new InvalidParameterException("ACMUserMaps: User may not be null when removing master session id");
		}
		
		// Stays YES when the user was not tracked at all, as well as when the last metadata entry
		// goes.
		LAST_REMOVED ret = LAST_REMOVED.YES;
		HashMap<String, HashSet<IMasterSessionId>> clusterNameToMsids;
		HashSet<IMasterSessionId> msids;
		
		try(RWLock.Lock lock = mLock.GetWriteLock()) {
			// Update map user -> msids
			msids = mUserLoginToMsids.get(userLogin);
			// An unknown user or msid is tolerated here; nothing is thrown.
			if(msids!=null) {
				msids.remove(msid);
				if(msids.isEmpty()) {
					// Don't leak memory
					mUserLoginToMsids.remove(userLogin);
				}
			}
				
			// Update map user -> cluster -> msids
			clusterNameToMsids = mUserLoginToClusterNameToMsids.get(userLogin);
			if(clusterNameToMsids != null) {
				msids = clusterNameToMsids.get(metadata);
				if(msids != null) {
					msids.remove(msid);
					if(msids.isEmpty()) {
						// Don't leak memory
						clusterNameToMsids.remove(metadata);
					}
				}

				// This is checked even when the metadata key was missing, so the result covers
				// every metadata key the user still has.
				if(clusterNameToMsids.isEmpty()) {
					// Don't leak memory
					mUserLoginToClusterNameToMsids.remove(userLogin);
				} else {
					// The user still has sessions under another metadata key.
					ret = LAST_REMOVED.NO;
				}
			}
			
			// Update reverse map
			mMsidToUserLogin.remove(msid);
		}
		return ret;
	} // end method removeUserLoginMasterIds()
	
	// ---------------------- Typedefs (functions, interfaces, ...) -----------------
	
	/** Interface given to constructor to resolve config session infos of a master ID */
	interface ConfigInfoResolver {
		/**
		 * @param msid The master session ID to resolve
		 * @return The config session infos for the given master session ID. Returns an empty collection if there are no results.
		 */
		 Collection<ConfigSessionInfo> getConfigSessionInfos(IMasterSessionId msid);
	}
}
// end class ACMUserMaps
