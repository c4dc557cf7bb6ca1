/*
 * Reads attribute elements and a hierarchy through the element server of a freshly logged-in
 * session, closing it in finally. One test fetches a page of the Zone attribute's elements and
 * counts them. The other reads a hierarchy, then checks that a request with an attribute the
 * server rejects fails with its code.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Attribute elements and hierarchies. */
class ElementsTest {
    /**
     * Attribute id used only for the failing hierarchy request below.
     */
    private static final String ATTRIBUTE = "8D679D4B11D3E4981000E787EC6DE8A4";

    @Test
    void getAPageOfElements() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = StandIn.login(session);
        try {
            String zone = StandIn.objectId(session, sid, "Attributes", "Zone");
            String page = session.getElementServer().GetElements(sid, zone, "", "", "", "", 0, 3, 2);
            assertTrue(page.contains("atid=\"" + zone + "\""), page);
            // Splitting on "<e " gives one piece per element plus the text before the first one.
            // Two elements therefore give three pieces, and a count of 2.
            assertEquals(2, page.split("<e ").length - 1, page);
            assertTrue(page.contains("disp_n=\"Northeast\"") && page.contains("disp_n=\"Northwest\""), page);
        } finally {
            session.CloseSession(sid, 0);
        }
    }

    /** ghe sends atid only when given; an unknown attribute comes back as the server's failure with its code. */
    @Test
    void hierarchyAndFailures() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = StandIn.login(session);
        IDSSXMLElementServer elements = session.getElementServer();
        try {
            String h = elements.GetHierarchy(sid, "DIM1", null, "", 0, 2, 3);
            // With a null attribute id the reply shows an empty atid. Six elements are expected at
            // level 2.
            assertTrue(h.contains("atid=\"\"") && h.contains("lv=\"2\""), h);
            assertEquals(6, h.split("<e ").length - 1, h);
            MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, () -> elements.GetHierarchy(sid, "DIM1", ATTRIBUTE, "", 0, 1, 1));
            assertEquals(-2147216373, e.getErrorCode());
        } finally {
            session.CloseSession(sid, 0);
        }
    }
}
