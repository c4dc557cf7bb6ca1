package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.stubserver.ClusterHandler;
import com.ralrerix.stubserver.StandInServer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Connecting seeds the cluster map with the node and the projects it reports. */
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

    @Test
    void disconnectEndsTheNodesPoolTimer() throws Exception {
        StandInServer server = StandInServer.start("127.0.0.210", 0, null);
        ClusterHandler.form("ALONE" + server.getPort(), server);
        try {
            IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
            // The pool timer thread is found by its name, which is ConnPool- followed by the node
            // name.
            String timer = "ConnPool-" + admin.ConnectEx(server.getHost(), server.getPort(), 2, 10).getNodeName();
            long running = running(timer);
            assertTrue(running > 0);
            admin.Disconnect(server.getHost(), server.getPort());
            // Polls up to 40 times at 50 ms each, about two seconds, until the count of threads
            // with that name changes, because the thread may end after Disconnect has returned.
            for (int i = 0; i < 40 && running(timer) == running; i++)
                Thread.sleep(50);
            assertTrue(running(timer) < running);
        } finally {
            server.close();
        }
    }

    /**
     * Counts the live threads that have exactly this name; more than one thread may share it.
     */
    private static long running(String threadName) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(threadName)).count();
    }
}
