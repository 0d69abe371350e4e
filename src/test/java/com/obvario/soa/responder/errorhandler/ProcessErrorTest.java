/*
 * Checks the row that ProcessError.process writes to the error table: its columns, the message cut
 * to 199 characters, and the transaction id used when there is no object.
 */
package com.obvario.soa.responder.errorhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obvario.soa.TestDb;
import com.obvario.soa.responder.TransactionObj;

import java.util.Arrays;

import org.junit.Test;

public class ProcessErrorTest {

  @Test
  public void writesARowWithTheMessageCutTo199() throws Exception {
    TransactionObj to = new TransactionObj("t-error", "01", "02", "doIt");
    to.addRequestParm("a", "1");
    String message = new String(new char[250]).replace('\0', 'm');
    new ProcessError().process(to, "svc", message);
    String[] row = TestDb.row("select * from ACSPRDDTA.UTPSRVERR where UTTRNID = ?", "t-error");
    // Column 0 is a 36-character id, the length of Common.getAGuid's text, and columns 1 to 7
    // follow from the object, the service name and the message.
    assertEquals(36, row[0].length());
    assertArrayEquals(new String[] {"t-error", "01", "02", "svc", "doIt", "a:1", message.substring(0, 199)},
        Arrays.copyOfRange(row, 1, 8));
  }

  @Test
  public void storesTransId00000ForANullObject() throws Exception {
    new ProcessError().process(null, "svc", "no object here");
    String[] row = TestDb.row("select * from ACSPRDDTA.UTPSRVERR where UTERRMSG = ?", "no object here");
    assertEquals("00000", row[1]);
  }
}
