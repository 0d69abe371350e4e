package com.obvario.soa.requester;

/**
 * Raised when the service does not connect or answer within the time limit.
 */
public class TimeoutException extends Exception {

	/**
	 * @param message
	 */
	public TimeoutException(String message) {
		// Not java.util.concurrent.TimeoutException; only a message is kept, no cause.
		super(message);
	}

}
