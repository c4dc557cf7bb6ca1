/*
 * Checks what one session learns from the server both before and after logging in. Before login it
 * compares all projects with those the test user may open, and checks the version pair. After
 * login it checks the server settings XML and a REST address that must equal the server object's
 * own. The session is closed in finally so a failed assertion does not leave it open.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.stubserver.StandInServer;

import org.junit.jupiter.api.Test;

/** What a server offers, asked before and after log-in. */
class DiscoveryTest {

    @Test
    void projectsSettingsVersionAndRestUrl() throws Exception {
        StandInServer server = StandIn.server();
        IDSSXMLServerSession session = StandIn.session();

        String projects = session.GetProjects(0);
        assertTrue(projects.contains("Tutorial") && projects.contains("Sales"), projects);
        String mine = session.GetUserProjects(StandIn.USER, StandIn.PASSWORD, 0, 0);
        assertTrue(mine.contains("Tutorial") && !mine.contains("Sales"), mine);

        StringWrapper client = new StringWrapper();
        StringWrapper used = new StringWrapper();
        assertTrue(session.CheckVersion(client, used));
        // CheckVersion fills both wrappers. The client string must be the used string with a
        // trailing J, so if used held X, client must hold XJ.
        assertEquals(client.getString(), used.getString() + "J");

        String sid = StandIn.login(session);
        try {
            assertTrue(session.GetServerSettings().contains("<svrd"));
            assertEquals(server.getRestUrl(), session.getRestApiUrl(sid));
        } finally {
            session.CloseSession(sid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        }
    }
}
