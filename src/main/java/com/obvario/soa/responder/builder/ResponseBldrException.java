/*
 * Checked exception raised by the response builder, carrying a message and optionally the
 * underlying cause.
 */
package com.obvario.soa.responder.builder;

public class ResponseBldrException extends Exception {

  public ResponseBldrException() {
  }

  public ResponseBldrException(String message) {
    super(message);
  }

  public ResponseBldrException(String message, Exception e) {
    super(message,e);
  }
}
