/*
 * A plain Hashtable record that TransactionObj.addResponseData appends to its response list.
 */
package com.obvario.soa.responder;

import java.util.Hashtable;

public class ResponseDataObj  extends Hashtable 
{
	public ResponseDataObj() {
		super();
	}
}
