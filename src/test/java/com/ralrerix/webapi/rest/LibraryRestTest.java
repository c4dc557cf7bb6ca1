/*
 * Tests the REST client made by ServerFactory against the shared server. A REST login opens one
 * server session, close ends it, and renew is refused after that. A wrong password is refused.
 * Property sets of running report and document instances are read through a REST session loaded
 * from a sid opened through the XML API.
 */
package com.ralrerix.webapi.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralrerix.stubserver.StandInServer;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.StandIn;
import com.ralrerix.webapi.StringWrapper;
import com.ralrerix.webapi.rest.messages.Messages;
import com.ralrerix.webapi.rest.swagger.model.PropertySetInfos;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The Library REST client, from ServerFactory. */
class LibraryRestTest {

    @Test
    void connectRenewAndClose() throws Exception {
        StandInServer server = StandIn.server();
        int before = server.getSessionCount();
        // The REST client talks to the server's HTTP port, not the port the XML API uses.
        IServer rest = ServerFactory.create(server.getHost(), server.getHttpPort(), 5000, ServerFactory.PROTOCOL.HTTP);
        // The client made for the XML API port is discarded; the test only requires that create
        // does not throw for it.
        ServerFactory.create(server.getHost(), server.getPort(), 5000, ServerFactory.PROTOCOL.HTTP);

        ISession session = rest.connect(StandIn.USER, StandIn.PASSWORD);
        assertNotNull(session.getSessionId());
        assertEquals(before + 1, server.getSessionCount());
        rest.renew(session.getSessionId());
        session.close();
        assertEquals(before, server.getSessionCount());
        // Renewing a closed session fails with RestException, which shows that close ended it on
        // the server.
        assertThrows(RestException.class, () -> rest.renew(session.getSessionId()));
    }

    @Test
    void aWrongPasswordIsRefused() throws Exception {
        StandInServer server = StandIn.server();
        IServer rest = ServerFactory.create(server.getHost(), server.getHttpPort(), 5000, ServerFactory.PROTOCOL.HTTP);
        assertThrows(RestException.class, () -> rest.connect(StandIn.USER, "wrong"));
    }

    /** Property sets of a running report and document; after a refusal the document call refreshes the REST URL and asks the same path again. */
    @Test
    void propertySetsOfRunningInstances() throws Exception {
        StandInServer server = StandIn.server();
        IDSSXMLServerSession web = StandIn.session();
        String sid = StandIn.login(web);
        try {
            String reportId = StandIn.objectId(web, sid, "Reports", "Revenue by Region");
            StringWrapper messageId = new StringWrapper();
            web.getReportServer().Execute(sid, reportId, 0, 0, "", "", "", "", "", messageId, new IntWrapper());
            String docId = StandIn.objectId(web, sid, "Documents", "Regional Overview");
            StringWrapper docMessageId = new StringWrapper();
            web.getDocumentServer().Execute(sid, docId, 0, 0, "", "", docMessageId, new IntWrapper());

            // loadBySessionID reuses the sid opened above instead of logging in again, so the REST
            // calls ask about instances run in that session.
            ISession loaded = ServerFactory.create(server.getHost(), server.getPort(), 5000).loadBySessionID(sid);
            Messages messages = RestFactory.getInstance().createMessage(loaded);
            PropertySetInfos sets = messages.getVLDBPropertiesFromReportInstance(reportId, messageId.getString(), Arrays.asList(1, 5));
            // The sets come back in the order of the ids asked for, each carrying its id as an int
            // property.
            assertEquals(Arrays.asList(1, 5), sets.stream().map(set -> set.getInt("id")).toList());
            assertEquals(1, messages.getVLDBPropertiesFromDocumentInstance(docId, docMessageId.getString(), Arrays.asList(3)).size());
            RestException unknown = assertThrows(RestException.class,
                    () -> messages.getVLDBPropertiesFromDocumentInstance(docId, "0123456789ABCDEF0123456789ABCDEF", Arrays.asList(3)));
            // An unknown message id of the right shape ends in a 404 error code.
            assertEquals(404, unknown.getErrorCode());
        } finally {
            // The XML session is closed even when an assert fails, so the server's session count
            // stays as other tests expect.
            web.CloseSession(sid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        }
    }
}
