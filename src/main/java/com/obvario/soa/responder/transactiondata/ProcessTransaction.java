/*
 * Records each service transaction as one row in ACSPRDDTA.UTPSRVTRN. start inserts the row under
 * a newly generated guid and returns that guid; end later stamps the end time on the row with that
 * guid, so callers must keep the guid between the two calls. Both methods get connections from the
 * DB2 data source through ServiceLocator and log database failures instead of throwing them.
 */
package com.obvario.soa.responder.transactiondata;

import com.obvario.soa.responder.TransactionObj;
import com.obvario.soa.responder.servicelocator.ServiceLocator;
import com.obvario.soa.util.JNDINames;
import com.obvario.util.Common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ProcessTransaction {
	/**
	 * Write the start of a transaction to UTPSRVTRN and return its guid.
	 */
	public String start(TransactionObj to, String serviceName) {
		String messageID = "";
		String transactionId = "";
		String vendorId = "";
		String requestingAppId = "";
		String commandName = "";
		String requestMessage = "";

		// Set fields.
		if (to != null) {
			transactionId = to.getTransactionId();
			if (transactionId == null)
				transactionId = "";
			vendorId = to.getVendorId();
			if (vendorId == null)
				vendorId = "";
			if (serviceName == null)
				serviceName = "";
			requestingAppId = to.getRequestingAppId();
			if (requestingAppId == null)
				requestingAppId = "";
			commandName = to.getCommand();
			if (commandName == null)
				commandName = "";
			requestMessage = to.getRequestParmsNValuesAsString();
			if (requestMessage == null)
				requestMessage = "";

			// Request text longer than 500 characters is cut to its first 499, so 800 characters
			// become 499; text of 500 or fewer is kept whole.
			int length = requestMessage.length();
			if (length > 500)
				length = 499;
			requestMessage = requestMessage.substring(0, length);
		} else {
			// Without a TransactionObj the row gets transaction id 00000 and empty strings for
			// vendor, application, command and request.
			transactionId = "00000";
		}

		// create the guid
		messageID = Common.getAGuid();

		// Values are bound by position, so the order of the set calls must match the table's
		// column order.
		String query = "insert into ACSPRDDTA.UTPSRVTRN values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
		ServiceLocator serviceLocator = ServiceLocator.getInstance();

		// Get a connection.
		try (Connection con = serviceLocator.getDataSource(JNDINames.DB2DS).getConnection();
				PreparedStatement ps = con.prepareStatement(query)) {
			ps.setString(1, messageID);
			ps.setString(2, transactionId);
			ps.setString(3, vendorId);
			ps.setString(4, requestingAppId);
			ps.setString(5, serviceName);
			ps.setString(6, commandName);
			ps.setString(7, requestMessage);
			// Columns 8 and 9 both receive the current time at insert; end later replaces UTENDTM
			// on this row.
			ps.setTimestamp(8, new java.sql.Timestamp((new java.util.Date()).getTime()));
			ps.setTimestamp(9, new java.sql.Timestamp((new java.util.Date()).getTime()));
			ps.executeUpdate();
		} catch (SQLException sqle) {
			// Errors whose message starts with Cursor state not valid go unlogged; whatever fails,
			// start still returns the guid, and an end call for a row never written matches
			// nothing.
			if (!sqle.getMessage().startsWith("Cursor state not valid"))
				Logger.getLogger("soa").error("ProcessTransaction.start() - Query:" + query + ":,  SQLException: ",
						sqle);
		} catch (Exception ex) {
			Logger.getLogger("soa").error("ProcessTransaction.start() - Exception: ", ex);
		}
		return messageID;
	}

	public void end(String messageId) {
		String query = "update ACSPRDDTA.UTPSRVTRN set UTENDTM = ? where UTGUID = ?";
		ServiceLocator serviceLocator = ServiceLocator.getInstance();

		// Get a connection.
		try (Connection con = serviceLocator.getDataSource(JNDINames.DB2DS).getConnection();
				PreparedStatement ps = con.prepareStatement(query)) {
			ps.setTimestamp(1, new java.sql.Timestamp((new java.util.Date()).getTime()));
			ps.setString(2, messageId);
			ps.executeUpdate();
		} catch (SQLException sqle) {
			if (!sqle.getMessage().startsWith("Cursor state not valid"))
				Logger.getLogger("soa").error("ProcessTransaction.end() - Query:" + query + ":,  SQLException: ", sqle);
		} catch (Exception ex) {
			Logger.getLogger("soa").error("ProcessTransaction.end() - Exception: ", ex);
		}
	}
}
