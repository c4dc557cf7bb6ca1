package com.ralrerix.webapi.restApi;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/** This is a response wrapper that receives the response of a RestClient call
 *
 */
public interface SimpleResponseWrapper extends Closeable{
    /**
     * Gets the status code for this response wrapper.
     *
     * @return the status code
     */
    public int getStatusCode();

    /**
     * Gets the content type for this response wrapper.
     *
     * @return the content type
     */
    public String getContentType();

    /**
     * Gets the response body json string for this response wrapper.
     *
     * @return the response body
     */
    public String getBody () throws IOException;

    public InputStream getBodyAsStream();

    public Map<String, List<String>> getHeaders();

    /**
     * RestClient.execute passes the open response here and returns this wrapper. Closing the
     * wrapper is how callers release it.
     */
    public void setResponse(Response response) throws IOException;
}
