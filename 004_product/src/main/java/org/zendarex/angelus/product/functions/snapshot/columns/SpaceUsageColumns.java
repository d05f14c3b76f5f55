/*
 * Builds the header map for a space usage table and exposes it through getColumns. TOTAL SIZE,
 * USED SIZE and USED RATIO are put first and a name header last. Entries are keyed by getName(),
 * and the LinkedHashMap keeps them in put order.
 */
package org.zendarex.angelus.product.functions.snapshot.columns;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class SpaceUsageColumns {
	/**
	 * The name header's text, and so its map key, comes from Messages2 rather than a literal, so
	 * callers should look it up through this constant.
	 */
	public final static String NAME_COLUMN= Messages2.SPACE_USAGE_NAME;
	
	private LinkedHashMap<String, ColumnHeaderInfo> columns = new LinkedHashMap<String, ColumnHeaderInfo>(); 
	
	public SpaceUsageColumns() {
		
		ColumnHeaderInfo col_total_size  = null; 
		col_total_size = new ColumnHeaderInfo("TOTAL SIZE",SWT.RIGHT,null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_total_size.getName(), col_total_size);
		
		
		ColumnHeaderInfo col_used_size  = null; 
		col_used_size = new ColumnHeaderInfo("USED SIZE",SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_used_size.getName(), col_used_size);
		
		
		ColumnHeaderInfo col_used_ratio  = null; 
		col_used_ratio = new ColumnHeaderInfo("USED RATIO",SWT.RIGHT, null, "%", new DecimalFormat("##0.00"));
		columns.put(col_used_ratio.getName(), col_used_ratio);

		
		ColumnHeaderInfo col_name  = null; 
		col_name  = new ColumnHeaderInfo(NAME_COLUMN,-1, null, null, null, null );
		columns.put(col_name.getName(), col_name);
	}
	
	public LinkedHashMap<String, ColumnHeaderInfo> getColumns(){
		return columns;
	}
}
