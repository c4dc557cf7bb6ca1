package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** J25: an XML command the caller wrote goes to the server as it is. */
class RawXmlTest {

    @Test
    void passThroughAsTextAndAsBytes() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = StandIn.login(session);
        try {
            String xml = "<gui sid=\"" + sid.substring(0, 32) + "\"/>";
            IntWrapper status = new IntWrapper();
            String reply = session.sendXMLCommand(xml, sid, status, new StringWrapper());
            assertTrue(reply.contains(StandIn.USER), reply);

            byte[] bytes = session.sendBinaryXMLCommand(xml, sid, new IntWrapper(), new StringWrapper());
            assertTrue(new String(bytes, StandardCharsets.UTF_16LE).contains(StandIn.USER));
        } finally {
            session.CloseSession(sid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        }
    }

    @Test
    void anUnknownCommandIsAnError() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = StandIn.login(session);
        try {
            IntWrapper status = new IntWrapper();
            StringWrapper error = new StringWrapper();
            assertThrows(MSTRWebAPIException.class, () -> session.sendXMLCommand("<no_such_tag/>", sid, status, error));
        } finally {
            session.CloseSession(sid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        }
    }
}
