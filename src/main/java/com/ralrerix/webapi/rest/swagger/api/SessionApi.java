package com.ralrerix.webapi.rest.swagger.api;

import org.json.JSONObject;

import com.ralrerix.webapi.rest.swagger.ApiClient;
import com.ralrerix.webapi.rest.swagger.ApiException;
import com.ralrerix.webapi.rest.swagger.model.Credentials;
import com.ralrerix.webapi.rest.swagger.model.Message;
import com.ralrerix.webapi.rest.swagger.model.Session;

/**
 * Log in, renew and log out on the Library REST server. Paths are below the base path of the
 * client: POST /auth/sessions, PUT /auth/sessions/{sessionId}, DELETE /auth/sessions/{sessionId}.
 */
public class SessionApi {
    private final ApiClient apiClient;

    public SessionApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * POST /auth/sessions with {"login":"...","password":"..."}.
     * 
     * @return the answer, {"sessionId":"...","status":201} when logged in
     * @throws ApiException
     *             on a non-2xx answer (body {"errorMessage":"...","iServerErrorCode":n}) or no answer
     */
    public Session createSession(Credentials credentials) throws ApiException {
        JSONObject body = new JSONObject();
        body.put("login", credentials.getLogin());
        body.put("password", credentials.getPassword());
        return new Session(apiClient.invokeAPI("/auth/sessions", "POST", null, null, body.toString()));
    }

    /**
     * PUT /auth/sessions/{sessionId}, no body.
     * 
     * @return the answer, {"message":"...","status":200} when renewed
     * @throws ApiException
     *             on a non-2xx answer (body {"message":"...","status":n}) or no answer
     */
    public Message renewSession(String sessionId) throws ApiException {
        return new Message(apiClient.invokeAPI("/auth/sessions/" + apiClient.escapeString(sessionId), "PUT", null,
                null, null));
    }

    /**
     * DELETE /auth/sessions/{sessionId}.
     * 
     * @return the answer, {"message":"...","status":200} when closed
     * @throws ApiException
     *             on a non-2xx answer (body {"message":"...","status":n}) or no answer
     */
    public Message deleteSession(String sessionId) throws ApiException {
        return new Message(apiClient.invokeAPI("/auth/sessions/" + apiClient.escapeString(sessionId), "DELETE", null,
                null, null));
    }
}
