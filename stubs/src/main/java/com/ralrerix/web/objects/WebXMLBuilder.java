// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.XMLBuilder;

/**
 * The utility library's XML writer with value tags: several top-level elements are allowed, and
 * values are escaped.
 */
public class WebXMLBuilder extends XMLBuilder {

    /**
     * Adds the element name holding the text value.
     */
    public void addValueTag(String name, String value) {
        addChild(name);
        addText(value);
        closeElement();
    }

    public void addValueTag(String name, int value) {
        addValueTag(name, Integer.toString(value));
    }
}
