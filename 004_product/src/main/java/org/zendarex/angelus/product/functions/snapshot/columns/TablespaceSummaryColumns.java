/*
 * Builds the header map for a tablespace summary view in two steps. The constructor adds a fixed
 * set of headers, then buildUsageColumns may append a grouped header whose sub-headers are named
 * after members. Both steps write into the same LinkedHashMap, keyed by each header's getName(),
 * so entries come out in the order they were first put. The class has no other accessor, so
 * buildUsageColumns is how callers obtain the map. Passing null as the list returns the map with
 * only the fixed headers.
 */
package org.zendarex.angelus.product.functions.snapshot.columns;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class TablespaceSummaryColumns {
	/**
	 * Several keys embed a newline, so "TBSP\nID" here is a different key from "TBSP ID" in
	 * TablespaceListColumns.
	 */
	public final static String TBSP_ID= "TBSP\nID";
	public final static String NAME= "NAME";
	public final static String BUFFERPOOL_ID= "BUFFERPOOL\nID";
	public final static String SUM_USED_PAGE_SIZE= "SUM USED PAGE SIZE";
	public final static String SUM_TOTAL_PAGE_SIZE= "SUM TOTAL PAGE SIZE";

	
	private LinkedHashMap<String, ColumnHeaderInfo > columns = new LinkedHashMap<String, ColumnHeaderInfo >();
	
	public TablespaceSummaryColumns(){
		ColumnHeaderInfo col_tbsp_id = null;
		// The headers that pass a trailing false use the seven-argument constructor; the rest use
		// the five-argument one.
		col_tbsp_id = new ColumnHeaderInfo(TablespaceSummaryColumns.TBSP_ID, -1,null, null, null, null, false );
		columns.put(col_tbsp_id.getName(), col_tbsp_id);

		ColumnHeaderInfo col_buffer_pool = null;
		col_buffer_pool = new ColumnHeaderInfo(TablespaceSummaryColumns.BUFFERPOOL_ID, -1,null, null, null, null, false );
		columns.put(col_buffer_pool.getName(), col_buffer_pool);
		
		ColumnHeaderInfo col_partition_group = null;
		col_partition_group = new ColumnHeaderInfo("PARTITION\nGROUP", -1, null, null, null);
		columns.put(col_partition_group.getName(), col_partition_group);
		
		ColumnHeaderInfo col_name = null;
		col_name = new ColumnHeaderInfo(TablespaceSummaryColumns.NAME, -1, null, null, null );
		columns.put(col_name.getName(), col_name);
		

		ColumnHeaderInfo col_bp_name = null;
		col_bp_name = new ColumnHeaderInfo("BP NAME", -1, null, null, null);
		columns.put(col_bp_name.getName(), col_bp_name);
		
		ColumnHeaderInfo col_states = null;
		col_states = new ColumnHeaderInfo("STATES", -1, null, null, null);
		columns.put(col_states.getName(), col_states);
		

		ColumnHeaderInfo col_type = null;
		col_type = new ColumnHeaderInfo("TYPE", -1, null, null, null);
		columns.put(col_type.getName(), col_type);
		
		
		ColumnHeaderInfo col_data_type = null;
		col_data_type = new ColumnHeaderInfo("DATA\nTYPE", -1, null, null, null);
		columns.put(col_data_type.getName(), col_data_type);
		

		ColumnHeaderInfo col_table_count = null;
		col_table_count = new ColumnHeaderInfo("TABLE\nCOUNT", -1, null, null, null);
		columns.put(col_table_count.getName(), col_table_count);
		

		ColumnHeaderInfo col_index_count = null;
		col_index_count = new ColumnHeaderInfo("INDEX\nCOUNT", -1, null, null, null);
		columns.put(col_index_count.getName(), col_index_count);
		
		ColumnHeaderInfo col_rebalancer_mode = null;
		col_rebalancer_mode = new ColumnHeaderInfo("REBALANCER\nMODE", -1,null, null, null, null, false );
		columns.put(col_rebalancer_mode.getName(), col_rebalancer_mode);
		
		ColumnHeaderInfo col_fs_caching = null;
		col_fs_caching = new ColumnHeaderInfo("FS\nCACHING", -1,null, null, null, null, false );
		columns.put(col_fs_caching.getName(), col_fs_caching);
		
		
		ColumnHeaderInfo col_auto_resize_enabled = null;
		col_auto_resize_enabled = new ColumnHeaderInfo("AUTO\nRESIZE", -1,null, null, null, null, false );
		columns.put(col_auto_resize_enabled.getName(), col_auto_resize_enabled);
		

		ColumnHeaderInfo col_auto_storage = null;
		col_auto_storage = new ColumnHeaderInfo("AUTO\nSTORAGE", -1,null, null, null, null, false );
		columns.put(col_auto_storage.getName(), col_auto_storage);
		
		
		ColumnHeaderInfo col_auto_storage_hybrid = null;
		col_auto_storage_hybrid = new ColumnHeaderInfo("AUTO STORAGE\nHYBRID", -1,null, null, null, null, false );
		columns.put(col_auto_storage_hybrid.getName(), col_auto_storage_hybrid);
		

		ColumnHeaderInfo col_used_page_size = null;
		// Both page-size sums pass SWT.RIGHT and a grouping pattern, so 123456789 shows as
		// "123,456,789". They are the last fixed headers, so any usage group lands after them.
		col_used_page_size = new ColumnHeaderInfo(TablespaceSummaryColumns.SUM_USED_PAGE_SIZE, SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"),null,false );
		columns.put(col_used_page_size.getName(), col_used_page_size);
		

		ColumnHeaderInfo col_total_page_size = null;
		col_total_page_size = new ColumnHeaderInfo(TablespaceSummaryColumns.SUM_TOTAL_PAGE_SIZE, SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"),null, false );
		columns.put(col_total_page_size.getName(), col_total_page_size);
	}
	
	// Adds a grouped "USED RATIO" or "USED SIZE" column with one sub-column per member name
	public LinkedHashMap<String, ColumnHeaderInfo > buildUsageColumns(List memberList, boolean isUsedRatio){
		// A null list leaves the map unchanged. An empty list still adds the group header, with no
		// sub-headers.
		if(memberList != null){
			if(isUsedRatio){
				ColumnHeaderInfo columnsUsedRatio = new ColumnHeaderInfo("USED RATIO");
				for(int i=0; i<memberList.size(); i++){
					// Null and non-String elements are skipped without error, so a list holding
					// two Strings and one Integer yields a group with two sub-headers.
					if(memberList.get(i) != null && memberList.get(i) instanceof String){
						String member = (String)memberList.get(i);
						ColumnHeaderInfo col_total_page_size = new ColumnHeaderInfo(member, -1, null, "%", new DecimalFormat("##0.00"));
						columnsUsedRatio.addColumns(col_total_page_size);
					}
				}
				// Calling again with the same flag replaces the earlier group under the same key
				// and keeps its first position, as LinkedHashMap re-insertion does. Calling once
				// with each flag adds both groups.
				columns.put(columnsUsedRatio.getName(), columnsUsedRatio);
			}else{
				ColumnHeaderInfo columnsUsedRatio = new ColumnHeaderInfo("USED SIZE");
				for(int i=0; i<memberList.size(); i++){
					if(memberList.get(i) != null && memberList.get(i) instanceof String){
						String member = (String)memberList.get(i);
						// In the size branch each member sub-header gets a grouping pattern and no
						// "%", unlike the two-decimal ratio sub-headers above.
						ColumnHeaderInfo col_total_page_size = new ColumnHeaderInfo(member, -1, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
						columnsUsedRatio.addColumns(col_total_page_size);
					}
				}
				columns.put(columnsUsedRatio.getName(), columnsUsedRatio);
				
			}
		}
		// The returned object is the class's own map, so a caller that changes it changes what
		// later calls return.
		return columns;
	}

}
