/*
 * Defines the 16 ordered data-file columns that the data-file panel applies to both its data grid
 * and its total grid. The LinkedHashMap keeps put order, so the order below is the column order on
 * screen, and the panel's selection listener finds the tablespace cell by the header text
 * TABLESPACE_NAME.
 */
package org.zendarex.angelus.product.functions.tablespace;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class TablespaceColumns {
	
    /**
     * Keyed by ci.getName(); put again under an existing name, an entry is replaced but keeps its
     * place.
     */
    private LinkedHashMap<String, ColumnHeaderInfo> columns = null;

    
    public TablespaceColumns() {
	
		ColumnHeaderInfo ci = null;
		columns = new LinkedHashMap<String, ColumnHeaderInfo>();

		// First column; the panel's listener matches the header text TABLESPACE_NAME to pick the
		// chart's tablespace.
		ci = new ColumnHeaderInfo("TABLESPACE_NAME", SWT.LEFT, null, null, null, "TABLESPACE_NAME");
		columns.put(ci.getName(), ci);
		
		// Counts and byte sizes share the thousands-grouping pattern with no decimals, e.g.
		// 2048000 shows as "2,048,000".
		ci = new ColumnHeaderInfo("FILE_ID", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "FILE_ID");
		columns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("DATA_FILE_NAME", SWT.LEFT, null, null, null, "DATA_FILE_NAME");
		columns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("BLOCKS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BLOCKS");
		columns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("FILE_STATUS", SWT.LEFT, null, null, null, "FILE_STATUS");
		columns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("AUTOEXTENSIBLE", SWT.LEFT, null, null, null, "AUTOEXTENSIBLE");
		columns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("INCREMENT_BY", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "INCREMENT_BY");
		columns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("TABLSPACE_STATUS", SWT.LEFT, null, null, null, "TABLSPACE_STATUS");
		columns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("TOTAL_BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TOTAL_BYTES");
		columns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("FREE_BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "FREE_BYTES");
		columns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("USED_BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "USED_BYTES");
		columns.put(ci.getName(), ci);

		// The only ratio column: it passes "%" and keeps two decimals, so 12.5 shows as "12.50".
		ci = new ColumnHeaderInfo("USE_RATIO", SWT.RIGHT, null, "%", new DecimalFormat("##0.00"), "USE_RATIO");
		columns.put(ci.getName(), ci);

		ci = new ColumnHeaderInfo("PHYRDS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "PHYRDS");
		columns.put(ci.getName(), ci);

		ci = new ColumnHeaderInfo("PHYWRTS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "PHYWRTS");
		columns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("READTIM", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "READTIM");
		columns.put(ci.getName(), ci);

		ci = new ColumnHeaderInfo("WRITETIM", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "WRITETIM");
		columns.put(ci.getName(), ci);

    }

    /**
     * Returns the live map; DataFilePanel reads it for both of its grids.
     */
    public LinkedHashMap<String, ColumnHeaderInfo> getColumns() {
    	return columns;
    }
    
}
