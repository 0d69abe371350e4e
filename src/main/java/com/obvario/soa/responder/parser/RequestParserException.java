/*
 * Checked exception type for request parsing, with message-only and message-plus-cause
 * constructors.
 */
package com.obvario.soa.responder.parser;

public class RequestParserException extends Exception {

  public RequestParserException() {
  }

  public RequestParserException(String message) {
    super(message);
  }

  public RequestParserException(String message, Exception e) {
    super(message,e);
  }
}
