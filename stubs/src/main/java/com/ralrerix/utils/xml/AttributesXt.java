// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.xml;

import org.xml.sax.Attributes;

/**
 * SAX attributes with typed getters by qualified name.
 */
public interface AttributesXt extends Attributes {

    /**
     * Returns the value of the attribute, or null when it is absent.
     */
    String getStrValue(String qName);

    /**
     * Returns the value of the attribute, or defaultValue when it is absent.
     */
    String getStrValue(String qName, String defaultValue);

    /**
     * Returns the value of the attribute as an int.
     *
     * @throws XMLSupportRuntimeException when the attribute is absent or not an integer
     */
    int getIntValue(String qName);

    /**
     * Returns the value of the attribute as an int, or defaultValue when it is absent or not an
     * integer.
     */
    int getIntValue(String qName, int defaultValue);

    /**
     * Returns the wrapped SAX attributes.
     */
    Attributes getAttrs();
}
