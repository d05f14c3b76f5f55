/*
 * Builds the headers for a table statistics view and exposes them through getColumns as one
 * LinkedHashMap keyed by each header's name. Insertion order, and so iteration order, runs SCHEMA,
 * NAME, TABLE SCHEMA, TABLE NAME, SIZE, TBSP USED RATIO, the scan, split, allocation and merge
 * counters, RUNSTATS TIME and COLUMNS. None of these headers is given sub-headers.
 */
package org.zendarex.angelus.product.functions.snapshot.columns;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class TableStatsColumns {
	/**
	 * SCHEMA and NAME are public so callers can use them as map keys. They share their text with
	 * the constants in TableAccessColumns but key a separate map.
	 */
	public final static String SCHEMA= "SCHEMA";
	public final static String NAME= "NAME";
	
	private LinkedHashMap<String, ColumnHeaderInfo >  columns  = new LinkedHashMap<String, ColumnHeaderInfo >();
	public TableStatsColumns(){	
		ColumnHeaderInfo col_schema  = null; 
		col_schema = new ColumnHeaderInfo(TableStatsColumns.SCHEMA, -1, null, null, null, null );
		columns.put(col_schema.getName(), col_schema);
		
		
		ColumnHeaderInfo col_name  = null; 
		col_name = new ColumnHeaderInfo(TableStatsColumns.NAME, -1, null, null, null, null );
		columns.put(col_name.getName(), col_name);
		
		

		ColumnHeaderInfo col_table_schema  = null; 
		// "TABLE\nSCHEMA" and "TABLE\nNAME" differ in text, newline included, from SCHEMA and
		// NAME, so all four stay as separate entries. A repeated key would replace the earlier
		// value while keeping its first position.
		col_table_schema = new ColumnHeaderInfo("TABLE\nSCHEMA", -1, null, null, null, null );
		columns.put(col_table_schema.getName(), col_table_schema);
		

		ColumnHeaderInfo col_table_name  = null; 
		col_table_name = new ColumnHeaderInfo("TABLE\nNAME", -1, null, null, null, null );
		columns.put(col_table_name.getName(), col_table_name);
		

		ColumnHeaderInfo col_size  = null; 
		col_size = new ColumnHeaderInfo("SIZE", SWT.RIGHT, null,  null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_size.getName(), col_size);
		

		ColumnHeaderInfo col_total_used_ratio  = null; 
		// The "##0.0000" pattern keeps four decimals, so 12.25 shows as "12.2500"; "%" is passed
		// as the fourth argument.
		col_total_used_ratio = new ColumnHeaderInfo("TBSP\nUSED RATIO", SWT.RIGHT, null, "%", new DecimalFormat("##0.0000"));
		columns.put(col_total_used_ratio.getName(), col_total_used_ratio);
		

		ColumnHeaderInfo col_index_scans  = null; 
		col_index_scans = new ColumnHeaderInfo("INDEX\nSCANS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_index_scans.getName(), col_index_scans);
		
		
		ColumnHeaderInfo col_index_only_scans  = null; 
		col_index_only_scans = new ColumnHeaderInfo("INDEX ONLY\nSCANS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_index_only_scans.getName(), col_index_only_scans);
		

		ColumnHeaderInfo col_splits  = null; 
		col_splits = new ColumnHeaderInfo("SPLITS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_splits.getName(), col_splits);
		

		ColumnHeaderInfo col_page_allocations  = null; 
		col_page_allocations = new ColumnHeaderInfo("PAGE\nALLOCATIONS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_page_allocations.getName(), col_page_allocations);
		

		ColumnHeaderInfo col_page_merges  = null; 
		// The key text is "PAGE\nMERGED", not the variable's name, so lookups must use that
		// string.
		col_page_merges = new ColumnHeaderInfo("PAGE\nMERGED", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_page_merges.getName(), col_page_merges);
		

		ColumnHeaderInfo col_runstats_timestamp  = null; 
		col_runstats_timestamp = new ColumnHeaderInfo("RUNSTATS\nTIME", -1, null, null, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		columns.put(col_runstats_timestamp.getName(), col_runstats_timestamp);
		

		ColumnHeaderInfo col_colcount  = null; 
		// COLUMNS uses the six-argument constructor with no format object, like the name headers
		// at the top.
		col_colcount = new ColumnHeaderInfo("COLUMNS", -1, null, null, null, null);
		columns.put(col_colcount.getName(), col_colcount);
		
	}
	public LinkedHashMap<String, ColumnHeaderInfo >  getColumns(){
		return columns;
	}
}
