package com.obvario.soa.responder.servicelocator;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Finds the resources the app server binds in JNDI, such as the DB2 data source.
 */
public class ServiceLocator {

	private static final ServiceLocator INSTANCE = new ServiceLocator();

	public static ServiceLocator getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the DataSource bound under the JNDI name, e.g. java:/DEFAULT_DB2DS.
	 */
	public DataSource getDataSource(String jndiName) throws NamingException {
		// Looks the name up afresh on every call. An unbound name throws NamingException, and a
		// non-DataSource gives ClassCastException.
		return (DataSource) new InitialContext().lookup(jndiName);
	}
}
