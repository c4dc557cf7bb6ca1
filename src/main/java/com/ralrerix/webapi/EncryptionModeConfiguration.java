/*
 * Points an encryption mode at a truststore and a keystore, each given as a path and a password.
 */
package com.ralrerix.webapi;

/**
 * Settings of an encryption mode.
 */
public interface EncryptionModeConfiguration {

    public void setTruststore(final String path, final char[] pass) throws MSTRWebAPIException;

    public void setKeystore(final String path, final char[] pass) throws MSTRWebAPIException;
}
