/*
 * Shows the predicate entries of one explain plan row in a two-column COLUMN/VALUE Nebula grid.
 * receive stores the action and indexes each result row by its ID as ExplainRawData. showDataByID
 * then wraps the chosen row's predicate map in a SqlResult and sets it as the grid input. The
 * content provider creates the columns the first time an input arrives, using the action's
 * connection key to get a column filter. So receive must run before the first showDataByID, and
 * column widths are packed only once.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainRawData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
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

public class ORAExplainStatisticsPredicateComposite extends Composite 
						implements ISqlActionTarget, IExplainResultSaveComposite {

	/**
	 * Header labels in display order.
	 */
	private static final String[] columns = { "COLUMN", "VALUE"};

	private GridTableViewer predicateGridViewer;
	private Grid predicateGrid;
	private TableGridColumnFilter columnInfo = null;
	private ISqlAction action = null;

	private SqlResult result = null;
	/**
	 * Becomes true after the first pack, so later inputs do not pack the columns again.
	 */
	private boolean isPack = false;
	/**
	 * Keys are boxed Integer IDs, so the int passed to showDataByID boxes to a matching key.
	 */
	private LinkedHashMap<Object, ExplainRawData> resultMap = null;


	/**
	 * @wbp.parser.constructor
	 */
	public ORAExplainStatisticsPredicateComposite(Composite parent, int style) {
		super(parent, style);
		// One column with one-pixel top and bottom margins and no left or right margin.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		layout.marginTop = 1;
		layout.marginBottom = 1;
		layout.marginLeft = 0;
		layout.marginRight = 0;		
		this.setLayout(layout);		
		initialize();
	}

	private void initialize(){
		// The content provider, not this method, creates the grid columns once input is set.
		predicateGridViewer = new GridTableViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		OptionsInstance.getInstance().getResourceStyleManager().addViewer(predicateGridViewer);	
		predicateGridViewer.setContentProvider(new DistTableContentProvider());
		predicateGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(predicateGridViewer.getGrid()));
		//grid table 설정
		predicateGrid = predicateGridViewer.getGrid();
		predicateGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		predicateGrid.setCellSelectionEnabled(true);
		predicateGrid.setLinesVisible(true);
		predicateGrid.setHeaderVisible(true);
		predicateGrid.setRowHeaderVisible(false);
		predicateGrid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(predicateGrid);
	}    


	/**
	 * grid_viewer의 header 설정
	 * @param viewer	설정할 grid_viewer
	 */
	private void setGridHeader(GridTableViewer viewer, String[] header){

		Grid grid = viewer.getGrid();
		for(int i=0; i < header.length; i++){
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);

			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}

		PluginInstance.getInstance();
		String connectionKey = action.getConnectionKey();
		columnInfo =  org.zendarex.develop.plugin.PluginInstance.getInstance()
				.getColumnFilter(connectionKey + "ORAExplainPredicateTable", grid);				
		columnInfo.apply(grid);

		grid.addListener(SWT.KeyUp, columnInfo);
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false, columnInfo);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		GridColumn[] columns = grid.getColumns();
		for(int i=0; i<columns.length; i++){
			columns[i].addListener(SWT.Move, columnInfo);	
		}
	}

	/**
	 * id must be an ID loaded by the last receive, because the raw data's predicate map is used
	 * directly as the rows.
	 */
	public void showDataByID(int id){

		SqlResult newResult = new SqlResult();
		ExplainRawData rawData = resultMap.get(id);

		newResult.setRows(rawData.getPredicateMap());

		if(predicateGridViewer.getInput() == null 
				|| !predicateGridViewer.getInput().equals(newResult)){

			// On the first call, setting the input triggers inputChanged, which creates the
			// columns and columnInfo before the pack below runs.
			predicateGridViewer.setInput(newResult);

			if(!isPack){
				columnInfo.pack(predicateGridViewer.getControl());
				isPack = true;
			}
		}
	}

	public String getSaveTitle() {
		return null;
	}

	public LinkedHashMap<String, Object> getSaveData(){
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		if(predicateGridViewer != null){
			// A single entry under an empty key that maps to the viewer itself.
			saveData.put("", predicateGridViewer);
		}
		return saveData;
	}   


	public void receive(ISqlAction action, Object object) {

		// The action is kept even when the object is not an explain result, and setGridHeader
		// later reads its connection key.
		this.action = action;
		if(object instanceof ExplainSqlResultORA){
			this.result = ((ExplainSqlResultORA) object).getResult();
			// Each explain result replaces the map, so IDs from an earlier result are no longer
			// found.
			this.resultMap = new LinkedHashMap<Object, ExplainRawData>();
			if(result.getRows() != null && result.getRows().size() > 0){
				Iterator iter = ((List)result.getData()).iterator();
				while(iter.hasNext()){
					Map row = (Map)iter.next();
					ExplainRawData rawData = new ExplainRawData(row);
					// A repeated ID replaces the earlier row's data but keeps that key's first
					// insertion position.
					resultMap.put(rawData.getID().intValue(), rawData);
				}
			}
		}
	}

	/**
	 * Supplies the rows of an ISqlResult input as grid elements and builds the headers on the
	 * first input.
	 */
	class DistTableContentProvider implements IStructuredContentProvider{

		private StructuredViewer viewer;

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if(viewer == null){
				viewer = (StructuredViewer)v;
			}
			if(oldInput != newInput) {
				ISqlResult result = (ISqlResult)newInput;
				// Columns are created only when the input goes from none to a non-null result, so
				// later inputs reuse them.
				if(oldInput == null){
					if(result != null){
						setGridHeader((GridTableViewer)viewer, columns);
					}
				}
			}
		}

		public void dispose() {
			this.viewer = null;
		}

		/**
		 * Returns null when the result has no rows list.
		 */
		public Object[] getElements(Object parent) {
			ISqlResult result = (ISqlResult)parent;
			List rows = result.getRows();
			Object[] element = null;
			if(rows != null){
				element = rows.toArray(); 
			}
			return element;
		}
		public void propertyChange(PropertyChangeEvent event) {
			viewer.getControl();
		}
	}
}
