package com.obvario.stubs;

import com.obvario.soa.util.JNDINames;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Stand-in for the app server's JNDI naming and its DB2 data source, for the tests and the example
 * only: lookup("java:/DEFAULT_DB2DS") answers an in-memory H2 database in DB2 mode, on which the
 * shipped schema (acsprddta.sql) has been run once. Named in stubs/jndi.properties.
 */
public class Db2InitialContextFactory implements InitialContextFactory {

	private static final DataSource DB2DS = createDataSource();

	private static DataSource createDataSource() {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:acs;MODE=DB2;DB_CLOSE_DELAY=-1");
		try (Connection con = ds.getConnection()) {
			con.createStatement().execute("RUNSCRIPT FROM 'classpath:/acsprddta.sql'");
		} catch (Exception e) {
			throw new IllegalStateException("Db2InitialContextFactory - schema not loaded", e);
		}
		return ds;
	}

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
				(proxy, method, args) -> {
					if (method.getName().equals("close")) {
						return null;
					}
					// Only lookup and close work here; a server's naming context also serves other
					// Context methods.
					if (!method.getName().equals("lookup")) {
						throw new OperationNotSupportedException(method.getName());
					}
					if (!JNDINames.DB2DS.equals(args[0].toString())) {
						throw new NameNotFoundException(args[0].toString());
					}
					return DB2DS;
				});
	}
}
