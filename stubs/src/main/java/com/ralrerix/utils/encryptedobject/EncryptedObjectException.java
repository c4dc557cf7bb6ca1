// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.encryptedobject;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Encrypting or decrypting an EncryptedObject failed; the JDK exception is the cause.
 */
public class EncryptedObjectException extends MSTRCheckedException {

    private static final long serialVersionUID = 1L;

    public EncryptedObjectException(String msg, Throwable cause) {
        super(msg, 0, cause);
    }
}
