/*
 * Splits a result row into a leading Timestamp and two String values, and hands the strings back
 * as a fresh two-element list.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TimestampedRow {
	
	private Timestamp timestamp;
	private String firstValue;
	private String secondValue;
	
	public TimestampedRow() {
	}

	/**
	 * Needs at least three elements, a Timestamp and then two Strings; further elements are
	 * ignored.
	 */
	public TimestampedRow(List list) {
		int column = 0;
		timestamp  = (Timestamp) list.get(column++);
		firstValue    = (String) list.get(column++);
		secondValue      = (String) list.get(column++);
	}
	
	public Timestamp getTimestamp() {
		return timestamp;
	}


	public List getValues() {
		List list = new ArrayList();
		list.add(firstValue);
		list.add(secondValue);
		return list;
	}
	
	
}
