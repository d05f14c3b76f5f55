/*
 * Shows a Postgres explain result as a grid table. receive builds a GridTableViewer inside this
 * composite, wraps the result in a statistics table model and sets that model as the viewer's
 * input. On that first input the inner content provider creates one column per model column name
 * and wires up a column filter, and the columns are then packed to fit. receive must store the
 * connection key before the input is set, because setGridHeader uses it to name the column filter.
 * The save methods hand the viewer itself to the caller for export.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.explain.postgres.resources.model.ExplainStatisticsTableModelPOSTGRES;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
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

public class ExplainStatisticsTableCompositePOSTGRES  extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {
	
	private GridTableViewer tableViewer = null;
	private TableGridColumnFilter columnInfo  = null;
	private ISqlResult model = null;
	private ISqlAction action = null;
	private String connectionKey = null;
	ConnectionInfo connInfo = null;
	
	/**
	 * Sets a one-column layout with no spacing and a one-pixel frame, two pixels at the bottom;
	 * the grid itself is not created until receive gets a result.
	 */
	public ExplainStatisticsTableCompositePOSTGRES(Composite parent, int nStyle) {
		super(parent, nStyle);
		GridLayout gridLayout = null;
		gridLayout = new GridLayout(1, false);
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
	 * Builds a scrollable, multi-select grid viewer that fills the parent and registers it with
	 * the shared style manager, so the grid follows the configured styles and colors; cell
	 * selection and the row header are turned on.
	 */
	private GridTableViewer createStatisticsTableComposite(Composite parent) {
		
		GridTableViewer statisticsTableViewer = null;
		statisticsTableViewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(statisticsTableViewer);
		Grid grid = statisticsTableViewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		statisticsTableViewer.setContentProvider(new StatisticsTableContentProvider());
		statisticsTableViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(grid));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(grid);
		return statisticsTableViewer;
	}

	public GridTableViewer getViewer() {
		return tableViewer;
	}

	@Override
	public void receive(ISqlAction action, Object object) {
		PluginInstance pluginInstance = null;
		pluginInstance = PluginInstance.getInstance();
		// The connection key and info are stored for any action, even one that is not a Postgres
		// explain action, and setGridHeader later reads connectionKey.
		connectionKey = action.getConnectionKey();
		connInfo = pluginInstance.getConnectionInfo(connectionKey);
		if(action instanceof ExplainSqlActionPOSTGRES) {
			ExplainSqlActionPOSTGRES explainAction = null;
			explainAction = (ExplainSqlActionPOSTGRES) action;
			this.action = action;
			if(object instanceof ExplainSqlResultPOSTGRES) {
				ExplainSqlResultPOSTGRES explainResult = null;
				SqlResult result = null;
				explainResult = (ExplainSqlResultPOSTGRES) object;
				result = explainResult.getResult();
				if (null != result) {
					// The viewer has to exist before setStstisticsTableModel sets its input; the
					// model takes the action's analyze flag and is filled from the whole explain
					// result, not just its SqlResult.
					tableViewer = createStatisticsTableComposite(this);
					
					model = new ExplainStatisticsTableModelPOSTGRES(explainAction.isAnalyze());
					((ExplainStatisticsTableModelPOSTGRES)model).setData( explainResult );
					setStstisticsTableModel(model);
				}
			}
		}
	}

	/**
	 * Setting the input fires the content provider, which builds the headers on the first input;
	 * only a non-null result packs the columns to fit their headers and cells.
	 */
	private void setStstisticsTableModel(ISqlResult result) {
		boolean isPack = false;
		if (null != result) {
			isPack = true;
		}
		tableViewer.setInput(result);
		if (isPack) {
			GridColumn[] columns = ((Grid)tableViewer.getControl()).getColumns();
			for (int i = 0; i < columns.length; i++) {
				columns[i].pack();
			}
		}
	}

	/**
	 * Adds one left-aligned, movable column per header name, then fetches the column filter stored
	 * under connectionKey plus "ExplainStatisticsTable". The filter is fetched and applied only
	 * after all columns exist, and it then receives key-ups, header mouse clicks and each column's
	 * move events.
	 */
	private void setGridHeader(Grid grid, String[] header) {
		GridColumn column = null;
		for (int i = 0; i < header.length; i++) {
			column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
		columnInfo= org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + "ExplainStatisticsTable", grid); //$NON-NLS-1$
		columnInfo.apply(grid);
		grid.addListener(SWT.KeyUp, columnInfo);

		GridHeaderEventListener listener =new GridHeaderEventListener(tableViewer,SWT.DOWN,false,columnInfo);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);

		// Reads the columns back from the grid so that every column just created gets the move
		// listener.
		GridColumn[] columns = grid.getColumns();
		for(int i=0;i<columns.length;i++){
			columns[i].addListener(SWT.Move, columnInfo);
		}
		
	}

	/**
	 * Removing the listener first means adding the same listener twice leaves a single
	 * registration. Both calls swallow exceptions, and the method does nothing before receive has
	 * built the viewer.
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (null == tableViewer || null == tableViewer.getGrid()) {
			return ;
		}
		try {
			tableViewer.getGrid().removeSelectionListener(listener);
		} catch (Exception e) {
		}
		try {
			tableViewer.getGrid().addSelectionListener(listener);
		} catch (Exception e) {
		}
	}

	public void removeSelectionListener(SelectionListener listener) {
		if (null == tableViewer || null == tableViewer.getGrid()) {
			return ;
		}
		try {
			tableViewer.getGrid().removeSelectionListener(listener);
		} catch (Exception e) {
		}
	}

	/**
	 * Feeds the grid the model's row list and, on the first input, creates the grid's columns.
	 */
	class StatisticsTableContentProvider implements IStructuredContentProvider, IPropertyChangeListener {

		private StructuredViewer viewer;
		
		public StatisticsTableContentProvider() {
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// The viewer is captured on the first inputChanged call and reused after that.
			if (null == viewer)
				viewer = (StructuredViewer)v;
			// the column headers are built once, when the first input arrives
			if (oldInput != newInput && null == oldInput) {
				// The first non-null input must be the statistics table model; any other type
				// fails this cast.
				ExplainStatisticsTableModelPOSTGRES result = (ExplainStatisticsTableModelPOSTGRES) newInput;
				setGridHeader((Grid)viewer.getControl(), result.getColumnsArray());
			}
		}

		public void dispose() {
			viewer = null;
		}

		/**
		 * parent must be an ISqlResult whose row list is non-null; each row becomes one grid line.
		 */
		public Object[] getElements(Object parent) {
			ISqlResult result = (ISqlResult) parent;
			List rows = result.getRows();
			return rows.toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {
		}

	}

	@Override
	public String getSaveTitle() {
		return  NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE;
	}
	
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = null;
		saveData = new LinkedHashMap<String, Object>();
		// The viewer itself goes into the map under the empty key, not its text; before receive
		// has built a grid, the map is empty.
		if (tableViewer != null)
			saveData.put("", tableViewer);
		return saveData;
	}
	
	/**
	 * Stays null until receive has received an explain result with a non-null SqlResult.
	 */
	public ISqlResult getStatisticsTableModel(){
		return model;
	}
	
}
