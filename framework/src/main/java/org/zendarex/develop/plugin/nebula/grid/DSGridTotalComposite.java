package org.zendarex.develop.plugin.nebula.grid;

import java.util.List;

import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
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

		totalViewer = new GridTableViewer(this, (style & ~SWT.V_SCROLL) | SWT.H_SCROLL | SWT.MULTI);
		GridData totalData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		totalData.heightHint = 0;
		totalViewer.getGrid().setLayoutData(totalData);
		totalViewer.getGrid().setHeaderVisible(false);
		totalViewer.getGrid().setLinesVisible(true);
		// the total grid scrolls with the data grid; its own bar is not shown
		totalViewer.getGrid().getHorizontalBar().setVisible(false);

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
		for (GridColumn column : getDataGrid().getColumns()) {
			column.removeListener(SWT.Resize, columnListener);
			column.removeListener(SWT.Move, columnListener);
			column.addListener(SWT.Resize, columnListener);
			column.addListener(SWT.Move, columnListener);
		}
		// a column as wide as the wider of its data and its total
		Grid data = getDataGrid();
		Grid total = totalViewer.getGrid();
		for (int i = 0; i < Math.min(data.getColumnCount(), total.getColumnCount()); i++)
			if (total.getColumn(i).getWidth() > data.getColumn(i).getWidth())
				data.getColumn(i).setWidth(total.getColumn(i).getWidth());
		followDataColumns();

		GridData layoutData = (GridData) total.getLayoutData();
		int rows = total.getItemCount();
		layoutData.heightHint = rows == 0 ? 0 : rows * total.getItemHeight() + 2;
		layout(true, true);
	}

	private void followDataColumns() {
		Grid data = getDataGrid();
		Grid total = totalViewer.getGrid();
		if (data.isDisposed() || total.isDisposed() || data.getColumnCount() != total.getColumnCount())
			return;
		total.setRowHeaderVisible(data.isRowHeaderVisible());
		for (int i = 0; i < data.getColumnCount(); i++) {
			total.getColumn(i).setWidth(data.getColumn(i).getWidth());
			total.getColumn(i).setVisible(data.getColumn(i).isVisible());
		}
		total.setColumnOrder(data.getColumnOrder());
		followDataScroll();
	}

	private void followDataScroll() {
		ScrollBar dataBar = getDataGrid().getHorizontalBar();
		ScrollBar totalBar = totalViewer.getGrid().getHorizontalBar();
		if (dataBar == null || totalBar == null)
			return;
		totalBar.setSelection(dataBar.getSelection());
		totalBar.notifyListeners(SWT.Selection, new Event());
	}
}
