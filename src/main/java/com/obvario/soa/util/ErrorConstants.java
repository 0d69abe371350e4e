package com.obvario.soa.util;

/**
 * Each error code is paired with the message constant of the same number.
 */
public final class ErrorConstants {
	
	// an error code
	public static final String ERROR_CODE_1 = "01";
	// error message
	public static final String ERROR_MESSAGE_1 = "An Error message for 01 code";
	
	// an error code
	public static final String ERROR_CODE_2 = "02";
	// error message
	public static final String ERROR_MESSAGE_2 = "An Error message for 02 code";
}
