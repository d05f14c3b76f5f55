/*
 * Stand-in for org.eclipse.nebula.jface.gridviewer.GridTableViewer (Nebula GridViewer), which no
 * registry serves. Own small implementation: a JFace table viewer over a Grid.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

/**
 * A table viewer whose rows are GridItems: content and label providers, comparators, filters
 * and cell editors work as with a TableViewer.
 */
public class GridTableViewer extends AbstractTableViewer {

	private final Grid grid;
	private GridViewerRow cachedRow;

	public GridTableViewer(Composite parent, int style) {
		this(new Grid(parent, style));
	}

	public GridTableViewer(Grid grid) {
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
	protected ViewerRow internalCreateNewRowPart(int style, int rowIndex) {
		GridItem item = rowIndex >= 0 ? new GridItem(grid, style, rowIndex) : new GridItem(grid, style);
		return getViewerRowFromItem(item);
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
	protected ColumnViewerEditor createViewerEditor() {
		return new GridViewerEditor(this, new ColumnViewerEditorActivationStrategy(this), ColumnViewerEditor.DEFAULT);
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

	@Override
	protected int doIndexOf(Item item) {
		return grid.indexOf((GridItem) item);
	}

	@Override
	protected int doGetItemCount() {
		return grid.getItemCount();
	}

	@Override
	protected void doSetItemCount(int count) {
		grid.setItemCount(count);
	}

	@Override
	protected Item[] doGetItems() {
		return grid.getItems();
	}

	@Override
	protected Widget doGetColumn(int index) {
		return grid.getColumn(index);
	}

	@Override
	protected Item doGetItem(int index) {
		return grid.getItem(index);
	}

	@Override
	protected Item[] doGetSelection() {
		return grid.getSelection();
	}

	@Override
	protected int[] doGetSelectionIndices() {
		return grid.getSelectionIndices();
	}

	@Override
	protected void doClearAll() {
		for (GridItem item : grid.getItems())
			item.clear();
	}

	@Override
	protected void doResetItem(Item item) {
		((GridItem) item).clear();
	}

	@Override
	protected void doRemove(int start, int end) {
		grid.remove(start, end);
	}

	@Override
	protected void doRemoveAll() {
		grid.removeAll();
	}

	@Override
	protected void doRemove(int[] indices) {
		grid.remove(indices);
	}

	@Override
	protected void doShowItem(Item item) {
		grid.showItem((GridItem) item);
	}

	@Override
	protected void doDeselectAll() {
		grid.deselectAll();
	}

	@Override
	protected void doSetSelection(Item[] items) {
		GridItem[] rows = new GridItem[items.length];
		System.arraycopy(items, 0, rows, 0, items.length);
		grid.setSelection(rows);
	}

	@Override
	protected void doShowSelection() {
		grid.showSelection();
	}

	@Override
	protected void doSetSelection(int[] indices) {
		grid.setSelection(indices);
	}

	@Override
	protected void doClear(int index) {
		grid.getItem(index).clear();
	}

	@Override
	protected void doSelect(int[] indices) {
		grid.select(indices);
	}
}
