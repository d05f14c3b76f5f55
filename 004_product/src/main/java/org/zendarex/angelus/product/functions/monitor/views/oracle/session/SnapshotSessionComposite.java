/*
 * Shows an Oracle session snapshot as a filter bar on top, a session grid beside a wait-info
 * panel, and a detail panel that is added below once data arrives. Pressing Go, or Enter in a
 * filter field, copies the filter values into the model's SnapshotSqlAction, sets the row limit,
 * runs the action asynchronously and disables the filter controls. receive takes the result back:
 * it re-enables the filters, fills the order-by and condition combos, sets the grid input, updates
 * the wait info and runs the detail panel. The detail panel's parameters come from the selected
 * row, or the first row if none is selected. The shared model holds the connection key, ids, last
 * action and last result that these steps read.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.DetailInfos;
import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.DetailItem;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterItem;
import org.zendarex.angelus.product.functions.monitor.model.oracle.SnapshotObjectModelOra;
import org.zendarex.angelus.product.functions.monitor.views.oracle.AbstractSnapshotObjectCompoiste;
import org.zendarex.angelus.product.functions.monitor.views.oracle.filter.SnapshotFilterCompositeOra;
import org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail.SnapshotSessionDetailComposite;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.db2ControlSystem.DB2ControlSystemAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.IObjectBrowserSubComposite;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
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
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Implements IObjectBrowserSubComposite and IReflect, so the lifecycle entry points init,
 * createFilterArea, receive and execute are public.
 */
public class SnapshotSessionComposite 
	extends AbstractSnapshotObjectCompoiste
	implements IObjectBrowserSubComposite,IReflect  {

	/**
	 * Outer vertical sash: its first child is the main composite, and createDetailComposite adds
	 * the detail composite as its second child.
	 */
	private SashForm 			sash 				= null;
	private SnapshotFilterCompositeOra  filterComposite 	= null;
	private GridTableViewer 	viewer 				= null;

	/**
	 * Column filter fetched by makeGridHeader; it stays null until the first header is built, so
	 * doPostSetInput and setGridHeader depend on that order.
	 */
	private TableGridColumnFilter columnInfo 		= null;
	/**
	 * Shared state: createFilterArea fills the keys, and receive stores the last action and result
	 * that Go and getParameter reuse.
	 */
	private SnapshotObjectModelOra 		model 				= null;


	// Wait information of the selected session
 	private SessionWaitInfoComposite  detailInfoComposite = null;
 	/**
 	 * Set only in createDetailComposite; getParameter dereferences it, so it must run after a
 	 * detail composite has been requested.
 	 */
 	private DetailItem 			detailItem 				= null;
	private SnapshotSessionDetailComposite detailComposite = null;
	
	/**
	 * Builds the zero-margin layout and the outer sash, and creates the model before the child
	 * controls are built.
	 */
	public SnapshotSessionComposite(Composite parent, int style,String title) {
		super(parent, style, title);

		GridLayout gridLayout 		= new GridLayout(1, false);
		gridLayout.horizontalSpacing 	= 0;
		gridLayout.verticalSpacing   	= 0;
		gridLayout.marginTop			= 0;
		gridLayout.marginBottom			= 0;
		gridLayout.marginLeft			= 0;
		gridLayout.marginRight			= 0;
		gridLayout.marginHeight			= 0;
		gridLayout.marginWidth			= 0;

		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Vertical, so the detail composite created later stacks under the main composite rather
		// than beside it.
		sash = new SashForm(this, SWT.VERTICAL|SWT.SMOOTH);
		sash.setLayout(new GridLayout(2, false));
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sash.setToolTipText("First Sash");				
		
		model = new SnapshotObjectModelOra();

		createCompositeControl(sash);

	}

	/**
	 * Lays out the filter bar above a horizontal sash that holds the session grid and the
	 * wait-info panel.
	 */
	private void createCompositeControl(Composite parent) {
		Composite composite 			= new Composite(parent, SWT.NONE);
		GridLayout gridLayout 		= new GridLayout(1,false);
		gridLayout.horizontalSpacing 	= 0;
		gridLayout.verticalSpacing 	= 0;
		gridLayout.marginTop		= 0;
		gridLayout.marginBottom		= 0;
		gridLayout.marginLeft		= 0;
		gridLayout.marginRight		= 0;
		gridLayout.marginHeight		= 0;
		gridLayout.marginWidth		= 0;

		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Top Composite
		this.filterComposite 		= new SnapshotFilterCompositeOra(composite,SWT.NONE);
		filterComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		
		// This local sash hides the field; it splits only the grid and the wait panel, not the
		// outer area.
		SashForm sash = new SashForm(composite, SWT.HORIZONTAL|SWT.SMOOTH);
		sash.setLayout(new GridLayout(2, false));
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));



		//
		// Session grid
		//
		viewer 						= createObjectViewer(sash);
		// The content provider treats the input as an ISqlResult and rebuilds the column headers
		// when the column count changes.
		viewer.setContentProvider(new ObjectGridContentProvider());
		viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(viewer.getGrid(), 
				(String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT") ));
		
		// Only double-click does anything: it rereads the parameters from the current row and
		// reruns the detail composite.
		GridViewerMouseListener  viewerListener = new GridViewerMouseListener();
		viewer.getGrid().addMouseListener(viewerListener);

		//
		// Wait information follows the grid selection
		//
		detailInfoComposite = new SessionWaitInfoComposite(sash,SWT.NONE);
		// Registered as a selection listener, so choosing a different row refreshes the wait
		// information.
		viewer.getGrid().addSelectionListener(detailInfoComposite);
		
		
		        		
		// Gives the grid 80 and the wait panel 20 of the horizontal split.
		sash.setWeights(new int[]{80,20});
	
		//
		// FILTER Event Listener
		//
		FilterCompositeMouseListener  mouseListener = new FilterCompositeMouseListener();
		// One listener serves all three buttons; mouseUp decides what to do by which button fired.
		filterComposite.getGoBtn().addMouseListener(mouseListener);
		filterComposite.getSaveBtn().addMouseListener(mouseListener);				
		filterComposite.getInitFilterBtn().addMouseListener(mouseListener);
				
	}
	/**
	 * Loads the detail info of the model and runs the detail composite,
	 * creating it if needed.
	 */
	public void createDetailComposite(SnapshotObjectModelOra model){

		// Reloads the detail definition on every call, keyed by connection key and model id.
		detailItem = DetailInfos.getSnapshotDetailInfo(model.getConnectionKey(), model.getId());
		
		// The composite is reused while it lives; a new one is built only the first time or after
		// it was disposed, and only then does it receive detailItem.
		if(detailComposite==null || detailComposite.isDisposed()) {
			detailComposite 	= new SnapshotSessionDetailComposite(sash,SWT.NONE,detailItem,model.getConnectionKey());
		}
		
		// getParameter needs detailItem, which was assigned above, and reads the grid, so the grid
		// input must already be set.
		detailComposite.setParameter(this.getParameter());
		detailComposite.execute();
		// With the detail composite now the outer sash's second child, the space splits 55 for the
		// main area and 45 for the detail.
		sash.setWeights(new int[]{55,45});
	}
	
	/**
	 * Clears the grid and resets both sub-panels, each guarded so this can run before they exist
	 * or after disposal.
	 */
	public void init() {
		if(viewer != null && viewer.getGrid()!=null && !viewer.getGrid().isDisposed()) {
			viewer.setInput(null);
		}
				
		// Init wait info composite
		if(detailInfoComposite !=null && !detailInfoComposite.isDisposed()) {
			detailInfoComposite.init();
		}
		
		// init after detail composite
		if(detailComposite !=null && !detailComposite.isDisposed()) {
			detailComposite.init();
		}
		
	}

	/**
	 * Multi-selection grid with cell selection, row headers and grid lines, registered with the
	 * style manager for theming.
	 */
	private GridTableViewer createObjectViewer(Composite parent) {
		GridTableViewer viewer  = new GridTableViewer(parent, SWT.FULL_SELECTION 
			| SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);

		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);

		Grid grid = viewer.getGrid();

		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setCellSelectionEnabled(true);

		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		
		grid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(grid);
		
		return viewer;
	}

	/**
	 * Must run once the base class can supply the connection key, SQL id and id, because these are
	 * copied into the model before its filter info is read.
	 */
	public void createFilterArea() {
		//
		// send model data to FilterComposite
		//
		model.setConnectionKey(this.getConnectionKey());
		model.setSqlId(this.getSqlId()); // sqlactionID
		model.setId(this.getId()); // model id

		// DB kind is set to LabelProvider
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.getConnectionKey());
		// Without connection info the label provider keeps whatever database kind it already had.
		if(connInfo!=null) {
			IBaseLabelProvider baseProvider = viewer.getLabelProvider();
			if(baseProvider instanceof DSGridTableLabelProvider ) {
				((DSGridTableLabelProvider)baseProvider).setKindOfDB(connInfo.getKindOfDB());
			}
		}

		SnapshotFilterItem filterItem = model.getObjectFilterInfo();

		// Only a real filter item gets the Enter-key listener and the connection key; a null item
		// is passed through with no listener.
		if(filterItem != null) {
			filterComposite.setConnectionKey(model.getConnectionKey());
			filterComposite.setFilterItem(filterItem,new FilterCompositeKeyListener() );
		} else { 
			filterComposite.setFilterItem(filterItem,null);
		}

	}
	
	/**
	 * Re-enables the filter controls first, even for a null result, undoing the disable done in
	 * eventProcessGoButton. Only a SnapshotSqlAction paired with a SqlResult is handled.
	 */
	public void receive(ISqlAction action,Object object) {
		
		this.filterComposite.setEnableFilterControl(true);
		if(object == null) return;
		
		if(action instanceof SnapshotSqlAction && object instanceof SqlResult) {
			SqlResult  result 	= (SqlResult)object;
			
			model.setAction((SnapshotSqlAction)action);
			model.setResult(result);
			
			// On an error result the panels are cleared before the dialog shows, so stale rows are
			// not left next to the error.
			if(result.getException()!=null) {
				
				init();
				MessageDialog.openError(
						getShell() , 
						NLS_Constants.LABEL_Error, 
						NLS_Constants.MESSAGE_Not_Received_Snapshot,   //message 
						result.getException() 
						);
			} else if(result.getRows()!= null && result.getRows().size()>0 ) { // data exists
					
					// Order By combo data
					filterComposite.setOrderByComboData(model.getAction(),model.getResult());
					// Condition combo data
					filterComposite.setConditionComboData(model.getAction(),model.getResult());
					
					// Result is assigned in viewer
					setInput(action,result);
					
					//detail information 
					detailInfoComposite.processGridSelection(viewer.getGrid());
					
					// create detail composite
					createDetailComposite(model);
					
			} else {
				// An empty or missing row list clears the view the same way an error does, just
				// without a dialog.
				init();
			}
		}
		
	}
	
	
	/**
	 * Sets the snapshot result into the grid
	 */
	public void setInput(ISqlAction action,SqlResult result) {
		// Grid Refresh
		viewer.setInput(result);
				
		boolean isRefresh = false;		

		if(isRefresh) {
			viewer.refresh();
		}
				
		//
		// Collect the execution parameters matching the detail param items
		//
		if(	detailItem!= null && 
			detailItem.getDetails() != null && 
			detailItem.getDetails().size() > 0) {
			
			if(action instanceof DB2ControlSystemAction) {
				HashMap paramMap = ((DB2ControlSystemAction)action).getExecutionParam();
				
				List columnList = new ArrayList();
				List selectedRow = new ArrayList();
				
				Iterator iter = detailItem.getParamItems().iterator();
				while(iter.hasNext()) {
		    		ParamItem item = (ParamItem)iter.next();
		    		String property  = item.getProperty();
		    		String column	= item.getName();
		    		
		    		String value = (String)paramMap.get(property);
		    		if(value != null) {
		    			columnList.add(column);
		    			// Trims the value and drops one trailing percent sign; for example "APP%
		    			// " becomes "APP", while "A%B" stays unchanged.
		    			selectedRow.add(value.trim().replaceFirst("%$", ""));
		    		}
		    	}
				
			} else {
				action.getParameterMap();
			}
		}
		
					
		doPostSetInput();
	}


	public void setEnableFilterControl(boolean enabled) {
		filterComposite.setEnableFilterControl(enabled);
	}
	
	/**
	 * Packs the columns only after makeGridHeader has created the column filter.
	 */
	public void doPostSetInput() {
		if(this.columnInfo!=null) {
			columnInfo.pack(viewer.getGrid());
		}
	}
	
	/**
	 * Builds the detail parameters on top of the action's parameter map and returns null when no
	 * action has been received. The row used is the first selected one, or else row 0, or none on
	 * an empty grid. For each parameter item whose column name is found, the cell text is stored
	 * under its property; if the column is missing, the property is removed.
	 */
	private HashMap<String,Object> getParameter() {
    	HashMap<String,Object> parameter = null;
    	if(model!=null && model.getAction()!=null) {
    		
    		parameter  = model.getAction().getParameterMap();

    		Grid grid = viewer.getGrid();
    		GridItem[] gridItems = grid.getSelection();
    		GridItem gridItem = null;
    		if(gridItems.length > 0 ) {
    			gridItem = gridItems[0];
    		} else {
    			if(grid.getItemCount() > 0 ) {
    				gridItem = grid.getItem(0);
    			}
    		}
    		
    		if(gridItem!=null) {
	    		// detailItem must be non-null here; createDetailComposite assigns it before
	    		// calling this method.
	    		ArrayList<ParamItem> paramItems = detailItem.getParamItems();
	    		if(paramItems!=null && paramItems.size()>0) {
	    			for(int i=0;i < paramItems.size();i++) {
	    				ParamItem paramItem = paramItems.get(i);
	    				String name = paramItem.getName();
	    				
	    				if(name!=null) {
		    				int index  = GridUtils.getColumnIndex(grid, name);
		    				if(index != -1) {
		    					String value = gridItem.getText(index);
		    					// process null string
		    					if(grid.getData("KEY_NULL_STRING")!=null && 
		    							grid.getData("KEY_NULL_STRING").equals(value)) {
		    						value = null;
		    					}
		    					parameter.put(paramItem.getProperty(),value);
		    				} else {
		    					parameter.remove(paramItem.getProperty());
		    				}
	    				}
	    			}
	    			return parameter;
	    		}
    		}
    	}
    	return parameter;
	}


	/**
	 * Reports false when the filter bar has not been created.
	 */
	public boolean isPinCheck() {
		return filterComposite==null ? false : filterComposite.isPinCheck();
	}
	
	/**
	 * Supplies the result's rows as grid elements and rebuilds the headers when a new result
	 * changes the column count.
	 */
	public class ObjectGridContentProvider implements IStructuredContentProvider,
													  IPropertyChangeListener {

		private StructuredViewer viewer;

		public void dispose() {
			viewer = null;
		}
	
		public Object[] getElements(Object parent) {
			
			ISqlResult result = (ISqlResult) parent;
			@SuppressWarnings("rawtypes")
			List rows = result.getRows();
			return rows.toArray();
		}

	
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	
			// Keeps the first viewer it is given; later inputChanged calls reuse it for the grid.
			if (this.viewer == null) {
				this.viewer 		= (StructuredViewer) v;
			}
	
			if (oldInput != newInput) {
				Grid grid = (Grid) this.viewer.getControl();
				if (oldInput != null) {
					@SuppressWarnings("unused")
					ISqlResult result = (ISqlResult) oldInput;
				}
				ISqlResult result = newInput == null ? null: (ISqlResult) newInput;
	
				// A result with the same number of columns keeps the existing headers; only a
				// change in count rebuilds them.
				if (result != null && result.getColumns() != null && 
									result.getColumns().size() != grid.getColumnCount()) {
					setGridHeader(grid,result.getColumnsArray());
				}
			}
	
	
		}
		
		public void propertyChange(PropertyChangeEvent event) {

		}

	}
	
	
	/**
	 * Builds the columns, then attaches the column filter to key-up and column-move events, and a
	 * header listener to mouse up and down.
	 */
	private void setGridHeader(Grid grid,String[] header) {
		
		makeGridHeader(grid,header);
		// The first makeGridHeader call has already set columnInfo, so this fallback can use the
		// filter's saved column list when the result gives no headers.
		if(this.viewer.getGrid().getColumnCount() == 0 || header == null || header.length == 0) {
			// fall back to the columns of the column filter
			makeGridHeader(this.viewer.getGrid(),	columnInfo.getColumnList());
		}
		
		grid.addListener(SWT.KeyUp, columnInfo);

		GridHeaderEventListener listener = new GridHeaderEventListener(this.viewer,SWT.DOWN,false, columnInfo);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		
		GridColumn[] columns = grid.getColumns();
		for(int i=0;i<columns.length;i++) {
			columns[i].addListener(SWT.Move, columnInfo);
		}			
	}
	
	/**
	 * Removes every existing column and then recreates one left-aligned, movable column per header
	 * name, using the custom renderers.
	 */
	private void makeGridHeader(Grid grid,String[] header) {
		int columnCnt = grid.getColumnCount();
		if(columnCnt > 0 ) {
			for(int i=0 ;i<columnCnt;i++) {
				// Always disposes index 0, because each dispose shrinks the column array; for 3
				// columns, index 0 is disposed three times.
				grid.getColumns()[0].dispose();
			}
		}
		
		for(int i=0;i< header.length ; i++) {
			GridColumn column = new GridColumn(grid,SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
		
		// The filter key joins the connection key and the model id, so each connection and view
		// pair keeps its own column settings.
		columnInfo  =  org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(model.getConnectionKey()+model.getId(),grid);
		columnInfo.apply(grid);
		
	}

	private class FilterCompositeMouseListener extends MouseAdapter {

		public FilterCompositeMouseListener() {
			super();
		}

		/**
		 * Matches the pressed button by identity: Go runs the query, Save calls the save routine
		 * and Init resets the filter parameters.
		 */
		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			Object source =e.getSource();
			if(source instanceof Button) {
				Button sourceBtn = (Button)source;
				
				if(sourceBtn.equals(filterComposite.getGoBtn()) ) {

					eventProcessGoButton();
				} else if(sourceBtn.equals(filterComposite.getSaveBtn()) ) {
				
					eventProcessSaveButtonAsDDE();
				} else if(sourceBtn.equals(filterComposite.getInitFilterBtn()) ) {
				
					filterComposite.initFilterParams();
				}		
			}
		}
	}


	/**
	 * Does nothing while Go is disabled, which lasts from a successful dispatch until receive
	 * re-enables the controls.
	 */
	public void   eventProcessGoButton() {
		if(filterComposite.getGoBtn().getEnabled()) {
			SnapshotSqlAction action = model.getAction() ;
			
			HashMap<String, Object> paramMap = action.getParameterMap();
			
			filterComposite.addFilterParameters(paramMap);
		
			// The fetch count must be "ALL" in any case, which maps to 0, or an integer; any other
			// text makes parseInt throw before dispatch.
			if(filterComposite.getFetchFirst()!= null&& filterComposite.getFetchFirst().getVisible()) {
				String strFetchCount = filterComposite.getFetchFirst().getText();
				if(strFetchCount.equalsIgnoreCase("ALL")) {
					action.setRowCnt(0);
				} else {
					action.setRowCnt(Integer.parseInt(strFetchCount));
				}
			}
			
			// Sets this composite as the action's target before the asynchronous run starts.
			action.setTarget(this);

			try {
				ThreadDispatcher.async(action,"SnapshotDataRefresh");
				// The controls are disabled only after dispatch succeeds; if dispatch throws, they
				// stay enabled and the stack trace is printed.
				filterComposite.setEnableFilterControl(false);
       		} catch(Exception e) {
       			e.printStackTrace();
       		}
		}
		
	}
	
	
	/**
	 * FILE SAVE
	 */	
	private void eventProcessSaveButton()  {
		throw new Error("Unresolved compilation problems: \n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n");
	}
	
	/**
	 * FILE SAVE
	 */	
	private void eventProcessSaveButtonAsDDE()  {
		throw new Error("Unresolved compilation problems: \n\tCUSTOMER_ACME cannot be resolved or is not a field\n\tMessageConstants cannot be resolved to a variable\n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n");
	}
	

	/**
	 * Left empty; this composite's data comes from the Go path and receive.
	 */
	public void execute() {
	}
	

	
	/**
	 * Enter or keypad Enter with no modifier keys runs Go and skips the default handling; Enter
	 * with modifiers or any other key falls through to super.
	 */
	private class FilterCompositeKeyListener extends KeyAdapter {

		public FilterCompositeKeyListener() {

		}

		@Override
		public void keyPressed(KeyEvent e) {

			switch (e.keyCode) {

				case SWT.KEYPAD_CR:
				case SWT.CR:
					
					if(e.stateMask == SWT.NONE) {
						eventProcessGoButton();
						return;						
					} else {
						break;
					}

				default :
					break;
			}
			super.keyPressed(e);
		}
	}		
	
	
	public SnapshotObjectModelOra getModel() {
		return model;
	}


	/**
	 * Until the first successful receive there is no detail composite, so a double-click does
	 * nothing.
	 */
	private class GridViewerMouseListener extends MouseAdapter {

		public GridViewerMouseListener() {
			super();
		}

		public void mouseDown(MouseEvent e) {
			super.mouseDown(e);
			
		}

		public void mouseUp(MouseEvent e) {
						
		}

		public void mouseDoubleClick(MouseEvent e) {
			super.mouseDoubleClick(e);

			if(detailComposite!=null) {
				detailComposite.setParameter(getParameter());
				
				detailComposite.execute();
				
			}
			
			
			
		}
	}

	/**
	 * Returns the grid viewer; it is null only before the constructor has finished.
	 */
	public GridTableViewer getViewer() {
		return viewer;
	}


}
