/*
 * JNDI name of the DB2 data source that ProcessTransaction looks up through ServiceLocator.
 */
package com.obvario.soa.util;

public class JNDINames {

	public final static String DB2DS = "java:/DEFAULT_DB2DS";
	
}
