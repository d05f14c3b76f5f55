/*
 * Shows the objects an Oracle explain plan uses and lets the user drill into them: an object grid
 * on top, and below it a grid of the chosen object's columns beside a column-distribution panel.
 * The child widgets are built lazily the first time receive gets a result with a connection key,
 * and connInfo is set just before that so the tooltip and right-click menu can check catalog
 * search rights. The explain action's result fills the object grid through receive, and column
 * queries started here return to this same object and fill the column grid. A double-click on a
 * column row sends a distribution query whose result goes to the distribution panel instead. Each
 * grid gets its headers and column filter from its content provider on the first non-null input.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoObjectBrowserAction;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.info.ConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Serves as its own mouse listener for the object grid and as the result target for both the
 * explain action and the column queries.
 */
public class ORAExplainDetailObjectsComposite extends Composite implements IExported,ISqlActionTarget,MouseListener,IExplainResultSaveComposite{
	/**
	 * Reference to this instance, handed to column queries as their result target so their results
	 * arrive in receive.
	 */
	private ORAExplainDetailObjectsComposite self = null;
	
	private ORAExplainDetailDistOfColumnComposite distComposite = null;
	private GridTableViewer objectGridViewer;
	private GridTableViewer columnGridViewer;
	
	private TableGridColumnFilter objectColumnInfo = null;
	private TableGridColumnFilter columnColumnInfo = null;
	
	/**
	 * Set in receive from the explain action; its connection key and connection are reused by
	 * every later query and in the column filter keys, so it must be set before either grid gets
	 * input.
	 */
	private IExplainSqlAction objectAction = null;
	/**
	 * Latest object result; setSelectedTable and setObjectTableNoneSelected replace its rows to
	 * change row highlighting.
	 */
	private SqlResult objectResult = null;
	private ConnectionInfo connInfo = null;
	/**
	 * Only set back to false in receive, where it must be false for the widgets to be built.
	 */
	private boolean isRefreshTable = false;
	private MouseListener refreshListener;

	/**
	 * Sets only the layout; the grids and sashes are created later in receive, once a connection
	 * is known.
	 */
	public ORAExplainDetailObjectsComposite(Composite parent, int style) {
		super(parent, style);
		this.self = this;
		
		GridLayout layout = new GridLayout(1,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 2;
		layout.marginBottom = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
	}
	
	/**
	 * Builds the object grid on top and, under it, a horizontal sash with the column grid on the
	 * left and the distribution panel on the right.
	 */
	private void createDetailObjectComposite(){
		SashForm topBottomSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		topBottomSash.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));

		createObjectGridViewer(topBottomSash);

		SashForm rightLeftSash = new SashForm(topBottomSash, SWT.HORIZONTAL | SWT.SMOOTH);
		rightLeftSash.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		
		createColumnGridViewer(rightLeftSash);

		
		createDistComposite(rightLeftSash);
		
		
		// The object grid gets 60% of the height; in the lower half the column grid gets 70% of
		// the width and the distribution panel 30%.
		topBottomSash.setWeights(new int[]{60,40});
		rightLeftSash.setWeights(new int[]{70,30});
	}
	
	/**
	 * Result를 보여줄 Table Grid Viewer 생성
	 * @param parent
	 */
	private void createObjectGridViewer(Composite parent){
		Group group = new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		group.setText(NLS_Constants.LABEL_OBJECT_TABLEVIEW);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		objectGridViewer = new GridTableViewer(group,SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(objectGridViewer);
		objectGridViewer.setContentProvider(new ObjectGridContentProvider());
		objectGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(objectGridViewer.getGrid()));

		Grid grid = objectGridViewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new AdminGridKeyListener());
		String toolTipText = NLS_Constants.TOOLTIP_DoubleClick_SearchColumns;
		// connInfo must already be set here, which receive does before calling
		// createDetailObjectComposite; the right-click hint is added only when catalog search is
		// usable.
		if(connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch()) {
			toolTipText += ("\n" + NLS_Constants.TOOLTIP_RightClick_ObjectCatalog);
		}
		grid.setToolTipText(toolTipText);

		ResourceFactory.applyGridColor(grid);
		// This instance handles the double-click and the right-click popup for the object grid.
		grid.addMouseListener(this);
	}
	
	/**
	 * Result를 보여줄 Table Grid Viewer 생성
	 * @param parent
	 */
	private void createColumnGridViewer(Composite parent){
		Group group = new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		group.setText(NLS_Constants.LABEL_COLUMNS_OF_OBJECT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		columnGridViewer = new GridTableViewer(group,SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(columnGridViewer);
		columnGridViewer.setContentProvider(new ColumnGridContentProvider());
		columnGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(columnGridViewer.getGrid()));

		Grid grid = columnGridViewer.getGrid();
		grid = columnGridViewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());
		grid.setToolTipText(NLS_Constants.TOOLTIP_DoubleClick_Search_DistributionInfo);
		// A double-click on a selected column row requests that column's distribution data for the
		// right-hand panel.
		grid.addMouseListener(new MouseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				Grid grid = (Grid)e.getSource();
				
				if(grid.getSelectionIndex() >= 0){
					HashMap paramMap = new HashMap();
					
					// Cells are found by header name, so the column grid must have OWNER,
					// TABLE_NAME and COLUMN_NAME headers.
					int ownerIx = GridUtils.getColumnIndex(grid, "OWNER");
					int tabNameIx = GridUtils.getColumnIndex(grid, "TABLE_NAME");
					int columnIx = GridUtils.getColumnIndex(grid, "COLUMN_NAME");
					
					GridItem item = grid.getItem(grid.getSelectionIndex());
					
					String owner = item.getText(ownerIx);
					String tabName = item.getText(tabNameIx);
					String colunm = item.getText(columnIx);
					// Partitioning comes from the row selected in the object grid, not the column
					// grid; for example " yes " trims and matches YES ignoring case, while no
					// selection gives null, treated as NO.
					String partitioned = getPartitioned();
					if(partitioned == null) partitioned = "NO"; 
					boolean isPartitioned = partitioned.trim().equalsIgnoreCase("YES");
					
					paramMap.put("OWNER",owner);
					paramMap.put("TABLE_NAME", tabName);
					paramMap.put("COLUMN_NAME", colunm);
					
					
					if(paramMap != null){
						PluginInstance pluginInstance = PluginInstance.getInstance();
						String connectionKey = objectAction.getConnectionKey();
						
						// Without a connection key, or with a connection whose name is missing or
						// blank, the double-click does nothing.
						if(connectionKey != null){
							ConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
							
							if(connInfo != null && connInfo.getConnName() != null && connInfo.getConnName().trim().length() > 0){
								try{
									Connection conn = objectAction.getConnection();
									IBatisSqlAction action = new  IBatisSqlAction();
									action.setConnectionKey(connectionKey);
									action.setParameterMap(paramMap);
									// The result goes to the distribution panel, so receive here
									// never sees it.
									action.setTarget(distComposite);
									action.setSqlMapSession(((ConnectionInfoORACLE)connInfo).getExplainSqlMapSession(conn));
									
									// Partitioned tables and non-partitioned tables are read with
									// different SQL map statements.
									if(isPartitioned){
										action.setSqlId("ORA.explain.sql.GetExplainDistColumnOfPartition");
									}else{
										action.setSqlId("ORA.explain.sql.GetExplainDistColumnOfNonePartition");
									}
									
									
									// Runs in the background; the outcome arrives later in the
									// target's receive, while errors raised while preparing the
									// action are shown in an error dialog.
									ThreadDispatcher.async(action, "getDistOfColumnORA");
								}catch(Exception e1){
									e1.printStackTrace();
									MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Failed_Request_Column_Distribution,
											e1);
								}
							}
						}
					}
				}
			}
			@Override
			public void mouseUp(MouseEvent e) {
				
			}
			@Override
			public void mouseDown(MouseEvent e) {
				
			}
			
		});

		ResourceFactory.applyGridColor(grid);
	}
	
	/**
	 * Returns the PARTITIONED cell of the row selected in the object grid, or null when no row is
	 * selected.
	 */
	private String getPartitioned(){
		String partitioned = null;
		Grid grid = objectGridViewer.getGrid();
		
		if(grid.getSelectionIndex() >= 0){
			int partIx = GridUtils.getColumnIndex(grid, "PARTITIONED");
			
			GridItem item = grid.getItem(grid.getSelectionIndex());
			partitioned = item.getText(partIx);
		}
		
		return partitioned;
	}
	
	private void createDistComposite(Composite parent){
		Group group = new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		group.setText(NLS_Constants.GROUP_Distribution_Column);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		// Panel that receives the distribution query results directly.
		distComposite = new ORAExplainDetailDistOfColumnComposite(group,SWT.NONE);
		distComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}
	
	private void requestObjectColumns(Grid grid){
	}
	
	/**
	 * Queries the columns of one object; explicit owner and name are used when given, otherwise
	 * they are read from the grid's selected row.
	 */
	private void requestObjectColumns(Grid grid, String owner, String tabName){
		HashMap paramMap = null;
		
		// Only when both are null does it fall back to the selection; a single null value is put
		// into the map as is.
		if(owner == null && tabName == null){
			paramMap = this.getSelectedObjectParamMap(grid,false);
		}
		else {
			paramMap = new HashMap();
			paramMap.put("__SCHEMA__", owner);
			paramMap.put("__NAME__",tabName);
		}
		
		
		
		if(paramMap != null){
			PluginInstance pluginInstance = PluginInstance.getInstance();
			String connectionKey = objectAction.getConnectionKey();
			
			if(connectionKey != null){
				ConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
				
				if(connInfo != null && connInfo.getConnName() != null && connInfo.getConnName().trim().length() > 0){
					try{
						Connection conn = objectAction.getConnection();
						IBatisSqlAction action = new  IBatisSqlAction();
						action.setConnectionKey(connectionKey);
						action.setParameterMap(paramMap);
						// Results return to this instance and are handled by the IBatisSqlAction
						// branch of receive, which fills the column grid.
						action.setTarget(self);
						action.setSqlMapSession(((ConnectionInfoORACLE)connInfo).getExplainSqlMapSession(conn));
						
						action.setSqlId("ORA.explain.sql.GetExplainColumnOfObjectData");
						
						ThreadDispatcher.async(action, "getColumnsForExplainORA");
					}catch(Exception e){
						e.printStackTrace();
						MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Failed_Request_Object_Column,
								e);
					}
				}
				
			}
		}
	}
	
	/**
	 * 현재 선택된 Oject정보를 조회할 수 있는 파라미터를 반환함.
	 * @param grid
	 * @return
	 */
	private HashMap getSelectedObjectParamMap(Grid grid, boolean isLike){
		// Always returns a map, empty when no row is selected, so callers' null checks do not stop
		// a request in that case; the isLike flag is not read.
		HashMap paramMap = new HashMap();
		
		if(grid.getSelectionIndex() >= 0){
			int ownerIx = GridUtils.getColumnIndex(grid, "OWNER");
			int tabNameIx = GridUtils.getColumnIndex(grid, "TABLE_NAME");
			
			GridItem item = grid.getItem(grid.getSelectionIndex());
			
			String owner = item.getText(ownerIx);
			String tabName = item.getText(tabNameIx);
			
			paramMap.put("__SCHEMA__", owner);
			paramMap.put("__NAME__",tabName);
		}
		
		
		return paramMap;
	}
	
	/**
	 * Highlights the object rows matching owner and name and then loads that object's columns by
	 * those explicit values.
	 */
	public void setObjectTableSelected(String owner, String name){
		if(objectGridViewer != null){
			setSelectedTable(objectGridViewer,objectResult,owner, name);
			
			this.requestObjectColumns(objectGridViewer.getGrid(), owner, name);
		}
	}
	
	/**
	 * Requires non-empty owner and name and grid headers OWNER and TABLE_NAME; otherwise it leaves
	 * the grid unchanged.
	 */
	private void setSelectedTable(GridTableViewer gridViewer, SqlResult viewerResult, String owner, String name) {
		Grid grid = gridViewer.getGrid();

		if(grid != null && owner != null && name != null && owner.length() > 0 && name.length() > 0){
			int ownerIx = GridUtils.getColumnIndex(grid, "OWNER");
			int nameIx = GridUtils.getColumnIndex(grid, "TABLE_NAME");
			
			//한 테이블이 여러번 사용될 지 모르므로 범위 찾기.
			int startIndex = -1;
			int endIndex = -1;
			
			if(ownerIx != -1 && nameIx != -1){
				// Records the first and last matching rows; with matches at rows 2 and 5, rows 2
				// through 5 are highlighted, including any rows between them that do not match.
				for (int i = 0; i < grid.getItemCount(); i++) {
					GridItem item = grid.getItem(i);
					
					if(item.getText(ownerIx).trim().equals(owner) && item.getText(nameIx).trim().equals(name)){
						if(startIndex == -1) startIndex = i;
						else endIndex = i;
					}
				}
				
				// A single match leaves endIndex at -1, so it is set to startIndex to highlight
				// just that row.
				if(startIndex != -1){
					if(endIndex == -1) endIndex = startIndex;
					
					List newRows = makeObjectSelectionRow((SqlResult)gridViewer.getInput(),startIndex,endIndex);
					
			        // The same result object is set again as input, so the content providers skip
			        // header creation because old and new input are identical.
			        viewerResult.setRows(newRows);
			        gridViewer.setInput(viewerResult);
			        // Focuses, selects and scrolls to the first matching row.
			        grid.setFocusItem(grid.getItem(startIndex));
			        grid.setSelection(startIndex);
					grid.showItem(grid.getFocusItem());
				}
			}
		}
	}
	
	/**
	 * Wraps every row in a new DSGridItemModel, giving rows in startIndex..endIndex the focus
	 * color and all others no background; passing -1 and -1 highlights nothing.
	 */
	private List makeObjectSelectionRow(SqlResult viewerResult, int startIndex, int endIndex){
		ThemeManager themeMgr = ThemeManager.getInstance();
		Color backColor = null;
		Color backColor1 = themeMgr.getGridTableViewerBackgroundColor2(); 
		themeMgr.getGridTableViewerBackgroundColor1();

		List viewerRows = viewerResult.getRows();
		ArrayList rows = new ArrayList();
		for(int i=0;i<viewerRows.size();i++){
			backColor = backColor1;
			List resultRow = (List)viewerRows.get(i);

			DSGridItemModel itemModel = new DSGridItemModel();
        	itemModel.addAll(resultRow);

        	if(i >= startIndex && i <= endIndex){
	        	//선택된 Row 선택 컬러 표시
    			backColor = themeMgr.getGridTableViewerFocusRowColor();
        	}else{
	        	//기본 배경 컬러 표시
	        	backColor = null;
			}
        	
        	itemModel.setBackground(backColor);
        	
        	
        	rows.add(itemModel);
		}
        
        return rows;
	}
	
	/**
	 * Removes all highlighting from the object grid and clears the column grid and distribution
	 * grid; nothing happens until an object result has been received.
	 */
	public void setObjectTableNoneSelected(){
		GridTableViewer viewer = objectGridViewer;
        SqlResult viewerResult = (SqlResult)objectGridViewer.getInput();
        
        if(objectResult != null){
			List newRows = makeObjectSelectionRow((SqlResult)viewer.getInput(),-1,-1);
			viewerResult.setRows(newRows);
			viewer.setInput(viewerResult);
			
			if(columnGridViewer != null) columnGridViewer.setInput(null);
			if(distComposite != null && distComposite.getDistGridViewer() != null) distComposite.getDistGridViewer().setInput(null);
        }
	}
	
	/**
	 * Object GridTableViewer Data Provider
	 */
	class ObjectGridContentProvider implements IStructuredContentProvider{
		private StructuredViewer viewer;

		public ObjectGridContentProvider(){
		}
		
		/**
		 * Creates the grid headers only once, on the first non-null input while the grid has no
		 * columns; later results with other columns keep the first headers.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput){
			
			// The viewer is taken from the first call and kept until dispose.
			if(viewer == null) viewer = (StructuredViewer)v;
			
			if(oldInput != newInput){
				ISqlResult result = (ISqlResult)newInput;
				
				if(result != null){
					Grid grid = ((GridTableViewer)viewer).getGrid(); 
					if(grid.getColumnCount() == 0){
						// Also creates objectColumnInfo, which receive packs right after setInput,
						// so this path must run first.
						setObjectGridHeader((GridTableViewer)viewer, result.getColumnsArray());
					}
				}
			}
		}
		
		public void dispose(){
            viewer = null;
		}

		@Override
		public Object[] getElements(Object parent) {
			// A null input yields null rather than an empty array.
			ISqlResult result = (ISqlResult)parent;
			
			if(result != null){
				List rows = result.getRows(); // SQL 종류에 따른 실행 결과가 담겨 있는 List
				return rows.toArray();
			}

			return null;
		}
	}
	
	/**
	 * Column GridTableViewer Data Provider
	 */
	class ColumnGridContentProvider implements IStructuredContentProvider{
		private StructuredViewer viewer;

		public ColumnGridContentProvider(){
		}
		
		/**
		 * Same header rule as the object grid, building columnColumnInfo for the column grid
		 * instead.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput){
			
			if(viewer == null) viewer = (StructuredViewer)v;
			
			if(oldInput != newInput){
				ISqlResult result = (ISqlResult)newInput;
				
				if(result != null){
					Grid grid = ((GridTableViewer)viewer).getGrid(); 
					if(grid.getColumnCount() == 0){
						setColumnGridHeader((GridTableViewer)viewer, result.getColumnsArray());
					}
				}
			}
		}
		
		public void dispose(){
            viewer = null;
		}

		@Override
		public Object[] getElements(Object parent) {
			ISqlResult result = (ISqlResult)parent;
			
			if(result != null){
				List rows = result.getRows(); // SQL 종류에 따른 실행 결과가 담겨 있는 List
				return rows.toArray();
			}

			return null;
		}
	}

	@Override
	public String getSaveTitle() {
		// Title under which the two grids are saved with the explain results.
		return "Used Objects";
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		// Insertion order is kept, so the object grid is saved before the column grid; a grid not
		// yet built is left out.
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		
		//Object Table View
		if(objectGridViewer != null){
			saveData.put("Objects(Table/View)", objectGridViewer);
		}
		
		//Object Columns View
		if(columnGridViewer != null){
			saveData.put("Columns of Object", columnGridViewer);
		}
		
		
		return saveData;
	}

	/**
	 * Removing first keeps a listener from being registered twice; before the grids exist the
	 * exception is caught and the call has no effect.
	 */
	public void addSelectionListener(SelectionListener listener){
		try{objectGridViewer.getGrid().removeSelectionListener(listener);}catch(Exception e){}
		try{objectGridViewer.getGrid().addSelectionListener(listener);}catch(Exception e){}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		Grid grid = (Grid)e.getSource();
		
		requestObjectColumns(grid);
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
		
		// Handles right-clicks below the header row by showing the grid's popup menu, creating it
		// once when catalog search is usable.
		if(e.getSource() instanceof Grid){
			final Grid grid = (Grid)e.getSource();
	        if  (e.button == 3){
	        	// Parsed as (header visible and click below header) or header hidden, so clicks on
	        	// the header itself never open the menu.
	        	if (grid.getHeaderVisible() && e.y > grid.getHeaderHeight()  || !grid.getHeaderVisible() ){
	        		Menu popup = grid.getMenu();
	        		// An existing menu is reused; if none exists and catalog search is not usable,
	        		// nothing is shown.
	        		if(popup != null && !popup.isDisposed() || ! connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch() ){
	        			// without catalog search there may be no menu to show
	        			if(popup != null && !popup.isDisposed()) popup.setVisible (true);
	        		} else {
	        			// The new menu is attached to the grid below, so later right-clicks take
	        			// the reuse path above.
	        			popup = new Menu(grid.getShell(), SWT.POP_UP);
	        			MenuItem menuItem = null;
		        		menuItem = new MenuItem (popup, SWT.PUSH);
		        	     menuItem.setText(NLS_Constants.TOOLTIP_OBJECT_BROWSER);
		        	     menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/ObjectBrowser_16.png"));
		        	     menuItem.addSelectionListener(new SelectionAdapter() {
		        				@Override
		        				public void widgetSelected(SelectionEvent e) {
		        					super.widgetSelected(e);
		        					PluginInstance pluginInstance = PluginInstance.getInstance();
		        					String connectionKey = objectAction.getConnectionKey();
		        					
		        					pluginInstance.getConnectionInfo(connectionKey);
		        					GotoObjectBrowserAction action = new GotoObjectBrowserAction();
		        					action.setConnectionKey(connectionKey);
		        					// Opens the object browser's table page for the owner and
		        					// table name of the row selected in the object grid.
		        					action.setParamMap(getSelectedObjectParamMap(grid,true));
		        					action.setMenuId("ORA.catalog.object.Table");
		        					action.run();
		        			     }
		        			});
		        	     grid.setMenu (popup);
		        	     popup.setVisible (true);
	        		}
	        	}
	        }
		}
		
		
	}

	
	/**
	 * Explain 요청 후에 Statement에 대한 상세 정보를 보여줌.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void receive(ISqlAction action, Object object) {
		// Handles both the explain result and the column query result, told apart by the type of
		// action that produced them.
		PluginInstance pluginInstance = PluginInstance.getInstance();
		String connectionKey = action.getConnectionKey();
		
		if(connectionKey != null){
			// The widgets are built only when they don't exist yet or were disposed, so repeated
			// results reuse the same grids.
			if(!isRefreshTable && (objectGridViewer == null || objectGridViewer.getGrid().isDisposed())){
				connInfo = pluginInstance.getConnectionInfo(connectionKey);
				createDetailObjectComposite();
			}
			isRefreshTable = false;
			
			boolean isPack = false;
			if(action instanceof ExplainSqlActionORACLE){
				objectAction = (IExplainSqlAction) action;
				
				if(object instanceof ExplainSqlResultORA){
					// On an exception or missing rows the result is nulled, so the grid below
					// receives null input and is emptied.
					objectResult = ((ExplainSqlResultORA)object).getObjectResult();
					if(objectResult != null){
						//Exception ocurr.
						if(objectResult.isException()){
							MessageDialog.openError(this.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Object_Info,
									objectResult.getException());
							objectResult = null;
						}
						else if(objectResult.getRows() == null){
							pluginInstance.setErrorMessage(NLS_Constants.PROGRESS_ExplainDetail_2);
							objectResult = null;
						}
						else{
							pluginInstance.setMessage(NLS_Constants.LABEL_COMPLETED);
						}
						
						if(objectGridViewer != null){
							if(objectResult != null){
								isPack = true;
								if(objectResult.getRows() != null && objectResult.getRows().size() > 0){
									List rows = objectResult.getRows();
									
									// Each row list is replaced in place by a DSGridItemModel,
									// changing objectResult's own rows before they are shown.
									for(int i=0;i<rows.size();i++){
										List row = (List)rows.get(i);
										DSGridItemModel itemModel = new DSGridItemModel();
										itemModel.addAll(row);
										
										rows.set(i, itemModel);
									}
								}
							}
							
							objectGridViewer.setInput(objectResult);
							// Packing happens only for a non-null result, after setInput has
							// created objectColumnInfo through the content provider.
							if(isPack) objectColumnInfo.pack(objectGridViewer.getGrid());
						}
					}
				}else{
					// A result of any other type clears the object grid.
					if(objectGridViewer != null) objectGridViewer.setInput(null);
				}
			} else if(action instanceof IBatisSqlAction){
				// Column query results follow the same rules: an exception shows a dialog, missing
				// rows set an error message, and both clear the column grid.
				if(object != null && object instanceof SqlResult){
					SqlResult result = (SqlResult)object;

					//Exception ocurr.
					if(result.isException()){
						MessageDialog.openError(this.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Object_Column,
								result.getException());
						result = null;
					}
					else if(result.getRows() == null){
						pluginInstance.setErrorMessage(NLS_Constants.PROGRESS_ExplainDetailObjectsComposite_1);
						result = null;
					}
					else{
						// A successful result clears any earlier error message.
						pluginInstance.setErrorMessage("");
					}
					
					if(columnGridViewer != null){
						if(result != null) isPack = true;
						columnGridViewer.setInput(result);
						if(isPack) columnColumnInfo.pack(columnGridViewer.getGrid());
					}
				}else{
					if(columnGridViewer != null) columnGridViewer.setInput(null);
				}
			}

		}
	}
	
	/**
	 * Table Header 설정 
	 * 
	 * ColumnFilter 정보를 갱신함.
	 * 
	 * 
	 * @param viewer
	 * @param header
	 */
	private void setObjectGridHeader(GridTableViewer viewer, String header[]){
		// Adds one movable left-aligned column per header name, then links the column filter to
		// key, sort and move events.
		Grid grid = viewer.getGrid();
        
        for(int i=0; i<header.length;i++){
        	GridColumn column = new GridColumn(grid, SWT.LEFT);
        	
        	column.setText(header[i]);
        	column.setMoveable(true);
        	column.setHeaderRenderer(new DSGridHeaderRenderer());
        	column.setCellRenderer(new DSGridCellRenderer());
        }
        
        PluginInstance.getInstance();
        String connectionKey = objectAction.getConnectionKey();
        // The filter key combines the connection key with a fixed suffix, so filter settings are
        // kept per connection and separately from the column grid's.
        objectColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey+"ORAExplainObjectList", grid);
        
        objectColumnInfo.apply(grid);

        grid.addListener(SWT.KeyUp, objectColumnInfo);

        // add listeners for dynamic sort functionality
        GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false, objectColumnInfo);
        // Header mouse events drive the grid's dynamic sorting through the shared filter.
        grid.addListener(SWT.MouseUp, listener);
        grid.addListener(SWT.MouseDown, listener);

        // add listeners for moved columns
        GridColumn[] columns = grid.getColumns();
        for (int i = 0; i < columns.length; i++) {
        	columns[i].addListener(SWT.Move, objectColumnInfo);
        }
	}
	
	/**
	 * Same setup as the object grid headers, with its own filter key suffix and columnColumnInfo.
	 */
	private void setColumnGridHeader(GridTableViewer viewer, String header[]){
		Grid grid = viewer.getGrid();
        
        for(int i=0; i<header.length;i++){
        	GridColumn column = new GridColumn(grid, SWT.LEFT);
        	
        	column.setText(header[i]);
        	column.setMoveable(true);
        	column.setHeaderRenderer(new DSGridHeaderRenderer());
        	column.setCellRenderer(new DSGridCellRenderer());
        }
        
        PluginInstance.getInstance();
        String connectionKey = objectAction.getConnectionKey();
        columnColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey+"ORAExplainObjectColumnList", grid);
        columnColumnInfo.apply(grid);
        

        grid.addListener(SWT.KeyUp, columnColumnInfo);

        // add listeners for dynamic sort functionality
        GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false, columnColumnInfo);
        grid.addListener(SWT.MouseUp, listener);
        grid.addListener(SWT.MouseDown, listener);

        // add listeners for moved columns
        GridColumn[] columns = grid.getColumns();
        for (int i = 0; i < columns.length; i++) {
        	columns[i].addListener(SWT.Move, columnColumnInfo);
        }
	}
}
