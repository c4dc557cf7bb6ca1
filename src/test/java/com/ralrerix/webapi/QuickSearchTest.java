/*
 * Sends a synchronous quick search to host A of a two-node cluster and checks that the answer
 * holds matches from projects on both nodes and that paging is applied after the results are
 * merged. Each test starts and closes its own TwoNodes pair with try-with-resources.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.webapi.paramsobject.SynchronousQuickSearch;

import org.junit.jupiter.api.Test;

/** A quick search fanned out over the two members of a cluster and merged by score. */
class QuickSearchTest {

    @Test
    void searchReachesTheProjectsOfBothNodes() throws Exception {
        try (TwoNodes pair = TwoNodes.start(false)) {
            String sid = pair.login(pair.hostA);
            SynchronousQuickSearch request = new SynchronousQuickSearch.Builder()
                    .sessionID(sid).quickSearchCmd(2).namePattern("Re").startObject(0).count(-1).build();

            String xml = pair.session(pair.hostA).getObjectServer().SynchronousQuickSearchEx(request).getStringData();
            // cc holds 8 for the whole result, and projectId elements from both projects appear.
            assertTrue(xml.contains("<cc>8</cc>"), xml);
            assertTrue(xml.contains("<projectId>" + TwoNodes.TUTORIAL), xml);
            assertTrue(xml.contains("<projectId>" + TwoNodes.SALES), xml);
        }
    }

    @Test
    void theMergedResultIsPagedAfterSortingByScore() throws Exception {
        try (TwoNodes pair = TwoNodes.start(false)) {
            String sid = pair.login(pair.hostA);
            // Start 6 with count 2 asks for the last two of the eight matches; both must be Top
            // Regions, which holds only if paging runs on the merged list after sorting by score.
            SynchronousQuickSearch request = new SynchronousQuickSearch.Builder()
                    .sessionID(sid).quickSearchCmd(2).namePattern("Re").startObject(6).count(2).build();

            String xml = pair.session(pair.hostA).getObjectServer().SynchronousQuickSearchEx(request).getStringData();
            assertTrue(xml.contains("<cn>2</cn>"), xml);
            // The -1 limit keeps trailing empty strings, so pieces minus one counts occurrences
            // even when the name ends the reply.
            assertEquals(2, xml.split("<name>Top Regions</name>", -1).length - 1, xml);
        }
    }
}
