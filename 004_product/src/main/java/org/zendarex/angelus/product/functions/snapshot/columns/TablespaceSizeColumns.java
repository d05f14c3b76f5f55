/*
 * Builds a four-entry header map for tablespace size data, with ID, USED RATIO, USED SIZE and
 * TOTAL SIZE in that order, and returns it from getColumns. ID passes SWT.LEFT and no format. The
 * other three pass SWT.RIGHT and a DecimalFormat: two decimals for the ratio, grouped integers for
 * the sizes, so 65536 shows as "65,536".
 */
package org.zendarex.angelus.product.functions.snapshot.columns;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class TablespaceSizeColumns {
	/**
	 * ID is public so callers can fetch that header by key.
	 */
	public final static String ID= "ID";

	private LinkedHashMap<String, ColumnHeaderInfo > columns = new LinkedHashMap<String, ColumnHeaderInfo >();

	public TablespaceSizeColumns(){	
		ColumnHeaderInfo col_id  = null; 
		col_id = new ColumnHeaderInfo(TablespaceSizeColumns.ID,SWT.LEFT, null, null, null);
		columns.put(col_id.getName(), col_id);
		
		ColumnHeaderInfo col_used_ratio  = null; 
		col_used_ratio = new ColumnHeaderInfo("USED RATIO",SWT.RIGHT, null, "%", new DecimalFormat("##0.00"));
		columns.put(col_used_ratio.getName(), col_used_ratio);

		
		ColumnHeaderInfo col_used_size  = null; 
		col_used_size = new ColumnHeaderInfo("USED SIZE",SWT.RIGHT,null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_used_size.getName(), col_used_size);
		

		ColumnHeaderInfo col_total_size  = null; 
		col_total_size = new ColumnHeaderInfo("TOTAL SIZE",SWT.RIGHT,null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_total_size.getName(), col_total_size);
		
		
	}
	public LinkedHashMap<String, ColumnHeaderInfo > getColumns(){
		return columns;
	}
}
