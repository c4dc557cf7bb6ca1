// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.preferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Hands out the system default preferences, read once from the class-path resource
 * {@value #RESOURCE} (a plain properties file). A failed read is not remembered, so the next call
 * tries again.
 */
public class PreferencesMgr {

    static final String RESOURCE = "webapi-preferences.properties";

    private static final PreferencesMgr INSTANCE = new PreferencesMgr();

    private Preferences sysDefaults;

    protected PreferencesMgr() {
    }

    public static PreferencesMgr getInstance() {
        return INSTANCE;
    }

    public synchronized Preferences getSysDefaultPreferences() throws PreferencesException {
        if (sysDefaults == null) {
            Properties props = new Properties();
            try (InputStream in = PreferencesMgr.class.getClassLoader().getResourceAsStream(RESOURCE)) {
                if (in == null) {
                    throw new PreferencesException("Preferences resource " + RESOURCE + " not found", null);
                }
                props.load(in);
            } catch (IOException | IllegalArgumentException e) {
                throw new PreferencesException("Unable to read preferences resource " + RESOURCE, e);
            }
            sysDefaults = new PropertiesPreferences(props);
        }
        return sysDefaults;
    }

    /**
     * The file holds no per-server settings, so every server gets the system defaults.
     */
    public Preferences getSysDefaultPreferences(String serverName) throws PreferencesException {
        return getSysDefaultPreferences();
    }

    private static final class PropertiesPreferences implements Preferences {

        private final Properties props;

        PropertiesPreferences(Properties props) {
            this.props = props;
        }

        @Override
        public String getValue(String name) {
            String value = props.getProperty(name);
            return value == null ? null : value.trim();
        }

        @Override
        public String getValue(String name, String defaultValue) {
            String value = getValue(name);
            return value == null ? defaultValue : value;
        }

        @Override
        public int getIntValue(String name, int defaultValue) {
            String value = getValue(name);
            if (value == null) {
                return defaultValue;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }
}
