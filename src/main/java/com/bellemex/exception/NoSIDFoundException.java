package com.bellemex.exception;

/**
 * Exception which occurs when there is no SID found.
 *
 */
public class NoSIDFoundException extends WSException {
    private static final String EXCEPTION_MESSAGE = "No SID found!";

    public NoSIDFoundException() {
        super(EXCEPTION_MESSAGE);
        // Reported under the general SDK error type rather than a type of its own.
        setExceptionType(ExceptionTypes.SDK_ERROR);
    }
}
