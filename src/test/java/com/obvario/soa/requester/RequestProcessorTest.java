/*
 * Drives RequestProcessor against one AcsServiceStub named echo, which is started once for the
 * class and stopped after it, and checks the rows the calls leave in the database. Successful
 * calls go through send, which expects the reply to echo the transaction id and both parms, as
 * in-parms and as the first resp-data entry. Failed calls expect a null reply or a 99999 error
 * code, and their error row is found by transaction id.
 */
package com.obvario.soa.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvario.soa.TestDb;
import com.obvario.soa.responder.TransactionObj;
import com.obvario.stubs.AcsServiceStub;
import com.obvario.util.Common;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RequestProcessorTest {

	/**
	 * The stub writes the transaction row, so one exists only if a request reached it; in both
	 * tables column 4 is the service name, and in ERROR column 7 is the message.
	 */
	private static final String TRANSACTION = "select * from ACSPRDDTA.UTPSRVTRN where UTTRNID = ?";
	private static final String ERROR = "select * from ACSPRDDTA.UTPSRVERR where UTTRNID = ?";

	private static AcsServiceStub service;

	@BeforeClass
	public static void startService() throws Exception {
		service = new AcsServiceStub("echo");
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	private static TransactionObj request() {
		return new TransactionObj(Common.getAGuid(), "01", "02", "doIt");
	}

	private static TransactionObj send(String first, String second) {
		TransactionObj to = request();
		to.addRequestParm("first", first);
		to.addRequestParm("second", second);
		// The third argument is the time limit in milliseconds, as the 500 ms timing in
		// aServiceThatNeverAnswersTimesOut shows.
		TransactionObj back = new RequestProcessor().processRequest(to, service.getUrl(), 5000);
		assertEquals(to.getTransactionId(), back.getTransactionId());
		assertEquals(first, back.getRequestParm("first").getParmValue());
		assertEquals(second, back.getRequestParm("second").getParmValue());
		Hashtable data = (Hashtable) back.getResponseData().get(0);
		assertEquals(first, data.get("first"));
		assertEquals(second, data.get("second"));
		return to;
	}

	@Test
	public void sendsARequestAndReadsTheReplyOfTheService() throws Exception {
		TransactionObj to = send("1", "two & <3>");
		String[] row = TestDb.row(TRANSACTION, to.getTransactionId());
		assertEquals("echo", row[4]);
		assertEquals("doIt", row[5]);
		// Columns 7 and 8 hold the start and end times as text, so the end must sort at or after
		// the start.
		assertTrue(row[8].compareTo(row[7]) >= 0);
	}

	@Test
	public void aReplyOver5000BytesWithMultiByteTextComesBackIntact() throws Exception {
		// 3000 é characters, outside ASCII, so the two parms and their resp-data copies make a
		// reply well past 5000 bytes.
		String text = new String(new char[3000]).replace('\0', '\u00e9');
		send(text, "x" + text);
	}

	@Test
	public void checksFailWith99999AndNothingIsSent() throws Exception {
		assertEquals("99999", new RequestProcessor().processRequest(null, service.getUrl()).getResponseError()[0]);
		TransactionObj to = request();
		to.setVendorId("");
		assertSame(to, new RequestProcessor().processRequest(to, service.getUrl()));
		assertEquals("99999", to.getResponseError()[0]);
		assertNull(TestDb.row(TRANSACTION, to.getTransactionId()));
	}

	@Test
	public void aRefusedConnectionGivesNullAndAnErrorRow() throws Exception {
		String url;
		// Binding port 0 picks a free port; closing the socket before the call leaves nothing
		// listening there, so the connection is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			url = "https://localhost:" + closed.getLocalPort() + "/acs";
		}
		TestDb.addServiceUrl("closed", url);
		TransactionObj to = request();
		assertNull(new RequestProcessor().processRequest(to, url));
		String[] row = TestDb.row(ERROR, to.getTransactionId());
		// This is the name registered for this URL above, so the error row carries the name found
		// for the URL.
		assertEquals("closed", row[4]);
		assertTrue(row[7], row[7].contains("Connection refused"));
	}

	@Test
	public void anHttpErrorReplyGivesNullAndAnErrorRow() throws Exception {
		TransactionObj to = request();
		// The stub serves only /acs, so /missing gets an HTTP error status.
		assertNull(new RequestProcessor().processRequest(to, service.getUrl().replace("/acs", "/missing"), 5000));
		assertTrue(TestDb.row(ERROR, to.getTransactionId())[7].contains("/missing"));
	}

	@Test
	public void aServiceThatNeverAnswersTimesOut() throws Exception {
		// Nothing ever accepts on this socket, so no reply comes and only the 500 ms limit can end
		// the call, well before 5000 ms.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			TransactionObj to = request();
			long start = System.currentTimeMillis();
			assertNull(new RequestProcessor().processRequest(to, "https://localhost:" + silent.getLocalPort() + "/acs", 500));
			long took = System.currentTimeMillis() - start;
			assertTrue(String.valueOf(took), took >= 500 && took < 5000);
			String[] row = TestDb.row(ERROR, to.getTransactionId());
			assertTrue(row[7], row[7].contains("timed out"));
		}
	}
}
