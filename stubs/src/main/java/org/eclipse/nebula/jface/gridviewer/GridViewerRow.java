/*
 * Stand-in for the Nebula GridViewer row (org.eclipse.nebula.jface.gridviewer), which no registry
 * serves. Own small implementation: the JFace ViewerRow of a GridItem.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

class GridViewerRow extends ViewerRow {

	private GridItem item;

	GridViewerRow(GridItem item) {
		this.item = item;
	}

	void setItem(GridItem item) {
		this.item = item;
	}

	@Override
	public Rectangle getBounds(int columnIndex) {
		return item.getBounds(columnIndex);
	}

	@Override
	public Rectangle getBounds() {
		Grid grid = item.getParent();
		Rectangle union = null;
		for (int i = 0; i < grid.getColumnCount(); i++) {
			if (!grid.getColumn(i).isVisible())
				continue;
			Rectangle bounds = item.getBounds(i);
			union = union == null ? bounds : union.union(bounds);
		}
		return union != null ? union : new Rectangle(0, 0, 0, 0);
	}

	@Override
	public Widget getItem() {
		return item;
	}

	@Override
	public int getColumnCount() {
		return item.getParent().getColumnCount();
	}

	@Override
	public Image getImage(int columnIndex) {
		return item.getImage(columnIndex);
	}

	@Override
	public void setImage(int columnIndex, Image image) {
		item.setImage(columnIndex, image);
	}

	@Override
	public String getText(int columnIndex) {
		return item.getText(columnIndex);
	}

	@Override
	public void setText(int columnIndex, String text) {
		item.setText(columnIndex, text == null ? "" : text);
	}

	@Override
	public Color getBackground(int columnIndex) {
		return item.getBackground(columnIndex);
	}

	@Override
	public void setBackground(int columnIndex, Color color) {
		item.setBackground(columnIndex, color);
	}

	@Override
	public Color getForeground(int columnIndex) {
		return item.getForeground(columnIndex);
	}

	@Override
	public void setForeground(int columnIndex, Color color) {
		item.setForeground(columnIndex, color);
	}

	@Override
	public Font getFont(int columnIndex) {
		return item.getFont(columnIndex);
	}

	@Override
	public void setFont(int columnIndex, Font font) {
		item.setFont(columnIndex, font);
	}

	@Override
	public Control getControl() {
		return item.getParent();
	}

	/** The row shown above or below this one; with sameLevel only a sibling. */
	@Override
	public ViewerRow getNeighbor(int direction, boolean sameLevel) {
		Grid grid = item.getParent();
		GridItem[] rows = grid.getItems();
		int index = grid.indexOf(item);
		// Any direction other than ABOVE walks downward in this stub, while Nebula's GridViewerRow
		// throws IllegalArgumentException for a value that is neither ABOVE nor BELOW.
		int step = direction == ABOVE ? -1 : 1;
		for (int i = index + step; i >= 0 && i < rows.length; i += step) {
			GridItem other = rows[i];
			if (!other.isVisible())
				continue;
			if (sameLevel && other.getParentItem() != item.getParentItem())
				continue;
			return new GridViewerRow(other);
		}
		return null;
	}

	@Override
	public TreePath getTreePath() {
		java.util.LinkedList<Object> segments = new java.util.LinkedList<Object>();
		for (GridItem i = item; i != null; i = i.getParentItem())
			segments.addFirst(i.getData());
		return new TreePath(segments.toArray());
	}

	@Override
	public Object clone() {
		return new GridViewerRow(item);
	}

	@Override
	public Object getElement() {
		return item.getData();
	}

	@Override
	protected int getVisualIndex(int creationIndex) {
		int[] order = item.getParent().getColumnOrder();
		for (int i = 0; i < order.length; i++)
			if (order[i] == creationIndex)
				return i;
		return creationIndex;
	}

	@Override
	protected int getCreationIndex(int visualIndex) {
		int[] order = item.getParent().getColumnOrder();
		return visualIndex >= 0 && visualIndex < order.length ? order[visualIndex] : visualIndex;
	}

	@Override
	protected boolean scrollCellIntoView(int columnIndex) {
		item.getParent().showItem(item);
		item.getParent().showColumn(item.getParent().getColumn(columnIndex));
		return true;
	}

	@Override
	protected boolean isColumnVisible(int columnIndex) {
		return item.getParent().getColumn(columnIndex).isVisible();
	}
}
