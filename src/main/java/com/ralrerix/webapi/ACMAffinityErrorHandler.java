/*
 * Gets a project session bound to a given cluster node for a session key, reusing one another
 * thread already created on that node or else building one from the config session. The master
 * session and its bundle are resolved from the key first. A creation manager for that master
 * session and project is then opened in try-with-resources, so it is closed on every exit path,
 * including the early return and any exception. A mapping to a different node is removed before a
 * new id is built, registered through finish, and its TTLs extended.
 */
package com.ralrerix.webapi;

import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMJwt;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;

import java.util.Optional;

public class ACMAffinityErrorHandler {
    public static IDSSXMLSessionId.IProjectSessionId getAffinityProjectSession(String sessionKey, IDSSXMLSessionId.IConfigSessionId configSessionId,
                                                                               CDSSXMLClusterNode clusterNode, String projectID) throws MSTRWebAPIException {
        IDSSXMLSessionId.IMasterSessionId masterSessionId = ACMSessionIdResolver.getInstance().getMasterSessionId(sessionKey);
        // The bundle supplies the cluster name and application type recorded later by finish.
        ACMMasterSessionBundle bundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterSessionId);

        try (ACMSessionIdResolver.SimultaneousSessionCreationManager sessionCreationManager =
                     ACMSessionIdResolver.getInstance().startCreateProjectSessionId(masterSessionId, projectID)) {

            // May be null when no project session is recorded yet for this master session and
            // project, in which case creation goes straight ahead.
            IDSSXMLSessionId.IProjectSessionId projectSid = (IDSSXMLSessionId.IProjectSessionId) sessionCreationManager.getSessionId();

            if (projectSid != null) {
                // If this lookup yields null, the existing mapping is left in place and a new
                // session is still created below.
                CDSSXMLClusterNode oldNode = (CDSSXMLClusterNode) CDSSXMLAdmin.FindDSSXMLClusterNode(projectSid.getIServerNodeName(), projectSid.getPort());
                if (oldNode != null) {
                    // Nodes are compared by reference, not by name and port
                    if (oldNode == clusterNode) {
                        // Another thread has created a project session with the affinity node: return it
                        return projectSid;
                    } else {
                        // remove the old mapping (we wont be in this branch unless the mapping is stale)
                        ACMSessionIdResolver.getInstance().removeSessionId(projectSid);
                    }
                }
            }

            // Create project session from config session on the affinity cluster node
            IDSSXMLSessionIdParser sessionIdParser = IDSSXMLSessionIdParser.builder(configSessionId.getSessionId(),
                    clusterNode.getNodeName(), clusterNode.getPort(), IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID, projectID);
            // The new id takes the config session's id, the affinity node's name and port, the
            // project session type and the project id.
            IDSSXMLSessionId projectSessionId = IDSSXMLSessionId.Factory.CreateSessionId(sessionIdParser);
            // Locale and return value are copied from the config session so the project session
            // carries the same settings.
            projectSessionId.addLocale(configSessionId.getLocale());
            projectSessionId.addRetVal(configSessionId.getRetVal());
            // Extract the project session id
            CDSSXMLServerSessionImpl.SessionInfo sessionInfo = new CDSSXMLServerSessionImpl.SessionInfo(projectSessionId, new ACMJwt(""), Optional.of(projectID));
            // A SessionInfo without a project session id becomes an IllegalArgumentException,
            // thrown while the manager is still open.
            if (!sessionInfo.mProjectSessionIdOpt.isPresent()) {
                throw new IllegalArgumentException("Could not extract the project session id from the config session and project id");
            }
            IDSSXMLSessionId.IProjectSessionId sessionId = sessionInfo.mProjectSessionIdOpt.get();
            // The cluster info uses the config session's server node name and port, not the
            // affinity node's.
            sessionCreationManager.finish(sessionId, new ACMClusterInfo(
                    configSessionId.getIServerNodeName(), configSessionId.getPort(), bundle.mClusterName, bundle.mCSParams.mApplicationType), true);
            ACMSessionIdResolver.getInstance().extendTtlsByIdleTimeout(sessionId);
            return sessionId;
        }
    }
}
