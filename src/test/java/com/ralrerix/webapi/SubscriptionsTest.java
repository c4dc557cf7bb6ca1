/*
 * Works schedules, subscriptions and contacts through the session's schedule, subscription and
 * inbox servers. Before each test, setUp saves a fresh schedule under a name made unique by
 * System.nanoTime and finds its id in the schedule list, so each test has its own schedule on the
 * shared server. The id helper pulls a 32-digit hex id out of a reply by the literal text around
 * it and fails with the whole reply when the id is missing.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Schedules through getScheduleServer(), subscriptions and contacts through getSubscriptionServer(). */
class SubscriptionsTest extends LoggedInTest {
    private IDSSXMLScheduleServer schedules;
    private IDSSXMLSubscriptionServer subscriptions;
    private String scheduleId;

    @BeforeEach
    void setUp() throws Exception {
        schedules = session.getScheduleServer();
        subscriptions = session.getSubscriptionServer();
        String name = "Morning " + System.nanoTime();
        // The description holds an ampersand so that GetScheduleDetail can be checked for
        // returning it escaped as &amp;.
        schedules.saveScheduledMaintenance(sid, "", "<sch hr=\"6\" min=\"30\"/>", null, name, 0, false, "daily & early");
        scheduleId = id(schedules.GetSchedules(sid, "", 0, 0), "<sch id=\"", "\" n=\"" + name + "\"");
    }

    private static String id(String xml, String before, String after) {
        // before and after are quoted, so the quotes and = signs in them match literally; only the
        // id between them is a pattern.
        Matcher m = Pattern.compile(Pattern.quote(before) + "([0-9A-F]{32})" + Pattern.quote(after)).matcher(xml);
        assertTrue(m.find(), xml);
        return m.group(1);
    }

    @Test
    void aScheduleIsCreatedListedAndDeleted() throws Exception {
        String detail = schedules.GetScheduleDetail(sid, scheduleId);
        assertTrue(detail.contains("des=\"daily &amp; early\"") && detail.contains("<sch hr=\"6\" min=\"30\"/>"), detail);

        schedules.deleteScheduledMaintenance(sid, scheduleId, "", "", "", null, "", 0, false, "");
        assertFalse(schedules.GetSchedules(sid, "", 0, 0).contains(scheduleId));
        assertThrows(MSTRWebAPIException.class, () -> schedules.GetScheduleDetail(sid, scheduleId));
    }

    @Test
    void aSubscriptionIsSavedListedAndRemoved() throws Exception {
        String reportId = StandIn.objectId(session, sid, "Reports", "Revenue by Region");
        StringWrapper saved = new StringWrapper();
        // The new subscription's id comes back in the saved wrapper as a subscription_id
        // attribute.
        subscriptions.SaveSubscription(sid, "<sub n=\"Daily\" oid=\"" + reportId + "\" trigger_id=\"" + scheduleId + "\"/>", saved);
        String subId = id(saved.getString(), "subscription_id=\"", "\"");

        assertTrue(subscriptions.GetSubscriptions(sid, "", "", "", reportId, scheduleId, "", 1, -1).contains(subId));
        subscriptions.RemoveSubscription(sid, subId);
        // This uses a different GetSubscriptions overload; the removed id must be absent from its
        // list too.
        assertFalse(subscriptions.GetSubscriptions(sid, "", 1, -1, 0).contains(subId));
        assertThrows(MSTRWebAPIException.class, () -> subscriptions.GetSubscription(sid, subId));
    }

    @Test
    void anUnscheduledScheduleIsLeftOutOfEnabledTriggers() throws Exception {
        schedules.Unschedule(sid, scheduleId);
        // With true only enabled triggers are listed, so the unscheduled one drops out; with false
        // it is still listed.
        assertFalse(schedules.GetTriggers(sid, 0, true).contains(scheduleId));
        assertTrue(schedules.GetTriggers(sid, 0, false).contains(scheduleId));
    }

    @Test
    void runningAScheduleNowDeliversToTheInbox() throws Exception {
        String reportId = StandIn.objectId(session, sid, "Reports", "Revenue by Region");
        String mid = id(schedules.ScheduleNow(sid, scheduleId, reportId, 0, true, ""), "mid=\"", "\"");
        assertTrue(session.getInbox().GetInboxMessages(sid, 0, 1, -1, "").contains(mid));
    }

    @Test
    void contactsAreFoundByEscapedPatternAndStatus() throws Exception {
        String name = "Tom & Jerry " + System.nanoTime();
        // The contact is saved with the ampersand escaped in its XML but searched for by the raw
        // name, so the search must match the unescaped text.
        subscriptions.SaveContact(sid, "", "<ct n=\"" + name.replace("&", "&amp;") + "\"/>");
        String list = subscriptions.GetAllContacts(sid, 1, -1, 0, 0, 0, name, "", 0, 0, false);
        String contactId = id(list, "contact_id=\"", "\"");

        subscriptions.DisableContact(sid, contactId);
        // After DisableContact, status filter 1 leaves the contact out and filter 2 still returns
        // it.
        assertFalse(subscriptions.GetAllContacts(sid, 1, -1, 0, 0, 0, name, "", 0, 1, false).contains(contactId));
        assertTrue(subscriptions.GetAllContacts(sid, 1, -1, 0, 0, 0, name, "", 0, 2, false).contains(contactId));
        subscriptions.RemoveContact(sid, contactId);
        assertThrows(MSTRWebAPIException.class, () -> subscriptions.GetContact(sid, contactId, 0, false));
    }
}
