/*
 * Looks up service endpoints in a database table that maps short service names to URLs, and maps
 * URLs back to names. It also reports which database system the default data source points at.
 * Each method gets a new connection from the data source that ServiceLocator returns for
 * java:/DEFAULT_DB2DS and closes it with try-with-resources. The class keeps no state between
 * calls, and its methods log failures rather than throw them, so a null result means either no
 * match or an error.
 */
package com.obvario.soa.requester.serviceurl;

import com.obvario.soa.responder.servicelocator.ServiceLocator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ServiceUrl 
{
	 /**
	  * These short keys are passed to getServiceUrl, and a lookup finds a row only when the key
	  * equals a stored UTSRVNME value.
	  */
	 public static final String OLA_SERVICE_NAME                  = "ola";
	 public static final String AA_SERVICE_NAME                   = "aa";
	 public static final String AIMS_SERVICE_NAME                 = "aims";
	 public static final String PAYMENTS_SERVICE_NAME             = "pay";
	 public static final String MERCHANT_SERVICE_NAME             = "merc";
	 public static final String CONTENT_MANAGEMENT_SERVICE_NAME   = "cms";
	 public static final String BUSINESS_RULES_SERVICE_NAME       = "br";
	 public static final String EMAIL_SERVICE_NAME                = "em";
	 
	 /**
	  * The name is bound as the only query parameter. When several rows match, the loop overwrites
	  * url each time, so the last row wins; when no row matches, the result stays null.
	  */
	 public String getServiceUrl(String serviceName) throws Exception 
	 {
		String url = null;
		  String query = "select UTSRVURL from ACSPRDDTA.UTPSRVURL where UTSRVNME = ?";

		  try (Connection con = ServiceLocator.getInstance().getDataSource("java:/DEFAULT_DB2DS").getConnection();
			   PreparedStatement ps = con.prepareStatement(query))
		  {
			ps.setString(1,serviceName); 
			  
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next()) 
				{
				  // A null column makes trim throw, and the Exception handler logs it, leaving url
				  // with its earlier value.
				  url = rs.getString(1).trim();
				  Logger.getLogger("soa").debug("ServiceUrl.getServiceUrl() - url: " + url);
				}
			}
		  	
		  } catch (SQLException sqle) {
			Logger.getLogger("soa").error("ServiceUrl.getServiceUrl() - Query:" + query + ":,  SQLException: ", sqle);
		  } catch (Exception ex) {
			Logger.getLogger("soa").error("ServiceUrl.getServiceUrl() - Exception: ", ex);
			}
		     return url;
	  }

	 /**
	  * This is the reverse lookup of getServiceUrl, keyed on the stored URL, with the same
	  * last-row-wins and null-on-failure rules.
	  */
	 public String getServiceName(String serviceUrl) throws Exception 
	 {
		  String name = null;
		  String query = "select UTSRVNME from ACSPRDDTA.UTPSRVURL where UTSRVURL = ?";

		  try (Connection con = ServiceLocator.getInstance().getDataSource("java:/DEFAULT_DB2DS").getConnection();
			   PreparedStatement ps = con.prepareStatement(query))
		  {
			ps.setString(1,serviceUrl); 
		  
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next()) 
				{
				  name = rs.getString(1).trim();
		 		  Logger.getLogger("soa").debug("ServiceUrl.getServiceName() - name: " + name);
				}
			}
		 	
		  } catch (SQLException sqle) {
			Logger.getLogger("soa").error("ServiceUrl.getServiceName() - Query:" + query + ":,  SQLException: ", sqle);
		  } catch (Exception ex) {
			Logger.getLogger("soa").error("ServiceUrl.getServiceName() - Exception: ", ex);
			}
		     return name;
	  }
	 
	/**
	 * Any failure, including failing to get the connection, is logged and null is returned.
	 */
	public String getSystemName() 
	{
		String systemName = null;
		try (Connection con = ServiceLocator.getInstance().getDataSource("java:/DEFAULT_DB2DS").getConnection())
		{
			DatabaseMetaData dbMetaData = con.getMetaData();
		
			try (ResultSet rsMD = dbMetaData.getCatalogs())
			{
				String dbURL = dbMetaData.getURL();	
				Logger.getLogger("soa").debug("RouterServlet.getSystemName - system name: " + dbURL);

				systemName = "ACSDEVBR";
				// The result is ACSPROD1 only when the JDBC URL contains that text; any other URL
				// gives ACSDEVBR.
				if (dbURL.indexOf("ACSPROD1") > -1)
				{
					systemName = "ACSPROD1";
				}
			}
			
		} catch (Exception ex) {
			Logger.getLogger("soa").error("RouterServlet.getSystemName - Exception when getting system name: ", ex);
		}
		return systemName;
	}

}
