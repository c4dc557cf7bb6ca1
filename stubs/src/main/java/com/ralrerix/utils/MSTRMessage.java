// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

import com.ralrerix.utils.localization.ErrorMsgLib;

import java.util.Locale;

/**
 * The message for an error code with its arguments, formatted through ErrorMsgLib.
 */
public class MSTRMessage implements LocalizableMessage {

    private final int errorCode;
    private final Object[] args;
    private final Locale locale;

    /**
     * @param locale the locale of the text; null means the default locale.
     */
    public MSTRMessage(int errorCode, Object[] args, Locale locale) {
        this.errorCode = errorCode;
        this.args = args == null ? null : args.clone();
        this.locale = locale;
    }

    int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return ErrorMsgLib.getAndFormatString(locale, errorCode, args);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
