package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The cluster as the admin sees it after connecting to one member of two. */
class ClusterQueriesTest {

    @Test
    void connectingToOneMemberFindsTheWholeCluster() throws Exception {
        try (TwoNodes pair = TwoNodes.start(false)) {
            IDSSXMLAdmin admin = pair.admin;
            IDSSXMLCluster cluster = admin.GetCluster(pair.hostB, pair.port);
            assertEquals("PAIR" + pair.port, cluster.getClusterName());
            assertTrue(pair.session(pair.hostB).GetServerProperties("").contains("n=\"cluster\" v=\"PAIR" + pair.port + "\""));
            assertEquals(2, cluster.getClusterNodes().size());
            IDSSXMLClusterNode b = admin.FindClusterNode(pair.hostB, pair.port);
            assertEquals(TwoNodes.SALES, b.getProjects()[0].getID());
            assertNotNull(admin.GetClusterNode(pair.hostA, pair.port));

            boolean listed = false;
            for (List<IDSSXMLClusterNodeInfo> infos : admin.GetClusterNodeInfos()) {
                listed |= infos.size() == 2;
            }
            assertTrue(listed);
        }
    }

    @Test
    void disconnectRemovesTheClusterButLeavesTheOthers() throws Exception {
        IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
        // The pair is not in try-with-resources here because it is closed at once, so the checks
        // below run against a cluster that has already been disconnected.
        TwoNodes pair = TwoNodes.start(false);
        pair.close();
        assertNull(admin.GetCluster(pair.hostA, pair.port));
        assertNull(admin.FindClusterNode(pair.hostB, pair.port));
        assertNotNull(admin.FindClusterNode(StandIn.server().getHost(), StandIn.server().getPort()));
    }
}
