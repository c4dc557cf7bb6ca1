package com.ralrerix.webapi.rest.swagger.api;

import java.util.Collections;

import com.ralrerix.webapi.rest.swagger.ApiClient;
import com.ralrerix.webapi.rest.swagger.ApiException;
import com.ralrerix.webapi.rest.swagger.model.PropertySetInfos;

/**
 * Reads of objects on the Library REST server. The session goes in the X-Session-Id header:
 * GET /reports/{reportId}/instances/{instanceId}/propertySets?ids=1,2 and the same below
 * /documents/{documentId}.
 */
public class ObjectsApi {
    private static final String SESSION_HEADER = "X-Session-Id";

    private final ApiClient apiClient;

    /** Uses a client of its own; set its base path before calling. */
    public ObjectsApi() {
        apiClient = new ApiClient();
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * GET /documents/{documentId}/instances/{instanceId}/propertySets?ids=...
     * 
     * @param propertySetIds
     *            the property set ids, comma-separated
     * @return the sets, [{"id":n,"properties":[...]},...]
     * @throws ApiException
     *             on a non-2xx answer (body {"errorMessage":"...","iServerErrorCode":n}) or no answer
     */
    public PropertySetInfos getPropertySetsFromDocumentInstanceMessages(String sessionId, String documentId,
            String instanceId, String propertySetIds) throws ApiException {
        return getPropertySets(sessionId, "/documents/", documentId, instanceId, propertySetIds);
    }

    /**
     * GET /reports/{reportId}/instances/{instanceId}/propertySets?ids=...
     * 
     * @param propertySetIds
     *            the property set ids, comma-separated
     * @return the sets, [{"id":n,"properties":[...]},...]
     * @throws ApiException
     *             on a non-2xx answer (body {"errorMessage":"...","iServerErrorCode":n}) or no answer
     */
    public PropertySetInfos getPropertySetsFromReportInstanceMessages(String sessionId, String reportId,
            String instanceId, String propertySetIds) throws ApiException {
        return getPropertySets(sessionId, "/reports/", reportId, instanceId, propertySetIds);
    }

    private PropertySetInfos getPropertySets(String sessionId, String collection, String objectId,
            String instanceId, String propertySetIds) throws ApiException {
        String path = collection + apiClient.escapeString(objectId) + "/instances/"
                + apiClient.escapeString(instanceId) + "/propertySets";
        return new PropertySetInfos(apiClient.invokeAPI(path, "GET", Collections.singletonMap("ids", propertySetIds),
                Collections.singletonMap(SESSION_HEADER, sessionId), null));
    }
}
