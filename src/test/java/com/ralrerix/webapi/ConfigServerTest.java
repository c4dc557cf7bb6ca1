/*
 * Uses the logged-in session's config server to change a server setting, a project's locales and
 * the project's status, reading each change back through the session. TUTORIAL_ID names the
 * project whose locales and status are changed.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.web.objects.localization.XMLProjectLocaleUpdateModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The configuration calls through getConfigServer(). */
class ConfigServerTest extends LoggedInTest {
    private static final String TUTORIAL_ID = "0A6F1C2E3D4B5A69788796A5B4C3D2E1";

    private IDSSXMLConfigServer config;

    @BeforeEach
    void setUp() throws Exception {
        // Takes a fresh config server for each test from the session inherited from LoggedInTest.
        config = session.getConfigServer();
    }

    @Test
    void aServerSettingIsUpdatedAndReadBack() throws Exception {
        // The setting value is XML-escaped in the request and must come back with the same
        // escaping.
        config.ModifyServerDef(sid, "<svrd><s ix=\"150\" v=\"on &amp; off\"/></svrd>", null);
        assertTrue(session.GetServerSettings().contains("<s ix=\"150\" v=\"on &amp; off\"/>"), session.GetServerSettings());
    }

    @Test
    void projectLocalesAndStatusAreSentAndSeen() throws Exception {
        config.setProjectLocales(sid, TUTORIAL_ID, new XMLProjectLocaleUpdateModel("<lcls><lcl id=\"1031\" n=\"German (Germany)\"/></lcls>"));
        String locales = session.GetProjectLocales(sid, TUTORIAL_ID);
        // Setting the locales replaces the old ones, so 1031 is present and 1033 is gone; an empty
        // locale model is refused.
        assertTrue(locales.contains("1031") && !locales.contains("1033"), locales);
        assertThrows(MSTRWebAPIException.class, () -> config.setProjectLocales(sid, TUTORIAL_ID, new XMLProjectLocaleUpdateModel("")));

        config.SetProjectStatus("<prj st=\"2\"/>", TUTORIAL_ID);
        assertTrue(config.GetRepositoryProjects(sid).contains("id=\"" + TUTORIAL_ID + "\" n=\"Tutorial\" st=\"2\""));
        assertThrows(MSTRWebAPIException.class, () -> config.SetProjectStatus("<prj st=\"2\"/>", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
        // Puts the status back to 0 so that later tests see the project as it was.
        config.SetProjectStatus("<prj st=\"0\"/>", TUTORIAL_ID);
    }
}
