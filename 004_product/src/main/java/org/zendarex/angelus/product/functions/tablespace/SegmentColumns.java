/*
 * Builds two ordered column definitions for segment grids: a full set of 15 columns and a detail
 * set of 12. Both are filled once in the constructor and handed out by the two getters. Each map
 * is keyed by ci.getName() and, being a LinkedHashMap, returns its entries in the order they were
 * put, so the order of the puts below is the column order a caller receives.
 */
package org.zendarex.angelus.product.functions.tablespace;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.eclipse.swt.SWT;

public class SegmentColumns {
	
    /**
     * Full segment column set; ends with the TOTAL_ columns and USED_RATIO.
     */
    private LinkedHashMap<String, ColumnHeaderInfo> segmentColumns = null;
    
    /**
     * Detail set: the full set without TOTAL_BYTES, TOTAL_EXTENTS and TOTAL_BLOCKS, in the same
     * order.
     */
    private LinkedHashMap<String, ColumnHeaderInfo> segmentDetailColumns = null;
    
    public SegmentColumns() {
	
		// One variable is reused for each entry; every put stores the new object, so reuse leaves
		// no shared state.
		ColumnHeaderInfo ci = null;
		segmentColumns = new LinkedHashMap<String, ColumnHeaderInfo>();

		// Text columns are left aligned with no format; count and size columns further down are
		// right aligned.
		ci = new ColumnHeaderInfo("OWNER", SWT.LEFT, null, null, null, "OWNER");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("SEGMENT_NAME", SWT.LEFT, null, null, null, "SEGMENT_NAME");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("SEGMENT_TYPE", SWT.LEFT, null, null, null, "SEGMENT_TYPE");
		segmentColumns.put(ci.getName(), ci);
		
		// This pattern groups digits by thousands and shows no fraction, e.g. 1234567 prints as
		// "1,234,567" and 0 as "0".
		ci = new ColumnHeaderInfo("NUM_ROWS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "NUM_ROWS");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("PARTITIONED", SWT.LEFT, null, null, null, "PARTITIONED");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BYTES");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("BLOCKS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BLOCKS");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("EXTENTS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "EXTENTS");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("INITIAL_EXTENT", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "INITIAL_EXTENT");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("NEXT_EXTENT", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "NEXT_EXTENT");
		segmentColumns.put(ci.getName(), ci);

		// Placed after NEXT_EXTENT; moving this put moves the column, while putting a name that is
		// already present replaces its entry and keeps its first position.
		ci = new ColumnHeaderInfo("LAST_ANALYZED", SWT.LEFT, null, null, null, "LAST_ANALYZED");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("TOTAL_BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TOTAL_BYTES");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("TOTAL_EXTENTS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TOTAL_EXTENTS");
		segmentColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("TOTAL_BLOCKS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "TOTAL_BLOCKS");
		segmentColumns.put(ci.getName(), ci);

		// Ratio columns alone pass "%" in the fourth slot and use two fixed decimals: 87.456
		// prints as "87.46".
		ci = new ColumnHeaderInfo("USED_RATIO", SWT.RIGHT, null, "%", new DecimalFormat("##0.00"), "USED_RATIO");
		segmentColumns.put(ci.getName(), ci);
		
		
		
		
		// Detail
		segmentDetailColumns = new LinkedHashMap<String, ColumnHeaderInfo>();

		ci = new ColumnHeaderInfo("OWNER", SWT.LEFT, null, null, null, "OWNER");
		segmentDetailColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("SEGMENT_NAME", SWT.LEFT, null, null, null, "SEGMENT_NAME");
		segmentDetailColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("SEGMENT_TYPE", SWT.LEFT, null, null, null, "SEGMENT_TYPE");
		segmentDetailColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("NUM_ROWS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "NUM_ROWS");
		segmentDetailColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("PARTITIONED", SWT.LEFT, null, null, null, "PARTITIONED");
		segmentDetailColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("BYTES", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BYTES");
		segmentDetailColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("BLOCKS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "BLOCKS");
		segmentDetailColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("EXTENTS", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "EXTENTS");
		segmentDetailColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("INITIAL_EXTENT", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "INITIAL_EXTENT");
		segmentDetailColumns.put(ci.getName(), ci);
		
		ci = new ColumnHeaderInfo("NEXT_EXTENT", SWT.RIGHT, null, null, new DecimalFormat("###,###,###,###,###,###,###,###,##0"), "NEXT_EXTENT");
		segmentDetailColumns.put(ci.getName(), ci);

		ci = new ColumnHeaderInfo("LAST_ANALYZED", SWT.LEFT, null, null, null, "LAST_ANALYZED");
		segmentDetailColumns.put(ci.getName(), ci);
		
		// The TOTAL_ columns are left out, so USED_RATIO directly follows LAST_ANALYZED here.
		ci = new ColumnHeaderInfo("USED_RATIO", SWT.RIGHT, null, "%", new DecimalFormat("##0.00"), "USED_RATIO");
		segmentDetailColumns.put(ci.getName(), ci);
		
    }

    /**
     * Returns the stored map itself, so changes a caller makes show up for every later caller of
     * this instance.
     */
    public LinkedHashMap<String, ColumnHeaderInfo> getSegmentColumns() {
    	return segmentColumns;
    }

    public LinkedHashMap<String, ColumnHeaderInfo> getSegmentDetailColumns() {
    	return segmentDetailColumns;
    }
    

	

}
