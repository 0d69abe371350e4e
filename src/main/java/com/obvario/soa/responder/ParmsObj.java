package com.obvario.soa.responder;

/**
 * One named parameter of a TransactionObj with its value and the error code and message a reply
 * sets on it.
 */
public class ParmsObj 
{
	/**
	 * Every field stays null until set, so callers must allow for a null value, error code or
	 * error message.
	 */
	private String parmName     = null;
	private String parmValue    = null;
	private String errorCode    = null;
	private String errorMessage = null;

	public void setParmName(String parmName) {
		this.parmName = parmName;
	}

	public String getParmValue() {
		return parmValue;
	}

	public void setParmValue(String parmValue) {
		this.parmValue = parmValue;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
