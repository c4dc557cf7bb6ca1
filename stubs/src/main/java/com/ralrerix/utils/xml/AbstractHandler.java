// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.xml;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler base. Subclasses override doStartElement and doEndElement; depth is the depth of the
 * current element in both hooks (the root is 1), and getText() gives the trimmed character data
 * of the current element read so far (all of it in doEndElement).
 */
public abstract class AbstractHandler extends DefaultHandler {

    /** Depth of the current element; 0 outside the root. */
    protected int depth;

    private final Deque<StringBuilder> texts = new ArrayDeque<>();

    protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
    }

    protected void doEndElement(String uri, String localName, String qName) throws Exception {
    }

    /**
     * Returns the trimmed character data directly inside the current element; "" outside any
     * element.
     */
    protected String getText() {
        StringBuilder text = texts.peek();
        return text == null ? "" : text.toString().trim();
    }

    @Override
    public void startDocument() throws SAXException {
        depth = 0;
        texts.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        depth++;
        texts.push(new StringBuilder());
        try {
            doStartElement(uri, localName, qName, new AttributesXtImpl(attributes));
        } catch (SAXException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            doEndElement(uri, localName, qName);
        } catch (SAXException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        } finally {
            texts.poll();
            depth--;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        StringBuilder text = texts.peek();
        if (text != null) {
            text.append(ch, start, length);
        }
    }
}
