// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * Walks a regional options (REGISTRY) document for a RegionalOptionsVisitor.
 * <p>
 * The document format is assumed, as no description of it is available: the root element (for
 * example reg_opt) names the registry, taken from its "n" attribute or else its element name;
 * each element named display, messages, metadata, number or warehouse (any case) carries a
 * locale id in its "lcid" attribute or else as its text, and is reported to the matching
 * callback. Values that are not integers are skipped.
 */
public final class RegionalOptionsVisitorHandler extends AbstractHandler {

    private final RegionalOptionsVisitor visitor;

    private RegionalOptionsVisitorHandler(RegionalOptionsVisitor visitor) {
        this.visitor = visitor;
    }

    /**
     * Parses the document and reports it to the visitor; no document (null) reports nothing.
     *
     * @throws SAXException if the document is not well-formed
     */
    public static void visit(String regionalOptions, RegionalOptionsVisitor visitor) throws SAXException {
        if (regionalOptions == null) {
            return;
        }
        SAXSupport.getInstance().parse(regionalOptions, new RegionalOptionsVisitorHandler(visitor));
    }

    /** The "lcid" attribute of each open element, "" when it has none. */
    private final Deque<String> lcidAttributes = new ArrayDeque<>();

    @Override
    protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) {
        if (depth == 1) {
            visitor.onStart(attrs.getStrValue("n", localName));
        }
        lcidAttributes.push(attrs.getStrValue("lcid", ""));
    }

    @Override
    protected void doEndElement(String uri, String localName, String qName) {
        if (depth > 1) {
            String lcidAttribute = lcidAttributes.peek();
            report(localName.toLowerCase(Locale.ROOT), lcidAttribute.isEmpty() ? getText() : lcidAttribute);
        }
        lcidAttributes.poll();
        if (depth == 1) {
            visitor.onEnd();
        }
    }

    private void report(String kind, String value) {
        int lcid;
        try {
            lcid = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return;
        }
        switch (kind) {
        case "display":
            visitor.onDisplay(lcid);
            break;
        case "messages":
            visitor.onMessages(lcid);
            break;
        case "metadata":
            visitor.onMetadata(lcid);
            break;
        case "number":
            visitor.onNumber(lcid);
            break;
        case "warehouse":
            visitor.onWarehouse(lcid);
            break;
        default:
            break;
        }
    }
}
