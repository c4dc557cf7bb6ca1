// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.preferences;

/**
 * Named string settings.
 */
public interface Preferences {

    /**
     * The value, or null when the setting is absent.
     */
    String getValue(String name);

    /**
     * The value, or defaultValue when the setting is absent.
     */
    String getValue(String name, String defaultValue);

    /**
     * The value as an int, or defaultValue when the setting is absent or not a number.
     */
    int getIntValue(String name, int defaultValue);
}
