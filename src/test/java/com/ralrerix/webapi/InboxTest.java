/*
 * Follows a report run's message through the history list of a per-test session. runReport
 * executes "Revenue by Region" and returns the message id. Each test then marks it read, removes
 * it, saves it again, renames it, filters for it or duplicates it, reading the list back with
 * GetInboxMessages after each step. The last test opens a second session as another user, who must
 * neither see the original nor remove the copy.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The inbox (history list) through getInbox(). */
class InboxTest extends LoggedInTest {
    private IDSSXMLInbox inbox;

    @BeforeEach
    void setUp() throws Exception {
        inbox = session.getInbox();
    }

    /**
     * Returns the message id the report server wrote into the wrapper. As the second test shows,
     * the new message is not yet counted as saved.
     */
    private String runReport() throws Exception {
        StringWrapper messageId = new StringWrapper();
        session.getReportServer().Execute(sid, StandIn.objectId(session, sid, "Reports", "Revenue by Region"), 0, 0, "", "", "", "", "",
            messageId, new IntWrapper());
        return messageId.getString();
    }

    @Test
    void aReportRunShowsInTheInboxIsReadAndDeleted() throws Exception {
        String mid = runReport();
        // The mid and the report's name must sit side by side, which ties this message to this
        // report.
        assertTrue(inbox.GetInboxMessages(sid, 0, 1, -1, "").contains("mid=\"" + mid + "\" n=\"Revenue by Region\""));

        inbox.SetMessageStatus(sid, mid);
        // The pattern allows other attributes between mid and rd but no closing bracket, so rd="1"
        // must belong to the same element as this mid.
        assertTrue(inbox.GetInboxMessages(sid, 0, 1, -1, "").matches(".*mid=\"" + mid + "\"[^>]* rd=\"1\".*"));

        inbox.RemoveInboxMessage(sid, mid, 0);
        assertFalse(inbox.GetInboxMessages(sid, 0, 1, -1, "").contains(mid));
        // Once removed, the message's results can no longer be fetched. Only a negative error code
        // is required, not a particular one.
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class,
            () -> session.getReportServer().GetExecutionResults(sid, mid, 0, "", "", -1, new IntWrapper()));
        assertTrue(e.getErrorCode() < 0);
    }

    @Test
    void removedFromInboxUntilSavedAgain() throws Exception {
        String mid = runReport();
        assertFalse(inbox.IsMessageSaved(sid, mid));
        inbox.RemoveFromInbox(sid, mid, 0);
        assertFalse(inbox.GetInboxMessages(sid, 0, 1, -1, "").contains(mid));

        inbox.SaveToInbox(sid, mid, 0, 0);
        assertTrue(inbox.IsMessageSaved(sid, mid));
        assertTrue(inbox.GetInboxMessages(sid, 0, 1, -1, "").contains(mid));
    }

    @Test
    void filterAndRenameAreEscapedAndApplied() throws Exception {
        String mid = runReport();
        inbox.UpdateMessageDisplayName(sid, mid, "Q1 <\"R&D\">");
        // The filter is passed already XML-escaped, while "a&b" is passed raw and must come back
        // escaped in fo. The display name set above must come back with its <, ", & and > escaped.
        String found = inbox.GetInboxMessages(sid, 0, 1, -1, "<f n=\"r&amp;d\"/>", "a&b");
        assertTrue(found.contains("mid=\"" + mid + "\" n=\"Q1 &lt;&quot;R&amp;D&quot;&gt;\""), found);
        assertTrue(found.contains("fo=\"a&amp;b\""), found);
        assertFalse(inbox.GetInboxMessages(sid, 0, 1, -1, "<f n=\"nothing like it\"/>").contains(mid));
    }

    @Test
    void aCopyIsSavedAndOtherUsersSeeNeither() throws Exception {
        String mid = runReport();
        // Pulls the 32-hex-digit mid out of the reply. If nothing matched, replaceAll would return
        // the whole reply and the IsMessageSaved checks would fail.
        String copy = inbox.DuplicateMessage(sid, mid).replaceAll(".*mid=\"([0-9A-F]{32})\".*", "$1");
        assertTrue(inbox.IsMessageSaved(sid, copy));
        assertFalse(inbox.IsMessageSaved(sid, mid));

        IDSSXMLServerSession other = StandIn.session();
        // A second user logs in to the same project with an empty password, in a separate session
        // object.
        String otherSid = other.CreateSession("administrator", "", "", StandIn.PROJECT, StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0);
        try {
            assertFalse(other.getInbox().GetInboxMessages(otherSid, 0, 1, -1, "").contains(mid));
            MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, () -> other.getInbox().RemoveInboxMessage(otherSid, copy, 0));
            assertTrue(e.getErrorCode() < 0);
        } finally {
            other.CloseSession(otherSid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        }
        // The other user's refused removal must leave the owner's copy saved.
        assertTrue(inbox.IsMessageSaved(sid, copy));
    }
}
