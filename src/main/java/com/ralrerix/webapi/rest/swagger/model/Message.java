package com.ralrerix.webapi.rest.swagger.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrerix.webapi.rest.EnumRESTMessageStrings;
import com.ralrerix.webapi.rest.swagger.ApiException;

/**
 * A status answer, e.g. {"message":"Success","status":200}.
 */
public class Message {
    private final String message;
    private final int status;

    /**
     * @param json
     *            the JSON text of the answer; a missing status reads as 0
     * @throws ApiException
     *             if the text is not a JSON object
     */
    public Message(String json) throws ApiException {
        try {
            JSONObject object = new JSONObject(json);
            message = object.optString("message", null);
            status = object.optInt(EnumRESTMessageStrings.Status, 0);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
