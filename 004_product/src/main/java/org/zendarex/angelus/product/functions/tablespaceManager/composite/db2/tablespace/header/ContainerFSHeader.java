/*
 * Defines the four columns of a file-system table shown alongside containers, keyed by column name
 * in insertion order and returned as the same map by getColInfoHashMap.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class ContainerFSHeader {

	/**
	 * Holds "ID", not the "FS_ID" held by ContainerHeader's constant of the same name, so callers
	 * must use this class's constant against this map.
	 */
	public final static String	FS_ID							= "ID";
	
	private LinkedHashMap<String, ColumnHeaderInfo> colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	
	public ContainerFSHeader() {
		ColumnHeaderInfo colHeaderInfo = null; 
		
		colHeaderInfo = new ColumnHeaderInfo(
				FS_ID, SWT.LEFT, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		// The "##0.00" pattern always shows two decimals: 12.5 prints as "12.50" and 0.125 rounds
		// half-even to "0.12".
		colHeaderInfo = new ColumnHeaderInfo(
				"USED RATIO", SWT.RIGHT, null, "%",
				new DecimalFormat("##0.00"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"USED SIZE", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"TOTAL SIZE", SWT.RIGHT, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

	}
	
	public LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap() {
		return colInfoHashMap;
	}
	
}
