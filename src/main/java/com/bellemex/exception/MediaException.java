/*
 * Reports a media failure with a fixed message and the media error type.
 */
package com.bellemex.exception;

public class MediaException extends WSException {

	private static final String EXCEPTION_MESSAGE = "Media error occured.";

	public MediaException() {
		super(EXCEPTION_MESSAGE);
		setExceptionType(ExceptionTypes.MEDIA_ERROR);
	}
}
