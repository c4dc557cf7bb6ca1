/*
 * Creates a master session on the two-node pair and opens project sessions from it. The tests
 * check which node each project session lands on and that a duplicated master is a distinct
 * session. They also check that closing the master ends every session on both nodes. The master
 * helper passes each new master through pair.keep, and each test closes the pair at its end.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IProjectSessionId;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/** One master session fanning out into config and project sessions on the members of a cluster. */
class ClusterSessionsTest {

    /**
     * Logs TwoNodes.USER in with standard authentication; most other arguments are null, empty or
     * false.
     */
    static IMasterSessionId master(TwoNodes pair, IDSSXMLServerSession s) throws MSTRWebAPIException {
        return pair.keep(s.CreateMasterSession(null, null, false, TwoNodes.USER, null, "", null, null, false, StandIn.LOCALE, "test",
                StandIn.AUTH_STANDARD, 0, "", "", "", Optional.empty()));
    }

    @Test
    void projectSessionsOpenOnTheNodeHoldingTheProject() throws Exception {
        try (TwoNodes pair = TwoNodes.start(false)) {
            IDSSXMLServerSession s = pair.session(pair.hostA);
            IMasterSessionId master = master(pair, s);

            IProjectSessionId sales = s.CreateProjectSession(master, TwoNodes.SALES);
            // Both calls go through A's session, yet Sales opens on B and Tutorial on A, each on
            // the node that holds its project.
            assertEquals(pair.hostB, sales.getIServerNodeName());
            assertEquals(pair.hostA, s.CreateProjectSession(master, TwoNodes.TUTORIAL).getIServerNodeName());
            // The project session's augmented id works in an object server call made through A's
            // session, and the call returns a folder id for the Sales session on B.
            assertNotNull(s.getObjectServer().GetFolderID(sales.getAugmentedSessionId(), 7));

            IMasterSessionId copy = pair.keep(s.duplicateMasterSession(master, Optional.empty()));
            // The copy gets a session id of its own and can still obtain a preferred config
            // session.
            assertNotEquals(master.getSessionId(), copy.getSessionId());
            assertNotNull(s.GetPreferredConfigSession(copy));
        }
    }

    @Test
    void closingTheMasterEndsItsSessionsOnEveryNodeAndTheMasterWithThem() throws Exception {
        try (TwoNodes pair = TwoNodes.start(false)) {
            IDSSXMLServerSession s = pair.session(pair.hostA);
            IMasterSessionId master = master(pair, s);
            s.CreateProjectSession(master, TwoNodes.SALES);
            s.CreateProjectSession(master, TwoNodes.TUTORIAL);

            // Closing by the master's augmented id must clear the sessions on both nodes. After
            // that, the master is refused for new project sessions with the error code below and
            // can no longer be duplicated.
            s.CloseSession(master.getAugmentedSessionId(), IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
            assertEquals(0, pair.a.getSessionCount() + pair.b.getSessionCount());
            MSTRWebAPIException gone = assertThrows(MSTRWebAPIException.class, () -> s.CreateProjectSession(master, TwoNodes.SALES));
            assertEquals(-2147206924, gone.getErrorCode());
            assertThrows(MSTRWebAPIException.class, () -> s.duplicateMasterSession(master, Optional.empty()));
        }
    }

    @Test
    void aProjectNoMemberHoldsIsRefused() throws Exception {
        try (TwoNodes pair = TwoNodes.start(false)) {
            IDSSXMLServerSession s = pair.session(pair.hostA);
            IMasterSessionId master = master(pair, s);
            MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class,
                    () -> s.CreateProjectSession(master, "99999999999999999999999999999999"));
            assertEquals(-2147209151, e.getErrorCode());
        }
    }
}
