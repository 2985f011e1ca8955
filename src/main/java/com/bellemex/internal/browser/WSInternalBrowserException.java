/*
 * Carries an error code and optional detail for browser failures; the code defaults to OK and the
 * texts to empty strings.
 */
package com.bellemex.internal.browser;

public class WSInternalBrowserException extends Exception {

	public enum ErrorCode {
		OK,
		INITIALIZATION_ERROR,
	}

	private String errorArgumentId = "";
	private String detailMessage = "";
	private ErrorCode errorCode = ErrorCode.OK;

	public WSInternalBrowserException() {

	}

	public WSInternalBrowserException(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	/**
	 * INITIALIZATION_ERROR with detail x yields "WSInternal browser Initialization failed. x"; OK
	 * yields an empty string.
	 */
	public String getErrorMessage() {
		String errorMessage = "";
		switch (errorCode) {
		case INITIALIZATION_ERROR:
			errorMessage = "WSInternal browser Initialization failed. " + detailMessage;
			break;
		default:
			break;
		}
		return errorMessage;
	}
}
