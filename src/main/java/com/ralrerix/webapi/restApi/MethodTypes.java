package com.ralrerix.webapi.restApi;

/**
 * HTTP methods supported by RestClient.
 */
public enum MethodTypes {
    GET,
    POST,
    PUT,
    DELETE,
    /**
     * A new constant also needs a case in RestClient.execute; without one the request goes out as
     * GET.
     */
    PATCH;
}
