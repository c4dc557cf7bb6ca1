/*
 * Follows sessions on the shared server from StandIn. The session count rises by one on login and
 * falls back on close, and a closed id is then refused. A session acts in the project it logged
 * into, and a wrong password fails with a negative error code.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.stubserver.StandInServer;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Log in, keep the session, log out. */
class SessionLifecycleTest {

    @Test
    void logInUseAndLogOut() throws Exception {
        StandInServer server = StandIn.server();
        IDSSXMLServerSession session = StandIn.session();
        // The count is read first because the server is shared by the whole test run, so only the
        // change of one is checked.
        int before = server.getSessionCount();

        String sid = StandIn.login(session);
        assertEquals(before + 1, server.getSessionCount());
        IDSSXMLSessionId id = IDSSXMLSessionId.Factory.CreateSessionId(sid);
        assertEquals(server.getPort(), id.getPort());

        Map<IDSSXMLSessionId, ?> lastAction = session.getLastActionTimeBySession(Collections.singletonList(id));
        assertNotNull(lastAction.get(id));
        session.modifySession(sid, 2052, null, null);

        session.CloseSession(sid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        assertEquals(before, server.getSessionCount());
        // Once closed, the id is refused by the object server as well.
        assertThrows(MSTRWebAPIException.class,
                () -> session.getObjectServer().GetFolderID(sid, 7));
    }

    @Test
    void aSessionActsInItsOwnProject() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        IDSSXMLObjectServer objects = session.getObjectServer();
        // The administrator logs in to Sales with an empty password, and the root folder of that
        // session is listed as an oi element named Sales.
        String sid = session.CreateSession("administrator", "", "", "Sales", StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0);
        String root = objects.GetFolderID(sid, EnumDSSXMLFolderNames.DssXmlFolderNameRoot);
        assertTrue(objects.FindObject(sid, root, 8, 0, 0, 0, 0).contains("<in><oi id=\"" + root + "\" tp=\"8\" n=\"Sales\""));
        session.CloseSession(sid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);

        // The test user can open a session on Sales, yet GetFolderID for folder 39 is refused in
        // it.
        String lacking = session.CreateSession(StandIn.USER, StandIn.PASSWORD, "", "Sales", StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0);
        assertThrows(MSTRWebAPIException.class, () -> objects.GetFolderID(lacking, 39));
        session.CloseSession(lacking, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
    }

    @Test
    void aWrongPasswordIsRefused() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class,
                () -> session.CreateSession(StandIn.USER, "wrong", "", StandIn.PROJECT, StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0));
        assertTrue(e.getErrorCode() < 0);
    }
}
