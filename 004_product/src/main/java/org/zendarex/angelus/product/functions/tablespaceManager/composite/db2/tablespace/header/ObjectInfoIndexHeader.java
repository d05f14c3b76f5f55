/*
 * Builds the layout for an index statistics table: schema and name columns, then size, ratio and
 * counter columns, then a runstats time and a columns entry. Each ColumnHeaderInfo is stored under
 * its name in a LinkedHashMap, so the order of the puts below is the order callers iterate. A
 * repeated name would replace the earlier value while keeping its first position.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class ObjectInfoIndexHeader {

	/**
	 * Public so callers can fetch the schema column by key; "TABLE\nSCHEMA" below is a different
	 * key because of its prefix and newline.
	 */
	public final static String	INDEX_SCHEMA							= "SCHEMA";
	public final static String	INDEX_NAME								= "NAME";
	
	private LinkedHashMap<String, ColumnHeaderInfo> colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	
	public ObjectInfoIndexHeader() {
		ColumnHeaderInfo colHeaderInfo = null;
		
		colHeaderInfo = new ColumnHeaderInfo(
				INDEX_SCHEMA, -1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				INDEX_NAME, -1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"TABLE\nSCHEMA", -1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"TABLE\nNAME", -1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"SIZE", SWT.RIGHT,
				null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		// Four decimals instead of the two used elsewhere: 12.34567 prints as "12.3457".
		colHeaderInfo = new ColumnHeaderInfo(
				"TBSP\nUSED RATIO", SWT.RIGHT, null, "%",
				new DecimalFormat("##0.0000"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		// Counters share the grouped integer pattern, so 1048576 prints as "1,048,576".
		colHeaderInfo = new ColumnHeaderInfo(
				"INDEX\nSCANS", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"INDEX ONLY\nSCANS", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"SPLITS", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"PAGE\nALLOCATIONS", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"PAGE\nMERGED", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		// HH is the 24-hour field, so a time of 3:05:09 PM prints its time part as "15:05:09"; the
		// date part is year-month-day with zero-padded month and day.
		colHeaderInfo = new ColumnHeaderInfo(
				"RUNSTATS\nTIME", -1, null, null,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"COLUMNS", -1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

	}
	
	public LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap() {
		return colInfoHashMap;
	}
	
}
