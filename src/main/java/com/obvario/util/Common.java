package com.obvario.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public final class Common {

	/**
	 * Gives the exception's stack trace as text, as printStackTrace writes it.
	 */
	public static String printStackToString(Exception e) {
		// The trace includes any chained causes.
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Gives a new unique id of 36 characters with dashes, e.g. 3d0ce873-a5e6-11dd-890e-c339af5a25c2.
	 */
	public static String getAGuid() {
		// A random version-4 UUID in lowercase hex; the 36 characters include four dashes.
		return UUID.randomUUID().toString();
	}
}
