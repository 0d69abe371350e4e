/*
 * Wraps a buffered stream so that the first available() call polls until a byte is ready or the
 * timeout, in milliseconds, passes; read and close pass straight through.
 */
package com.obvario.soa.requester;

import java.io.BufferedInputStream;
import java.io.IOException;

public class TimeoutInputStream {
	
	BufferedInputStream bis;
	int timeout;
	/**
	 * Cleared after the first wait, so later available() calls never wait.
	 */
	boolean testRead = true;
	
	public TimeoutInputStream(BufferedInputStream bis, int timeout) {
		
		this.bis = bis;
		this.timeout = timeout;	
		
	}
	


	public int available() throws IOException {

		// on the first call, wait until data arrives or the timeout passes
		if (testRead) {
	        long starttime = System.currentTimeMillis();
	        // Spins without sleeping; with timeout 1000, an empty stream throws once over 1000 ms
	        // pass.
	        while (bis.available() < 1) {
	            long time = System.currentTimeMillis();
	            if (time - starttime > timeout) {
	                throw new IOException("Send Timeout");
	            }
	        }
	        testRead = false;
		}
		
		return bis.available();

	}

	
	public int read() throws IOException {
		return bis.read();
	}
	
	
	public int read(byte[] buffer) throws IOException {
		return bis.read(buffer);
	}
	
	
	public void close() throws IOException {		
		bis.close();
	}
		

}
