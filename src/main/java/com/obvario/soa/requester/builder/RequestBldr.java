package com.obvario.soa.requester.builder;

import com.obvario.soa.responder.ParmsObj;
import com.obvario.soa.responder.TransactionObj;
import com.obvario.util.Common;

import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * Builds a request xml from a populated TransactionObj object.
 *
 * <!ELEMENT acs (trans-id,vendor-id,requesting-app-id,req)>
 * <!ATTLIST acs version CDATA #REQUIRED>
 * <!ELEMENT trans-id (#PCDATA)>
 * <!ELEMENT vendor-id (#PCDATA)>
 * <!ELEMENT requesting-app-id (#PCDATA)> 
 * <!ELEMENT req (in-parms)>
 * <!ATTLIST req cmd CDATA #REQUIRED>
 * <!ELEMENT in-parms (parm+)>
 * <!ELEMENT parm (#PCDATA)> 
 * <!ATTLIST parm name CDATA #REQUIRED>
 * 
 * 
 */

public class RequestBldr {


	private static final String PREFIX = "<![CDATA[";

	private static final String SUFFIX = "]]>";



	/**
	 * This method builds the required xml request from a populated 
	 * TransactionObj object.
	 * 
	 * @param transactionObj
	 * @return the request xml, or null if the TransactionObj does not validate
	 * @throws RequestBldrException
	 */
	public String build(TransactionObj transactionObj) throws RequestBldrException {

		// A request that fails validation gives null rather than an exception.
		if(!transactionObj.validate()) {

			return null;

		} 

		StringBuffer retValue = new StringBuffer();

		try {

			//Build the request in the order of the DTD xml entities ...
			retValue.append("<acs version=\"1.0\">");

			retValue.append("<trans-id>" + escapeXml(transactionObj.getTransactionId()) + "</trans-id>");

			retValue.append("<vendor-id>" + escapeXml(transactionObj.getVendorId()) + "</vendor-id>");

			retValue.append("<requesting-app-id>" + escapeXml(transactionObj.getRequestingAppId()) + "</requesting-app-id>");

			retValue.append("<req cmd=\"" + escapeXml(transactionObj.getCommand()) + "\">");

			retValue.append("<in-parms>");

			// Parameters are written in hash order, so their order in the XML is not fixed.
			Enumeration e = transactionObj.getRequestParmsAsHash().keys();			
			while(e.hasMoreElements()) {
				String name = (String)e.nextElement();
				ParmsObj po = transactionObj.getRequestParm(name);
				String value = po.getParmValue();
				// split any CDATA terminator inside the value so it cannot close the section
				if (value != null) {
					// For example, a]]>b becomes a]]]]><![CDATA[>b, which reads back as the
					// original text across two CDATA sections.
					value = value.replace(SUFFIX, "]]" + SUFFIX + PREFIX + ">");
				}
				// A null value is written as the text "null" inside the CDATA section.
				retValue.append("<parm name=\"" + escapeXml(name) + "\">" + PREFIX + value + SUFFIX + "</parm>");
			}

			retValue.append("</in-parms>");

			retValue.append("</req></acs>");

		} catch (Exception e) {

			throw new RequestBldrException("RequestBldr.build - " + e.getMessage(), e);

		}

		return retValue.toString();

	}


	private static String escapeXml(String s) {
		// A null input gives null, which is appended as the text "null".
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Builds a sample request and logs the resulting XML.
	 */
	public static void main(String[] args) {
		RequestBldr x = new RequestBldr();
		TransactionObj to = new TransactionObj();
		to.setTransactionId(Common.getAGuid());
		to.setVendorId("01");
		to.setRequestingAppId("02");
		to.setCommand("ExampleComand");
		to.addRequestParm("AppType", "good");
		to.addRequestParm("BankABA", "12387123");
		to.addRequestParm("BankAcctNum", "ssssssss");
		String xml;
		try {
			xml = x.build(to);
			Logger.getLogger("soa").debug("RequestBldr.main return xml: " + xml);
		} catch (Exception e) {
			Logger.getLogger("soa").error("RequestBldr.main Exception: ", e);
		}
	}


}
