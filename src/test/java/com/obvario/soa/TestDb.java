package com.obvario.soa;

import com.obvario.soa.responder.servicelocator.ServiceLocator;
import com.obvario.soa.util.JNDINames;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads and writes the tables of the stand-in database (stubs/) for the tests and the example.
 */
public final class TestDb {

	/**
	 * The columns, as text, of the first row the query gives for its one parameter, or null.
	 */
	public static String[] row(String query, String key) throws Exception {
		// Each call opens and closes its own connection. The query must have exactly one ?
		// parameter.
		try (Connection con = ServiceLocator.getInstance().getDataSource(JNDINames.DB2DS).getConnection();
				PreparedStatement ps = con.prepareStatement(query)) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					// No match gives null, not an empty array.
					return null;
				}
				String[] columns = new String[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < columns.length; i++) {
					// JDBC columns count from 1. Each column is read with getString, so numbers
					// and timestamps come back as text.
					columns[i] = rs.getString(i + 1);
				}
				return columns;
			}
		}
	}

	public static void addServiceUrl(String serviceName, String serviceUrl) throws Exception {
		try (Connection con = ServiceLocator.getInstance().getDataSource(JNDINames.DB2DS).getConnection();
				PreparedStatement ps = con.prepareStatement("insert into ACSPRDDTA.UTPSRVURL values(?, ?)")) {
			ps.setString(1, serviceName);
			ps.setString(2, serviceUrl);
			ps.executeUpdate();
		}
	}
}
