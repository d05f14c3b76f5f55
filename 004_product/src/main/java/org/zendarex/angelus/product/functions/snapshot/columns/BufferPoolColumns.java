/*
 * Builds the column headers for a buffer pool table and hands them out through getColumns. The
 * constructor fills a LinkedHashMap keyed by each header's own getName() value. Iteration
 * therefore yields BUFFERPOOL ID, NAME, AUTOMATIC, HIT RATIO, NPAGESIZE and PAGESIZE in that
 * order.
 */
package org.zendarex.angelus.product.functions.snapshot.columns;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class BufferPoolColumns {
	/**
	 * These two public constants let callers look up their headers in the map without repeating
	 * the literal text.
	 */
	public final static String BUFFERPOOL_ID= "BUFFERPOOL ID";
	public final static String NAME= "NAME";
	
	private LinkedHashMap<String, ColumnHeaderInfo >  columns  = new LinkedHashMap<String, ColumnHeaderInfo >();
	public BufferPoolColumns(){	
		ColumnHeaderInfo col_bufferpool_id  = null; 
		// Only this header uses the seven-argument constructor ending in false; the others use the
		// five-argument form.
		col_bufferpool_id = new ColumnHeaderInfo(BufferPoolColumns.BUFFERPOOL_ID,-1,null, null, null, null, false );
		columns.put(col_bufferpool_id.getName(), col_bufferpool_id);
		
		ColumnHeaderInfo col_name  = null; 
		col_name = new ColumnHeaderInfo(BufferPoolColumns.NAME,-1,null, null, null);
		columns.put(col_name.getName(), col_name);

		
		ColumnHeaderInfo col_automatic  = null; 
		col_automatic = new ColumnHeaderInfo("AUTOMATIC",-1,null, null, null);
		columns.put(col_automatic.getName(), col_automatic);
		
		
		ColumnHeaderInfo col_hitratio  = null; 
		col_hitratio = new ColumnHeaderInfo("HIT RATIO",SWT.RIGHT,null, null, null);
		columns.put(col_hitratio.getName(), col_hitratio);
		
		ColumnHeaderInfo col_npagesize  = null; 
		// The grouping pattern prints whole numbers with thousands separators, so 4096 shows as
		// "4,096" and 0 as "0".
		col_npagesize = new ColumnHeaderInfo("NPAGESIZE",SWT.RIGHT,null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_npagesize.getName(), col_npagesize);
		
		
		ColumnHeaderInfo col_pagesize  = null; 
		col_pagesize = new ColumnHeaderInfo("PAGESIZE",SWT.RIGHT,null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_pagesize.getName(), col_pagesize);

		
	}
	/**
	 * Returns the map the constructor filled, not a copy, so a caller's changes show in every
	 * later call on this instance.
	 */
	public LinkedHashMap<String, ColumnHeaderInfo >  getColumns(){
		return columns;
	}

}
