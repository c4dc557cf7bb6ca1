// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * A web-layer object operation failed; the library's own exception, if any, is the cause.
 */
public class WebObjectsException extends MSTRCheckedException {

    private static final long serialVersionUID = 1L;

    public WebObjectsException(String msg) {
        super(msg);
    }

    public WebObjectsException(String msg, Throwable cause) {
        super(msg, 0, cause);
    }
}
