/*
 * Signals too many concurrent server requests, tagged with the connection-limit error type.
 */
package com.bellemex.exception;

public class BandwidthExceedException extends WSException {

	private static final String EXCEPTION_MESSAGE = "Too many concurrent request to the server.";

	public BandwidthExceedException() {
		super(EXCEPTION_MESSAGE);
		setExceptionType(ExceptionTypes.CONNECTION_LIMIT_ERROR);
	}
}
