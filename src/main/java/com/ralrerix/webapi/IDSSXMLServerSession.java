/*
 * Declares what a server-session object offers: creating, changing and closing sessions through
 * many CreateSession and CreateSessionEx overloads, listing projects and locales, reading user
 * data and privileges, sending XML commands, and handing out per-area server objects. Connection
 * settings such as port, server name, working-set sizes, trust token and the new-connection switch
 * are get/put pairs, and most of them also appear as per-call arguments on the wider create
 * overloads. The typed session calls impose an order: CreateMasterSession yields the master ID
 * that the config- and project-session calls require. The nested types carry data for
 * FAILOVER-aware sends, getRestApiUrl and getLastActionTimeBySession.
 */
package com.ralrerix.webapi;

import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.io.InputStream;
import java.security.Principal;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.ietf.jgss.GSSCredential;

public interface IDSSXMLServerSession {
    public static final String DEFAULT_CreateSession_login = "";
    public static final String DEFAULT_CreateSession_passwd = "";
    public static final String DEFAULT_CreateSession_newPasswd = "";
    public static final String DEFAULT_CreateSession_projectName = "";
    /**
     * The int defaults are bare codes with no named meaning in this interface; pass them through
     * unchanged rather than deriving values from them.
     */
    public static final int DEFAULT_CreateSession_locale = 1033;
    public static final String DEFAULT_CreateSession_clientID = "Web Server";
    public static final int DEFAULT_CreateSession_authMode = 1;
    public static final int DEFAULT_CreateSession_sessionFlags = 0;
    public static final int DEFAULT_GetProjects_flags = 0;
    public static final int DEFAULT_CloseSession_sessionFlags = 65536;
    /**
     * Starting values for the sizes read by getRegularWorkingSetSize and getSearchWorkingSetSize
     * and taken by the put methods and several create and project-list calls.
     */
    public static final int DEFAULT_putRegularWorkingSetSize_regularWorkingSetSize = 3;
    public static final int DEFAULT_putSearchWorkingSetSize_searchWorkingSetSize = 1;

    public void ChangePassword(String login, String passwd, String newPasswd) throws MSTRWebAPIException;

    /**
     * Besides the boolean result, the server and client version strings come back through the two
     * StringWrapper arguments named as outputs.
     */
    public boolean CheckVersion(StringWrapper outServerVersion, StringWrapper outClientVersion) throws MSTRWebAPIException;

    public String GetWebAPIVersion();

    public void CloseSession(String sessionID, int sessionFlags) throws MSTRWebAPIException;

    /**
     * Returns the session as a String; unlike the CreateSessionEx family it takes a locale and has
     * neither an outSessionID holder nor a createNewConnection switch.
     */
    public String CreateSession(String login, String passwd, String newPasswd, String projectName, int locale, String clientID, int authMode, int sessionFlags) throws MSTRWebAPIException;

    /**
     * Returns a String and also takes an outSessionID holder; createNewConnection is the per-call
     * counterpart of putCreateNewConnection.
     */
    public String CreateSessionEx(String login, String passwd, String newPasswd, String projectName, StringWrapper outSessionID, boolean createNewConnection, String clientID, int authMode, int sessionFlags) throws MSTRWebAPIException;

    /**
     * Same shape as the overload above, but the user is given as a WebUserEntity instead of a
     * login string.
     */
    public String CreateSessionEx(WebUserEntity webUserEntity, String passwd, String newPasswd, String projectName, StringWrapper outSessionID, boolean createNewConnection, String clientID, int authMode, int sessionFlags) throws MSTRWebAPIException;

    /**
     * Carries per call the trust token, LDAP distinguished name, working-set sizes and server name
     * that also exist as session setters. Here clientID comes before outSessionID, the reverse of
     * the two overloads above, so positional calls must follow each signature exactly.
     */
    public String CreateSessionEx(String login, String passwd, String newPasswd, String projectName, String clientID, StringWrapper outSessionID, boolean createNewConnection, int authMode, String trustToken, String ldapDistinguishedName, int regularWorkingSetSize, int searchWorkingSetSize, String assignedAuthSystemUUID, String prevSessionID, String adapterParams, String serverName) throws MSTRWebAPIException;

    /**
     * The per-area server accessors take no arguments and declare no exception;
     * getPerfCounterServer is the only one that takes arguments and can throw.
     */
    public IDSSXMLDocumentServer getDocumentServer();

    public IDSSXMLElementServer getElementServer();

    public IDSSXMLInbox getInbox();

    public IDSSXMLObjectServer getObjectServer();

    /**
     * Port and server name are plain get/put pairs with no checked exception, whereas the
     * working-set setters declare MSTRWebAPIException and need handling.
     */
    public int getPort();

    /**
     * The flags default is DEFAULT_GetProjects_flags, and the project list comes back as a String.
     */
    public String GetProjects(int flags) throws MSTRWebAPIException;

    /**
     * Cluster variants can narrow to a node named by the caller; the widest form also takes a
     * caller-allocated int[] named serverStat.
     */
    public String GetProjectsInCluster(int flags) throws MSTRWebAPIException;

    public String GetProjectsInCluster(String nodeNameGivenByUser, int flags) throws MSTRWebAPIException;

    public String GetProjectsInCluster(String nodeNameGivenByUser, int flags, int[] serverStat) throws MSTRWebAPIException;

    public String GetProjectLocales(String projectID) throws MSTRWebAPIException;

    public String GetProjectLocales(String sessionID, String projectID) throws MSTRWebAPIException;

    public String GetServerLocales() throws MSTRWebAPIException;

    public int getRegularWorkingSetSize();

    public IDSSXMLReportServer getReportServer();

    public int getSearchWorkingSetSize();

    public String getServerName();

    /**
     * Answers through three holders, for user ID, full name and description, rather than through a
     * return value.
     */
    public void GetUserInfo(String userName, StringWrapper outUserID, StringWrapper outFullUserName, StringWrapper outUserDesc) throws MSTRWebAPIException;

    /**
     * Privileges for one project come back as an object here or as an XML string from
     * GetUserPrivilegeXML.
     */
    public IDSSXMLUserPrivilege GetUserPrivilege(String projectID) throws MSTRWebAPIException;

    public String GetUserPrivilegeXML(String projectID) throws MSTRWebAPIException;

    public void putPort(int port);

    public void putRegularWorkingSetSize(int regularWorkingSetSize) throws MSTRWebAPIException;

    public void putSearchWorkingSetSize(int searchWorkingSetSize) throws MSTRWebAPIException;

    public void putServerName(String serverName);

    public IDSSXMLScheduleServer getScheduleServer();

    /**
     * Takes the user's name and password directly, with working-set sizes, instead of an existing
     * session ID.
     */
    public String GetUserProjects(String userName, String userPwd, int regularWorkingSetSize, int searchWorkingSetSize) throws MSTRWebAPIException;

    public String GetUserProjectsInCluster(String userName, String userPwd, int regularWorkingSetSize, int searchWorkingSetSize) throws MSTRWebAPIException;

    public String GetUserProjectsInCluster(String userName, String userPwd, int regularWorkingSetSize, int searchWorkingSetSize, String nodeNameGivenByUser) throws MSTRWebAPIException;

    public String GetUserProjectsInCluster(String userName, String userPwd, int regularWorkingSetSize, int searchWorkingSetSize, String nodeNameGivenByUser, int[] serverStat) throws MSTRWebAPIException;

    /**
     * A second family of cluster lookups replaces password and working-set sizes with one flags
     * int.
     */
    public String GetUserProjectsInCluster(String userName, int flags, String nodeNameGivenByUser) throws MSTRWebAPIException;

    public String GetUserProjectsInCluster(String userName, int flags, String nodeNameGivenByUser, int[] serverStat) throws MSTRWebAPIException;

    /**
     * Session-level form of the createNewConnection argument that several CreateSessionEx
     * overloads and CreateMasterSession also take per call.
     */
    public void putCreateNewConnection(boolean createNewConnection);

    public boolean getCreateNewConnection();

    public IDSSXMLPerfCounterServer getPerfCounterServer(String nodeNameGivenByUser, String projectID, int flags) throws MSTRWebAPIException;

    public IDSSXMLPerfCounterServer getPerfCounterServer(String nodeNameGivenByUser, String projectID) throws MSTRWebAPIException;

    public IDSSXMLConfigServer getConfigServer();

    public String GetLicensingInfo(String sessionID, int flags, IntWrapper statusCode) throws MSTRWebAPIException;

    /**
     * Nine positional arguments, three of them plain ints, so swapped ints still compile; match
     * each parameter by name.
     */
    public void InitRepository(String userName, String userPwd, String configObjID, String serverDetails,
                               String computerName, String clientName, int ZeroOverloadedParameter, int Security,
                               int flags) throws MSTRWebAPIException;

    public void putApplicationType(int applicationType);

    public int getApplicationType();

    public IDSSXMLServerAdmin getServerAdmin();

    public IDSSXMLMDXCubeServer getMDXCubeServer();

    public IDSSXMLSubscriptionServer getSubscriptionServer();

    public IDSSXMLUserProjectPrivilege GetUserAllPrivilege(String userID, String projectID, boolean flag) throws MSTRWebAPIException;

    /**
     * Registering returns a String; removal takes the same server name and trust token plus an
     * application name and a boolean.
     */
    public String RegisterTrustedWebServer(String serverName, String trustToken) throws MSTRWebAPIException;

    public void removeTrustedWebServer(String serverName, String trustToken, String webApplicationName, boolean flag) throws MSTRWebAPIException;

    /**
     * Session-level trust token and LDAP name; the widest CreateSessionEx overload takes both per
     * call, and CreateMasterSession takes the trust token too.
     */
    public void setTrustToken(String trustToken);

    public String getTrustToken();

    public String getLDAPDistinguishedName();

    public void setLDAPDistinguishedName(String ldapDistinguishedName);

    public void refreshSQLEngineSchema(String projectID) throws MSTRWebAPIException;

    public IDSSXMLClusterAdmin getClusterAdmin();

    public String GetServerProperties(String serverVariables) throws MSTRWebAPIException;

    /**
     * Lower-case createProject returns a String, while the CreateProject overloads return nothing;
     * two of them name the source by configSource and configID, the third by login and password,
     * and nlsOptions is optional only in the configSource form.
     */
    public String createProject(String projectName, String description, String login, String passwd, Locale primaryLoc, Locale[] supportedLocales, int nlsOptions) throws MSTRWebAPIException;

    public void CreateProject(String projectName, String configSource, String configID, Locale primaryLocale, Locale[] supportedLocales) throws MSTRWebAPIException;

    public void CreateProject(String projectName, String configSource, String configID, Locale primaryLocale, Locale[] supportedLocales, int nlsOptions) throws MSTRWebAPIException;

    public void CreateProject(String projectName, String description, String login, String passwd, Locale primaryLoc, Locale[] supportedLocales, int nlsOptions) throws MSTRWebAPIException;

    public void deleteProject(String projectName, String projectId) throws MSTRWebAPIException;

    public void modifySession(String sessionID, Integer primaryLocale, Integer msgIDLocale, Integer nls_options) throws MSTRWebAPIException;

    public void setGSSCredential(GSSCredential credential);

    public void setUserPrincipal(Principal userPrincipal);

    /**
     * Each overload returns a String and also reports through statusCode and errorMessage holders;
     * the wider ones add a binary InputStream with its size, an int flags value, and a FAILOVER
     * choice.
     */
    public String sendXMLCommand(String projectID, String xmlCommand, IntWrapper statusCode, StringWrapper errorMessage) throws MSTRWebAPIException;

    public String sendXMLCommand(String projectID, String xmlCommand, InputStream binaryInput, long binaryInputSize, IntWrapper statusCode, StringWrapper errorMessage) throws MSTRWebAPIException;

    public String sendXMLCommand(String projectID, String xmlCommand, InputStream binaryInput, long binaryInputSize, IntWrapper statusCode, StringWrapper errorMessage, FAILOVER failoverFlag) throws MSTRWebAPIException;

    public String sendXMLCommand(String projectID, String xmlCommand, InputStream binaryInput, long binaryInputSize, int zeroOverloadedFlags, IntWrapper statusCode, StringWrapper errorMessage) throws MSTRWebAPIException;

    public String sendXMLCommand(String projectID, String xmlCommand, InputStream binaryInput, long binaryInputSize, int zeroOverloadedFlags, IntWrapper statusCode, StringWrapper errorMessage, FAILOVER failoverFlag) throws MSTRWebAPIException;

    /**
     * Same request shapes as sendXMLCommand, but the reply comes back as a byte array.
     */
    public byte[] sendBinaryXMLCommand(String projectID, String xmlCommand, IntWrapper statusCode, StringWrapper errorMessage) throws MSTRWebAPIException;

    public byte[] sendBinaryXMLCommand(String projectID, String xmlCommand, InputStream binaryInput, long binaryInputSize, IntWrapper statusCode, StringWrapper errorMessage) throws MSTRWebAPIException;

    public void setSessionKey(String sessionKey);

    public String getSessionKey();

    /**
     * Where assignedAuthSystemUUID is taken, clientsCount and maxNumberResult are ints; in the
     * CreateSession overloads and the locale-taking CreateSessionEx overloads they are Strings, so
     * the argument types decide which overload binds.
     */
    public String CreateSessionEx(String login, String passwd, String newPasswd, String projectName, String clientID, StringWrapper outSessionID, boolean createNewConnection, String assignedAuthSystemUUID, int clientsCount, int maxNumberResult, String prevSessionID, String adapterParams) throws MSTRWebAPIException;

    public String CreateSession(String login, String passwd, String newPasswd, String projectName, int locale, String clientID, int authMode, int sessionFlags, String clientsCount) throws MSTRWebAPIException;

    public String CreateSession(String login, String passwd, String newPasswd, String projectName, int locale, String clientID, int authMode, int sessionFlags, String clientsCount, String maxNumberResult) throws MSTRWebAPIException;

    public String CreateSessionEx(String login, String passwd, String newPasswd, String projectName, StringWrapper outSessionID, boolean createNewConnection, String clientID, int authMode, int locale, String clientsCount) throws MSTRWebAPIException;

    public String CreateSessionEx(String login, String passwd, String newPasswd, String projectName, StringWrapper outSessionID, boolean createNewConnection, String clientID, int authMode, int locale, String clientsCount, String maxNumberResult) throws MSTRWebAPIException;

    public String CreateSessionEx(String login, String passwd, String newPasswd, String projectName, StringWrapper outSessionID, boolean createNewConnection, String clientID, int authMode, int locale, String clientsCount, String maxNumberResult, String prevSessionID) throws MSTRWebAPIException;

    public String CreateSessionEx(String login, String passwd, String newPasswd, String projectName, StringWrapper outSessionID, boolean createNewConnection, String clientID, String assignedAuthSystemUUID, int clientsCount, int maxNumberResult, String defaultValue, String prevSessionID, String adapterParams) throws MSTRWebAPIException;

    public String CreateSessionEx(String login, String passwd, String newPasswd, String projectName, StringWrapper outSessionID, boolean createNewConnection, String clientID, String assignedAuthSystemUUID, int clientsCount, int maxNumberResult, String defaultValue, String prevSessionID, String adapterParams, String serverName) throws MSTRWebAPIException;

    /**
     * Returns a typed master ID, which GetPreferredConfigSession, CreateConfigSession and
     * CreateProjectSession all require, so this call must come first in that chain.
     */
    public IDSSXMLSessionId.IMasterSessionId CreateMasterSession(String login, String passwd, boolean createNewConnection, String newPasswd, String clientID, String assignedAuthSystemUUID, String prevSessionID, StringWrapper numConnected, boolean existingSession, int clientsCount, String defaultValue, int maxNumberResult, int port, String prevMasterSession, String trustToken, String serverName, Optional<String> ssoTicket) throws MSTRWebAPIException;

    public IDSSXMLSessionId.IMasterSessionId duplicateMasterSession(IDSSXMLSessionId.IMasterSessionId src, Optional<Integer> resultLocale) throws MSTRWebAPIException;

    public IDSSXMLSessionId.IConfigSessionId GetPreferredConfigSession(IDSSXMLSessionId.IMasterSessionId sessionID) throws MSTRWebAPIException;

    public IDSSXMLSessionId.IConfigSessionId CreateConfigSession(IDSSXMLSessionId.IMasterSessionId sessionID, String adapterParams, int connectionType) throws MSTRWebAPIException;

    public IDSSXMLSessionId.IProjectSessionId CreateProjectSession(IDSSXMLSessionId.IMasterSessionId sessionID, String projectID) throws MSTRWebAPIException;

    public IDSSXMLSessionId.IProjectSessionId CreateProjectSession(IDSSXMLSessionId.IMasterSessionId sessionID, String projectID, Optional<StringWrapper> pSnapshotID) throws MSTRWebAPIException;

    public String GetServerSettings() throws MSTRWebAPIException;

    public IDSSXMLOneTierServer getOneTieeServer();

    public IDSSXMLAppSchemaServer getAppSchemaServer();

    /**
     * The REST API URL can be asked for by session ID string, by cluster node, or by a
     * RestApiUrlParams wrapping one of those or a Connection.
     */
    public String getRestApiUrl(String sessionId) throws MSTRWebAPIException;

    public String getRestApiUrl(IDSSXMLClusterNode server) throws MSTRWebAPIException;

    public String getRestApiUrl(RestApiUrlParams rest) throws MSTRWebAPIException;

    /**
     * Returns a map keyed by the given session IDs, and each ActionTime value repeats its session
     * ID beside the time.
     */
    public Map<IDSSXMLSessionId, ActionTime> getLastActionTimeBySession(List<IDSSXMLSessionId> sessions) throws MSTRWebAPIException;

    /**
     * Passed to the sendXMLCommand overloads that take a failover argument.
     */
    public static enum FAILOVER {
        ATTEMPT_FAILOVER,
        DO_NOT_ATTEMPT_FAILOVER;

        private FAILOVER() {
        }
    }

    /**
     * Each constructor sets exactly one field and leaves the other two null, so readers must check
     * which getter returns non-null. Only the session-ID constructor is public; the Connection and
     * cluster-node constructors and all getters are package-private.
     */
    public static class RestApiUrlParams {
        private String sessionId;
        private Connection connection;
        private IDSSXMLClusterNode server;

        public RestApiUrlParams(String sessionId) {
            this.sessionId = sessionId;
        }

        RestApiUrlParams(Connection connection) {
            this.connection = connection;
        }

        RestApiUrlParams(IDSSXMLClusterNode server) {
            this.server = server;
        }

        String getSessionId() {
            return this.sessionId;
        }

        Connection getConnection() {
            return this.connection;
        }

        IDSSXMLClusterNode getServer() {
            return this.server;
        }
    }

    /**
     * The fields are final, but Calendar is mutable, so the time can still change through the
     * shared reference.
     */
    public static class ActionTime {
        public final IDSSXMLSessionId mSessionId;
        public final Calendar mTime;

        public ActionTime(IDSSXMLSessionId sessionId, Calendar time) {
            this.mSessionId = sessionId;
            this.mTime = time;
        }
    }
}
