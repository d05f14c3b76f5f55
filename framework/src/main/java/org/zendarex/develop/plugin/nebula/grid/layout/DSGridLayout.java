/*
 * Sizes a Grid's columns on every layout pass from a list of ColumnLayoutData added in column
 * creation order. layout first sums the fixed part of every shown column, meaning pixel widths and
 * weight minimums. It then splits what remains of the client width among the weighted columns by
 * weight, and gives the rounding remainder to the last weighted one. computeSize reports the sum
 * of those fixed parts as the preferred width.
 */
package org.zendarex.develop.plugin.nebula.grid.layout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Layout set on a Grid that sizes its columns whenever the grid is resized, from one
 * ColumnLayoutData per column (in creation order): a ColumnPixelData gives a fixed width; a
 * ColumnWeightData its minimum width plus a share of the room left, by weight.
 */
public class DSGridLayout extends Layout {

	private final boolean adjustForScrollBar;
	/**
	 * Entry i is paired with the grid column at creation index i. Entries beyond the column count
	 * are ignored, and columns beyond the entries keep their width.
	 */
	private final List<ColumnLayoutData> columnData = new ArrayList<ColumnLayoutData>();

	/**
	 * @param adjustForScrollBar when true the width of the vertical scroll bar is kept free even
	 *            while the bar is hidden, so that the columns do not change when it appears
	 */
	public DSGridLayout(boolean adjustForScrollBar) {
		this.adjustForScrollBar = adjustForScrollBar;
	}

	public void addColumnData(ColumnLayoutData data) {
		columnData.add(data);
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int width = 0;
		for (ColumnLayoutData data : columnData)
			width += data instanceof ColumnPixelData ? ((ColumnPixelData) data).width : ((ColumnWeightData) data).minimumWidth;
		if (composite instanceof Grid)
			width += ((Grid) composite).getRowHeaderWidth();
		return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : 0);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		if (!(composite instanceof Grid))
			return;
		Grid grid = (Grid) composite;
		int available = grid.getClientArea().width - grid.getRowHeaderWidth();
		ScrollBar bar = grid.getVerticalBar();
		if (adjustForScrollBar && bar != null && !bar.isVisible())
			available -= bar.getSize().x;

		int count = Math.min(columnData.size(), grid.getColumnCount());
		int fixed = 0;
		int totalWeight = 0;
		for (int i = 0; i < count; i++) {
			if (!grid.getColumn(i).isVisible())
				continue;
			ColumnLayoutData data = columnData.get(i);
			if (data instanceof ColumnPixelData) {
				fixed += ((ColumnPixelData) data).width;
			} else if (data instanceof ColumnWeightData) {
				fixed += ((ColumnWeightData) data).minimumWidth;
				totalWeight += ((ColumnWeightData) data).weight;
			}
		}
		// Never negative: when the fixed parts do not fit, the weighted columns get only their
		// minimum.
		int room = Math.max(0, available - fixed);
		int given = 0;
		int lastWeighted = -1;
		for (int i = 0; i < count; i++) {
			GridColumn column = grid.getColumn(i);
			if (!column.isVisible())
				continue;
			ColumnLayoutData data = columnData.get(i);
			if (data instanceof ColumnPixelData) {
				column.setWidth(((ColumnPixelData) data).width);
			} else if (data instanceof ColumnWeightData) {
				ColumnWeightData weighted = (ColumnWeightData) data;
				// Each share is an integer part of room. With room 301 and weights 1 and 2, the
				// shares are 100 and 200, and the 1 pixel left over goes to the last weighted
				// column below.
				int share = totalWeight > 0 ? room * weighted.weight / totalWeight : 0;
				given += share;
				// A zero-weight column keeps its minimum and never takes the remainder.
				if (weighted.weight > 0)
					lastWeighted = i;
				column.setWidth(weighted.minimumWidth + share);
			}
		}
		// what integer division left over goes to the last weighted column
		if (lastWeighted >= 0 && room > given)
			grid.getColumn(lastWeighted).setWidth(grid.getColumn(lastWeighted).getWidth() + room - given);
	}
}
