/*
 * Shows the predicates of one explain-plan step in a two-column COLUMN/VALUE grid. receive indexes
 * the rows of an ExplainSqlResultORA by their integer ID as ExplainRawData objects. showPredicates
 * then wraps the predicate map of one indexed step in a SqlResult and sets it as the grid input.
 * The first non-null input makes RowContentProvider call setupColumns, which creates the columns
 * and attaches a column filter keyed by the action's connection key. For this reason receive must
 * run before the first showPredicates.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainRawData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExplainPredicateView extends Composite implements IExplainResultSaveComposite,ISqlActionTarget {

	private GridTableViewer viewer;
	private Grid grid;
	private TableGridColumnFilter columnFilter = null;
	private ISqlAction sqlAction = null;
	private SqlResult result = null;
	
	/**
	 * Becomes true after the first column pack, so that later inputs keep the current column
	 * widths.
	 */
	private boolean packed = false;
	
	/**
	 * Keyed by the Integer value of each row's ID, so a duplicate ID keeps the last row seen;
	 * receive rebuilds it for every explain result.
	 */
	private LinkedHashMap<Object,ExplainRawData> rawDataById = null;
	

	/**
	 * Fixed headers for the predicate grid, passed to setupColumns on the first input.
	 */
	private static final String columnNames[] = 
	new String[]
	{
			"COLUMN",
			"VALUE"
	};

	public ExplainPredicateView(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(); 
		layout.numColumns = 1; layout.horizontalSpacing = 0;layout.marginWidth = 1;
		layout.marginHeight = 1; layout.marginTop = 1;layout.marginBottom = 1;
		layout.marginLeft = 0; layout.marginRight = 0;
		this.setLayout(layout);
		// The viewer is built here in the constructor, so getSaveData can return it before any
		// result arrives.
		this.initViewer();
		
	}
	
	private void initViewer()
	{
		viewer = new GridTableViewer(this, 
				SWT.V_SCROLL  |
				SWT.H_SCROLL |
				SWT.MULTI|
				SWT.BORDER);
		
		OptionManager.getInstance().getPreferenceListener().registerViewer(viewer);
		
		viewer.setContentProvider(new RowContentProvider());
		viewer.setLabelProvider(new GridCellLabelProvider(viewer.getGrid()));
		
		grid = viewer.getGrid();
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL,true,true); 		
		
		grid.setLayoutData(gd);
		
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		// The row header is hidden, so only the two data columns show.
		grid.setRowHeaderVisible(false);
		grid.addKeyListener(new GridCopyKeyListener());
		
		ResourceFactory.applyGridColor(grid);
	}



	private void setupColumns(GridTableViewer viewer , String columnNames[])
	{
		Grid grid = viewer.getGrid();
		
		for (int i = 0; i < columnNames.length; i++) 
		{
			GridColumn gridColumn = new GridColumn(grid,SWT.LEFT);
			gridColumn.setText(columnNames[i]);
			gridColumn.setMoveable(true);
			gridColumn.setHeaderRenderer(new DSGridHeaderRenderer());
			gridColumn.setCellRenderer(new DSGridCellRenderer());
		}
		
		WorkbenchManager workbenchmanager = WorkbenchManager.getInstance();
		// Needs receive to have stored the action; the filter is looked up by the connection key
		// plus a fixed table suffix.
		String connectionKey = this.sqlAction.getConnectionKey();
		
		this.columnFilter = PluginInstance.getInstance().getColumnFilter(
				connectionKey+"ORAExplainPredicateTable",
				grid);
		// Applies the stored filter settings to the new columns, then wires the filter to key-up
		// events, header mouse clicks and column moves.
		this.columnFilter.apply(grid);
		grid.addListener(SWT.KeyUp,this.columnFilter);
		GridHeaderEventListener headerEvent = new GridHeaderEventListener(viewer, SWT.DOWN, false,
				this.columnFilter);
		grid.addListener(SWT.MouseUp, headerEvent);
		grid.addListener(SWT.MouseDown, headerEvent);
		
		GridColumn bcgridcolumns[] = grid.getColumns();
		for(int cnt = 0; cnt < bcgridcolumns.length; cnt++)
			bcgridcolumns[cnt].addListener(SWT.Move,this.columnFilter);
		
		
	}
	
	/**
	 * fid must be an ID present in the last received result, otherwise the lookup returns null;
	 * for example, after rows with IDs 0 to 3 arrive, showPredicates(2) shows step 2. The int is
	 * boxed to an Integer, which matches the keys that receive stores.
	 */
	public void showPredicates(int fid)
	{
		SqlResult sr = new SqlResult();
		sr.setRows(this.rawDataById.get(fid).getPredicateMap());
		
		// A new SqlResult is built on each call, so this equality check decides whether setInput
		// runs again.
		if(this.viewer.getInput() == null || !this.viewer.getInput().equals(sr)){
			this.viewer.setInput(sr);
			// columns are packed only for the first input
			if(!this.packed){
				this.columnFilter.pack(viewer.getControl());
				this.packed = true;
			}
		}
		
	}
	
	class RowContentProvider implements IStructuredContentProvider{
		
		private StructuredViewer viewer;
		
		public RowContentProvider() 
		{
			
		}

		public void inputChanged(Viewer viewer, Object oldValue, Object newValue) {
			
			if(this.viewer == null)
				this.viewer = (StructuredViewer)viewer;
				
			// Setting the same input object again does nothing.
			if(oldValue == newValue)
				return;
			
			ISqlResult newResult = (ISqlResult)newValue;
			
			// Columns are created only on the first change from no input to a result; later inputs
			// reuse them.
			if(oldValue == null && newResult != null){
				ExplainPredicateView.this.setupColumns((GridTableViewer)this.viewer, ExplainPredicateView.columnNames);
			}
		}


		public void dispose() {
			this.viewer = null;
		}
		
		/**
		 * Returns null when the result has no row list.
		 */
		public Object[] getElements(Object inputElement){
			ISqlResult sr = (ISqlResult)inputElement;
			List rows = sr.getRows();
			Object elements[] = null;
			
			if(rows != null)
				elements = rows.toArray();
			
			return elements;
		}

		public void onPropertyChanged(PropertyChangeEvent event) {

				this.viewer.getControl();
		}
	}

	

	
	public String getSaveTitle() {
		return null;
	}

	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String,Object> saveDatas = new LinkedHashMap<String, Object>();
		// The viewer is exported under an empty title key.
		if(this.viewer != null)
			saveDatas.put("", this.viewer);
		return saveDatas;
	}

	public void receive(ISqlAction sqlAction, Object receive) {
		// The action is stored even when the result type does not match, so setupColumns can still
		// read its connection key.
		this.sqlAction = sqlAction;
		if(receive instanceof ExplainSqlResultORA){
			ExplainSqlResultORA ers = (ExplainSqlResultORA)receive;
			this.result = ers.getResult();
			this.rawDataById = new LinkedHashMap<Object,ExplainRawData>();
			// With no rows the index stays empty, so any later showPredicates lookup finds
			// nothing.
			if(this.result.getRows() != null && this.result.getRows().size() > 0){
				List<Map<String,Object>> rows = (List<Map<String,Object>>)(List)this.result.getData();
				for (Map<String, Object> row : rows) 
				{
					ExplainRawData erd = new ExplainRawData(row);
					// Keys are int values boxed to Integer, which matches the boxed fid used in
					// showPredicates.
					this.rawDataById.put(erd.getID().intValue(), erd);
				}
			}
		}
	}
	

	
	
}
