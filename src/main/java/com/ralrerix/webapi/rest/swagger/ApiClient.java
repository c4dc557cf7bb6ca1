package com.ralrerix.webapi.rest.swagger;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The HTTP side of the REST client: the base path (e.g. http://host:port/api) and the OkHttp
 * client. Requests and answers are JSON text.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private String basePath = "";
    private OkHttpClient httpClient;

    public ApiClient() {
        httpClient = new OkHttpClient();
    }

    /**
     * @param basePath
     *            the URL every path is appended to, without a trailing slash
     */
    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    /**
     * @param connectionTimeout
     *            connect timeout in milliseconds, 0 for none
     */
    public ApiClient setConnectTimeout(int connectionTimeout) {
        httpClient = httpClient.newBuilder().connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS).build();
        return this;
    }

    /** Encodes a value for use as one path segment. */
    public String escapeString(String str) {
        return URLEncoder.encode(str == null ? "" : str, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Sends one request and returns the body of a 2xx answer.
     * 
     * @param path
     *            the path below the base path, starting with "/", segments already escaped
     * @param method
     *            GET, POST, PUT or DELETE
     * @param queryParams
     *            query parameters, or null
     * @param headerParams
     *            extra request headers, or null
     * @param body
     *            the JSON body, or null for none
     * @return the answer body, "" when it has none
     * @throws ApiException
     *             on a non-2xx answer, an I/O failure or a base path that is not a URL
     */
    public String invokeAPI(String path, String method, Map<String, String> queryParams,
            Map<String, String> headerParams, String body) throws ApiException {
        HttpUrl url = HttpUrl.parse((basePath == null ? "" : basePath) + path);
        if (url == null) {
            throw new ApiException(new IllegalArgumentException("Not a valid URL: " + basePath + path));
        }
        if (queryParams != null) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                if (param.getValue() != null) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            url = urlBuilder.build();
        }

        Request.Builder requestBuilder = new Request.Builder().url(url).header("Accept", "application/json");
        if (headerParams != null) {
            for (Map.Entry<String, String> header : headerParams.entrySet()) {
                if (header.getValue() != null) {
                    requestBuilder.header(header.getKey(), header.getValue());
                }
            }
        }
        // OkHttp requires a body for POST and PUT; an absent one is sent empty.
        RequestBody requestBody = null;
        if (body != null) {
            requestBody = RequestBody.create(body, JSON);
        } else if ("POST".equals(method) || "PUT".equals(method)) {
            requestBody = RequestBody.create(new byte[0], JSON);
        }
        requestBuilder.method(method, requestBody);

        try (Response response = httpClient.newCall(requestBuilder.build()).execute()) {
            ResponseBody responseBody = response.body();
            String responseText = responseBody == null ? "" : responseBody.string();
            if (!response.isSuccessful()) {
                String message = response.message();
                throw new ApiException(response.code(), message.isEmpty() ? "HTTP " + response.code() : message,
                        responseText);
            }
            return responseText;
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }
}
