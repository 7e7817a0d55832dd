/*
 * Stand-in for Fast Android Networking (com.androidnetworking), written from this app's callers,
 * not from the library's code.
 */
package com.androidnetworking.error;

/**
 * A failed request. A reply the server gave (a non-2xx status, or a body that is not the JSON the
 * caller asked for) carries the HTTP status as its error code and the reply text as its body. A
 * request that got no reply at all has error code 0, no body and the detail "connectionError".
 */
public class ANError extends Exception {

    private static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String PARSE_ERROR = "parseError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    /**
     * An error for a reply the server gave.
     */
    public ANError(int errorCode, String errorBody, String errorDetail, String message,
                   Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    /**
     * An error for a request that got no reply.
     */
    public ANError(Throwable cause) {
        super(String.valueOf(cause), cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = CONNECTION_ERROR;
    }

    /**
     * The HTTP status of the reply, or 0 when there was none.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The reply's text, or null when there was no reply.
     */
    public String getErrorBody() {
        return errorBody;
    }

    /**
     * "connectionError", "responseFromServerError" or "parseError".
     */
    public String getErrorDetail() {
        return errorDetail;
    }
}
