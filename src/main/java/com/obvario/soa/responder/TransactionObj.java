/*
 * Carries one request through the responder: four identifying fields, a table of named ParmsObj
 * parameters, a list of ResponseDataObj records, and error state. All request and response
 * parameter methods share the one requestParms table. So the parameter that addRequestParm creates
 * is the same one that setResponseParmError marks and getResponseParm returns. A parameter must be
 * added before any error is set or read for it, because looking up an unknown name throws
 * NullPointerException.
 */
package com.obvario.soa.responder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TransactionObj  
{
	/**
	 * The text blank marks a field as unset, and validate rejects any of these four fields that
	 * still holds it.
	 */
	private String command              = "blank";
	private String transactionId        = "blank";
	private String requestingAppId      = "blank";
	private String vendorId             = "blank";

	/**
	 * The table is keyed by parameter name, and each value is the ParmsObj that holds that name,
	 * its value and any error code and message.
	 */
	private Hashtable requestParms = new Hashtable();	
	private Vector responseData    = new Vector();	
	private String responseErrorCode      = null;
	private String responseErrorMessage   = null;
	/**
	 * Only the error setters set these flags, and nothing resets them, so one error marks the
	 * whole transaction.
	 */
	private boolean isResponseError       = false;
	private boolean isResponseParmError   = false;


	public TransactionObj()
	{
		//blank ctor
	}
	
	public TransactionObj(String transactionId, String vendorId, String requestingAppId, String command)
	{
		this.transactionId   = transactionId;
		this.vendorId        = vendorId;
		this.requestingAppId = requestingAppId;
		this.command         = command;	
	}

	public String getCommand(){
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}


	public String getTransactionId() {
		return transactionId;
	}


	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getRequestingAppId() {
		return requestingAppId;
	}

	public void setRequestingAppId(String requestingAppId) {
		this.requestingAppId = requestingAppId;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	/**
	 * isResponseError
	 *
	 */
	public boolean isResponseError() {
		return isResponseError;
	}
	
	/**
	 * getResponseError
	 * @return
	 */
	public String[] getResponseError() 
	{
		// Index 0 holds the code and index 1 the message, and both are null until setResponseError
		// is called.
		String[] rec = new String[2];
		rec[0] = responseErrorCode;
		rec[1] = responseErrorMessage;
		return rec;
	}

	/**
	 * setResponseError
	 * @param responseErrorCode
	 * @param responseErrorMessage
	 */
	public void setResponseError(String responseErrorCode, String responseErrorMessage) 
	{
		this.isResponseError       = true;
		this.responseErrorCode    = responseErrorCode;
		this.responseErrorMessage = responseErrorMessage;
	}


	/**
	 * isResponseParmError
	 * @return
	 */
	public boolean isResponseParmError() {
		return isResponseParmError;
	}

	/**
	 * getResponseParmError
	 * @param parmName
	 * @return
	 */
	public String[] getResponseParmError(String parmName) 
	{
		String[] rpe = new String[2];
		// Returns the error stored on the request parameter of that name. An unknown name throws
		// NullPointerException rather than returning empty values.
		ParmsObj p  = (ParmsObj) requestParms.get(parmName);
		if (p != null) {
			rpe[0] = p.getErrorCode();
			rpe[1] = p.getErrorMessage();
		} else {
			throw new NullPointerException();
		}
		return rpe;
	}

	/**
	 * setResponseParmError
	 * @param parmName
	 * @param responseParmErrorCode
	 * @param responseParmErrorMessage
	 */
	public void setResponseParmError(String parmName, String responseParmErrorCode, String responseParmErrorMessage) 
	{
		// The error is written onto the existing ParmsObj, so it shows through both the request
		// and the response accessors.
		ParmsObj p = (ParmsObj) requestParms.get(parmName);
		if (p != null) {
			isResponseParmError = true;
			p.setErrorCode(responseParmErrorCode);
			p.setErrorMessage(responseParmErrorMessage);
		} else {
			throw new NullPointerException();
		}
	}


	/**
	 * getResponseParms
	 * @return
	 */
	public ParmsObj[] getResponseParms() 
	{
		// An empty table throws NullPointerException instead of returning an empty array. The
		// order follows Hashtable enumeration, not the order in which parameters were added.
		int parmSize = requestParms.size();
		if (parmSize == 0) 
		{
			throw new NullPointerException();
		}

		ParmsObj[] p = new ParmsObj[parmSize];
		Enumeration e = requestParms.elements();
		int loop = 0;
		while (e.hasMoreElements()) 
		{
			p[loop] = (ParmsObj)e.nextElement();
			loop++;
		}
		return p;
	}

	/**
	 * getResponseParm
	 * @param parmName
	 * @return
	 */
	public ParmsObj getResponseParm(String parmName){
		return getRequestParm(parmName);
	}

	/**
	 * getResponseParmsAsHash
	 * @return
	 */
	public Hashtable getResponseParmsAsHash(){
		// Returns the live table, so any change made through it changes this object.
		return requestParms;
	}

	/**
	 * getResponseData
	 * @return
	 */
	public Vector getResponseData() 
	{
		return responseData;
	}


	/**
	 *  addResponseData
	 */
	public void addResponseData( ResponseDataObj reponseData ) {
		responseData.add(reponseData);
	}


	/**
	 * getRequestParms
	 * @return
	 */
	public ParmsObj[] getRequestParms() 
	{
		// Gives the same result as getResponseParms, from the same table and with the same
		// exception on an empty table.
		int parmSize = requestParms.size();
		if (parmSize == 0) {
			throw new NullPointerException();
		}

		ParmsObj[] p = new ParmsObj[parmSize];
		Enumeration e = requestParms.elements();
		int loop = 0;
		while (e.hasMoreElements()) {
			p[loop] = (ParmsObj)e.nextElement();
			loop++;
		}
		return p;
	}

	/**
	 * getRequestParm
	 * @param parmName
	 * @return
	 */
	public ParmsObj getRequestParm(String parmName) 
	{
		ParmsObj p = (ParmsObj)requestParms.get(parmName);
		if (p == null){
			throw new NullPointerException();
		}
		return p;
	}

	/**
	 * getRequestParmsAsHash
	 * @return
	 */
	public Hashtable getRequestParmsAsHash(){
		return requestParms;
	}

	/**
	 * addRequestParm
	 *
	 * if the parm already exists then overwrite its value
	 *
	 * @param parmName
	 * @param parmValue
	 */
	public void addRequestParm(String parmName, String parmValue) {

		// An existing name keeps its ParmsObj and only gets the new value; a new name gets a new
		// entry.
		ParmsObj po = (ParmsObj) requestParms.get(parmName);

		if (po != null) {
			po.setParmValue(parmValue);
		}
		else {
			po = new ParmsObj();
			po.setParmName(parmName);
			po.setParmValue(parmValue);
			requestParms.put(parmName, po);
		}
	}

	/**
	 * getRequestParmsNValuesAsString - name:value pairs separated by ';'
	 * @return
	 */
	public String getRequestParmsNValuesAsString()
	{
		StringBuffer sb = new StringBuffer();
		if (requestParms.size() != 0) {
			int loop = 0;
			Enumeration e = requestParms.keys();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				ParmsObj po = (ParmsObj) requestParms.get(name);
				// Only the first pair has no leading separator. For example, parameters a=1 and
				// b=2 give a:1;b:2 or b:2;a:1, depending on how the Hashtable orders its keys, and
				// an empty table gives an empty string.
				if (loop == 0) {
					sb.append(name + ":" + po.getParmValue());
				} else {
					sb.append(";" + name + ":" + po.getParmValue());
				}
				loop++;
			}
		}
		return sb.toString();
	}

	/**
	 * validate - ensure required fields exist
	 * @return
	 */
	public boolean validate(){
		// Returns false at the first field still holding blank, and true only when all four have
		// been set.
		if (transactionId.equals("blank")) {
			return false;
		}
		if (requestingAppId.equals("blank")) {
			return false;
		}
		if (vendorId.equals("blank")) {
			return false;
		}
		if (command.equals("blank")) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * toString
	 */
	@Override
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("TransId: "              +getTransactionId());
		sb.append(" VendorId: "            +getVendorId());
		sb.append(" RequestingAppId: "     +getRequestingAppId());
    	sb.append(" Command: "             +getCommand());
    	// Only the message part of the error is shown, and it prints as null when no error was
    	// set.
    	sb.append(" ResponseErrorMessage: "+getResponseError()[1]);
		return sb.toString();
	

	}
}
