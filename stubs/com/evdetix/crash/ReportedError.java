/*
 * Stand-in for the maker's crash reporter (com.evdetix.crash), which can't be had: one failure
 * the user is told about, its message and the exception behind it (may be null).
 */
package com.evdetix.crash;

public class ReportedError {

	private final String message;
	private final Exception exception;

	public ReportedError(String message) {
		this(message, null);
	}

	public ReportedError(String message, Exception exception) {
		this.message = message;
		this.exception = exception;
	}

	public String getMessage() {
		return message;
	}

	public Exception getException() {
		return exception;
	}
}
