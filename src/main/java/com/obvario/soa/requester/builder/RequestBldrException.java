/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package com.obvario.soa.requester.builder;

public class RequestBldrException extends Exception {



	public RequestBldrException() {
		super();
	}

	/**
	 * @param message
	 */
	public RequestBldrException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param e
	 */
	public RequestBldrException(String message, Exception e) {
		// Keeps the cause attached to its stack trace.
		super(message, e);
	}



}
