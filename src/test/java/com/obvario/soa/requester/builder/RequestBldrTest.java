/*
 * Checks the request XML that RequestBldr builds from a TransactionObj: header fields escaped as
 * entities, each parm in CDATA, and null when a header field is unset.
 */
package com.obvario.soa.requester.builder;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvario.soa.responder.TransactionObj;

import org.junit.Test;

public class RequestBldrTest {

	@Test
	public void buildsEscapedHeaderAndEveryParmInCdata() throws Exception {
		TransactionObj to = new TransactionObj("t<1>", "v&1", "a\"1", "do'it");
		// The value holds ]]>, so it must be split into two CDATA sections, one holding a]] and
		// the next holding >b, as the second assertion expects.
		to.addRequestParm("p1", "a]]>b");
		to.addRequestParm("p2", "x");
		String xml = new RequestBldr().build(to);
		assertTrue(xml, xml.startsWith("<acs version=\"1.0\"><trans-id>t&lt;1&gt;</trans-id><vendor-id>v&amp;1</vendor-id>"
				+ "<requesting-app-id>a&quot;1</requesting-app-id><req cmd=\"do&apos;it\"><in-parms>"));
		assertTrue(xml, xml.contains("<parm name=\"p1\"><![CDATA[a]]]]><![CDATA[>b]]></parm>"));
		assertTrue(xml, xml.contains("<parm name=\"p2\"><![CDATA[x]]></parm>"));
		assertTrue(xml, xml.endsWith("</in-parms></req></acs>"));
	}

	@Test
	public void givesNullWhenAHeaderFieldWasNeverSet() throws Exception {
		TransactionObj to = new TransactionObj();
		to.setTransactionId("t1");
		to.setVendorId("01");
		to.setRequestingAppId("02");
		assertNull(new RequestBldr().build(to));
	}
}
