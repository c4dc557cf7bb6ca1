package com.ralrerix.webapi;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.webapi.ACMClusterMapKey.Key;
import com.ralrerix.webapi.ACMSessionIdResolver.ProjectSessionInfo;
import com.ralrerix.webapi.ACMSessionIdResolver.SimultaneousSessionCreationManager;
import com.ralrerix.webapi.IDSSXMLSessionId.IConfigSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IProjectSessionId;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import com.ralrerix.webapi.acm.ACMJwt;
import com.ralrerix.webapi.acm.ACMLogHelper;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

class CDSSXMLServerSessionImpl extends CDSSXMLServerSession implements IDSSXMLServerSession {
    private String mServerName = null;
    private boolean mSessionOpen;
    private boolean mCreateNew;
    private int mRegularWorkingSetSize;
    private int mSearchWorkingSetSize;
    private String ssoTrustToken;
    private String sessionKey;
    private String LDAPDN;
    private int applicationType;
    private boolean applicationTypeSet;
    private final ACMGSSCredential mGSSCredential;
    private int serverEncryptionVersion;
    
    /**
     * Tells the create path whether to ask the server for a new JWT.
     */
    enum REQUEST_JWT { REQUEST_JWT_YES, REQUEST_JWT_NO }
    
    /**
     * YES sends the request to the named server and port, using a copy of this session object if
     * the name differs.
     */
    public enum CONNECT_SPECIFICALLY { YES, NO }
    
    /**
     * Returns true when closing this project session must leave the underlying server session
     * open: its session ID is also the master's config session (preferred or for its own node), or
     * another project's session uses the same ID. Returns false when the ID has no project part or
     * no master with an augmented ID can be found.
     */
    boolean shouldCloseOnlyProjectPortion(final IDSSXMLSessionId id) throws MSTRWebAPIException {
        if (!id.hasProjectId()) return false;
        
        final Optional<IMasterSessionId> _masterId =
                ACMSessionIdResolver.getInstance().convertToMasterSessionId(id);
        
        // Without a master that has a non-empty augmented ID there is nothing to compare against,
        // so the whole session may be closed.
        if (_masterId.isEmpty() || _masterId.get().getAugmentedSessionId()==null || _masterId.get().getAugmentedSessionId().equals("")) {
            return false;
        }

        final IMasterSessionId masterId = _masterId.get();

        final IConfigSessionId preferredConfigId =
                ACMSessionIdResolver.getInstance()
                        .getPreferredConfigSessionId(masterId, Optional.empty(), true);

        // Is it a main session?
        if (preferredConfigId != null && preferredConfigId.getSessionId().equals(id.getSessionId())) return true;

        // Is it a main session (although for another node)?
        final IConfigSessionId anyconfigId =
                ACMSessionIdResolver.getInstance()
                    .getConfigSessionId(masterId, id.getIServerNodeName(), id.getPort());
            
        if (anyconfigId != null && anyconfigId.getSessionId().equals(id.getSessionId())) return true;

        // Does a session of another project share this session ID?
        for (final ProjectSessionInfo projInfo : ACMSessionIdResolver.getInstance().getProjectSessionInfos(masterId)) {
            // Matching session ID alone is not enough; the entry must belong to a different
            // project, otherwise the session's own entry would always match.
            if (projInfo.getSessionId().getSessionId().equals(id.getSessionId()) &&
                    !projInfo.getSessionId().getProjectId().equals(id.getProjectId())) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Builds the service principal name for the server. For example, "Server1" on port 0 gives
     * "MSTRSVRSvc/server1:34952".
     */
    private String getSPN(final String serverName, final int port) {
        final int portValue;
        // port 0 stands for the default port
        portValue = (port == 0) ? 34952 : port;
        // Locale.ENGLISH keeps the lower-casing independent of the default locale, which could
        // otherwise map some letters differently.
        return "MSTRSVRSvc/" + serverName.toLowerCase(Locale.ENGLISH) + ":" + String.valueOf(portValue);
    }

    @Override
    public String CreateSession(final String serverName, final String projectName, final String userName, 
            final String password, final int getPort, final String integrationType, 
            final int authmode, final int timeout) throws MSTRWebAPIException {
        // Non-extended format. Locale, encryption, cache size and extra info are null.
        return CreateSession(false, serverName, projectName, userName, null, password, null, false, getPort,
                integrationType, authmode, timeout, null, null, null, null);
    }

    @Override
    public String CreateSession(final String serverName, final String projectName, final String userName, 
            final String password, final int getPort, final String integrationType, 
            final int authmode, final int timeout, final String userLocale) throws MSTRWebAPIException {
        return CreateSession(false, serverName, projectName, userName, null, password, null, false, getPort,
                integrationType, authmode, timeout, userLocale, null, null, null);
    }
    
    @Override
    public String CreateSession(final String serverName, final String projectName, final String userName, 
            final String password, final int getPort, final String integrationType, 
            final int authmode, final int timeout, final String userLocale, final String extraInfo) 
                throws MSTRWebAPIException {
        return CreateSession(false, serverName, projectName, userName, null, password, null, false, getPort,
                integrationType, authmode, timeout, userLocale, null, null, extraInfo);
    }
    
    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final int rawSocket, final int port) throws MSTRWebAPIException {
        // Extended format with loginMode -1. Here the caller's password goes to the password slot
        // and the alternate password is null.
        return CreateSession(true, serverName, projectName, userName, password, null,
                retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port, null, null, null, null);
    }
    
    @Override
    public String CreateSessionEx(final WebUserEntity user, final String password, final String projectName, 
            final String nodeName, final StringWrapper ntid, final boolean kerberos,
            final String spn, final int connectStringType, final int port) throws MSTRWebAPIException {
        return CreateSession(true, user.getDisplayName(), user.getID(), password, projectName, 
                nodeName, null, ntid, kerberos, -1, spn, connectStringType, port, null, null, null, null);
    }

    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale) 
                throws MSTRWebAPIException {
        return CreateSessionEx(serverName, projectName, userName, password, retrieverNodeName, useDSN, 
                DSNorDriverCode, rawSocket, port, userLocale, null);
    }
    
    @Override
    public String CreateSessionEx(final String extendedInfo, final String serverName, final String projectName, 
            final String userName, final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale,
            final String encrypted) throws MSTRWebAPIException {
       // An empty user ID and loginMode -1; this overload also passes extendedInfo through.
       return CreateSession(extendedInfo, true, serverName, "", projectName, userName, password, null,
                        retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port,
                        userLocale, encrypted, null, null);
   }
    
    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale, final String encrypted) 
                throws MSTRWebAPIException {
        return CreateSession(true, serverName, projectName, userName, password, null,
                retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port, userLocale, encrypted, null, null);
    }

    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale, 
            final String encrypted, final String maxCacheSizeStr) throws MSTRWebAPIException{
        return CreateSession(true, serverName, projectName, userName, password, null,
                retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port, 
                userLocale, encrypted, maxCacheSizeStr, null);
    }

    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final String clientVersion, final int rawSocket, final int port,
            final String userLocale, final String encrypted, final String maxCacheSizeStr) throws MSTRWebAPIException {
        // The caller's clientVersion replaces the fixed default version.
        return CreateSession(clientVersion, null, true, serverName, "", projectName, userName, password, null,
                retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port,
                userLocale, encrypted, maxCacheSizeStr, null);
    }

    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final String clientVersion, final int rawSocket, final int port,
            final String userLocale, final String encrypted, final String maxCacheSizeStr, final String extraInfo)
            throws MSTRWebAPIException {
        return CreateSession(clientVersion, null, true, serverName, "", projectName, userName, password, null,
                retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port,
                userLocale, encrypted, maxCacheSizeStr, extraInfo);
    }

    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final String alternatePassword, final StringWrapper retrieverNodeName,
            final boolean useDSN, final int loginMode, final String DSNorDriverCode, final String clientVersion,
            final int rawSocket, final int port, final String userLocale, final String encrypted,
            final String maxCacheSizeStr, final String extraInfo) throws MSTRWebAPIException {
        // The only overload that lets the caller set loginMode and the alternate password.
        return CreateSession(clientVersion, null, true, serverName, "", projectName, userName, password,
                alternatePassword, retrieverNodeName, useDSN, loginMode, DSNorDriverCode, rawSocket, port,
                userLocale, encrypted, maxCacheSizeStr, extraInfo);
    }
    
    /**
     * Only active nodes, sorted by load.
     */
    private List<CDSSXMLClusterNode> configureCandidateNodesFromCluster(final CDSSXMLCluster cluster) throws MSTRWebAPIException {
        return  cluster.getClusterNodes( ACMClusterMap.SORT.SORT_BY_LOAD, 
                                                ACMClusterMap.ACTIVE_MODES.ACTIVE);
    }

    /**
     * Finds the candidate cluster nodes for a new session.
     *
     * @param serverName the server name to find
     * @param projectName the project the nodes should host, or null/empty for any project
     * @param supportedCaches passed on when looking up the nodes hosting the project
     * @param port the port of the server
     * @param doNotConnect true to use only the node found for the server
     * @param applicationTypeFencing fencing used when looking up the nodes hosting the project
     * @return the candidate nodes
     */
    private List<CDSSXMLClusterNode> FindNodes(final String serverName, final String projectName, 
            final boolean supportedCaches, final int port, final boolean doNotConnect, final Fencing applicationTypeFencing) throws MSTRWebAPIException {
        // Never reassigned, so the RETURN trace logs null rather than the nodes found.
        final Object loggedReturnValue = null;

        if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINER)) {
            com.ralrerix.webapi.acm.Log.logger.logp(Level.FINER, CDSSXMLServerSessionImpl.class.getName(), "findNodes", "ENTRY", new Object[]{serverName, String.valueOf(port)});
        }

        try {
            List<CDSSXMLClusterNode> candidateNodes = new ArrayList<>();
            // Auto-connect is only considered when mCreateNew is set.
            boolean autoConnect = mCreateNew? CDSSXMLAdmin.autoConnectContainer.getAutoConnect(): false;

            if(autoConnect){
            	CDSSXMLAdmin.InitConnection(serverName, port, 4, 100);
            	if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINEST)) {
            		com.ralrerix.webapi.acm.Log.logger.logp(Level.FINEST, CDSSXMLServerSessionImpl.class.getName(), "CreateSession", "Cluster connected successfully.");
            	}
            }
           // The server must be known in every mode; if it is not, the error names the requested
           // server.
           CDSSXMLClusterNode foundNode = CDSSXMLAdmin.FindDSSXMLClusterNode(serverName, port, true);
            if (foundNode == null) {
                final String msg = ErrorMsgLib.getAndFormatString(-2147206923, new String[]{serverName});
                final MSTRWebAPIException ex = new MSTRWebAPIException(msg, -2147206923);
                com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(), "CreateSession", "EXCEPTION", ex);
                throw ex;
            }

            // In this mode the found node is the only candidate and it must be active. The error
            // uses the same code as an unknown server, but names the node.
            if (doNotConnect) {
                if (foundNode.isInactive()) {
                    final String msg = ErrorMsgLib.getAndFormatString(-2147206923, new String[]{foundNode.getNodeName()});
                    final MSTRWebAPIException ex = new MSTRWebAPIException(msg, -2147206923);
                    com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(), "CreateSession", "EXCEPTION", ex);
                    throw ex;
                }
                candidateNodes.add(foundNode);
            } else {
                CDSSXMLCluster cluster = foundNode.GetCluster();

                //we will refresh the cluster membership only if we did not just connect to
                //that cluster.
                if (!autoConnect) {
                    try {
                        cluster.RefreshClusterMembershipEx();
                    }catch (final MSTRWebAPIException e) {
                        //a failed refresh is ignored; the cluster information
                        //already held is used
                    }
                }

                if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINEST)) {
                    com.ralrerix.webapi.acm.Log.logger.logp(Level.FINEST, CDSSXMLServerSessionImpl.class.getName(), "CreateSession", "Cluster and cluster node found");
                }

                // A project name made only of whitespace is treated as no project.
                if (projectName != null && !"".equals(projectName.trim())) {
                    //A project name has been specified so we will use only the nodes
                    //hosting that project
                    candidateNodes = cluster.getNodesHostingProject(projectName, supportedCaches, applicationTypeFencing);

                    //No node hosts the project: fall back to the nodes of the cluster
                    if (candidateNodes.isEmpty()) {
                        candidateNodes = configureCandidateNodesFromCluster(cluster);
                    }
                } else {

                    //We will retrieve the active nodes sorted by load
                    candidateNodes = configureCandidateNodesFromCluster(cluster);

                }
            }

            return candidateNodes;


        } finally {
            if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINER)) {
                com.ralrerix.webapi.acm.Log.logger.logp(Level.FINER, CDSSXMLServerSessionImpl.class.getName(), "CreateSession", "RETURN", loggedReturnValue);
            }
        }
    }
    
    private String CreateSession(final boolean extendedFormat, final String serverName, final String projectName,
            final String userName, final String password, final String alternatePassword,
            final StringWrapper retrieverNodeName, final boolean useDSN, final int loginMode,
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale,
            final String encrypted, final String maxCacheSizeStr, final String extraInfo) 
            throws MSTRWebAPIException {
        return CreateSession(extendedFormat, serverName, "", projectName, userName, password, alternatePassword,
                retrieverNodeName, useDSN, loginMode, DSNorDriverCode, rawSocket, port, userLocale, encrypted,
                maxCacheSizeStr, extraInfo);
    }
    
    private String CreateSession(final boolean extendedFormat, final String serverName, final String userId,
            final String projectName, final String userName, final String password, final String alternatePassword,
            final StringWrapper retrieverNodeName, final boolean useDSN, final int loginMode,
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale,
            final String encrypted, final String maxCacheSizeStr, final String extraInfo) 
            throws MSTRWebAPIException {
        return CreateSession(null, extendedFormat, serverName, userId, projectName, userName, password,
                alternatePassword, retrieverNodeName, useDSN, loginMode, DSNorDriverCode, rawSocket, port,
                userLocale, encrypted, maxCacheSizeStr, extraInfo);
    }

    private String CreateSession(final String extendedInfo, final boolean extendedFormat, 
            final String serverName, final String userId, final String projectName, final String userName, 
            final String password, final String alternatePassword, final StringWrapper retrieverNodeName,
            final boolean useDSN, final int loginMode, final String DSNorDriverCode, final int rawSocket,
            final int port, final String userLocale, final String encrypted,
            final String maxCacheSizeStr,
            final String extraInfo) throws MSTRWebAPIException {
        // Every overload that passes no client version ends here and uses this fixed version
        // string. The chain is: the first private overload adds an empty user ID, the second adds
        // a null extended info, and this one adds the version.
        return CreateSession("11.3.1060.00468J", extendedInfo, extendedFormat, serverName, userId, projectName,
                userName, password, alternatePassword, retrieverNodeName, useDSN, loginMode, DSNorDriverCode,
                rawSocket, port, userLocale, encrypted, maxCacheSizeStr, extraInfo);
    }

    /**
     * Makes a new instance that carries this one's session settings and credential. The server
     * name and port are not copied; the caller sets them. The cast requires the factory to return
     * this class.
     */
    private CDSSXMLServerSessionImpl CopyRuntimeObject() {
        final CDSSXMLServerSessionImpl dst = (CDSSXMLServerSessionImpl) DSSXMLClassFactory.getServerSessionInstance();
        dst.mSessionOpen = mSessionOpen;
        dst.mRegularWorkingSetSize = mRegularWorkingSetSize;
        dst.mSearchWorkingSetSize = mSearchWorkingSetSize;
        dst.serverEncryptionVersion = serverEncryptionVersion;
        dst.applicationType = applicationType;
        dst.applicationTypeSet = applicationTypeSet;
        dst.mCreateNew = mCreateNew;
        dst.ssoTrustToken = ssoTrustToken;
        dst.LDAPDN = LDAPDN;
        dst.sessionKey = sessionKey;
        dst.setGSSCredential(this.mGSSCredential.getGSSCredential());
        dst.setUserPrincipal(this.mGSSCredential.getUserPrincipal());
        return dst;
    }
    
    @Override
    public IConfigSessionId GetPreferredConfigSession(final IMasterSessionId id) throws MSTRWebAPIException {
        // Looks up the preferred config session only; unlike CreateConfigSession, it never creates
        // one.
        final IConfigSessionId preferredConfigSessionId = 
                ACMSessionIdResolver.getInstance().getPreferredConfigSessionId(id, Optional.empty(), false);
        return preferredConfigSessionId;
    }

    @Override
    public IConfigSessionId CreateConfigSession(final IMasterSessionId masterSessionId, final String serverName, int port) 
            throws MSTRWebAPIException {
        return CreateConfigSession(masterSessionId, serverName, port, false);
    }

    IConfigSessionId CreateConfigSession(final IMasterSessionId masterSessionId, final String serverName, 
            int port, final boolean refreshJwt) throws MSTRWebAPIException {
        // Always connects to the named server and never asks for a new JWT.
        return hCreateConfigSession(masterSessionId, serverName, port, REQUEST_JWT.REQUEST_JWT_NO, CONNECT_SPECIFICALLY.YES, refreshJwt);
    }

    
    /**
     * Order matters: the master bundle must exist, an existing config session for this node is
     * reused, and only then is the cluster refreshed and a new session reserved. Concurrent
     * callers for the same master, server and port go through one
     * SimultaneousSessionCreationManager, which try-with-resources always closes.
     */
    private IConfigSessionId hCreateConfigSession(final IMasterSessionId masterSessionId, final String serverName, 
                                                  int port, final REQUEST_JWT requestJwt, final CONNECT_SPECIFICALLY connectSpecifically, 
                                                  final boolean refreshJwt) throws MSTRWebAPIException {

        final ACMMasterSessionBundle masterBundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterSessionId);
        if (masterBundle == null) {
            final String errorMessage = "Failed to create the session, please try again and if the problem persists please contact your administrator. For more details please refer to the logs.";
            com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), 
                    StringUtils.getCurrentMethodName(), 
                    errorMessage, 
                    "Failed to get session bundle of master session ID.");
            throw new MSTRWebAPIException(errorMessage, -2147206924);
        }

        final IConfigSessionId preferredConfigSessionId = 
                ACMSessionIdResolver.getInstance().getConfigSessionId(masterSessionId, serverName, port);
        if (preferredConfigSessionId != null) {
            return preferredConfigSessionId;
        }

        ACMSessionDistributionHelper.RefreshClusterMembershipEx(serverName, port);

        
        //since the config session does not exist, we will create another one.
        try (final SimultaneousSessionCreationManager m = ACMSessionIdResolver.getInstance().
                startCreateConfigSessionId(masterSessionId, serverName, port)) {
            
            // Another caller has already created the config session, so it is returned and no
            // second one is made.
            final IConfigSessionId reservedConfigSessionId = (IConfigSessionId)m.getSessionId();
            if (reservedConfigSessionId != null) {
                return reservedConfigSessionId;
            }
        
            // Here we should create a config session with the same parameters
            //as master session
            final ACMCreateSessionParams masterSessionParams = masterBundle.mCSParams;

            SessionInfo sessionInfo = null;
            try {
                // OR-ing keeps the master's other flags: for example, flags 0x1 become 0x201 when
                // refreshJwt is set, and stay 0x1 otherwise.
                final int sessionFlags = (refreshJwt) ? (masterSessionParams.mSessionFlags | 0x200) : (masterSessionParams.mSessionFlags);
                // Same parameters as the master session, except that the session flags may carry
                // the extra bit.
                final ACMCreateSessionParams cParams 
                    = new ACMCreateSessionParams(masterSessionParams.mClientVersion,
                                                 masterSessionParams.mUsherEmail,
                                                 masterSessionParams.mUseExt,
                                                 masterSessionParams.mL,
                                                 masterSessionParams.mUid,
                                                 masterSessionParams.mRegionalOptions,
                                                 masterSessionParams.mResolveRegionalOptionsOnly,
                                                 masterSessionParams.mLocale,
                                                 masterSessionParams.mClientID,
                                                 masterSessionParams.mAuthMode,
                                                 sessionFlags,
                                                 masterSessionParams.mExtraParams,
                                                 masterSessionParams.mAccessToken,
                                                 masterSessionParams.mLastMsgId,
                                                 masterSessionParams.mApplicationType);
               
            sessionInfo = hUnconditionallyCreateSession(masterSessionId, serverName, port, 
                        masterBundle.mGSSCredential, 
                        cParams,
                        masterBundle.mJwt,
                        requestJwt,
                        connectSpecifically, 
                        null); 
            } catch (final MSTRWebAPIException ex) {
                // The error is recorded on the manager before it is rethrown, so callers waiting
                // on the same reservation do not wait for an ID that will never arrive.
                m.setError(ex);
                throw ex;
            }
            
            final IConfigSessionId configSessionId = sessionInfo.mConfigSessionId;
            // The new ID is registered with its cluster info before its TTL is extended and before
            // it is logged. The application type is taken from this instance, not from the
            // master's parameters.
            m.finish(configSessionId, new ACMClusterInfo(serverName, port, masterBundle.mClusterName, getApplicationType()), true);
            // extend time-to-live so that this id can be used again in the future
            ACMSessionIdResolver.getInstance().extendTtlsByIdleTimeout(configSessionId);

            // Only obscured forms of the session IDs are written to the log.
            ACMLogHelper.generateCreateCSidLog(
                    masterSessionId.getObscuredAugmentedSessionId(),
                    configSessionId.getObscuredAugmentedSessionId(), 
                    this.getClass().getName(), 
                    "hCreateConfigSession");
            return sessionInfo.mConfigSessionId;
        }
    }
    
    /**
     * Always sends a create request; there is no lookup or reservation here. Callers that need
     * reuse go through hCreateConfigSession.
     */
    public SessionInfo hUnconditionallyCreateSession(final IDSSXMLSessionId id, final String serverName, final int port,
            final ACMGSSCredential mGSSCredential, final ACMCreateSessionParams csParams,
            final ACMJwt jwt, final REQUEST_JWT requestNewJwt, final CONNECT_SPECIFICALLY connectSpecifically, String serverNonce)
            throws MSTRWebAPIException {
        CDSSXMLServerSessionImpl dst = this;
        // When connecting to a specific server, a different server name uses a copy, so this
        // instance's server name, port and application type are not changed. Only the name is
        // compared: the same name with a different port still uses this instance. serverName must
        // not be null here.
        if (connectSpecifically == CONNECT_SPECIFICALLY.YES) {
            if (!serverName.equals(mServerName)) {
                dst = CopyRuntimeObject(); // clone a temporary workset to send
                                           // the message.
                dst.putServerName(serverName);
                dst.putPort(port);
                dst.putApplicationType(csParams.mApplicationType);
            }
        }

        // The given credential is set on the target, which is this instance itself when no copy
        // was made.
        dst.setGSSCredential(mGSSCredential.getGSSCredential());
        dst.setUserPrincipal(mGSSCredential.getUserPrincipal());
        return dst.hCreateSession(id.getMasterSessionId(), 
                        csParams.mClientVersion, 
                        csParams.mUsherEmail, 
                        csParams.mUseExt, 
                        csParams.mL,
                        "", null, 
                        null, 
                        Optional.ofNullable(serverNonce), 
                        Optional.empty(), 
                        csParams.mRegionalOptions, 
                        csParams.mResolveRegionalOptionsOnly,
                        csParams.mLocale, 
                        csParams.mClientID, 
                        csParams.mAuthMode, 
                        csParams.mSessionFlags, 
                        csParams.mExtraParams, 
                        csParams.mAccessToken, 
                        csParams.mLastMsgId,
                        id.getAugmentedSessionId(), 
                        jwt, 
                        requestNewJwt, 
                        connectSpecifically);
    }
    
    /**
     * An empty exclusion set is turned into Optional.empty(), so the rest of the code sees a
     * single form for "exclude nothing".
     */
    IProjectSessionId CreateProjectSession(final IMasterSessionId masterSessionId, final String projectId, 
            final Optional<HashSet<Key>> optionalNodeKeysToExclude, final boolean skipMasterSessionDependency) throws MSTRWebAPIException {
        
        return hCreateProjectSession(masterSessionId, projectId, REQUEST_JWT.REQUEST_JWT_NO,
                optionalNodeKeysToExclude.isPresent() && !optionalNodeKeysToExclude.get().isEmpty() ? 
                        optionalNodeKeysToExclude : Optional.empty(),
                        skipMasterSessionDependency,
                Optional.empty());
    }

    @Override
    public IProjectSessionId CreateProjectSession(final IMasterSessionId masterSessionId, 
                                                  final String projectId) throws MSTRWebAPIException {
        
        return hCreateProjectSession(masterSessionId, projectId, REQUEST_JWT.REQUEST_JWT_NO, Optional.empty(), false,
                Optional.empty());
    }

    @Override
    public IProjectSessionId CreateProjectSession(final IMasterSessionId masterSessionId, 
                                                  final String projectId, 
                                                  final Optional<StringWrapper> optionalNodeUsed) throws MSTRWebAPIException {

        return hCreateProjectSession(masterSessionId, projectId, REQUEST_JWT.REQUEST_JWT_NO, Optional.empty(), false,
                optionalNodeUsed);
    }

}
