/*
 * Static helpers shared by the cluster-aware session code: they refresh or invalidate cached
 * cluster membership, close a session on a chosen cluster node, compare ports with defaults filled
 * in, build dash-free GUIDs, and read single numbered settings out of server definition XML. The
 * nested UserAffinity and IServerSessionIdleTimeout classes each open a server session, fetch
 * server definition XML and scan its s elements for one ix value. ConfigSessionProjectsResolver
 * combines the cluster map, the caller's config sessions and each node's project list to pick the
 * active nodes that can serve every requested project. Port matching goes through portResolve, so
 * an unset port and the default port compare as equal.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains helper methods used by the SDK to implement certain features.
 */
public class ACMSDKHelpers
{
    /**
     * Invalidate the cluster membership cache of all clusters through the admin instance.
     */
    public static void invalidateRefreshClusterMembership()
    {
        ((CDSSXMLAdmin)DSSXMLClassFactory.getAdminInstance()).invalidateClusterMembershipCacheAll();
    }

    /**
     * Asks the cluster admin from the web objects factory to refresh every cluster; any Exception
     * is logged at SEVERE and swallowed, so callers get no failure signal from this method.
     */
    public static void refreshAllClusterInfo()
    {
        try
        {
            WebObjectsFactory.getInstance().getClusterAdmin().refreshAllClusters();
        }
        catch(Exception e)
        {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
        }
    }

    /**
     * Closes the specified IDSSXMLSessionId.
     *
     * @param sid        the IDSSXMLSessionId of the object on which to close the session.
     *
     */
    public static void close(IDSSXMLSessionId sid, ACMMasterSessionBundle bundle, ACMClusterInfo cluster)
    {
        // When cluster is null none of the connection settings below are applied and the session
        // is used exactly as the factory returns it; bundle is read on both paths, so it must not
        // be null even when cluster is.
        CDSSXMLServerSessionImpl server = (CDSSXMLServerSessionImpl)DSSXMLClassFactory.getServerSessionInstance();

        if(cluster != null)
        {
            // Points the session at the cluster's machine name, port and application type, and
            // attaches the credential and user principal, both taken from the bundle's
            // mGSSCredential holder.
            server.putServerName(cluster.mMachineName);
            server.putPort(cluster.mMachinePort);
            server.putApplicationType(cluster.mApplicationType);
            server.setGSSCredential(bundle.mGSSCredential.getGSSCredential());
            server.setUserPrincipal(bundle.mGSSCredential.getUserPrincipal());
        }

        try
        {
            // Only MSTRWebAPIException is caught and logged; an unchecked exception from the close
            // reaches the caller. The augmented form of the id is sent together with the bundle's
            // session flags.
            server.CloseSession(sid.getAugmentedSessionId(), bundle.mCSParams.mSessionFlags);
        }
        catch (MSTRWebAPIException me)
        {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", me);
        }
    }


    /**
     * A project counts as active when its status is 0, 4 or 1; with any other status
     * isPidListComplete skips the entry as if the node did not have that project.
     */
    static boolean isProjectActive(MsiProjectStruct mProject) {
        return mProject.mStatus == 0 ||
                mProject.mStatus == 4    ||
                mProject.mStatus == 1;
    }

    /**
     * Return all project PIDs in the same cluster as the current caller.
     * @param sid The server to use to get the project list.
     * @throws MSTRWebAPIException
     */
    public static Map<String, String> getAllPidsInCluster(IDSSXMLServerSession sid) throws MSTRWebAPIException
    {
        // Delegates to the cluster map singleton, keyed by the session's server name and port,
        // passing the ACTIVE mode for both of its mode arguments.
        return ACMClusterMap.getInstance().getAllPidsInCluster(sid.getServerName(), sid.getPort(), ACMClusterMap.ACTIVE_MODES.ACTIVE, ACMClusterMap.ACTIVE_MODES.ACTIVE);
    }

    /**
     * True when portCompareTo finds the ports equal, which includes every case where portSpecified
     * returns false.
     */
    public static boolean portCompare(int port1, int port2)
    {
        return portCompareTo(port1, port2) == 0;
    }

    /**
     * Both ports are resolved first, so 0 or a negative port stands for the default port of the
     * admin's encryption mode. They are only compared when portSpecified allows it and otherwise
     * count as equal. Example: with process flag 4 off, portCompareTo(1000, 2000) returns 0; with
     * it on, it returns Integer.compare(1000, 2000), a negative value.
     */
    public static int portCompareTo(int port1, int port2)
    {
        port1 = portResolve(port1);
        port2 = portResolve(port2);

        if(portSpecified(port1, port2))
        {
            return Integer.compare(port1, port2);
        }

        return 0;
    }

    public static boolean portSpecified(int port1, int port2)
    {
        // While process flag 4 is off no port pair counts as specified, which makes portCompare
        // treat all ports as equal.
        if(ACMSessionIdResolver.getInstance().isProcessFlagOn(4L) == false)
        {
            return false;
        }

        // Both ports must be non-negative; -1 or lower in either one means the pair is
        // unspecified.
        if(port1 > -1 && port2 > -1)
        {
            return true;
        }
        return false;
    }
    public static int portResolve(int port)
    {
        if(port <=0)
        {
            // A port of 0 or below becomes the default port, the TLS one when the admin instance
            // reports SSL encryption mode and the plain one otherwise; positive ports pass through
            // unchanged.
            return DSSXMLClassFactory.getAdminInstance().getEncryptionMode() == EncryptionMode.SSL ? Connection.MSI_DEFAULT_SERVER_PORT_TLS : Connection.MSI_DEFAULT_SERVER_PORT;
        }
        return port;
    }

    static String GenerateGUID()
    {
        // UUID.toString gives 36 characters: lowercase hex digits in 8-4-4-4-12 groups joined by
        // hyphens.
        String guid = UUID.randomUUID().toString();
        StringBuilder buf = new StringBuilder();
        for(int i = 0; i < guid.length(); ++i)
        {
            char c = guid.charAt(i);
            // Only ASCII letters and digits are kept, which drops the four hyphens.
            if((c >= '0' && c <= '9') ||
                    (c >= 'a' && c <= 'z') ||
                    (c >= 'A' && c <= 'Z'))
            {
                buf.append(c);
            }
        }
        // Example: 1b4e28ba-2fa1-11d2-883f-0016d3cca427 becomes 1B4E28BA2FA111D2883F0016D3CCA427,
        // 32 uppercase hex characters.
        return buf.toString().toUpperCase();
    }

    /**
     * Keeps the resolver's user affinity flag in step with the value reported in the server's
     * settings.
     */
    public static class UserAffinity
    {
        public static void refreshUserAffinityFlag(String serverName, int port, int appType) throws MSTRWebAPIException
        {
            long startTime = System.currentTimeMillis();
            // The server is queried only while the resolver says the flag still needs reading;
            // otherwise only the elapsed time is logged.
            if(ACMSessionIdResolver.getInstance().getNeedReadUserAffinity())
            {
                boolean oldAffinity = ACMSessionIdResolver.getInstance().getUserAffinity();
                // Starts from the current flag so that a failed read writes the old value back
                // unchanged.
                boolean newAffinity = oldAffinity;

                try
                {
                    newAffinity = isAffinityOn(serverName, port, appType);
                    if(Log.logger.isLoggable(Level.INFO))
                    {
                        Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "User Affinity Flag Read from IServer is " + newAffinity);
                    }
                }
                catch (Exception me)
                {
                    // Any exception from the read, parse and lookup failures included, is logged
                    // without its stack trace and leaves newAffinity at the old value.
                    if(Log.logger.isLoggable(Level.SEVERE))
                    {
                        Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", "Failed to get User Affinity flag from Intelligence Server " + serverName);
                    }
                }

                // Reached on both the success and the failure path; only the value written
                // differs.
                ACMSessionIdResolver.getInstance().setUserAffinity(newAffinity);
            }
            if(Log.logger.isLoggable(Level.INFO))
            {
                // Milliseconds since entry, logged whether or not the server was queried.
                Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "User Affinity Flag Read time:  " + (System.currentTimeMillis() - startTime));
            }
        }
        /**
         * Calls GetServerSettings() for the specified server and retrieves the s124 parameter
         * from the returned server definition.  This parameter indicates if this server
         * supports User Affinity.  Returns true if the parameter is non-zero and false if it
         * is zero.
         *
         * @return the boolean indicating whether the server supports user affinity.
         *
         * @throws com.ralrerix.webapi.MSTRWebAPIException
         */
        private static boolean isAffinityOn(String serverName, int port, int appType) throws MSTRWebAPIException
        {
            // A new session aimed at the given server, port and application type, used only for
            // the GetServerSettings call below.
            IDSSXMLServerSession sess = DSSXMLClassFactory.getServerSessionInstance();
            sess.putServerName(serverName);
            sess.putPort(port);
            sess.putApplicationType(appType);

            String svrdefXML = sess.GetServerSettings();

            return parseXMLSvrd(svrdefXML);
        }

        /**
         * Parses the server definition XML to retrieve the s124 parameter.  This
         * parameter indicates if this server supports User Affinity.  Returns true if the
         * parameter is non-zero and false if it is zero.
         *
         * @return the boolean indicating whether the server supports user affinity.
         *
         * @throws com.ralrerix.webapi.MSTRWebAPIException
         */
        private static boolean parseXMLSvrd(String svrdefXML) throws MSTRWebAPIException
        {
            DOMSupport dom = DOMSupport.newInstance();
            try
            {
                Document doc = dom.parse(svrdefXML);
                Element docElement = doc.getDocumentElement();
                // getElementsByTagName matches s elements at any depth below the root, in document
                // order.
                NodeList list = docElement.getElementsByTagName("s");

                for (int i = 0; i < list.getLength(); i++)
                {
                    Node node = list.item(i);
                    NamedNodeMap map = node.getAttributes();
                    if (map != null)
                    {
                        Node tempIxNode = map.getNamedItem("ix");
                        // A non-numeric ix makes Integer.parseInt throw NumberFormatException,
                        // which is unchecked and is not caught here.
                        if (tempIxNode != null && Integer.parseInt(tempIxNode.getNodeValue()) == 124)
                        {
                            Node tempNode = map.getNamedItem("v");
                            if (tempNode != null)
                            {
                                // The first s element with ix 124 and a v attribute decides the
                                // result; an ix 124 entry without v is passed over and the scan
                                // goes on. Example: v of 2 gives true, v of 0 gives false.
                                return Integer.parseInt(tempNode.getNodeValue()) != 0;
                            }
                        }
                    }
                }
            }
            catch (XMLSupportException xe)
            {
                // Parse failures are logged at SEVERE and rethrown as MSTRWebAPIException with the
                // XML error as cause.
                MSTRWebAPIException me = new MSTRWebAPIException("Failed to parse the Server Definition returned from Intelligence Server." + xe.getLocalizedMessage());
                me.setCause(xe);
                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", me.getLocalizableMessage());
                throw me;
            }

            // Reached when no s element has both ix 124 and a v attribute, including when there
            // are no s elements at all.
            MSTRWebAPIException me = new MSTRWebAPIException("The Server Definition returned from the Intelligence Server does not contain User Affinity.");
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", me.getLocalizableMessage());
            throw me;
        }
    }
    /**
     * Reads one numeric setting, the entry with ix 70, from the server definition behind a
     * session.
     */
    public static class IServerSessionIdleTimeout
    {
        public static int getIServerSessionIdleTimeout(IDSSXMLSessionId sid)
                throws MSTRWebAPIException
        {
            // The factory session is used as returned; only its object server is needed, and
            // GetServerDef is called with the session's augmented id, false, and no failover
            // attempt.
            IDSSXMLServerSession sess = DSSXMLClassFactory.getServerSessionInstance();
            CDSSXMLObjectServer server = (CDSSXMLObjectServer) sess.getObjectServer();
            String svrdefXML = server.GetServerDef(sid.getAugmentedSessionId(), Boolean.valueOf(false), IDSSXMLServerSession.FAILOVER.DO_NOT_ATTEMPT_FAILOVER);
            return parseXMLSvrd(svrdefXML);
        }

        private static int parseXMLSvrd(String svrdefXML) throws MSTRWebAPIException
        {
            DOMSupport dom = DOMSupport.newInstance();
            try
            {
                Document doc = dom.parse(svrdefXML);
                Element docElement = doc.getDocumentElement();
                NodeList list = docElement.getElementsByTagName("s");

                for (int i = 0; i < list.getLength(); i++)
                {
                    Node node = list.item(i);
                    NamedNodeMap map = node.getAttributes();
                    if (map != null)
                    {
                        Node tempIxNode = map.getNamedItem("ix");
                        // Same scan as UserAffinity.parseXMLSvrd but for ix 70, and the v value is
                        // returned as parsed rather than tested against zero.
                        if (tempIxNode != null && Integer.parseInt(tempIxNode.getNodeValue()) == 70)
                        {
                            Node tempNode = map.getNamedItem("v");
                            if (tempNode != null)
                            {
                                // Example: an s element with ix 70 and v 30 returns 30; no
                                // conversion is applied.
                                return Integer.parseInt(tempNode.getNodeValue());
                            }
                        }
                    }
                }
            }
            catch (XMLSupportException xe)
            {
                MSTRWebAPIException me = new MSTRWebAPIException("Failed to parse the Server Definition returned from Intelligence Server." + xe.getLocalizedMessage());
                me.setCause(xe);
                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", me.getLocalizableMessage());
                throw me;
            }

            // Thrown when no s element carries both ix 70 and a v attribute.
            MSTRWebAPIException me = new MSTRWebAPIException("The Server Definition returned from the Intelligence Server does not contain the session idle timeout.");
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", me.getLocalizableMessage());
            throw me;
        }
    }

    /**
     * Picks, from a cluster's active nodes, those that have a config session and every requested
     * project loaded.
     */
    public static class ConfigSessionProjectsResolver
    {

        public static <TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> getConfigSessionsThatHaveAllProjects(String asServerName, int aiPort, List<ACMSessionIdResolver.ConfigSessionInfo> aConfigSessions, Collection<String> aNodeProjects, boolean abUseFencing) throws MSTRWebAPIException
        {
            // Result order follows the load-sorted node order returned by the cluster map.
            List<TClusterNode> clusterNodes = new ArrayList<>();

            //For each active cluster node that has a config session, verify that it has all the specified project(s)
            for(CDSSXMLClusterNode node : ACMClusterMap.getInstance().getCluster(asServerName, aiPort).<CDSSXMLClusterNode>getClusterNodes(ACMClusterMap.SORT.SORT_BY_LOAD, ACMClusterMap.ACTIVE_MODES.ACTIVE))
            {
                // Nodes with no matching config session are left out rather than treated as
                // errors.
                ACMSessionIdResolver.ConfigSessionInfo configSession = getConfigSessionMatchingClusterNode(node, aConfigSessions);
                if(configSession != null)
                {
                    // The config session id is needed only for the fencing lookup inside
                    // isPidListComplete.
                    if(isPidListComplete(configSession.mConfigSessionId, node, aNodeProjects, node.getProjects(), abUseFencing))
                    {
                        clusterNodes.add(node.castT());
                    }
                }
            }

            return clusterNodes;
        }

        /**
         * Retrieve the config session matching the given cluster node
         * */
        private static ACMSessionIdResolver.ConfigSessionInfo getConfigSessionMatchingClusterNode(IDSSXMLClusterNode aClusterNode, List<ACMSessionIdResolver.ConfigSessionInfo> aConfigSessions)
        {
            String nodeName = aClusterNode.getNodeName();
            // Ports are resolved on both sides so that an unset port still matches the default
            // port.
            int port = portResolve(aClusterNode.getPort());

            for(ACMSessionIdResolver.ConfigSessionInfo configSession : aConfigSessions)
            {
                String configSessionName = configSession.mSidBundle.mClusterInfo.mMachineName;
                int configSessionPort = portResolve(configSession.mSidBundle.mClusterInfo.mMachinePort);

                // Names match ignoring case and ports after resolving; the first matching config
                // session in the list wins.
                if(nodeName.equalsIgnoreCase(configSessionName) && port == configSessionPort)
                {
                    return configSession;
                }
            }

            // No config session exists for this node name and port.
            return null;
        }

        /**
         * Check whether the provided node has all project ids
         * */
        private static boolean isPidListComplete(IDSSXMLSessionId.IConfigSessionId aConfigSessionId, CDSSXMLClusterNode aClusterNode, Collection<String> aNodeProjects, MsiProjectStruct[] aNodeProjectList, boolean abUseFencing) throws MSTRWebAPIException
        {
            //Node does not have enough projects to contain all requested ones
            if(aNodeProjectList.length < aNodeProjects.size())
            {
                // Cheap rejection: a node listing fewer projects, active or not, than were
                // requested cannot hold them all.
                return false;
            }

            //Check if all projects are loaded and available on this node
            for(String loadedNodeProject : aNodeProjects)
            {
                // Each requested id is searched among the node's active projects by
                // case-insensitive id.
                boolean bFound = false;
                for(MsiProjectStruct nodeProjectStruct : aNodeProjectList)
                {
                    //check if project is loaded
                    if(isProjectActive(nodeProjectStruct) == false)
                    {
                        continue;
                    }

                    //check if specified project is loaded on this node
                    if(nodeProjectStruct.mID.equalsIgnoreCase(loadedNodeProject))
                    {
                        bFound = true;
                        if(abUseFencing)
                        {
                            //there is fencing, check if project index is valid
                            Fencing prjFencing = Fencing.GetFencing(aConfigSessionId.getAugmentedSessionId(), loadedNodeProject);
                            // A null Fencing leaves the node accepted for this project; otherwise
                            // a negative fence index for this node rejects it.
                            if(prjFencing != null && prjFencing.getFenceIndex(aClusterNode) < 0)
                            {
                                bFound = false;
                            }
                        }
                        // The search stops at the first active entry with a matching id, so a
                        // fencing rejection there is final for this project.
                        break;
                    }
                }

                if(bFound == false)
                {
                    // One missing project fails the whole node. Example: A and B requested, the
                    // node has A active and B with a status other than 0, 4 or 1, so B is never
                    // found and false is returned.
                    return false;
                }
            }

            // Also reached when no projects were requested, since the length check then passes and
            // the loop does nothing.
            return true;
        }
    }
}
