/*
 * Checks that RequestParser reads the header fields and parms of an indented request, and that it
 * records an error on the returned object for an unknown version or a missing trans-id.
 */
package com.obvario.soa.responder.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvario.soa.responder.TransactionObj;

import org.junit.Test;

public class RequestParserTest {

  @Test
  public void readsHeaderAndParmsBetweenWhitespace() throws Exception {
    TransactionObj to = new RequestParser().parseRequest("<acs version=\"1.0\">\n"
        + "  <trans-id>t1</trans-id>\n  <vendor-id>01</vendor-id>\n  <requesting-app-id>02</requesting-app-id>\n"
        + "  <req cmd=\"doIt\">\n    <in-parms>\n      <parm name=\"a\"><![CDATA[x & y]]></parm>\n"
        + "      <parm name=\"b\"></parm>\n    </in-parms>\n  </req>\n</acs>");
    // The error message is the assertion's failure text, so a stray error shows what went wrong.
    assertFalse(to.getResponseError()[1], to.isResponseError());
    assertEquals("t1 01 02 doIt", to.getTransactionId() + " " + to.getVendorId() + " " + to.getRequestingAppId() + " " + to.getCommand());
    assertEquals("x & y", to.getRequestParm("a").getParmValue());
    // An empty parm element gives an empty string, not null.
    assertEquals("", to.getRequestParm("b").getParmValue());
  }

  @Test
  public void recordsAWrongVersionOrAMissingTransId() throws Exception {
    String rest = "<vendor-id>01</vendor-id><requesting-app-id>02</requesting-app-id><req cmd=\"doIt\"/></acs>";
    TransactionObj to = new RequestParser().parseRequest("<acs version=\"2.0\"><trans-id>t1</trans-id>" + rest);
    assertEquals("RequestParser.validateVersion - acs version# is invalid. 2.0", to.getResponseError()[1]);
    // Version 1.0 passes here, so the next check reached is the missing trans-id.
    to = new RequestParser().parseRequest("<acs version=\"1.0\">" + rest);
    assertEquals("RequestParser.processTransId - trans-id tag is null", to.getResponseError()[1]);
  }
}
