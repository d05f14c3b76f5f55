/*
 * Builds the four-column layout for a file-system usage table, sizes and a ratio first and the
 * identifier column last, stored by name in insertion order and returned as the same map on every
 * call.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class FileSystemHeader {

	/**
	 * Takes its text from NLS_Constants, so the key of the last entry is whatever that constant
	 * holds, and callers should look it up through this field rather than through a literal.
	 */
	public final static String	FS_ID							= NLS_Constants.COLUMN_FS_ID;
	
	private LinkedHashMap<String, ColumnHeaderInfo> colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	
	public FileSystemHeader() {
		ColumnHeaderInfo colHeaderInfo = null; 
		
		colHeaderInfo = new ColumnHeaderInfo(
				"TOTAL SIZE", SWT.RIGHT,
				null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				"USED SIZE", SWT.RIGHT,
				null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(
				"USED RATIO", SWT.RIGHT,
				null, "%", new DecimalFormat("##0.00"));
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(
				FS_ID, -1,
				null, null, null, null);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
	}
	
	public LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap() {
		return colInfoHashMap;
	}
	
}
