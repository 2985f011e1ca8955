package com.bellemex.exception;

/**
 * A failed HTTP exchange, with the status code the server answered (0 when there was none).
 */
public class NetworkException extends WSException {

    private final int statusCode;

    /**
     * The type is set after super, replacing the SDK_ERROR default.
     */
    public NetworkException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
        setExceptionType(ExceptionTypes.NETWORK_ERROR);
    }

    public NetworkException(String message) {
        // A status code of 0 means the server gave no answer.
        this(message, 0);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
