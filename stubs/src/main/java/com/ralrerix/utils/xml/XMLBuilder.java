// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.xml;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Streaming XML writer. addChild opens an element under the open one, attributes follow right
 * after addChild, closeElement closes the innermost open element (so the next addChild makes a
 * sibling) and closeAll closes all. Attribute values and text are escaped. An element closed
 * with no content is written as an empty-element tag.
 */
public class XMLBuilder {

    private final StringBuilder buffer = new StringBuilder();
    private final Deque<String> open = new ArrayDeque<>();
    /** True while the start tag of the innermost element still lacks its closing '>'. */
    private boolean startTagOpen;

    public XMLBuilder() {
    }

    public void addChild(String name) {
        finishStartTag();
        buffer.append('<').append(name);
        open.push(name);
        startTagOpen = true;
    }

    /**
     * Adds an attribute to the element just opened; a null value is written as empty.
     *
     * @throws IllegalStateException if content has already been added to the element
     */
    public void addAttribute(String name, String value) {
        if (!startTagOpen) {
            throw new IllegalStateException("No open start tag for attribute " + name);
        }
        buffer.append(' ').append(name).append("=\"");
        appendAttributeValue(value == null ? "" : value);
        buffer.append('"');
    }

    public void addAttribute(String name, int value) {
        addAttribute(name, String.valueOf(value));
    }

    /**
     * Adds escaped character data to the open element; null adds nothing.
     */
    public void addText(String text) {
        if (text == null) {
            return;
        }
        finishStartTag();
        buffer.append(XMLUtils.escapeString(text));
    }

    /**
     * Closes the innermost open element.
     *
     * @throws IllegalStateException if no element is open
     */
    public void closeElement() {
        if (open.isEmpty()) {
            throw new IllegalStateException("No open element to close");
        }
        String name = open.pop();
        if (startTagOpen) {
            buffer.append("/>");
            startTagOpen = false;
        } else {
            buffer.append("</").append(name).append('>');
        }
    }

    public void closeAll() {
        while (!open.isEmpty()) {
            closeElement();
        }
    }

    /**
     * Returns the buffer holding the XML written so far.
     */
    public StringBuilder getBuffer() {
        return buffer;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    private void finishStartTag() {
        if (startTagOpen) {
            buffer.append('>');
            startTagOpen = false;
        }
    }

    /**
     * Escapes as XMLUtils.escapeString does, and also writes tab, newline and carriage return as
     * character references so attribute-value normalisation keeps them.
     */
    private void appendAttributeValue(String value) {
        String escaped = XMLUtils.escapeString(value);
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            switch (c) {
            case '\t':
                buffer.append("&#x09;");
                break;
            case '\n':
                buffer.append("&#x0A;");
                break;
            case '\r':
                buffer.append("&#x0D;");
                break;
            default:
                buffer.append(c);
            }
        }
    }
}
