/*
 * Tests REST calls made with IServerRestClientBuilder for a session, how refusals reach the
 * caller, and content bundles updated and read across projects by UpdateContentBundleCluster and
 * GetContentBundleCluster. The helpers share one pattern: get asserts status 200 and parses the
 * body, projectId and findReport look up ids through it, createBundle posts a new bundle, contents
 * builds the cluster client for a bundle's contents over given projects, and add builds one
 * addElements patch for a project. Bundle names end in System.nanoTime() so repeated runs get new
 * names.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.webapi.IDSSXMLObjectServer.StringFormatAndErrorData;
import com.ralrerix.webapi.restApi.IServerRestClientBuilder;
import com.ralrerix.webapi.restApi.IServerRestClientCluster;
import com.ralrerix.webapi.restApi.MSTRRestAPIException;
import com.ralrerix.webapi.restApi.MethodTypes;
import com.ralrerix.webapi.restApi.SimpleResponseWrapper;
import com.ralrerix.webapi.restApi.contentbundle.GetContentBundleCluster;
import com.ralrerix.webapi.restApi.contentbundle.ProjectRequest;
import com.ralrerix.webapi.restApi.contentbundle.UpdateContentBundleCluster;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** REST calls to the server for a session, and content bundles over the projects of the cluster. */
class RestApiTest {
    /**
     * The content bundle tests log in under this name with an empty password.
     */
    private static final String ADMIN = "administrator";

    @Test
    void callsTheRestApiAsTheSessionInItsProject() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = StandIn.login(session);
        try {
            // The first entry of the sessions array is taken as this session.
            JSONObject me = get(sid, "/sessions").getJSONArray("sessions").getJSONObject(0);
            assertEquals(StandIn.USER, me.getString("login"));
            assertEquals(projectId(sid, StandIn.PROJECT), me.getString("projectId"));
        } finally {
            session.CloseSession(sid, 0);
        }
    }

    @Test
    void refusalsReachTheCaller() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = StandIn.login(session);
        // Closing first makes the request carry a session id the server no longer knows.
        session.CloseSession(sid, 0);
        // the server's refusal of a closed session comes back as status and JSON error body
        try (SimpleResponseWrapper r = new IServerRestClientBuilder().sessionId(sid).relativeUrl("sessions").build().execute()) {
            assertEquals(401, r.getStatusCode());
            JSONObject error = new JSONObject(r.getBody());
            assertTrue(error.getString("errorMessage").contains("not valid"));
            assertEquals(-2147209051, error.getInt("iServerErrorCode"));
        }
        // with no session the node given is asked, and refuses the call that carries none
        IDSSXMLClusterNode node = DSSXMLClassFactory.getAdminInstance().FindClusterNode(StandIn.server().getHost(), StandIn.server().getPort());
        try (SimpleResponseWrapper r = new IServerRestClientBuilder().sessionId("").server(node).relativeUrl("sessions").build().execute()) {
            assertEquals(401, r.getStatusCode());
        }
        // build throws IllegalArgumentException without a relative URL, and also for one holding a
        // backslash.
        assertThrows(IllegalArgumentException.class, () -> new IServerRestClientBuilder().sessionId(sid).build());
        assertThrows(IllegalArgumentException.class, () -> new IServerRestClientBuilder().sessionId(sid).relativeUrl("a\\b").build());
    }

    @Test
    void contentBundlesAcrossTheNodesOfACluster() throws Exception {
        // node A carries Tutorial, node B Sales; each node answers REST at a base URL of its own
        try (TwoNodes nodes = TwoNodes.start(false)) {
            IDSSXMLServerSession session = nodes.session(nodes.hostA);
            String tutorialSid = session.CreateSession(ADMIN, "", "", StandIn.PROJECT, StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0);
            String salesSid = session.CreateSession(ADMIN, "", "", "Sales", StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0);
            try {
                String tutorial = TwoNodes.TUTORIAL, sales = TwoNodes.SALES;
                String bundle = createBundle(tutorialSid, "Regional " + System.nanoTime());
                // findReport searches in the session's project, so each report id comes from its
                // own project.
                String tutorialReport = findReport(tutorialSid), salesReport = findReport(salesSid);

                // Only tutorialSid goes to the cluster client, yet both projects are updated.
                StringFormatAndErrorData updated = new UpdateContentBundleCluster().execute(contents(tutorialSid, bundle, tutorial, sales)
                    .methodTypes(MethodTypes.PATCH)
                    .projectRequests(List.of(add(tutorial, tutorialReport), add(sales, salesReport))));
                // getExceptions maps failed calls; empty means both answered, and operations holds
                // one entry per answered project.
                assertTrue(updated.getExceptions().isEmpty(), updated.getExceptions().toString());
                assertEquals(2, new JSONObject(updated.getStringData()).getJSONArray("operations").length());

                // The GET answer is a JSON object keyed by project id, each holding that project's
                // contents.
                JSONObject byProject = new JSONObject(new GetContentBundleCluster().execute(contents(tutorialSid, bundle, tutorial, sales)).getStringData());
                assertEquals(tutorialReport, byProject.getJSONArray(tutorial).getJSONObject(0).getString("id"));
                assertEquals(salesReport, byProject.getJSONArray(sales).getJSONObject(0).getString("id"));
            } finally {
                session.CloseSession(tutorialSid, 0);
                session.CloseSession(salesSid, 0);
            }
        }
    }

    @Test
    void contentBundleRules() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = session.CreateSession(ADMIN, "", "", StandIn.PROJECT, StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0);
        try {
            String tutorial = projectId(sid, StandIn.PROJECT), sales = projectId(sid, "Sales");
            String bundle = createBundle(sid, "Rules " + System.nanoTime());
            String tutorialReport = findReport(sid);

            // a project without a request gets no call; duplicate project ids are called once
            StringFormatAndErrorData updated = new UpdateContentBundleCluster().execute(contents(sid, bundle, tutorial, sales, tutorial)
                .methodTypes(MethodTypes.PATCH).projectRequests(List.of(add(tutorial, tutorialReport))));
            JSONArray operations = new JSONObject(updated.getStringData()).getJSONArray("operations");
            assertEquals(1, operations.length());
            assertEquals("/" + tutorial, operations.getJSONObject(0).getString("path"));

            // a project the server refuses comes back as its exception, the others still answer
            updated = new UpdateContentBundleCluster().execute(contents(sid, bundle, tutorial, sales)
                .methodTypes(MethodTypes.PATCH).projectRequests(List.of(add(tutorial, tutorialReport), add(sales, tutorialReport))));
            assertEquals(1, new JSONObject(updated.getStringData()).getJSONArray("operations").length());
            // The one exception is taken from the map's values; its key is not checked.
            MSTRWebAPIException refused = updated.getExceptions().values().iterator().next();
            assertInstanceOf(MSTRRestAPIException.class, refused);
            assertEquals(400, refused.getErrorCode());
            assertTrue(new JSONObject(refused.getMessage()).getString("errorMessage").contains("not in project"));

            JSONObject byProject = new JSONObject(new GetContentBundleCluster().execute(contents(sid, bundle, tutorial, sales)).getStringData());
            // Tutorial holds one element although its report was added twice.
            assertEquals(1, byProject.getJSONArray(tutorial).length());
            assertTrue(byProject.getJSONArray(sales).isEmpty());

            // For an unknown bundle the data is an empty object and the exception has code 404.
            StringFormatAndErrorData missing = new GetContentBundleCluster().execute(contents(sid, "0123456789ABCDEF0123456789ABCDEF", tutorial));
            assertEquals("{}", missing.getStringData());
            assertEquals(404, missing.getExceptions().values().iterator().next().getErrorCode());
        } finally {
            session.CloseSession(sid, 0);
        }
    }

    private static JSONObject get(String sid, String relativeUrl) throws MSTRWebAPIException, IOException {
        // The relative URL is also the assertion message; the response closes only after its body
        // has been parsed.
        try (SimpleResponseWrapper r = new IServerRestClientBuilder().sessionId(sid).relativeUrl(relativeUrl).build().execute()) {
            assertEquals(200, r.getStatusCode(), relativeUrl);
            return new JSONObject(r.getBody());
        }
    }

    private static String projectId(String sid, String name) throws MSTRWebAPIException, IOException {
        // Goes through the projects in order and returns the first id whose name matches; no match
        // fails the test with AssertionError.
        for (Object p : get(sid, "projects").getJSONArray("projects"))
            if (((JSONObject) p).getString("name").equals(name))
                return ((JSONObject) p).getString("id");
        throw new AssertionError("no project " + name);
    }

    private static String findReport(String sid) throws MSTRWebAPIException, IOException {
        // The first hit of a name search for Revenue; an empty result throws JSONException.
        return get(sid, "searches/results?name=Revenue").getJSONArray("result").getJSONObject(0).getString("id");
    }

    private static String createBundle(String sid, String name) throws MSTRWebAPIException, IOException {
        try (SimpleResponseWrapper r = new IServerRestClientBuilder().sessionId(sid).relativeUrl("contentBundles")
                .methodTypes(MethodTypes.POST).body(new JSONObject().put("name", name).toString()).build().execute()) {
            // A created bundle must answer 201, and its id comes from the body.
            assertEquals(201, r.getStatusCode());
            return new JSONObject(r.getBody()).getString("id");
        }
    }

    private static IServerRestClientCluster contents(String sid, String bundle, String... projectIds) {
        // List.of keeps the order and duplicates of the given ids and throws on a null one.
        return new IServerRestClientCluster().sessionId(sid).relativeUrl("contentBundles/" + bundle + "/contents").projectIds(List.of(projectIds));
    }

    private static ProjectRequest add(String projectId, String objectId) {
        // One operation adding a single object to path "/" + projectId; it is wrapped in an
        // operations array and paired with its project id in ProjectRequest.
        JSONObject op = new JSONObject().put("op", "addElements").put("path", "/" + projectId)
            .put("value", new JSONArray().put(new JSONObject().put("id", objectId)));
        return new ProjectRequest(projectId, new JSONObject().put("operations", new JSONArray().put(op)).toString());
    }
}
