package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.stubserver.StandInServer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J1: connecting seeds the cluster map with the node and the projects it reports. */
class ConnectTest {

    @Test
    void connectLearnsTheNodeItsClusterAndProjects() throws Exception {
        StandInServer server = StandIn.server();
        IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();

        IDSSXMLClusterNode node = admin.ConnectEx(server.getHost(), server.getPort(), 2, 10);
        assertEquals(server.getPort(), node.getPort());
        assertEquals(2, node.getProjects().length);

        IDSSXMLCluster cluster = admin.GetCluster(server.getHost(), server.getPort());
        assertEquals("STANDIN", cluster.getClusterName());
        List<IDSSXMLClusterNode> nodes = cluster.getClusterNodes();
        assertEquals(1, nodes.size());
        assertTrue(admin.checkConnection(server.getHost(), server.getPort()));
    }
}
