/*
 * Sends a hand-written XML command through the session as text and as bytes, checks that both
 * replies name the logged-in user, and closes the session in finally.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** An XML command the caller wrote goes to the server as it is. */
class RawXmlTest {

    @Test
    void passThroughAsTextAndAsBytes() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = StandIn.login(session);
        try {
            // Only the first 32 characters of the session id go into the gui element.
            String xml = "<gui sid=\"" + sid.substring(0, 32) + "\"/>";
            IntWrapper status = new IntWrapper();
            String reply = session.sendXMLCommand(xml, sid, status, new StringWrapper());
            assertTrue(reply.contains(StandIn.USER), reply);

            byte[] bytes = session.sendBinaryXMLCommand(xml, sid, new IntWrapper(), new StringWrapper());
            // The byte reply must contain the user name once decoded as UTF-16LE.
            assertTrue(new String(bytes, StandardCharsets.UTF_16LE).contains(StandIn.USER));
        } finally {
            session.CloseSession(sid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        }
    }
}
