/*
 * Tests administrative calls on the session: creating and deleting a project, initialising a
 * metadata repository, reading licence information, and how failures carry a code, a message or a
 * cause. The project a test creates is deleted in finally. Each repository init uses its own name,
 * since a second init of the same name is refused.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.stubserver.StandInServer;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Create a project, initialise a repository, ask for licence information. */
class ProjectAdminTest extends LoggedInTest {
    @Test
    void createAProjectInitARepositoryAndAskForLicences() throws Exception {
        // A project with default locale Locale.US and the two listed locales; the reply holds its
        // id as pid.
        String created = session.createProject(sid, "Forecasts", null, null, Locale.US, new Locale[] { Locale.US, Locale.GERMANY }, 1);
        Matcher pid = Pattern.compile("pid=\"([0-9A-F]{32})\"").matcher(created);
        assertTrue(pid.find(), created);
        try {
            assertTrue(session.GetProjects(0).contains("n=\"Forecasts\""));
        } finally {
            // The delete runs even if the listing check fails; the check after it shows the
            // project is gone.
            session.deleteProject(sid, pid.group(1));
        }
        assertFalse(session.GetProjects(0).contains("n=\"Forecasts\""));

        session.InitRepository("MD_J21", "mdadmin", "mdpass", "", "J21_", "J21T_", 1, 0, StandIn.LOCALE);

        // The stand-in keeps no licence information: the client reports that as an empty answer, not a failure.
        IntWrapper status = new IntWrapper(-1);
        // status starts at -1, so reading 0 afterwards shows the call wrote it.
        assertEquals("", session.GetLicensingInfo(sid, 0, status));
        assertEquals(0, status.getInt());
    }

    @Test
    void licenceQueriesOnAClosedSessionFail() throws Exception {
        IDSSXMLServerSession other = StandIn.session();
        String closed = StandIn.login(other);
        other.CloseSession(closed, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        IntWrapper status = new IntWrapper(-1);
        assertThrows(MSTRWebAPIException.class, () -> session.GetLicensingInfo(closed, 0, status));
        // The call throws before writing status, which keeps its -1.
        assertEquals(-1, status.getInt());
    }

    @Test
    void projectNamesAreUniqueAndLocalesGoAsLcids() throws Exception {
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class,
                () -> session.createProject(sid, StandIn.PROJECT, null, null, Locale.US, null, 1));
        assertTrue(e.getMessage().contains("already exists"), e.getMessage());
        e = assertThrows(MSTRWebAPIException.class,
                () -> session.createProject(sid, "Forecasts JP", null, null, Locale.US, new Locale[] { Locale.JAPAN }, 1));
        // Locale.JAPAN reaches the server as LCID 1041, which the refusal message names.
        assertTrue(e.getMessage().contains("Locale 1041"), e.getMessage());
    }

    @Test
    void everyRepositoryFailureIsWrapped() throws Exception {
        session.InitRepository("MD_TWICE", "mdadmin", "mdpass", "", "T_", "TT_", 1, 0, StandIn.LOCALE);
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class,
                () -> session.InitRepository("MD_TWICE", "mdadmin", "mdpass", "", "T_", "TT_", 1, 0, StandIn.LOCALE));
        // The second init of MD_TWICE is wrapped: the exception has this code and the server's own
        // message in its cause.
        assertEquals(-2147207419, e.getErrorCode());
        assertTrue(e.getCause().getMessage().contains("already holds a repository"), String.valueOf(e.getCause()));

        // A session straight from the factory, with no further set-up, has InitRepository refused
        // with a different code.
        IDSSXMLServerSession unnamed = DSSXMLClassFactory.getServerSessionInstance();
        e = assertThrows(MSTRWebAPIException.class,
                () -> unnamed.InitRepository("MD_X", "mdadmin", "mdpass", "", "X_", "XT_", 1, 0, StandIn.LOCALE));
        assertEquals(-2147206925, e.getErrorCode());
    }
}
