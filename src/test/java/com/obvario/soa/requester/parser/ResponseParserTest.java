/*
 * Checks that ResponseParser turns reply XML back into a TransactionObj. A reply built by
 * ResponseBldr round-trips its error code and message, parm values, parm errors and data items. An
 * indented reply parses the same way, and text that is not XML becomes a response error rather
 * than an exception.
 */
package com.obvario.soa.requester.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvario.soa.responder.ResponseDataObj;
import com.obvario.soa.responder.TransactionObj;
import com.obvario.soa.responder.builder.ResponseBldr;

import java.util.Hashtable;

import org.junit.Test;

public class ResponseParserTest {

	@Test
	public void readsBackWhatResponseBldrBuilds() throws Exception {
		TransactionObj to = new TransactionObj();
		to.setTransactionId("t1");
		to.addRequestParm("a", "1");
		to.addRequestParm("b", "<2>");
		to.setResponseParmError("b", "07", "bad \"b\"");
		to.setResponseError("05", "partly done");
		ResponseDataObj rd = new ResponseDataObj();
		rd.put("name", "Dell & Co");
		// Data items come back as text, so this date must read in its yyyy-MM-dd form and the Long
		// 42 as "42".
		rd.put("when", new java.util.Date(java.sql.Date.valueOf("2026-12-12").getTime()));
		rd.put("count", Long.valueOf(42));
		to.addResponseData(rd);

		TransactionObj back = new ResponseParser().parseResponse(new ResponseBldr().build(to));
		assertEquals("t1", back.getTransactionId());
		assertArrayEquals(new String[] {"05", "partly done"}, back.getResponseError());
		assertEquals("1", back.getRequestParm("a").getParmValue());
		assertEquals("<2>", back.getRequestParm("b").getParmValue());
		assertArrayEquals(new String[] {"07", "bad \"b\""}, back.getResponseParmError("b"));
		assertEquals(1, back.getResponseData().size());
		Hashtable data = (Hashtable) back.getResponseData().get(0);
		assertEquals("Dell & Co", data.get("name"));
		assertEquals("2026-12-12", data.get("when"));
		assertEquals("42", data.get("count"));
	}

	@Test
	public void readsAPrettyPrintedReply() throws Exception {
		// The whitespace between tags must be skipped, and plain parm text without CDATA is read
		// as well.
		TransactionObj to = new ResponseParser().parseResponse("<acs version=\"1.0\">\n  <trans-id>t1</trans-id>\n"
				+ "  <resp err-code=\"\" err-msg=\"\">\n    <in-parms>\n      <parm name=\"cat\">3</parm>\n    </in-parms>\n"
				+ "    <resp-data>\n      <data>\n        <data-item name=\"id\">16</data-item>\n      </data>\n    </resp-data>\n"
				+ "  </resp>\n</acs>\n");
		assertEquals("t1", to.getTransactionId());
		assertEquals("3", to.getRequestParm("cat").getParmValue());
		assertEquals("16", ((Hashtable) to.getResponseData().get(0)).get("id"));
	}

	@Test
	public void recordsTextThatIsNotXmlAsAnError() throws Exception {
		// No exception is expected; the parse failure is recorded on the returned object, with a
		// message that names the method.
		TransactionObj to = new ResponseParser().parseResponse("Service Unavailable");
		assertTrue(to.isResponseError());
		assertTrue(to.getResponseError()[1], to.getResponseError()[1].startsWith("ResponseParser.parseResponse - "));
	}
}
