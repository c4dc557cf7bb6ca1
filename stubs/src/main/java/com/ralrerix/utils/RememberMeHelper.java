// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

/**
 * The remember-me authentication feature flag.
 */
public final class RememberMeHelper {

    /** System property holding the flag; unset means false. */
    static final String AUTH_REMEMBER_ME_ENABLED = "com.ralrerix.authRememberMeEnabled";

    private RememberMeHelper() {
    }

    /**
     * True when remember-me authentication is enabled in the configuration.
     */
    public static boolean getAuthRememberMeEnabled() {
        return Boolean.parseBoolean(System.getProperty(AUTH_REMEMBER_ME_ENABLED));
    }
}
