/*
 * Reads a raw result row by position, with element 0 as the capture timestamp, 1 as the name and 2
 * as the value string. getRow returns a new two-element list of name then value, without the
 * timestamp.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class BindInfoRowModel {

	private Timestamp lastCaptured = null;
	private String name            = null;
	private String valueString     = null;

	public BindInfoRowModel() {
	}

	public BindInfoRowModel(List row) {
		int i = 0;

		lastCaptured = (Timestamp)row.get(i ++);
		name         = (String)row.get(i ++);
		valueString  = (String)row.get(i ++);
	}

	public Timestamp getLastCaptured() {
		return lastCaptured;
	}

	/**
	 * 名前と値からなる行を返します
	 *
	 * @return 行データ
	 */
	public List getRow() {
		List row = new ArrayList();

		row.add(name);
		row.add(valueString);

		return row;
	}
}
