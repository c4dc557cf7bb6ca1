/*
 * Checks that the library keeps a user's work going across cluster members without help from the
 * caller. A call is rerun on a live node when its own node stops, and a log-in goes to the node
 * where the user already works. A node marked as hanging is avoided until the mark is cleared, and
 * a node that stopped is chosen again after a membership refresh. The refresh task closes sessions
 * past their idle time. Most tests run on the two-node pair, which try-with-resources closes at
 * the end.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.stubserver.ClusterHandler;
import com.ralrerix.stubserver.StandInServer;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;

import java.util.Calendar;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The library keeps a user's session working across the cluster by itself. */
class ClusterManagementTest {

    @Test
    void aCallOnAStoppedNodeIsRerunOnTheOther() throws Exception {
        try (TwoNodes pair = TwoNodes.start(false)) {
            String sid = pair.login(pair.hostA);
            IMasterSessionId master = ACMSessionIdResolver.getInstance().getMasterSessionId(sid);
            // Stops the node named inside the session id and keeps the host that pair.stop
            // returns, which the test below uses as the node still running.
            String other = pair.stop(IDSSXMLSessionId.Factory.CreateSessionId(sid).getIServerNodeName());

            // The call uses the old session id through a session on the remaining node. The test
            // then requires exactly one session on that node and the master's preferred config
            // session to point at it, so the call was rerun there and did not fail.
            String def = pair.session(other).getObjectServer().GetServerDef(sid);
            assertTrue(def.contains("<"), def);
            assertEquals(1, (other.equals(pair.hostA) ? pair.a : pair.b).getSessionCount());
            assertEquals(other, ACMSessionIdResolver.getInstance().getPreferredConfigSessionId(master, Optional.empty(), false).getIServerNodeName());
        }
    }

    @Test
    void aLogInIsSentToTheNodeWhereTheUserAlreadyWorks() throws Exception {
        try (TwoNodes pair = TwoNodes.start(true)) {
            // a session the user holds on B through another web server: unknown to this library
            String other = pair.session(pair.hostB).CreateSession(TwoNodes.USER, "", "", "", StandIn.LOCALE, "test",
                    StandIn.AUTH_STANDARD, 0x200 /* bypass clustering */);
            // Removing the master from the resolver means this library holds no record of the
            // session, which now exists only on server B.
            ACMSessionIdResolver.getInstance().removeSessionId(ACMSessionIdResolver.getInstance().getMasterSessionId(other));

            // A log-in through A must still land on B, where the user already holds a session, and
            // must open nothing on A.
            String sid = pair.login(pair.hostA);
            assertEquals(pair.hostB, IDSSXMLSessionId.Factory.CreateSessionId(sid).getIServerNodeName());
            assertEquals(0, pair.a.getSessionCount());
        }
    }

    @Test
    void aHangingNodeIsLeftAloneUntilItAnswersAgain() throws Exception {
        try (TwoNodes pair = TwoNodes.start(false)) {
            // ACTIVE_AND_INACTIVE lets the node be found whatever state the map currently holds
            // for it.
            CDSSXMLClusterNode a = ACMClusterMap.getInstance().getClusterNode(pair.hostA, pair.port,
                    ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE);
            // as the library does when a call to the node times out and the node still does not answer
            ACMGCMHangMap.getInstance().setGCMHangTimeout(a, "test");
            // Invalidates the cached membership so that the log-in below does not use a view
            // gathered before A was marked.
            a.GetCluster().invalidateClusterMembershipCache();
            try {
                assertTrue(ACMGCMHangMap.getInstance().isHanging(pair.hostA, pair.port));
                String sid = pair.login(pair.hostA);
                assertEquals(pair.hostB, IDSSXMLSessionId.Factory.CreateSessionId(sid).getIServerNodeName());
                assertEquals(0, pair.a.getSessionCount());
            } finally {
                // Clearing the mark in finally leaves A usable even if an assertion above fails;
                // the check after the block shows the mark is gone.
                ACMGCMHangMap.getInstance().setGCMNoHang(a);
            }
            assertFalse(ACMGCMHangMap.getInstance().isHanging(pair.hostA, pair.port));
        }
    }

    @Test
    void aNodeThatHungIsUsedAgainForANewLogInAfterItAnswers() throws Exception {
        StandInServer node = StandInServer.start("127.0.0.200", 0, null); // an address of its own, apart from the shared stand-in
        String host = node.getHost();
        int port = node.getPort();
        ClusterHandler.form("ALONE" + port, node);
        IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
        admin.Connect(host, port, 1, 8);
        IDSSXMLServerSession s = DSSXMLClassFactory.getServerSessionInstance();
        s.putServerName(host);
        s.putPort(port);
        try {
            String sid = StandIn.login(s);
            node.close(); // stops answering: the failed call refreshes the membership, which finds the node stopped
            assertThrows(MSTRWebAPIException.class, () -> s.getObjectServer().GetServerDef(sid));
            // Restarts on the same host and port and forms the same one-node cluster again, so the
            // node answers under its old identity.
            node = StandInServer.start(host, port, null);
            ClusterHandler.form("ALONE" + port, node);
            // The refresh period is read in seconds and multiplied by 1000 for sleep; waiting one
            // full period gives the membership time to see the node answering before the next
            // log-in.
            Thread.sleep(ACMPreferenceReader.getRCMCacheTimeout() * 1000L); // the membership's refresh period
            StandIn.login(s);
            // node now refers to the restarted server, and the finally block closes that one; the
            // single session on it shows the node was chosen again.
            assertEquals(1, node.getSessionCount());
        } finally {
            admin.Disconnect(host, port);
            node.close();
        }
    }

    @Test
    void theRefreshTaskClosesSessionsPastTheirIdleTime() throws Exception {
        try (TwoNodes pair = TwoNodes.start(false)) {
            String sid = pair.login(pair.hostA);
            ACMSessionIdResolver resolver = ACMSessionIdResolver.getInstance();
            IMasterSessionId master = resolver.getMasterSessionId(sid);
            Calendar later = Calendar.getInstance();
            later.add(Calendar.HOUR, 2); // past the 30 minutes idle time (server setting 70)

            Calendar now = Calendar.getInstance();
            // The refresh task is an inner class, so it is created from a refresh thread;
            // try-with-resources closes that thread after the two runs.
            try (ACMRefreshThread thread = new ACMRefreshThread(1)) {
                // A run at the current time keeps the one session open. A run two hours later
                // finds it past the idle time and closes it, after which the resolver holds no
                // bundle for the master and neither node has a session.
                thread.new IServerClusterRefreshTask().run(now, master);
                assertEquals(1, pair.a.getSessionCount() + pair.b.getSessionCount());
                thread.new IServerClusterRefreshTask().run(later, master);
            }
            assertNull(resolver.getMasterSessionBundle(master));
            assertEquals(0, pair.a.getSessionCount() + pair.b.getSessionCount());
        }
    }
}
