package com.ralrerix.webapi;

import com.ralrerix.stubserver.StandInServer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server shared by the tests of one run: started once on a free loopback port and
 * seeded into the library's cluster map the way a web application does, through
 * {@link DSSXMLClassFactory#getAdminInstance()}.
 */
public final class StandIn {
    public static final String USER = "analyst";
    public static final String PASSWORD = "analyst1";
    public static final String PROJECT = "Tutorial";
    public static final int LOCALE = 1033;
    public static final int AUTH_STANDARD = 1;

    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() throws IOException, MSTRWebAPIException {
        if (server == null) {
            server = StandInServer.start(0);
            DSSXMLClassFactory.getAdminInstance().Connect(server.getHost(), server.getPort(), 4, 100);
        }
        return server;
    }

    /** A new session object pointed at the stand-in. */
    public static IDSSXMLServerSession session() throws IOException, MSTRWebAPIException {
        StandInServer s = server();
        IDSSXMLServerSession session = DSSXMLClassFactory.getServerSessionInstance();
        session.putServerName(s.getHost());
        session.putPort(s.getPort());
        return session;
    }

    /** Logs the test user in to the test project and returns the session id. */
    public static String login(IDSSXMLServerSession session) throws MSTRWebAPIException {
        return session.CreateSession(USER, PASSWORD, "", PROJECT, LOCALE, "test", AUTH_STANDARD, 0);
    }

    /**
     * The id of an object found by names from the project's Public Objects folder, e.g.
     * {@code objectId(s, sid, "Reports", "Revenue by Region")}, read through the object server.
     */
    public static String objectId(IDSSXMLServerSession session, String sid, String... names) throws MSTRWebAPIException {
        IDSSXMLObjectServer objects = session.getObjectServer();
        String id = objects.GetFolderID(sid, 7);
        for (String name : names) {
            String xml = objects.FindObject(sid, id, 8, 0, 0, 0, 0);
            Matcher m = Pattern.compile("<oi id=\"([0-9A-F]{32})\"[^>]* n=\"" + Pattern.quote(name) + "\"").matcher(xml);
            if (!m.find()) {
                throw new AssertionError(name + " not found in " + xml);
            }
            id = m.group(1);
        }
        return id;
    }
}
