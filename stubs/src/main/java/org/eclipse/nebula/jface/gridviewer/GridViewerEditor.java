/*
 * Stand-in for org.eclipse.nebula.jface.gridviewer.GridViewerEditor (Nebula GridViewer), which no
 * registry serves. Own small implementation: places cell editors over the cells of a Grid.
 */
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.CellEditor.LayoutData;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;

public class GridViewerEditor extends ColumnViewerEditor {

	private final CellEditorPlace place;

	GridViewerEditor(ColumnViewer viewer, ColumnViewerEditorActivationStrategy activationStrategy, int feature) {
		super(viewer, activationStrategy, feature);
		place = new CellEditorPlace((Grid) viewer.getControl());
	}

	/**
	 * Installs an editor on the viewer: activationStrategy decides which events start editing,
	 * feature is a mask of ColumnViewerEditor constants (tabbing, keyboard activation).
	 */
	public static void create(ColumnViewer viewer, ColumnViewerEditorActivationStrategy activationStrategy, int feature) {
		viewer.setColumnViewerEditor(new GridViewerEditor(viewer, activationStrategy, feature));
	}

	@Override
	protected void setEditor(Control w, Item item, int fColumnNumber) {
		place.set(w, (GridItem) item, fColumnNumber);
	}

	@Override
	protected void setLayoutData(LayoutData layoutData) {
		place.grabHorizontal = layoutData.grabHorizontal;
		place.horizontalAlignment = layoutData.horizontalAlignment;
		place.minimumWidth = layoutData.minimumWidth;
		place.verticalAlignment = layoutData.verticalAlignment;
		place.minimumHeight = layoutData.minimumHeight;
	}

	/** Moves the grid's focus cell to the edited cell. */
	@Override
	protected void updateFocusCell(ViewerCell focusCell, ColumnViewerEditorActivationEvent event) {
		Grid grid = (Grid) getViewer().getControl();
		if (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
				|| event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL) {
			grid.setFocusColumn(grid.getColumn(focusCell.getColumnIndex()));
			grid.setFocusItem((GridItem) focusCell.getItem());
		}
	}

	/**
	 * Keeps the editor control over its cell while the grid scrolls, resizes or its columns move.
	 */
	static class CellEditorPlace extends ControlEditor {

		private final Grid grid;
		private GridItem item;
		private int column = -1;
		private final Listener columnListener = new Listener() {
			public void handleEvent(Event event) {
				layout();
			}
		};

		CellEditorPlace(Grid grid) {
			super(grid);
			this.grid = grid;
		}

		void set(Control control, GridItem item, int column) {
			if (this.column >= 0 && this.column < grid.getColumnCount()) {
				grid.getColumn(this.column).removeListener(SWT.Resize, columnListener);
				grid.getColumn(this.column).removeListener(SWT.Move, columnListener);
			}
			this.item = item;
			this.column = column;
			if (column >= 0 && column < grid.getColumnCount()) {
				grid.getColumn(column).addListener(SWT.Resize, columnListener);
				grid.getColumn(column).addListener(SWT.Move, columnListener);
			}
			setEditor(control);
		}

		@Override
		public void layout() {
			Control control = getEditor();
			if (control == null || control.isDisposed() || item == null || item.isDisposed() || column < 0)
				return;
			org.eclipse.swt.graphics.Rectangle cell = item.getBounds(column);
			org.eclipse.swt.graphics.Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// Only the cell and horizontal settings shape the bounds here. The height is always
			// the cell's, so the verticalAlignment and minimumHeight copied in setLayoutData have
			// no effect, and without grabHorizontal the width follows the control's preferred
			// size. SWT's TableEditor, by contrast, uses minimumWidth and minimumHeight when not
			// grabbing and places the control by verticalAlignment.
			int width = grabHorizontal ? Math.max(cell.width, minimumWidth) : Math.min(cell.width, Math.max(size.x, minimumWidth));
			int height = cell.height;
			int x = cell.x;
			if (horizontalAlignment == SWT.RIGHT)
				x = cell.x + cell.width - width;
			else if (horizontalAlignment == SWT.CENTER)
				x = cell.x + (cell.width - width) / 2;
			boolean hadFocus = control.isFocusControl();
			control.setBounds(x, cell.y, width, height);
			if (hadFocus && !control.isFocusControl())
				control.setFocus();
		}
	}
}
