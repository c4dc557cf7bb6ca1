// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network helpers.
 */
public final class WebTools {

    /** Time allowed for the connection probe, in milliseconds. */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private WebTools() {
    }

    /**
     * True if a TCP connection to host:port can be opened within the probe timeout. The
     * connection is closed again at once.
     */
    public static boolean isConnected(String host, int port) {
        if (host == null || port <= 0 || port > 65535) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            return false;
        }
    }
}
