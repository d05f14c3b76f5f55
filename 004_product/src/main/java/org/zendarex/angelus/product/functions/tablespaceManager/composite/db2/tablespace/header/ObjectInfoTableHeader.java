/*
 * Builds the layout for a table statistics view. Most entries are flat columns, but ROWS and
 * OVERFLOW are group headers created with the one-argument constructor and filled with child
 * columns through addColumns before being put in the map. Only the groups become keys, so the map
 * holds ten top-level entries and the six child columns are reached only through their group.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class ObjectInfoTableHeader {

	public final static String	TABLE_SCHEMA							= "SCHEMA";
	public final static String	TABLE_NAME								= "NAME";
	
	private LinkedHashMap<String, ColumnHeaderInfo> colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	
	public ObjectInfoTableHeader() {
		ColumnHeaderInfo colHeaderInfo = null;
		
		colHeaderInfo = new ColumnHeaderInfo(
				TABLE_SCHEMA, -1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				TABLE_NAME, -1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"USED\nSIZE", SWT.RIGHT, null, null, 
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"ALLOCATE\nSIZE", SWT.RIGHT, null, null, 
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		// "##0.0000" keeps four decimals, so 0.5 prints as "0.5000".
		colHeaderInfo = new ColumnHeaderInfo(
				"TBSP\nUSED RATIO", SWT.RIGHT, null, "%",
				new DecimalFormat("##0.0000"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"SCANS", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		// The group is created with only its name; its READ, INSERT, UPDATE and DELETE children
		// are attached through addColumns and are not keys in the map, so looking up "READ" here
		// returns null.
		colHeaderInfo = new ColumnHeaderInfo(
				"ROWS");
		colHeaderInfo.addColumns(new ColumnHeaderInfo(
				"READ", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		colHeaderInfo.addColumns(new ColumnHeaderInfo(
				"INSERT", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		colHeaderInfo.addColumns(new ColumnHeaderInfo(
				"UPDATE", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		colHeaderInfo.addColumns(new ColumnHeaderInfo(
				"DELETE", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		// A second group with two counter children; its key is "OVERFLOW", so in iteration order
		// it sits between ROWS and the page-reorg column.
		colHeaderInfo = new ColumnHeaderInfo(
				"OVERFLOW");
		colHeaderInfo.addColumns(new ColumnHeaderInfo(
				"ACCESSES", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		colHeaderInfo.addColumns(new ColumnHeaderInfo(
				"CREATES", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"PAGE\nREORGS", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"RUNSTATS\nTIME", -1, null, null,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
	}
	
	public LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap() {
		return colInfoHashMap;
	}
	
}
