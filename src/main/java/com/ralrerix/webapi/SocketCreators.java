package com.ralrerix.webapi;

import com.ralrerix.utils.ssl.MSTRSecurityException;
import com.ralrerix.utils.ssl.TLSHelper;
import com.ralrerix.webapi.utils.AutoCloseableDismissable;
import com.ralrerix.webapi.utils.AutoCloseableDismissableImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;

/**
 * Factory utility methods and private helper classes responsible for providing Socket instances.
 */
class SocketCreators {

    private SocketCreators() {}

    /**
     * Creates a Socket, connects to the given address throwing exception on timeout. Returned object
     * will have nothing but a same type socket instance to manage
     *
     * @param address Address to connect the new socket
     * @param timeout Connect timeout
     * @return Socket wrapper
     * @throws IOException Communication error
     */
    static SocketCloser<Socket> createStandardSocket(InetSocketAddress address, int timeout) throws IOException {
        // try-with-resources closes the new socket if connect throws, for example on timeout or
        // refusal. On success giveUp dismisses this wrapper, so the socket outlives the block.
        try (SocketCloser<Socket> socket = new SocketCloserImpl<>(new Socket())) {
            socket.get().connect(address, timeout);
            // A fresh wrapper goes back to the caller, who now owns closing it.
            return new SocketCloserImpl<>(socket.giveUp());
        }
    }


    /**
     * Creates an SSL Socket, connects to the given address throwing exception on timeout. Returned object
     * will have nothing but a socket instance to manage
     *
     * @param address Address to connect the new socket
     * @param timeout Connect timeout
     * @return Socket wrapper
     * @throws IOException Communication error
     * @throws MSTRSecurityException SSL security exception
     */
    static SocketCloser<SSLSocket> createSSLSocket(InetSocketAddress address, int timeout) throws IOException, MSTRSecurityException {
        final SocketFactory socketFactory = TLSHelper.getInstance().getSocketFactory();

        try (SocketCloser<Socket> socket = new SocketCloserImpl<>(socketFactory.createSocket())) {
            // The type is checked before connecting. A factory that returns a plain socket gets it
            // closed by the try block, and it never connects.
            if (!(socket.get() instanceof SSLSocket)) {
                throw new MSTRSecurityException("An SSL connection was not created.");
            }

            socket.get().connect(address, timeout);
            // The instanceof check above guarantees this cast succeeds.
            return new SocketCloserImpl<>((SSLSocket) socket.giveUp());
        }
    }

    /**
     * Socket wrapper to manage socket life cycle. It closes the socket unless
     * it's explicitly told not to do so by calling giveUp() method
     *
     * @param <T> SSL or normal Socket
     */
    interface SocketCloser<T extends Socket> extends AutoCloseableDismissable {
        /**
         * get does not transfer ownership: the wrapper still closes the socket unless giveUp is
         * called.
         */
        T get(); // Unmanaged return. Usage is limited to sockets managed only
        T giveUp(); // Asks wrapper to not to close the socket it's wrapping
    }

    /**
     * AutoCloseableDismissable template implementation that uses a type paraeter to pass a Socket to this wrapper
     * @param <T> Socket of any type. Currently this class is used for SSLSocket and Socket types.
     */
    private static class SocketCloserImpl <T extends Socket> extends AutoCloseableDismissableImpl implements SocketCloser<T> {
        private final T mSocket;

        SocketCloserImpl(T socket) {
            // Null is rejected here so Close never dereferences a null socket.
            Objects.requireNonNull(socket, "Socket can't be null");
            mSocket = socket;
        }

        @Override
        public T get() {
            return mSocket;
        }

        @Override
        public T giveUp() {
            // Per the interface contract, after Dismiss the wrapper no longer closes the socket,
            // and the caller takes ownership of it.
            Dismiss();
            return mSocket;
        }

        /**
         * Closes the wrapped socket. Exceptions are ignored.
         */
        @Override
        public void Close() {
            // Close failures are swallowed so cleanup cannot replace the exception that caused it.
            try {
                mSocket.close();
            } catch (Exception ignore) {
            }
        }
    }
}
