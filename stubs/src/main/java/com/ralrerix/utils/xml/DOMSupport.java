// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DOM parsing of XML strings with the factory of XMLUtils.newDocumentBuilderFactory().
 */
public final class DOMSupport {

    private DOMSupport() {
    }

    public static DOMSupport newInstance() {
        return new DOMSupport();
    }

    /**
     * Parses the XML string into a document.
     *
     * @throws XMLSupportException if the text is null or not well-formed, or no parser can be
     *         created
     */
    public Document parse(String xml) throws XMLSupportException {
        if (xml == null) {
            throw new XMLSupportException("No XML to parse");
        }
        try {
            DocumentBuilder builder = XMLUtils.newDocumentBuilderFactory().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new XMLSupportException("Failed to parse XML: " + e.getMessage(), e);
        }
    }
}
