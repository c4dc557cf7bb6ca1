package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.RegionalOptionsVisitor;
import com.ralrerix.utils.RegionalOptionsVisitorHandler;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import com.ralrerix.webapi.acm.ACMJwt;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.ACMSessionBundle;
import com.ralrerix.webapi.utils.AutoCloseableDismissableImpl;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.xml.sax.SAXException;

/**
 * Creates IServer sessions against a server name and port. The node list can come from the cluster
 * or from one specific node. A created session is closed again unless it is handed back to the
 * caller.
 */
class CDSSXMLServerSessionImpl extends CDSSXMLServerSession implements IDSSXMLServerSession {
    private String mServerName = null;
    private int mPort = 0;
    private boolean mCreateNew;
    private int mRegularWorkingSetSize;
    private int mSearchWorkingSetSize;
    private String ssoTrustToken;
    private String sessionKey;
    private String LDAPDN;
    private int applicationType;
    private boolean applicationTypeSet;

    /**
     * YES adds flag 0x2000000 to the session flags, asking the server for a JWT in the reply.
     */
    enum REQUEST_JWT {
        REQUEST_JWT_YES,
        REQUEST_JWT_NO
    }
    
    /**
     * Class for storing the session details
     */
    static class SimplifiedSessionBundle {
        /**
         * The session id
         */
        public final IDSSXMLSessionId mSessionId;

        public final ACMMasterSessionBundle mMasterSessionBundle;

        public final ACMSessionBundle       mSessionBundle;
        
        /**
         * The user idle timeout
         */
        public final int mIdleTimeout;
        
        /**
         * Constructor 
         */
        SimplifiedSessionBundle(    final IDSSXMLSessionId sessionId
                                ,   final ACMMasterSessionBundle masterSessionBundle
                                ,   final ACMSessionBundle sessionBundle
                                ,   final int idleTimeout ) {
            mSessionId = sessionId;
            mMasterSessionBundle = masterSessionBundle;
            mSessionBundle = sessionBundle;
            mIdleTimeout = idleTimeout;
        }
    }
    
    /**
     * 
     * Implements {@link AutoCloseable} abstract methods.<br>
     * Closes the user IServer session on close unless it was dismissed.
     *
     */
    class SessionCloser extends AutoCloseableDismissableImpl {
        
        /**
         * The session id
         */
        private final IDSSXMLSessionId mSessionId;
        
        /**
         * The session flags
         */
        private final int mSessionFlags;
        /**
         * Passed to hCloseSession wrapped in Optional.of, so a value is always present.
         */
        private final int mApplicationType;
        
        /**
         * Constructor
         * 
         * @param sessionId         The session id
         * @param sessionFlags      The session flags
         * @param applicationType   The application type
         */
        public SessionCloser(   final IDSSXMLSessionId sessionId
                            ,   final int sessionFlags
                            ,   final int applicationType) {
            mSessionId = sessionId;
            mSessionFlags = sessionFlags;
            mApplicationType = applicationType;
        }
        
        /**
         * @return The session id
         */
        IDSSXMLSessionId getSessionId() {
            return mSessionId;
        }
        
        /**
         * Close errors are logged and swallowed, so closing never throws out of try-with-resources
         * or hides an earlier exception.
         */
        @Override
        public void Close() {
            try {
                hCloseSession(mSessionId, mSessionFlags, Optional.of(mApplicationType));
            }
            catch(MSTRWebAPIException closeError) {
                com.ralrerix.webapi.acm.Log.logger.logp(    Level.SEVERE
                                    ,   StringUtils.getCurrentClassName()
                                    ,   StringUtils.getCurrentMethodName()
                                    ,   "EXCEPTION"
                                    ,   closeError);
            }
        }
    }
    
    /**
     * YES tries the exact node for the configured name and port first, then falls back to the node
     * search.
     */
    public enum CONNECT_SPECIFICALLY {
        YES,
        NO
    }
    
    /**
     * Holds the result of getJwtFromRemote. The jwt may be empty when no session was created or
     * the server returned none.
     */
    public class GetJwtReturn{
        public final ACMJwt mACMJwt;
        public final IDSSXMLSessionId.IConfigSessionId mConfigSessionId;
        public final int                               mIServerSessionIdleTimeout;
        public GetJwtReturn ( final ACMJwt acmJWT, final IDSSXMLSessionId.IConfigSessionId configSessionId
                            , final int iServerSessionIdleTimeout ) {
            mACMJwt                    = acmJWT;
            mConfigSessionId           = configSessionId;
            mIServerSessionIdleTimeout = iServerSessionIdleTimeout;
        }
        
    }
    
     /** 
     * Creates a session (or an Usher account) on one of the RalreRix Intelligence Server nodes.
     * 
     * @param arbitrarySessionIdOpt   An optional master session id used to reuse an existing session
     * @param versionRequest          The client version sent to the server, if any
     * @param usherEmail              The Usher account email; when set, an Usher account is created
     * @param extended                If the project is given by guid (pgd) instead of by name
     * @param userName                The user name
     * @param userGuid                The user's Guid
     * @param password                The password
     * @param newPassword             The new password
     * @param projectGuidStringOpt    The project guidString — may be empty
     * @param projectUriStringOpt     The project URI     — may be empty
     * @param optionsAndStatusWrapper The REGISTRY command
     * @param localRslo               The local user session recursive logout flag
     * @param locale                  The locale
     * @param clientMachine           The client machine
     * @param authMode                The client authentication mode
     * @param sessionFlags            The session flags
     * @param packedPayload           The packed payload
     * @param otokenValue             The otoken value
     * @param machineId               The machine id
     * @param configSessionId         If specified, use the sessionID to create a project session.
     * @param jwt                     The jwt
     * @param requestJwt              Whether a jwt is requested
     * @param connectSpecifically     Whether to connect to the configured node directly
     * @return                        The session information
     * @throws MSTRWebAPIException    The owner exception
     */
    private SessionInfo hCreateSession( final Optional<IDSSXMLSessionId.IMasterSessionId> arbitrarySessionIdOpt
                                    ,   final String                            versionRequest
                                    ,   final String                            usherEmail
                                    ,   final boolean                           extended
                                    ,   final String                            userName
                                    ,   final String                            userGuid
                                    ,   final String                            password
                                    ,   final String                            newPassword
                                    ,   final Optional<String>                  projectGuidStringOpt
                                    ,   final Optional<String>                  projectUriStringOpt
                                    ,   final StringWrapper                     optionsAndStatusWrapper
                                    ,   final boolean                           localRslo
                                    ,   int                                     locale
                                    ,   final String                            clientMachine
                                    ,   int                                     authMode
                                    ,   int                                     sessionFlags
                                    ,   final String                            packedPayload
                                    ,   final String                            otokenValue
                                    ,   final String                            machineId
                                    ,   final String                            configSessionId
                                    ,   final ACMJwt                            jwt
                                    ,   final REQUEST_JWT                       requestJwt
                                    ,   final CONNECT_SPECIFICALLY              connectSpecifically )
            throws MSTRWebAPIException {
        
        // Initialize the project guid string opt.
        final String projectGuidString = (projectGuidStringOpt.isPresent()) ? projectGuidStringOpt.get() : null;
        
        
        // Initialize the project uri string opt.
        final String projectUriString = (projectUriStringOpt.isPresent()) ? projectUriStringOpt.get() : null;
        
        
        // Initialize the session id.
        IDSSXMLSessionId sessionId = null;
        
        // Initialize the auth mode
        if(128 != authMode)
        {
            if(jwt.isNotEmpty()) {
                authMode = 1024;
            }
            else if(StringUtils.isNotEmpty(configSessionId)) {
                authMode = 512;
            }
        }
        
        // Initialize the session flags
        if(requestJwt == REQUEST_JWT.REQUEST_JWT_YES) {
            // REQUEST_JWT_YES sets 0x2000000. That same bit later decides whether a JWT is read
            // from the reply.
            sessionFlags |= 0x2000000;
        }
        
        String createSessionCommandTag;
        String logCommandName;
        
        if(usherEmail != null)
        {
            createSessionCommandTag = "cua";
            logCommandName = "createUsherAccount";
        }
        else
        {
            logCommandName = extended ? "CreateSessionEx" : "CreateSession";
            createSessionCommandTag = "crs";
        }
        
        if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE))
        {
            // No password value is part of the logged parameters.
            com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", logCommandName, "ENTRY", new Object[] { userName, null, null, projectUriString, optionsAndStatusWrapper, String.valueOf(locale), clientMachine, String.valueOf(authMode), String.valueOf(sessionFlags) });
        }
        
        {
            MSTRWebAPIException mstrWebAPIEx = null;
            boolean autoClose = false;
            final ACMDecisionLog.DecisionForCreateSession.Log decisionLog = createDecisionForCreateSession();
            try
            {
                {
                    // A server name must be set before any node can be looked up. An empty name
                    // fails with a fixed error code.
                    if (null == mServerName || mServerName.length() == 0) 
                    {
                        final String errorMessage = "The Intelligence Server Name is empty when trying to connect to the Server.";
                        mstrWebAPIEx = new MSTRWebAPIException(errorMessage, -2147206925);

                        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", logCommandName, "EXCEPTION", mstrWebAPIEx);
                        throw mstrWebAPIEx;
                    }

                    // Clustering is bypassed if requested by flag or when authenticating by config session id.
                    final boolean bypassClustering = (sessionFlags & 0x200) != 0 || authMode == 512;

                    List<CDSSXMLClusterNode> nodes = new ArrayList<CDSSXMLClusterNode>();
                    // The exact node for the server name and port is used when it exists.
                    // Otherwise the code falls back to the same node search as the NO case.
                    if(connectSpecifically == CONNECT_SPECIFICALLY.YES) {
                        final CDSSXMLClusterNode clusterNode = CDSSXMLAdmin.FindDSSXMLClusterNode(mServerName, mPort, true);
                        if ( clusterNode != null)
                        {
                            nodes.add(clusterNode);
                        }
                        else {
                            nodes = FindNodes(  mServerName
                                             ,  extended ? projectGuidString : projectUriString
                                             ,  extended
                                             ,  mPort
                                             ,  bypassClustering
                                             ,  null);
                        }
                    }
                    else {
                        nodes = FindNodes(  mServerName
                                         ,  extended ? projectGuidString : projectUriString
                                         ,  extended
                                         ,  mPort
                                         ,  bypassClustering
                                         ,  null);
                    }
                    
                    // An empty node list is reported with the same error code used for an
                    // overloaded node.
                    if(nodes.isEmpty())
                    {
                        final String errorMessage = ErrorMsgLib.getAndFormatString(-2147205282);
                        mstrWebAPIEx = new MSTRWebAPIException(errorMessage, -2147205282);
                        throw mstrWebAPIEx;
                    }

                    for(CDSSXMLClusterNode node : nodes)
                    {
                        // Null entries in the node list are skipped without recording an error.
                        if(node == null)
                        {
                            continue;
                        }
                        decisionLog.suggestedNodes(nodes);
                        
                        // A known session for this node short-circuits creation before any command
                        // is built. An empty project guid is passed as Optional.empty().
                        final Optional<SimplifiedSessionBundle> simpleSessionBundleOpt = getSimplifiedSession(  arbitrarySessionIdOpt
                                                                                                                    ,    node
                                                                                                                    ,    StringUtils.isEmpty(projectGuidString) ? Optional.empty() : Optional.of(projectGuidString) );

                        // If a user session is already known for this node, return it without creating a new one.
                        if(simpleSessionBundleOpt.isPresent()) {
                            decisionLog.chosenNode(simpleSessionBundleOpt.get().mSessionId.getIServerNodeName());
                            decisionLog.simplifiedSession();
                            // This reuse path returns the master bundle's jwt and no project id.
                            return new SessionInfo(     simpleSessionBundleOpt.get().mSessionId
                                                   ,    simpleSessionBundleOpt.get().mMasterSessionBundle.mJwt
                                                   ,    simpleSessionBundleOpt.get().mIdleTimeout
                                                   ,    Optional.empty() /* project id*/);
                        }
                        
                        if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINEST)) com.ralrerix.webapi.acm.Log.logger.logp(Level.FINEST, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "Server: " + node.getNodeName() + " found");

                        // A node whose adjusted load is Double.MAX_VALUE is skipped unless
                        // clustering is bypassed. The error is kept so it can be thrown if no
                        // later node succeeds.
                        if (!bypassClustering && node.getAdjustedLoad() == Double.MAX_VALUE)
                        {
                            final String errorMessage = ErrorMsgLib.getAndFormatString(-2147205282);
                            mstrWebAPIEx = new MSTRWebAPIException(errorMessage, -2147205282);
                            continue;
                        }

                        final String nodeName = node.getNodeName();
                        final int port = node.getPort();

                        final boolean authenticateInIISByWindowsAuthentication = (authMode == 2);
                        
                        String unicodeOSUserId = "";
                        if (authenticateInIISByWindowsAuthentication)
                        {
                            // The Windows SID is looked up only for auth mode 2 and is sent below
                            // as "usid".
                            unicodeOSUserId = UserPrincipalAuthenticationHelperNTLM.getWindowsNTSID(CDSSXMLServerSessionImpl.this);
                        }

                        // If auth mode is Token, send a Token string command.
                        String tokenValue = "";
                        boolean tokenFound = false;
                        if ( authMode == 128)
                        {
                            tokenFound = true;
                            // The token string depends on the node name and port, so it is built
                            // again for each node.
                            tokenValue = getTokenString(userName, nodeName, port);
                        }
                        // Assemble the IServer request
                        CDSSXMLCommand sessionCommand = new CDSSXMLCommand();

                        sessionCommand.setCreateNew(mCreateNew);

                        sessionCommand.OpenCommand();
                        sessionCommand.OpenTag(createSessionCommandTag);

                        // For a local recursive logout, userGuid must be non-null because equals()
                        // is called on it. When userGuid is empty and auth mode is 64, the user
                        // name is sent as "user_guid" instead.
                        if (localRslo)
                        {
                            final int lcl_rslo = 1;
                            sessionCommand.Attribute("lcl_rslo", lcl_rslo );
                            if(!userGuid.equals("")) sessionCommand.Attribute("user_guid", userGuid, true );
                            else if(StringUtils.isNotEmpty(userName) && (authMode == 64))
                            {
                                sessionCommand.Attribute("user_guid", userName , true);
                            }
                        }

                        if (authMode == 64)
                        {
                            // Auth mode 64 needs the trust token, except for a local recursive
                            // logout. An empty or null token is thrown rather than sent.
                            final boolean notConnectingWithAuthToken = !localRslo && StringUtils.isEmpty(ssoTrustToken);

                            if(notConnectingWithAuthToken) {
                                // A missing trust token is reported as an exception.
                                final MSTRMessage exMessage = new MSTRMessage(-2147204978,null,null);
                                final MSTRWebAPIException exTrustTokenMissing = new MSTRWebAPIException(exMessage);
                                
                                com.ralrerix.webapi.acm.Log.logger.logp(    Level.SEVERE
                                                    ,   "com.ralrerix.webapi.CDSSXMLServerSessionImpl"
                                                    ,   "CreateSession"
                                                    ,   "EXCEPTION"
                                                    ,   exTrustTokenMissing);
                                throw exTrustTokenMissing;
                            }

                            sessionCommand.Attribute(                                   "uid"
                                                    ,   ((userName != null) ? userName : ""), true);

                            if (LDAPDN != null)
                            {
                                sessionCommand.
                                        Attribute("lddn", LDAPDN, true);
                            }
                            sessionCommand.Attribute("twst",
                                                     ssoTrustToken,
                                                     true);
                        }
                        else if (authMode == 512)
                        {
                            if( StringUtils.isEmpty(configSessionId)) {
                                final String exText = "Configuration session ID is not specified.";
                                final MSTRWebAPIException error = new MSTRWebAPIException(exText);

                                com.ralrerix.webapi.acm.Log.logger.logp(    Level.SEVERE
                                                    ,   "com.ralrerix.webapi.CDSSXMLServerSessionImpl"
                                                    ,   logCommandName
                                                    ,   "EXCEPTION"
                                                    ,   error);
                                throw error;
                            }

                            // Only the first 32 characters of the config session id are sent. A
                            // non-empty id shorter than 32 characters makes substring throw
                            // StringIndexOutOfBoundsException.
                            sessionCommand.Attribute(    "sid"
                                                     ,   configSessionId.substring(0,32)
                                                     ,   false
                                                     );
                        }
                        else if (authMode != 1024)
                        {
                            sessionCommand.Attribute(
                                "ln",
                                (userName!=null ? userName : ""),
                                true);
                        }
                        // Password and new password go out for every mode except 1024. A null is
                        // sent as an empty string.
                        if (authMode != 1024)
                        {
                            sessionCommand.Attribute(
                                "pwd",
                                (password!=null ? password : ""),
                                true);
                            sessionCommand.Attribute(
                                "npwd",
                                (newPassword!=null ? newPassword : ""),
                                true);
                        }

                        // The extended form sends only "pgd". The plain form sends "pn", which is
                        // an empty, unflagged value when no URI is given, plus "lcl". So the
                        // locale attribute is never sent with "pgd".
                        if (extended)
                        {
                            sessionCommand.Attribute("pgd", (projectGuidString!=null ? projectGuidString : ""), false );
                        }
                        else
                        {
                            if (null != projectUriString)
                            {
                                sessionCommand.Attribute(
                                    "pn",
                                    projectUriString,
                                    true);
                            }
                            else
                            {
                                sessionCommand.Attribute(
                                    "pn",
                                    "",
                                    false);
                            }

                            sessionCommand.Attribute(
                                "lcl",
                                locale
                                );
                        }

                        String localAddress = "";
                        try
                        {
                            // A failure to resolve the local host is ignored, and the address
                            // stays empty.
                            localAddress = InetAddress.getLocalHost().getHostAddress();
                        }
                        catch(UnknownHostException e){}

                        String clientMachineName;
                        // Example with local address A and client machine "ws01": clid is "Server
                        // Machine: A Client Machine: ws01" and clmn is "ws01". With no client
                        // machine, the local address fills the client slot: clid is "Server
                        // Machine:  Client Machine: A" and clmn is A.
                        if(clientMachine != null && !clientMachine.isEmpty())
                        {
                            sessionCommand.Attribute("clid", "Server Machine: " + localAddress + " Client Machine: " + clientMachine, true);
                            clientMachineName = clientMachine;
                        }
                        else
                        {
                            sessionCommand.Attribute("clid", "Server Machine:  Client Machine: " + localAddress, true);
                            clientMachineName = localAddress;
                        }

                        sessionCommand.Attribute(
                            "clmn",
                            clientMachineName,
                            true);

                        if (authenticateInIISByWindowsAuthentication)
                        {
                            sessionCommand.Attribute(
                                "usid",
                                unicodeOSUserId,
                                false
                            );
                        }

                        if (tokenFound)
                        {
                            sessionCommand.Attribute(
                                "token",
                                tokenValue,
                                false );
                        }

                        // The session key is sent only when set. An empty but non-null key is
                        // still sent.
                        if( sessionKey != null) {
                            sessionCommand.Attribute(   "ssk"
                                                     ,  sessionKey
                                                     ,  true );
                        }

                        sessionCommand.Attribute(
                            "amd",
                            authMode);

                        // Bit 0x200 is masked out of the flags sent as "snf". It was already
                        // folded into bypassClustering, which goes out as its own
                        // "bypass_clustering" attribute. Example: flags 0x2000200 are sent as
                        // 0x2000000 with bypass_clustering=1.
                        sessionCommand.Attribute(
                            "snf",
                            sessionFlags & ~0x200);

                        sessionCommand.Attribute(
                            "rws",
                            mRegularWorkingSetSize
                            );

                        sessionCommand.Attribute(
                            "sws",
                            mSearchWorkingSetSize
                            );
                        
                        // Machine identifier
                        sessionCommand.Attribute(
                                "mid", machineId, false);
                        
                        // Client Type
                        if(applicationTypeSet) {
                            sessionCommand.Attribute(
                                    "clt", this.applicationType);
                        }
                        
        
                        // The flag of bypassing clustering
                        if(bypassClustering) {
                            sessionCommand.Attribute("bypass_clustering", 1);
                        }
                        else {
                            sessionCommand.Attribute("bypass_clustering", 0);
                        }
                        
                        // "email" is sent only for Usher account creation, which is the only case
                        // where the tag is "cua".
                        if (usherEmail != null && "cua".equals(createSessionCommandTag)) {
                            sessionCommand.Attribute("email", usherEmail, true);
                        }
                        
                        if(StringUtils.isNotEmpty(versionRequest)) {
                            sessionCommand.Attribute(   "vr"
                                                     ,  versionRequest
                                                     ,  true);
                        }

                        // close the session attributes tag
                        sessionCommand.CloseTag();
                        
                        // The REGISTRY command is packed before the packed payload, and either can
                        // be present without the other.
                        if(    optionsAndStatusWrapper != null && optionsAndStatusWrapper.getString() != null
                           ||  StringUtils.isNotEmpty(packedPayload)
                        ) {
                            if( optionsAndStatusWrapper != null && optionsAndStatusWrapper.getString() != null) {
                                sessionCommand.PackCommand(optionsAndStatusWrapper.toString(), false);
                            }
                            if(StringUtils.isNotEmpty(packedPayload)) {
                                sessionCommand.PackCommand(packedPayload, false);
                            }
                        }

                        // For auth modes 256 and 4096, the otoken element is added only when a
                        // value is given. An empty value sends none.
                        if (authMode == 256 ||
                                authMode == 4096) 
                        {
                            if (StringUtils.isNotEmpty(otokenValue)) {
                                sessionCommand.OpenTag("otoken");
                                sessionCommand.Attribute("otoken", otokenValue, false);
                                sessionCommand.CloseNodeTag();
                            }
                        }
                        
                        if (authMode == 1024) 
                        {
                            if(jwt.isNotEmpty()) {
                                sessionCommand.OpenTag("otoken");
                                sessionCommand.Attribute("otoken", jwt.getJWT(), false);
                                sessionCommand.CloseNodeTag();                            
                            }
                        }
                        // This closes the element opened with the command tag, after any nested
                        // otoken element.
                        sessionCommand.CloseNode(createSessionCommandTag);
                        
                        // close the document
                        sessionCommand.CloseCommand();
                        
                        final CDSSMsg theMessage = CDSSMsg.getInstance();
                        try {
                            // When this fails without bypassing clustering, the error is
                            // remembered and the next node is tried. When bypassing, only the
                            // targeted node counts, so the error is logged and thrown at once.
                            sessionId = sessionCommand.CreateSessionHelper( node
                                                                          , 0
                                                                          , theMessage
                                                                          , projectGuidString);
                        }
                        catch (MSTRWebAPIException createSessionError) {
                            
                            // Transfer the reference.
                            mstrWebAPIEx = createSessionError;
                            
                            // Try the next node unless clustering is bypassed.
                            if(!bypassClustering) {
                                continue;
                            }
                            com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "EXCEPTION", mstrWebAPIEx );
                            throw mstrWebAPIEx;
                        }
                        
                        // User affinity may move the session to another node. An empty result
                        // means every server was exhausted: the error is remembered and the loop
                        // goes on with the next node.
                        final Optional<ACMUserAffinityHandler.UserAffinityBundle> userAffinityBundleOpt = 
                                new ACMUserAffinityHandler().handleUserAffinity(    arbitrarySessionIdOpt
                                                                                ,   sessionId
                                                                                ,   theMessage
                                                                                ,   node
                                                                                ,   projectGuidString
                                                                                ,   sessionCommand );
                        
                        if(userAffinityBundleOpt.isEmpty()) {
                            final String mswException = "User Affinity was attempted but all RalreRix Intelligence Servers in the cluster where exhausted.";

                            mstrWebAPIEx = new MSTRWebAPIException(mswException);
                            continue;
                        }
                        
                        // Affinity found a session that already exists. It is returned with an
                        // empty jwt and the project guid, and no reply data is read.
                        if( userAffinityBundleOpt.get().mSimplifiedSessionBundleOpt.isPresent()) {
                            // Initialize the success case.
                            decisionLog.chosenNode(userAffinityBundleOpt.get().mSessionId.getIServerNodeName());
                            decisionLog.userAffinity();
                            decisionLog.simplifiedSession();
                            return new SessionInfo(   userAffinityBundleOpt.get().mSessionId
                                                  ,   new ACMJwt("")
                                                  ,   userAffinityBundleOpt.get().mSimplifiedSessionBundleOpt.get().mIdleTimeout
                                                  ,   Optional.ofNullable(projectGuidString));
                        }
                        
                        // From here on the session id is the one chosen by affinity, which may
                        // differ from the one CreateSessionHelper returned.
                        sessionId = userAffinityBundleOpt.get().mSessionId;

                        // check return code for possible errors
                        final int theReturnCode = theMessage.getResultCode();

                        // A negative result code is passed to handleError with the node, port,
                        // project URI, project guid, auth mode and user name, in that order.
                        if (0 > theReturnCode)
                        {

                            handleError(
                                theMessage,
                                theReturnCode,
                                logCommandName,
                                new String[] {
                                    nodeName,
                                    String.valueOf(port),
                                    projectUriString,
                                    projectGuidString,
                                    String.valueOf(authMode),
                                    userName});
                        }
                        // The closer ends the new session whenever this block is left without
                        // Dismiss(): on an exception while reading the reply, and also on the
                        // "continue" below. A Usher reply with no data therefore closes its
                        // session before the next node is tried.
                        try (final SessionCloser closer = new SessionCloser(sessionId, sessionFlags, applicationType)) {

                            if("cua".equals(createSessionCommandTag))
                            {
                                // Read the reply from the stream.
                                if(theMessage.isThereData())
                                {
                                    theMessage.MsgBegin();
                                    final IDSSXMLSessionId clientSession = sessionCommand.createSessionFromNode(theMessage.UnPackString(), node, projectGuidString);
                                    // Dismissing before the return keeps the Usher session open
                                    // for the caller. Without it, try-with-resources would close
                                    // the session that is being returned.
                                    closer.Dismiss();
                                    decisionLog.chosenNode(clientSession.getIServerNodeName());
                                    decisionLog.usher();
                                    return new SessionInfo(clientSession, new ACMJwt(""), Optional.ofNullable(projectGuidString) );
                                }
                                // A Usher reply without data tries the next node. The closer has
                                // already ended this node's session.
                                continue;
                            }
                            if (theMessage.isThereData()) {
                                theMessage.MsgBegin();
                                // The REGISTRY is read back only when a wrapper was supplied. When
                                // the reply has one, it overwrites the wrapper's contents, so the
                                // caller sees the server's options.
                                final boolean readLocale = optionsAndStatusWrapper != null;
                                if (readLocale == true) {
                                    final Optional<String> optionsAndStatusOpt = getRegOpt(theMessage);
                                    if(optionsAndStatusOpt.isPresent()) {
                                        optionsAndStatusWrapper.setString( optionsAndStatusOpt.get());
                                    }
                                }
                            }

                            // We can extract the DateTime information in the REGISTRY
                            if (optionsAndStatusWrapper != null) {
                                // Parse the REGISTRY and extract the Datetime locale
                                class DateTimeVisitor implements RegionalOptionsVisitor {
                                    int dateTimeLcid = 0;

                                    @Override
                                    public void onStart(String registryType) {
                                        // Type is not relevant 
                                    }

                                    @Override
                                    public void onNumber(int registryValue) {
                                        dateTimeLcid = registryValue;
                                    }

                                    @Override
                                    public void onEnd() {
                                    }

                                    @Override
                                    public void onDisplay(int registryValue) {
                                        // We do not care about locale value here
                                    }

                                    @Override
                                    public void onWarehouse(int registryValue) {
                                        // We do not care about locale value here
                                    }

                                    @Override
                                    public void onMessages(int registryValue) {
                                        // We do not care about locale value here
                                    }

                                    @Override
                                    public void onMetadata(int registryValue) {
                                        // We do not care about locale value here
                                    }
                                }

                                final DateTimeVisitor dateTimeVisitior = new DateTimeVisitor();
                                try {
                                    // A REGISTRY that cannot be parsed is ignored, so the caller's
                                    // locale is kept.
                                    RegionalOptionsVisitorHandler.visit(optionsAndStatusWrapper.toString(), dateTimeVisitior);
                                } catch (SAXException e) {
                                    // Failed to parse for datetime locale. Just treat it the same as if datetime locale is not included in REGISTRY
                                }
                                // Zero means the REGISTRY carried no number. Only a positive value
                                // replaces the locale passed in, and that replaced value is what
                                // addLocale records.
                                if (dateTimeVisitior.dateTimeLcid > 0) {
                                    locale = dateTimeVisitior.dateTimeLcid;
                                }
                            }
                            sessionId.addLocale(locale);
                            sessionId.addRetVal(theReturnCode);
                            final String messageId = theMessage.getMessageID();
                            if ((messageId != null) && (!"00000000000000000000000000000000".equals(messageId)))
                                sessionId.addMessageId(messageId);


                            // Intitialize the jwt.

                            ACMJwt newJwt = new ACMJwt("");

                            // A JWT is read only when 0x2000000 was requested and the server
                            // version is at least 11.0.0000.0000. For auth mode 128 and 32, only
                            // the token lifetime is kept on an empty jwt. Other modes take the
                            // full jwt from the reply. A local recursive logout always returns an
                            // empty jwt.
                            if(localRslo) {
                                // No JWT is read for a local recursive logout.
                            }else if(authMode == 128 && (sessionFlags & 0x2000000) != 0) {
                                if(isValidVersionForJWT()) {
                                    newJwt = new ACMJwt("");
                                    final ACMJwt unlinkedJwt = getJwt( theMessage );
                                    newJwt.setTokenLifetimeMinutes( unlinkedJwt.getTokenLifetimeMinutes());
                                }
                            }
                            else if(authMode == 32 && (sessionFlags & 0x2000000) != 0) {
                                if(isValidVersionForJWT()) {
                                    final ACMJwt unlinkedJwt = getJwt( theMessage );
                                    newJwt = new ACMJwt("" /* empty orphaned jwt */, unlinkedJwt.getTokenLifetimeMinutes() );
                                }
                            }
                            else if((sessionFlags & 0x2000000) != 0 ) {
                                if(isValidVersionForJWT()) {
                                    newJwt = getJwt( theMessage );
                                }
                                else {
                                    com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "You are connecting to Intelligence Server version. It does not have JWT." );
                                }
                            }

                            // Dismiss only after every read from the reply has finished, including
                            // getJwt. If any of those reads throws, the closer still ends the
                            // session, so a half-initialised session is not handed out.
                            closer.Dismiss();
                            decisionLog.chosenNode(sessionId.getIServerNodeName());
                            
                            
                            return new SessionInfo( sessionId
                                                    ,    newJwt
                                                    ,    Optional.ofNullable(projectGuidString) /* project id */);
                       }
                    }
                    // Every node has been tried or skipped. mstrWebAPIEx holds only the most
                    // recent failure, because each skipped or failed node overwrites it. It stays
                    // null only when no node set an error, for example when every entry was null.
                    // In that case this method returns null instead of throwing.
                    if (mstrWebAPIEx != null)
                    {
                        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "EXCEPTION", mstrWebAPIEx);
                        throw mstrWebAPIEx;
                    }
                    else
                    {
                        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "Internal Error: Returned without raising exception.");
                        decisionLog.failed();
                        return null;
                    }
                }
            }
            catch (final Throwable error) {
                // Every failure, checked or unchecked, is recorded in the decision log and then
                // rethrown unchanged.
                decisionLog.exception(error);
                throw error;
            }
            finally 
            {
                // Close the configuration session when auto close is set.
                if (autoClose && StringUtils.isNotEmpty(configSessionId))
                {
                    CloseSession(configSessionId, sessionFlags);
                }
                if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE))
                {
                    com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", logCommandName, "RETURN", (sessionId != null) ? sessionId.getSessionId() : "null lSessionId");
                }
                decisionLog.close();
            }
        }
    }
    
    /**
     * Determine the version as compared to the minimum version in order to determine if JWTs can be
     * generated on-demand.
     */
    private boolean isValidVersionForJWT() throws MSTRWebAPIException
    {
        // JWTs are read only from servers at or above 11.0.0000.0000. Any exception from
        // getServerVersion propagates.
        return StringUtils.compareServerVersion(getServerVersion(), "11.0.0000.0000") >= 0;
    }
    /**
     * Creates a session on the node of the given session id and returns its jwt,
     * config session id and idle timeout.
     * 
     * @param configSessionId       The session id
     * @param mGSSCredential        The GSS credential
     * @param createSessionParams   The create session parameters
     * @param isWebAssistantCall    The weblet type
     * @throws MSTRWebAPIException  The base exception
     * @return                      The jwt, config session id and idle timeout
     */
    public GetJwtReturn getJwtFromRemote(   final IDSSXMLSessionId              configSessionId
                                        ,   final ACMGSSCredential              mGSSCredential
                                        ,   final ACMCreateSessionParams        createSessionParams
                                        ,   final boolean                       isWebAssistantCall ) throws MSTRWebAPIException
    {
        // Outside the web assistant, a session is created on the node of the given id with a JWT
        // requested. That new session's id is returned and left open.
        if(!isWebAssistantCall) {
            final SessionInfo sessionInfo = hUnconditionallyCreateSession(      configSessionId
                                                                        ,       configSessionId.getIServerNodeName()
                                                                        ,       configSessionId.getPort()
                                                                        ,       mGSSCredential
                                                                        ,       createSessionParams
                                                                        ,       new ACMJwt("")
                                                                        ,       REQUEST_JWT.REQUEST_JWT_YES
                                                                        ,       CONNECT_SPECIFICALLY.YES
                                                                        ,       null
                                                                    );
            return new GetJwtReturn(sessionInfo.mJwt, sessionInfo.mConfigSessionId, sessionInfo.mIServerSessionIdleTimeout);
        }


        // With process flag 16 on, no session is created: the given id is converted and returned
        // with an empty jwt.
        if(ACMSessionIdResolver.getInstance().isProcessFlagOn(16L)) {
            final IDSSXMLSessionId.IConfigSessionId converted = IDSSXMLSessionIdParser.convertToConfigSessionId(configSessionId);
            final int idleTimeout = ACMSDKHelpers.IServerSessionIdleTimeout.getIServerSessionIdleTimeout(configSessionId);
            return new GetJwtReturn(new ACMJwt(""), converted, idleTimeout);
        }
        
        final SessionInfo sessionInfo = hUnconditionallyCreateSession(      configSessionId
                                                                       ,    configSessionId.getIServerNodeName()
                                                                       ,    configSessionId.getPort()
                                                                       ,    mGSSCredential
                                                                       ,    createSessionParams
                                                                       ,    new ACMJwt("")
                                                                       ,    REQUEST_JWT.REQUEST_JWT_YES
                                                                       ,    CONNECT_SPECIFICALLY.YES
                                                                       ,    null
                                                                 );
        
        // Close the newly created session.
        final CDSSXMLServerSessionImpl newServerSession = (CDSSXMLServerSessionImpl) DSSXMLClassFactory.getServerSessionInstance();
        // The session created only to obtain the JWT is closed through a separate server session
        // instance. The caller gets the converted original id instead.
        newServerSession.CloseSession(sessionInfo.mConfigSessionId.getAugmentedSessionId(), 0);
        
        final IDSSXMLSessionId.IConfigSessionId converted = IDSSXMLSessionIdParser.convertToConfigSessionId(configSessionId);
        
        return new GetJwtReturn(sessionInfo.mJwt, converted, sessionInfo.mIServerSessionIdleTimeout);
    }
    
    /**
     * Creates a project session on the node of the given session id.
     * 
     * @param sessionId             The session id
     * @param credential            The GSS credential
     * @param createSessionParams   The create session parameters
     * @param jwt                   The jwt
     * @param projectId             The project id
     * @return                      The project session id
     * @throws MSTRWebAPIException  The base exception
     */
    public IDSSXMLSessionId.IProjectSessionId unconditionallyCreateProjectSession(  final IDSSXMLSessionId        sessionId
                                                                                ,   final ACMGSSCredential        credential
                                                                                ,   final ACMCreateSessionParams  createSessionParams
                                                                                ,   final ACMJwt                  jwt
                                                                                ,   final String                  projectId ) throws MSTRWebAPIException
    {
        // No JWT is requested, and the node of the given session is targeted directly.
        final Optional<?> projectSessionIdOpt = hUnconditionallyCreateSession(      sessionId
                                                                                ,   sessionId.getIServerNodeName()
                                                                                ,   sessionId.getPort()
                                                                                ,   credential
                                                                                ,   createSessionParams
                                                                                ,   jwt
                                                                                ,   REQUEST_JWT.REQUEST_JWT_NO
                                                                                ,   CONNECT_SPECIFICALLY.YES
                                                                                ,   projectId
                                                                            ).mProjectSessionIdOpt;
        // A result without a project session id is rejected here instead of returning null.
        if(!projectSessionIdOpt.isPresent()) {
            throw new IllegalArgumentException("Could not extract the project session id from the config session and project id");
        }
        return (IDSSXMLSessionId.IProjectSessionId) projectSessionIdOpt.get();
    }
}
