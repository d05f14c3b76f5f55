/*
 * Builds the column definitions for a tablespace grid, keyed by column name and kept in insertion
 * order: name, total, used and free bytes, used ratio, block size, status, contents, and the table
 * and index counts. The LinkedHashMap keeps that order for whoever builds a grid header from
 * getTbspColInfoMap.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.oracle;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class TablespaceColumnHeaderInfo {
	
	private LinkedHashMap<String, ColumnHeaderInfo> tbspColInfoMap;
	
	public TablespaceColumnHeaderInfo(){
		tbspColInfoMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		
		// Text columns are left-aligned and have no formatter; the numeric columns below are
		// right-aligned.
		colHeaderInfo = new ColumnHeaderInfo("TABLESPACE_NAME", SWT.LEFT, null, null, null, "TABLESPACE_NAME");
		tbspColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		// Byte and count columns use a grouping pattern, so 1234567 shows as 1,234,567 where the
		// locale groups with commas. The ##0 tail still prints 0 for a zero value.
		colHeaderInfo = new ColumnHeaderInfo("TOTALBYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TOTALBYTES");
		tbspColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo("USEDBYTE", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "USEDBYTE");
		tbspColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo("FREEBYTE", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "FREEBYTE");
		tbspColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		// The ratio is formatted with two decimals, so 45.678 becomes 45.68 under DecimalFormat's
		// default HALF_EVEN rounding. It is the only column given the "%" argument.
		colHeaderInfo = new ColumnHeaderInfo("USED_RATIO", SWT.RIGHT, null, "%", new DecimalFormat("##0.00"), "USED_RATIO");
		tbspColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo("BLOCK_SIZE", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BLOCK_SIZE");
		tbspColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo("STATUS", SWT.LEFT, null, null, null, "STATUS");
		tbspColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo("CONTENTS", SWT.LEFT, null, null, null, "CONTENTS");
		tbspColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo("TAB_CNT", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TAB_CNT");
		tbspColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo("IDX_CNT", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "IDX_CNT");
		tbspColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
	}
	
	/**
	 * Returns the map itself, so changes made by a caller affect later calls.
	 */
	public LinkedHashMap<String, ColumnHeaderInfo> getTbspColInfoMap() {
		return tbspColInfoMap;
	}
	
}
