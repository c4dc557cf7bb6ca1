// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * The preferences could not be read.
 */
public class PreferencesException extends MSTRCheckedException {

    private static final long serialVersionUID = 1L;

    public PreferencesException(String msg, Throwable cause) {
        super(msg, 0, cause);
    }
}
