/*
 * Builds the seven-column layout for per-partition table-space details, in the order partition
 * number, usage, sizes, buffer-pool hit ratio and unread prefetch size; entries are stored by name
 * and the same map is returned on every call.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;

public class TablespaceDetailHeader {

	/**
	 * Created by the field initializer, which runs before the constructor body, so the puts in the
	 * constructor never see a null map.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	
	public TablespaceDetailHeader() {
		ColumnHeaderInfo colHeaderInfo = null; 

		colHeaderInfo = new ColumnHeaderInfo(
				"PARTITION\nNUMBER", -1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"USED RATIO", -1, null, "%",
				new DecimalFormat("##0.00"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"USED SIZE", -1, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"HWM SIZE", -1, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		// With the grouped pattern, a total of 2147483648 prints as "2,147,483,648"; the repeated
		// groups only set where separators go and do not cap the number of digits.
		colHeaderInfo = new ColumnHeaderInfo(
				"TOTAL SIZE", -1, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"BP HIT RATIO", -1, null, "%",
				new DecimalFormat("##0.00"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"UNREAD PREFETCH SIZE", -1, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
	}
	
	public LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap() {
		return colInfoHashMap;
	}
	
}
