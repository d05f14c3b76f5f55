/*
 * Static helpers that relate a NatTable to its DSNatTable and size its columns. columnPacks
 * measures header names and converted cell text with one GC, using the table's own display
 * converter, so widths match what the cells show.
 */
package org.zendarex.develop.plugin.nebula.nattable.util;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;

/**
 * Helpers for DSNatTables.
 */
public class DSNatTableUtils {

	/** The widest a column gets when packed, in pixels. */
	public static final int MAX_PACKED_WIDTH = 400;
	/** Rows measured when packing; more rows only cost time. */
	private static final int PACK_ROWS = 1000;
	/**
	 * Added once to each column's measured width.
	 */
	private static final int PADDING = 12;
	/** Room for the sort arrow beside a column name. */
	private static final int SORT_ICON = 20;

	/** Whether the point (relative to the NatTable) lies in the body, not in a header. */
	public static boolean isBodyRegion(NatTable natTable, int x, int y) {
		LabelStack regions = natTable.getRegionLabelsByXY(x, y);
		return regions != null && regions.hasLabel(GridRegion.BODY);
	}

	/** The DSNatTable holding the NatTable, or null. */
	public static DSNatTable getDSNatTable(NatTable natTable) {
		if (natTable == null)
			return null;
		// A DSNatTable stored under its class name on the NatTable takes precedence over the
		// parent check.
		Object owner = natTable.getData(DSNatTable.class.getName());
		if (owner instanceof DSNatTable)
			return (DSNatTable) owner;
		Composite parent = natTable.getParent();
		return parent instanceof DSNatTable ? (DSNatTable) parent : null;
	}

	/** The index of the column with this name in the table's column list, or -1. */
	public static int getColumnIndex(DSNatTable table, String columnName) {
		// Uses List.indexOf, so the match is exact and case-sensitive, and the first of duplicate
		// names wins.
		return table == null ? -1 : table.getColumnList().indexOf(columnName);
	}

	/**
	 * Fits every column to its name and to the text its first rows show, at most
	 * MAX_PACKED_WIDTH wide.
	 */
	public static void columnPacks(DSNatTable table) {
		if (table == null || table.isDisposed())
			return;
		List<String> columns = table.getColumnList();
		List<Object> rows = table.getTransformedList();
		DataLayer dataLayer = table.getBodyLayerStack().getDataLayer();
		GC gc = new GC(table.getNatTable());
		try {
			gc.setFont(table.getFont());
			// At most PACK_ROWS rows are read; a table of 5000 rows is measured by its first 1000.
			int measured = Math.min(rows.size(), PACK_ROWS);
			for (int column = 0; column < columns.size(); column++) {
				// The sort icon room is added to the name width only, not to cell widths.
				int width = gc.textExtent(firstLine(columns.get(column))).x + SORT_ICON;
				for (int row = 0; row < measured; row++) {
					Object value = dataLayer.getDataValue(column, row);
					Object text = table.getDisplayConverter().canonicalToDisplayValue(value);
					if (text != null)
						width = Math.max(width, gc.textExtent(firstLine(text.toString())).x);
				}
				// A widest text of 500 becomes 500 + 12 = 512, capped to 400; a widest of 80
				// becomes 92.
				dataLayer.setColumnWidthByPosition(column, Math.min(width + PADDING, MAX_PACKED_WIDTH));
			}
		} finally {
			// Disposed in finally because the GC holds a native resource even when measuring
			// throws.
			gc.dispose();
		}
	}

	private static String firstLine(String text) {
		int nl = text.indexOf('\n');
		return nl < 0 ? text : text.substring(0, nl);
	}
}
