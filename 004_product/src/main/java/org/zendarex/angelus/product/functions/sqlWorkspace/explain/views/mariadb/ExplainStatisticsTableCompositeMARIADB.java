/*
 * Shows the rows of a MariaDB explain result in a Nebula grid with movable columns and a
 * per-connection column filter. receive builds a table model from the result and from the action's
 * analyze and JSON flags. It then creates a new grid viewer and sets the model as its input.
 * Setting the input makes the content provider create the column headers and the column filter;
 * only after that are the columns packed through the filter. The viewer and the model are exposed
 * to other views and to saving.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.explain.mariadb.resources.model.ExplainStatisticsTableModelMARIADB;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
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

public class ExplainStatisticsTableCompositeMARIADB  extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {
	
	/**
	 * tableViewer and model stay null until receive gets a result with a non-null SqlResult; the
	 * selection listener methods and getSaveData check for that.
	 */
	private GridTableViewer tableViewer = null;
	/**
	 * Assigned only in setGridHeader, which runs from the content provider during setInput; any
	 * use before that first input sees null.
	 */
	private TableGridColumnFilter columnInfo = null;
	private ISqlResult model = null;
	private ISqlAction action = null;
	private String connectionKey = null;
	/**
	 * Looked up from the connection key on every receive, whatever type the action has.
	 */
	ConnectionInfo connInfo = null;
	
	
	public ExplainStatisticsTableCompositeMARIADB(Composite parent, int nStyle) {
		super(parent, nStyle);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 2;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	}
	/**
	 * Each call creates a new viewer with its own content provider and registers it with the
	 * resource style manager. It also turns on cell selection, grid lines, and column and row
	 * headers. No columns are added here; they are created when the first input arrives.
	 */
	private GridTableViewer createStatisticsTableComposite(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		IStructuredContentProvider contentProvider = new StatisticsTableContentProvider();
		viewer.setContentProvider(contentProvider);
		IBaseLabelProvider labelProvider = new ObjectBrowserGridLabelProvider(grid);
		viewer.setLabelProvider(labelProvider);
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(grid);
		return viewer;
	}

	public GridTableViewer getViewer() {
		return tableViewer;
	}
	/**
	 * connectionKey and connInfo are set before the type check, so they change even for an action
	 * that is not a MariaDB explain. The analyze and JSON flags are passed to the table model's
	 * constructor.
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		PluginInstance pluginInstance = PluginInstance.getInstance();
		this.connectionKey = action.getConnectionKey();
		this.connInfo =  pluginInstance.getConnectionInfo(connectionKey);

		if(action instanceof ExplainSqlActionMARIADB) {
			ExplainSqlActionMARIADB explainAction = (ExplainSqlActionMARIADB) action;
			boolean isUseAnalyze = explainAction.isUseAnalyze();
			boolean isJsonResult = explainAction.isJSonResult();
			
			this.action = action;
			if(object instanceof ExplainSqlResultMARIADB) {
				ExplainSqlResultMARIADB explainResult = (ExplainSqlResultMARIADB) object;
				SqlResult result = explainResult.getResult();
				if(result != null) {
					// The viewer is built before the model so that its content provider exists
					// when setStstisticsTableModel sets the input. A new viewer is added on every
					// matching result.
					tableViewer = createStatisticsTableComposite(this);
					model = new ExplainStatisticsTableModelMARIADB(isUseAnalyze, isJsonResult);

					((ExplainStatisticsTableModelMARIADB) model).setData(explainResult);
					setStstisticsTableModel(model);
				}
			}
		}

	}
	/**
	 * setInput must come before pack. The content provider creates the columns and assigns
	 * columnInfo while handling the new input, so packing first would find no columns and a null
	 * filter. A null result skips packing.
	 */
	private void setStstisticsTableModel(ISqlResult result) {
		boolean isPack = false;
		if(result != null) {
			isPack = true;
		}
		tableViewer.setInput(result);
		if(isPack) {
			columnInfo.pack(tableViewer.getControl());
		}
	}
	/**
	 * Adds one left-aligned, movable column per header entry, in array order, each with its own
	 * header and cell renderer. The filter is fetched under the connection key plus
	 * "ExplainStatisticsTable", e.g. key "c1" uses "c1ExplainStatisticsTable", so each connection
	 * keeps its own entry. The filter then receives key releases on the grid and Move events of
	 * every column. A header listener handles mouse down and up.
	 */
	private void setGridHeader(Grid grid, String[] header) {
		for (int i = 0; i < header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
		columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance()
				.getColumnFilter(connectionKey + "ExplainStatisticsTable" , grid);
		columnInfo.apply(grid);
		grid.addListener(SWT.KeyUp, columnInfo);
		GridHeaderEventListener listener = new GridHeaderEventListener(tableViewer, SWT.DOWN, false, columnInfo);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		GridColumn[] columns = grid.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].addListener(SWT.Move, columnInfo);
		}
	}

	/**
	 * Removes the listener before adding it, so calling this twice does not register it twice;
	 * exceptions from either call are swallowed. Does nothing before the first result has built
	 * the viewer.
	 */
	public void addSelectionListener(SelectionListener listener) {
		if(tableViewer != null && tableViewer.getGrid() != null) {
			try {
				tableViewer.getGrid().removeSelectionListener(listener);
			}catch (Exception e) {
			}
			try {
				tableViewer.getGrid().addSelectionListener(listener);
			}catch (Exception e) {
			}
		}
	}

	public void removeSelectionListener(SelectionListener listener) {
		if(tableViewer != null && tableViewer.getGrid() != null) {
			try {
				tableViewer.getGrid().removeSelectionListener(listener);
			}catch (Exception e) {
			}
		}
	}

	/**
	 * Each viewer gets its own instance. It remembers the first viewer it is attached to and
	 * builds the grid headers only when the input goes from null to a new object, so a later input
	 * change reuses the existing columns.
	 */
	class StatisticsTableContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
		private StructuredViewer viewer;
		public StatisticsTableContentProvider() {
		}

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
			if (oldInput != newInput && oldInput == null) {
				// The new input must be an ExplainStatisticsTableModelMARIADB, as set by receive;
				// its column array becomes the grid headers.
				ExplainStatisticsTableModelMARIADB result = (ExplainStatisticsTableModelMARIADB) newInput;

				setGridHeader((Grid) viewer.getControl(), result.getColumnsArray());
			}
		}
		@Override
		public void dispose() {
			viewer = null;
		}

		@Override
		public Object[] getElements(Object parent) {
			// Rows come straight from the result's row list, one grid row per element.
			ISqlResult result = (ISqlResult)parent;
			List rows = result.getRows();
			return rows.toArray();
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
		}

	}

	@Override
	public String getSaveTitle() {
		return NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE;
	}
	/**
	 * Once the viewer exists, it is the map's single entry; before the first result the map is
	 * empty.
	 */
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if(tableViewer != null) {
			saveData.put("", tableViewer);
		}
		return saveData;
	}

	/**
	 * Null until a result with a non-null SqlResult has been received.
	 */
	public ISqlResult getStatisticsTableModel() {
		return model;
	}

}
