/*
 * Tests that a push notification about a document and an e-mail reach a user, and that refused
 * requests come back as MSTRWebAPIException with a code or a message. setUp reads the logged-in
 * user's id from the privilege XML, and every test builds its push request through the
 * notification helper. The helper always names the same document, so a pushed reply can be checked
 * for that document's id. The session and sid come from LoggedInTest.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.webapi.paramsobject.PushNotification;
import com.ralrerix.webapi.paramsobject.PushNotificationElement;
import com.ralrerix.webapi.paramsobject.PushNotificationPayload;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A push notification about a document, and an e-mail, to users. */
class NotificationTest extends LoggedInTest {
    private String userId;

    @BeforeEach
    void setUp() throws Exception {
        // The id is the first uid attribute of 32 uppercase hex digits; assertTrue(find()) fails
        // setup at once rather than letting group(1) throw IllegalStateException on no match.
        Matcher uid = Pattern.compile("uid=\"([0-9A-F]{32})\"").matcher(session.GetUserPrivilegeXML(sid));
        assertTrue(uid.find());
        userId = uid.group(1);
    }

    @Test
    void pushANotificationAndSendAnEmail() throws Exception {
        String documentId = StandIn.objectId(session, sid, "Documents", "Regional Overview");
        IDSSXMLObjectServer objects = session.getObjectServer();

        String pushed = objects.PushNotification(sid, notification(List.of(userId), "New comment", Map.of("comment_id", "7")));
        // The reply carries the document as a doc attribute and each recipient as a u element, so
        // these two checks show both ids reached the server.
        assertTrue(pushed.contains("doc=\"" + documentId + "\""), pushed);
        assertTrue(pushed.contains("<u id=\"" + userId + "\""), pushed);

        String mailed = objects.SendEmail(sid, List.of(userId), 1, "Revenue & costs", "See the overview.", null, null, null, false);
        // The ampersand in the subject comes back as &amp;, so the reply is XML with escaped
        // attributes; this send has one recipient and the reply must carry cn="1".
        assertTrue(mailed.contains("subject=\"Revenue &amp; costs\""), mailed);
        assertTrue(mailed.contains("cn=\"1\""), mailed);
    }

    @Test
    void anUnknownRecipientIsReportedAsNotFound() throws Exception {
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, () -> session.getObjectServer()
                .PushNotification(sid, notification(List.of(userId, "0123456789ABCDEF0123456789ABCDEF"), "New comment", null)));
        assertEquals(0x80070057, e.getErrorCode());
        assertEquals("At least one user was not found in the metadata", e.getMessage());
    }

    @Test
    void incompleteRequestsAreRefusedBeforeSending() throws Exception {
        IDSSXMLObjectServer objects = session.getObjectServer();
        // Four incomplete requests each throw, and only a fragment of each message is checked: an
        // empty user list, an empty title (the helper always sends an empty body), an e-mail with
        // empty subject and content, and an e-mail with no users.
        assertTrue(assertThrows(MSTRWebAPIException.class, () -> objects.PushNotification(sid, notification(List.of(), "t", null)))
                .getMessage().contains("at least one user or group id"));
        assertTrue(assertThrows(MSTRWebAPIException.class, () -> objects.PushNotification(sid, notification(List.of(userId), "", null)))
                .getMessage().contains("a title or a body"));
        assertTrue(assertThrows(MSTRWebAPIException.class, () -> objects.SendEmail(sid, List.of(userId), 1, "", "", "", "", Map.of(), false))
                .getMessage().contains("at least an email content or subject"));
        assertTrue(assertThrows(MSTRWebAPIException.class, () -> objects.SendEmail(sid, List.of(), 1, "subject", "", null, null, null, false))
                .getMessage().contains("at least one user or group id"));
    }

    private PushNotification notification(List<String> users, String title, Map<String, String> data) throws Exception {
        // The document is looked up again on every call, so each notification names "Regional
        // Overview" in Documents.
        String documentId = StandIn.objectId(session, sid, "Documents", "Regional Overview");
        PushNotificationElement element = new PushNotificationElement(title, "", "icon.png");
        // The data map may be null, as two of the tests pass it; the other payload values are the
        // same for every notification.
        return new PushNotification(1, users, documentId, new PushNotificationPayload(element, data, "high", "comments", "3600", null));
    }
}
