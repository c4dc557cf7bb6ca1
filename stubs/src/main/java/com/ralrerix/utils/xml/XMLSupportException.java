// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.xml;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Checked failure in XML parsing or serialisation.
 */
public class XMLSupportException extends MSTRCheckedException {

    private static final long serialVersionUID = 1L;

    public XMLSupportException(String msg) {
        super(msg);
    }

    public XMLSupportException(String msg, Throwable cause) {
        super(msg, 0, cause);
    }
}
