/*
 * Sends a content bundle update to each project session of a cluster, giving each project its own
 * request body, and merges the operations the projects report into one JSON object. execute passes
 * the client's project ids and project requests to an UpdateContentConsolidator, which
 * ACMDistributor.runSession drives from the master session id. For each session,
 * getProjectRequestBody resolves the project and picks its body; remoteCall skips sessions that
 * get no body, sends the body, marks the project done in a shared completion map and returns the
 * response. Every element of each response's "operations" array is appended to fullJsonArray,
 * which getConsolidatedStringData wraps back under the same key.
 */
package com.ralrerix.webapi.restApi.contentbundle;

import com.google.common.collect.Sets;
import com.ralrerix.utils.HttpUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMConsolidator;
import com.ralrerix.webapi.ACMDestination;
import com.ralrerix.webapi.ACMDistributor;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.restApi.IServerRestClientCluster;
import com.ralrerix.webapi.restApi.IServerRestClientClusterBase;
import com.ralrerix.webapi.restApi.Log;
import com.ralrerix.webapi.restApi.MSTRRestAPIException;
import com.ralrerix.webapi.restApi.SimpleResponseWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContentBundleCluster implements IServerRestClientClusterBase {

    @Override
    public IDSSXMLObjectServer.StringFormatAndErrorData execute(IServerRestClientCluster client) throws MSTRWebAPIException {
        // Copying into a set drops duplicate project ids; the same set is given to the
        // consolidator and to runSession.
        HashSet<String> projectIds = Sets.newHashSet(client.getProjectIds());
        UpdateContentConsolidator consolidator = new UpdateContentConsolidator(projectIds,
                client, client.getProjectRequests());
        return ACMDistributor.runSession(
                client.getMasterSessionId(), consolidator, projectIds
        );
    }

    private class UpdateContentConsolidator
            implements ACMConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> {

        /**
         * Collects the operation objects of every response; it is wrapped into an object only when
         * the result is read.
         */
        JSONArray fullJsonArray;
        /**
         * Used both to read each response's array and to name the array in the merged result.
         */
        private final String jsonReturnHeader = "operations";
        private final Set<String> projectIdsUnique;
        private final IServerRestClientCluster client;
        /**
         * Own copy of the client's request list, so later changes to that list do not affect which
         * bodies are sent.
         */
        private final List<ProjectRequest> requests;
        /** <projectId, isCompleted> */
        private ConcurrentHashMap<String, Boolean> projectIdsRequested;

        private UpdateContentConsolidator(Set<String> projectIds, IServerRestClientCluster client,
                List<ProjectRequest> projectRequests) {
            fullJsonArray = new JSONArray();

            this.projectIdsUnique = new HashSet<>();
            this.projectIdsUnique.addAll(projectIds);

            this.client = client;
            requests = new ArrayList<>();
            requests.addAll(projectRequests);

            // Completion flags per project: false until a request for that project has returned.
            projectIdsRequested = new ConcurrentHashMap<>();
            if (projectIdsRequested == null) {
                projectIdsRequested = new ConcurrentHashMap<>();
            } else {
                projectIdsRequested.clear();
            }

            /*mark here, to be used later in consolidating results*/
            for (String id : projectIds) {
                // Each accepted project starts as not done.
                projectIdsRequested.put(id, Boolean.FALSE);
            }
        }

        @Override
        public String remoteCall(ACMDestination.SessionTargetDestination destination, Collection<String> sessionIdsToForward)
                throws MSTRWebAPIException {
            // sessionIdsToForward is not used; only the destination's session id selects the
            // project and body.
            return remoteCall(destination.getSessionId());
        }

        /**
         * Returns "" for three cases that remoteCall treats as skip: the session has no project
         * id, no request names its project, or the project is already marked done; otherwise it
         * returns that project's request body.
         */
        private String getProjectRequestBody(IDSSXMLSessionId sessionIdUsingClusterSessionId) throws MSTRWebAPIException {
            IDSSXMLSessionId sessionIdUsingAugSessionId = ACMSessionIdResolver.resolveSessionId
                    (sessionIdUsingClusterSessionId.getAugmentedSessionId());
            if (sessionIdUsingAugSessionId.hasSSProjectId()) {

                String projectId = sessionIdUsingAugSessionId.getSSProjectId();
                // If several requests share a project id, findAny does not fix which body is
                // picked.
                ProjectRequest projectRequest = requests.
                        stream().
                        filter(pr -> projectId.equals(pr.getProjectId())).
                        findAny().
                        orElse(null);

                if (projectRequest == null) {
                    return "";
                }

                if (projectIdsRequested.get(projectId)) {
                    return "";
                }

                return projectRequest.getRequestBody();
            }
            return "";
        }

        private String remoteCall(IDSSXMLSessionId sessionIdUsingClusterSessionId) throws MSTRWebAPIException {
            try {
                String projectRequestBody = getProjectRequestBody(sessionIdUsingClusterSessionId);

                // An empty body, whether skipped or supplied empty by the request, sends nothing
                // and returns "", which startConsolidation ignores.
                if (StringUtils.isEmpty(projectRequestBody)) {
                    return "";
                }

                SimpleResponseWrapper responseWrapper =
                        client.build(sessionIdUsingClusterSessionId, projectRequestBody).execute();

                // mark the project as done so it is not requested again
                IDSSXMLSessionId sessionIdUsingAugSessionId = ACMSessionIdResolver.resolveSessionId(sessionIdUsingClusterSessionId
                        .getAugmentedSessionId());
                // The session is resolved again here because getProjectRequestBody keeps its
                // result local; marking happens before the status check, so a project with a
                // non-2xx response still counts as done.
                if (sessionIdUsingAugSessionId.hasSSProjectId()) {
                    // replace swaps only FALSE to TRUE, so a project already marked stays marked
                    // and later sessions for it are skipped.
                    projectIdsRequested.replace(sessionIdUsingAugSessionId.getSSProjectId(), Boolean.FALSE, Boolean.TRUE);
                }

                // A missing response is passed back to the distributor as null instead of raising
                // an error.
                if (responseWrapper == null) {
                    return null;
                }

                int status = responseWrapper.getStatusCode();
                String json = responseWrapper.getBody();
                // For example, status 500 throws MSTRRestAPIException with the body and 500, which
                // the first catch logs and rethrows unchanged.
                if (!HttpUtils.is2xxSuccessful(status)) {
                    throw new MSTRRestAPIException(json, status);
                }

                return json;
            } catch (MSTRWebAPIException mstrWApiException) {
                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                        StringUtils.getCurrentMethodName(), "EXCEPTION", mstrWApiException);
                throw mstrWApiException;
            } catch (Exception e) {
                // Any other failure is logged and wrapped, so callers see only MSTRWebAPIException
                // types.
                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                        StringUtils.getCurrentMethodName(), "EXCEPTION", e);
                throw new MSTRRestAPIException(e);
            }
        }

        public void startConsolidation(String json) throws MSTRWebAPIException {
            if (StringUtils.isNotEmpty(json)) {
                try {
                    // The body must be an object holding an "operations" array of objects, or a
                    // JSONException is thrown; for example, {"operations":[{"x":1}]} then
                    // {"operations":[{"y":2}]} leave fullJsonArray as [{"x":1},{"y":2}].
                    JSONArray operationsJsonArray = new JSONObject(json).getJSONArray(jsonReturnHeader);
                    for (int i = 0; i < operationsJsonArray.length(); i++) {
                        JSONObject jsonObject = operationsJsonArray.getJSONObject(i);
                        fullJsonArray.put(jsonObject);
                    }
                } catch (JSONException je) {
                    // Parse or shape failures are logged and rethrown as MSTRRestAPIException.
                    Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                            StringUtils.getCurrentMethodName(), "EXCEPTION", je);
                    throw new MSTRRestAPIException(je);
                }
            }
        }

        @Override
        public void addToConsolidation(String json) throws MSTRWebAPIException {
             // The first and later responses use the same merge, so no response is treated
             // specially.
             startConsolidation(json);
        }

        @Override
        public String getConsolidatedStringData() throws MSTRWebAPIException {
            // A new wrapper is built on each call; with nothing collected the result is
            // {"operations":[]}.
            JSONObject fullJsonObject = new JSONObject();
            fullJsonObject.put(jsonReturnHeader, fullJsonArray);
            return fullJsonObject.toString();
        }

        @Override
        public SESSION_MODE getSessionMode() {
            return SESSION_MODE.USE_PROJECT_SESSIONS;
        }

        @Override
        public STRING_DATA_FORMAT getResultStringDataFormat() {
            return STRING_DATA_FORMAT.JSON;
        }
    }
}
