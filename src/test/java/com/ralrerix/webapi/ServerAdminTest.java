/*
 * Drives the server admin interface with LoggedInTest's session and sid: one test runs a report,
 * finds and kills its job, then looks for the session among user connections, and the other checks
 * ManipulateCaches with and without a message-id wrapper.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs, user connections, caches, statistics, load balancing and busy status. */
class ServerAdminTest extends LoggedInTest {
    @Test
    void monitorAndKillAJob() throws Exception {
        IDSSXMLServerAdmin admin = session.getServerAdmin();
        StringWrapper messageId = new StringWrapper();
        session.getReportServer().Execute(sid, StandIn.objectId(session, sid, "Reports", "Revenue by Region"), 0, 0, "", "", "", "", "", messageId, new IntWrapper());
        // The job list carries jid before mid on each job; the pattern captures the jid of the job
        // whose mid is the message id Execute just returned.
        Matcher job = Pattern.compile("jid=\"(\\d+)\" mid=\"" + messageId.getString() + "\"").matcher(admin.GetJobInfo(sid, 100, 0, null, null, null));
        assertTrue(job.find());
        assertTrue(admin.KillJobs(sid, job.group(1)).contains("n=\"1\""));
        assertFalse(admin.GetJobInfo(sid, 100, 0, null, null, null).contains(messageId.getString()));

        assertTrue(admin.GetUserConnectionInfo(sid, 100, 0, null, null, null).contains(sid.substring(0, 32)));
    }

    @Test
    void cacheTypeThreeRunsAsynchronouslyOnlyWithAWrapper() throws Exception {
        IDSSXMLServerAdmin admin = session.getServerAdmin();
        assertThrows(MSTRWebAPIException.class, () -> admin.ManipulateCaches(3, sid, "", 0, "<cube_op/>", true, null));
        StringWrapper messageId = new StringWrapper();
        // AdminHandler answers each cache command with an element named after its tag, here mcbs,
        // and adds a new message id only when async is 1.
        assertTrue(admin.ManipulateCaches(3, sid, "", 0, "<cube_op/>", true, messageId).startsWith("<mcbs"));
        assertTrue(messageId.getString().matches("[0-9A-F]{32}"), messageId.getString());
        assertTrue(admin.ManipulateCaches(2, sid, "", 0, "<dm_op/>", true, null).startsWith("<mdcs"));
    }
}
