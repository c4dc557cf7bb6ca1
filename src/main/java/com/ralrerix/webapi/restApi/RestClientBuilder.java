/*
 * Collects request settings through chainable setters, with GET, JSON and RestClient's default
 * timeouts preset. build checks the required fields, parses the media-type string into an OkHttp
 * MediaType and hands everything to RestClient's package-private constructor.
 */
package com.ralrerix.webapi.restApi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * This builder class will build RestClient object which has details of
 * REST end point URL, body of request, method type, additional Headers,
 * isTLSEnabled flag, mediaType of the request body,
 * and responseWrapper where the response data is shared back.
 */
public class RestClientBuilder {
    protected String url;
    protected Object body;
    protected MethodTypes methodTypes = MethodTypes.GET;
    /**
     * This map is passed by reference to RestClient in build, so header changes made through the
     * builder afterwards reach the client already built.
     */
    protected Map<String, List<String>> headers = new HashMap<>();
    protected String mediaType = MediaTypes.APPLICATION_JSON.getValue();
    protected SimpleResponseWrapper responseWrapper;
    protected boolean isTLSEnabled = false;
    protected Integer connectTimeout = RestClient.DEFAULT_HTTP_CONNECT_TIMEOUT;
    /**
     * Copied from the static default when the builder is created; both timeouts are in
     * milliseconds.
     */
    protected Integer readTimeout = RestClient.DEFAULT_HTTP_READ_TIMEOUT;

    public RestClientBuilder() {

    }

    public RestClientBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RestClientBuilder body(String body) {
        this.body = body;
        return this;
    }

    public RestClientBuilder streamBody(InputStream body) {
        this.body = body;
        return this;
    }

    public RestClientBuilder methodTypes(MethodTypes methodTypes) {
        this.methodTypes = methodTypes;
        return this;
    }

    public RestClientBuilder headers(Map<String, List<String>> headers) {
        if (headers != null) {
            // putAll replaces the whole value list of any key already present, and the given lists
            // themselves are stored, not copied.
            this.headers.putAll(headers);
        }
        return this;
    }

    public RestClientBuilder addheader(String key, String value) {
        if (StringUtils.isEmpty(key)) {
            return this;
        }
        List<String> valueList = new ArrayList<>();
        valueList.add(value);
        // Replaces any earlier values for the key rather than appending: addheader("A","1") then
        // addheader("A","2") leaves only "2". An empty key is skipped silently.
        headers.put(key, valueList);
        return this;
    }

    public RestClientBuilder mediaType(String mediaType) {
        // Not validated here; build parses it, and RestClient treats a type that fails to parse as
        // JSON for string bodies.
        this.mediaType = mediaType;
        return this;
    }

    public RestClientBuilder mediaType(MediaTypes mediaType) {
        // A null constant is ignored, keeping the current media type.
        if (mediaType != null) {
            this.mediaType = mediaType.getValue();
        }
        return this;
    }

    public RestClientBuilder connectTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public RestClientBuilder readTimeout(int timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public RestClientBuilder responseWrapper(SimpleResponseWrapper simpleResponseWrapper) {
        this.responseWrapper = simpleResponseWrapper;
        return this;
    }

    public RestClient build() throws MSTRWebAPIException {
        // A missing URL or response wrapper fails with IllegalArgumentException, not the declared
        // MSTRWebAPIException; constructing the RestClient also reconfigures the shared OkHttp
        // client with these timeouts.
        if (StringUtils.isEmpty(url) || responseWrapper == null) {
            throw new IllegalArgumentException("Missing Required properties");
        }
        MediaType mediaType1 = MediaType.parse(mediaType);
        return new RestClient(url, body, methodTypes, headers, isTLSEnabled, mediaType1, responseWrapper, connectTimeout, readTimeout);
    }

    @Override
    public String toString() {
        return "RestClientBuilder{" +
                "url='" + url + '\'' +
                ", body='" + body + '\'' +
                ", methodTypes=" + methodTypes +
                ", headers=" + headers +
                ", mediaType='" + mediaType + '\'' +
                ", responseWrapper=" + responseWrapper +
                ", isTLSEnabled=" + isTLSEnabled +
                ", connectTimeout=" + connectTimeout +
                ", readTimeout=" + readTimeout +
                '}';
    }
}
