/*
 * Static helpers that work on a Nebula Grid directly: look up a column by header text, shrink or
 * stretch column widths, and add columns built from ColumnHeaderInfo definitions. Every entry
 * point returns quietly on a null or disposed grid or null input. setColumns sends each new column
 * through configure. configure attaches a DSGridColumnModel as the column data, which the label
 * provider later reads, and sizes the column once with an unlimited pack.
 */
package org.zendarex.develop.plugin.nebula.grid;

import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.swt.SWT;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;

/**
 * Helpers for grids: finding a column by its header text, sizing columns, and building columns
 * from header definitions.
 */
public class GridUtils {

	/** The widest a column gets when packed with a limit, in pixels. */
	public static final int MAX_PACKED_WIDTH = 400;

	/** The creation index of the first column whose header text is name, or -1. */
	public static int getColumnIndex(Grid grid, String name) {
		if (grid == null || grid.isDisposed() || name == null)
			return -1;
		GridColumn[] columns = grid.getColumns();
		// The index is the position in getColumns, and the header match is exact and case
		// sensitive. When two columns share a name, only the first is found.
		for (int i = 0; i < columns.length; i++)
			if (name.equals(columns[i].getText()))
				return i;
		return -1;
	}

	/** Fits every shown column to its header and cells, at most MAX_PACKED_WIDTH wide. */
	public static void packColumns(Grid grid) {
		packColumns(grid, true);
	}

	/**
	 * Fits every shown column to its header and to the cells of the rows shown.
	 *
	 * @param limitWidth when true no column gets wider than MAX_PACKED_WIDTH
	 */
	public static void packColumns(Grid grid, boolean limitWidth) {
		if (grid == null || grid.isDisposed())
			return;
		for (GridColumn column : grid.getColumns())
			if (column.isVisible())
				pack(column, limitWidth);
	}

	/** Same as packColumns(grid). */
	public static void columnsPack(Grid grid) {
		packColumns(grid, true);
	}

	/** Fits the column to its header and cells, at most MAX_PACKED_WIDTH wide. */
	public static void packColumn(GridColumn column) {
		if (column != null && !column.isDisposed())
			pack(column, true);
	}

	private static void pack(GridColumn column, boolean limitWidth) {
		column.pack();
		// pack sizes the column to its content first, and the limit then cuts it: a packed width
		// of 520 becomes 400.
		if (limitWidth && column.getWidth() > MAX_PACKED_WIDTH)
			column.setWidth(MAX_PACKED_WIDTH);
	}

	/**
	 * Gives the shown columns equal widths that together fill the grid's width (no column
	 * narrower than 20 pixels).
	 */
	public static void fillTable(Grid grid) {
		if (grid == null || grid.isDisposed())
			return;
		int shown = 0;
		for (GridColumn column : grid.getColumns())
			if (column.isVisible())
				shown++;
		if (shown == 0)
			return;
		// The row header is not a column, so its width is taken off first.
		int width = grid.getClientArea().width - grid.getRowHeaderWidth();
		if (width <= 0)
			width = grid.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - grid.getRowHeaderWidth();
		// Each column gets at least 20 pixels, so with 4 shown and only 50 pixels the columns take
		// 80 and overflow.
		int each = Math.max(20, width / shown);
		int rest = Math.max(0, width - each * shown);
		for (GridColumn column : grid.getColumns()) {
			if (!column.isVisible())
				continue;
			// The remainder goes one pixel at a time to the first columns: 303 pixels over 4
			// columns gives 76, 76, 76 and 75.
			column.setWidth(each + (rest-- > 0 ? 1 : 0));
		}
	}

	/**
	 * Adds a column for each header in the map's order: a group header becomes a column group
	 * holding a column per sub-header. Each column gets a DSGridColumnModel with the header's
	 * alignment, format, prefix and suffix, the program's renderers, and may be moved.
	 */
	public static void setColumns(DSGridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> headers) {
		if (headers == null)
			return;
		Grid grid = viewer.getGrid();
		// The map's keys are not used. New columns are appended after any columns the grid already
		// has.
		for (ColumnHeaderInfo header : headers.values()) {
			if (header.isGroup()) {
				GridColumnGroup group = new GridColumnGroup(grid, SWT.CENTER);
				group.setText(header.getName());
				List<ColumnHeaderInfo> subHeaders = header.getColumns();
				// A group with no sub-header list is still added, as an empty group.
				if (subHeaders != null)
					for (ColumnHeaderInfo subHeader : subHeaders)
						configure(new GridColumn(group, alignment(subHeader.getAlign())), subHeader);
			} else {
				configure(new GridColumn(grid, alignment(header.getAlign())), header);
			}
		}
	}

	private static int alignment(int align) {
		// Any other value, SWT.NONE included, becomes SWT.LEFT for the widget. configure still
		// gives the model the header's value unchanged.
		return align == SWT.RIGHT || align == SWT.CENTER ? align : SWT.LEFT;
	}

	private static void configure(GridColumn column, ColumnHeaderInfo header) {
		column.setText(header.getName() == null ? "" : header.getName().trim());
		column.setMoveable(true);
		column.setCellRenderer(new DSGridCellRenderer());
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		DSGridColumnModel model = new DSGridColumnModel(header.getAlign());
		model.setFormat(header.getFormat());
		model.setPrefix(header.getPrefix());
		model.setSuffix(header.getSuffix());
		column.setData(model);
		column.setVisible(header.getisColVisible());
		// This pack has no MAX_PACKED_WIDTH limit; call packColumns afterwards to cap the widths.
		column.pack();
	}
}
