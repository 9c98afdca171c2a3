/*
 * Checked exception carried by failed SDK calls: an integer error code, an optional message and an
 * optional separate description. The constants are the SDK's own codes, and toString prints all
 * three parts.
 */
package com.bradalin.service;

/**
 * Error of an SDK call. Server errors carry the server's code (3000..10000); the SDK's own codes
 * below lie outside that range.
 */
public class ACException extends Exception {
    public static final int NO_LOGIN = 1951;
    public static final int INVALID_PARAMETERS = 1952;
    public static final int INTERNAL_ERROR = 1953;
    public static final int MARSHAL_ERROR = 1954;
    public static final int INTERNET_ERROR = 1955;
    public static final int WRONG_PAYLOAD_FORMAT = 1956;
    public static final int ENTRY_EMPTY = 1957;
    public static final int NO_WIFI_CONNECTED = 1960;
    public static final int TIMEOUT = 1993;

    private final int errorCode;
    private final String description;

    public ACException(int errorCode) {
        // Leaves both the message and the description null.
        this(errorCode, null, null);
    }

    public ACException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public ACException(int errorCode, String message, String description) {
        super(message);
        this.errorCode = errorCode;
        this.description = description;
    }

    public ACException(int errorCode, Throwable cause) {
        // Takes the message from cause.toString(), so the cause must not be null.
        super(cause.toString(), cause);
        this.errorCode = errorCode;
        this.description = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "ACException{errorCode=" + errorCode + ", message=" + getMessage() + ", description=" + description + "}";
    }
}
