package com.ralrerix.webapi.rest.swagger;

/**
 * Thrown by the REST client when a call fails: a non-2xx answer (with its status code and body), an
 * I/O failure or a body that is not the expected JSON (code 0, no body).
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;
    private final String responseBody;

    /**
     * A non-2xx answer.
     * 
     * @param code
     *            the HTTP status code
     * @param message
     *            the HTTP reason phrase
     * @param responseBody
     *            the body of the answer, may be empty
     */
    public ApiException(int code, String message, String responseBody) {
        super(message);
        this.code = code;
        this.responseBody = responseBody;
    }

    /** A call that got no usable answer; the message is the cause's. */
    public ApiException(Throwable cause) {
        super(cause);
        this.code = 0;
        this.responseBody = null;
    }

    /** @return the HTTP status code, 0 when there was no answer */
    public int getCode() {
        return code;
    }

    /** @return the body of the answer, null when there was no answer */
    public String getResponseBody() {
        return responseBody;
    }
}
