/*
 * Runs a content bundle read across a cluster's project sessions and merges the JSON the projects
 * return into one object. execute copies the client's project ids into a set, builds a
 * GetContentConsolidator from them, and hands the master session id, the consolidator and the same
 * set to ACMDistributor.runSession. The consolidator keeps a per-project completion map: every
 * project starts as not done, remoteCall skips sessions whose project is unknown or already done,
 * and marks the project done once the request returns. Each returned body goes through
 * addToConsolidation into fullJsonObject, which getConsolidatedStringData serializes as the
 * result.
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

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentBundleCluster implements IServerRestClientClusterBase {

    @Override
    public IDSSXMLObjectServer.StringFormatAndErrorData execute(IServerRestClientCluster client) throws MSTRWebAPIException {
        // Copying into a set drops duplicate project ids, and the same set is used both to build
        // the consolidator and to call runSession.
        HashSet<String> projectIds = Sets.newHashSet(client.getProjectIds());
        GetContentConsolidator consolidator = new GetContentConsolidator(projectIds, client);
        return ACMDistributor.runSession(
                client.getMasterSessionId(), consolidator, projectIds
        );
    }

    private class GetContentConsolidator
            implements ACMConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> {

        /**
         * Accumulator shared by every consolidation call; it starts as {} and grows as responses
         * are merged.
         */
        JSONObject fullJsonObject;
        /**
         * Own copy of the ids, so later changes to the caller's set do not change which projects
         * are accepted.
         */
        private final Set<String> projectIdsUnique;
        private final IServerRestClientCluster client;
        /** <projectId, isCompleted> */
        private ConcurrentHashMap<String, Boolean> projectIdsRequested;

        private GetContentConsolidator(Set<String> projectIds, IServerRestClientCluster client) {
            fullJsonObject = new JSONObject();

            this.projectIdsUnique = new HashSet<>();
            this.projectIdsUnique.addAll(projectIds);

            this.client = client;
            // ConcurrentHashMap gives atomic replace and lock-free reads of the completion flags.
            projectIdsRequested = new ConcurrentHashMap<>();
            if (projectIdsRequested != null) {
                projectIdsRequested.clear();
            } else {
                projectIdsRequested = new ConcurrentHashMap<>();
            }

            /*mark here, to be used later in consolidating results*/
            for (String id : projectIds) {
                // Every id in projectIdsUnique gets an entry here, so the get in remoteCall,
                // reached only after the contains check, finds a flag rather than null.
                projectIdsRequested.put(id, Boolean.FALSE);
            }
        }

        @Override
        public String remoteCall(ACMDestination.SessionTargetDestination destination, Collection<String> sessionIdsToForward)
                throws MSTRWebAPIException {
            // sessionIdsToForward is not used; only the destination's own session id decides the
            // request.
            return remoteCall(destination.getSessionId());
        }

        private String remoteCall(IDSSXMLSessionId sessionIdUsingClusterSessionId) throws MSTRWebAPIException {
            try {

                // The augmented session id is resolved to learn which project the session serves;
                // the original cluster session id is still the one used for the request.
                IDSSXMLSessionId sessionIdUsingAugSessionId = ACMSessionIdResolver.resolveSessionId(sessionIdUsingClusterSessionId
                        .getAugmentedSessionId());
                // A session with no project id bypasses both filters and is requested without any
                // completion check.
                if (sessionIdUsingAugSessionId.hasSSProjectId()) {
                    String projectId = sessionIdUsingAugSessionId.getSSProjectId();
                    if (!projectIdsUnique.contains(projectId)) {
                        return "";
                    }
                    // A second session for a project already marked done returns "", and
                    // startConsolidation ignores empty strings, so each project's data is merged
                    // at most once through this path.
                    if (projectIdsRequested.get(projectId)) {
                        return "";
                    }
                }

                SimpleResponseWrapper responseWrapper =
                        client.build(sessionIdUsingClusterSessionId).execute();

                // mark the project as done so it is not requested again
                projectIdsRequested.replace(sessionIdUsingAugSessionId.getSSProjectId(), Boolean.FALSE, Boolean.TRUE);

                // A missing response is passed back to the distributor as null instead of raising
                // an error.
                if (responseWrapper == null) {
                    return null;
                }

                int status = responseWrapper.getStatusCode();
                String json = responseWrapper.getBody();
                // For example, status 404 throws MSTRRestAPIException carrying the body and 404,
                // which the first catch below logs and rethrows unchanged.
                if (!HttpUtils.is2xxSuccessful(status)) {
                    throw new MSTRRestAPIException(json, status);
                }

                return json;
            } catch (MSTRWebAPIException mstrWApiException) {
                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                        StringUtils.getCurrentMethodName(), "EXCEPTION", mstrWApiException);
                throw mstrWApiException;
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                        StringUtils.getCurrentMethodName(), "EXCEPTION", e);
                throw new MSTRRestAPIException(e);
            }
        }

        /**
         * Copies only top-level keys whose values are arrays; other values are dropped. A later
         * response with the same key adds to the earlier array. For example, {"a":[1]} then
         * {"a":[2],"b":3} leaves {"a":[1,2]}.
         */
        public void startConsolidation(String json) throws MSTRWebAPIException {
            if (StringUtils.isNotEmpty(json)) {
                try {

                    JSONObject jsonObject = new JSONObject(json);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (jsonObject.get(key) instanceof JSONArray) {
                            if (fullJsonObject.has(key)) {
                                // Elements are appended in place to the array already held, in the
                                // order responses arrive.
                                jsonObject.getJSONArray(key).forEach(fullJsonObject.getJSONArray(key)::put);
                            } else {
                                fullJsonObject.put(key, jsonObject.get(key));
                            }
                        }
                    }

                } catch (JSONException je) {
                    // A body that is not a JSON object is logged and rethrown as
                    // MSTRRestAPIException.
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
            // With no merged responses this yields "{}".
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
