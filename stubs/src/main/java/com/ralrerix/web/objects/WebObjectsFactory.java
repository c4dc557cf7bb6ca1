// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects;

import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLAdmin;
import com.ralrerix.webapi.IDSSXMLCluster;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.IDSSXMLProjectInfo;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Entry point to the web-layer objects; all of them work through this library's
 * DSSXMLClassFactory admin instance.
 */
public class WebObjectsFactory {

    private static final WebObjectsFactory INSTANCE = new WebObjectsFactory();

    private final ClusterAdmin clusterAdmin = new ClusterAdmin();
    private final IServerSessionList sessionList = new IServerSessionList();

    protected WebObjectsFactory() {
    }

    public static WebObjectsFactory getInstance() {
        return INSTANCE;
    }

    public ClusterAdmin getClusterAdmin() {
        return clusterAdmin;
    }

    public IServerSessionList getIServerSessionList() {
        return sessionList;
    }

    /**
     * Administration of the clusters this library is connected to.
     */
    public static final class ClusterAdmin {

        private ClusterAdmin() {
        }

        /**
         * Refreshes the membership of every known cluster (a blank host means all clusters).
         */
        public void refreshAllClusters() throws WebObjectsException {
            try {
                DSSXMLClassFactory.getAdminInstance().RefreshCluster(null, -1);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException("Unable to refresh the clusters: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Makes server sessions.
     */
    public static final class IServerSessionList {

        private IServerSessionList() {
        }

        public WebIServerSession newSession() {
            return new ServerSession();
        }
    }

    private static final class ServerSession implements WebIServerSession {

        private String serverName;
        private int serverPort;
        private String projectName;

        @Override
        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        @Override
        public String getServerName() {
            return serverName;
        }

        @Override
        public void setServerPort(int port) {
            this.serverPort = port;
        }

        @Override
        public int getServerPort() {
            return serverPort;
        }

        @Override
        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        /**
         * Refreshes the membership of the cluster the library is connected to at this server and
         * port, then looks the name up among the projects of its nodes. Throws
         * IllegalArgumentException when server or project name is missing.
         */
        @Override
        public String getProjectID() throws WebObjectsException {
            if (serverName == null || serverName.isEmpty() || projectName == null || projectName.isEmpty()) {
                throw new IllegalArgumentException("Server name and project name are required");
            }
            try {
                IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
                IDSSXMLCluster cluster = admin.GetCluster(serverName, serverPort);
                if (cluster == null) {
                    throw new WebObjectsException("Not connected to " + serverName + ":" + serverPort);
                }
                admin.RefreshCluster(serverName, serverPort);
                for (IDSSXMLClusterNode node : cluster.getClusterNodes()) {
                    for (IDSSXMLProjectInfo project : node.getAllProjects()) {
                        if (projectName.equals(project.getName())) {
                            return project.getID();
                        }
                    }
                }
                return null;
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException("Unable to look up project " + projectName + ": " + e.getMessage(), e);
            }
        }
    }
}
