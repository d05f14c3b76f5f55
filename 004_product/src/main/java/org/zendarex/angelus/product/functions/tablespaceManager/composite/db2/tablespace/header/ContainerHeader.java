/*
 * Builds the seven-column layout for a container table; entries are keyed by name so callers fetch
 * a column's settings by the same string, and the LinkedHashMap keeps them in the order added
 * here.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;

public class ContainerHeader {

	/**
	 * Also read by FileSystem_ContainerHeader, so changing this string changes the key in both
	 * maps.
	 */
	public final static String	CONTAINER_NAME						= "NAME";
	public final static String	CONTAINER_ID						= "ID";
	public final static String	FS_ID								= "FS_ID";
	
	private LinkedHashMap<String, ColumnHeaderInfo> colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	
	public ContainerHeader() {
		ColumnHeaderInfo colHeaderInfo = null; 

		// "##0" prints whole numbers only: 3 shows as "3" and 2.6 rounds to "3".
		colHeaderInfo = new ColumnHeaderInfo(
				"MEMBER", -1, null, "",
				new DecimalFormat("##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		// The embedded newline is part of the key, so a lookup must pass "PAGE USED\nRATIO"
		// exactly; the "PAGE USED RATIO" key of FileSystem_ContainerHeader will not match here.
		colHeaderInfo = new ColumnHeaderInfo(
				"PAGE USED\nRATIO", -1, null, "%",
				new DecimalFormat("##0.00"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				CONTAINER_NAME,
				-1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				CONTAINER_ID,
				-1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"TYPE",
				-1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"ACCESSIBLE",
				-1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				FS_ID,
				-1, null, null, null, null, false);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
	}
	
	public LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap() {
		return colInfoHashMap;
	}
	
}
