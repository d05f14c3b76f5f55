/*
 * A row that is itself the list of cell values, so the sorter and the label provider, which read
 * rows as Lists, see its cells directly. Its colours, font and data sit outside the list.
 * ArrayList's equals and hashCode compare only the cells, so two rows with equal cells are equal
 * whatever their colours.
 */
package org.zendarex.develop.plugin.nebula.grid.model;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * One grid row: the cell values in column order (plain values or DSGridCellModel), the row's
 * colours and font, and any object the caller keeps with the row.
 */
@SuppressWarnings("rawtypes")
public class DSGridItemModel extends ArrayList {

	private static final long serialVersionUID = 1L;

	private Color background;
	private Color foreground;
	private Font font;
	private Object data;

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getForeground() {
		return foreground;
	}

	public Font getFont() {
		return font;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
