/*
 * Builds the ten-column layout for a view combining file-system and container data: numeric ratio
 * and size columns come first, then identifying columns. Two names are borrowed from
 * ContainerHeader constants, so both classes share those keys; the rest are literals.
 * getColInfoHashMap returns the instance's own map, so any change a caller makes is seen by later
 * callers of the same instance.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class FileSystem_ContainerHeader {

	/**
	 * Unlike the other headers here, this class has no public key constants, so callers must
	 * repeat literals such as "TBSP ID" to look up entries.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	
	public FileSystem_ContainerHeader() {
		ColumnHeaderInfo colHeaderInfo = null; 

		colHeaderInfo = new ColumnHeaderInfo(
				"PAGE USED RATIO", -1, null, "%",
				new DecimalFormat("##0.00"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"USED SIZE", -1, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"TOTAL SIZE", -1, null, null,
				new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"TBSP ID", SWT.LEFT, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				ContainerHeader.CONTAINER_ID,
				SWT.LEFT, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"TBSP NAME",
				-1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				ContainerHeader.CONTAINER_NAME,
				-1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"MEMBER",
				-1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"TYPE",
				-1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		// Spelled "ACCESSABLE", unlike ContainerHeader's "ACCESSIBLE"; lookups in this map must
		// use this exact spelling.
		colHeaderInfo = new ColumnHeaderInfo(
				"ACCESSABLE",
				-1, null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

	}
	
	public LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap() {
		return colInfoHashMap;
	}
	
}
