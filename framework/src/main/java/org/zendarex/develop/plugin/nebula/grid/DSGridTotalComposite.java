/*
 * Stacks two nebula grids in a one-column layout: the data grid fills the space and the total grid
 * sits in a clipping composite below it. Column resize and move, horizontal scrolling and clip
 * resizing all lead to followDataColumns or followDataScroll. These copy the data grid's widths,
 * visibility, order and row header, and shift the total grid left by the scroll offset. setInput
 * must run after both viewers have their columns.
 */
package org.zendarex.develop.plugin.nebula.grid;

import java.util.List;

import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A data grid with a total grid below it. Callers give both viewers the same columns; the total
 * grid shows no header, is as tall as its rows, and follows the data grid's column widths, column
 * order and horizontal scrolling so that each total stands under its column.
 */
public class DSGridTotalComposite extends Composite {

	private final GridTableViewer dataViewer;
	private final GridTableViewer totalViewer;
	private final Composite totalClip;
	/**
	 * A single shared instance, so the same listener can be removed before it is added again on
	 * each setInput.
	 */
	private final Listener columnListener = new Listener() {
		public void handleEvent(Event event) {
			followDataColumns();
		}
	};

	public DSGridTotalComposite(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);

		dataViewer = new GridTableViewer(this, style | SWT.MULTI);
		dataViewer.getGrid().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		dataViewer.getGrid().setHeaderVisible(true);
		dataViewer.getGrid().setLinesVisible(true);

		// The total grid has no scroll bars: it sits in a clipping composite and is moved left as
		// far as the data grid is scrolled.
		totalClip = new Composite(this, SWT.NONE);
		GridData totalData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		// A height of 0 hides the total area until setInput has total rows to show.
		totalData.heightHint = 0;
		totalClip.setLayoutData(totalData);
		totalViewer = new GridTableViewer(totalClip, (style & SWT.BORDER) | SWT.MULTI);
		totalViewer.getGrid().setHeaderVisible(false);
		totalViewer.getGrid().setLinesVisible(true);
		totalClip.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				followDataScroll();
			}
		});

		ScrollBar dataBar = dataViewer.getGrid().getHorizontalBar();
		if (dataBar != null) {
			dataBar.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					followDataScroll();
				}
			});
		}
	}

	public GridTableViewer getDataViewer() {
		return dataViewer;
	}

	public GridTableViewer getTotalViewer() {
		return totalViewer;
	}

	public Grid getDataGrid() {
		return dataViewer.getGrid();
	}

	/** Shows the data rows and the total rows; null empties a grid. */
	public void setInput(List dataRows, List totalRows) {
		checkWidget();
		dataViewer.setInput(dataRows);
		totalViewer.setInput(totalRows);
		// Removing the listener first keeps exactly one per column when setInput runs again on the
		// same columns; columns created later only get it on the next setInput.
		for (GridColumn column : getDataGrid().getColumns()) {
			column.removeListener(SWT.Resize, columnListener);
			column.removeListener(SWT.Move, columnListener);
			column.addListener(SWT.Resize, columnListener);
			column.addListener(SWT.Move, columnListener);
		}
		// a column as wide as the wider of its data and its total
		Grid data = getDataGrid();
		Grid total = totalViewer.getGrid();
		// Example: a data column of 80 px over a total column of 120 px becomes 120 px, and
		// followDataColumns then copies 120 back to the total column.
		for (int i = 0; i < Math.min(data.getColumnCount(), total.getColumnCount()); i++)
			if (total.getColumn(i).getWidth() > data.getColumn(i).getWidth())
				data.getColumn(i).setWidth(total.getColumn(i).getWidth());
		followDataColumns();

		GridData layoutData = (GridData) totalClip.getLayoutData();
		int rows = total.getItemCount();
		// The clip is as tall as the total rows plus the grid trim. Example: 2 rows of 20 px give
		// 40 plus the trim.
		layoutData.heightHint = rows == 0 ? 0 : total.computeTrim(0, 0, 0, rows * total.getItemHeight()).height;
		layout(true, true);
		followDataScroll();
	}

	private void followDataColumns() {
		Grid data = getDataGrid();
		Grid total = totalViewer.getGrid();
		if (data.isDisposed() || total.isDisposed() || data.getColumnCount() != total.getColumnCount())
			return;
		// The row header is matched too, so the total cells start at the same x as the data cells.
		total.setRowHeaderVisible(data.isRowHeaderVisible());
		for (int i = 0; i < data.getColumnCount(); i++) {
			total.getColumn(i).setWidth(data.getColumn(i).getWidth());
			total.getColumn(i).setVisible(data.getColumn(i).isVisible());
		}
		total.setColumnOrder(data.getColumnOrder());
		followDataScroll();
	}

	private void followDataScroll() {
		Grid total = totalViewer.getGrid();
		if (total.isDisposed())
			return;
		ScrollBar dataBar = getDataGrid().getHorizontalBar();
		int offset = dataBar != null && dataBar.isVisible() ? dataBar.getSelection() : 0;
		Rectangle clip = totalClip.getClientArea();
		// The width must cover the visible clip after the shift. Example: with a clip of 400, an
		// offset of 150 and a natural width of 500, the width is max(550, 500) = 550. The grid is
		// placed at x = -150, so its part from 150 to 550 is visible.
		int width = Math.max(clip.width + offset, total.computeSize(SWT.DEFAULT, clip.height).x);
		total.setBounds(-offset, 0, width, clip.height);
	}
}
