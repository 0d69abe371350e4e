/*
 * Checks that TimeoutInputStream.available passes on the count of bytes already waiting, and that
 * it throws an IOException with the message Send Timeout once its limit passes with no data.
 */
package com.obvario.soa.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

public class TimeoutInputStreamTest {

	@Test
	public void availableGivesTheCountOfWaitingData() throws Exception {
		TimeoutInputStream tis = new TimeoutInputStream(new BufferedInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3})), 100);
		assertEquals(3, tis.available());
	}

	@Test
	public void availableThrowsSendTimeoutWhenNoDataComesInTime() throws Exception {
		// A connected pipe that nothing writes to never has data, so only the 100 ms limit can end
		// the wait, which the elapsed time checks.
		PipedInputStream in = new PipedInputStream(new PipedOutputStream());
		TimeoutInputStream tis = new TimeoutInputStream(new BufferedInputStream(in), 100);
		long start = System.currentTimeMillis();
		IOException e = assertThrows(IOException.class, tis::available);
		assertEquals("Send Timeout", e.getMessage());
		assertTrue(System.currentTimeMillis() - start >= 100);
	}
}
