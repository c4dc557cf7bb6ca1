package com.ralrerix.webapi.utils;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Small DOM helpers.
 */
public class XMLHelpers {

    private XMLHelpers() {
    }

    /**
     * Serializes the document to a string, without XML declaration.
     *
     * @throws IllegalStateException if the document cannot be serialized
     */
    public static String TransformDOMDocumentToString(Document document) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException("Cannot serialize XML document", e);
        }
    }

    /**
     * Copies node (with its subtree) into the document of parent and appends the copy to parent.
     */
    public static void addNodeFromOtherDocument(Node node, Element parent) {
        Node imported = parent.getOwnerDocument().importNode(node, true);
        parent.appendChild(imported);
    }
}
