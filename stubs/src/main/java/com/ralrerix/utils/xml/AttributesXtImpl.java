// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.xml;

import org.xml.sax.Attributes;

/**
 * AttributesXt over the SAX attributes of one start tag; valid only during that callback.
 */
class AttributesXtImpl implements AttributesXt {

    private final Attributes attrs;

    AttributesXtImpl(Attributes attrs) {
        this.attrs = attrs;
    }

    @Override
    public String getStrValue(String qName) {
        return attrs.getValue(qName);
    }

    @Override
    public String getStrValue(String qName, String defaultValue) {
        String value = attrs.getValue(qName);
        return value != null ? value : defaultValue;
    }

    @Override
    public int getIntValue(String qName) {
        String value = attrs.getValue(qName);
        if (value == null) {
            throw new XMLSupportRuntimeException("Missing attribute " + qName);
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new XMLSupportRuntimeException("Attribute " + qName + " is not an integer: " + value, e);
        }
    }

    @Override
    public int getIntValue(String qName, int defaultValue) {
        String value = attrs.getValue(qName);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public Attributes getAttrs() {
        return attrs;
    }

    @Override
    public int getLength() {
        return attrs.getLength();
    }

    @Override
    public String getURI(int index) {
        return attrs.getURI(index);
    }

    @Override
    public String getLocalName(int index) {
        return attrs.getLocalName(index);
    }

    @Override
    public String getQName(int index) {
        return attrs.getQName(index);
    }

    @Override
    public String getType(int index) {
        return attrs.getType(index);
    }

    @Override
    public String getValue(int index) {
        return attrs.getValue(index);
    }

    @Override
    public int getIndex(String uri, String localName) {
        return attrs.getIndex(uri, localName);
    }

    @Override
    public int getIndex(String qName) {
        return attrs.getIndex(qName);
    }

    @Override
    public String getType(String uri, String localName) {
        return attrs.getType(uri, localName);
    }

    @Override
    public String getType(String qName) {
        return attrs.getType(qName);
    }

    @Override
    public String getValue(String uri, String localName) {
        return attrs.getValue(uri, localName);
    }

    @Override
    public String getValue(String qName) {
        return attrs.getValue(qName);
    }
}
