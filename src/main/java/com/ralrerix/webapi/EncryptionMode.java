package com.ralrerix.webapi;

/**
 * How messages to the server are protected: not at all, AES-encrypted messages, or a TLS socket.
 */
public enum EncryptionMode {
    OFF,

    AES,

    SSL
}
