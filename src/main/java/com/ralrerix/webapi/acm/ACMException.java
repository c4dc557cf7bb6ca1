/*
 * Exception whose messages are trimmed and end with a period, with an optional status code after.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.webapi.MSTRWebAPIException;

public class ACMException extends MSTRWebAPIException {
    private static final long serialVersionUID = 1L;

    public ACMException(String msg) {
        super(addAPeriod(msg));
    }

    public ACMException(String msg, int statusCode) {
        super(addAPeriod(msg) + " Status: " + statusCode);
    }

    public ACMException add(String msg2) {
        // Builds a new exception instead of changing this one: new ACMException("Timed out",
        // 5).add("Retry") reads "Retry. Timed out. Status: 5." because the combined text is
        // normalized again.
        return new ACMException(addAPeriod(msg2) + " " + this.getLocalizedMessage());
    }

    private static String addAPeriod(String str) {
        String str2 = str.trim();
        return str2.endsWith(".") ? str2 : str2 + ".";
    }
}
