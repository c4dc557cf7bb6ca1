// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

/**
 * Base64 decoding on java.util.Base64.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Decodes base64 text in either the standard or the URL-safe alphabet, with or without
     * padding (as in the segments of a JSON Web Token).
     *
     * @throws IllegalArgumentException if the text is not base64
     */
    public static byte[] decode(String text) {
        String s = text.trim().replace('-', '+').replace('_', '/');
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '=') {
            end--;
        }
        int rest = end % 4;
        String padding = rest == 2 ? "==" : rest == 3 ? "=" : "";
        return java.util.Base64.getDecoder().decode(s.substring(0, end) + padding);
    }
}
