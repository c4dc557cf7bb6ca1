package com.ralrerix.webapi.rest;

/**
 * Enum of strings found in RESTful requests and responses
 */
public interface EnumRESTMessageStrings {
    // Fields found in errors
    static final String ErrorMessage = "errorMessage";
    /**
     * Values are JSON key names; changing one changes which key is read or written.
     */
    static final String IServerErrorCode = "iServerErrorCode";

    // Fields found in session request and responses
    static final String SessionID = "sessionId";
    static final String Status = "status";
}
