package com.ralrerix.webapi.rest.swagger.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrerix.webapi.rest.EnumRESTMessageStrings;
import com.ralrerix.webapi.rest.swagger.ApiException;

/**
 * The body of a failed call, e.g. {"errorMessage":"...","iServerErrorCode":-2147216963}.
 */
public class Error {
    private final String errorMessage;
    private final Long iServerErrorCode;

    /**
     * @param json
     *            the JSON text of the answer; missing fields read as null
     * @throws ApiException
     *             if the text is not a JSON object or the code is not a number
     */
    public Error(String json) throws ApiException {
        try {
            JSONObject object = new JSONObject(json);
            errorMessage = object.optString(EnumRESTMessageStrings.ErrorMessage, null);
            iServerErrorCode = object.has(EnumRESTMessageStrings.IServerErrorCode)
                    ? object.getLong(EnumRESTMessageStrings.IServerErrorCode) : null;
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Long getIServerErrorCode() {
        return iServerErrorCode;
    }
}
