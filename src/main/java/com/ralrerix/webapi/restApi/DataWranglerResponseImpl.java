/*
 * Wraps an OkHttp Response: setResponse copies the status code, each non-empty header name with
 * its values, the body and its content type into fields, and the getters read those fields back.
 * Call setResponse before any getter, and call close when done so the body is released.
 */
package com.ralrerix.webapi.restApi;

import com.ralrerix.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DataWranglerResponseImpl implements SimpleResponseWrapper
{
    private int statusCode;
    private String contentType;
    private ResponseBody responseBody;
    private Response response;
    private Map<String,List<String>> headers;

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getBody() throws IOException {
        // The OkHttp body can be read only once, so a second getBody call on the same response
        // will not return the text again.
        return responseBody.string();
    }

    public String getMessage() throws IOException {
        return response.message();
    }

    @Override
    public InputStream getBodyAsStream() {
        return null;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return null;
    }

    @Override
    public void setResponse(Response response) throws IOException {
        // A null response leaves every field at its default, so the status code reads 0 and the
        // content type reads null.
        if (response != null) {
            this.statusCode = response.code();
            if (response.headers() != null) {
                final Set<String> names = response.headers().names();
                if (names != null) {
                    headers = new HashMap<>();
                    for (String name : names) {
                        if (StringUtils.isNotEmpty(name)) {
                            // values(name) keeps repeated headers, so two Set-Cookie lines become
                            // a two-element list.
                            headers.put(name, response.headers().values(name));
                        }
                    }
                }
            }
            this.responseBody = response.body();
            this.response = response;
            if (this.responseBody != null) {
                MediaType mediaType = this.responseBody.contentType();
                if (mediaType != null) {
                    // The string keeps any parameters, for example "application/json;
                    // charset=utf-8".
                    contentType = mediaType.toString();
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        // The null check makes close a no-op when setResponse was never given a body.
        if (responseBody != null) {
            responseBody.close();
        }
    }
}
