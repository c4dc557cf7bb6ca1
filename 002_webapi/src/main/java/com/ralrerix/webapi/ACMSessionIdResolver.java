package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMConfiguration;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import com.ralrerix.webapi.acm.ACMJwt;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.ACMSessionBundle;
import com.ralrerix.webapi.acm.ACMTimeToLive;
import com.ralrerix.webapi.utils.BiMap;
import com.ralrerix.webapi.utils.RWLock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class ACMSessionIdResolver implements AutoCloseable {

	// This is the period of time that the refresh thread waits between running.
    private static int sPeriodOfTimerMinutes = 1;

	private final Maps mMaps;
	private final ACMRefreshThread mRefreshThread;

	private static AtomicBoolean mStartCalled = new AtomicBoolean(false);
	private static ACMSessionIdResolver sSessionIdResolver = null;
	private static boolean mUseAsymmetricClustering = false;

    public static void start(boolean useAsymmetricClustering) {
        // Only call this once so use atomic
        //
        if (mStartCalled.compareAndSet(false, true)) {
            // Only the first call decides the mode. Later calls change nothing, whatever flag they
            // pass. getInstance also calls start, so calling getInstance first fixes the mode at
            // false for good.
            mUseAsymmetricClustering = useAsymmetricClustering;
            if (mUseAsymmetricClustering) {
                // The resolver and its refresh thread exist only in asymmetric clustering mode;
                // otherwise getInstance returns null.
                sSessionIdResolver = new ACMSessionIdResolver();
            } else {
                sSessionIdResolver = null;
            }
        }
    }

    public static void stop() {
        if (sSessionIdResolver != null) {
            synchronized (ACMSessionIdResolver.class) {
                if (sSessionIdResolver != null) {
                    sSessionIdResolver.close();
                    // mStartCalled is not reset, so after stop getInstance keeps returning null
                    // and the static resolveSessionId methods fall back to plain parsing.
                    sSessionIdResolver = null;
                }
            }
        }
    }

    public static boolean getUseAsymmetricClustering() {
        return mUseAsymmetricClustering;
    }

    public static ACMSessionIdResolver getInstance() {
        // Once start has run this does nothing. Before that it fixes the mode at the current flag,
        // which is false by default.
        start(mUseAsymmetricClustering);
        return sSessionIdResolver;
    }

    private ACMSessionIdResolver() {
        mMaps = new Maps();
        mRefreshThread = new ACMRefreshThread(sPeriodOfTimerMinutes);
    }

    //
    // Static sessionId resolver.
    //
	public static IDSSXMLSessionId resolveSessionId(String aSID) {
		if (StringUtils.isEmpty(aSID)) throw new IllegalArgumentException("The sessionID cannot be null or empty");

		ACMSessionIdResolver resolver = ACMSessionIdResolver.getInstance();
		// While the resolver is active every id goes through the maps; otherwise the string is
		// only parsed.
		if (mUseAsymmetricClustering && resolver != null) {
		    return resolver.hResolveSessionId(aSID, false);
		}
        try {
            // The whole string is parsed first. On failure the first 32 characters are parsed as a
            // project session id, and null is returned when both fail.
            return IDSSXMLSessionId.Factory.CreateSessionId(aSID);
        } catch (MSTRWebAPIException ex) {
            // The sessionID provided in the method isn't valid so let's try to create
            // the IDSSXMLSessionId assume that the first 32 characters are created
            String truncatedSID = aSID.substring(0, Math.min(32, aSID.length()));

            try {
                return IDSSXMLSessionId.Factory.CreateSessionId(truncatedSID).castProjectSessionId();
            } catch (MSTRWebAPIException ex1) {
                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                                StringUtils.getCurrentMethodName(), "EXCEPTION", ex1);
            }
        }
		
		return null;
	}

    /**
     * This overload does not reject null or empty ids. noCreate matters only while the resolver is
     * active.
     */
    public static IDSSXMLSessionId resolveSessionId(String aSID, boolean noCreate) {

        ACMSessionIdResolver resolver = ACMSessionIdResolver.getInstance();
        if (mUseAsymmetricClustering && resolver != null) {
            return resolver.hResolveSessionId(aSID, noCreate);
        }
        try {
            return IDSSXMLSessionId.Factory.CreateSessionId(aSID);
        } catch (MSTRWebAPIException ex) {
            // The sessionID provided in the method isn't valid so let's try to create
            // the IDSSXMLSessionId assume that the first 32 characters are created
            String truncatedSID = aSID.substring(0, Math.min(32, aSID.length()));

            try {
                return IDSSXMLSessionId.Factory.CreateSessionId(truncatedSID).castProjectSessionId();
            } catch (MSTRWebAPIException ex1) {
                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                        StringUtils.getCurrentMethodName(), "EXCEPTION", ex1);
            }
        }

        return null;
    }

    //
    // Resolves an incoming session id to the one that should be used: the project session
    //  of an msid that carries a project id, otherwise the preferred config session of the msid.
    //
    private IDSSXMLSessionId hResolveSessionId(String aSID, boolean noCreate) {
        String methodCall = "";
        
        // Grab the caller's method name for the call trace.  Execute calls are skipped
        //  so that the next caller down is recorded.
        //
        if (ACMConfiguration.getInstance().mCallTrace.mOnOff) {
            // Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is the direct caller
            // and frame 3 the code that called it. When frame 2 is a method named SessionID,
            // methodCall stays empty and no Call entry is logged.
            if (!Thread.currentThread().getStackTrace()[2].getMethodName().equals("SessionID")) {
                methodCall = Thread.currentThread().getStackTrace()[3].getMethodName();
                // Right now ACMCallTrace is designed around having all calls come through Execute.
                // The work that we'll need to do to have those calls come from other places isn't
                // worth our effort since the additional Execute calls just help us during debugging
                // anyway so I'm really just stripping them out in the trace logs.
                int i = 4;
                // Execute frames are passed over one by one from index 4 upward, so the first
                // caller not named Execute is recorded.
                while (methodCall.equals("Execute")) {
                    methodCall = Thread.currentThread().getStackTrace()[i].getMethodName();
                    ++ i;
                }
            }
        }

        // Null means the string did not parse or names no session held in the maps. Such ids are
        // traced as resolving to "same" and, unless noCreate is set, parsed directly.
        IDSSXMLSessionId returnedSessionId = getSessionId(aSID);
		if (returnedSessionId == null) {
		    if (!methodCall.isEmpty() && ACMConfiguration.getInstance().mCallTrace.mOnOff) {
		        StringBuffer methodCallXml = new StringBuffer();
                methodCallXml.append("<Call Method=\"").append(methodCall).append("\">\r\n")
                .append("\t<InitialSid>").append(aSID).append("</InitialSid>\r\n")
                .append("\t<ResolveSid>").append("same").append("</ResolveSid>\r\n")
                .append("</Call>\r\n");

                ACMConfiguration.getInstance().mCallTrace.logWithNow(methodCallXml.toString());
		    }

            // With noCreate the caller gets null rather than a freshly parsed, unregistered id.
            if (noCreate) return null;

			// If the SessionID isn't present in our maps then let's (try) to create the IDSSXMLSessionId
			try {
				return IDSSXMLSessionId.Factory.CreateSessionId(aSID);
			} catch (MSTRWebAPIException ex) {
				// The sessionID provided in the method isn't valid so let's try to create
				// the IDSSXMLSessionId assume that the first 32 characters are created
				String truncatedSID = aSID.substring(0, Math.min(32, aSID.length()));

				try {
					// The retry uses only the first 32 characters and always treats them as a
					// project session id. If that also fails, the error is logged and null
					// returned.
					return IDSSXMLSessionId.Factory.CreateSessionId(truncatedSID).castProjectSessionId();
				} catch (MSTRWebAPIException ex1) {
					Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
							StringUtils.getCurrentMethodName(), "EXCEPTION", ex1);
					return null;
				}
			}
		}

		if (returnedSessionId.getType() == IDSSXMLSessionId.TYPE.MASTER_SESSION_ID) {
		    // An msid carrying a project id stands for that project's session. The psid registered
		    // for it is returned, or null when there is none.
		    if (returnedSessionId.hasProjectId()) {
		        try {
		            IDSSXMLSessionId.IMasterSessionId msid = returnedSessionId.castMasterSessionId();
		            IDSSXMLSessionId.IProjectSessionId psid = getProjectSessionId(msid, msid.getProjectId());
		            if (psid != null && !methodCall.isEmpty() && ACMConfiguration.getInstance().mCallTrace.mOnOff) {
	                    StringBuffer methodCallXml = new StringBuffer();
	                    methodCallXml.append("<Call Method=\"").append(methodCall).append("\">\r\n")
	                    .append("\t<InitialSid>").append(aSID).append("</InitialSid>\r\n")
	                    .append("\t<ResolveSid>").append(psid.getAugmentedSessionId()).append("</ResolveSid>\r\n")
	                    .append("</Call>\r\n");
	                    ACMConfiguration.getInstance().mCallTrace.log(methodCallXml.toString());
		            }
		            // A null psid is returned as it is; the msid is not used in its place.
		            return psid;
		        } catch (MSTRWebAPIException ex) {
	                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                                    StringUtils.getCurrentMethodName(), "EXCEPTION", ex);
		        }
		    } else {
    			try {
    				// An msid without a project id resolves to its preferred config session, which
    				// is created on demand unless noCreate is set. With noCreate and no preferred
    				// csid, the result is null.
    				return getPreferredConfigSessionId(returnedSessionId.castMasterSessionId(), noCreate);
    			} catch (MSTRWebAPIException ex) {
    				// This only happens when an exception happens when attempting to create the 
    				// first configuration session.
    				Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
    								StringUtils.getCurrentMethodName(), "EXCEPTION", ex);
    			}
		    }
		}
		
		// Reached for a registered csid or psid, which is returned unchanged, and for an msid
		// whose resolution threw, which is returned itself.
		if (!methodCall.isEmpty() && ACMConfiguration.getInstance().mCallTrace.mOnOff) {
            StringBuffer methodCallXml = new StringBuffer();
            methodCallXml.append("<Call Method=\"").append(methodCall).append("\">\r\n")
            .append("\t<InitialSid>").append(aSID).append("</InitialSid>\r\n")
            .append("\t<ResolveSid>").append(returnedSessionId.getAugmentedSessionId()).append("</ResolveSid>\r\n")
            .append("</Call>\r\n");
            ACMConfiguration.getInstance().mCallTrace.log(methodCallXml.toString());
		}

		return returnedSessionId;
	}

	//
	// Recreating Master Session ID
	// if an error occurs, we use this method to recreate the needed sessionid
	//
	public IDSSXMLSessionId.IMasterSessionId recreateMasterSessionId(IDSSXMLServerSession serverSession,
	        IDSSXMLSessionId oldSessionId, String projectId, ACMGSSCredential gssCredential, 
	        ACMCreateSessionParams aCSParams, ACMClusterInfo clusterInfo) throws MSTRWebAPIException {
	    IDSSXMLSessionId.IMasterSessionId newMsid = null;
	    
	    CDSSXMLServerSessionImpl serverSessionImpl = (CDSSXMLServerSessionImpl) serverSession;

        // we need this set to get a connection to the cluster
        DSSXMLClassFactory.getAdminInstance().Connect(oldSessionId.getIServerNodeName(), oldSessionId.getPort(),
                                               4, 100);

        // TODO: Should we also need to Connect to the project?

	    CDSSXMLServerSessionImpl.GetJwtReturn retJwt =
	            serverSessionImpl.getJwtFromRemote(oldSessionId, gssCredential, aCSParams);

	    // The config session returned with the token becomes the new msid's csid, unless the old
	    // id is itself a csid.
	    IDSSXMLSessionId.IConfigSessionId csid = retJwt.mConfigSessionId;
	    boolean closeable = true;

	    if (oldSessionId.getType() == IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID) {
	        // An old csid is kept as the new msid's csid and marked not closeable, so removing the
	        // msid later never closes the caller's session. The extra config session that came
	        // with the token is closed at once instead.
	        csid = oldSessionId.castConfigSessionId();

	        // Do not close the passed in sessionId.
	        // We need to close the one that we had to create.
            IDSSXMLServerSession tempServerSession = DSSXMLClassFactory.getServerSessionInstance();
            tempServerSession.putServerName(oldSessionId.getIServerNodeName());
            tempServerSession.putPort(oldSessionId.getPort());
            tempServerSession.CloseSession(retJwt.mConfigSessionId.getAugmentedSessionId(), 0);

	        closeable = false;
	    }
	    // The new msid gets a fresh 32-character GUID and takes csid's node and port.
	    newMsid = mMaps.createMasterSessionId(csid, Maps.GenerateGUID(), retJwt.mACMJwt,
	            gssCredential, aCSParams, clusterInfo, retJwt.mIServerSessionIdleTimeout, closeable);
	    // An old psid is registered again under the new msid for projectId and marked not
	    // closeable, so it outlives removal of the msid. For an old msid, only the new msid and
	    // its csid are created.
	    if (oldSessionId.getType() == IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID) {
	        mMaps.createProjectSessionId(newMsid, projectId,
	                oldSessionId.castProjectSessionId(), clusterInfo, false);
	    }
	    return newMsid;
	}
    

	// 
	//  Let's not count on the IDSSXMLSessionId that we create the ttl from being a ticket.
	//  let's assume it isn't and just return a CSID.
	// 
	private IDSSXMLSessionId.IConfigSessionId createNewConfigSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId) throws MSTRWebAPIException {
	    CDSSXMLServerSessionImpl serverSession = (CDSSXMLServerSessionImpl)DSSXMLClassFactory.getServerSessionInstance();
	    serverSession.putServerName(masterSessionId.getIServerNodeName());
	    // Nodes are tried in the order ACMClusterNodeSorter returns, starting from the msid's own
	    // node, and the first node that yields a config session wins.
	    List<IDSSXMLClusterNode> clusterNodes = ACMClusterNodeSorter.orderIServers(masterSessionId, masterSessionId.getIServerNodeName());

	    MSTRWebAPIException webAPIException = null;
        for (IDSSXMLClusterNode clusterNode : clusterNodes) {


			try {
				serverSession.putServerName(clusterNode.getNodeName());
				serverSession.putPort(clusterNode.getPort());
				return serverSession.CreateConfigSession(masterSessionId, clusterNode.getNodeName(), clusterNode.getPort());
			} catch (MSTRWebAPIException ex) {
				// Each failure replaces the one before, so when every node fails the last node's
				// error is thrown.
				webAPIException = ex;
			}
		}
		

		// If you're here, you're just out of luck
		throw webAPIException;
	}


    //  ***********************************************************************************
    //
    //  Functions Dealing with the Resolver of CSIDs and PSIDs into MSIDs
    //
    //  ***********************************************************************************

	//  
	//  The refresh thread does its thing here.
	//  
	public void stopThread() {
		mRefreshThread.close();
	}
	
	public RWLock getLock() {
	    return mMaps.getLock();
	}

    public EnumInfo enumSids() {
        return mMaps.enumSids();
    }

    public ACMMasterSessionBundle getMasterSessionBundle(IDSSXMLSessionId.IMasterSessionId msid) {
        return mMaps.getMasterSessionBundle(msid);
    }

	public ACMTimeToLive getTtl(IDSSXMLSessionId aSessionId) throws MSTRWebAPIException {
		return mMaps.getSessionIdTtl(aSessionId);
	}
	
	public ACMSessionBundle getSessionBundle(IDSSXMLSessionId aSessionId) throws MSTRWebAPIException {
	    return mMaps.getSessionBundle(aSessionId);
	}

	public IDSSXMLSessionId.IMasterSessionId createMasterSessionId(IDSSXMLSessionId.IConfigSessionId configSessionId, ACMJwt jwt, ACMGSSCredential gssCredential, ACMCreateSessionParams aCSParams, ACMClusterInfo clusterInfo, int timeout, boolean closeable) throws MSTRWebAPIException {
	    return mMaps.createMasterSessionId(configSessionId, Maps.GenerateGUID(), jwt, gssCredential, aCSParams, clusterInfo, timeout, closeable);
	}

	public void createConfigSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId, IDSSXMLSessionId.IConfigSessionId configSessionId, ACMClusterInfo clusterInfo) throws MSTRWebAPIException {
	    mMaps.createConfigSessionId(masterSessionId, configSessionId, clusterInfo);
	}

	public List<ProjectSessionInfo> getProjectSessionInfos(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
	    return mMaps.getProjectSessionInfos(masterSessionId);
	}

    public List<ConfigSessionInfo> getConfigSessionInfos(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
        return mMaps.getConfigSessionInfos(masterSessionId);
    }

    public String getProjectId(IDSSXMLSessionId.IProjectSessionId psid) throws MSTRWebAPIException {
        return mMaps.getProjectId(psid);
    }

    public ServersToConnect getServersToConnect(IDSSXMLSessionId.IMasterSessionId masterSessionId,
                            String projectId, String serverName, boolean needNewProject) throws MSTRWebAPIException {
        Maps.ServersToConnect mapServers = mMaps.getServersToConnect(masterSessionId, projectId);

        // When a psid already exists no nodes are listed, and the caller gets the credentials with
        // an empty node list.
        if (mapServers.mPsidState == Maps.ServersToConnect.PSID_STATE.ALREADY_HAVE_PSID) {
            return new ServersToConnect(mapServers.mSessionBundle.mCSParams, mapServers.mSessionBundle.mJwt,
                                        mapServers.mSessionBundle.mGSSCredential);
        } else {
            List<IDSSXMLClusterNode> psidServers = ACMClusterNodeSorter.orderIServers(masterSessionId,
                                                                                      mapServers.mPsidInfos, 
                                                                                      projectId, serverName,
                                                                                      needNewProject);
            return new ServersToConnect(mapServers.mSessionBundle.mCSParams, mapServers.mSessionBundle.mJwt,
                                        mapServers.mSessionBundle.mGSSCredential, psidServers);
        }
    }

    public ProjectsToConnect getAllProjectsToConnect(IDSSXMLSessionId.IMasterSessionId masterSessionId, Collection<String> projectIds) throws MSTRWebAPIException {
        return mMaps.getAllProjectsToConnect(masterSessionId, projectIds);
	}

	/**
	 * The returned ids are the sessions the caller must close. An id the maps do not know is
	 * returned too, so it still gets closed. A failed cast gives an empty list.
	 */
	public Collection<IDSSXMLSessionId> removeSessionId(IDSSXMLSessionId augmentedSessionId) {
        try {
            if (augmentedSessionId.getType() == IDSSXMLSessionId.TYPE.MASTER_SESSION_ID) {
                IDSSXMLSessionId.IMasterSessionId msid = augmentedSessionId.castMasterSessionId();
                return mMaps.removeMasterSessionId(msid);
            } else if (augmentedSessionId.getType() == IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID) {
                IDSSXMLSessionId.IConfigSessionId csid = augmentedSessionId.castConfigSessionId();
                return mMaps.removeCsid(csid);
            } else {
                // Any type other than msid or csid is handled as a psid.
                return mMaps.removePsid(augmentedSessionId.castProjectSessionId());
            }
        } catch (MSTRWebAPIException ex) {
            return new ArrayList<>();
        }
	}

	public Map<IDSSXMLSessionId.IMasterSessionId, ClearInfo> clear() {
	    return mMaps.clear();
	}

	public String printContents() {
	    return mMaps.printContents();
	}

	public IDSSXMLSessionId getSessionId(String augmentedSessionId) {
	    return mMaps.getSessionId(augmentedSessionId);
	}

	public IDSSXMLSessionId.IMasterSessionId getMasterSessionId(String augmentedSessionId) throws MSTRWebAPIException {
	    return mMaps.getMasterSessionId(augmentedSessionId);
	}

	//  
	//  This is called when a PSID is used, a CSID is used, etc. and those Ttls need to be
	//   modified for future use.
	// 
	public void extendTtlsByIdleTimeout(IDSSXMLSessionId aSessionId) throws MSTRWebAPIException {
	    // The write lock covers both updates, so no reader sees a session's ttl extended without
	    // its master's. The Maps methods take the same lock again inside this block.
	    try (RWLock.Lock aLock = getLock().GetWriteLock()) {
            Calendar curTime = Calendar.getInstance();
	        // Only csids and psids have a bundle of their own; for an msid this call finds none
	        // and changes nothing.
	        mMaps.extendTtlByIdleTimeout(aSessionId, curTime);
	        IDSSXMLSessionId.TYPE sessionIdType = aSessionId.getType();
	        
	        // An msid with a project id is treated as a project session, so its master ttl is
	        // extended. A plain msid is left untouched by this method.
	        if (sessionIdType == IDSSXMLSessionId.TYPE.MASTER_SESSION_ID && aSessionId.hasProjectId()) {
	            sessionIdType = IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID;
	        }

            switch (sessionIdType) {
                case MASTER_SESSION_ID:
                    break;
                default:
                    // For a csid or psid, the owning msid's ttl is extended with the same current
                    // time.
                    mMaps.extendMasterSessionTtlByIdleTimeout(aSessionId, curTime);
                    break;
            }
	    }
	}

	//
	//  This is called when we're actually logging into the ACM and we need to
	//  set the ttls to values that are obtained from IServer sessions.
	//
	public void setTtls(IDSSXMLSessionId aSessionId, Calendar ttl) throws MSTRWebAPIException {
        try (RWLock.Lock aLock = getLock().GetWriteLock()) {
            // For an msid this finds no bundle and changes nothing; only csids and psids have one.
            mMaps.setTtl(aSessionId, ttl);
            IDSSXMLSessionId.TYPE sessionIdType = aSessionId.getType();
            
            // As in extendTtlsByIdleTimeout, an msid with a project id sets its master ttl and a
            // plain msid is left alone.
            if (sessionIdType == IDSSXMLSessionId.TYPE.MASTER_SESSION_ID && aSessionId.hasProjectId()) {
                sessionIdType = IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID;
            }

            switch (sessionIdType) {
                case MASTER_SESSION_ID:
                    break;
                default:
                    mMaps.setMasterSessionTtl(aSessionId, ttl);
                    break;
            }
        }
	}

    public IDSSXMLSessionId.IConfigSessionId getConfigSessionId(IDSSXMLSessionId.IMasterSessionId aSessionId, String nodeName,
            int aPort) {
        return mMaps.getConfigSessionId(aSessionId, nodeName, aPort);
    }

    public IDSSXMLSessionId.IConfigSessionId getPreferredConfigSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId) throws MSTRWebAPIException {
        return getPreferredConfigSessionId(masterSessionId, false);
    }

    public IDSSXMLSessionId.IConfigSessionId getPreferredConfigSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId,
            boolean noCreate) throws MSTRWebAPIException {
        // First try and get a CSID from the list

        IDSSXMLSessionId.IConfigSessionId configSessionId;
        configSessionId = mMaps.getPreferredConfigSessionId(masterSessionId);

        // didn't exist so create a new one
        if (configSessionId == null) {
            if (noCreate) return null;
            // This is a configuration session, so we can do anything
            //  we want with it since the configuration session isn't part of
            //  the priority order algorithm.  Well, almost anything we want.  You can't
            //  create configuration sessions on empty servers
            configSessionId = createNewConfigSessionId(masterSessionId);
            // The new csid is recorded as preferred, so the next call reuses it instead of
            // creating another.
            mMaps.setPreferredConfigSessionId(masterSessionId, configSessionId);
        }

        return configSessionId;
    }

    public IDSSXMLSessionId.IProjectSessionId getProjectSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId, String aProjectId) {
        return mMaps.getProjectSessionId(masterSessionId, aProjectId);
    }

    public SimultaneousSessionCreationManager<IDSSXMLSessionId.IProjectSessionId> startCreateProjectSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId,
                                                                                                          String aProjectId) {
        return mMaps.startCreateSessionId(masterSessionId, new SSCMProjectSessionInfo(this, null, aProjectId));
    }

    public SimultaneousSessionCreationManager<IDSSXMLSessionId.IConfigSessionId> startCreateConfigSessionId(IDSSXMLSessionId.IMasterSessionId msid,
            String nodeName,int aPort) {
        return mMaps.startCreateSessionId(msid, new SSCMConfigSessionInfo(this, null, nodeName, aPort));
    }

	@Override
	public void close() {
	    // The refresh thread stops first so it cannot touch the maps while they are being cleared.
	    mRefreshThread.close();

	    // The maps are emptied under the write lock, and the sessions are closed afterwards,
	    // outside it, through ACMSDKHelpers.
	    Map<IDSSXMLSessionId.IMasterSessionId, ClearInfo> clearInfos = clear();
		for(Map.Entry<IDSSXMLSessionId.IMasterSessionId, ClearInfo> entry : clearInfos.entrySet()) {
		    ClearInfo clearInfo = entry.getValue();
			for (IDSSXMLSessionId sessionId : clearInfo.mSessionIds) {
				try {
					// A failure closing one session must not stop the rest, so every Throwable is
					// swallowed.
					ACMSDKHelpers.close(sessionId, clearInfo.mMasterSessionBundle, null);
				} catch (Throwable ex) {
					// have to go on
				}
			}
		}
	}

    public static class EnumInfo {
	    /**
	     * A snapshot keyed by msid, filled by enumSids.
	     */
	    public final Map<IDSSXMLSessionId.IMasterSessionId, MasterSessionInfo> mMasterSessionInfo = new HashMap<IDSSXMLSessionId.IMasterSessionId, MasterSessionInfo>();
    }

    public static class MasterSessionInfo {
	    public final ACMMasterSessionBundle mSessionBundle;
	    public final Map<IDSSXMLSessionId.IConfigSessionId, ConfigSessionInfo> mCSidInfo;
	    public final Map<IDSSXMLSessionId.IProjectSessionId, ProjectSessionInfo> mPSidInfo;

	    public MasterSessionInfo(ACMMasterSessionBundle aSessionBundle) {
	        mSessionBundle = aSessionBundle;
	        mCSidInfo = new HashMap<IDSSXMLSessionId.IConfigSessionId, ConfigSessionInfo>();
	        mPSidInfo = new HashMap<IDSSXMLSessionId.IProjectSessionId, ProjectSessionInfo>();
	    }
	}

	public static interface SessionIdInfo {
	    IDSSXMLSessionId getSessionId();
	    ACMSessionBundle getSidBundle();
	}

	public static class ConfigSessionInfo implements SessionIdInfo {
	    public final IDSSXMLSessionId.IConfigSessionId mConfigSessionId;
	    public final ACMSessionBundle mSidBundle;

	    public ConfigSessionInfo(IDSSXMLSessionId.IConfigSessionId aConfigSessionId, ACMSessionBundle aSidBundle) {
	        mConfigSessionId = aConfigSessionId;
	        mSidBundle = aSidBundle;
	    }

        @Override
        public IDSSXMLSessionId getSessionId() {
            return mConfigSessionId;
        }

        @Override
        public ACMSessionBundle getSidBundle() {
            return mSidBundle;
        }
	}

	public static class ProjectSessionInfo implements SessionIdInfo {
	    public final IDSSXMLSessionId.IProjectSessionId mProjectSessionId;
        public final String mProjectId;
	    public final ACMSessionBundle mSidBundle;

	    public ProjectSessionInfo(IDSSXMLSessionId.IProjectSessionId aProjectSessionId, String aProjectId, ACMSessionBundle aSidBundle) {
	        mProjectSessionId = aProjectSessionId;
            mProjectId = aProjectId;
	        mSidBundle = aSidBundle;
        }

        @Override
        public IDSSXMLSessionId getSessionId() {
            return mProjectSessionId;
        }

        @Override
        public ACMSessionBundle getSidBundle() {
            return mSidBundle;
        }
    }

	/**
	 * Per-msid table holding a BiMap of projectId to psid, plus each project's bundle keyed by
	 * projectId. add and both remove methods update the two maps together.
	 */
	private static class PidPsid {
	    BiMap<String, IDSSXMLSessionId.IProjectSessionId> mMsidPidPsid;
	    Map<String, ACMSessionBundle> mSidBundle;

	    public PidPsid() {
	        mMsidPidPsid = new BiMap<String, IDSSXMLSessionId.IProjectSessionId>();
	        mSidBundle = new HashMap<String, ACMSessionBundle>();
	    }

	    public class Entry {
	        public final String mProjectId;
	        public final IDSSXMLSessionId.IProjectSessionId mProjectSessionId;
	        public final ACMSessionBundle mSidBundle;

	        public Entry(String aProjectId, IDSSXMLSessionId.IProjectSessionId aProjectSessionId, ACMSessionBundle aSidBundle) {
	            mProjectId = aProjectId;
	            mProjectSessionId = aProjectSessionId;
	            mSidBundle = aSidBundle;
	        }
	    }

	    /**
	     * Never returns null. An unknown project gives an entry whose psid and bundle are null.
	     */
	    public Entry get(String aProjectId) {
	        return new Entry(aProjectId,
	                         mMsidPidPsid.getByT1(aProjectId),
	                         mSidBundle.get(aProjectId));
	    }

        /**
         * An unknown psid gives an entry whose project id and bundle are null.
         */
        public Entry get(IDSSXMLSessionId.IProjectSessionId psid) {
            String projectId = mMsidPidPsid.getByT2(psid);
            return new Entry(projectId, psid, mSidBundle.get(projectId));
        }

	    public Entry removeByPid(String aProjectId) {
	        Map.Entry<String, IDSSXMLSessionId.IProjectSessionId> mInfo = mMsidPidPsid.removeByT1(aProjectId);
            ACMSessionBundle sidInfo = mSidBundle.remove(aProjectId);

	        return new Entry(mInfo.getKey(), mInfo.getValue(), sidInfo);
        }

	    public Entry removeByPsid(IDSSXMLSessionId.IProjectSessionId psid) {
            Map.Entry<String, IDSSXMLSessionId.IProjectSessionId> mInfo = mMsidPidPsid.removeByT2(psid);
            ACMSessionBundle sidInfo = mSidBundle.remove(mInfo.getKey());

            return new Entry(mInfo.getKey(), mInfo.getValue(), sidInfo);
        }

	    public void add(String aProjectId, IDSSXMLSessionId.IProjectSessionId psid, ACMSessionBundle sidBundle) {
	        mMsidPidPsid.addT1(aProjectId, psid);
	        mSidBundle.put(aProjectId, sidBundle);
	    }

	    /**
	     * Returns a snapshot that later changes to the table do not affect. Entry does not
	     * override equals, so every pair becomes its own element.
	     */
	    public Set<Entry> entrySet() {
	        Set<Entry> entries = new HashSet<Entry>();
	        for (Map.Entry<String, IDSSXMLSessionId.IProjectSessionId> entry : mMsidPidPsid.entrySet()) {
	            final String projectId = entry.getKey();
                final IDSSXMLSessionId.IProjectSessionId psid = entry.getValue();
	            final ACMSessionBundle sidInfo = mSidBundle.get(projectId);
	            entries.add(new Entry(projectId, psid, sidInfo));
	        }
	        return entries;
	    }
	}

    //
    //  Class: Maps
    //
    // If I were interested in more than just adding and removing things from
    //  within a protected area, I would consider being less rigid but in a block
    //  as I try to change all of these maps.
    //
    //  I need to provide a private RWLock and you have to use it in order to modify this class.
	private static class Maps {
	    // This is a strait forward map from Msid to MasterSessionBundle
	    private final Map<IDSSXMLSessionId.IMasterSessionId, ACMMasterSessionBundle> mMsidBundles;
	    // This is a strait forward map from Msid to <Csid, SessionBundle>
	    private final Map<IDSSXMLSessionId.IMasterSessionId,
	                      BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle>> mMsidCsid;
	    // This is a list of the preferred Csid for each msid, referenced by
	    // a csid.  This class doesn't enforce cluster connectivity so the
	    //  endian swapping of the clusterNode can happen.  This just tells you what you asked for
	    //  last time.
	    private final BiMap<IDSSXMLSessionId.IMasterSessionId, IDSSXMLSessionId.IConfigSessionId> mMsidPreferredCsid;
	    /**
	     * mCsidMsid is the reverse of mMsidCsid, and mPsidMsid is the reverse of the tables in
	     * mMsidPidPsid. Each change keeps a pair in step under the write lock. An msid leaves
	     * mMsidBundles only after its csids and psids are gone.
	     */
	    private final Map<IDSSXMLSessionId.IConfigSessionId, IDSSXMLSessionId.IMasterSessionId> mCsidMsid;
        private final Map<IDSSXMLSessionId.IMasterSessionId, PidPsid> mMsidPidPsid;
        private final Map<IDSSXMLSessionId.IProjectSessionId, IDSSXMLSessionId.IMasterSessionId> mPsidMsid;

        // The hashmap is keyed off of the msid together with the project or node
        //  of the csid or psid that you are trying to create.
	    private final Map<String, SimultaneousSessionCreationManager<?>> mSimultaneousCreateMap;

	    /**
	     * This lock guards every map here. It is taken again by nested calls, for example
	     * getSessionBundle calling getMasterSessionId, or write-locked methods calling read-locked
	     * ones.
	     */
	    private final RWLock mLock;

	    public Maps() {
	        mMsidBundles                        = new HashMap<IDSSXMLSessionId.IMasterSessionId,
	                                                          ACMMasterSessionBundle>();
	        mMsidCsid                           = new HashMap<IDSSXMLSessionId.IMasterSessionId,
	                                                          BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle>>();
	        mMsidPreferredCsid                  = new BiMap<IDSSXMLSessionId.IMasterSessionId,
	                                                        IDSSXMLSessionId.IConfigSessionId>();
            mCsidMsid                           = new HashMap<IDSSXMLSessionId.IConfigSessionId,
                                                              IDSSXMLSessionId.IMasterSessionId>();
            mMsidPidPsid                        = new HashMap<IDSSXMLSessionId.IMasterSessionId, PidPsid>();
	        mPsidMsid                           = new HashMap<IDSSXMLSessionId.IProjectSessionId,
	                                                          IDSSXMLSessionId.IMasterSessionId>();
	        mSimultaneousCreateMap              = new HashMap<String, SimultaneousSessionCreationManager<?>>();
	        mLock                               = new RWLock();
	    }

        private RWLock getLock() {
            return mLock;
        }

        //
        // These functions should only be used when you're using the EXACT returned IDSSXMLSessionId object.
        // I'm putting this comment here so that I can put in an assert later in it if we need to.
        //
        private EnumInfo enumSids() {
            // A snapshot taken under the read lock. The maps are new, but the bundles are the live
            // objects held here.
            EnumInfo enumInfo = new EnumInfo();

            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                for (Map.Entry<IDSSXMLSessionId.IMasterSessionId, ACMMasterSessionBundle> mMsidBundleEntry : mMsidBundles.entrySet()) {
                    IDSSXMLSessionId.IMasterSessionId mMsid = mMsidBundleEntry.getKey();
                    ACMMasterSessionBundle mSessionBundle = mMsidBundleEntry.getValue();

                    MasterSessionInfo masterSessionInfo = new MasterSessionInfo(mSessionBundle);
                    enumInfo.mMasterSessionInfo.put(mMsid, masterSessionInfo);

                    BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csids = mMsidCsid.get(mMsid);
                    if (csids != null) {
                        for (Entry<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csidsEntry : csids.entrySet()) {
                            IDSSXMLSessionId.IConfigSessionId mCsid = csidsEntry.getKey();
                            ACMSessionBundle sessionTtl = csidsEntry.getValue();
                            ConfigSessionInfo configSessionInfo = new ConfigSessionInfo(mCsid, sessionTtl);
                            masterSessionInfo.mCSidInfo.put(mCsid, configSessionInfo);
                        }
                    }

                    PidPsid psids = mMsidPidPsid.get(mMsid);
                    if (psids != null) {
                        for (PidPsid.Entry psidEntry : psids.entrySet()) {
                            ProjectSessionInfo projectSessionInfo = new ProjectSessionInfo(psidEntry.mProjectSessionId,
                                                                                           psidEntry.mProjectId,
                                                                                           psidEntry.mSidBundle);
                            masterSessionInfo.mPSidInfo.put(psidEntry.mProjectSessionId, projectSessionInfo);
                        }
                    }
                }
            }

            return enumInfo;
        }

        private ACMMasterSessionBundle getMasterSessionBundle(IDSSXMLSessionId.IMasterSessionId msid) {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                return mMsidBundles.get(msid);
            }
        }

        private IDSSXMLSessionId.IMasterSessionId getMasterSessionId(IDSSXMLSessionId aSessionId) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                IDSSXMLSessionId.IConfigSessionId configSessionId;
                IDSSXMLSessionId.IProjectSessionId projectSessionId;
                // Csids and psids map to their owner through the reverse maps. An msid is returned
                // only when it is registered; otherwise null.
                switch (aSessionId.getType()) {
                    case CONFIG_SESSION_ID:
                        configSessionId = aSessionId.castConfigSessionId();
                        return (configSessionId == null) ? null : mCsidMsid.get(configSessionId);
                    case PROJECT_SESSION_ID:
                        projectSessionId = aSessionId.castProjectSessionId();
                        if (projectSessionId == null) return null;
                        return mPsidMsid.get(projectSessionId);
                    default: {
                        ACMMasterSessionBundle sessionBundle = mMsidBundles.get(aSessionId.castMasterSessionId());
                        if (sessionBundle == null) return null;
                        return aSessionId.castMasterSessionId();
                    }
                }
            }
        }
        
        private ACMTimeToLive getSessionIdTtl(IDSSXMLSessionId aSessionId) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                switch (aSessionId.getType()) {
                    case CONFIG_SESSION_ID:
                    case PROJECT_SESSION_ID: {
                        // Csid and psid ttls come from their own bundle, msid ttls from the master
                        // bundle; an unregistered id gives null.
                        ACMSessionBundle sessionBundle = getSessionBundle(aSessionId);
                        return (sessionBundle == null) ? null : sessionBundle.mTtl;
                    }
                    default: {
                        ACMMasterSessionBundle sessionBundle = mMsidBundles.get(aSessionId);
                        return (sessionBundle == null) ? null : sessionBundle.mTtl;
                    }
                }
            }
        }
        
        /**
         * Only csids and psids carry an ACMSessionBundle. An msid or an unregistered id gives
         * null.
         */
        private ACMSessionBundle getSessionBundle(IDSSXMLSessionId aSessionId) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                IDSSXMLSessionId.IMasterSessionId mMsid = getMasterSessionId(aSessionId);
                if (mMsid == null) return null;
    
                switch (aSessionId.getType()) {
                    case CONFIG_SESSION_ID:
                        BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> biMap = mMsidCsid.get(mMsid);
                        return (biMap == null) ? null : biMap.getByT1(aSessionId.castConfigSessionId());
                    case PROJECT_SESSION_ID:
                        PidPsid pidPsid = mMsidPidPsid.get(mMsid);
                        if (pidPsid == null) return null;
                        PidPsid.Entry entry = pidPsid.get(aSessionId.castProjectSessionId());
                        return (entry == null) ? null : entry.mSidBundle;
                    default:
                        break;
                }
    
                return null;
            }
        }

        // Class: ServersToConnect
        //  This is where we record the information required to complete this operation
        // 
        private static class ServersToConnect {
            public final ACMMasterSessionBundle mSessionBundle;
            public final PSID_STATE mPsidState;
            public final List<ProjectSessionInfo> mPsidInfos;

            public ServersToConnect(ACMMasterSessionBundle aMkSessionBundle, PSID_STATE aPsidState) {
                this(aMkSessionBundle, aPsidState, null);
            }

            // If you pass in a null then there are no psids and if you pass in a
            //  value of NEED_TO_CREATE_PSID then you need to pass in a non-null.
            public ServersToConnect(ACMMasterSessionBundle aMkSessionBundle, PSID_STATE aPsidState, PidPsid aPidPsid) {
                // mPsidInfos is never null; it is empty when there is no table.
                mSessionBundle = aMkSessionBundle;
                mPsidState = aPsidState;
                mPsidInfos = new ArrayList<ProjectSessionInfo>();
                if (aPidPsid != null) {
                    for (PidPsid.Entry entry : aPidPsid.entrySet()) {
                        mPsidInfos.add(new ProjectSessionInfo(entry.mProjectSessionId, entry.mProjectId,
                                       entry.mSidBundle));
                    }
                }
            }

            public static enum PSID_STATE {
                ALREADY_HAVE_PSID,
                NEED_TO_CREATE_PSID;
            }
        }

        /**
         * A UUID string has 36 characters including four hyphens. Keeping letters and digits and
         * upper-casing leaves 32 hex characters: "123e4567-e89b-12d3-a456-426614174000" becomes
         * "123E4567E89B12D3A456426614174000".
         */
        public static String GenerateGUID() {
            String s = UUID.randomUUID().toString();
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                    sb.append(c);
            }
            return sb.toString().toUpperCase();
        }

        private IDSSXMLSessionId.IMasterSessionId createMasterSessionId(IDSSXMLSessionId.IConfigSessionId configSessionId,
                String msidGUID, ACMJwt jwt, ACMGSSCredential gssCredential, ACMCreateSessionParams aCSParams,
                ACMClusterInfo clusterInfo, int iserverSessionIdleTimeout, boolean closeable) throws MSTRWebAPIException {
            IDSSXMLSessionId.IMasterSessionId newMsid;

            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                IDSSXMLSessionIdParser msidParser = IDSSXMLSessionIdParser.builder(msidGUID, configSessionId.getIServerNodeName(), 
                                                                                   configSessionId.getPort(), 
                                                                                   IDSSXMLSessionId.TYPE.MASTER_SESSION_ID);
                newMsid = IDSSXMLSessionId.Factory.CreateSessionId(msidParser).castMasterSessionId();

                // The config session's locale carries over to the msid.
                if (configSessionId.hasLocale()) {
                    newMsid.addLocale(configSessionId.getLocale());
                }

                try {
                    // Use iServer's timeout for msid only if msid timeout from the configuration file is 0
                    int timeout = 0;
                    // A configured msid timeout of 0 means the IServer idle timeout is used. With
                    // mMsidTimeout 0 and an IServer timeout of 30, both values passed below are
                    // 30; with mMsidTimeout 60 they are 30 and 60.
                    if (ACMConfiguration.getInstance().mMsidTimeout == 0) {
                        timeout = iserverSessionIdleTimeout;
                    } else {
                        timeout = ACMConfiguration.getInstance().mMsidTimeout;
                    }

                    ACMTimeToLive.MasterSessionTTL masterSessionTTL = new ACMTimeToLive.MasterSessionTTL(Calendar.getInstance(),
                                                                                                         iserverSessionIdleTimeout,
                                                                                                         timeout);

                mMsidBundles.put(newMsid, new ACMMasterSessionBundle(newMsid, jwt, gssCredential, aCSParams, masterSessionTTL));
                BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> biMap = 
                        new BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle>();
                    // The first csid's ttl is derived from the master ttl.
                    ACMTimeToLive.RealSessionTTL sessionTTL = new ACMTimeToLive.RealSessionTTL(masterSessionTTL);
                    biMap.addT1(configSessionId, new ACMSessionBundle(sessionTTL, clusterInfo, closeable));
                mMsidCsid.put(newMsid, biMap);
                // The first csid becomes the msid's preferred config session.
                mMsidPreferredCsid.addT1(newMsid, configSessionId);
                mCsidMsid.put(configSessionId, newMsid);
                } catch(Throwable ex) {
                    // Any failure undoes all four registrations before the exception is thrown
                    // again, so no msid is left half registered.
                    mMsidBundles.remove(newMsid);
                    mMsidCsid.remove(newMsid);
                    mMsidPreferredCsid.removeByT1(newMsid);
                    mCsidMsid.remove(configSessionId);
                    throw ex;
                }
            }

            return newMsid;
        }

        private void createConfigSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId,
                                           IDSSXMLSessionId.IConfigSessionId configSessionId,
                                           ACMClusterInfo clusterInfo) throws MSTRWebAPIException {

            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                try {
                    BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> biMap = mMsidCsid.get(masterSessionId);
                    // The msid must already be registered. Its idle timeout seeds the new csid's
                    // ttl, which starts now.
                    if (biMap == null) throw new MSTRWebAPIException("Msid does not exist");

                    // Use the msid ttl to create this config session ttl.
                    ACMTimeToLive masterSessionTTL = getSessionIdTtl(masterSessionId);
                    ACMTimeToLive.RealSessionTTL sessionTTL =
                            new ACMTimeToLive.RealSessionTTL(Calendar.getInstance(), masterSessionTTL.getIdleTimeout());

                    // Config sessions added here are always marked closeable.
                    biMap.addT1(configSessionId, new ACMSessionBundle(sessionTTL, clusterInfo, true));
                    mCsidMsid.put(configSessionId, masterSessionId);
                } catch (Throwable ex) {
                    BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> biMap = mMsidCsid.get(masterSessionId);
                    if (biMap != null) {
                        biMap.removeByT1(configSessionId);
                    }
                    mCsidMsid.remove(configSessionId);
                    throw ex;
                }
            }
        }

        private void createProjectSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId,
                                            String projectId, IDSSXMLSessionId.IProjectSessionId projectSessionId,
                                            ACMClusterInfo clusterInfo,
                                            boolean closeable) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                try {
                    PidPsid pidPsid = mMsidPidPsid.get(masterSessionId);
                    // The per-msid project table is created on first use.
                    if (pidPsid == null) {
                        pidPsid = new PidPsid();
                        mMsidPidPsid.put(masterSessionId, pidPsid);
                    }

                    // Use the msid ttl to create this project session ttl.
                    ACMTimeToLive masterSessionTTL = getSessionIdTtl(masterSessionId);
                    // The psid's ttl starts now with the master's idle timeout.
                    ACMTimeToLive.RealSessionTTL sessionTTL =
                            new ACMTimeToLive.RealSessionTTL(Calendar.getInstance(), masterSessionTTL.getIdleTimeout());

                    pidPsid.add(projectId, projectSessionId, new ACMSessionBundle(sessionTTL, clusterInfo, closeable));
                    mPsidMsid.put(projectSessionId, masterSessionId);
                } catch (Throwable ex) {
                    // The partial registration is undone before the exception is thrown again.
                    PidPsid pidPsid = mMsidPidPsid.get(masterSessionId);
                    if (pidPsid != null) {
                        pidPsid.removeByPid(projectId);
                    }
                    mPsidMsid.remove(projectSessionId);
                    throw ex;
                }
            }
        }

        // 
        // Printing for command trace logging
        // 
        private String printContents() {
            StringBuffer buf = new StringBuffer();

            // Nothing is built unless command trace is on, and the result is then an empty string.
            if (ACMConfiguration.getInstance().mCommandTrace.mOnOff) {

                buf.append("<State>\r\n");

                try (RWLock.Lock aLock = mLock.GetReadLock()) {
                    buf.append("<MsidBundles>\r\n");
                    for(Map.Entry<IDSSXMLSessionId.IMasterSessionId, ACMMasterSessionBundle> mMsidBundleEntry : mMsidBundles.entrySet()) {
                        IDSSXMLSessionId.IMasterSessionId mMsid = mMsidBundleEntry.getKey();
                        ACMMasterSessionBundle mSessionBundle = mMsidBundleEntry.getValue();

                        buf.append("\t<Msid Sid=\"" + mMsid.getAugmentedSessionId() + "\">\r\n")
                        .append("\t\t<Jwt>" + mSessionBundle.mJwt.toString() + "</Jwt>\r\n")
                        .append("\t\t<Login>" + mSessionBundle.mCSParams.mLogin + "</Login>\r\n")
                        .append("\t\t<IServerTTL>" + mSessionBundle.mTtl.getSecsSinceMidnight() + "</IServerTTL>\r\n")
                          .append("\t</Msid>\r\n");
                    }
                    buf.append("</MsidBundles>\r\n");
                    buf.append("\r\n");

                    buf.append("<Main>\r\n");
                    for(Map.Entry<IDSSXMLSessionId.IMasterSessionId, ACMMasterSessionBundle> mMsidBundleEntry : mMsidBundles.entrySet()) {
                        IDSSXMLSessionId.IMasterSessionId mMsid = mMsidBundleEntry.getKey();

                        buf.append("\t<Msid Sid=\"" + mMsid.getAugmentedSessionId() + "\">\r\n");

                        BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csids = mMsidCsid.get(mMsid);
                        if (csids != null) {
                            for (Entry<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csidsEntry : csids.entrySet()) {
                                IDSSXMLSessionId.IConfigSessionId mCsid = csidsEntry.getKey();
                                ACMSessionBundle sessionTtl = csidsEntry.getValue();
                                buf.append("\t\t<Csid Sid=\"" + mCsid.getAugmentedSessionId() + "\">\r\n")
                                .append("\t\t\t<IServerTTL>" + sessionTtl.mTtl.getSecsSinceMidnight() + "</IServerTTL>\r\n")
                                .append("\t\t</Csid>\r\n");
                            }
                        }

                        PidPsid psids = mMsidPidPsid.get(mMsid);
                        if (psids != null) {
                            for (PidPsid.Entry psidEntry : psids.entrySet()) {
                                buf.append("\t\t<Psid Sid=\"" + psidEntry.mProjectSessionId.getAugmentedSessionId() + "\">\r\n")
                                .append("\t\t\t<Pid>" + psidEntry.mProjectId + "</Pid>\r\n")
                                .append("\t\t\t<IServerTTL>" + psidEntry.mSidBundle.mTtl.getSecsSinceMidnight() + "</IServerTTL>\r\n")
                                .append("\t\t</Psid>\r\n");
                            }
                        }

                        buf.append("\t</Msid>\r\n");
                    }
                    buf.append("</Main>\r\n");

                    buf.append("<ReverseMain>\r\n");
                    for(Map.Entry<IDSSXMLSessionId.IConfigSessionId, IDSSXMLSessionId.IMasterSessionId> mCsidMsidEntry : mCsidMsid.entrySet()) {
                        IDSSXMLSessionId mCsid = mCsidMsidEntry.getKey();
                        IDSSXMLSessionId mMsid = mCsidMsidEntry.getValue();
                        buf.append("\t<Csid Sid=\"" + mCsid.getAugmentedSessionId() + "\">\r\n");
                        buf.append("\t\t<Msid Sid=\"" + mMsid.getAugmentedSessionId() + "\"/>\r\n");
                        buf.append("\t</Csid>\r\n");
                    }
                    for(Map.Entry<IDSSXMLSessionId.IProjectSessionId, IDSSXMLSessionId.IMasterSessionId> mPsidMsidEntry : mPsidMsid.entrySet()) {
                        IDSSXMLSessionId mPsid = mPsidMsidEntry.getKey();
                        IDSSXMLSessionId mMsid = mPsidMsidEntry.getValue();
                        buf.append("\t<Psid Sid=\"" + mPsid.getAugmentedSessionId() + "\">\r\n");
                        buf.append("\t\t<Msid Sid=\"" + mMsid.getAugmentedSessionId() + "\"/>\r\n");
                        buf.append("\t</Psid>\r\n");
                        
                    }
                    buf.append("</ReverseMain>\r\n");
                    
                    if (mSimultaneousCreateMap.size() > 0) {
                        buf.append("<SimultaneousCreateMap>\r\n");
                        for (Entry<String, SimultaneousSessionCreationManager<?>> simultaneousCreateMapEntry : mSimultaneousCreateMap.entrySet()) {
                            SimultaneousSessionCreationManager<?> simultaneousCreateMap = simultaneousCreateMapEntry.getValue();
                            buf.append("\t<Msid Sid=\"" + simultaneousCreateMap.mMasterSessionId.getAugmentedSessionId() +"\">\r\n");
                            buf.append("\t\t<ConnInfo>"+simultaneousCreateMap.getSpecificConnectivityInfo()+"</ConnInfo>\r\n");
                            buf.append("\t\t<State>"+simultaneousCreateMap.mSessionIsReady.toString()+"</State>\r\n");
                            buf.append("\t</Msid>\r\n");
                        }
                        buf.append("</SimultaneousCreateMap>\r\n");
                    }
                }
                buf.append("</State>");
            }

            return buf.toString();
        }

        /**
         * The string is parsed, then accepted only if it is registered. A parse failure, an
         * unknown id or any other type gives null. The object returned is the newly parsed one.
         */
        private IDSSXMLSessionId getSessionId(String aSID) {
            try {
                try (RWLock.Lock aLock = mLock.GetReadLock()) {
                    IDSSXMLSessionId sessionId = IDSSXMLSessionId.Factory.CreateSessionId(aSID);

                    IDSSXMLSessionId.IMasterSessionId mMsid = null;
                    IDSSXMLSessionId.IConfigSessionId mCsid;
                    IDSSXMLSessionId.IProjectSessionId mPsid;

                    switch (sessionId.getType()) {
                        case MASTER_SESSION_ID:
                            mMsid = getMasterSessionId(sessionId.castMasterSessionId());
                            return mMsid;
                        case CONFIG_SESSION_ID:
                            mCsid = getConfigSessionId(sessionId.castConfigSessionId());
                            return mCsid;
                        case PROJECT_SESSION_ID:
                            mPsid = getProjectSessionId(sessionId.castProjectSessionId());
                            return mPsid;
                        default:
                            // here we just return a null
                            return null;
                    }
                }
            } catch (MSTRWebAPIException ex) {
                return null;
            }
        }

        private IDSSXMLSessionId.IMasterSessionId getMasterSessionId(String aSID) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                IDSSXMLSessionId sessionId = getSessionId(aSID);
                if (sessionId == null) return null;

                return getMasterSessionId(sessionId);
            }
        }

        // This is strait up read locked
        private IDSSXMLSessionId.IConfigSessionId getConfigSessionId(IDSSXMLSessionId.IConfigSessionId aSessionId) {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                IDSSXMLSessionId.IMasterSessionId tempSessionId = mCsidMsid.get(aSessionId);
                if (tempSessionId == null) return null;

                return aSessionId;
            }
        }

        private IDSSXMLSessionId.IProjectSessionId getProjectSessionId(IDSSXMLSessionId.IProjectSessionId aSessionId) {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                IDSSXMLSessionId.IMasterSessionId tempSessionId = mPsidMsid.get(aSessionId);
                if (tempSessionId == null) return null;

                return aSessionId;
            }
        }

        private IDSSXMLSessionId.IConfigSessionId getConfigSessionId(IDSSXMLSessionId.IMasterSessionId msid, String aNodeName, int aPort) {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> tempBiMap = mMsidCsid.get(msid);
                if (tempBiMap == null) return null;

                ACMMasterSessionBundle masterSessionBundle = mMsidBundles.get(msid);
                // The csid is looked up by value. The probe bundle holds the node, the port and
                // the msid's application type, with no ttl.
                return tempBiMap.getByT2(new ACMSessionBundle(null,
                                                              new ACMClusterInfo(aNodeName,
                                                                                 aPort,
                                                                                 masterSessionBundle.mCSParams.mApplicationType),
                                                              true));
            }
        }

        private IDSSXMLSessionId.IConfigSessionId getPreferredConfigSessionId(IDSSXMLSessionId.IMasterSessionId msid) {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                return mMsidPreferredCsid.getByT1(msid);
            }
        }

        private void setPreferredConfigSessionId(IDSSXMLSessionId.IMasterSessionId msid, IDSSXMLSessionId.IConfigSessionId configSessionId) {
            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                mMsidPreferredCsid.addT1(msid, configSessionId);
            }
        }

        // This is strait up read locked
        private IDSSXMLSessionId.IProjectSessionId getProjectSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId, String aProjectId) {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                PidPsid pidPsid = mMsidPidPsid.get(masterSessionId);
                if (pidPsid == null) return null;
                PidPsid.Entry entry = pidPsid.get(aProjectId);
                return (entry == null) ? null : entry.mProjectSessionId;
            }
        }

        /**
         * For one msid and one target (a project, or a node and port), only the first caller
         * creates the session and every later caller shares its manager. The first caller returns
         * at once and must call finish or setError, then close. Later callers return once the
         * manager has left STILL_EXECUTING.
         */
        private <T extends IDSSXMLSessionId> SimultaneousSessionCreationManager<T> startCreateSessionId(IDSSXMLSessionId.IMasterSessionId msid, SSCMSessionTypeInfo<T> sessionTypeInfo) {
            boolean alreadyWaiting = false;
            SimultaneousSessionCreationManager<T> newOne;

            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                // if the SessionID has already been created, return it
                IDSSXMLSessionId aSessionId = sessionTypeInfo.getSessionIdFromMaps(msid);
                if (aSessionId != null) {
                    sessionTypeInfo.setSessionId((T)aSessionId);
                    // This manager is never put in mSimultaneousCreateMap, and its session id is
                    // already set, so waitUntilSessionIsReady returns at once for it.
                    return new SimultaneousSessionCreationManager<T>(this, msid, sessionTypeInfo);
                }

                // we need to know if someone is waiting on the SimultaneousSessionCreationManager object
                //  and if so, tell that function to go sit on the waiting queue
                SimultaneousSessionCreationManager<?> savedManager = mSimultaneousCreateMap.get(sessionTypeInfo.createMapKey(msid));
                if (savedManager == null) {
                    alreadyWaiting = false;
                    newOne = new SimultaneousSessionCreationManager<T>(this, msid, sessionTypeInfo);
                    // The key joins the msid's session id with the target, for example
                    // "<sid>:node1:1234" for a config session or "<sid>:<projectId>" for a project
                    // session. Two requests share a manager only when they would create the same
                    // session.
                    mSimultaneousCreateMap.put(sessionTypeInfo.createMapKey(msid), newOne);
                } else {
                    newOne = (SimultaneousSessionCreationManager<T>)savedManager;
                    alreadyWaiting = true;
                }
            }

            // If we're not the first one for this particular hash then we just need to wait.
            // when we're done, we'll unblock everybody and then allow the results to be
            // used by all.
            //
            if (alreadyWaiting) {
                // The wait happens only after the write lock is released. The creator needs that
                // lock in finish and in close, so waiting while holding it would block both for
                // good.
                newOne.waitUntilSessionIsReady();
            }

            return newOne;
        }

        private void removeSimultaneousSession(SimultaneousSessionCreationManager<?> manager) {
            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                mSimultaneousCreateMap.remove(manager.createMapKey());
            }
        }

        private Collection<IDSSXMLSessionId> removePsid(IDSSXMLSessionId.IProjectSessionId psid) {
            Collection<IDSSXMLSessionId> removable = new ArrayList<IDSSXMLSessionId>();

            try (RWLock.Lock aLock = mLock.GetWriteLock()) {

                IDSSXMLSessionId.IMasterSessionId msid = mPsidMsid.get(psid);
                if (msid == null) {
                    // An unknown psid is reported as removable so the caller still closes it.
                    removable.add(psid);
                    return removable;
                }
                mPsidMsid.remove(psid);

                PidPsid pidPsid = mMsidPidPsid.get(msid);
                if (pidPsid != null) {
                    PidPsid.Entry entry = pidPsid.removeByPsid(psid);
                    // A psid that is not closeable is unregistered but not reported.
                    if (entry != null && entry.mSidBundle.mIsCloseable) {
                        removable.add(entry.mProjectSessionId);
                    }
                }
            }

            return removable;
        }

        private Collection<IDSSXMLSessionId> removeCsid(IDSSXMLSessionId.IConfigSessionId configSessionId) {
            Collection<IDSSXMLSessionId> removable = new ArrayList<IDSSXMLSessionId>();

            try (RWLock.Lock aLock = mLock.GetWriteLock()) {

                IDSSXMLSessionId.IMasterSessionId msid = mCsidMsid.get(configSessionId);
                if (msid == null) {
                    // An unknown csid is reported as removable so the caller still closes it.
                    removable.add(configSessionId);
                    return removable;
                }
                mCsidMsid.remove(configSessionId);
                // Dropping the preferred entry means the next getPreferredConfigSessionId finds
                // none and creates a new csid.
                mMsidPreferredCsid.removeByT2(configSessionId);

                BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csids = mMsidCsid.get(msid);
                if (csids != null) {
                    Map.Entry<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csidsEntry = csids.removeByT1(configSessionId);
                    // A csid that is not closeable, such as one kept by recreateMasterSessionId,
                    // is unregistered but not reported.
                    if (csidsEntry != null && csidsEntry.getValue().mIsCloseable) {
                        removable.add(configSessionId);
                    }
                }
            }

            return removable;
        }

        // This removes the msid, csid, and psids so that the Maps data structure
        //  isn't overrun with information in case someone starts pulling keys off
        //  and asking for data (which they should really ask for bundles with, not SIDS)
        //
        // Consider giving precedence to the removal of psids over csids?
        private Collection<IDSSXMLSessionId> removeMasterSessionId(IDSSXMLSessionId.IMasterSessionId msid) {
            // Returns the closeable csids and psids; the msid itself is never in the list.
            Collection<IDSSXMLSessionId> removable = new ArrayList<IDSSXMLSessionId>();

            try (RWLock.Lock aLock = mLock.GetWriteLock()) {

                // we're freeing all of the csids
                BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csids = mMsidCsid.get(msid);
                if (csids != null) {
                    for (Entry<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csidsEntry : csids.entrySet()) {
                        IDSSXMLSessionId.IConfigSessionId csid = csidsEntry.getKey();
                        if (csidsEntry.getValue().mIsCloseable) {
                            removable.add(csid);
                        }

                        mCsidMsid.remove(csid);
                    }
                    mMsidCsid.remove(msid);
                }

                IDSSXMLSessionId.IConfigSessionId preferredCsid = mMsidPreferredCsid.getByT1(msid);
                if (preferredCsid != null) {
                    mMsidPreferredCsid.removeByT1(msid);
                }

                PidPsid pidPsids = mMsidPidPsid.get(msid);
                if (pidPsids != null) {
                    for (PidPsid.Entry pidPsid : pidPsids.entrySet()) {
                        IDSSXMLSessionId.IProjectSessionId psid = pidPsid.mProjectSessionId;
                        if (pidPsid.mSidBundle.mIsCloseable) {
                            removable.add(psid);
                        }
                        mPsidMsid.remove(psid);
                    }
                    mMsidPidPsid.remove(msid);
                }

                // here you're done referencing this msid so you can remove it.
                // You need this referenced to be able to know what needs to get
                //  closed
                mMsidBundles.remove(msid);
            }

            return removable;
        }

        //  ************************************************************************************
        //  Removes every msid and reports what was removed as ClearInfo per msid so that
        //  ACMSessionIdResolver can close those sessions.
        //  ************************************************************************************
        private Map<IDSSXMLSessionId.IMasterSessionId, ClearInfo> clear() {
            Map<IDSSXMLSessionId.IMasterSessionId, ClearInfo> ret = new HashMap<IDSSXMLSessionId.IMasterSessionId, ClearInfo>();
            Map<IDSSXMLSessionId.IMasterSessionId, ACMMasterSessionBundle> msids = new HashMap<IDSSXMLSessionId.IMasterSessionId, ACMMasterSessionBundle>();

            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                // Since we're modifying mMsidBundles in removeMasterSessionId
                //  all that we need to do to clear the MSIDs is copy the keys and
                //  values.  If this method ever changes so that we don't remove
                //  the MSIDs then we need to also include code in here to do that.
                for (Entry<IDSSXMLSessionId.IMasterSessionId, ACMMasterSessionBundle> entry : mMsidBundles.entrySet()) {
                    // The entries are copied first because removeMasterSessionId removes from
                    // mMsidBundles, and iterating that map directly while it changes would throw
                    // ConcurrentModificationException.
                    msids.put(entry.getKey(), entry.getValue());
                }

                for (Entry<IDSSXMLSessionId.IMasterSessionId, ACMMasterSessionBundle> mMsidBundleEntry : msids.entrySet()) {
                    IDSSXMLSessionId.IMasterSessionId mMsid = mMsidBundleEntry.getKey();
                    ACMMasterSessionBundle sessionBundle = mMsidBundleEntry.getValue();

                    Collection<IDSSXMLSessionId> closables = removeMasterSessionId(mMsid);
                    // Each msid keeps its bundle in ClearInfo so its sessions can still be closed
                    // after it has left the maps.
                    ClearInfo info = new ClearInfo(closables, sessionBundle);
                    ret.put(mMsid, info);
                }
                // Pending creation entries are dropped as well.
                mSimultaneousCreateMap.clear();
            }

            return ret;
        }

        private List<ProjectSessionInfo> getProjectSessionInfos(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
            List<ProjectSessionInfo> projectSessionInfos = new ArrayList<ProjectSessionInfo>();

            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                PidPsid pidPsid = mMsidPidPsid.get(masterSessionId);
                if (pidPsid != null) {
                    for (PidPsid.Entry psidEntry : pidPsid.entrySet()) {
                        ProjectSessionInfo projectSessionInfo = new ProjectSessionInfo(psidEntry.mProjectSessionId, 
                                                                                       psidEntry.mProjectId, 
                                                                                       psidEntry.mSidBundle);
                        projectSessionInfos.add(projectSessionInfo);
                    }
                }
            }

            return projectSessionInfos;
        }

        private List<ConfigSessionInfo> getConfigSessionInfos(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
            List<ConfigSessionInfo> configSessionInfos = new ArrayList<ConfigSessionInfo>();

            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csidBiMap = mMsidCsid.get(masterSessionId);
                if (csidBiMap != null) {
                    for (Entry<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csidEntry : csidBiMap.entrySet()) {
                        ConfigSessionInfo configSessionInfo = new ConfigSessionInfo(csidEntry.getKey(), csidEntry.getValue());
                        configSessionInfos.add(configSessionInfo);
                    }
                }
            }

            return configSessionInfos;
        }

        private String getProjectId(IDSSXMLSessionId.IProjectSessionId projectSessionId) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                IDSSXMLSessionId.IMasterSessionId masterSessionId = getMasterSessionId(projectSessionId);
                // An unknown psid has no msid, so the lookup with null gives no table and the
                // method throws. A psid whose msid has a table but no entry for it gives null.
                PidPsid pidPsid = mMsidPidPsid.get(masterSessionId);
                if (pidPsid != null) {
                    return pidPsid.mMsidPidPsid.getByT2(projectSessionId);
                }
            }

            throw new MSTRWebAPIException("Psid does not exist");
        }

        //  ************************************************************************************
        //  ServersToConnect
        //  This class details what (if anything) is needed to complete this connection.
        //  If we have no PSID then we empty PSID bundles, but if we do have a PSID then
        //  the PSID bundles are populated.
        //  ************************************************************************************
        private ServersToConnect getServersToConnect(IDSSXMLSessionId.IMasterSessionId masterSessionId,
                                                    String projectId) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetReadLock()) {
                ACMMasterSessionBundle mkSessionBundle = mMsidBundles.get(masterSessionId);
                if (mkSessionBundle == null) {
                    throw new MSTRWebAPIException("The Msid does not exist");
                }

                PidPsid pidPsid = mMsidPidPsid.get(masterSessionId);
                if (pidPsid != null) {
                    PidPsid.Entry entry = pidPsid.get(projectId);
                    if (entry != null) {
                        if (entry.mProjectSessionId != null) {
                            // Only an entry with a non-null psid counts as already having one.
                            return new ServersToConnect(mkSessionBundle, ServersToConnect.PSID_STATE.ALREADY_HAVE_PSID);
                        }
                    }
                }

                // Every psid the msid already has is passed along, and the outer
                // getServersToConnect hands them to ACMClusterNodeSorter.orderIServers.
                return new ServersToConnect(mkSessionBundle, ServersToConnect.PSID_STATE.NEED_TO_CREATE_PSID, pidPsid);
            }
        }

        private ProjectsToConnect getAllProjectsToConnect(IDSSXMLSessionId.IMasterSessionId aMasterSessionId,
                                                         Collection<String> allProjectIds) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                PidPsid pidPsid = mMsidPidPsid.get(aMasterSessionId);
                if (pidPsid == null) {
                    pidPsid = new PidPsid();
                    mMsidPidPsid.put(aMasterSessionId, pidPsid);
                }

                ProjectsToConnect ptc = new ProjectsToConnect(aMasterSessionId);
                for (String projectId : allProjectIds) {
                    PidPsid.Entry pidPsidEntry = pidPsid.get(projectId);
                    // get() always returns an entry; a missing psid means the project still needs a connection
                    if (pidPsidEntry == null || pidPsidEntry.mProjectSessionId == null) {
                        // Projects without a psid are listed in the given order, so a repeated id
                        // appears again.
                        ptc.mPids.add(projectId);
                    }
                }
                return ptc;
            }
        }

        // You need to have the RWLock held for coherency when you do this
        //  where you call other functions.  This isn't coherency of multiple
        //  threads but the reason for it is that you could see a MK session
        //   and that same MK session could be unlocked before you try to read it
        //   and then you get an error.  This is to protect us.  Everyone who
        //   uses this function should have a read/write lock set before they
        //   try to use this class.  It's on you to make sure you have it or
        //   have a really good reason why you don't.
        private void extendTtlByIdleTimeout(IDSSXMLSessionId aSessionId, Calendar currentTime) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                ACMSessionBundle sessionBundle = getSessionBundle(aSessionId);
                if (sessionBundle != null) {
                    sessionBundle.mTtl.extendTtlByIdleTimeout(currentTime);
                }
            }
        }

        private void setTtl(IDSSXMLSessionId aSessionId, Calendar ttl) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                ACMSessionBundle sessionBundle = getSessionBundle(aSessionId);
                if (sessionBundle != null) {
                    sessionBundle.mTtl.setTtl(ttl);
                }
            }
        }

        private IDSSXMLSessionId.IMasterSessionId extendMasterSessionTtlByIdleTimeout(IDSSXMLSessionId aSessionId,
                Calendar currentTime) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                IDSSXMLSessionId.IMasterSessionId masterSessionId = getMasterSessionId(aSessionId);
                if (masterSessionId != null) {
                    // getMasterSessionId returns either a registered msid or the owner found in
                    // the reverse maps, so while the maps are in step the bundle is present.
                    getMasterSessionBundle(masterSessionId).mTtl.extendTtlByIdleTimeout(currentTime);
                }

                return masterSessionId;
            }
        }

        private IDSSXMLSessionId.IMasterSessionId setMasterSessionTtl(IDSSXMLSessionId aSessionId, 
                Calendar ttl) throws MSTRWebAPIException {
            try (RWLock.Lock aLock = mLock.GetWriteLock()) {
                IDSSXMLSessionId.IMasterSessionId masterSessionId = getMasterSessionId(aSessionId);
                if (masterSessionId != null) {
                    getMasterSessionBundle(masterSessionId).mTtl.setTtl(ttl);
                }

                return masterSessionId;
            }
        }
	}

    // The following class is designed to be a semi-inner class.  I should be able to let
    //  it be as stand alone as possible but it still needs to have a back reference to the
    //  ACMSession object.  Now, since I need to go finish it, it needs to have access to the
    //  Maps and RWLock that the ACMSessionIdResolver class
    public static interface SSCMSessionTypeInfo<T extends IDSSXMLSessionId> {
        /**
         * One target per msid. getSessionIdFromMaps returns an existing session or null, and
         * finish registers a newly created one in the maps.
         */
        String createMapKey(IDSSXMLSessionId.IMasterSessionId masterSessionId);
        T getSessionId();
        void setSessionId(T newT);
        T getSessionIdFromMaps(IDSSXMLSessionId.IMasterSessionId masterSessionId);
        String getSpecificConnectivityInfo();
        void finish(Maps maps, IDSSXMLSessionId.IMasterSessionId masterSessionId, T sessionId, ACMClusterInfo clusterInfo, boolean closeable) throws MSTRWebAPIException;
    }

    public static class SSCMConfigSessionInfo implements SSCMSessionTypeInfo<IDSSXMLSessionId.IConfigSessionId> {
        private IDSSXMLSessionId.IConfigSessionId mConfigSessionId;
        private String mMachineName;
        private int mPort;
        private final ACMSessionIdResolver mACMSessionIdResolver;

        public SSCMConfigSessionInfo(ACMSessionIdResolver aACMSessionIdResolver,IDSSXMLSessionId.IConfigSessionId configSessionId, String machineName, int port) {
            mACMSessionIdResolver = aACMSessionIdResolver;
            mConfigSessionId = configSessionId;
            mMachineName = machineName;
            mPort = port;
        }

        // Collisions on this SHOULD BE rare since you're with the same msid but
        //  for those cases, you get into a collision and then only one of them
        //  actually gets processed.  That is okay.  So back down on that.
        //
        //  Congestion occurs when the lock on this queue is released and then you do your work
        //      until you re-visit this code
        // 
        //  Collision occurs when someone else has adding commands into the queue but not yet completed them.
        //      In this case they all do the same work so we only need to do the work once and wait.
        //      In this case congestion looks like a collision to me which is okay
        //
        // Let's not worry about real congestion for now.  What I mean by that is we should worry
        //   but let's not stress out right now
        // 
        @Override
        public String createMapKey(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
            StringBuilder sb = new StringBuilder();
            sb.append(masterSessionId.getSessionId()).append(":").append(mMachineName).append(":").append(Integer.toString(mPort));
            return sb.toString();
        }

        @Override
        public IDSSXMLSessionId.IConfigSessionId getSessionId() {
            return mConfigSessionId;
        }

        @Override
        public void setSessionId(IDSSXMLSessionId.IConfigSessionId newT) {
            mConfigSessionId = newT;
        }

        @Override
        public IDSSXMLSessionId.IConfigSessionId getSessionIdFromMaps(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
            return mACMSessionIdResolver.getConfigSessionId(masterSessionId, mMachineName, mPort);
        }

        @Override
        public String getSpecificConnectivityInfo() {
            StringBuilder sb = new StringBuilder();
            sb.append(mMachineName).append(":").append(Integer.toString(mPort));
            return sb.toString();
        }

        @Override
        public void finish(Maps maps, IDSSXMLSessionId.IMasterSessionId masterSessionId, IDSSXMLSessionId.IConfigSessionId sessionId, ACMClusterInfo clusterInfo, boolean closeable) throws MSTRWebAPIException {
            // because the thing this MasterSessionManager is managing is supposed to be closed and would be closed if 
            //  someone created an aCSS and destroyed it and it created a config session, we need to go open up the
            //  maps class at its SimultaneousManager and add it to this guy
            maps.createConfigSessionId(masterSessionId, sessionId, clusterInfo);
            // closeable is not passed on, so createConfigSessionId marks this csid closeable.
            mConfigSessionId = sessionId;
        }

    }

    public static class SSCMProjectSessionInfo implements SSCMSessionTypeInfo<IDSSXMLSessionId.IProjectSessionId> {
        private IDSSXMLSessionId.IProjectSessionId mProjectSessionId;
        private String mProjectId;
        private final ACMSessionIdResolver mACMSessionIdResolver;

        public SSCMProjectSessionInfo(ACMSessionIdResolver aACMSessionIdResolver, IDSSXMLSessionId.IProjectSessionId
              projectSessionId, String projectId) {
            mACMSessionIdResolver = aACMSessionIdResolver;
            mProjectSessionId = projectSessionId;
            mProjectId = projectId;
        }

        // Collisions on this SHOULD BE rare since you're with the same msid but
        //  for those cases, you get into a collision and then only one of them
        //  actually gets processed.  That is okay.  So back down on that.
        //
        //  Congestion occurs when the lock on this queue is released and then you do your work
        //      until you re-visit this code
        // 
        //  Collision occurs when someone else has adding commands into the queue but not yet completed them.
        //      In this case they all do the same work so we only need to do the work once and wait.
        //      In this case congestion looks like a collision to me which is okay
        //
        // Let's not worry about real congestion for now.  What I mean by that is we should worry
        //   but let's not stress out right now
        // 
        @Override
        public String createMapKey(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
            StringBuilder sb = new StringBuilder();
            sb.append(masterSessionId.getSessionId()).append(":").append(mProjectId);
            return sb.toString();
        }

        @Override
        public IDSSXMLSessionId.IProjectSessionId getSessionId() {
            return mProjectSessionId;
        }

        @Override
        public void setSessionId(IDSSXMLSessionId.IProjectSessionId newT) {
            mProjectSessionId = newT;
        }

        @Override
        public IDSSXMLSessionId.IProjectSessionId getSessionIdFromMaps(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
            IDSSXMLSessionId.IProjectSessionId newPsid = mACMSessionIdResolver.getProjectSessionId(masterSessionId, mProjectId);
            return newPsid;
        }

        @Override
        public String getSpecificConnectivityInfo() {
            return mProjectId;
        }

        @Override
        public void finish(Maps maps, IDSSXMLSessionId.IMasterSessionId masterSessionId, IDSSXMLSessionId.IProjectSessionId sessionId, ACMClusterInfo clusterInfo, boolean closeable) throws MSTRWebAPIException {
            maps.createProjectSessionId(masterSessionId, mProjectId, sessionId, clusterInfo, closeable);
            mProjectSessionId = sessionId;
        }

    }

    // This class serves the purpose of asking who to create a sessionId and what property?
    //  What the property is depends on which implementation you are dealing with.
    public static class SimultaneousSessionCreationManager<T extends IDSSXMLSessionId> implements AutoCloseable {
        enum ReadyState {
            /**
             * A manager starts in STILL_EXECUTING and moves once, to FINISHED_WITH_SUCCESS through
             * finish or to FINISHED_WITH_ERROR through setError.
             */
            STILL_EXECUTING,
            FINISHED_WITH_SUCCESS,
            FINISHED_WITH_ERROR;        // if we fail to create the SID, I don't know how to tell
                                        // everyone waiting for the result about it so I'm putting
                                        // in the idea of storing the error and making sure everyone
                                        // checks for it.  soooo sad
        }

        private IDSSXMLSessionId.IMasterSessionId mMasterSessionId;
        SSCMSessionTypeInfo<T> mSSCMSessionTypeInfo;
        private MSTRWebAPIException mEx;
        private ReadyState mSessionIsReady;
        private final Maps mMaps;

        public SimultaneousSessionCreationManager(Maps maps, IDSSXMLSessionId.IMasterSessionId masterSessionId,
                                                  SSCMSessionTypeInfo<T> sessionTypeInfo) {
            mSessionIsReady = ReadyState.STILL_EXECUTING;
            mMasterSessionId = masterSessionId;
            mSSCMSessionTypeInfo = sessionTypeInfo;
            mEx = null;
            mMaps = maps;
        }

        public String createMapKey() {
            return mSSCMSessionTypeInfo.createMapKey(mMasterSessionId);
        }

        public String getSpecificConnectivityInfo() {
            return mSSCMSessionTypeInfo.getSpecificConnectivityInfo();
        }

        public void waitUntilSessionIsReady() {
            T sessionId = mSSCMSessionTypeInfo.getSessionId();
            // A preset session id means the session already existed when the manager was made, so
            // there is nothing to wait for.
            if (sessionId != null) return;

            // you wait for the sessionId to be set by this requestor or someone else

            synchronized(this) {
                // oops we need to wait until it is ready
                while (mSessionIsReady == ReadyState.STILL_EXECUTING) {
                    // The state is checked again after every wakeup. Interrupts are swallowed and
                    // the loop keeps waiting. close wakes every waiter, but only finish or
                    // setError ends the loop, so the creator must call one of them before close.
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // something bad happened and we need to go for our dump exception now
                    }
                }
            }
            // if it did wake up properly we'll still get an exception out of getSessionId when we try to get the
            //  value.
        }

        public void finish(T sessionId, ACMClusterInfo clusterInfo, boolean closeable) throws MSTRWebAPIException {
            mSSCMSessionTypeInfo.finish(mMaps, mMasterSessionId, sessionId, clusterInfo, closeable);
            // The state changes only after the maps hold the new session, so a waiter that wakes
            // finds it registered.
            mSessionIsReady = ReadyState.FINISHED_WITH_SUCCESS;
        }

        public void setError(MSTRWebAPIException ex) {
            mEx = ex;
            mSessionIsReady = ReadyState.FINISHED_WITH_ERROR;
        }

        public T getSessionId() throws MSTRWebAPIException {
            // Every sharer sees the creator's failure, because the stored exception is thrown
            // again to each caller.
            if (mEx != null) throw mEx;
            return mSSCMSessionTypeInfo.getSessionId();
        }

        @Override
        public void close() {
            // The key is removed before waiters are woken. A request arriving later then either
            // finds the session in the maps or starts a new manager; it never joins this finished
            // one.
            mMaps.removeSimultaneousSession(this);

            // once we've cleaned up the map we can now notify the people...
            synchronized(this) {
                notifyAll();
            }
        }
    }

    //
    //  Class: ClearInfo
    //      sessionIds -- the list of the session Ids that need to be closed
    //      MasterSessionBundle -- this is the master session that I was working off of
    //
    //  This is needed so that we can go make calls into the other serves only after we have
    //   completed any of our network IO
    //
    public static class ClearInfo {
        public final Collection<IDSSXMLSessionId> mSessionIds;
        public final ACMMasterSessionBundle mMasterSessionBundle;

        public ClearInfo(Collection<IDSSXMLSessionId> sessionIds, ACMMasterSessionBundle msessionBundle) {
            mSessionIds = sessionIds;
            mMasterSessionBundle = msessionBundle;
        }
    }

    public static class ProjectsToConnect {
        public final IDSSXMLSessionId.IMasterSessionId mMasterSessionId;
        /**
         * The requested project ids that have no psid yet.
         */
        public final ArrayList<String> mPids;

        public ProjectsToConnect(IDSSXMLSessionId.IMasterSessionId aMasterSessionId) {
            mMasterSessionId = aMasterSessionId;
            mPids = new ArrayList<String>();
        }
    }

    public static class ServersToConnect {
        public final ACMCreateSessionParams mCSParams;
        public final ACMJwt mJwt;
        public final ACMGSSCredential mGSSCredential;
        public final Collection<IDSSXMLClusterNode> mClusterNodes;

        public ServersToConnect(ACMCreateSessionParams aCSParams, ACMJwt jwt, ACMGSSCredential gssCredential,
                                Collection<IDSSXMLClusterNode> clusterNodes) {
            mCSParams = aCSParams;
            mJwt = jwt;
            mGSSCredential = gssCredential;
            mClusterNodes = clusterNodes;
        }

        public ServersToConnect(ACMCreateSessionParams aCSParams, ACMJwt jwt, ACMGSSCredential gssCredential) {
            this(aCSParams, jwt, gssCredential, new ArrayList<IDSSXMLClusterNode>());
        }
    }

}
