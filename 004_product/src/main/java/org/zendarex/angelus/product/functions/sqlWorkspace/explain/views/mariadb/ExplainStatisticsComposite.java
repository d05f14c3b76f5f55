/*
 * Statistics grid for a MariaDB EXPLAIN result. receive() builds a GridTableViewer and wraps the
 * result in a statistics table model. Setting that model as input makes the inner content provider
 * create the columns, and creating the columns also creates the column filter that
 * setStatisticsInput then packs. Rows come from the model's getRows. The selection-listener
 * helpers and save data act only once a viewer exists.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.explain.mariadb.resources.model.ExplainStatisticsTableModelMARIADB;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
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

/**
 * MariaDBのEXPLAIN実行結果の統計情報Composite。<br>
 *
 */
public class ExplainStatisticsComposite extends Composite  implements IExplainResultSaveComposite ,
		ISqlActionTarget {

	/**
	 * Null until receive() gets a MariaDB result with a non-null inner result.
	 */
	private GridTableViewer viewer = null;
	/**
	 * Assigned only in setupColumns, which runs from the content provider when the first input is
	 * set.
	 */
	private TableGridColumnFilter columnFilter = null;

	/**
	 * The statistics model built by the last successful receive(), returned by getStatistics.
	 */
	private ISqlResult statistics = null;

	private ISqlAction action=null;
	private String connectionKey = null;
	CatalogConnectionBase connectionInfo = null;

	/**
	 * Only the layout is set here; the grid is created when a result arrives.
	 */
	public ExplainStatisticsComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout 	form_Main = new GridLayout(1, false);
		form_Main.horizontalSpacing = 0;
		form_Main.verticalSpacing = 0;
		form_Main.marginTop = 1;
		form_Main.marginBottom = 2;
		form_Main.marginLeft = 1;
		form_Main.marginRight =1;
		form_Main.marginHeight = 0;
		form_Main.marginWidth = 0;

		setLayout(form_Main);
	}

	/**
	 * Content and label providers are set before any input, so the first setInput reaches
	 * inputChanged and builds the columns.
	 */
	private GridTableViewer createTable(Composite parent){
		GridTableViewer viewer = new GridTableViewer(parent,
				SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
		OptionManager.getInstance().getPreferenceListener().addGridViewer(viewer);
		Grid table = viewer.getGrid();


		table.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		viewer.setContentProvider(new StatisticsContentProvider());
		viewer.setLabelProvider(new GridCellLabelProvider(table));

		// Cell selection plus a copy key listener let users select single cells and copy them.
		table.setCellSelectionEnabled(true);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setRowHeaderVisible(true);

		table.addKeyListener(new GridCopyKeyListener());
		ResourceFactory.applyGridColor(table);
		return viewer;
	}

	public GridTableViewer getViewer(){
		return viewer;
	}

	public void receive(ISqlAction action, Object result) {

		WorkbenchManager bm = WorkbenchManager.getInstance();
		// Connection key and info are taken from any action, before the type check below.
		connectionKey = action.getConnectionKey();
		connectionInfo = bm.getConnectionInfo(connectionKey);
		if(action instanceof ExplainSqlActionMARIADB){
			ExplainSqlActionMARIADB targetAction = (ExplainSqlActionMARIADB)action;
			boolean useAnalyze = targetAction.isUseAnalyze();
			boolean isJSON = targetAction.isJSonResult();
			this.action = action;

			if(result instanceof ExplainSqlResultMARIADB){
				ExplainSqlResultMARIADB explainResult = (ExplainSqlResultMARIADB)result;
				// A null inner result leaves the tab without a grid.
				if(explainResult.getResult()!=null){
					// A new viewer is created inside this composite for each result that gets this
					// far.
					this.viewer = createTable(this);
					statistics =
					new ExplainStatisticsTableModelMARIADB(useAnalyze,isJSON);
					((ExplainStatisticsTableModelMARIADB)statistics).setData(explainResult);

					setStatisticsInput(statistics);

				}
			}
		}
	}

	/**
	 * Order matters: setInput triggers inputChanged, which creates the columns and assigns
	 * columnFilter, and only then can pack use it. A null input skips the pack.
	 */
	private void setStatisticsInput(ISqlResult input){
		boolean updated = (input!=null) ;
		this.viewer.setInput(input);
		if(updated){
			columnFilter.pack(viewer.getControl());

		}
	}


	/**
	 * Adds one left-aligned, movable column per name, in array order; three names give three
	 * columns numbered 0 to 2.
	 */
	private void setupColumns(Grid table, String[] columns) {
		for(int i=0;i<columns.length;i++){
			final GridColumn c = new  GridColumn(table, SWT.LEFT);
			c.setText(columns[i]);
			c.setMoveable(true);
			c.setHeaderRenderer(new DSGridHeaderRenderer());
			c.setCellRenderer(new DSGridCellRenderer());
		}

		// The filter key combines the connection key with a fixed suffix, so it differs for each
		// connection.
		columnFilter = PluginInstance.getInstance().getColumnFilter(connectionKey+"ExplainStatisticsTable",table); //$NON-NLS-1$

		columnFilter.apply(table);
		// Key-up events go to the filter, and header mouse-down and mouse-up events go to the
		// header listener.
		table.addListener(SWT.KeyUp,columnFilter);

		GridHeaderEventListener headerEventListener = new GridHeaderEventListener(viewer,SWT.DOWN,false,columnFilter);
		table.addListener (SWT.MouseUp,headerEventListener);
		table.addListener (SWT.MouseDown,headerEventListener);

		// Move listeners are added after the columns exist, so only these columns report moves to
		// the filter.
		GridColumn[] tcs = table.getColumns();
		for(int i=0;i<tcs.length;i++ ){
			tcs[i].addListener(SWT.Move , columnFilter);
		}


	}


	/**
	 * Removing first keeps the same listener from being registered twice; exceptions from either
	 * call are swallowed.
	 */
	public void addGridSelectionListener(SelectionListener listener){
		if(viewer!=null && viewer.getGrid()!=null){
			try{
				viewer.getGrid().removeSelectionListener(listener);
			}catch(Exception e){
			}
				try{
					viewer.getGrid().addSelectionListener(listener);
				}catch(Exception e){

			}
		}

	}

	public void removeGridSelectionListener(SelectionListener listener){
		if(viewer!=null && viewer.getGrid()!=null){
			try{
				viewer.getGrid().removeSelectionListener(listener);
			}catch(Exception e){
			}
		}

	}


	/**
	 * Supplies rows from an ISqlResult and builds the grid columns the first time a model is set
	 * as input.
	 */
	class StatisticsContentProvider implements IPropertyChangeListener, IStructuredContentProvider{

		public StatisticsContentProvider(){

		}

		/** 入力が設定されたビューア */
		private StructuredViewer viewer;


		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Only the first viewer passed in is remembered.
			if(this.viewer==null){
				this.viewer = (StructuredViewer)viewer;
			}

			if(oldInput==newInput){

			}else {
				// Columns are built only when input goes from null to a model; replacing one model
				// with another keeps the existing columns.
				if(oldInput==null){
					//カラムセット
					ExplainStatisticsTableModelMARIADB model = (ExplainStatisticsTableModelMARIADB)newInput;

					setupColumns((Grid)this.viewer.getControl(),model.getColumnsArray());
				}
			}

			return;
		}

		public void dispose() {
			this.viewer =null;
		}

		/**
		 * Returns the input's row list as an array, one element per grid row.
		 */
		public Object[] getElements(Object inputElement) {
			ISqlResult res = (ISqlResult)inputElement;
			return res.getRows().toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {


		}
	}

	public String getSaveTitle() {
		return Messages2.explainStatisticsTabTitle;
	}

	/**
	 * Stores the viewer itself, not its text, under an empty key, and returns an empty map before
	 * a grid exists.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> tab = new LinkedHashMap<String, Object>();		//Tab単位

		if (viewer != null){
			tab.put("", viewer);	//$NON-NLS-1$
		}

		return tab;
	}

	/**
	 * Null until receive() has built a statistics model.
	 */
	public ISqlResult getStatistics() {
		return statistics;
	}
}
