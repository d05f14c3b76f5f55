/*
 * Shows Tibero explain statistics as a sortable, filterable grid, and lets callers highlight rows
 * that match a query block or an object. receive records the connection, then, for a Tibero result
 * that contains a SqlResult, creates a viewer and wraps the result in a statistics table model.
 * Setting that model as input makes the content provider build columns from the model's column
 * names and create the column filter, and after that the columns are packed. The two highlight
 * methods scan every grid row, colour and select the matches, fire a Selection event for each
 * match, and clear the colour on all other rows.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainStatisticsTableModelTIBERO;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class ExplainStatisticsView extends Composite implements IExplainResultSaveComposite, ISqlActionTarget {

	/**
	 * Created anew by each matching receive and left null before then; the highlight methods need
	 * it to be non-null.
	 */
	private GridTableViewer viewer = null;
	/**
	 * Assigned in createColumns while viewer.setInput runs, and later read by setResult.
	 */
	private TableGridColumnFilter  columnFilter = null;


	private ISqlResult 							result = null;
	/**
	 * Taken from every action that receive gets; it forms part of the column filter's lookup key.
	 */
	private String 								connectionKey = null;
	IConnectionBaseInfo							connectionInfo = null;
	
	
	
	/**
	 * @wbp.parser.constructor
	 */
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
		setLayout(layout);		
	}

	
	/**
	 * Unlike the predicate grid, this grid shows row headers; copy keys and theme colours are
	 * applied here too.
	 */
	private  GridTableViewer createViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL );
        OptionManager.getInstance().getPreferenceListener().register(viewer);

		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData( SWT.FILL, SWT.FILL, true, true ));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new GridCopyKeyListener());
		
		viewer.setContentProvider( new ExplainStatisticsContentProvider() );
		viewer.setLabelProvider( new GridCellLabelProvider(grid) );
		
        ResourceFactory.applyGridColor(grid);
	
		
		return viewer;
	}


	@Override
	public String getSaveTitle() {
		return Messages2.saveTitle;
	}
	
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
	    LinkedHashMap<String, Object> saveData = new LinkedHashMap<>();
	    
	    if(viewer != null)
	        saveData.put("", viewer);
	    
		return saveData;
	}

	
	@Override
	public void receive(ISqlAction action, Object data ) {
		WorkbenchManager manager = WorkbenchManager.getInstance();
		
		// The connection is recorded before the type check, so even an action that is not handled
		// here updates it.
		connectionKey = action.getConnectionKey();
		connectionInfo = manager.getConnectionInfo(connectionKey); 
		
		if(action instanceof ExplainSqlActionTIBERO && data instanceof ExplainSqlResultTIBERO) {
		    ExplainSqlResultTIBERO model = (ExplainSqlResultTIBERO)data;
        
		    if(model.getResult() != null) {
    			// Each handled result adds a fresh viewer to this composite.
    			viewer = createViewer(this);
    			result = new ExplainStatisticsTableModelTIBERO();
    			((ExplainStatisticsTableModelTIBERO)result).setData(model);
    
    			setResult(result);
		    }
		}
	}

	
	/**
	 * Packing is done only for a non-null result, which is the only case in which setInput creates
	 * the columns and the filter.
	 */
	private void setResult(ISqlResult result) {
		boolean pack = false;
		if( result != null ) {
			pack = true;
		}
		// For a first input, setInput calls inputChanged, which runs createColumns and assigns
		// columnFilter, so the pack below must come after this call.
		viewer.setInput(result);
		
		if(pack)
			columnFilter.pack( viewer.getControl() );
	}
	
	
	/** Highlights and selects the rows whose QBNAME matches; an id of -1 matches any ID. */
	public void highlightByQbName(String qbName, int id) {
		// The matching rows are painted with the theme's focus-row colour.
		Color color = ThemeManager.getInstance().getGridTableViewerFocusRowColor();
		
		Grid grid = viewer.getGrid();
		// Column indices are looked up by header text, so they follow any columns the user has
		// moved.
		int wQbNameIndex = GridUtils.getColumnIndex(grid, "QBNAME");
		int wIdIndex = GridUtils.getColumnIndex(grid, "ID");
		int wRows = grid.getItemCount();
		
		GridItem wDirtyRow = null;
		DSGridItemModel item = null;
 
		
		String qbNameCol = null;
		int idCol = -1;
		for(int i=0;i<wRows;i++) {
			wDirtyRow = grid.getItem(i);
			
			Object wCellData = wDirtyRow.getData();
			if(wCellData instanceof DSGridItemModel) {
				item = (DSGridItemModel)wCellData;
	
				qbNameCol = null;
				idCol = -1;
				// A missing cell or a lookup failure is swallowed and leaves qbNameCol null, so
				// that row counts as a non-match.
				try {
					DSGridCellModel wCellModel = (DSGridCellModel)item.get(wQbNameIndex);
					qbNameCol = Utils.getStringValue( wCellModel.getValue(), null );
					
					DSGridCellModel wIdModel = (DSGridCellModel)item.get(wIdIndex);
					idCol = Utils.getIntValue( wIdModel.getValue(), -1 );
				} catch(Exception e) {}
				
				// Example: with qbName "A" and id 2, only a row that has QBNAME "A" and ID 2
				// matches; with id -1, every row with QBNAME "A" matches, whatever its ID.
				if(qbNameCol != null && qbNameCol.equals(qbName) && (id==-1 || (idCol>=0 && idCol==id))  ) {
					item.setBackground(color);

					// Each match moves the selection and focus, so when several rows match, the
					// last one scanned stays selected and in view.
					grid.setSelection(i);
					grid.setFocusItem(wDirtyRow);
					grid.showItem(grid.getFocusItem());
					
					// A Selection event is fired for each match, so selection listeners react
					// without the user clicking.
					Event selectEvent = new Event();
					selectEvent.widget = grid;
		            grid.notifyListeners(SWT.Selection, selectEvent);
				} 
				else {
					// Clearing non-matching rows removes any highlight left from an earlier call.
					item.setBackground(null);
				}
			}
		}

		// Refreshes the viewer so the background changes become visible.
		viewer.refresh();
	}
	
	
	/**
	 * Both OBJECT_OWNER and OBJECT_NAME must equal the arguments exactly; a failed cell read
	 * leaves the value null, so that row does not match.
	 */
	public void highlightByOwnerAndName(String owner, String name) {
		Color color = ThemeManager.getInstance().getGridTableViewerFocusRowColor();
		
		Grid grid = viewer.getGrid();
		int wOwnerIndex = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
		int wNameIndex = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
		int wRows = grid.getItemCount();
		
		GridItem wDirtyRow = null;
		DSGridItemModel item = null;

		
		String ownerCol = null;
		String nameCol = null;
		for(int i=0;i<wRows;i++) {
			wDirtyRow = grid.getItem(i);
			
			Object wCellData = wDirtyRow.getData();
			if(wCellData instanceof DSGridItemModel) {
				item = (DSGridItemModel)wCellData;
	
				ownerCol = null;
				nameCol = null;
				
				try {
					DSGridCellModel wCellModel = (DSGridCellModel)item.get(wOwnerIndex);
					ownerCol = Utils.getStringValue( wCellModel.getValue(), null );

					DSGridCellModel wNameModel = (DSGridCellModel)item.get(wNameIndex);
					nameCol = Utils.getStringValue( wNameModel.getValue(), null );
				} catch(Exception e) {}
				
				if(ownerCol != null && ownerCol.equals(owner) && nameCol != null && nameCol.equals(name) ) {
					item.setBackground(color);

					// As in highlightByQbName, the last matching row stays selected, and each
					// match fires a Selection event.
					grid.setSelection(i);
					grid.setFocusItem(wDirtyRow);
					grid.showItem(grid.getFocusItem());
					
					Event selectEvent = new Event();
		            grid.notifyListeners(SWT.Selection, selectEvent);
				} 
				else {
					item.setBackground(null);
				}
			}
		}

		viewer.refresh();
	}
		
	
	/**
	 * Runs only from inputChanged on the first input; it builds left-aligned, movable columns and
	 * then wires the filter into the key, mouse and column-move events.
	 */
	private void createColumns( Grid grid, String[] titles ) {
		for (int i = 0; i < titles.length; i++) {

			GridColumn column = new GridColumn(grid, SWT.LEFT); 
			column.setText(titles[i]);
			column.setMoveable(true);

			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}

		// The filter is keyed by the connection key recorded in receive plus a fixed table suffix.
		columnFilter = PluginInstance.getInstance().getColumnFilter( connectionKey+"ORAExplainStatisticsTable", grid );
        columnFilter.apply(grid);

		grid.addListener(SWT.KeyUp, columnFilter);		
		GridHeaderEventListener columnAdapter = new GridHeaderEventListener(viewer, SWT.DOWN,false,columnFilter) ;
		grid.addListener(SWT.MouseUp, columnAdapter);
		grid.addListener(SWT.MouseDown, columnAdapter);

	       GridColumn columns[] = grid.getColumns();
	        
	        for(int k=0;k<columns.length;k++) {
	        	columns[k].addListener( SWT.Move, columnFilter);
	        }
	}

	
	/**
	 * The listener is removed before it is added, so calling this twice with the same listener
	 * leaves only one registration.
	 */
	public void addSelectionListener3(SelectionListener listener) {
		if( viewer != null && viewer.getGrid() != null ) {
			try {
				viewer.getGrid().removeSelectionListener(listener);
			}catch(Exception e) {
			}
			
			try {
				viewer.getGrid().addSelectionListener(listener);
			}catch(Exception e) {
			}
		}
	}

		
	public void removeSelectionListener5(SelectionListener listener) {
		// The check controls only the try statement that follows, so nothing is done while there
		// is no viewer.
		if( viewer != null && viewer.getGrid() != null )

		try {
			viewer.getGrid().removeSelectionListener(listener);
		}catch(Exception e) {
		}
	}
	

	/**
	 * Turns a statistics table model into grid rows and creates columns from that model on the
	 * first input.
	 */
	class ExplainStatisticsContentProvider implements IPropertyChangeListener, IStructuredContentProvider {

		private StructuredViewer viewer;

		public ExplainStatisticsContentProvider() {
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
			
			if (oldInput != newInput) {
			    // Only a change from no input to a model builds columns, and the new input must be
			    // an ExplainStatisticsTableModelTIBERO.
			    if( oldInput == null ){
	    		   
			       	ExplainStatisticsTableModelTIBERO wResult = (ExplainStatisticsTableModelTIBERO)newInput;
			       	createColumns((Grid)viewer.getControl(), wResult.getColumnsArray());
			    }
			}
		}

		public void dispose() {
			viewer = null;
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			
		}
		
		@Override
		public Object[] getElements(Object inputElement) {
			ISqlResult sqlResult = (ISqlResult)inputElement;
			// The input is expected to have a non-null row list, which becomes the element array.
			return sqlResult.getRows().toArray();
		}
	}
}
