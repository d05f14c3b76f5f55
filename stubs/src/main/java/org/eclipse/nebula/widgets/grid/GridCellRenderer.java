/*
 * Stand-in for the Nebula Grid cell renderer (org.eclipse.nebula.widgets.grid), which no registry serves.
 * Own small implementation: paints one cell of a Grid row.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints a cell: background, tree toggle and indent, check box, image and text. Subclasses choose
 * the alignment of a cell through getAlignment.
 */
public class GridCellRenderer {

	static final int MARGIN = 3;
	static final int TOGGLE = 9;
	static final int INDENT = 16;
	static final int CHECK = 13;

	/**
	 * The horizontal alignment of the text of a cell: SWT.LEFT, SWT.CENTER or SWT.RIGHT. By
	 * default the column's alignment.
	 */
	protected int getAlignment(GridItem item, int column) {
		return item.getParent().getColumn(column).getAlignment();
	}

	/**
	 * Paints the cell of item in the given column (creation index) inside bounds.
	 */
	public void paint(GC gc, Rectangle bounds, GridItem item, int column, boolean selected) {
		// Nebula's GridCellRenderer is an abstract class whose painting is done by subclasses such
		// as DefaultCellRenderer, while this stub's concrete class paints the whole cell itself
		// from the item and the column index.
		Grid grid = item.getParent();
		GridColumn col = grid.getColumn(column);

		Color background = selected ? grid.getSelectionBackground() : item.getBackground(column);
		if (background == null)
			background = grid.getBackground();
		gc.setBackground(background);
		gc.fillRectangle(bounds);

		int x = bounds.x + MARGIN;
		int right = bounds.x + bounds.width - MARGIN;
		int middle = bounds.y + bounds.height / 2;
		Color foreground = selected ? grid.getSelectionForeground() : item.getForeground(column);
		if (foreground == null)
			foreground = grid.getForeground();

		if (col.isTree()) {
			x += item.getLevel() * INDENT;
			if (item.hasChildren()) {
				gc.setForeground(grid.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				int ty = middle - TOGGLE / 2;
				gc.setBackground(grid.getBackground());
				gc.fillRectangle(x, ty, TOGGLE, TOGGLE);
				gc.drawRectangle(x, ty, TOGGLE - 1, TOGGLE - 1);
				gc.setForeground(grid.getForeground());
				gc.drawLine(x + 2, middle, x + TOGGLE - 3, middle);
				if (!item.isExpanded())
					gc.drawLine(x + TOGGLE / 2, ty + 2, x + TOGGLE / 2, ty + TOGGLE - 3);
			}
			x += INDENT;
		}

		if (col.isCheck() && item.getCheckable(column)) {
			int cy = middle - CHECK / 2;
			gc.setBackground(grid.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			gc.fillRectangle(x, cy, CHECK, CHECK);
			gc.setForeground(grid.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawRectangle(x, cy, CHECK - 1, CHECK - 1);
			if (item.getChecked(column)) {
				gc.setForeground(grid.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				gc.setLineWidth(2);
				gc.drawLine(x + 3, cy + 6, x + 5, cy + 9);
				gc.drawLine(x + 5, cy + 9, x + 10, cy + 3);
				gc.setLineWidth(1);
			}
			x += CHECK + MARGIN;
		}

		Image image = item.getImage(column);
		if (image != null) {
			Rectangle ib = image.getBounds();
			gc.drawImage(image, x, middle - ib.height / 2);
			x += ib.width + MARGIN;
		}

		String text = item.getText(column);
		if (text != null && text.length() > 0 && right > x) {
			Font font = item.getFont(column);
			gc.setFont(font != null ? font : grid.getFont());
			gc.setForeground(foreground);
			String shown = shorten(gc, firstLine(text), right - x);
			Point extent = gc.textExtent(shown, SWT.DRAW_TRANSPARENT);
			int tx = x;
			int align = getAlignment(item, column);
			if (align == SWT.RIGHT)
				tx = Math.max(x, right - extent.x);
			else if (align == SWT.CENTER)
				tx = Math.max(x, x + (right - x - extent.x) / 2);
			gc.drawText(shown, tx, middle - extent.y / 2, SWT.DRAW_TRANSPARENT);
		}
	}

	/**
	 * The width the content of the cell needs, used to pack a column.
	 */
	public int computeWidth(GC gc, GridItem item, int column) {
		GridColumn col = item.getParent().getColumn(column);
		int width = 2 * MARGIN;
		if (col.isTree())
			width += (item.getLevel() + 1) * INDENT;
		if (col.isCheck())
			width += CHECK + MARGIN;
		Image image = item.getImage(column);
		if (image != null)
			width += image.getBounds().width + MARGIN;
		String text = item.getText(column);
		if (text != null && text.length() > 0) {
			Font font = item.getFont(column);
			gc.setFont(font != null ? font : item.getParent().getFont());
			width += gc.textExtent(firstLine(text), SWT.DRAW_TRANSPARENT).x;
		}
		return width;
	}

	/**
	 * True when the text of the cell does not fit into its width.
	 */
	boolean isTruncated(GC gc, GridItem item, int column, int width) {
		String text = item.getText(column);
		if (text == null || text.length() == 0)
			return false;
		return text.indexOf('\n') >= 0 || computeWidth(gc, item, column) > width;
	}

	static String firstLine(String text) {
		int nl = text.indexOf('\n');
		if (nl < 0)
			nl = text.indexOf('\r');
		return nl < 0 ? text : text.substring(0, nl) + "...";
	}

	/**
	 * The text cut at the end, with "..." appended, so that it fits into width.
	 */
	static String shorten(GC gc, String text, int width) {
		if (gc.textExtent(text, SWT.DRAW_TRANSPARENT).x <= width)
			return text;
		int low = 0, high = text.length();
		while (low < high) {
			int mid = (low + high + 1) / 2;
			if (gc.textExtent(text.substring(0, mid) + "...", SWT.DRAW_TRANSPARENT).x <= width)
				low = mid;
			else
				high = mid - 1;
		}
		return text.substring(0, low) + "...";
	}
}
