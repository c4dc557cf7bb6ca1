package com.ralrerix.webapi.rest.swagger.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrerix.webapi.rest.EnumRESTMessageStrings;
import com.ralrerix.webapi.rest.swagger.ApiException;

/**
 * The log-in answer, e.g. {"sessionId":"12345","status":201}.
 */
public class Session {
    private final String sessionId;
    private final int status;

    /**
     * @param json
     *            the JSON text of the answer; a missing status reads as 0
     * @throws ApiException
     *             if the text is not a JSON object
     */
    public Session(String json) throws ApiException {
        try {
            JSONObject object = new JSONObject(json);
            sessionId = object.optString(EnumRESTMessageStrings.SessionID, null);
            status = object.optInt(EnumRESTMessageStrings.Status, 0);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }
}
