// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.xml;

/**
 * Unchecked failure in XML handling, such as a missing or malformed required attribute.
 */
public class XMLSupportRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XMLSupportRuntimeException(String msg) {
        super(msg);
    }

    public XMLSupportRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
