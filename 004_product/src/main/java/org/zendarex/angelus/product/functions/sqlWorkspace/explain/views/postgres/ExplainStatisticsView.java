/*
 * Shows the statistics of a PostgreSQL explain result in a Nebula grid table. receive builds the
 * grid viewer and wraps the result in an ExplainStatisticsTableModelPOSTGRES, which is created
 * with the action's analyze flag. That model is then passed to showResult as input. Setting the
 * input drives the inner content provider, which creates the columns on the first input and
 * supplies the rows. showResult then packs every column. getSaveData and getSaveTitle expose the
 * viewer and the statistics title.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.explain.postgres.resources.model.ExplainStatisticsTableModelPOSTGRES;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExplainStatisticsView extends Composite 
        implements IExplainResultSaveComposite, ISqlActionTarget {
	//테이블 뷰어 관련 객체
	private GridTableViewer viewer = null;
	/**
	 * Obtained in setupColumns under a name built from the connection key, and it listens for
	 * key-up events and column moves.
	 */
	private TableGridColumnFilter columnFilter = null;
	
	//반환된 객체로부터 생성해야함
	private ISqlResult result = null;
	private ISqlAction action = null;
	private String connectionKey = null;
	/**
	 * Looked up from WorkbenchManager by connection key on each call to receive.
	 */
	CatalogConnectionBase connectionInfo = null; 

	public ExplainStatisticsView(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);

		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 2;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
	}

	private GridTableViewer createViewer(Composite parent) {
		final GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		OptionManager.getInstance().getPreferenceListener().registerViewer(viewer);

		final Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		viewer.setContentProvider(new StatisticsContentProvider());
		viewer.setLabelProvider(new GridCellLabelProvider(grid));

		// Cell selection, grid lines, column headers and row headers are all turned on, and
		// GridCopyKeyListener handles key input on the grid.
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new GridCopyKeyListener());

		ResourceFactory.applyGridColor(grid);

		return viewer;
	}

	public GridTableViewer getViewer() {
		return viewer;
	}

	@Override
	public void receive(ISqlAction action, Object result) {
		WorkbenchManager manager = WorkbenchManager.getInstance();
		// The connection key is read before any type check, so action must not be null. The same
		// key later names the column filter.
		connectionKey = action.getConnectionKey();
		connectionInfo = manager.getConnectionInfo(connectionKey);

		if(action instanceof ExplainSqlActionPOSTGRES) {
			ExplainSqlActionPOSTGRES postAction = (ExplainSqlActionPOSTGRES)action;
			this.action = action;
			
			if (result instanceof ExplainSqlResultPOSTGRES) {
				ExplainSqlResultPOSTGRES mysqlResult = (ExplainSqlResultPOSTGRES)result;
				// Nothing is built when the result has no inner result. viewer then stays null,
				// which getSaveData and the selection listener methods check for.
				if(mysqlResult.getResult() != null) {
					// viewer is assigned before showResult because setupColumns, which runs inside
					// setInput, passes this field to GridHeaderEventListener.
					viewer = createViewer(this);
					this.result = new ExplainStatisticsTableModelPOSTGRES(postAction.isAnalyze());
					((ExplainStatisticsTableModelPOSTGRES)this.result).setData(mysqlResult);
					this.showResult(this.result);
				}
			}
		}
	}

	private void showResult(ISqlResult result) {
		boolean packFlow = false;
		if (result != null) {
			packFlow = true;
		}

		// setInput calls the content provider's inputChanged, which builds the columns on the
		// first input, and then fetches the rows through getElements.
		viewer.setInput(result);

		if (packFlow) {
			// Packing runs only for a non-null input, after the columns exist, so each column's
			// width fits its header and cells.
			Grid grid = (Grid) viewer.getControl();
			GridColumn[] columns = grid.getColumns();
			for (int i = 0; i < columns.length; i++) {
				columns[i].pack();
			}
		}
	}

	private void setupColumns(Grid grid, String[] columnHeaders) {
		// Creates one left-aligned, moveable column per header, in array order, each with the DS
		// header and cell renderers.
		for (int i = 0; i < columnHeaders.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(columnHeaders[i]);
			column.setMoveable(true);

			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}

		// The filter name is the connection key plus a fixed suffix, so a key of db1 gives
		// db1ExplainStatisticsTable.
		columnFilter = PluginInstance.getInstance().getColumnFilter(connectionKey + "ExplainStatisticsTable", grid);
		columnFilter.apply(grid);
		grid.addListener(SWT.KeyUp, columnFilter);

		GridHeaderEventListener headerEventListener = new GridHeaderEventListener(viewer, SWT.DOWN, false, columnFilter);
		grid.addListener(SWT.MouseUp, headerEventListener);
		grid.addListener(SWT.MouseDown, headerEventListener);
		// Move listeners are added after every column exists, so each column created above reports
		// reordering to the filter.
		GridColumn[] columns = grid.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].addListener(SWT.Move, columnFilter);
		}
	}

	public void addSelectionListener2(SelectionListener listener) {
		// Removing before adding keeps one registration when the same listener is passed more than
		// once. Exceptions from either step are ignored, and the method does nothing before a
		// viewer exists.
		if (viewer != null && viewer.getGrid() != null ) {
			try {
				viewer.getGrid().removeSelectionListener(listener);
			} catch (Exception e) { }
			try {
				viewer.getGrid().addSelectionListener(listener);
			} catch (Exception e) { }
		}
	}
	
	public void removeSelectionListener3(SelectionListener listener) {
		if (viewer != null && viewer.getGrid() != null ) {
			try {
				viewer.getGrid().removeSelectionListener(listener);
			} catch (Exception e) { }
		}
	}
	
	
	/**
	 * Supplies grid rows from an ISqlResult input and builds the grid's columns from the first
	 * input.
	 */
	class StatisticsContentProvider implements IPropertyChangeListener, IStructuredContentProvider {
		private StructuredViewer viewer;
		
		public StatisticsContentProvider() {
		}
		
		public void inputChanged(Viewer viewerParam, Object oldInput, Object newInput) {
			// Only the first viewer passed in is kept, and later calls reuse it.
			if(viewer == null) {
				viewer = (StructuredViewer)viewerParam;
			}
		
			// 최초 입력 시에만 컬럼 생성
			if(oldInput != newInput) {
				// Columns are built only on the change from no input to an input, so later input
				// changes keep the existing columns. The cast requires that first input to be an
				// ExplainStatisticsTableModelPOSTGRES.
				if(oldInput == null) {
					ExplainStatisticsTableModelPOSTGRES result = (ExplainStatisticsTableModelPOSTGRES)newInput;
					ExplainStatisticsView.this.setupColumns((Grid) viewer.getControl(), result.getColumnsArray());
				}
			}
		}

		
		public Object[] getElements(Object input) {
			ISqlResult result = ((ISqlResult) input);
			// Each row of the result becomes one grid element, in list order.
			return result.getRows().toArray();
		}

		public void dispose() {
			viewer = null;
		}

		public void propertyChange(PropertyChangeEvent arg0) {
		}
	}


	@Override
	public String getSaveTitle() {
		return Messages2.mx;
	}


	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> datas = new LinkedHashMap<String, Object>();
		
		if(viewer != null) {
			// The only entry maps an empty key to the grid viewer, and the map stays empty before
			// a result arrives.
			datas.put("", viewer);
		}
		
		return datas;
	}

	public ISqlResult getResult() {
		return result;
	}
}
