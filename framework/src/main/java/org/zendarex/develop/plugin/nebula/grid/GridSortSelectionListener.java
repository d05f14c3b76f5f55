/*
 * Keeps the sort state on the columns themselves: getSort holds the current direction, and column
 * data keeps the viewer and the keep flag. Because of this, columnSort can repeat a step later
 * from the column alone. step advances one column, clears the others, and then installs or removes
 * a comparator on the viewer.
 */
package org.zendarex.develop.plugin.nebula.grid;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sorts a grid viewer by a column when the column's header is clicked. Each click moves the
 * column on: unsorted, the default direction, the other direction, and (unless the direction is
 * kept) unsorted again, which shows the rows in the order of the input.
 */
public class GridSortSelectionListener extends SelectionAdapter {

	/**
	 * Keys of the column data that sort writes and columnSort reads.
	 */
	private static final String KEY_VIEWER = GridSortSelectionListener.class.getName() + ".viewer";
	private static final String KEY_KEEP = GridSortSelectionListener.class.getName() + ".keepDirection";

	private final ColumnViewer viewer;
	private final int defaultDirection;
	private final boolean keepDirection;

	/**
	 * @param defaultDirection SWT.UP or SWT.DOWN, the direction of the first click
	 * @param keepDirection when true a sorted column goes back to the first direction, never to
	 *            unsorted
	 */
	public GridSortSelectionListener(ColumnViewer viewer, int defaultDirection, boolean keepDirection) {
		this.viewer = viewer;
		this.defaultDirection = defaultDirection;
		this.keepDirection = keepDirection;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.widget instanceof GridColumn)
			sort(viewer, (GridColumn) e.widget, defaultDirection, keepDirection);
	}

	/**
	 * Moves the column one step on, as a click on its header does, for the viewer that sorted by
	 * it before. SWT.NONE as default direction counts as SWT.UP.
	 */
	public static void columnSort(GridColumn column, int defaultDirection) {
		ColumnViewer viewer = (ColumnViewer) column.getData(KEY_VIEWER);
		Object keep = column.getData(KEY_KEEP);
		// A column never passed through sort has no stored viewer; then only its indicator
		// changes, and the keep flag counts as false.
		step(viewer, column, defaultDirection, Boolean.TRUE.equals(keep));
	}

	static void sort(ColumnViewer viewer, GridColumn column, int defaultDirection, boolean keepDirection) {
		column.setData(KEY_VIEWER, viewer);
		column.setData(KEY_KEEP, Boolean.valueOf(keepDirection));
		step(viewer, column, defaultDirection, keepDirection);
	}

	private static void step(ColumnViewer viewer, GridColumn column, int defaultDirection, boolean keepDirection) {
		// Any direction other than SWT.DOWN starts with SWT.UP. Example with SWT.UP first: NONE
		// goes to UP, UP goes to DOWN, and DOWN goes to NONE, or back to UP when keepDirection is
		// set.
		int first = defaultDirection == SWT.DOWN ? SWT.DOWN : SWT.UP;
		int second = first == SWT.UP ? SWT.DOWN : SWT.UP;
		int current = column.getSort();
		int next;
		if (current == SWT.NONE)
			next = first;
		else if (current == first)
			next = second;
		else
			next = keepDirection ? first : SWT.NONE;

		// Only one column shows a sort indicator at a time.
		for (GridColumn other : column.getParent().getColumns())
			if (other != column && other.getSort() != SWT.NONE)
				other.setSort(SWT.NONE);
		column.setSort(next);
		// The indicator is updated even when there is no live viewer to sort.
		if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed())
			return;
		if (next == SWT.NONE)
			viewer.setComparator(null);
		else
			viewer.setComparator(new ColumnComparator(column.getParent().indexOf(column), next));
	}

	/**
	 * Sorts the rows by one column with a GridSorter; descending is the ascending order reversed,
	 * exactly as the exports re-create the order shown.
	 */
	private static class ColumnComparator extends ViewerComparator {

		private final GridSorter sorter = new GridSorter();
		private final int direction;

		ColumnComparator(int column, int direction) {
			sorter.setSortColumnOrderNo(column);
			this.direction = direction;
		}

		@SuppressWarnings("unchecked")
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			int result = sorter.compare(e1, e2);
			// compare negates the result for descending, while sort below reverses the array
			// instead, so there rows that compare equal also come out in reverse input order.
			return direction == SWT.DOWN ? -result : result;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void sort(Viewer viewer, Object[] elements) {
			java.util.Arrays.sort(elements, sorter);
			// Arrays.sort keeps equal rows in input order, and reversing the whole array
			// afterwards gives descending order.
			if (direction == SWT.DOWN) {
				for (int i = 0, j = elements.length - 1; i < j; i++, j--) {
					Object swap = elements[i];
					elements[i] = elements[j];
					elements[j] = swap;
				}
			}
		}
	}
}
