// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Builds an XML fragment element by element. addChild opens an element inside the open one (or at
 * top level), addAttribute adds to the element just opened, closeElement closes the innermost
 * open element. Several top-level elements are allowed. Values are escaped.
 */
public class WebXMLBuilder {

    private final StringBuilder buffer = new StringBuilder();
    private final Deque<String> open = new ArrayDeque<>();
    private boolean startTagOpen;

    public WebXMLBuilder() {
    }

    public void addChild(String name) {
        finishStartTag();
        buffer.append('<').append(name);
        open.push(name);
        startTagOpen = true;
    }

    public void addAttribute(String name, String value) {
        if (!startTagOpen) {
            throw new IllegalStateException("No element open for attribute " + name);
        }
        buffer.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    public void addAttribute(String name, int value) {
        addAttribute(name, Integer.toString(value));
    }

    /**
     * Adds the element name holding the text value.
     */
    public void addValueTag(String name, String value) {
        finishStartTag();
        buffer.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    public void addValueTag(String name, int value) {
        addValueTag(name, Integer.toString(value));
    }

    public void closeElement() {
        String name = open.pop();
        if (startTagOpen) {
            buffer.append("/>");
            startTagOpen = false;
        } else {
            buffer.append("</").append(name).append('>');
        }
    }

    /**
     * The XML so far, with any still open elements closed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(buffer);
        boolean tagOpen = startTagOpen;
        for (Iterator<String> it = open.iterator(); it.hasNext();) {
            String name = it.next();
            if (tagOpen) {
                sb.append("/>");
                tagOpen = false;
            } else {
                sb.append("</").append(name).append('>');
            }
        }
        return sb.toString();
    }

    private void finishStartTag() {
        if (startTagOpen) {
            buffer.append('>');
            startTagOpen = false;
        }
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
