/*
 * Shows data-file rows for the current connection in a totals grid above a category chart, and
 * redraws the chart for whichever tablespace row is selected. load() clears the view, stamps the
 * status label, chooses a statement id from the connection's database kind and sends the query
 * through ThreadDispatcher.async. The reply comes back through receive(), which feeds dataStats
 * and the grid. dataStats is shared by receive() and the selection listener: receive() adds
 * results to it, and the listener asks it for per-tablespace chart models.
 */
package org.zendarex.angelus.product.functions.tablespace;

import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.base.AbstractCatalogPage;
import org.zendarex.angelus.product.functions.database.monitor.storage.TablespaceChart;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.DSGridTotalComposite;
import org.zendarex.ui.chart.chart.CategoryPlotChart;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Widgets are built once in the constructor, and load() and receive() only refill them, so the
 * fields below are set before any refresh can run.
 */
public class DataFilePanel extends AbstractCatalogPage {

	private Label statusLabel = null;
	private Button refreshButton = null;
	private DSGridTotalComposite grid = null;
	private CategoryPlotChart chart = null;
	/**
	 * Holds the result rows of the current load; the totals grid and the per-tablespace chart
	 * models are both built from it.
	 */
	private TablespaceChart dataStats = null;
	
	public DataFilePanel(Composite parent, int style) {
		super(parent, style);
		
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		this.setLayout(layout);
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// Created before any widget so that reset() and receive() always find it set.
		dataStats = new TablespaceChart();
		
		Composite headComposite = new Composite(this, SWT.NONE);
		
		GridLayout headGridLayout = new GridLayout(2, false);
		headGridLayout.marginHeight = 0;
		headGridLayout.marginWidth = 3;
		headComposite.setLayout(headGridLayout);
		headComposite.setLayoutData(new GridData(GridData.FILL, 0, true, false));
		
		statusLabel = new Label(headComposite, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, true, false));
		// The label starts with the bare prefix; load() appends the time of each query.
		statusLabel.setText(titlePrefix);

		ResourceFactory.applyFont(statusLabel, "BASE_TEXT_FONT");
		
		refreshButton = new Button(headComposite, SWT.PUSH);
		refreshButton.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		refreshButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/Refresh_16.png"));
		refreshButton.setToolTipText(Messages2.refreshTooltip);
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				// Load
				load();
			}
		});
		
		ResourceFactory.applyColor(headComposite, ColorFactory.getInstance().getColor("ColorThemeUnknownCompositeBG2"), true);
        
		SashForm sash = new SashForm(this, SWT.SMOOTH | SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		TablespaceColumns ra = new TablespaceColumns();

		grid = createTotalGrid(sash, Messages2.dataFileGridTitle);
		
		// Both viewers get the same TablespaceColumns order, so a total row lines up column for
		// column with the data rows above it.
		applyColumnHeaders(null, grid.getDataViewer(), ra.getColumns());
		applyColumnHeaders(null, grid.getTotalViewer(), ra.getColumns());
		
		// Only the data viewer gets this listener, so clicking a total row never changes the
		// chart.
		grid.getDataViewer().addSelectionChangedListener(new TablespaceSelectionListener());
		
		// 차트 
		chart = createCategoryChart(sash, Messages2.dataFileChartTitle);
        chart.setLegendVisible(true);
        chart.setLegendPos((short) 0, (short) 2);
        chart.setYLeftTitleVisible(true);
        chart.setYRightTitleVisible(false);
        
		
	}
	
	
	/**
	 * Empties the stored rows, both grids and the chart; a new empty CategoryPlotModel is set so
	 * no series from the previous tablespace stays drawn.
	 */
	private void reset() {
		if (dataStats != null) dataStats.clear();
		if (grid != null) grid.setInput(null, null);
		
		if (chart != null) {
			chart.setModel(new CategoryPlotModel());
			chart.repaint();
		}
	}
	
	@Override
	public void receive(ISqlAction action, Object result) {

		// Results that are not a SqlResult are ignored, and the view keeps what it shows.
		if (result == null || !(result instanceof SqlResult)) return;
		
		SqlResult res = (SqlResult) result;
		
		if (res.getException() != null) {
			MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.errorMessage, res.getException());
		} else {
			// A null or empty row list counts as no data: the user is told and the view is cleared
			// instead of keeping stale rows.
			if (res.getRows() == null || res.getRows().size() <= 0) {
				
				MessageDialog.openError(getShell(), Messages2.noDataTitle,  Messages2.noDataMessage);
				reset();
			} else {
				
				// Only the two data-file statement ids are handled; any other action's result
				// passes through with no effect.
				if (action.getSqlId().equals("ora.tablespaceManager.dataFile.dataFileInfo") //$NON-NLS-1$
						|| action.getSqlId().equals("tibero.tablespaceManager.dataFile.dataFileInfo") //$NON-NLS-1$
						) {
					
					// addResult runs before getRows so the total rows are built from data that
					// includes this result.
					dataStats.addResult(res);
					
					List<List<Object>> dataRows = res.getRows();
					List<List<Object>> totalRows = buildTotalRows(dataStats.getRows());
					
					grid.setInput(dataRows, totalRows);
					
					// The chart is only repainted here; its model changes when a grid row is
					// selected.
					chart.repaint();
				}
			}
		}
	}
	
	@Override
	public void load() {
		
		try {
			
			// Clearing first means the grid and chart are empty while the new query is in flight.
			reset();

			statusLabel.setText(titlePrefix + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss")); //$NON-NLS-1$
			statusLabel.getParent().layout();
			
			// If createSqlAction returns null the id selection is skipped and the null action is
			// still handed to the dispatcher.
			IBatisSqlAction action = createSqlAction();
			if (action != null) {
	
				CatalogConnectionBase conBase = WorkbenchManager.getInstance().getConnectionInfo(this.connectionKey);
				
				if (conBase != null) {
					// Kind 3 selects the "ora." statement id and kind 8 the "tibero." id; for
					// other kinds no id is set here, and receive() ignores any result that lacks
					// one of those two ids.
					if (conBase.getKindOfDB() == 3) {
						
						action.setSqlId("ora.tablespaceManager.dataFile.dataFileInfo"); //$NON-NLS-1$
					} else if (conBase.getKindOfDB() == 8) {
						
						action.setSqlId("tibero.tablespaceManager.dataFile.dataFileInfo"); //$NON-NLS-1$
					}
				}
				
			}
			
			// The query runs off the UI thread, and its result arrives later through receive().
			ThreadDispatcher.async(action, "Get Datafile Info"); //$NON-NLS-1$

		} catch (Exception e) {
			// Only exceptions thrown while the request is being built are caught here; query
			// failures arrive as SqlResult exceptions in receive().
			MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.errorMessage, e.getMessage());
		}
		
	}
	
	
	
	
	
	
	
	/**
	 * Rebuilds the chart from dataStats for the tablespace of the one selected data row.
	 */
	private class TablespaceSelectionListener implements ISelectionChangedListener {
		
		/**
		 * Row list of the last handled selection; equals() on it stops re-selecting the same row
		 * from rebuilding the chart.
		 */
		private List<Object> lastSelection = null;
		
		public void selectionChanged(SelectionChangedEvent event) {
			if (!(event.getSelection() instanceof StructuredSelection)) return;
			if (!(event.getSource() instanceof GridTableViewer)) return;
			
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			
			// An empty or multiple selection, or one whose element is not a row list, clears the
			// remembered row, so picking the same row again later redraws the chart.
			if (!(selection.getFirstElement() instanceof List) || selection.size() != 1) {
				
				lastSelection = null;
				return;
			}
			
			List sel = (List) selection.getFirstElement();
			if (lastSelection != null && lastSelection.equals(sel)) return;
			
			lastSelection = sel;
			
			if (event.getSource() instanceof GridTableViewer) {
				GridTableViewer viewer = (GridTableViewer) event.getSource();
				
				if (viewer.getGrid() != null) {
					
					GridColumn[] cols = viewer.getGrid().getColumns();
					
					Object owner = null;
					
					// The tablespace is found by header text, not a fixed index: if
					// TABLESPACE_NAME is the first header, sel.get(0) is used.
					for (int i = 0; i < cols.length; i++) {
						if (cols[i].getText().equals("TABLESPACE_NAME")) { //$NON-NLS-1$
							
							owner = sel.get(i);
							break;
						}
					}
					
					// If no column has that header or its cell is null, the chart keeps its
					// current model.
					if (owner != null) {
						chart.setModel(dataStats.buildChart((String) owner));
						chart.repaint();
					}
				}
			}
		}
	}

	
	
}
