/*
 * Builds the ordered set of column descriptors for the data-file grid, once for each instance. The
 * constructor creates one ColumnHeaderInfo for each result column and stores it in a LinkedHashMap
 * keyed by its getName() value, and the getter hands that map to callers. DataFileCompositeOra
 * creates one instance and passes the same map to both its data viewer and its total-row viewer,
 * so both grids get the same column setup.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.oracle;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class DataFileColumnHeaderInfo {
	/**
	 * LinkedHashMap keeps insertion order, so iterating it yields the 16 columns in the order the
	 * constructor adds them. Putting a name that is already present replaces its descriptor but
	 * keeps its original position.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> dataFileColInfoMap = new LinkedHashMap<String, ColumnHeaderInfo>();

	/**
	 * Returns the live map rather than a copy, so changes a caller makes are seen by every later
	 * user of this instance.
	 */
	public LinkedHashMap<String, ColumnHeaderInfo> getDataFileColInfoMap() {
		return dataFileColInfoMap;
	}

	public DataFileColumnHeaderInfo() {
		ColumnHeaderInfo colHeaderInfo = null;
		// Text columns are left-aligned and pass no format, while counts and sizes are
		// right-aligned with a digit-grouping DecimalFormat. DataFileCompositeOra's selection
		// listener looks for a grid header whose text is exactly TABLESPACE_NAME, so this name and
		// that literal must change together.
		colHeaderInfo = new ColumnHeaderInfo("TABLESPACE_NAME", SWT.LEFT, null, null, null, "TABLESPACE_NAME");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		// This pattern groups integer digits in threes, always prints at least one digit and drops
		// the fraction. For example, 1234567 shows as "1,234,567" and 0 shows as "0", with
		// separators taken from the default locale.
		colHeaderInfo = new ColumnHeaderInfo("FILE_ID", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "FILE_ID");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("DATA_FILE_NAME", SWT.LEFT, null, null, null, "DATA_FILE_NAME");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("BLOCKS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BLOCKS");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("FILE_STATUS", SWT.LEFT, null, null, null, "FILE_STATUS");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("AUTOEXTENSIBLE", SWT.LEFT, null, null, null, "AUTOEXTENSIBLE");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("INCREMENT_BY", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "INCREMENT_BY");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("TABLSPACE_STATUS", SWT.LEFT, null, null, null, "TABLSPACE_STATUS");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("TOTAL_BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TOTAL_BYTES");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("FREE_BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "FREE_BYTES");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("USED_BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "USED_BYTES");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		// The ratio is printed with exactly two decimals, and "%" is passed alongside. For
		// example, 45.678 formats as "45.68".
		colHeaderInfo = new ColumnHeaderInfo("USE_RATIO", SWT.RIGHT, null, "%", new DecimalFormat("##0.00"), "USE_RATIO");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("PHYRDS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "PHYRDS");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("PHYWRTS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "PHYWRTS");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("READTIM", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "READTIM");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("WRITETIM", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "WRITETIM");
		dataFileColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
	}
}
