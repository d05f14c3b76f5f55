/*
 * Builds a fixed, ordered set of column header definitions for a tablespace listing and hands it
 * out as a map keyed by column name. Each entry pairs a name with an alignment and, for numeric
 * columns, a DecimalFormat, and the order of the puts is the order the map keeps.
 */
package org.zendarex.angelus.product.functions.tablespace;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class TablespaceColumnInfo {
	/**
	 * LinkedHashMap keeps insertion order; putting a name that already exists would replace its
	 * definition but keep its first position.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> columns = new LinkedHashMap<String, ColumnHeaderInfo>();
	public TablespaceColumnInfo() {
		ColumnHeaderInfo chi = null;
		
		chi = new ColumnHeaderInfo("TABLESPACE_NAME", SWT.LEFT, null, null, null, "TABLESPACE_NAME");
		columns.put(chi.getName(), chi);

		// The grouping pattern puts a comma every three digits and shows no fraction, so 1234567
		// becomes 1,234,567 and 0 stays 0.
		chi = new ColumnHeaderInfo("TOTALBYTES", SWT.RIGHT, null, null, 
		new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TOTALBYTES");
		columns.put(chi.getName(), chi);
		
		chi = new ColumnHeaderInfo("USEDBYTE", SWT.RIGHT, null, null, 
		new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "USEDBYTE");
		columns.put(chi.getName(), chi);
		
		chi = new ColumnHeaderInfo("FREEBYTE", SWT.RIGHT, null, null, 
		new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "FREEBYTE");
		columns.put(chi.getName(), chi);
		
		// USED_RATIO is the only column given "%" in the fourth slot, and its pattern keeps two
		// decimals, so 12.5 shows as 12.50.
		chi = new ColumnHeaderInfo("USED_RATIO", SWT.RIGHT, null, "%", 
		new DecimalFormat("##0.00"), "USED_RATIO");
		columns.put(chi.getName(), chi);
		
		chi = new ColumnHeaderInfo("BLOCK_SIZE", SWT.RIGHT, null, null, 
		new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BLOCK_SIZE");
		columns.put(chi.getName(), chi);

		chi = new ColumnHeaderInfo("STATUS", SWT.LEFT, null, null, null, "STATUS");
		columns.put(chi.getName(), chi);

		chi = new ColumnHeaderInfo("CONTENTS", SWT.LEFT, null, null, null, "CONTENTS");
		columns.put(chi.getName(), chi);
		
		chi = new ColumnHeaderInfo("TAB_CNT", SWT.RIGHT, null, null, 
		new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TAB_CNT");
		columns.put(chi.getName(), chi);

		chi = new ColumnHeaderInfo("IDX_CNT", SWT.RIGHT, null, null, 
		new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "IDX_CNT");
		columns.put(chi.getName(), chi);
	}
	
	/**
	 * Returns the live map, so a caller's changes alter this instance's columns.
	 */
	public LinkedHashMap<String, ColumnHeaderInfo> getColumns() {
		return columns;
	}
}
