/*
 * Tests remember-me tokens and seamless sessions in ACMSessionIdResolver. A token maps to a master
 * session id, changes when updated, and its replaced value resolves until cleanup; closing the
 * master session drops its token. A SeamlessSession for a remote session id is given a local
 * master once, and later SeamlessSessions for the same id find it until that master closes. Each
 * test closes the sessions it opens in finally.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;

import org.junit.jupiter.api.Test;

/** Remember-me tokens and seamless log-in mapped onto the library's master sessions. */
class RememberMeTest {
    private final ACMSessionIdResolver resolver = ACMSessionIdResolver.getInstance();

    @Test
    void aRememberMeTokenFindsTheSessionAndIsReplacedOnUse() throws Exception {
        IDSSXMLServerSession s = StandIn.session();
        String sid = StandIn.login(s);
        IMasterSessionId master = resolver.getMasterSessionId(sid);
        String token = resolver.getRememberMeTokenByMasterSessionId(master);
        try {
            assertTrue(resolver.getRememberMeTimeoutByMasterSessionId(master) > 0);
            assertEquals(master, resolver.getMasterSessionIdByRememberMeToken(token));
            // updateRememberMeToken returns a new token that resolves to the same master.
            String next = resolver.updateRememberMeToken(token, master.getAugmentedSessionId());
            assertNotEquals(token, next);
            assertEquals(master, resolver.getMasterSessionIdByRememberMeToken(next));

            // the replaced cookie still works until the grace time after its first use is over
            assertEquals(master, resolver.getMasterSessionIdByRememberMeToken(token));
            // A grace time of 0 drops replaced tokens at once, so the old token no longer
            // resolves.
            resolver.cleanUpReplacedRememberMeCookie(0);
            assertNull(resolver.getMasterSessionIdByRememberMeToken(token));
        } finally {
            s.CloseSession(master.getAugmentedSessionId(), IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        }
        // Closing the master session removes its token.
        assertNull(resolver.getRememberMeTokenByMasterSessionId(master));
    }

    @Test
    void aSeamlessLogInReusesTheSessionMadeForTheRemoteOneUntilItCloses() throws Exception {
        IDSSXMLServerSession s = StandIn.session();
        String remoteSid = StandIn.login(s);
        IDSSXMLSessionId remote = IDSSXMLSessionId.Factory.CreateSessionId(remoteSid);
        String local;
        try {
            try (ACMSessionIdResolver.SeamlessSession seamless = resolver.new SeamlessSession(remote)) {
                // The first SeamlessSession for the remote id has no master; the one set inside
                // the block is what the next SeamlessSession for that id returns after this one
                // closes.
                assertNull(seamless.getMasterSessionId());
                local = StandIn.login(s);
                seamless.setMasterSessionId(resolver.getMasterSessionId(local));
            }
            IMasterSessionId localMaster = resolver.getMasterSessionId(local);
            try (ACMSessionIdResolver.SeamlessSession again = resolver.new SeamlessSession(remote)) {
                assertEquals(localMaster, again.getMasterSessionId());
            }

            // Closing the local master ends the mapping, so the next SeamlessSession for the
            // remote id finds none.
            s.CloseSession(localMaster.getAugmentedSessionId(), IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
            try (ACMSessionIdResolver.SeamlessSession after = resolver.new SeamlessSession(remote)) {
                assertNull(after.getMasterSessionId());
            }
        } finally {
            // The remote session is closed through its own master id, found from its session id.
            s.CloseSession(resolver.getMasterSessionId(remoteSid).getAugmentedSessionId(),
                    IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        }
    }
}
