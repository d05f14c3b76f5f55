/*
 * Turns a grid selection into text and hands it to the system clipboard. keyPressed filters the
 * key, copyGridData owns the Clipboard, and getSelectionText builds the text from the selected
 * items and the column display order. In cell mode it also uses the selected cell points.
 */
package org.zendarex.develop.plugin.nebula.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Copy keys of a grid: Ctrl+C copies the selection as tab separated text, Ctrl+Shift+C the same
 * with the column headers as first line.
 */
public class GridKeyListener extends KeyAdapter {

	@Override
	public void keyPressed(KeyEvent e) {
		if (!(e.getSource() instanceof Grid) || (e.keyCode != 'c' && e.keyCode != 'C'))
			return;
		// The modifier mask must match exactly, so a combination with any extra modifier, such as
		// Ctrl+Alt+C, copies nothing.
		if (e.stateMask == SWT.MOD1)
			copyGridData((Grid) e.getSource(), false);
		else if (e.stateMask == (SWT.MOD1 | SWT.SHIFT))
			copyGridData((Grid) e.getSource(), true);
	}

	/**
	 * Puts the selected cells (in cell selection mode) or rows on the clipboard: one line per
	 * row, cells in the shown column order separated by tabs, hidden columns left out. In cell
	 * selection mode only the columns holding a selected cell are copied, and unselected cells
	 * within them stay empty.
	 */
	protected void copyGridData(Grid grid, boolean includeHeader) {
		String text = getSelectionText(grid, includeHeader);
		// With nothing selected, the clipboard is left as it was.
		if (text.length() == 0)
			return;
		Clipboard clipboard = new Clipboard(grid.getDisplay());
		try {
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			// A Clipboard holds native resources, so it is disposed right after use, even when
			// setContents fails.
			clipboard.dispose();
		}
	}

	static String getSelectionText(Grid grid, boolean includeHeader) {
		GridItem[] rows = grid.getSelection();
		if (rows.length == 0)
			return "";
		boolean cells = grid.getCellSelectionEnabled();
		Point[] selectedCells = cells ? grid.getCellSelection() : new Point[0];
		List<Integer> columns = new ArrayList<Integer>();
		// getColumnOrder lists creation indexes in display order, so moved columns are copied
		// where they are shown.
		for (int index : grid.getColumnOrder()) {
			if (!grid.getColumn(index).isVisible())
				continue;
			if (cells && !hasColumn(selectedCells, index))
				continue;
			columns.add(index);
		}
		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			for (int i = 0; i < columns.size(); i++) {
				GridColumn column = grid.getColumn(columns.get(i));
				sb.append(i > 0 ? "\t" : "").append(column.getText());
			}
			sb.append(System.getProperty("line.separator"));
		}
		for (GridItem row : rows) {
			int rowIndex = grid.indexOf(row);
			for (int i = 0; i < columns.size(); i++) {
				int column = columns.get(i);
				if (i > 0)
					sb.append('\t');
				// Cell points are (column, row). Example: with cells (0,0) and (2,1) selected and
				// columns 0 to 2 shown, columns 0 and 2 are copied. Row 0 gives its cell then a
				// tab, and row 1 gives a tab then its cell.
				if (!cells || grid.isCellSelected(new Point(column, rowIndex)))
					sb.append(row.getText(column));
			}
			// Every line, including the last one, ends with the platform line separator.
			sb.append(System.getProperty("line.separator"));
		}
		return sb.toString();
	}

	private static boolean hasColumn(Point[] cells, int column) {
		for (Point cell : cells)
			if (cell.x == column)
				return true;
		return false;
	}
}
