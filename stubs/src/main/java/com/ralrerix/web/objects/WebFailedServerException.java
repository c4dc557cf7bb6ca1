// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects;

/**
 * An operation failed on one of the servers it was sent to.
 */
public class WebFailedServerException extends WebObjectsException {

    private static final long serialVersionUID = 1L;

    public WebFailedServerException(String msg) {
        super(msg);
    }
}
