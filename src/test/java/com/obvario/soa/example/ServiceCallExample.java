/*
 * Runs one round trip against a local AcsServiceStub. Its URL is stored under a service name and
 * read back through ServiceUrl, then a TransactionObj with three parms goes through
 * RequestProcessor, and the reply's parms and data are logged. A second call, with an empty vendor
 * id, logs the error code and message that come back.
 */
package com.obvario.soa.example;

import com.obvario.soa.TestDb;
import com.obvario.soa.requester.RequestProcessor;
import com.obvario.soa.requester.serviceurl.ServiceUrl;
import com.obvario.soa.responder.TransactionObj;
import com.obvario.stubs.AcsServiceStub;
import com.obvario.util.Common;

import org.apache.log4j.Logger;

/**
 * Calls the stand-in acs service (stubs/) through RequestProcessor, as a requester does, and logs
 * what comes back; then sends an object with a blank field and logs its 99999 error.
 */
public class ServiceCallExample {

	public static void main(String[] args) throws Exception {
		Logger log = Logger.getLogger("soa");
		AcsServiceStub service = new AcsServiceStub("benefits");
		try {
			TestDb.addServiceUrl("benefits", service.getUrl());
			String url = new ServiceUrl().getServiceUrl("benefits");

			TransactionObj to = new TransactionObj(Common.getAGuid(), "01", "02", "getBenefits");
			to.addRequestParm("cat", "3");
			to.addRequestParm("state", "VT");
			to.addRequestParm("name", "Vermont Teddy Bear");
			// The third argument is the time limit in milliseconds.
			TransactionObj reply = new RequestProcessor().processRequest(to, url, 5000);
			log.info("ServiceCallExample reply: " + reply);
			log.info("ServiceCallExample reply parms: " + reply.getRequestParmsNValuesAsString());
			log.info("ServiceCallExample reply data: " + reply.getResponseData());

			TransactionObj blank = new TransactionObj(Common.getAGuid(), "", "02", "getBenefits");
			// getResponseError gives the code as element 0 and the message as element 1.
			String[] error = new RequestProcessor().processRequest(blank, url).getResponseError();
			log.info("ServiceCallExample blank vendor id: " + error[0] + " " + error[1]);
		} finally {
			// stop runs even when a call throws, so the stub's port is released.
			service.stop();
		}
	}
}
