/*
 * Checks TransactionObj's validate, and that adding a parm under an existing name replaces its
 * value.
 */
package com.obvario.soa.responder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransactionObjTest {

	@Test
	public void validateRejectsEachHeaderFieldNeverSet() {
		// Each false case puts the text blank into one of the four header fields, which validate
		// must reject.
		assertTrue(new TransactionObj("t", "v", "a", "c").validate());
		assertFalse(new TransactionObj("blank", "v", "a", "c").validate());
		assertFalse(new TransactionObj("t", "blank", "a", "c").validate());
		assertFalse(new TransactionObj("t", "v", "blank", "c").validate());
		assertFalse(new TransactionObj("t", "v", "a", "blank").validate());
	}

	@Test
	public void addRequestParmOverwritesAValue() {
		TransactionObj to = new TransactionObj();
		to.addRequestParm("a", "1");
		to.addRequestParm("b", "2");
		to.addRequestParm("a", "3");
		assertEquals(2, to.getRequestParms().length);
		String pairs = to.getRequestParmsNValuesAsString();
		// The parms are kept by name, so the pairs may join in either order.
		assertTrue(pairs, pairs.equals("a:3;b:2") || pairs.equals("b:2;a:3"));
	}
}
