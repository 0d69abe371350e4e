package com.obvario.soa.requester;

/**
 * Raised when the service refuses the connection.
 */
public class ConnectionRefusedException extends Exception {

	/**
	 * @param message
	 */
	public ConnectionRefusedException(String message) {
		// Only the message is kept; no cause is chained.
		super(message);
	}

}
