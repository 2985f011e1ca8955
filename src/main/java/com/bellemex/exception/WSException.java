package com.bellemex.exception;

/**
 * Base of the SDK's checked exceptions. Each carries an ExceptionTypes value, SDK_ERROR unless a
 * subclass sets another.
 */
public class WSException extends Exception {

    /**
     * Stays SDK_ERROR unless a subclass sets another type.
     */
    private ExceptionTypes exceptionType = ExceptionTypes.SDK_ERROR;

    public WSException(String message) {
        super(message);
    }

    public ExceptionTypes getExceptionType() {
        return exceptionType;
    }

    /**
     * Protected, so only subclasses and this package can change the type.
     */
    protected void setExceptionType(ExceptionTypes exceptionType) {
        this.exceptionType = exceptionType;
    }
}
