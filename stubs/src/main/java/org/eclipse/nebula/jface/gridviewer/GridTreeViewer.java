/*
 * Stand-in for org.eclipse.nebula.jface.gridviewer.GridTreeViewer (Nebula GridViewer), which no
 * registry serves. Own small implementation: a JFace tree viewer over a Grid.
 */
package org.eclipse.nebula.jface.gridviewer;

import java.util.List;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

/**
 * A tree viewer whose rows are GridItems; the column marked as tree column shows the indent and
 * the expand toggles.
 */
public class GridTreeViewer extends AbstractTreeViewer {

	private final Grid grid;
	private GridViewerRow cachedRow;

	public GridTreeViewer(Composite parent, int style) {
		this(new Grid(parent, style));
	}

	public GridTreeViewer(Grid grid) {
		this.grid = grid;
		hookControl(grid);
	}

	public Grid getGrid() {
		return grid;
	}

	@Override
	public Control getControl() {
		return grid;
	}

	@Override
	protected void addTreeListener(Control control, TreeListener listener) {
		((Grid) control).addTreeListener(listener);
	}

	@Override
	protected Item[] getChildren(Widget widget) {
		if (widget instanceof GridItem)
			return ((GridItem) widget).getItems();
		if (widget instanceof Grid)
			return ((Grid) widget).getRootItems();
		return null;
	}

	@Override
	protected boolean getExpanded(Item item) {
		return ((GridItem) item).isExpanded();
	}

	@Override
	protected int getItemCount(Control control) {
		return ((Grid) control).getRootItemCount();
	}

	@Override
	protected int getItemCount(Item item) {
		return ((GridItem) item).getItemCount();
	}

	@Override
	protected Item[] getItems(Item item) {
		return ((GridItem) item).getItems();
	}

	@Override
	protected Item getParentItem(Item item) {
		return ((GridItem) item).getParentItem();
	}

	@Override
	protected Item[] getSelection(Control control) {
		return ((Grid) control).getSelection();
	}

	@Override
	protected Item newItem(Widget parent, int style, int index) {
		if (parent instanceof GridItem)
			return new GridItem((GridItem) parent, style, index);
		return new GridItem((Grid) parent, style, index);
	}

	@Override
	protected void removeAll(Control control) {
		((Grid) control).removeAll();
	}

	@Override
	protected void setExpanded(Item item, boolean expand) {
		((GridItem) item).setExpanded(expand);
	}

	@Override
	protected void setSelection(List<Item> items) {
		grid.setSelection(items.toArray(new GridItem[items.size()]));
	}

	@Override
	protected void showItem(Item item) {
		grid.showItem((GridItem) item);
	}

	@Override
	protected ColumnViewerEditor createViewerEditor() {
		return new GridViewerEditor(this, new ColumnViewerEditorActivationStrategy(this), ColumnViewerEditor.DEFAULT);
	}

	@Override
	protected ViewerRow getViewerRowFromItem(Widget item) {
		if (cachedRow == null)
			cachedRow = new GridViewerRow((GridItem) item);
		else
			cachedRow.setItem((GridItem) item);
		return cachedRow;
	}

	@Override
	protected Widget getColumnViewerOwner(int columnIndex) {
		if (columnIndex < 0 || (columnIndex > 0 && columnIndex >= grid.getColumnCount()))
			return null;
		if (grid.getColumnCount() == 0)
			return grid;
		return grid.getColumn(columnIndex);
	}

	@Override
	protected Item getItemAt(Point point) {
		return grid.getItem(point);
	}

	@Override
	protected int doGetColumnCount() {
		return grid.getColumnCount();
	}
}
