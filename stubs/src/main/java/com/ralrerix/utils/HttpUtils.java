// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

/**
 * HTTP status helpers.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * True for a status in the 2xx (success) range.
     */
    public static boolean is2xxSuccessful(int status) {
        return status >= 200 && status < 300;
    }
}
