// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.ssl;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * A TLS set-up failure: a bad key or trust store, an unknown protocol or a socket that is not
 * secure. The underlying JDK exception, if any, is the cause.
 */
public class MSTRSecurityException extends MSTRCheckedException {

    private static final long serialVersionUID = 1L;

    public MSTRSecurityException(String msg) {
        super(msg);
    }

    public MSTRSecurityException(String msg, Throwable cause) {
        super(msg, 0, cause);
    }
}
