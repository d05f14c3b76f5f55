/*
 * Defines the headers for a per-table access statistics view: schema, name, used and allocated
 * size, tablespace used ratio, scans, the grouped ROWS and OVERFLOW headers, page reorgs and
 * runstats time. The constructor inserts each top-level ColumnHeaderInfo into a LinkedHashMap
 * under its name, so iteration follows insertion order, and getColumns returns that map itself.
 * Grouped headers are built with the one-argument constructor and receive their sub-headers
 * through addColumns. Only the parent of each group is put in the map.
 */
package org.zendarex.angelus.product.functions.snapshot.columns;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class TableAccessColumns {
	public final static String SCHEMA= "SCHEMA";
	public final static String NAME= "NAME";
	

	private LinkedHashMap<String, ColumnHeaderInfo >  columns  = new LinkedHashMap<String, ColumnHeaderInfo >();
	public TableAccessColumns(){	
		ColumnHeaderInfo col_schema  = null; 
		col_schema = new ColumnHeaderInfo(TableAccessColumns.SCHEMA, -1, null, null, null, null );
		columns.put(col_schema.getName(), col_schema);
		
		
		ColumnHeaderInfo col_name  = null; 
		col_name = new ColumnHeaderInfo(TableAccessColumns.NAME, -1, null, null, null, null );
		columns.put(col_name.getName(), col_name);


		ColumnHeaderInfo col_size  = null; 
		// Multi-line keys such as "USED\nSIZE" carry the newline inside the map key. The pattern
		// prints integers with grouping, so 1234567 shows as "1,234,567".
		col_size = new ColumnHeaderInfo("USED\nSIZE", SWT.RIGHT, null,  null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_size.getName(), col_size);
		

		ColumnHeaderInfo col_allocate_size  = null; 
		col_allocate_size = new ColumnHeaderInfo("ALLOCATE\nSIZE", SWT.RIGHT, null,  null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_allocate_size.getName(), col_allocate_size);

		
		ColumnHeaderInfo col_total_used_ratio  = null; 
		// Four fraction digits are kept here, so 3.5 shows as "3.5000"; "%" is passed as the
		// fourth argument.
		col_total_used_ratio = new ColumnHeaderInfo("TBSP\nUSED RATIO", SWT.RIGHT, null, "%", new DecimalFormat("##0.0000"));
		columns.put(col_total_used_ratio.getName(), col_total_used_ratio);
		

		ColumnHeaderInfo col_tab_scans  = null; 
		col_tab_scans = new ColumnHeaderInfo("SCANS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_tab_scans.getName(), col_tab_scans);
		


		// READ, INSERT, UPDATE and DELETE live only inside ROWS, so looking up "READ" in the map
		// returns null; reach them through the parent header.
		ColumnHeaderInfo col_rows  = new ColumnHeaderInfo("ROWS"); 
		col_rows.addColumns(new ColumnHeaderInfo("READ", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		col_rows.addColumns(new ColumnHeaderInfo("INSERT", SWT.RIGHT, null,  null, new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		col_rows.addColumns(new ColumnHeaderInfo("UPDATE", SWT.RIGHT, null,  null, new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		col_rows.addColumns(new ColumnHeaderInfo("DELETE", SWT.RIGHT, null,  null, new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		columns.put(col_rows.getName(), col_rows);

		// ACCESSES and CREATES are sub-headers of OVERFLOW in the same way, so the map has one
		// entry for this whole group.
		ColumnHeaderInfo col_overflow  = new ColumnHeaderInfo("OVERFLOW"); 
		col_overflow.addColumns(new ColumnHeaderInfo("ACCESSES", SWT.RIGHT, null,  null, new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		col_overflow.addColumns(new ColumnHeaderInfo("CREATES", SWT.RIGHT, null,  null, new DecimalFormat("###,###,###,###,###,###,###,###,##0")));
		columns.put(col_overflow.getName(), col_overflow);
		

		ColumnHeaderInfo col_page_reorgs  = null; 
		col_page_reorgs = new ColumnHeaderInfo("PAGE\nREORGS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_page_reorgs.getName(), col_page_reorgs);
		
		ColumnHeaderInfo col_runstats_timestamp  = null; 
		// The date pattern uses HH, a 24-hour clock, and shows seconds but no milliseconds.
		col_runstats_timestamp = new ColumnHeaderInfo("RUNSTATS\nTIME", -1, null, null, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		columns.put(col_runstats_timestamp.getName(), col_runstats_timestamp);


		
	}
	public LinkedHashMap<String, ColumnHeaderInfo >  getColumns(){
		return columns;
	}
}
