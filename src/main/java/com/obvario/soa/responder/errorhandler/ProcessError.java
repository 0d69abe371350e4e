/*
 * Records a service error as one row in an error table. process turns the transaction's
 * identifiers into non-null strings and clips the message and request parameters to fixed lengths.
 * It then generates a row key with Common.getAGuid and inserts the row with the current time
 * through a data source from ServiceLocator. Failures are logged and never passed to the caller.
 */
package com.obvario.soa.responder.errorhandler;

import com.obvario.soa.responder.TransactionObj;
import com.obvario.soa.responder.servicelocator.ServiceLocator;
import com.obvario.util.Common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

public class ProcessError {

  public ProcessError() {
  }

  public void process (TransactionObj to, String serviceName, String errorMessage) {
    String transId  = "";
    String vendorId = "";
    String requestAppId = "";
    String command = "";
    String parms = "";

    // A null or empty message gets a placeholder so the row still records some text.
    if (errorMessage == null || errorMessage.equals("")) {
      errorMessage = "No error message was provided";
    }
    int length = errorMessage.trim().length();
    // Messages longer than 200 characters are cut to 199: a 250-character message keeps 199, while
    // one of exactly 200 keeps all 200.
    if (length > 200) { length = 199;}
    errorMessage = errorMessage.trim().substring(0, length);

    if (to != null)
    {
      transId  = to.getTransactionId();
      if (transId == null) { transId = "";}
      vendorId = to.getVendorId();
      if (vendorId == null) { vendorId = "";}
      if (serviceName == null) { serviceName = "";}
      requestAppId = to.getRequestingAppId();
      if (requestAppId == null) { requestAppId = "";}
      command = to.getCommand();
      if (command == null) { command = "";}
      parms = to.getRequestParmsNValuesAsString();
      if (parms == null) { parms = "";}
      length = parms.length();
      // Same clipping for the parameter string: anything over 500 characters keeps 499.
      if (length > 500) { length = 499;}
      parms = parms.substring(0, length);
    }
    else {
        // Without a transaction the id column gets a fixed 00000 and the other transaction fields
        // stay empty.
        transId  = "00000";
    }

    String guid = Common.getAGuid();

    // The insert names no columns, so the nine values bind in table column order: key, transaction
    // id, vendor, app id, service, command, parms, message, time.
    String query = "insert into ACSPRDDTA.UTPSRVERR values(?, ?, ?, ?, ?, ?, ?, ?, ?)";

    ServiceLocator serviceLocator = ServiceLocator.getInstance();

    try
    {
      // try-with-resources closes the statement and the connection even when the insert fails.
      try (Connection con = serviceLocator.getDataSource("java:/DEFAULT_DB2DS").getConnection();
          PreparedStatement ps = con.prepareStatement(query)) {
          ps.setString(1, guid);
          ps.setString(2, transId);
          ps.setString(3, vendorId);
          ps.setString(4, requestAppId);
          ps.setString(5, serviceName);
          ps.setString(6, command);
          ps.setString(7, parms);
          ps.setString(8, errorMessage);
          ps.setTimestamp(9, new Timestamp(new Date().getTime()));

          ps.executeUpdate();
      }
    }
    catch (SQLException sqle) {
      // "Cursor state not valid" errors are not logged
      if (!sqle.getMessage().startsWith("Cursor state not valid")){
        // Reached only for SQL errors whose message does not start with Cursor state not valid;
        // those are dropped without logging.
        Logger.getLogger("soa").error("ProcessError.process() - Query:" + query + ":,  SQLException: ",sqle);
      } 
    }
    catch (Exception e) {
      Logger.getLogger("soa").error("ProcessError.process() - Exception: ",e);
    }
  }
}
