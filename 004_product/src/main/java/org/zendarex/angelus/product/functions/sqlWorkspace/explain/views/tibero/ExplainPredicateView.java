/*
 * Shows the predicates of one Tibero explain plan step in a two-column grid with COLUMN and VALUE
 * headers. receive stores the action and indexes every raw plan row by its integer ID.
 * showPredicates(id) then wraps that row's predicate map in a SqlResult and makes it the viewer
 * input. The grid columns and the per-connection column filter are created lazily by the content
 * provider on the first non-null input, so receive must run before the first showPredicates call.
 * Copy keys, header clicks and column moves are routed to that filter.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainRawData;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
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

public class ExplainPredicateView extends Composite implements IExplainResultSaveComposite, ISqlActionTarget {

	/**
	 * Headers for the two columns that createColumns builds when the first input arrives.
	 */
	private static final String  columnNames[] = {
            "COLUMN",
            "VALUE"
        };
	
    private GridTableViewer                  viewer;
    private Grid                             grid;
	/**
	 * Assigned only in createColumns, so it stays null until the viewer first receives input.
	 */
	private TableGridColumnFilter			columnFilter = null;

    private ISqlAction                       action = null;
    private SqlResult                        result = null;
    /**
     * Ensures that column sizes are packed only once, on the first input, so later row selections
     * keep any widths the user has set.
     */
    private boolean                          packed = false;

    /**
     * Plan rows keyed by their ID as an Integer. Rebuilt on every receive.
     */
    private LinkedHashMap<Object, ExplainRawData> rawDataById = null;

    
    public ExplainPredicateView(Composite parent, int style) {
        super(parent, style);
        
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 1;
        layout.marginHeight = 1;
        layout.marginTop = 1;
        layout.marginBottom = 1;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        setLayout(layout);
        // Only the viewer and grid are built here; the columns wait for the first input.
        createControls();
    }
    
    /**
     * Cell selection, together with GridCopyKeyListener, lets single cells be copied from the
     * grid; the row header is hidden.
     */
    private void createControls() {
        viewer = new GridTableViewer(this, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        OptionManager.getInstance().getPreferenceListener().register(viewer);
        viewer.setContentProvider(new ExplainRowContentProvider());
        viewer.setLabelProvider(new GridCellLabelProvider(viewer.getGrid()));

        grid = viewer.getGrid();
        grid.setLayoutData(new GridData( GridData.FILL, GridData.FILL, true, true ));
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(false);
        grid.addKeyListener(new GridCopyKeyListener());
        ResourceFactory.applyGridColor(grid);
    }
    
	/**
	 * Reads the connection key from the stored action, so receive must already have set it.
	 */
	private void createColumns(GridTableViewer viewer, String[] titles ) {
		Grid grid = viewer.getGrid();
		for (int i = 0; i < titles.length; i++) {

			GridColumn column = new GridColumn(grid, SWT.LEFT); 
			column.setText(titles[i]);
			column.setMoveable(true);
			
	        column.setHeaderRenderer(new DSGridHeaderRenderer());
	        column.setCellRenderer(new DSGridCellRenderer() );
		}
		
		WorkbenchManager manager = WorkbenchManager.getInstance();
		String connectionKey = action.getConnectionKey();
		
		// The filter is looked up by connection key plus a fixed table suffix, which gives each
		// connection its own column settings for this table.
		columnFilter = PluginInstance.getInstance().getColumnFilter( connectionKey+"ORAExplainPredicateTable", grid );
		columnFilter.apply(grid);
		

		grid.addListener(SWT.KeyUp, columnFilter);		
		// Header mouse events go through one adapter that is tied to the same filter, so column
		// state is managed in one place.
		GridHeaderEventListener columnAdapter = new GridHeaderEventListener(viewer, SWT.DOWN,false,columnFilter) ;
		grid.addListener(SWT.MouseUp, columnAdapter);
		grid.addListener(SWT.MouseDown, columnAdapter);

	       GridColumn columns[] = grid.getColumns();
	        
	        // Each column also reports its moves to the filter, so a changed column order is
	        // tracked.
	        for(int k=0;k<columns.length;k++) {
	        	columns[k].addListener( SWT.Move, columnFilter);
	        }
	}

	
	/**
	 * Example: showPredicates(3) boxes 3 to Integer 3, which matches the key that receive stored
	 * for the row whose ID is 3.
	 */
	public void showPredicates(int id) {
        SqlResult sqlResult = new SqlResult();
        ExplainRawData rd = rawDataById.get(id);
        
        // The grid rows are taken from the predicate map of the selected plan row.
        sqlResult.setRows(rd.getPredicateMap());
        
        // A new SqlResult is built on every call, so the input is replaced whenever equals reports
        // a difference from the current one.
        if(viewer.getInput()==null || !viewer.getInput().equals(sqlResult) ) {
            viewer.setInput(sqlResult);
            if(!packed) {
                columnFilter.pack(viewer.getControl() );
                packed = true;
            }
        }
	}

	@Override
	public String getSaveTitle() {
		return null;
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
	    // The whole viewer is stored under an empty-string key.
	    LinkedHashMap<String, Object> saveData = new LinkedHashMap<>();
	    
	    if(viewer != null)
	        saveData.put("", viewer);
	    
		return saveData;
	}
	
	@Override
	public void receive(ISqlAction action, Object result) {
	    // The action is kept even when the result is not a Tibero explain result, because
	    // createColumns later reads its connection key.
	    this.action = action;
        
	    if(result instanceof ExplainSqlResultTIBERO) {
	        this.result = ((ExplainSqlResultTIBERO)result).getResult();
            // A new map is created on each Tibero result, so rows from an earlier plan are
            // dropped.
            rawDataById = new java.util.LinkedHashMap<Object, ExplainRawData>();
	        ExplainRawData rd;
	        
	        if(this.result != null && this.result.getRows() != null && this.result.getRows().size() > 0) {
	            // The raw row data is treated as a list of maps, one per plan row, and each map is
	            // wrapped in an ExplainRawData.
	            List<Map> data = (List<Map>) (List) this.result.getData(); 
	            for (Map item : data) {
	                rd = new ExplainRawData(item);
	                // keyed by the integer plan id so showPredicates(int) can look it up
	                rawDataById.put(rd.getID().intValue(), rd );
	            }
	        }
	    }
	}


    /**
     * Builds the grid columns on the first non-null input and supplies the result rows as the
     * elements.
     */
    class ExplainRowContentProvider implements IStructuredContentProvider {

        private StructuredViewer viewer;

        public ExplainRowContentProvider() {
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (viewer == null) {
                viewer = (StructuredViewer) v;
            }

            if (oldInput != newInput) {
                ISqlResult newSqlTextResult = (ISqlResult) newInput;
                // Columns are created only when moving from no input to an input, so later
                // predicate lists reuse the same columns.
                if (oldInput == null && newSqlTextResult != null) {
                    createColumns((GridTableViewer) viewer, columnNames);

                }

            }
        }

        public void dispose() {
            viewer = null;
        }

        @Override
        public Object[] getElements(Object inputElement) {
            ISqlResult sqlResult = (ISqlResult) inputElement;

            List<?> list = sqlResult.getRows();
            // When the result has no row list, null is returned rather than an empty array.
            return (list != null) ? list.toArray() : null;
        }

        public void onPropertyChange(PropertyChangeEvent e) {
            viewer.getControl();
        }

    }
	
}
