package com.obvario.soa.requester;

import com.obvario.soa.requester.builder.RequestBldr;
import com.obvario.soa.requester.builder.RequestBldrException;
import com.obvario.soa.requester.parser.ResponseParser;
import com.obvario.soa.requester.parser.ResponseParserException;
import com.obvario.soa.requester.serviceurl.ServiceUrl;
import com.obvario.soa.responder.TransactionObj;
import com.obvario.soa.responder.errorhandler.ProcessError;
import com.obvario.util.Common;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

/**
 * Accepts the TransactionObj and the service url.
 * Performs a validation on TransactionObj and then calls the service.
 * 
 */

public class RequestProcessor {


	public TransactionObj processRequest(TransactionObj to, String serviceUrl) {

		// Callers that pass no timeout get 1000 milliseconds.
		return processRequest(to, serviceUrl, 1000);

	}


	public TransactionObj processRequest(TransactionObj to, String serviceUrl, int timeout) {

		// check the input...		
		if(to == null) {
			// With no object to carry the error, a fresh TransactionObj is returned holding code
			// 99999.
			TransactionObj toReturn = new TransactionObj();
			toReturn.setResponseError("99999", "TransactionObj is null.");
			return toReturn;
		}
		if(serviceUrl == null || serviceUrl.equals("")) {
			// Every validation failure sets code 99999 on the caller's own object and returns it
			// without building or sending anything.
			to.setResponseError("99999", "ServiceUrl is null or blank.");
			return to;
		}
		if(timeout <= 0) {
			to.setResponseError("99999", "Timeout value is invalid.");
			return to;
		}
		if(to.getRequestingAppId() == null || to.getRequestingAppId().equals("")) {
			to.setResponseError("99999", "RequestingAppId is null or blank.");
			return to;
		}
		if(to.getVendorId() == null || to.getVendorId().equals("")) {
			to.setResponseError("99999", "VendorId is null or blank.");
			return to;
		}
		if(to.getCommand() == null || to.getCommand().equals("")) {
			to.setResponseError("99999", "Command is null or blank.");
			return to;
		}
		if(to.getTransactionId() == null || to.getTransactionId().equals("")) {
			to.setResponseError("99999", "TransactionId is null or blank.");
			return to;
		}
		
		String msg = "RequestProcessor processRequest";

		TransactionObj retTo = null;

		try {
			// build the xml...
			RequestBldr rb = new RequestBldr();
			String xml = rb.build(to);

			// call service...			
			String responseXML = "";

	        // Only a lowercase "http:" prefix is rewritten, and only its first occurrence; any
	        // other scheme is sent as given and the cast to HttpsURLConnection may fail.
	        if (serviceUrl.startsWith("http:")) {
	        	// always use the secure channel
	        	serviceUrl = serviceUrl.replaceFirst("http:", "https:");
			}
			// The XML is URL-encoded as ISO-8859-1 and sent as form field "req". When build
			// returns null, the body becomes the literal text "req=null".
			responseXML = sendTransactionHttps(serviceUrl, "req=" + (xml == null ? null : URLEncoder.encode(xml, "ISO-8859-1")), timeout);

	        
	        // mask card numbers before logging the response
	      	String responseXMLStr = responseXML.replaceAll("CDATA\\[[0-9]{12}","xxxx-xxxx-xxxx-");
	        // This log line uses the masked copy; the unmasked responseXML is what gets parsed.
	        Logger.getLogger("soa").debug("RequestProcessor.processRequest ResponseXML: " + responseXMLStr + ", serviceUrl: " + serviceUrl);


			// parse the xml response...
			ResponseParser rp = new ResponseParser();
			retTo = rp.parseResponse(responseXML);
			
		} catch (TimeoutException toe) {

			String retMsg = processError(to, serviceUrl, msg, toe);
			Logger.getLogger("soa").error("RequestProcessor.processRequest() TimeoutException: " + retMsg, toe);			
			
		} catch (ConnectionRefusedException cre) {

			String retMsg = processError(to, serviceUrl, msg, cre);
			Logger.getLogger("soa").error("RequestProcessor.processRequest() ConnectionRefusedException: " + retMsg, cre);			
			
		} catch (RequestBldrException rbe) {

			String retMsg = processError(to, serviceUrl, msg, rbe);
			Logger.getLogger("soa").error("RequestProcessor.processRequest() RequestBldrException: " + retMsg, rbe);			

		} catch (ResponseParserException rpe) {

			String retMsg = processError(to, serviceUrl, msg, rpe);
			Logger.getLogger("soa").error("RequestProcessor.processRequest() ResponseParserException: " + retMsg, rpe);			

		} catch (Exception e) {

			String retMsg = processError(to, serviceUrl, msg, e);
			Logger.getLogger("soa").error("RequestProcessor.processRequest() Exception: " + retMsg, e);			

		}

		// On any caught exception retTo stays null, so callers get null instead of the input
		// object; the error has been passed to processError.
		return retTo;

	}			




	/**
	 * The timeout, in milliseconds, is the connection's connect and read time limit.
	 */
	private String sendTransactionHttps( String serviceUrl, String data, int timeout ) throws TimeoutException, ConnectionRefusedException, IOException {

		String responseXml = "";

        HttpsURLConnection httpsURLConnection = null;
		DataOutputStream stream = null;
        InputStream is = null;
        BufferedInputStream bis = null;

		try {
	 
			URL url = new URL(serviceUrl);
			httpsURLConnection = (HttpsURLConnection) url.openConnection();
			   
			httpsURLConnection.setUseCaches(false);
	        httpsURLConnection.setDoOutput(true);
	        httpsURLConnection.setDoInput(true);
			httpsURLConnection.setRequestMethod("POST");
			httpsURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");		
			httpsURLConnection.setConnectTimeout(timeout);
			httpsURLConnection.setReadTimeout(timeout);


	        // Send the request
	        stream = new DataOutputStream(httpsURLConnection.getOutputStream());
	        stream.writeBytes(data);
			stream.flush();
	        // The request stream must be closed before getInputStream is called, so the whole body
	        // is sent before the reply is read.
	        stream.close();

	        // Receive the response
	        is = httpsURLConnection.getInputStream();

			bis = new BufferedInputStream(is);

			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			
			// The reply is collected in 5000-byte blocks. For example, 12000 bytes are appended as
			// two full blocks, then the 2000 bytes of the last one.
			byte[] buffer = new byte[5000];
			boolean read = true;
			int i = 0;
			int temp;
			while (read) {
				temp = bis.read();
				// read() returns -1 at end of stream
				if (read = (temp != -1)) {
					buffer[i] = (byte) temp;
					if (i == (5000 - 1)) {
						reply.write(buffer);
						i = 0;
					} else {
						i++;
					}
				}
			}
			reply.write(buffer, 0, i);
			// The whole reply is decoded once, with the platform default charset; trim strips any
			// leading or trailing whitespace.
			responseXml = new String(reply.toByteArray()).trim();
			
			bis.close();
			is.close();
			httpsURLConnection.disconnect();

        } catch (SocketTimeoutException ste) {

			throw new TimeoutException(ste.getMessage());

        } catch (IOException ioe) {

			String msg = ioe.getMessage();
			// A refused connection is rethrown as ConnectionRefusedException; every other I/O
			// failure is logged and rethrown as it is.
			if(msg != null && msg.indexOf("Connection refused") > -1) {
				throw new ConnectionRefusedException(msg);
			} else {

				Logger.getLogger("soa").error("RequestProcessor.sendTransactionHttps IOException2: " , ioe);			
				throw ioe;

			}

	    } catch (Exception e) {

			Logger.getLogger("soa").error("RequestProcessor.sendTransactionHttps Exception: " , e);			

		} finally {

			// The streams may already be closed above; closing them a second time is expected.
			try {

				if (bis != null) {
					bis.close();
				}	        

				if (is != null) {
					is.close();
				}
						
				if (stream != null) {
					stream.close();
				}
	
				if (httpsURLConnection != null) {
						httpsURLConnection.disconnect();
				}

			} catch (Exception e) {

				Logger.getLogger("soa").error("RequestProcessor.sendTransactionHttps, unable to close connections, Exception: " , e);			

			}


		}


        return responseXml;

	}  


	private String processError(TransactionObj to, String serviceUrl, String msg, Exception e) {

		// the processError calls a configurable class just in
		// case something needs to happen during one
		// of these failures.
		// The return value is the exception stacktrace from the first colon on.
		ProcessError pe = new ProcessError();
		// The stack text is cut at its first colon, so the qualified exception class name is
		// dropped. With no colon, indexOf gives -1 and substring throws.
		String es = Common.printStackToString(e).trim();

		// removes the package qualified class name from the exception msg...		
		int start = es.indexOf(":");
		es = es.substring(start);

		String serviceName = "";

 		try {
			ServiceUrl su = new ServiceUrl();
 			serviceName = su.getServiceName(serviceUrl);
 		} catch (Exception e1) {
 			// If the service name lookup fails, it is logged and an empty name is used.
 			Logger.getLogger("soatestclient").error("RequestProcessor.processError() Exception: ", e1);			
 		}
		
		
		if(es != null) {
			pe.process(to, serviceName, msg + es);
		} else {
			pe.process(to, serviceName, "No msg-" + es);
		}
		return es;

	}


}
