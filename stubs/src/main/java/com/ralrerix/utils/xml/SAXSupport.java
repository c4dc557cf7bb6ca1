// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parsing of XML strings with a namespace-aware parser that resolves no external entities.
 */
public final class SAXSupport {

    private static final SAXSupport INSTANCE = new SAXSupport();

    private final SAXParserFactory factory;

    private SAXSupport() {
        factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        try {
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IllegalStateException("SAX parser does not support secure processing", e);
        }
    }

    public static SAXSupport getInstance() {
        return INSTANCE;
    }

    /**
     * Parses the XML string, reporting it to the handler.
     *
     * @throws SAXException if the text is not well-formed or the handler fails; a
     *         SAXSupportException if no parser can be created
     */
    public void parse(String xml, DefaultHandler handler) throws SAXException {
        SAXParser parser;
        try {
            synchronized (factory) {
                parser = factory.newSAXParser();
            }
        } catch (ParserConfigurationException e) {
            throw new SAXSupportException(e);
        }
        try {
            parser.parse(new InputSource(new StringReader(xml)), handler);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
