/*
 * Tells a header click from a header drag by comparing state captured at MouseDown with the state
 * at MouseUp. The state is the pressed column, the pointer x, the column width and the column
 * order. Only an unchanged header counts as a click and calls GridSortSelectionListener.sort. The
 * caller registers the listener for both event types after calling replacePrevious.
 */
package org.zendarex.develop.plugin.nebula.grid;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;

/**
 * Listens for MouseDown and MouseUp on a grid. A plain click on a column header (not a drag
 * that moved or resized a column) sorts the viewer by that column as GridSortSelectionListener
 * does. Every MouseUp is passed on to the column filter, when one is given.
 */
public class GridHeaderEventListener implements Listener {

	/**
	 * How many pixels the pointer may move between press and release and still count as a click.
	 * Example: a press at x 50 sorts on release at 53 but not at 54.
	 */
	private static final int CLICK_SLOP = 3;

	private final ColumnViewer viewer;
	private final int direction;
	private final boolean keepDirection;
	private final TableGridColumnFilter columnFilter;

	/**
	 * Press state, valid only between a left-button MouseDown in the header and the next MouseUp.
	 */
	private GridColumn pressedColumn;
	private int pressedX;
	private int pressedWidth;
	private int[] pressedOrder;

	/**
	 * @param direction SWT.UP or SWT.DOWN, the direction of the first click on a column
	 * @param keepDirection when true a sorted column never goes back to unsorted
	 */
	public GridHeaderEventListener(ColumnViewer viewer, int direction, boolean keepDirection) {
		this(viewer, direction, keepDirection, null);
	}

	public GridHeaderEventListener(ColumnViewer viewer, int direction, boolean keepDirection,
			TableGridColumnFilter columnFilter) {
		this.viewer = viewer;
		this.direction = direction;
		this.keepDirection = keepDirection;
		this.columnFilter = columnFilter;
	}

	/**
	 * Removes the header listener that an earlier call left on the grid, for MouseUp and
	 * MouseDown, and records this one in its place; the caller then adds this one for both.
	 * Setting a grid's headers again thus leaves one header listener on it.
	 */
	public static void replacePrevious(Grid grid, GridHeaderEventListener listener) {
		// The grid data slot under this key remembers the current listener, so the next call can
		// find it and remove it.
		Object previous = grid.getData("GridHeaderEventListener");
		if (previous instanceof GridHeaderEventListener) {
			grid.removeListener(SWT.MouseUp, (GridHeaderEventListener) previous);
			grid.removeListener(SWT.MouseDown, (GridHeaderEventListener) previous);
		}
		grid.setData("GridHeaderEventListener", listener);
	}

	public void handleEvent(Event event) {
		if (!(viewer.getControl() instanceof Grid))
			return;
		Grid grid = (Grid) viewer.getControl();
		if (event.type == SWT.MouseDown) {
			// Only the left button in the header area starts a click; any other press clears the
			// state, so the following MouseUp cannot sort.
			pressedColumn = event.button == 1 && inHeader(grid, event) ? grid.getColumn(new Point(event.x, event.y)) : null;
			if (pressedColumn != null) {
				pressedX = event.x;
				pressedWidth = pressedColumn.getWidth();
				pressedOrder = grid.getColumnOrder();
			}
		} else if (event.type == SWT.MouseUp) {
			GridColumn pressed = pressedColumn;
			// Cleared before the checks, so each press can sort at most once.
			pressedColumn = null;
			if (pressed != null && !pressed.isDisposed() && event.button == 1 && inHeader(grid, event)
					&& grid.getColumn(new Point(event.x, event.y)) == pressed && Math.abs(event.x - pressedX) <= CLICK_SLOP
					&& pressed.getWidth() == pressedWidth && java.util.Arrays.equals(pressedOrder, grid.getColumnOrder()))
				GridSortSelectionListener.sort(viewer, pressed, direction, keepDirection);
			// The filter gets every MouseUp, click or not, but only when it also implements
			// Listener.
			if (columnFilter instanceof Listener)
				((Listener) columnFilter).handleEvent(event);
		}
	}

	private static boolean inHeader(Grid grid, Event event) {
		// A y below the header height lies in the header row; when headers are hidden, no point
		// counts as header.
		return grid.getHeaderVisible() && event.y < grid.getHeaderHeight();
	}
}
