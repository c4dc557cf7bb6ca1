/*
 * Exception for REST calls in this package. Each constructor passes its arguments unchanged to
 * MSTRWebAPIException, and the message-only, error-id-only and message-reason-cause forms are
 * protected.
 */
package com.ralrerix.webapi.restApi;

import com.ralrerix.webapi.MSTRWebAPIException;

public class MSTRRestAPIException extends MSTRWebAPIException {

    protected MSTRRestAPIException(String msg) {
        super(msg);
    }

    public MSTRRestAPIException(Throwable cause) {
        super(cause);
    }

    protected MSTRRestAPIException(int errorId) {
        super(errorId);
    }

    public MSTRRestAPIException(String errorInfo, int reason) {
        super(errorInfo, reason);
    }

    protected MSTRRestAPIException(String message, int reason, Throwable cause) {
        super(message, reason, cause);
    }
}
