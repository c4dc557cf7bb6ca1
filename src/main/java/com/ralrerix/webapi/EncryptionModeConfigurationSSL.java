/*
 * Holds one shared instance that passes truststore, keystore and protocol settings on to the
 * TLSHelper singleton and turns its checked exceptions into the types this API throws. The
 * keystore and truststore setters are synchronized on that instance. The protocol accessors are
 * static and call TLSHelper directly.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.ssl.MSTRSecurityException;
import com.ralrerix.utils.ssl.TLSHelper;

import java.security.NoSuchAlgorithmException;

public class EncryptionModeConfigurationSSL implements EncryptionModeConfiguration {

    static EncryptionModeConfigurationSSL getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * The instance is built the first time getInstance touches this nested class, and JVM class
     * initialization runs that construction only once.
     */
    private static final class SingletonHelper {
        private static final EncryptionModeConfigurationSSL INSTANCE = new EncryptionModeConfigurationSSL();
    }

    private EncryptionModeConfigurationSSL() {
    }

    /**
     * Path and password go unchanged to TLSHelper, and any MSTRCheckedException it throws comes
     * back wrapped as an MSTRWebAPIException.
     */
    public synchronized void setTruststore(final String path, final char[] pass) throws MSTRWebAPIException {
        try {
            TLSHelper.getInstance().setTruststore(path, pass);
        } catch (MSTRCheckedException e) {
            throw new MSTRWebAPIException(e);
        }
    }

    public synchronized void setKeystore(final String path, final char[] pass) throws MSTRWebAPIException {
        try {
            TLSHelper.getInstance().setKeystore(path, pass);
        } catch (MSTRCheckedException e) {
            throw new MSTRWebAPIException(e);
        }
    }

    /**
     * Only a NoSuchAlgorithmException cause is rethrown. Any other MSTRSecurityException is
     * wrapped in an IllegalStateException.
     */
    public static void setSSLProtocol(final String protocol) throws NoSuchAlgorithmException {
        try {
            TLSHelper.getInstance().setProtocol(protocol);
        } catch (MSTRSecurityException e) {
            if (e.getCause() instanceof NoSuchAlgorithmException) {
                throw (NoSuchAlgorithmException) e.getCause();
            }
            throw new IllegalStateException(e);
        }
    }

    public static String getSSLProtocol() {
        return TLSHelper.getInstance().getProtocol();
    }
}
