// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.certificate;

import com.ralrerix.utils.ssl.TLSHelper;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Tries one TLS handshake with a server, using TLSHelper's socket factory, and reports the outcome
 * to the callback before clientConnectToServer returns. Nothing is thrown.
 */
public class SSLClientHelper {

    /**
     * Connect and handshake timeout.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final String host;
    private final int port;
    private final Callback callback;

    public SSLClientHelper(String host, int port, Callback callback) {
        this.host = host;
        this.port = port;
        this.callback = callback;
    }

    public void clientConnectToServer() {
        final SSLSocketFactory factory;
        try {
            factory = TLSHelper.getInstance().getSocketFactory();
            try (SSLSocket socket = (SSLSocket) factory.createSocket()) {
                socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
                socket.setSoTimeout(TIMEOUT_MILLIS);
                socket.startHandshake();
            }
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(factory);
    }

    public interface Callback {

        void onSuccess(SSLSocketFactory sslSocketFactory);

        void onFailure(Exception ex);
    }
}
