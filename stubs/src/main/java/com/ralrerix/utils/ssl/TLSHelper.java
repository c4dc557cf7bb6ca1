// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.ssl;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Process-wide TLS settings on JSSE: the protocol, an optional truststore and an optional
 * keystore. The SSLContext is built on first use and rebuilt after any setting changes. Without a
 * truststore the JVM default trust is used; without a keystore no client certificate is sent.
 */
public final class TLSHelper {

    private static final TLSHelper INSTANCE = new TLSHelper();

    private String protocol = "TLS";
    private KeyStore truststore;
    private KeyStore keystore;
    private char[] keystorePassword;
    private SSLContext context;
    private List<TrustManager> trustManagers;

    private TLSHelper() {
    }

    public static TLSHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the truststore file (type detected from the file) and uses it from now on.
     */
    public synchronized void setTruststore(String path, char[] password) throws MSTRSecurityException {
        truststore = load(path, password, "truststore");
        context = null;
    }

    /**
     * Loads the keystore file (type detected from the file); its keys are unlocked with the same
     * password.
     */
    public synchronized void setKeystore(String path, char[] password) throws MSTRSecurityException {
        keystore = load(path, password, "keystore");
        keystorePassword = password == null ? null : password.clone();
        context = null;
    }

    /**
     * An unknown protocol throws with a NoSuchAlgorithmException cause and keeps the old one.
     */
    public synchronized void setProtocol(String protocol) throws MSTRSecurityException {
        if (protocol == null || protocol.isEmpty()) {
            throw new MSTRSecurityException("No TLS protocol given.");
        }
        try {
            SSLContext.getInstance(protocol);
        } catch (GeneralSecurityException e) {
            throw new MSTRSecurityException("Unsupported TLS protocol: " + protocol, e);
        }
        this.protocol = protocol;
        context = null;
    }

    public synchronized String getProtocol() {
        return protocol;
    }

    public synchronized SSLSocketFactory getSocketFactory() throws MSTRSecurityException {
        return getContext().getSocketFactory();
    }

    /**
     * The trust managers of the current context.
     */
    public synchronized List<TrustManager> getTrustManagers() throws MSTRSecurityException {
        getContext();
        return trustManagers;
    }

    /**
     * True for https URLs.
     */
    public boolean requireSecure(String url) {
        return url != null && url.regionMatches(true, 0, "https:", 0, 6);
    }

    private SSLContext getContext() throws MSTRSecurityException {
        if (context == null) {
            try {
                KeyManager[] km = null;
                if (keystore != null) {
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(keystore, keystorePassword);
                    km = kmf.getKeyManagers();
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null store makes the factory use the JVM default truststore.
                tmf.init(truststore);
                TrustManager[] tm = tmf.getTrustManagers();
                SSLContext ctx = SSLContext.getInstance(protocol);
                ctx.init(km, tm, null);
                trustManagers = Collections.unmodifiableList(Arrays.asList(tm));
                context = ctx;
            } catch (GeneralSecurityException e) {
                throw new MSTRSecurityException("Unable to initialize TLS: " + e.getMessage(), e);
            }
        }
        return context;
    }

    private static KeyStore load(String path, char[] password, String what) throws MSTRSecurityException {
        if (path == null || path.isEmpty()) {
            throw new MSTRSecurityException("No " + what + " path given.");
        }
        try {
            return KeyStore.getInstance(new File(path), password);
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new MSTRSecurityException("Unable to load " + what + " " + path + ": " + e.getMessage(), e);
        }
    }
}
