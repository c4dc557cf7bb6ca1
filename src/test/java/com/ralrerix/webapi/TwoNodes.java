package com.ralrerix.webapi;

import com.ralrerix.stubserver.ClusterHandler;
import com.ralrerix.stubserver.StandInServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A cluster of two stand-ins for the cluster tests: node A carries Tutorial, node B carries Sales,
 * on two loopback addresses of their own, both on one port (the library takes a cluster's port from its seed).
 * Connected through the admin the way a web application does; {@link #close()} logs out, removes
 * the cluster from the library's (static) cluster map while a node still answers, and stops both.
 */
final class TwoNodes implements AutoCloseable {
    private static int pairs;
    static final String USER = "administrator";
    static final String TUTORIAL = "0A6F1C2E3D4B5A69788796A5B4C3D2E1";
    static final String SALES = "1B2C3D4E5F60718293A4B5C6D7E8F901";

    /** Each pair on addresses of its own (127.0.0.2/3, then .4/5, ...). */
    final String hostA;
    final String hostB;
    final StandInServer a;
    final StandInServer b;
    final int port;
    final IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
    private final IDSSXMLServerSession closer = DSSXMLClassFactory.getServerSessionInstance();
    private final java.util.List<String> sessions = new java.util.ArrayList<>();
    private String stopped;

    private TwoNodes(StandInServer a, StandInServer b) {
        this.a = a;
        this.b = b;
        this.port = a.getPort();
        this.hostA = a.getHost();
        this.hostB = b.getHost();
    }

    /** Starts, forms and connects the pair; affinity switches the server's user affinity setting on. */
    static TwoNodes start(boolean affinity) throws IOException, MSTRWebAPIException {
        StandIn.server();
        Path dir = Files.createTempDirectory("twonodes");
        Path fa = users(dir.resolve("a.properties"), "Tutorial=" + TUTORIAL, affinity);
        Path fb = users(dir.resolve("b.properties"), "Sales=" + SALES, affinity);
        int n = 2 * ++pairs;
        for (int attempt = 0; ; attempt++) {
            StandInServer a = StandInServer.start("127.0.0." + n, 0, fa);
            try {
                StandInServer b = StandInServer.start("127.0.0." + (n + 1), a.getPort(), fb);
                TwoNodes pair = new TwoNodes(a, b);
                ClusterHandler.form("PAIR" + pair.port, a, b);
                pair.admin.Connect(pair.hostA, pair.port, 1, 8);
                return pair;
            } catch (BindException e) {
                a.close();
                if (attempt == 5) {
                    throw e;
                }
            }
        }
    }

    private static Path users(Path file, String project, boolean affinity) throws IOException {
        String name = project.substring(0, project.indexOf('='));
        Files.writeString(file, "project." + project + "\nuser." + USER + ".password=\nuser." + USER + ".projects=" + name
                + "\nsetting.70=1800\nsetting.124=" + (affinity ? 1 : 0) + "\n");
        return file;
    }

    /** A session object pointed at the node. */
    IDSSXMLServerSession session(String host) {
        IDSSXMLServerSession s = DSSXMLClassFactory.getServerSessionInstance();
        s.putServerName(host);
        s.putPort(port);
        return s;
    }

    /** Logs the user in through the node (no project) and remembers the session for close(). */
    String login(String host) throws MSTRWebAPIException {
        String sid = session(host).CreateSession(USER, "", "", "", StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0);
        sessions.add(sid);
        return sid;
    }

    /** Remembers a session opened otherwise (a master session id, say) for close(). */
    <T extends IDSSXMLSessionId> T keep(T sid) {
        sessions.add(sid.getAugmentedSessionId());
        return sid;
    }

    /** Stops node A, as when a server goes down. */
    void stopA() {
        stop(hostA);
    }

    /** Stops the node on the host and returns the host of the other one. */
    String stop(String host) {
        stopped = host;
        (host.equals(hostA) ? a : b).close();
        return host.equals(hostA) ? hostB : hostA;
    }

    @Override
    public void close() {
        for (String sid : sessions) {
            try {
                closer.CloseSession(sid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
            } catch (MSTRWebAPIException | RuntimeException e) {
                // a stopped node keeps its sessions
            }
        }
        admin.Disconnect(hostA.equals(stopped) ? hostB : hostA, port);
        a.close();
        b.close();
    }
}
