/*
 * Builds two ordered maps of column descriptors for segment listings, one for tables and one for
 * indexes, each keyed by the descriptor's getName() value. The constructor fills both maps, and
 * the two getters return them so callers can lay out grids. The table map holds 15 columns and the
 * index map 12. The index map has the same first eleven columns and USED_RATIO but lacks
 * TOTAL_BYTES, TOTAL_EXTENTS and TOTAL_BLOCKS.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.oracle;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class ObjectInformationColumnHeaderInfo {
	/**
	 * LinkedHashMap keeps insertion order, so iterating either map yields columns in the order the
	 * constructor adds them. A repeated name would replace the descriptor but keep its first
	 * position.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> tableInfoColInfoMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	private LinkedHashMap<String, ColumnHeaderInfo> indexInfoColInfoMap = new LinkedHashMap<String, ColumnHeaderInfo>();
	
	/**
	 * Both getters return the live maps rather than copies, so a caller's changes persist for
	 * every later use of this instance.
	 */
	public LinkedHashMap<String, ColumnHeaderInfo> getTableInfoColInfoMap() {
		return tableInfoColInfoMap;
	}
	public LinkedHashMap<String, ColumnHeaderInfo> getIndexInfoColInfoMap() {
		return indexInfoColInfoMap;
	}
	public ObjectInformationColumnHeaderInfo() {
		ColumnHeaderInfo colHeaderInfo = null;
		// Each map gets its own ColumnHeaderInfo objects, so the table and index maps share no
		// descriptor instance, and changing an entry in one leaves the other intact.
		colHeaderInfo = new ColumnHeaderInfo("OWNER", SWT.LEFT, null, null, null, "OWNER"); 
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("SEGMENT_NAME", SWT.LEFT, null, null, null, "SEGMENT_NAME"); 
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("SEGMENT_TYPE", SWT.LEFT, null, null, null, "SEGMENT_TYPE"); 
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		// Counts and sizes are right-aligned with a pattern that groups digits in threes and drops
		// fractions. For example, 2500000 shows as "2,500,000" using the default locale's
		// separators.
		colHeaderInfo = new ColumnHeaderInfo("NUM_ROWS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "NUM_ROWS");
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("PARTITIONED", SWT.LEFT, null, null, null, "PARTITIONED");
		// After storing PARTITIONED, this line also constructs the BYTES descriptor, which the
		// next line stores. The two lines must stay together for BYTES to follow PARTITIONED.
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);		colHeaderInfo = new ColumnHeaderInfo("BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BYTES");
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("BLOCKS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BLOCKS");
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("EXTENTS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "EXTENTS");
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("INITIAL_EXTENT", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "INITIAL_EXTENT");
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("NEXT_EXTENT", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "NEXT_EXTENT");
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		// LAST_ANALYZED is left-aligned with no numeric format, like the other text columns.
		colHeaderInfo = new ColumnHeaderInfo("LAST_ANALYZED", SWT.LEFT, null, null, null, "LAST_ANALYZED");
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		// The three TOTAL_ columns exist only in the table map, between LAST_ANALYZED and
		// USED_RATIO.
		colHeaderInfo = new ColumnHeaderInfo("TOTAL_BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TOTAL_BYTES"); 
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("TOTAL_EXTENTS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TOTAL_EXTENTS");
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("TOTAL_BLOCKS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TOTAL_BLOCKS");
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		// The ratio keeps two decimal places, and "%" is passed alongside. For example, 87.5
		// formats as "87.50".
		colHeaderInfo = new ColumnHeaderInfo("USED_RATIO", SWT.RIGHT, null, "%", new DecimalFormat("##0.00"), "USED_RATIO");
		this.tableInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);

		// The index map repeats the table map's layout without the TOTAL_ columns, so USED_RATIO
		// comes directly after LAST_ANALYZED here.
		colHeaderInfo = new ColumnHeaderInfo("OWNER", SWT.LEFT, null, null, null, "OWNER"); 
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("SEGMENT_NAME", SWT.LEFT, null, null, null, "SEGMENT_NAME"); 
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("SEGMENT_TYPE", SWT.LEFT, null, null, null, "SEGMENT_TYPE"); 
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("NUM_ROWS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "NUM_ROWS");
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("PARTITIONED", SWT.LEFT, null, null, null, "PARTITIONED");
		// As in the table map, this line also builds the BYTES descriptor, which the next line
		// stores.
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);		colHeaderInfo = new ColumnHeaderInfo("BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BYTES");
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("BLOCKS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BLOCKS");
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("EXTENTS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "EXTENTS");
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("INITIAL_EXTENT", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "INITIAL_EXTENT");
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("NEXT_EXTENT", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "NEXT_EXTENT");
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
		colHeaderInfo = new ColumnHeaderInfo("LAST_ANALYZED", SWT.LEFT, null, null, null, "LAST_ANALYZED");
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);		
		colHeaderInfo = new ColumnHeaderInfo("USED_RATIO", SWT.RIGHT, null, "%", new DecimalFormat("##0.00"), "USED_RATIO");
		this.indexInfoColInfoMap.put(colHeaderInfo.getName(), colHeaderInfo);
	}
}
