/*
 * Checks ServiceUrl's lookups in the service URL table in both directions, with null for an
 * unknown name, and the system name it reports.
 */
package com.obvario.soa.requester.serviceurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvario.soa.TestDb;

import org.junit.Test;

public class ServiceUrlTest {

	@Test
	public void looksUpATrimmedUrlByNameAndNameByUrl() throws Exception {
		TestDb.addServiceUrl("lookup", "https://localhost:1/lookup");
		ServiceUrl su = new ServiceUrl();
		assertEquals("https://localhost:1/lookup", su.getServiceUrl("lookup"));
		assertEquals("lookup", su.getServiceName("https://localhost:1/lookup"));
		assertNull(su.getServiceUrl("unknown"));
	}

	@Test
	public void systemNameIsTheDevelopmentOneOffProduction() {
		assertEquals("ACSDEVBR", new ServiceUrl().getSystemName());
	}
}
