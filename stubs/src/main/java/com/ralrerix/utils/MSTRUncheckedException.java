// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

/**
 * Root of the unchecked exceptions, with an optional error code (0 when none is given).
 */
public class MSTRUncheckedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public MSTRUncheckedException(String msg) {
        this(msg, 0);
    }

    public MSTRUncheckedException(Throwable cause) {
        super(cause);
        this.errorCode = 0;
    }

    public MSTRUncheckedException(String msg, int errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
