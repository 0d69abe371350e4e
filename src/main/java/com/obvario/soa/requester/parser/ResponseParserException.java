/*
 * Checked exception for response parsing, with no-argument, message and message-with-cause
 * constructors.
 */
package com.obvario.soa.requester.parser;

public class ResponseParserException extends Exception {

	public ResponseParserException(){
		super();
	}

	public ResponseParserException (String message){
		super(message);
	}

	public ResponseParserException (String message, Exception e){
		super(message, e);
	}
}
