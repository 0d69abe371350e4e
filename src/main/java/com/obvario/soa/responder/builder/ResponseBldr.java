/*
 * Serializes a TransactionObj into the acs version 1.0 XML response. The response holds the
 * transaction id and a resp element with the overall error code and message. It adds one parm
 * element per response-parameter key, with that parameter's error, and one data block per
 * non-empty response-data table. build is the entry point: escape cleans attribute and element
 * text, cdata wraps free-form values, and convert turns stored objects into strings. Any failure
 * inside build reaches the caller as ResponseBldrException.
 */
package com.obvario.soa.responder.builder;

import com.obvario.soa.responder.ParmsObj;
import com.obvario.soa.responder.ResponseDataObj;
import com.obvario.soa.responder.TransactionObj;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ResponseBldr {

  /**
   * Delimiters of a CDATA section; cdata also uses them to split a terminator found inside a
   * value.
   */
  private static final String PREFIX = "<![CDATA[";
  private static final String SUFFIX = "]]>";

  public ResponseBldr() {
  }

  /**
   * Assembles the whole document in one buffer and returns it only at the end, so a failure midway
   * yields the wrapped exception and no partial XML.
   */
  public String build (TransactionObj transactionObj) throws ResponseBldrException {
     
    StringBuffer retValue = new StringBuffer();  

    try {
      // start                   
      retValue.append("<acs version=\"1.0\">");
      // add transaction id
      retValue.append("<trans-id>" + escape(transactionObj.getTransactionId()) + "</trans-id>");
      // add response
      String[] responseError = transactionObj.getResponseError();
      // Element 0 is used as the error code and element 1 as the message; nulls become empty
      // attributes rather than the text null.
      String rec = responseError[0];
      // check to see if it's null
      if (rec == null) {
        rec = "";
      }
      String rem = responseError[1];
      // check to see if it's null
      if (rem == null) {
        rem = "";
      }
      retValue.append("<resp err-code=\"" + escape(rec) + "\" err-msg=\"" + escape(rem) + "\">");
      // add response parms
      retValue.append("<in-parms>");
      // Names come from the response-parms table, but each value and error is read through
      // getRequestParm. A name with no request parm makes po null, and the resulting exception is
      // wrapped by the catch below. Hashtable key order is unspecified, so parm order in the
      // output can vary.
      Enumeration e = transactionObj.getResponseParmsAsHash().keys();
      // iterate
      while( e.hasMoreElements() ){
        String name = (String) e.nextElement();
        ParmsObj po = transactionObj.getRequestParm(name);
        String value = po.getParmValue();
        // error code
        String errorCode = po.getErrorCode();
        if (errorCode == null) {
          errorCode = "";
        }
        // error message
        String errorMessage = po.getErrorMessage();
        if (errorMessage == null) {
          errorMessage = "";
        }
        retValue.append("<parm name=\"" + escape(name) + "\""
            + " err-code=\""  + escape(errorCode) + "\""
            + " err-msg=\""  + escape(errorMessage) + "\""
            + ">"           
            + cdata(value)
            + "</parm>");
      }
      retValue.append("</in-parms>");
      // add response data
      retValue.append("<resp-data>");
      Vector rd = transactionObj.getResponseData();
      e = rd.elements();
      // iterate over the Vector
      while( e.hasMoreElements() ){
        // Each Vector element is cast to Hashtable; anything else fails the cast and ends in
        // ResponseBldrException.
        Hashtable respData = (Hashtable)e.nextElement();
        // only emit entries whose hashtable has data
        if (respData.size() > 0) {
          // add data tag
          retValue.append("<data>");
          // nested Enumeration
          Enumeration e1 = respData.keys();
          while( e1.hasMoreElements() ){
            // fetch a name
            String name = (String)e1.nextElement();
            // fetch value
            String value = convert(respData.get(name));
            retValue.append("<data-item name=\"" + escape(name) + "\">"               
                + cdata(value)
                + "</data-item>");
          }
          // end data tag
          retValue.append("</data>");
        }
      }
      retValue.append("</resp-data>");
      // end response
      retValue.append("</resp></acs>");
    }
    catch (Exception e) {
      // Every exception, runtime ones included, is rethrown with the method name prefixed and the
      // cause kept.
      throw new ResponseBldrException("ResponseBldr.build - " + e.getMessage(), e);
    }
     
    return retValue.toString();  
  }

  //***************************************************************************
  // HELPER
  //***************************************************************************

  /**
   * Escapes XML special characters so the value can be placed in an attribute or element text
   */
  private static String escape(String value) {
    if (value == null) {
      return null;
    }
    // Ampersand is replaced first; otherwise the entities added for the other characters would be
    // escaped again, turning < into &amp;lt;. Single quotes are left as they are, and every
    // attribute built here uses double quotes.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Wraps the value in a CDATA section, splitting any embedded section terminator
   */
  private static String cdata(String value) {
    // A terminator inside the text is split across two sections: a]]>b becomes
    // <![CDATA[a]]]]><![CDATA[>b]]>, which an XML parser reads back as a]]>b.
    String text = value == null ? null : value.replace(SUFFIX, "]]" + SUFFIX + PREFIX + ">");
    return PREFIX + text + SUFFIX;
  }

  /**
   * This method will convert obj to String
   */
  private String convert(Object value) {
    String retValue = null;
    // process
    if (value instanceof String) {
      // cast
      retValue = (String)value;
    }
    else if (value instanceof java.sql.Date) {
      // This branch must come before the java.util.Date one because java.sql.Date is its subclass;
      // both branches print the date only, as yyyy-mm-dd in the default time zone.
      retValue = value.toString();
    }
    else if (value instanceof java.util.Date) {
      // java.sql.Date conversion
      retValue = new java.sql.Date(((java.util.Date)value).getTime()).toString();
    }
    else if (value instanceof Long) {
      retValue = value.toString();
    }
    else if (value instanceof Boolean) {
      retValue = value.toString();
    }
    else if (value instanceof Integer) {
      retValue = value.toString();
    }
    else if (value instanceof Float) {
      retValue = value.toString();
    }
    else if (value instanceof Number) {
      // Double, BigDecimal and the other numbers
      retValue = value.toString();
    }

    // Types not matched above, such as a Character, leave the result null.
    return retValue;
  }

  //***************************************************************************
  // HELPER TEST
  //***************************************************************************

  public static void main(String [] args) {
    // Builds a sample transaction with three request parms, two parm errors and one response-data
    // row holding two dates, then logs the built XML at debug level.
    ResponseBldr x = new ResponseBldr();
    TransactionObj to = new TransactionObj();
    to.setTransactionId("ASDKLJH-9087098-ASDASD-876234-DDDDD");
    to.addRequestParm("AppType", "good");
    to.addRequestParm("BankABA", "12387123");
    to.addRequestParm("BankAcctNum", "ssssssss");
    to.setResponseParmError("AppType", "01", "good message 1");
    to.setResponseParmError("BankABA", "02", "good message 2");
    to.setResponseError("05", "test message");

    // add data
    ResponseDataObj rd = new ResponseDataObj();
    rd.put("BankName", new java.util.Date(1231231233L));
    rd.put("BankAddress", new java.sql.Date(98712373L));
    to.addResponseData(rd);
    
    try {
      String xml = x.build(to);
      Logger.getLogger("soa").debug("ResponseBldr.main return xml: " + xml);
    } catch (Exception e) {
      Logger.getLogger("soa").error("ResponseBldr.main Exception: ", e);
    }
  }
}
