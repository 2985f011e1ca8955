/*
 * Reports that the application lacks needed permissions, with a fixed message and the permissions
 * error type.
 */
package com.bellemex.exception;

public class InsufficientPermissionException extends WSException {

	private static final String EXCEPTION_MESSAGE = "Not enough permission is given to the application.";

	public InsufficientPermissionException() {
		super(EXCEPTION_MESSAGE);
		setExceptionType(ExceptionTypes.PERMISSIONS_ERROR);
	}
	
}
