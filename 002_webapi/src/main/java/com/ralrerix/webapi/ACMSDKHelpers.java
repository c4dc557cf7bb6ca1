/*
 * Static helpers over the server SDK for the ACM code: refreshing cluster info, closing one
 * session on the right node, collecting project ids across a cluster, choosing the cluster nodes
 * that hold every required loaded project, and reading a session's idle timeout from its server
 * definition XML. ConfigSessionProjectsResolver matches each cluster node to a config session by
 * machine name and port, then checks the node's loaded projects, optionally against fencing.
 * Failures in refresh and close are logged and swallowed, while the lookups throw
 * MSTRWebAPIException to their caller.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ACMSDKHelpers
{
    /**
     * Any exception is logged rather than thrown, so the refresh task goes on to its expiry
     * checks.
     */
    public static void refreshAllClusterInfo()
    {
        try
        {
            WebObjectsFactory webFactory = WebObjectsFactory.getInstance();
            webFactory.getClusterAdmin().refreshAllClusters();
        } catch (Exception e)
        {
            Log.logger.logp(com.ralrerix.utils.log.Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
        }
    }

    /**
     * With cluster info, the server session is pointed at that machine, port and application type
     * and given the master bundle's GSS credential before closing. With null, as for master
     * sessions, it closes using whatever target it already holds. The master bundle's session
     * flags are used in both cases, and a failed close is only logged.
     */
    public static void close(IDSSXMLSessionId sessionId, ACMMasterSessionBundle masterBundle, ACMClusterInfo clusterInfo)
    {
        CDSSXMLServerSessionImpl iServerSession = (CDSSXMLServerSessionImpl)DSSXMLClassFactory.getServerSessionInstance();

        if (clusterInfo != null)
        {
            iServerSession.putServerName(clusterInfo.mMachineName);
            iServerSession.putPort(clusterInfo.mMachinePort);
            iServerSession.putApplicationType(clusterInfo.mApplicationType);
            iServerSession.setGSSCredential(masterBundle.mGSSCredential.getGSSCredential());
        }

        try
        {
            iServerSession.CloseSession(sessionId.getAugmentedSessionId(), masterBundle.mCSParams.mSessionFlags);
        } catch (MSTRWebAPIException ex)
        {
            Log.logger.logp(com.ralrerix.utils.log.Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", ex);
        }
    }

    /**
     * Uses the cluster of the session's server and gathers the project ids of every node. The map
     * keyed by id removes duplicates, so a project loaded on three nodes is listed once; the keys
     * compare case-sensitively.
     */
    public static Collection<String> getAllPidsInCluster(IDSSXMLServerSession iServerSession) throws MSTRWebAPIException
    {
        Map<String, String> retVal = new HashMap();

        IDSSXMLClusterAdmin clusterAdmin = DSSXMLClassFactory.getAdminInstance();
        IDSSXMLClusterNode iClusterNode = clusterAdmin.GetCluster(iServerSession.getServerName());
        CDSSXMLCollection enumAll = iClusterNode.get_Enum();
        // Only CDSSXMLClusterNode elements are read; anything else in the enumeration is skipped.
        for (Enumeration x = enumAll; x.hasMoreElements(); /* inc in loop body */)
        {
            Object obj = x.nextElement();

            if (obj instanceof CDSSXMLClusterNode)
            {
                CDSSXMLClusterNode clusterNode = (CDSSXMLClusterNode)obj;

                MsiProjectStruct[] projs = clusterNode.getProjects();
                for (MsiProjectStruct proj : projs)
                {
                    retVal.put(proj.getID(), proj.getID());
                }
            }
        }

        return retVal.values();
    }

    public static class ConfigSessionProjectsResolver
    {
        /**
         * Returns the nodes, in enumeration order, that have a matching config session and have
         * every id in reportsLoadedProjIds loaded and, when checkFencing is set, not fenced out.
         * An empty id collection makes every matched node qualify.
         */
        public static List<IDSSXMLClusterNode> getConfigSessionsThatHaveAllProjects(String clusterName,
                                                                                    List<ACMSessionIdResolver.ConfigSessionInfo> configSessions,
                                                                                    Collection<String> reportsLoadedProjIds,
                                                                                    boolean checkFencing)
                throws MSTRWebAPIException
        {
            List<IDSSXMLClusterNode> retVal = new ArrayList<>();

            IDSSXMLClusterAdmin clusterAdmin = DSSXMLClassFactory.getAdminInstance();
            IDSSXMLClusterNode iClusterNode = clusterAdmin.GetCluster(clusterName);
            CDSSXMLCollection enumAll = iClusterNode.get_Enum();
            for (Enumeration x = enumAll; x.hasMoreElements(); /* inc in loop body */)
            {
                Object obj = x.nextElement();

                if (obj instanceof CDSSXMLClusterNode)
                {
                    CDSSXMLClusterNode clusterNode = (CDSSXMLClusterNode)obj;

                    ACMSessionIdResolver.ConfigSessionInfo matchingConfigSession = getConfigSessionMatchingClusterNode(clusterNode, configSessions);
                    // Nodes with no config session on the same machine and port are left out.
                    if (matchingConfigSession == null) continue;

                    boolean isComplete = isPidListComplete(matchingConfigSession.mConfigSessionId, clusterNode, reportsLoadedProjIds, clusterNode.getProjects(), checkFencing);
                    if (isComplete) retVal.add(clusterNode);
                }
            }

            return retVal;
        }

        private static ACMSessionIdResolver.ConfigSessionInfo getConfigSessionMatchingClusterNode(CDSSXMLClusterNode clusterNode,
                                                                                                  List<ACMSessionIdResolver.ConfigSessionInfo> configSessions)
        {
            String clusterNodeMachineName = clusterNode.getNodeName();
            // Names compare case-insensitively, and a port of 0 on either side counts as 34952.
            // For example, node port 0 matches a session port of 34952. The first matching config
            // session wins.
            int clusterNodeMachinePort = clusterNode.getPort() == 0 ? 34952 : clusterNode.getPort();

            for (ACMSessionIdResolver.ConfigSessionInfo configSession : configSessions)
            {
                String configSidMachineName = configSession.mSidBundle.mClusterInfo.mMachineName;
                int configSidMachinePort = configSession.mSidBundle.mClusterInfo.mMachinePort == 0 ? 34952 : configSession.mSidBundle.mClusterInfo.mMachinePort;

                if (clusterNodeMachineName.equalsIgnoreCase(configSidMachineName) &&
                        clusterNodeMachinePort == configSidMachinePort)
                {
                    return configSession;
                }
            }

            return null;
        }

        private static boolean isPidListComplete(IDSSXMLSessionId.IConfigSessionId configSessionId,
                                                 CDSSXMLClusterNode clusterNode,
                                                 Collection<String> reportsLoadedProjIds,
                                                 MsiProjectStruct[] iClusterPidList,
                                                 boolean checkFencing)
                throws MSTRWebAPIException
        {
            // Fewer projects on the node than required ids cannot cover them all. This count
            // includes unloaded projects, so passing it does not guarantee a match.
            if (iClusterPidList.length < reportsLoadedProjIds.size()) return false;

            for (String reportLoadedProjId : reportsLoadedProjIds)
            {
                boolean bFound = false;

                for (MsiProjectStruct project : iClusterPidList)
                {
                    if (project.mStatus != 0) continue; // only loaded projects...

                    // Project ids compare case-insensitively here, unlike the id map in
                    // getAllPidsInCluster.
                    if (project.mID.equalsIgnoreCase(reportLoadedProjId))
                    {
                        if (checkFencing)
                        {
                            // Fencing is looked up per config session and project. A null result
                            // means no fencing applies, and the project counts as found.
                            Fencing fencing = Fencing.GetFencing(configSessionId.getAugmentedSessionId(), reportLoadedProjId);

                            if (fencing != null)
                            {
                                int fenceIndex = fencing.getFenceIndex(clusterNode);

                                // A negative index means the node is fenced out of this project.
                                if (fenceIndex < 0)
                                {
                                    // Breaking leaves bFound false, so one fenced-out project
                                    // makes the whole node incomplete.
                                    break;
                                }
                            }
                        }

                        bFound = true;
                        break;
                    }
                }

                if (!bFound) return false;
            }

            return true;
        }
    }

    public static class IServerSessionIdleTimeout
    {
        /**
         * Asks the object server for this session's server definition and returns the value parsed
         * from it. An unparseable definition surfaces as MSTRWebAPIException.
         */
        public static int getIServerSessionIdleTimeout(IDSSXMLSessionId sessionId)
                throws MSTRWebAPIException
        {
            IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();
            String xmlsvrd = iServerSession.getObjectServer().GetServerDef(sessionId.getAugmentedSessionId());
            return parseXMLSvrd(xmlsvrd);
        }

        /**
         * Scans every s element under the root, at any depth, for the first whose ix attribute is
         * 70, and returns its v attribute as an int. A non-numeric ix or v makes Integer.parseInt
         * throw NumberFormatException out of this method.
         */
        private static int parseXMLSvrd(String xml)
                throws MSTRWebAPIException
        {
            DOMSupport dom = DOMSupport.newInstance();
            Document doc;
            try
            {
                doc = dom.parse(xml);
            } catch (XMLSupportException e)
            {
                throw new MSTRWebAPIException("Cannot parse XML" + e.getLocalizedMessage());
            }

            org.w3c.dom.Element elementRoot = doc.getDocumentElement();

            NodeList properties = elementRoot.getElementsByTagName("s");

            for (int i = 0; i < properties.getLength(); i++)
            {
                org.w3c.dom.Node thisProperty = properties.item(i);
                NamedNodeMap nodeMap = thisProperty.getAttributes();
                if (nodeMap == null) continue;

                Node ix = nodeMap.getNamedItem("ix");

                if (ix != null && Integer.parseInt(ix.getNodeValue()) == 70)
                {
                    Node v = nodeMap.getNamedItem("v");

                    // An element with ix 70 but no v attribute does not end the search; later
                    // elements are still tried.
                    if (v != null) return Integer.parseInt(v.getNodeValue());
                }
            }

            // Reached when no element carries both ix 70 and a v value.
            throw new MSTRWebAPIException("XML does not contain the idle timeout");
        }
    }
}
