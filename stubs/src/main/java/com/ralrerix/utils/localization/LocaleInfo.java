// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.localization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Conversion between Java locales and Windows locale identifiers (LCIDs).
 */
public final class LocaleInfo {

    /** LCID meaning "the user's default locale", used for locales with no known LCID. */
    static final int LOCALE_USER_DEFAULT = 0x0400;

    /** Mask of the primary language id within an LCID. */
    private static final int PRIMARY_LANGUAGE_MASK = 0x03FF;

    /** Language tags and their Windows LCIDs; the first entry of a language is its default. */
    private static final Object[][] TABLE = {
            { "en-US", 1033 }, { "en-GB", 2057 }, { "en-AU", 3081 }, { "en-CA", 4105 }, { "en-NZ", 5129 },
            { "en-IE", 6153 }, { "en-ZA", 7177 }, { "en-IN", 16393 }, { "en-SG", 18441 },
            { "de-DE", 1031 }, { "de-CH", 2055 }, { "de-AT", 3079 }, { "de-LU", 4103 },
            { "fr-FR", 1036 }, { "fr-BE", 2060 }, { "fr-CA", 3084 }, { "fr-CH", 4108 }, { "fr-LU", 5132 },
            { "it-IT", 1040 }, { "it-CH", 2064 },
            { "es-ES", 3082 }, { "es-MX", 2058 }, { "es-AR", 11274 }, { "es-CO", 9226 }, { "es-CL", 13322 },
            { "es-US", 21514 },
            { "pt-BR", 1046 }, { "pt-PT", 2070 },
            { "nl-NL", 1043 }, { "nl-BE", 2067 },
            { "sv-SE", 1053 }, { "da-DK", 1030 }, { "fi-FI", 1035 }, { "nb-NO", 1044 }, { "nn-NO", 2068 },
            { "is-IS", 1039 },
            { "pl-PL", 1045 }, { "cs-CZ", 1029 }, { "sk-SK", 1051 }, { "hu-HU", 1038 }, { "ro-RO", 1048 },
            { "bg-BG", 1026 }, { "hr-HR", 1050 }, { "sl-SI", 1060 }, { "sr-Latn-RS", 9242 },
            { "et-EE", 1061 }, { "lv-LV", 1062 }, { "lt-LT", 1063 }, { "uk-UA", 1058 }, { "ru-RU", 1049 },
            { "el-GR", 1032 }, { "tr-TR", 1055 }, { "he-IL", 1037 }, { "ar-SA", 1025 }, { "ar-EG", 3073 },
            { "fa-IR", 1065 }, { "hi-IN", 1081 }, { "th-TH", 1054 }, { "vi-VN", 1066 }, { "id-ID", 1057 },
            { "ms-MY", 1086 }, { "ca-ES", 1027 }, { "eu-ES", 1069 }, { "gl-ES", 1110 },
            { "ja-JP", 1041 }, { "ko-KR", 1042 },
            { "zh-CN", 2052 }, { "zh-TW", 1028 }, { "zh-HK", 3076 }, { "zh-SG", 4100 }, { "zh-MO", 5124 },
    };

    private static final Map<String, Integer> TAG_TO_LCID = new HashMap<>();
    private static final Map<String, Integer> LANGUAGE_TO_LCID = new HashMap<>();
    private static final Map<Integer, Locale> LCID_TO_LOCALE = new HashMap<>();

    static {
        for (Object[] row : TABLE) {
            String tag = (String) row[0];
            int lcid = (Integer) row[1];
            Locale locale = Locale.forLanguageTag(tag);
            TAG_TO_LCID.put(key(locale), lcid);
            LANGUAGE_TO_LCID.putIfAbsent(locale.getLanguage(), lcid);
            LCID_TO_LOCALE.put(lcid, locale);
        }
    }

    private LocaleInfo() {
    }

    private static String key(Locale locale) {
        String script = locale.getScript();
        return locale.getLanguage() + (script.isEmpty() ? "" : "-" + script) + "_" + locale.getCountry();
    }

    /**
     * Returns the LCID of the locale: that of its language and country, else the default one of
     * its language, else LOCALE_USER_DEFAULT (0x0400). Chinese with a script but no country maps
     * by script (Hans to zh-CN, Hant to zh-TW).
     */
    public static int convertJavaLocaleToLCID(Locale locale) {
        if (locale == null) {
            return LOCALE_USER_DEFAULT;
        }
        Integer lcid = TAG_TO_LCID.get(key(locale));
        if (lcid == null) {
            lcid = TAG_TO_LCID.get(locale.getLanguage() + "_" + locale.getCountry());
        }
        if (lcid == null && "zh".equals(locale.getLanguage())) {
            lcid = "Hant".equals(locale.getScript()) ? 1028 : 2052;
        }
        if (lcid == null) {
            lcid = LANGUAGE_TO_LCID.get(locale.getLanguage());
        }
        return lcid != null ? lcid : LOCALE_USER_DEFAULT;
    }

    /**
     * Returns the Java locale of the LCID: the exact one when known, else the default locale of
     * its primary language, else the JVM's default locale.
     */
    public static Locale convertLCIDToJavaLocale(int lcid) {
        Locale locale = LCID_TO_LOCALE.get(lcid);
        if (locale != null) {
            return locale;
        }
        int language = lcid & PRIMARY_LANGUAGE_MASK;
        for (Map.Entry<Integer, Locale> e : LCID_TO_LOCALE.entrySet()) {
            if (language != 0 && (e.getKey() & PRIMARY_LANGUAGE_MASK) == language
                    && LANGUAGE_TO_LCID.get(e.getValue().getLanguage()).equals(e.getKey())) {
                return e.getValue();
            }
        }
        return Locale.getDefault();
    }
}
