/*
 * Builds the ordered column layout for a buffer-pool table: the constructor creates one
 * ColumnHeaderInfo per column and stores it under the name returned by getName, and
 * getColInfoHashMap hands that map to callers. Because the map is a LinkedHashMap, iteration
 * yields columns in the order they are put here, so moving a put moves the column.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class BufferpoolHeader {

	/**
	 * Public so other code can look up this column in the map by the same string used to build it.
	 */
	public final static String	BUFFERPOOL_ID							= "BUFFERPOOL ID";
	public final static String	BUFFERPOOL_NAME							= "NAME";
	
	private LinkedHashMap<String, ColumnHeaderInfo> colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	
	public BufferpoolHeader() {
		ColumnHeaderInfo colHeaderInfo = null;
		
		colHeaderInfo = new ColumnHeaderInfo(
				BUFFERPOOL_ID, -1, null, null, null, null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				BUFFERPOOL_NAME, -1, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"AUTOMATIC", -1, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"HIT RATIO", SWT.RIGHT, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		// Grouped integer pattern: 1234567 prints as "1,234,567" and 0 as "0", with no fraction
		// digits.
		colHeaderInfo = new ColumnHeaderInfo(
				"NPAGESIZE", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"PAGESIZE", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

	}
	
	public LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap() {
		return colInfoHashMap;
	}
	
}
