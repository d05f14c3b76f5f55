/*
 * Builds the ordered header list for a per-partition usage table: partition number, used ratio,
 * used size, HWM size, total size, buffer pool hit ratio and unread prefetch size. Each header is
 * stored in a LinkedHashMap under its own name, so iteration follows the constructor's put order.
 * getColumns hands back that same map rather than a copy.
 */
package org.zendarex.angelus.product.functions.snapshot.columns;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;

/**
 * Partition-level usage columns. Every entry here passes -1, where the tablespace views pass
 * SWT.RIGHT for size columns.
 */
public class PartitionColumns {
	private LinkedHashMap<String, ColumnHeaderInfo > columns = new LinkedHashMap<String, ColumnHeaderInfo >();

	public PartitionColumns(){	
		ColumnHeaderInfo col_partition_number  = null; 
		// PARTITION\nNUMBER uses the six-argument constructor with no format object, while every
		// other header here passes a Format as the fifth argument.
		col_partition_number = new ColumnHeaderInfo("PARTITION\nNUMBER",-1, null, null, null, null);
		columns.put(col_partition_number.getName(), col_partition_number);
		
		ColumnHeaderInfo col_used_ratio  = null; 
		// The ratio headers pass "%" and a two-decimal pattern, so 0.5 renders as "0.50". The size
		// headers below group digits instead, turning 1048576 into "1,048,576".
		col_used_ratio = new ColumnHeaderInfo("USED RATIO",-1, null, "%", new DecimalFormat("##0.00"));
		columns.put(col_used_ratio.getName(), col_used_ratio);
		
		
		ColumnHeaderInfo col_used_size  = null; 
		col_used_size = new ColumnHeaderInfo("USED SIZE",-1, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_used_size.getName(), col_used_size);
		
		

		ColumnHeaderInfo col_hwm_size  = null; 
		col_hwm_size = new ColumnHeaderInfo("HWM SIZE",-1, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_hwm_size.getName(), col_hwm_size);
		

		ColumnHeaderInfo col_total_size  = null; 
		col_total_size = new ColumnHeaderInfo("TOTAL SIZE",-1, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_total_size.getName(), col_total_size);
		

		ColumnHeaderInfo col_bp_hit_ratio  = null; 
		col_bp_hit_ratio = new ColumnHeaderInfo("BP HIT RATIO",-1, null, "%", new DecimalFormat("##0.00"));
		columns.put(col_bp_hit_ratio.getName(), col_bp_hit_ratio);
		

		ColumnHeaderInfo col_unread_prefetch_size  = null; 
		col_unread_prefetch_size = new ColumnHeaderInfo("UNREAD PREFETCH SIZE",-1, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		columns.put(col_unread_prefetch_size.getName(), col_unread_prefetch_size);
		
		
	}
	
	public LinkedHashMap<String, ColumnHeaderInfo > getColumns(){
		return columns;
	}

}
