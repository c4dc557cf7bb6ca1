// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.xml;

import org.xml.sax.SAXException;

/**
 * Failure to set up SAX parsing.
 */
public class SAXSupportException extends SAXException {

    private static final long serialVersionUID = 1L;

    public SAXSupportException(String msg) {
        super(msg);
    }

    public SAXSupportException(Exception cause) {
        super(cause);
    }
}
