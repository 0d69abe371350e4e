/*
 * Checks the transaction table row that ProcessTransaction.start writes and end updates, looked up
 * by the guid that start returns.
 */
package com.obvario.soa.responder.transactiondata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvario.soa.TestDb;
import com.obvario.soa.responder.TransactionObj;

import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;

public class ProcessTransactionTest {

	private static final String ROW = "select * from ACSPRDDTA.UTPSRVTRN where UTGUID = ?";

	@Test
	public void startWritesARowAndEndSetsItsEndTime() throws Exception {
		TransactionObj to = new TransactionObj("t-start", "01", "02", "doIt");
		to.addRequestParm("a", "1");
		ProcessTransaction pt = new ProcessTransaction();
		String guid = pt.start(to, "svc");
		String[] row = TestDb.row(ROW, guid);
		assertArrayEquals(new String[] {guid, "t-start", "01", "02", "svc", "doIt", "a:1"}, Arrays.copyOf(row, 7));
		// The pause makes the end time set below later than the one start wrote, so after can tell
		// them apart.
		Thread.sleep(20);
		pt.end(guid);
		String[] ended = TestDb.row(ROW, guid);
		// Column 7 must not change; only column 8 is moved by end.
		assertEquals(row[7], ended[7]);
		assertTrue(Timestamp.valueOf(ended[8]).after(Timestamp.valueOf(row[8])));
	}

	@Test
	public void cutsARequestMessageOver500To499() throws Exception {
		TransactionObj to = new TransactionObj("t-long", "01", "02", "doIt");
		String value = new String(new char[600]).replace('\0', 'x');
		to.addRequestParm("a", value);
		String guid = new ProcessTransaction().start(to, "svc");
		// The message is a: plus 600 x characters, 602 in all, so only the first 499 are stored.
		assertEquals(("a:" + value).substring(0, 499), TestDb.row(ROW, guid)[6]);
	}
}
