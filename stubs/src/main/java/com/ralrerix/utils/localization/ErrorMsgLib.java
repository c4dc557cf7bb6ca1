// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.localization;

import java.util.Locale;

/**
 * Error message texts for HRESULT-style error codes. The message catalogue is not available, so
 * the text is the code in hexadecimal followed by the arguments, the same in every locale.
 */
public final class ErrorMsgLib {

    private ErrorMsgLib() {
    }

    public static String getAndFormatString(int errorCode) {
        return getAndFormatString(null, errorCode, null);
    }

    public static String getAndFormatString(int errorCode, String[] args) {
        return getAndFormatString(null, errorCode, args);
    }

    public static String getAndFormatString(Locale locale, int errorCode) {
        return getAndFormatString(locale, errorCode, null);
    }

    /**
     * Returns the message for the code with the arguments, for example
     * "Error 0x80042302 (server1, 34952)".
     *
     * @param locale the locale of the text; null means the default locale
     */
    public static String getAndFormatString(Locale locale, int errorCode, Object[] args) {
        StringBuilder text = new StringBuilder("Error 0x").append(String.format("%08X", errorCode));
        if (args != null && args.length > 0) {
            text.append(" (");
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    text.append(", ");
                }
                text.append(args[i]);
            }
            text.append(')');
        }
        return text.toString();
    }

    public static int convertJavaLocaleToLCID(Locale locale) {
        return LocaleInfo.convertJavaLocaleToLCID(locale);
    }

    public static Locale convertLCIDToJavaLocale(int lcid) {
        return LocaleInfo.convertLCIDToJavaLocale(lcid);
    }
}
