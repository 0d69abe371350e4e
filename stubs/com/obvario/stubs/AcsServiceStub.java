package com.obvario.stubs;

import com.obvario.soa.responder.ResponseDataObj;
import com.obvario.soa.responder.TransactionObj;
import com.obvario.soa.responder.builder.ResponseBldr;
import com.obvario.soa.responder.parser.RequestParser;
import com.obvario.soa.responder.transactiondata.ProcessTransaction;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

/**
 * Stand-in for a remote acs service, for the tests and the example only: the JDK's HttpsServer on
 * localhost at a free port, with a self-signed key for localhost that the JDK's keytool makes under
 * target/. HttpsURLConnection is made to trust that key, as the service's certificate in the
 * server's cacerts would be. It answers as a responder built on this library does: RequestParser,
 * ProcessTransaction.start, ResponseBldr (the request's parms come back as in-parms and as one
 * resp-data entry), ProcessTransaction.end.
 */
public class AcsServiceStub {

	private static final String PASSWORD = "changeit";

	private final HttpsServer server;
	private final String serviceName;

	public AcsServiceStub(String serviceName) throws Exception {
		this.serviceName = serviceName;
		File keystore = new File("target/acs-service-stub.p12");
		keystore.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-validity", "1", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", PASSWORD)
				.inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("AcsServiceStub - keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/acs", this::answer);
		server.start();
	}

	public String getUrl() {
		return "https://localhost:" + server.getAddress().getPort() + "/acs";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String xml = null;
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
			if (field.startsWith("req=")) {
				xml = URLDecoder.decode(field.substring(4), "ISO-8859-1");
			}
		}
		int status = 200;
		byte[] reply;
		try {
			TransactionObj to = new RequestParser().parseRequest(xml);
			ProcessTransaction pt = new ProcessTransaction();
			String guid = pt.start(to, serviceName);
			ResponseDataObj data = new ResponseDataObj();
			for (Object name : to.getRequestParmsAsHash().keySet()) {
				data.put(name, to.getRequestParm((String) name).getParmValue());
			}
			to.addResponseData(data);
			reply = new ResponseBldr().build(to).getBytes();
			pt.end(guid);
		} catch (Exception e) {
			Logger.getLogger("soa").error("AcsServiceStub.answer Exception: ", e);
			status = 500;
			reply = e.toString().getBytes();
		}
		exchange.sendResponseHeaders(status, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}
}
