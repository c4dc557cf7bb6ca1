// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.kerberos;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * The web server's own Kerberos login is not configured or failed; the JAAS exception, if any, is
 * the cause.
 */
public class KerberosConfigurationException extends MSTRCheckedException {

    private static final long serialVersionUID = 1L;

    public KerberosConfigurationException(String msg, Throwable cause) {
        super(msg, 0, cause);
    }
}
