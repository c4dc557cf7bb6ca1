package com.ralrerix.webapi.rest;

import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.rest.swagger.ApiException;
import com.ralrerix.webapi.rest.swagger.model.Message;

/**
 * An exception class for the REST library.
 */
public class RestException extends MSTRWebAPIException {
    private static final long serialVersionUID = 1L;

    /** How to extract message information from the REST call. */
    public enum ExceptionType {
        GENERIC, MESSAGE, ERROR
    }

    /**
     * Create a new instance with the specified {@code message}.
     * 
     * @param message
     *            to use in the {@link Throwable}
     */
    public RestException(String message) {
        super(addAPeriod(message));
    }

    /**
     * Create a new instance with the specified {@code message} and {@code errorCode}.
     * 
     * @param message
     *            to use in the {@link Throwable} excluding the error code
     * @param errorCode
     *            to include in the {@link Throwable} as part of the total message
     */
    public RestException(String message, int errorCode) {
        // Example: ("Login failed", 401) gives "Login failed. Status: 401".
        super(addAPeriod(message) + " Status: " + errorCode, errorCode);
    }

    /**
     * Create a new instance with the message and status code specified by {@code apiException}.
     * 
     * @param apiException
     *            an exception to be "converted" to a {@link RestException}
     * @param extractAs
     *            how to extract details from {@code apiException}
     */
    public RestException(ApiException apiException, ExceptionType extractAs) {
        // The HTTP code is appended to the text only and is not passed on as the error code,
        // unlike the (String, int) constructor.
        super(extract(apiException, extractAs) + " Status: " + apiException.getCode());
    }

    /**
     * Create a new instance with the given {@code message} and with the message and status code
     * specified by {@code apiException}.
     * 
     * @param message
     *            to use in the {@link Throwable} excluding the message from {@code apiException}
     * @param apiException
     *            an exception to be "converted" to a {@link RestException}
     * @param extractAs
     *            how to extract details from {@code apiException}
     */
    public RestException(String message, ApiException apiException, ExceptionType extractAs) {
        super(addAPeriod(message) + " " + extract(apiException, extractAs) + " Status: "
                + apiException.getCode());
    }

    /**
     * Create a new instance with the given {@code message} prepended to the current message.
     * 
     * @param message
     *            to prepend to the current message
     * @return a new instance with the given {@code message} prepended to the current message
     */
    public RestException add(String message) {
        // Only the text carries over. The cause, stack trace and any error code of this instance
        // are not copied to the new one.
        return new RestException(addAPeriod(message) + " " + getLocalizedMessage());
    }

    private static String addAPeriod(String message) {
        // Trims, then appends a period unless one is already there: "Bad input " becomes "Bad
        // input.", "Done." stays "Done.". A null message throws NullPointerException.
        String reFormatted = message.trim();
        return reFormatted.endsWith(".") ? reFormatted : reFormatted + ".";
    }

    /**
     * Extracts details from {@code apiException}.
     * 
     * @param apiException
     *            an exception to be "converted" to a {@link RestException}
     * @param extractAs
     *            how to extract details from {@code apiException}
     * @return a string extracted from {@code apiException}
     */
    public static String extract(ApiException apiException, ExceptionType extractAs) {
        // A null extractAs throws NullPointerException from the switch.
        switch (extractAs) {
            case MESSAGE:
                return extractAsMessage(apiException);
            case ERROR:
                return extractAsError(apiException);
            case GENERIC:
            default:
                StringBuffer description = new StringBuffer();
                description.append(addAPeriod(apiException.getLocalizedMessage()));
                return description.toString();
        }
    }

    private static String extractAsMessage(ApiException ae) {
        // Parse the response body, if any, as a REST message

        Message message = null;
        try {
            String body = ae.getResponseBody();
            if (body != null && !body.isEmpty()) {
                message = new Message(body);
            }
        } catch (ApiException conversionException) {
            // An unparsable body leaves message null, so only the exception's own text is used.
            // The assert fails only when assertions are enabled.
            assert (false);
        }

        // Pull together the user string
        StringBuffer description = new StringBuffer();
        description.append(addAPeriod(ae.getLocalizedMessage()));
        if (message != null) {
            String description2 = message.getMessage();
            description.append(" Message: " + addAPeriod(description2));
        }

        return description.toString();
    }

    private static String extractAsError(ApiException ae) {
        // Parse the response body, if any, as a REST error

        com.ralrerix.webapi.rest.swagger.model.Error error = null;
        try {
            String body = ae.getResponseBody();
            if (body != null && !body.isEmpty()) {
                error = new com.ralrerix.webapi.rest.swagger.model.Error(body);
            }
        } catch (ApiException conversionException) {
            // An unparsable body leaves error null, so the code and message parts are omitted. The
            // assert fails only when assertions are enabled.
            assert (false);
        }

        // Pull together the user string
        StringBuffer description = new StringBuffer();
        description.append(addAPeriod(ae.getLocalizedMessage()));
        if (error != null) {
            Long error2 = error.getIServerErrorCode();
            // Example result: "Not Found. Intelligence Server error code: 123. Intelligence Server
            // error message: Object missing."
            description.append(" Intelligence Server error code: " + error2 + ".");

            String msg = error.getErrorMessage();
            description.append(" Intelligence Server error message: " + addAPeriod(msg));
        }

        return description.toString();
    }
}
