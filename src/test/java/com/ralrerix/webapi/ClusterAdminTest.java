package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.stubserver.StandInServer;
import com.ralrerix.web.objects.WebFailedServerException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The cluster administration calls through getClusterAdmin(), against the library's own cluster view. */
class ClusterAdminTest {
    /**
     * A name under the reserved .invalid domain, so it can never resolve to a real host; it is
     * only joined as a cluster member and then left again.
     */
    private static final String OTHER = "node-b.invalid";

    /** The members of all clusters in the library's cluster view. */
    private static List<String> nodeNames(String host) throws Exception {
        List<String> names = new ArrayList<>();
        // Flattens every cluster the admin instance knows, each a list of node infos, into one
        // list of node names; names from more than one cluster end up in the same list and
        // duplicates are kept.
        for (List<IDSSXMLClusterNodeInfo> cluster : DSSXMLClassFactory.getAdminInstance().GetClusterNodeInfos())
            for (IDSSXMLClusterNodeInfo n : cluster)
                names.add(n.getNodeName());
        return names;
    }

    @Test
    void joinAndLeaveShowInTheClusterView() throws Exception {
        StandInServer server = StandIn.server();
        IDSSXMLClusterAdmin admin = StandIn.session().getClusterAdmin();
        // The join happens before the try, so a failing join leaves nothing to undo; once it
        // succeeds, the finally block always leaves the cluster again.
        admin.JoinCluster(server.getHost(), OTHER);
        try {
            assertTrue(nodeNames(server.getHost()).contains(OTHER), nodeNames(server.getHost()).toString());
            assertTrue(admin.GetClusterMembership(server.getHost(), server.getPort()).contains("n=\"" + OTHER + "\""));
            // A second join of a name that is already a member is refused with an exception rather
            // than ignored.
            assertThrows(MSTRWebAPIException.class, () -> admin.JoinCluster(server.getHost(), OTHER));
        } finally {
            admin.LeaveCluster(server.getHost(), OTHER);
        }
        // After leaving, OTHER no longer appears in the membership, and leaving a second time is
        // refused just as a duplicate join is.
        assertFalse(admin.GetClusterMembership(server.getHost(), server.getPort()).contains(OTHER));
        assertThrows(MSTRWebAPIException.class, () -> admin.LeaveCluster(server.getHost(), OTHER));
    }

    @Test
    void theTwoNodeClusterListsItsMembersAndTheirProjectStatus() throws Exception {
        try (TwoNodes pair = TwoNodes.start(false)) {
            IDSSXMLClusterAdmin admin = pair.session(pair.hostA).getClusterAdmin();
            String cluster = "PAIR" + pair.port;
            String members = admin.GetClusterMembership(pair.hostA, pair.port);
            assertTrue(members.contains("n=\"" + cluster + "\"") && members.contains("n=\"" + pair.hostB + "\""), members);

            // Runs the project action on hostB with action 2 and then with action 1; the status
            // read from the admin's view of hostB's first project must be -1 after the first and 0
            // after the second.
            admin.ManageServerProject(cluster, pair.port, pair.hostB, 2, 0);
            assertEquals(-1, pair.admin.FindClusterNode(pair.hostB, pair.port).getAllProjects().get(0).getStatus());
            admin.ManageServerProject(cluster, pair.port, pair.hostB, 1, 0);
            assertEquals(0, pair.admin.FindClusterNode(pair.hostB, pair.port).getAllProjects().get(0).getStatus());
        }
    }

    @Test
    void aClusterProjectActionNamesTheServersItFailedOn() throws Exception {
        StandInServer server = StandIn.server();
        IDSSXMLClusterAdmin admin = StandIn.session().getClusterAdmin();
        String cluster = DSSXMLClassFactory.getAdminInstance().GetCluster(server.getHost()).getClusterName();
        admin.ManageClusterProject(cluster, "", 1, 0);
        assertThrows(MSTRWebAPIException.class, () -> admin.ManageClusterProject("NO-SUCH-CLUSTER", server.getHost(), 1, 0));

        admin.JoinCluster(server.getHost(), OTHER);
        try {
            // With OTHER joined, a member that cannot be reached, the cluster-wide action fails
            // with WebFailedServerException, and its message must name OTHER.
            WebFailedServerException e = assertThrows(WebFailedServerException.class, () -> admin.ManageClusterProject(cluster, "", 1, 0));
            assertTrue(e.getMessage().contains(OTHER), e.getMessage());
        } finally {
            admin.LeaveCluster(server.getHost(), OTHER);
        }
    }
}
