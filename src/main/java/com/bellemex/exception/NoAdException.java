package com.bellemex.exception;

/**
 * Raised when the ad engine answers with status "error"; the message is its error text.
 */
public class NoAdException extends WSException {

    /**
     * The engine's error text becomes the message.
     */
    public NoAdException(String errorText) {
        super(errorText);
        setExceptionType(ExceptionTypes.NO_AD_ERROR);
    }
}
