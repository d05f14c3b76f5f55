/*
 * Builds the ordered column definitions for a DB2 tablespace table view and hands them out as a
 * map keyed by column name. The constructor fills a fixed set of columns once, in display order.
 * getColInfoHashMap then adds one grouped column whose child columns come from the caller's list,
 * formatted either as percentages or as plain grouped numbers. The map is held by the instance and
 * changed in place, so every caller of getColInfoHashMap on the same instance sees and shares the
 * same map.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class TablespaceHeader {
	
	/**
	 * Header names double as map keys, so the embedded line breaks are part of the key, and
	 * lookups must use these exact strings.
	 */
	public static final String TBSP_ID = "TBSP\nID";
	public static final String TBSP_NAME = "NAME";
	public static final String BUFFERPOOL_ID = "BUFFERPOOL\nID";
	public static final String SUM_USED_PAGE_SIZE  = "SUM USED PAGE SIZE";
	public static final String SUM_TOTAL_PAGE_SIZE = "SUM TOTAL PAGE SIZE";

	/**
	 * Keyed by each header's own name; LinkedHashMap keeps insertion order, and that order is the
	 * column order handed back.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> colInfoHashMap;
	
	/**
	 * Inserts the fixed columns in the order they should appear, so reordering these puts changes
	 * the column order.
	 */
	public TablespaceHeader() {
		this.colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();

		ColumnHeaderInfo colHeaderInfo = null;
		
		colHeaderInfo = new ColumnHeaderInfo(TBSP_ID, -1, null, null, null, null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(BUFFERPOOL_ID, -1, null, null, null, null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("PARTITION\nGROUP", -1, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(TBSP_NAME, -1, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("BP NAME", -1, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("STATES", -1, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("TYPE", -1, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("DATA\nTYPE", -1, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("TABLE\nCOUNT", -1, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("INDEX\nCOUNT", -1, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("REBALANCER\nMODE", -1, null, null, null, null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("FS\nCACHING", -1, null, null, null, null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("AUTO\nRESIZE", -1, null, null, null, null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("AUTO\nSTORAGE", -1, null, null, null, null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("AUTO STORAGE\nHYBRID", -1, null, null, null, null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		// The two page-size sums are right-aligned (SWT.RIGHT) and shown with thousands separators
		// and at least one digit, so 1234567 prints as 1,234,567.
		colHeaderInfo = new ColumnHeaderInfo(SUM_USED_PAGE_SIZE, SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo(SUM_TOTAL_PAGE_SIZE, SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

	}

	/**
	 * Adds a "USED RATIO" or "USED SIZE" parent column and returns the shared map; a null list
	 * adds nothing and returns the map as built so far. A put on an existing key replaces the
	 * value but keeps its place. Calling again with the same flag therefore replaces that group in
	 * its former position, while the other group, under a different key, stays in the map if it
	 * was added before.
	 */
	public LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap(List usedRatioColumnList, boolean isUsedRatioVisible) {
		
		if(usedRatioColumnList != null) {
			if(isUsedRatioVisible == true) {
				// MAKE USED RATIO COLUMN
				ColumnHeaderInfo colHeaderInfo = new ColumnHeaderInfo("USED RATIO");

				for(int i = 0; i < usedRatioColumnList.size(); i++) {

					// Null and non-String entries are skipped, so the group may end up with fewer
					// children than the list has entries, or with none.
					if(usedRatioColumnList.get(i) != null && usedRatioColumnList.get(i) instanceof String) {
						String colName = (String)usedRatioColumnList.get(i);
						// Ratios show two decimals with at least one integer digit, plus a "%"
						// argument, so 7.5 prints as 7.50.
						colHeaderInfo.addColumns(new ColumnHeaderInfo(colName, -1, null, "%", new DecimalFormat("##0.00")));	
					}

				}

				colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
				
			} else {
				// MAKE USED SIZE COLUMN
				ColumnHeaderInfo colHeaderInfo = new ColumnHeaderInfo("USED SIZE");

				for(int i = 0; i < usedRatioColumnList.size(); i++) {

					if(usedRatioColumnList.get(i) != null && usedRatioColumnList.get(i) instanceof String) {
						String colName = (String)usedRatioColumnList.get(i);
						// Sizes use the same grouped integer pattern as the page-size sums.
						colHeaderInfo.addColumns(new ColumnHeaderInfo(colName, -1, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0")));	
					}

				}

				colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
			
			}
		}

		return this.colInfoHashMap;
	}

}
