package com.ralrerix.webapi.rest.swagger.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.ralrerix.webapi.rest.swagger.ApiException;

/**
 * The property sets of an instance: a JSON array with one object per set, e.g.
 * [{"id":1,"properties":[{"name":"...","value":"..."}]}]. The objects are kept as they came.
 */
public class PropertySetInfos extends ArrayList<org.json.JSONObject> {
    private static final long serialVersionUID = 1L;

    /**
     * @param json
     *            the JSON text of the answer
     * @throws ApiException
     *             if the text is not a JSON array of objects
     */
    public PropertySetInfos(String json) throws ApiException {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
