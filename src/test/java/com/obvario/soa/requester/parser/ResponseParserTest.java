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
	public void recordsTextThatIsNotXmlAsAnError() throws Exception {
		TransactionObj to = new ResponseParser().parseResponse("Service Unavailable");
		assertTrue(to.isResponseError());
		assertTrue(to.getResponseError()[1], to.getResponseError()[1].startsWith("ResponseParser.parseResponse - "));
	}
}
