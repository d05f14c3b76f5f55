/*
 * Shows a MySQL explain result as a grid table inside a one-column composite, and offers that grid
 * to save code. The constructor only sets the layout; receive builds the grid viewer and its model
 * once a result arrives, then sets the model as the viewer's input. Setting the input calls the
 * inner content provider, which creates the columns and the column filter on the first input; only
 * after that can the filter pack the columns. The viewer, model and filter fields are null until a
 * result has been received.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.explain.mysql.resources.model.ExplainStatisticsTableModelMYSQL;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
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

public class ExplainStatisticsTableCompositeMYSQL extends Composite implements ISqlActionTarget , IExplainResultSaveComposite{

    /**
     * Created in receive, so it stays null until a non-null explain result arrives; the
     * selection-listener methods and getSaveData check for that.
     */
    private GridTableViewer tableViewer = null;
	/**
	 * Assigned in setGridHeader during the viewer's first setInput, and used later to pack
	 * columns.
	 */
	private TableGridColumnFilter columnInfo = null;

    private org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult model = null;
    private ISqlAction action = null;
    private String connectionKey = null;
    /**
     * Looked up from the connection key on each receive; its server version decides whether the
     * model includes partition data.
     */
    ConnectionInfo connInfo = null;
    
	public ExplainStatisticsTableCompositeMYSQL(Composite parent, int nStyle) {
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
     * Builds the grid viewer with border, multi-select and both scroll bars, fills the parent's
     * cell, and turns on cell selection, grid lines and column and row headers. Columns are not
     * made here; the content provider adds them when input is first set.
     */
    private GridTableViewer createStatisticsTableComposite(Composite parent) {
        int scrollBarStyle = SWT.H_SCROLL | SWT.V_SCROLL ;
        GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER| SWT.MULTI |scrollBarStyle);
        OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
        Grid grid = viewer.getGrid();
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true));
        
        StatisticsTableContentProvider contentProvider = new StatisticsTableContentProvider();
        viewer.setContentProvider(contentProvider);

        viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(grid));

        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);
        grid.addKeyListener(new AdminGridKeyListener());

        ResourceFactory.applyGridColor(grid);
        return viewer;
    }
    
    public GridTableViewer getViewer(){
    	return this.tableViewer;
    }

    /**
     * Reads the connection from the action, and only for a MySQL explain action whose payload
     * carries a non-null result does it build a fresh viewer and model and show the model.
     */
    public void receive(ISqlAction action, Object object) {
    	PluginInstance pluginInstance =  PluginInstance.getInstance();
    	
    	connectionKey =    action.getConnectionKey() ;
    	connInfo = pluginInstance.getConnectionInfo(connectionKey);
        

        if (action instanceof ExplainSqlActionMYSQL) {
            
        	ExplainSqlActionMYSQL explainAction = (ExplainSqlActionMYSQL)action;
            
        	
   
        	int major = connInfo.getConnectedMajorVersion();
        	int minor = connInfo.getConnectedMinorVersion();
        	
        	// Partition data is included from server 5.7 on: 5.7 and 8.0 give true, 5.6 gives
        	// false.
        	boolean isIncPartition =  (((major == 5) && (minor >= 7))||(major > 5));  
            
            boolean isJsonResult = explainAction.isJSonResult();
            
            this.action = action;
            if (object instanceof ExplainSqlResultMYSQL) {
                ExplainSqlResultMYSQL explainResult = (ExplainSqlResultMYSQL)object;
                SqlResult result = explainResult.getResult();
                if (result != null) {
                    tableViewer = createStatisticsTableComposite(this);
                    
                    model =  new ExplainStatisticsTableModelMYSQL(isIncPartition, isJsonResult);
                    ((ExplainStatisticsTableModelMYSQL) model).setData(explainResult);
                    // The model must be filled by setData before it becomes input, because setting
                    // the input reads its column names and rows.
                    setStstisticsTableModel(model);
                }

            }
        }
    }
    
    /**
     * The order matters: setInput runs inputChanged, which creates the columns and assigns
     * columnInfo, so packing must come after it and is skipped for a null input.
     */
    private void setStstisticsTableModel(org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult result) {
        boolean isPack = false;
        if (result != null) {
            isPack = true;
        }
        tableViewer.setInput(result);
        if (isPack) {
            columnInfo.pack(tableViewer.getControl());
        }
    }
    
    /**
     * Adds one left-aligned, movable column with custom renderers for each header name, then
     * attaches the column filter. The filter is looked up by the connection key plus a fixed
     * suffix, so each connection gets its own column settings.
     */
    private void setGridHeader(final Grid grid, String[] header) {
        for (int i = 0; i < header.length; i++) {
            GridColumn column = new GridColumn(grid, SWT.LEFT);
            column.setText(header[i]);
            column.setMoveable(true);
            column.setHeaderRenderer(new DSGridHeaderRenderer());
            column.setCellRenderer(new DSGridCellRenderer());
        }
 
       columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey +"ExplainStatisticsTable", grid);
        
       columnInfo.apply(grid);
        
       // Key releases, header mouse clicks and column moves are all sent to the filter so it can
       // track changes the user makes.
       grid.addListener(SWT.KeyUp, columnInfo);

       GridHeaderEventListener listener = new GridHeaderEventListener(tableViewer,SWT.DOWN, false, columnInfo);
       grid.addListener(SWT.MouseUp, listener);
       grid.addListener(SWT.MouseDown, listener);

       // Move listeners reach only the columns that exist at this point, which is all of them,
       // since this runs once on the first input.
       GridColumn[] columns = grid.getColumns();
       for (int i = 0; i<columns.length ; i++){
    	   columns[i].addListener(SWT.Move, columnInfo);
       }

    }
    
    /**
     * Removing the listener before adding it stops a repeated call from registering the same
     * listener twice. Failures of either step are ignored, and the call does nothing before a
     * viewer exists.
     */
    public void addSelectionListener(SelectionListener listener) {
        if (tableViewer!= null &&  tableViewer.getGrid() != null) {
            try {
            	tableViewer.getGrid().removeSelectionListener(listener);
            } catch (Exception e) {}
            try {
            	tableViewer.getGrid().addSelectionListener(listener);
            } catch (Exception e) {}
        }
    }

    public void removeSelectionListener(SelectionListener listener) {
        if (tableViewer != null &&  tableViewer.getGrid() != null){
            try {
            	tableViewer.getGrid().removeSelectionListener(listener);
            } catch (Exception e) {}
        }
    }
    
    
    /**
     * Gives the grid its rows from an ISqlResult and builds the columns the first time input is
     * set.
     */
    class StatisticsTableContentProvider implements
            IStructuredContentProvider, IPropertyChangeListener {

        private StructuredViewer viewer;

        public StatisticsTableContentProvider() {
        }

        /**
         * The viewer is captured on the first call. Columns are built only when the old input is
         * null, so they are made once; the new input must be an ExplainStatisticsTableModelMYSQL,
         * or the cast fails.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (viewer == null) {
                viewer = (StructuredViewer) v;
            }
            if (oldInput != newInput) {
                // build the grid columns on the first input
                if (oldInput == null) {
                	ExplainStatisticsTableModelMYSQL result = (ExplainStatisticsTableModelMYSQL)newInput;
                	setGridHeader((Grid) viewer.getControl(),result.getColumnsArray()); 
                }
            }

        }

        public void dispose() {
            this.viewer = null;
        }

        /**
         * Each row in the result's row list becomes one grid row, in list order.
         */
        public Object[] getElements(Object parent) {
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

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if (tableViewer != null){
			saveData.put("", tableViewer);
		}
		return saveData;
	}


	/**
	 * Null until receive has built a model.
	 */
	public ISqlResult getStatisticsTableModel() {
		return this.model;
	}
}
