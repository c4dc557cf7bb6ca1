/*
 * Checks, without any server, how session ids are built by IDSSXMLSessionIdParser, written as
 * augmented strings, parsed back by IDSSXMLSessionId.Factory and converted between config and
 * project form. The round-trip test builds a string and reads each part back. The conversion test
 * follows the locale from config to project and back. The last test checks the refusals and empty
 * results for a wrong type, a short string, null and a bare id.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Session ids are built, parsed and converted without a server. */
class SessionIdTest {
    /**
     * A 32-character hex session id, the plain form that an augmented id starts with.
     */
    private static final String SID = "0123456789ABCDEF0123456789ABCDEF";
    private static final String PID = "FEDCBA9876543210FEDCBA9876543210";

    @Test
    void builtIdParsesBackToTheSameParts() throws Exception {
        IDSSXMLSessionIdParser built = IDSSXMLSessionIdParser.builder(SID, "node1", 34960, IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID);
        built.addLocale(1033);
        // The augmented string carries the session id, node, port, type and the locale added
        // above, and the asserts below read each of them back from it.
        String augmented = built.getAugmentedSessionId();

        IDSSXMLSessionId id = IDSSXMLSessionId.Factory.CreateSessionId(augmented);
        assertEquals(IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID, id.getType());
        assertEquals(SID, id.getSessionId());
        assertEquals("node1", id.getIServerNodeName());
        assertEquals(34960, id.getPort());
        assertEquals(1033, id.getLocale());
        assertEquals(augmented, id.getAugmentedSessionId());
        assertEquals("node1", IDSSXMLSessionIdParser.getIServerNodeName(augmented));
        assertEquals(34960, IDSSXMLSessionIdParser.getPort(augmented));

        // an id that names no node is built back, and converted, without one
        IDSSXMLSessionId noNode = IDSSXMLSessionId.Factory.CreateSessionId(SID + "@34960$CONFIG");
        assertEquals(SID + "@34960$CONFIG", noNode.getAugmentedSessionId());
        // Converting the node-less id must not write the missing node out as the text null.
        assertFalse(IDSSXMLSessionIdParser.convertToProjectSessionId(noNode, PID).getAugmentedSessionId().contains("null"));
    }

    @Test
    void conversionsKeepTheLocaleAndSetOrDropTheProject() throws Exception {
        IDSSXMLSessionIdParser built = IDSSXMLSessionIdParser.builder(SID, "node1", 34960, IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID);
        built.addLocale(2052);
        IDSSXMLSessionId config = IDSSXMLSessionId.Factory.CreateSessionId(built);

        IDSSXMLSessionId.IProjectSessionId project = IDSSXMLSessionIdParser.convertToProjectSessionId(config, PID);
        assertEquals(PID, project.getProjectId());
        assertEquals(2052, project.getLocale());
        // Reparsing the converted string shows that the project form survives a round trip through
        // text, not only the object conversion.
        IDSSXMLSessionId reparsed = IDSSXMLSessionId.Factory.CreateSessionId(project.getAugmentedSessionId());
        assertEquals(IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID, reparsed.getType());
        assertEquals(PID, reparsed.getProjectId());

        IDSSXMLSessionId.IConfigSessionId back = IDSSXMLSessionIdParser.convertToConfigSessionId(project);
        assertFalse(back.hasProjectId());
        assertEquals(2052, back.getLocale());
    }

    @Test
    void wrongTypesAndShortIdsAreRefused() throws Exception {
        IDSSXMLSessionId config = IDSSXMLSessionId.Factory.CreateSessionId(
                IDSSXMLSessionIdParser.builder(SID, "node1", 34960, IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID));
        assertThrows(MSTRWebAPIException.class, config::castMasterSessionId);
        assertFalse(config.getProjectSessionId().isPresent());
        assertThrows(MSTRWebAPIException.class, () -> IDSSXMLSessionIdParser.instance("too short"));
        assertNull(IDSSXMLSessionId.Factory.CreateSessionId((String) null));
        // A bare 32-character id with nothing appended gives null here, not a parsed id.
        assertNull(IDSSXMLSessionIdParser.getSessionId(SID));
        assertTrue(config.getConfigSessionId().isPresent());
    }
}
