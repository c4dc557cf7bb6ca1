package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Optional;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

/**
 * An internal helper class that abstracts the details of a connection to a server.
 * 
 * @exclude
 */
class Connection implements ACMResource<Connection> {
    /**
     * Chosen per constructor call. YES makes the constructor refuse a node/port that the hang map
     * marks as hanging, before any socket is opened.
     */
    enum USE_HANGMAP_TO_AVOID_HANG {
        YES, NO
    }

    /**
     * Meant for try-with-resources. It acts on whichever socket the enclosing Connection holds at
     * the time, not on a fixed socket.
     */
    class TimeoutReset implements AutoCloseable {
        private final int mOldTimeoutMillis;

        /**
         * If reading the current timeout fails, the new timeout is never applied and -1 is kept,
         * so nothing is restored on close. With no socket, getTimeOut returns 0 and setTimeOut does nothing.
         */
        private TimeoutReset(int timeoutMillis) {
            // in case reading the current timeout fails, fall back to a default
            int oldTimeout = -1;

            try {
                // save the old timeout to restore later
                oldTimeout = getTimeOut();

                // set the provided timeout temporarily
                setTimeOut(timeoutMillis);
            } catch (SocketException ignored) {
            }

            // finalize the timeout values
            mOldTimeoutMillis = oldTimeout;
        }

        @Override
        public void close() {
            // restore whatever it was before we got created
            try {
                // Restores onto the socket current at close time. If resetSocket ran inside the
                // scope, the new socket gets the saved value.
                if (mOldTimeoutMillis >= 0)
                    setTimeOut(mOldTimeoutMillis);
            } catch (SocketException ignored) {
            }
        }
    }


    int mStatus;
    String mNodeName;
    /**
     * Starts at 0. After the first incrementCookie it stays in 1..MAX_COOKIE_VALUE.
     */
    int mConnectionCookie; // cookie value for requests sent over this connection
    private static final int MAX_COOKIE_VALUE = 30000;
    private int mPort;
    private Optional<Socket> mSock;

    public static final int MSI_DEFAULT_SERVER_PORT = 34952;

    public static final int MSI_DEFAULT_SERVER_PORT_TLS = 39321;
    private static final String CLASSNAME = "com.ralrerix.webapi.Connection";

    private CDSSXMLClusterNode parentCluster;

    // unique hash for this connection
    final String mHash;

    private static final IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();

    /**
     * This is the constructor for the Connection class.
     * 
     * @param nodeName Is the name of the host to connect to.
     * @param port Is the port on which to connect.
     * @param node in case this connection is part of a cluster, this will have
     *        the ref. to the CDSSXMLClusterNode else null.
     * @throws MSTRWebAPIException if the connection cannot be created
     */
    Connection(String nodeName, int port, CDSSXMLClusterNode node) throws MSTRWebAPIException {
        this(nodeName, port, node, USE_HANGMAP_TO_AVOID_HANG.YES);
    }

    /**
     * This is the constructor for the Connection class.
     * 
     * @param nodeName Is the name of the host to connect to.
     * @param port Is the port on which to connect.
     * @param parentCluster in case this connection is part of a cluster, this will have
     *        the ref. to the CDSSXMLClusterNode else null.
     * @param checkForHangs whether to consult the hang map before connecting
     * @throws MSTRWebAPIException if the node is hanging or the connection cannot be created
     */
    Connection(String nodeName, int port, CDSSXMLClusterNode parentCluster, USE_HANGMAP_TO_AVOID_HANG checkForHangs)
            throws MSTRWebAPIException {
        // The port is resolved before the hang check so the lookup key matches the one newSocket
        // uses when it registers a hang.
        int localPort = ACMSDKHelpers.portResolve(port);

        // if configured to, check the hang map registry before attempting to create a connection
        if (checkForHangs == USE_HANGMAP_TO_AVOID_HANG.YES
                && ACMGCMHangMap.getInstance().isHanging(nodeName, localPort))
            throw new MSTRWebAPIException("Node is hanging, so connection failed: " + nodeName + ":" + localPort);

        mNodeName = null;
        mSock = Optional.empty();
        mStatus = 1;
        mConnectionCookie = 0;
        // parentCluster must be set before newSocket, because configureSocket reads it to resolve
        // keep-alive.
        this.parentCluster = parentCluster;
        // Overwrites mNodeName and mPort. If this throws, the object is never built and mHash
        // stays unassigned.
        newSocket(nodeName, localPort);

        // A fresh value per instance, so two connections to the same host and port are never
        // equal.
        mHash = ACMSDKHelpers.GenerateGUID();
    }

    /**
     * This is the constructor for the Connection class.
     * 
     * @param nodeName Is the name of the host to connect to.
     * @param port Is the port on which to connect.
     * @throws MSTRWebAPIException if the connection cannot be created
     */
    Connection(String nodeName, int port) throws MSTRWebAPIException {
        this(nodeName, port, null, USE_HANGMAP_TO_AVOID_HANG.YES);
    }

    /**
     * This method is for shifting the cookie value on the connection object.
     * 
     * @return Returns the latest cookie value.
     */
    int incrementCookie() {
        /* Bump the cookie for re-use. */
        if (mConnectionCookie == MAX_COOKIE_VALUE) {
            // Wraps to 1, not 0. For example, 30000 becomes 1, so 0 is only seen before the first
            // increment.
            mConnectionCookie = 1; // Wrap around
        } else {
            mConnectionCookie++;
        }
        return mConnectionCookie;

    }

    /**
     * A null socket is ignored. Timeout and keep-alive are set independently, so a failure in one
     * is logged and does not stop the other.
     */
    void configureSocket(Socket s) {
        if (s != null) {
            try {
                // The request timeout replaces the shorter is-alive timeout that was used only
                // while connecting.
                s.setSoTimeout(ACMPreferenceReader.getRequestTimeoutMillis());
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "setTimeOut", "Unable to set socket timeout", e);
            }
            try {
                boolean keepAlive = DSSXMLClassFactory.getAdminInstance().getKeepAlive();
                if (parentCluster != null) {
                    // A cluster node may override the admin-wide keep-alive setting.
                    keepAlive = parentCluster.resolveKeepAlive(keepAlive);
                }
                s.setKeepAlive(keepAlive);
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "setTimeOut", "Unable to set keep alive", e);
            }
        }
    }

    /**
     * Temporarily sets the timeout for this socket to be restored afterwards.
     * 
     * @return Returns a scope object that will restore the timeout when it is closed.
     */
    TimeoutReset tempSetTimeout(int timeoutMillis) {
        return new TimeoutReset(timeoutMillis);
    }

    void setTimeOut(int timeOutMillis) throws SocketException {
        Socket s = mSock.orElse(null);

        if (s != null)
            s.setSoTimeout(timeOutMillis);
    }

    int getTimeOut() throws SocketException {
        Socket s = mSock.orElse(null);

        if (s != null)
            return s.getSoTimeout();
        else
            return 0;
    }

    /**
     * A missing socket and an I/O failure both surface as the same error code, so callers cannot
     * tell them apart by code.
     */
    InputStream getInputStream() throws MSTRWebAPIException {
        try {
            Socket s = mSock.orElse(null);

            if (s == null) {
                MSTRWebAPIException exc =
                        new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207423),
                                -2147207423);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getInputStream", "EXCEPTION", exc);
                throw exc;
            }
            return s.getInputStream();
        } catch (IOException e) {
            MSTRWebAPIException exc =
                    new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207423),
                            -2147207423);
            exc.setCause(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getInputStream", "EXCEPTION", exc);
            throw exc;
        }
    }

    public String getName() {
        return mNodeName;
    }

    public int getPort() {
        return mPort;
    }

    private void hClose(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
            // ignore failures while closing
        }
    }

    // Reset the socket, keeping the name and the port of the current socket
    //
    void resetSocket() throws MSTRWebAPIException {
        // The old socket is closed before reconnecting. If newSocket then fails, mSock still holds
        // the closed socket, so isClosed reports true.
        try {
            String nodeName;
            int port;

            nodeName = getName();
            port = getPort();
            Socket socket = mSock.orElse(null);
            if (socket != null) {
                // The live socket's remote port takes precedence over the stored mPort.
                port = socket.getPort();
                hClose(socket);
            }
            newSocket(nodeName, port);
        } catch (MSTRWebAPIException exc) {
            MSTRWebAPIException exc2 =
                    new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207419),
                            -2147207419);
            exc2.setCause(exc);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "resetSocket", "EXCEPTION", exc2);
            throw exc2;
        }
    }

    // close the socket.
    //
    void closeSocket() {
        // The field is cleared before closing, so the connection reports closed even if close
        // fails, and repeated calls do nothing.
        Socket sock = mSock.orElse(null);
        mSock = Optional.empty();
        if (sock != null) {
            hClose(sock);
        }
    }

    // Initialize a socket via the name and port
    //
    private void newSocket(String nodeName, int port) throws MSTRWebAPIException {
        mNodeName = nodeName;
        mPort = port;

        // The SSL path always connects to mNodeName. Only the plain path honours localServerOnly.
        if (this.admin.getEncryptionMode() == EncryptionMode.SSL) {
            InetSocketAddress sa = new InetSocketAddress(this.mNodeName, this.mPort);

            // SocketCloser closes the socket unless giveUp is called, so any failure up to the
            // handshake leaves no open socket behind.
            try (SocketCreators.SocketCloser s = SocketCreators.createSSLSocket(sa, ACMPreferenceReader.getIsAliveRequestTimeoutMillis())) {
                ((SSLSocket) s.get()).setUseClientMode(true);
                // Configured before the handshake so the request timeout also bounds the
                // handshake. It is configured again after the branch.
                configureSocket(s.get());

                ((SSLSocket) s.get()).startHandshake();

                // invalidate the session so we're sure to go through full handshake when we connect
                // for "real"
                ((SSLSocket) s.get()).getSession().invalidate();

                mSock = Optional.of(s.giveUp());
            } catch (final Exception e) {
                MSTRWebAPIException rethrow;

                // Only timeouts and unreachable hosts register a hang. Handshake failures and
                // other errors fail this attempt only.
                if (e instanceof SSLHandshakeException) {
                    // unable to create SSL socket
                    String errorMsg = ErrorMsgLib.getAndFormatString(-2147204961);
                    rethrow = new MSTRWebAPIException(errorMsg, -2147204961);
                } else if (e instanceof SocketTimeoutException || e instanceof NoRouteToHostException) {
                    // the node did not respond in time or cannot be reached
                    String errorMsg = ErrorMsgLib.getAndFormatString(
                            -2147206497, new String[] {this.mNodeName});
                    rethrow = new MSTRWebAPIException(errorMsg, -2147206497);

                    // register a hang
                    ACMGCMHangMap.getInstance().setGCMHangTimeout(nodeName, port, "SSL socket creation");
                } else {
                    // unknown catch-all
                    final MSTRMessage errorMsg = new MSTRMessage(-2147207419, null, null);
                    rethrow = new MSTRWebAPIException(errorMsg, e);
                }
                Log.logger.logp(Level.SEVERE, CLASSNAME, "newSocket", "EXCEPTION",
                        new String[] {this.mNodeName, String.valueOf(this.mPort)});
                Log.logger.logp(Level.SEVERE, CLASSNAME, "newSocket", "EXCEPTION", rethrow);
                throw rethrow;
            }
        } else {
            String connectingName = this.mNodeName;

            // Only the address changes. mNodeName keeps the configured name, so getName and error
            // messages still show it.
            if (isLocalOnly())
                connectingName = "127.0.0.1";

            InetSocketAddress sa = new InetSocketAddress(connectingName, this.mPort);

            // create the socket; it is closed automatically unless ownership is taken over
            try (SocketCreators.SocketCloser s = SocketCreators.createStandardSocket(sa, ACMPreferenceReader
                    .getIsAliveRequestTimeoutMillis())) {
                // Ownership passes to this connection, so leaving the try block no longer closes
                // the socket.
                mSock = Optional.of(s.giveUp());
            } catch (SocketTimeoutException | NoRouteToHostException e) {
                // if we hang, record the hang for that node so later attempts can avoid it
                String errorMsg = ErrorMsgLib.getAndFormatString(-2147206497,
                        new String[] {mNodeName});
                final MSTRWebAPIException rethrow =
                        new MSTRWebAPIException(errorMsg, -2147206497);

                // make log entries and register a hang
                Log.logger.logp(Level.SEVERE, CLASSNAME, "newSocket", "EXCEPTION", rethrow);
                ACMGCMHangMap.getInstance().setGCMHangTimeout(nodeName, port, "Socket creation");

                // throw the exception
                throw rethrow;
            } catch (IOException e) {
                // any other IO exception should be a catch-all
                String errorMsg = ErrorMsgLib.getAndFormatString(-2147207419,
                        new String[] {mNodeName});
                final MSTRWebAPIException rethrow = new MSTRWebAPIException(errorMsg, e);

                // make log entries and throw the exception
                Log.logger.logp(Level.SEVERE, CLASSNAME, "newSocket", "EXCEPTION", rethrow);
                throw rethrow;
            }
        }

        // Runs for both branches. getSocket throws if the socket was closed in between.
        configureSocket(getSocket());
    }

    public Socket getSocket() throws MSTRWebAPIException {
        if (isClosed())
            throw new MSTRWebAPIException("The socket is closed");

        return mSock.orElse(null);
    }

    /*
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize()
    {
        closeSocket();
    }

    /*
     * @see com.ralrerix.webapi.ACMResource#close()
     */
    @Override
    public void close() {
        closeSocket();
    }

    /*
     * @see com.ralrerix.webapi.ACMResource#isClosed()
     */
    @Override
    public boolean isClosed() {
        Socket s = mSock.orElse(null);
        if (s == null)
            return true;
        else
            return s.isClosed();
    }

    // grabs the localServerOnly preference
    //
    private boolean isLocalOnly() {
        Preferences prefs;
        try {
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException ex) {
            prefs = null;
        }
        String isLocal = prefs != null ? prefs.getValue("localServerOnly") : null;

        // True only for exactly "1". Missing preferences, a read failure or a missing value all
        // mean false.
        return "1".equals(isLocal);
    }

    // this is so that a Connection object can be used as a key
    //
    @Override
    public int compareTo(Connection conn) {
        // Ordering uses only the per-instance hash, which keeps compareTo consistent with equals
        // and hashCode.
        return this.mHash.compareTo(conn.mHash);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (other == this)
            return true;
        if (!(other instanceof Connection))
            return false;
        return compareTo((Connection) other) == 0;
    }

    @Override
    public int hashCode() {
        return mHash.hashCode();
    }

    /*
     * @see com.ralrerix.webapi.ACMResource#setKeepAlive(boolean)
     */
    @Override
    public void setKeepAlive(final boolean keepAlive) {
        // apply the keep-alive setting to the current socket, if any
        Socket sock = mSock.orElse(null);
        // Affects only the current socket. A socket from resetSocket gets keep-alive from
        // configureSocket instead.
        if (sock != null) {
            try {
                sock.setKeepAlive(keepAlive);
            } catch (SocketException ignored) {
            }
        }
    }
}
