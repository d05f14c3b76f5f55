/*
 * Stand-in for the Nebula Grid column header renderer (org.eclipse.nebula.widgets.grid), which no
 * registry serves. Own small implementation: paints the header of one column.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints a column header: image, text and the sort arrow. Subclasses choose the alignment and
 * the tool tip of a header.
 */
public class GridHeaderRenderer {

	static final int MARGIN = 4;
	static final int ARROW = 7;

	/** The horizontal alignment of the header text. By default the column's alignment. */
	protected int getAlignment(GridColumn column) {
		return column.getAlignment();
	}

	/** The tool tip shown over the header; none by default. */
	public String getToolTip(GridColumn column) {
		return null;
	}

	/**
	 * Nebula's GridHeaderRenderer is an abstract class whose painting is done by subclasses such
	 * as DefaultColumnHeaderRenderer, while this stub's concrete class paints the header itself
	 * from the column.
	 */
	public void paint(GC gc, Rectangle bounds, GridColumn column, boolean pressed) {
		Grid grid = column.getParent();
		gc.setBackground(grid.getDisplay().getSystemColor(pressed ? SWT.COLOR_WIDGET_NORMAL_SHADOW
				: SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRectangle(bounds);
		gc.setForeground(grid.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(bounds.x + bounds.width - 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
		gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);

		int x = bounds.x + MARGIN;
		int right = bounds.x + bounds.width - MARGIN;
		int middle = bounds.y + bounds.height / 2;
		if (column.getSort() != SWT.NONE) {
			right -= ARROW + MARGIN;
			gc.setBackground(grid.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			int ax = right + MARGIN;
			if (column.getSort() == SWT.UP)
				gc.fillPolygon(new int[] { ax, middle + 2, ax + ARROW, middle + 2, ax + ARROW / 2, middle - 2 });
			else
				gc.fillPolygon(new int[] { ax, middle - 2, ax + ARROW, middle - 2, ax + ARROW / 2, middle + 2 });
		}
		Image image = column.getImage();
		if (image != null) {
			Rectangle ib = image.getBounds();
			gc.drawImage(image, x, middle - ib.height / 2);
			x += ib.width + MARGIN;
		}
		String text = column.getText();
		if (text != null && text.length() > 0 && right > x) {
			gc.setFont(grid.getFont());
			gc.setForeground(grid.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			String shown = GridCellRenderer.shorten(gc, GridCellRenderer.firstLine(text), right - x);
			Point extent = gc.textExtent(shown, SWT.DRAW_TRANSPARENT);
			int tx = x;
			int align = getAlignment(column);
			if (align == SWT.RIGHT)
				tx = Math.max(x, right - extent.x);
			else if (align == SWT.CENTER)
				tx = Math.max(x, x + (right - x - extent.x) / 2);
			gc.drawText(shown, tx, middle - extent.y / 2, SWT.DRAW_TRANSPARENT);
		}
	}

	/** The width the header needs, used to pack a column. */
	public int computeWidth(GC gc, GridColumn column) {
		int width = 2 * MARGIN + ARROW + MARGIN;
		if (column.getImage() != null)
			width += column.getImage().getBounds().width + MARGIN;
		String text = column.getText();
		if (text != null) {
			gc.setFont(column.getParent().getFont());
			width += gc.textExtent(GridCellRenderer.firstLine(text), SWT.DRAW_TRANSPARENT).x;
		}
		return width;
	}
}
