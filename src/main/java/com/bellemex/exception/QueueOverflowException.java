package com.bellemex.exception;

/**
 * Exception which occurs when the queue of the requests is full.
 *
 */
public class QueueOverflowException extends WSException {

    private static final String EXCEPTION_MESSAGE = "Queue is full.";

    public QueueOverflowException() {
        super(EXCEPTION_MESSAGE);
        // Also an SDK error, so callers need the exception class to tell it apart from a missing
        // SID.
        setExceptionType(ExceptionTypes.SDK_ERROR);
    }

}
