/*
 * Holds the application version and the file paths of the Java cacerts trust store and a keystore,
 * each given as a Windows development path and a Unix production path.
 */
package com.obvario.soa.util;

public final class Constants {
	
	public static final String VERSION = "1.0.2";
	
	// cacerts file locations
	public final static String CACERTS_DEV_LOC = "C:/Program Files/Java/jdk1.8.0_121/jre/lib/security/cacerts";
	public final static String CACERTS_PRD_LOC = "/usr/java/default/jre/lib/security/cacerts";
	
	// keystore file location
	public final static String KEYSTORE_DEV_LOC = "C:\\Developer\\AppServers\\wildfly-9.0.1.Final\\standalone\\configuration\\ab.keystore";
	public final static String KEYSTORE_PRD_LOC = "/usr/local/jboss/standalone/configuration/ab.keystore";
}
