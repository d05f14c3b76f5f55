/*
 * Groups result rows by the timestamp in their first column into an insertion-ordered map whose
 * values are lists of each row's two string values.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SqlInfoByTimestamp {

	private LinkedHashMap<Timestamp, List<List<String>>> rowsByTimestamp;
	
	public SqlInfoByTimestamp() {
		rowsByTimestamp =	new LinkedHashMap<Timestamp, List<List<String>>>(0);
	}

	
	/**
	 * Each call replaces the previous grouping; null or empty input leaves the map empty, and rows
	 * with a null timestamp are skipped. Rows at t1, t2, t1 give t1 with rows one and three, then
	 * t2 with row two.
	 */
	public void load(List rows) {
		
		clearRows();
		
		if (rows == null || rows.size() <= 0 ) {
			return;
		}
		
		// group the rows by their timestamp
		for (int i=0; i<rows.size(); i++) {
			List rowItem = (List) rows.get(i);
			TimestampedRow tsRow = new TimestampedRow(rowItem);
			Timestamp timestamp = tsRow.getTimestamp();
			if (timestamp != null) {
				List<List<String>> tsGroup = rowsByTimestamp.get(timestamp);
				if (tsGroup == null) {
					tsGroup = new ArrayList<List<String>>();
					rowsByTimestamp.put(timestamp, tsGroup);
				}
				tsGroup.add(tsRow.getValues());
			}
		}
	}


	private void clearRows() {
		if (rowsByTimestamp != null) {
			rowsByTimestamp.clear();
		}
	}
	
	/**
	 * Returns the live map, so a later load also clears what callers hold.
	 */
	public LinkedHashMap<Timestamp,List<List<String>>> getRowsByTimestamp() {
		return rowsByTimestamp;
	}
	
}
