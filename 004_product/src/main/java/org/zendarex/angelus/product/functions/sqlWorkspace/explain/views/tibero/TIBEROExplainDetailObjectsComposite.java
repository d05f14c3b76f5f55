/*
 * Shows the objects used by a Tibero explain plan in a top grid, the columns of a chosen object in
 * a lower-left grid and the value distribution of a chosen column in a lower-right panel. After
 * construction only the layout exists. The first receive call that carries a connection key stores
 * the connection info and builds the widgets, and later receive calls fill the grids. The explain
 * action handed to receive is kept in objectAction, and the header setup and every follow-up query
 * read their connection key from it, so an explain result must arrive before any other call.
 * Follow-up queries run asynchronously through IBatisSqlAction: the column query targets this
 * composite and comes back through receive, while the distribution query targets the distribution
 * panel.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoObjectBrowserAction;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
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
 * 테이블정보/컬럼정보
 */
public class TIBEROExplainDetailObjectsComposite extends Composite implements IExported, ISqlActionTarget, MouseListener, IExplainResultSaveComposite {

    private TIBEROExplainDetailObjectsComposite self = null;
    
    /**
     * Lower-right distribution panel, created in createDistComposite; the column grid's
     * double-click handler makes it the target of the distribution query, so that result never
     * passes through this class's receive.
     */
    private TIBEROExplainDetailDistOfColumnComposite distComposite = null;
    
    /**
     * Both viewers stay null until receive builds the detail widgets, which is why most public
     * methods test objectGridViewer for null before touching the grids.
     */
    private GridTableViewer objectGridViewer;
    private GridTableViewer columnGridViewer;
    
    /**
     * Column filters are obtained when the grid headers are built; receive calls pack on them
     * after setting input, which works because setInput has already triggered header creation
     * through the content provider.
     */
    private TableGridColumnFilter objectColumnInfo = null;
    private TableGridColumnFilter columnColumnInfo = null;
    
    /**
     * Last ExplainSqlActionTIBERO received; it supplies the connection key and JDBC connection for
     * the column, distribution and object-browser requests, and must be set before any grid header
     * is built.
     */
    private IExplainSqlAction objectAction = null;
    /**
     * Object rows of the latest explain result; set to null when the result carries an exception
     * or no rows, and its row list is rewritten whenever a table is highlighted.
     */
    private SqlResult objectResult = null;
    
    /**
     * Filled by receive just before the widgets are created, because createObjectGridViewer and
     * mouseDown read its catalog authorisation.
     */
    private ConnectionInfo connInfo = null;

    /**
     * When true, receive skips the widget-creation check for one call; every receive with a
     * connection key sets it back to false.
     */
    private boolean isRefreshTable = false;

    private MouseListener refreshListener;
    
    /**
     * Composite 생성자
     * @param parent
     * @param style
     */
    public TIBEROExplainDetailObjectsComposite(Composite parent, int style) {
        // Only the layout is set here; child widgets are built later by receive, once connInfo is
        // known.
        super(parent, style);
        self = this;
        // One column with no horizontal spacing or outer margins, so the single sash created later
        // fills the whole composite.
        GridLayout layout = new GridLayout(1,false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 2;
        layout.marginTop = 2;
        layout.marginBottom = 1;
        layout.marginLeft = 1;
        layout.marginRight = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
    }

    /**
     * 실행 계획 상세 composite 생성
     */
    private void createDetailObjectComposite(){
    	// Vertical sash: the object grid on top, and below it a horizontal sash that holds the
    	// column grid and the distribution panel.
    	SashForm topBottomSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		topBottomSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		//Object
		createObjectGridViewer(topBottomSash);
		
		SashForm rightLeftSash = new SashForm(topBottomSash, SWT.HORIZONTAL | SWT.SMOOTH);
		rightLeftSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//Columns Of Object
		createColumnGridViewer(rightLeftSash);
		
		//DistComposite
		createDistComposite(rightLeftSash);	
    	
		// Each weights array needs exactly one entry per sash child, in creation order: 60/40
		// splits the height between the objects and the lower pair, and 70/30 splits the width
		// between columns and distribution.
		topBottomSash.setWeights(new int[] { 60, 40 });
		rightLeftSash.setWeights(new int[] { 70, 30 });
    }
    
    /**
     * Object 그리드
     * @param parent
     */
    private void createObjectGridViewer(Composite parent) {
    	Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        GridLayout gridLayout = new GridLayout(1,false);
		
		group.setLayout(gridLayout);		
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        group.setText(NLS_Constants.LABEL_OBJECT_TABLEVIEW);
        ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		// Multi-row selection with scrollbars; the grid inside is set up below through getGrid.
		objectGridViewer = new GridTableViewer(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(objectGridViewer);
		
		// The content provider builds the column headers the first time a non-null result is set
		// as input.
		objectGridViewer.setContentProvider(new ObjectGridContentProvider());
	    objectGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(objectGridViewer.getGrid()));
	    Grid grid = objectGridViewer.getGrid();
	    grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new AdminGridKeyListener());
		
		// The right-click hint is added only when catalog search is allowed for the connection,
		// matching the condition under which mouseDown builds the popup menu; connInfo must
		// already be non-null here.
		String toolTipText = NLS_Constants.TOOLTIP_DoubleClick_SearchColumns;
        if(connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch()){
        	toolTipText += "\n" + NLS_Constants.TOOLTIP_RightClick_ObjectCatalog;
        }
        grid.setToolTipText(toolTipText);
		
		ResourceFactory.applyGridColor(grid);
		
		// This composite handles the object grid's double-click and right-click events itself.
		grid.addMouseListener(this);
    }
    
    /**
     * Column 그리드
     * @param parent
     */
    private void createColumnGridViewer(Composite parent) {
    	Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        GridLayout gridLayout = new GridLayout(1,false);
		
		group.setLayout(gridLayout);		
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        group.setText(NLS_Constants.LABEL_COLUMNS_OF_OBJECT);
        ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
        
		columnGridViewer = new GridTableViewer(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(columnGridViewer);
		
		columnGridViewer.setContentProvider(new ColumnGridContentProvider());
	    columnGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(columnGridViewer.getGrid()));
	    Grid grid = columnGridViewer.getGrid();
	    grid = columnGridViewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());
		// Unlike the object grid, the column grid uses an anonymous listener that reacts only to
		// double-click.
		grid.setToolTipText(NLS_Constants.TOOLTIP_DoubleClick_Search_DistributionInfo);
		
		grid.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
			}	
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
	            // Builds OWNER, TABLE_NAME and COLUMN_NAME parameters from the selected column row
	            // and starts the distribution query; nothing happens when no row is selected.
	            Grid grid = (Grid) e.getSource();
	            
	            if (grid.getSelectionIndex() >= 0) {
		            
		            HashMap paramMap = new HashMap();
		            
		    		int ownerIx = GridUtils.getColumnIndex(grid, "OWNER");
		    		int tabNameIx = GridUtils.getColumnIndex(grid, "TABLE_NAME");
		    		int columnIx = GridUtils.getColumnIndex(grid, "COLUMN_NAME");
		    		
		    		GridItem item = grid.getItem(grid.getSelectionIndex());
		    		
		    		String owner = item.getText(ownerIx);
		    		String tabName = item.getText(tabNameIx);
		    		String colunm = item.getText(columnIx);
		    		// The PARTITIONED flag comes from the object grid's selected row, not from the
		    		// column grid; with no object row selected it is null and is treated as "NO".
		    		String partitioned = getPartitioned();
		    		
		            if (partitioned == null){
		            	partitioned = "NO";
		            }
		            // Trimmed and case-insensitive, so a cell holding "yes " counts as
		            // partitioned.
		            boolean isPartitioned = partitioned.trim().equalsIgnoreCase("YES");
		            
		    		paramMap.put("OWNER", owner);
		    		paramMap.put("TABLE_NAME", tabName);
		    		paramMap.put("COLUMN_NAME", colunm);
		    		
		    		if(paramMap != null){
		    			PluginInstance pluginInstance = PluginInstance.getInstance();
			    		String connectionKey = objectAction.getConnectionKey();
			    		if (connectionKey != null)
			            {
			    			// This local connection info comes from the plugin registry by key and
			    			// hides the field of the same name; the query only runs for a
			    			// connection with a non-blank name.
			    			ConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			    			if(connInfo != null){
				    			if(connInfo.getConnName() != null && connInfo.getConnName().trim().length() > 0){
				    				try{
				    					 Connection conn = objectAction.getConnection();
				    					 IBatisSqlAction action = new IBatisSqlAction();
				    					 action.setConnectionKey(connectionKey);
				    					 action.setParameterMap(paramMap);
				    					 action.setTarget(distComposite);
				    					 // The cast assumes a Tibero connection; any exception
				    					 // thrown while the request is prepared, the cast
				    					 // included, ends in the error dialog below.
				    					 action.setSqlMapSession(((ConnectionInfoTIBERO)connInfo).getExplainSqlMapSession(conn));
				    					 if(isPartitioned){
				    						 action.setSqlId("TIBERO.explain.sql.GetExplainDistColumn");
				    					 }
				    					 else{
				    						 action.setSqlId("TIBERO.explain.sql.GetExplainDistColumn"); 
				    					 }
				    					 // The query runs off the UI thread, and its result is
				    					 // delivered to distComposite, the action's target.
				    					 ThreadDispatcher.async(action, "getDistOfColumnORA");
				    				}
				    				catch(Exception e1){
				    					e1.printStackTrace();
				    					MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), 
				    							NLS_Constants.DIALOG_Internal_Error, 
									        	NLS_Constants.MESSAGE_Failed_Request_Column_Distribution, 
									        	e1);
				    				}
				    			}
			    			}
			            }
		    		}
	            }
			}
		});
		
		ResourceFactory.applyGridColor(grid);
		
    }
    /**
     * Returns the PARTITIONED cell text of the object grid's selected row, or null when no row is
     * selected.
     */
    private String getPartitioned(){
    	String partitioned = null;
        Grid grid = objectGridViewer.getGrid();
        if (grid.getSelectionIndex() >= 0) {
    		int partIx = GridUtils.getColumnIndex(grid, "PARTITIONED");
    		GridItem item = grid.getItem(grid.getSelectionIndex());
    		partitioned = item.getText(partIx);
        }
        return partitioned;
    }
    /**
     * 컬럼 분포 composite 생성
     * @param parent
     */
    private void createDistComposite(Composite parent) {
        // Wraps the distribution panel in a titled group that fills the right-hand part of the
        // lower sash.
        Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        GridLayout gridLayout = new GridLayout(1,false);
		
		group.setLayout(gridLayout);		
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        group.setText(NLS_Constants.GROUP_Distribution_Column);
        ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
        
        distComposite = new TIBEROExplainDetailDistOfColumnComposite(group, SWT.NONE);
        distComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }
    
	/**
	 * Object 그리드 더블클릭 시 호출되며 아무 작업도 하지 않음
	 */
	private void requestObjectColumns(Grid grid){
		
	}
    
    /**
     * 선택한 object의 컬럼정보 요청
     * @param grid
     */
    private void requestObjectColumns(Grid grid, String owner, String tabName){
    	HashMap paramMap = null;
    	if(owner == null && tabName == null){
    		paramMap = getSelectedObjectParamMap(grid, false);
    	}
    	else{
    		paramMap = new HashMap();
    		// The parameter keys are __SCHEMA__ and __NAME__, the same keys
    		// getSelectedObjectParamMap fills from a grid row.
    		paramMap.put("__SCHEMA__",owner);
			paramMap.put("__NAME__",tabName);
    	}
		if(paramMap != null){
			PluginInstance pluginInstance = PluginInstance.getInstance();
    		String connectionKey = objectAction.getConnectionKey();
    		if (connectionKey != null)
            {
    			ConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
    			if(connInfo != null){
	    			if(connInfo.getConnName() != null && connInfo.getConnName().trim().length() > 0){
	    				try{
	    					 Connection conn = objectAction.getConnection();
	    					 IBatisSqlAction action = new IBatisSqlAction();
	    					 action.setConnectionKey(connectionKey);
	    					 action.setParameterMap(paramMap);
	    					 // The target is this composite, so the column rows come back through
	    					 // the IBatisSqlAction branch of receive.
	    					 action.setTarget(this);
	    					 action.setSqlMapSession(((ConnectionInfoTIBERO)connInfo).getExplainSqlMapSession(conn));
	    					 action.setSqlId("TIBERO.explain.sql.GetExplainColumnOfObjectData");
	    					 ThreadDispatcher.async(action, "getColumnsForExplainORA");
	    				}
	    				catch(Exception e){
	    					e.printStackTrace();
	    					MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), 
	    							NLS_Constants.DIALOG_Internal_Error, 
						        	NLS_Constants.MESSAGE_Failed_Request_Object_Column, 
						        	e);
	    				}
	    			}
    			}
            }
		}
    }
    
    /**
     * 선택한 object의 파라미터 맵 취득
     * @param grid
     * @return
     */
    private HashMap getSelectedObjectParamMap(Grid grid, boolean isLike){
    	
    	HashMap paramMap = new HashMap();
    	if (grid.getSelectionIndex() >= 0) {
    		int ownerIx = GridUtils.getColumnIndex(grid, "OWNER");
    		int tabNameIx = GridUtils.getColumnIndex(grid, "TABLE_NAME");
    		
    		GridItem item = grid.getItem(grid.getSelectionIndex());
    		
    		String owner = item.getText(ownerIx);
    		String tabName = item.getText(tabNameIx);
    		
    		paramMap.put("__SCHEMA__",owner);
			paramMap.put("__NAME__",tabName);
    	}
    	return paramMap;
    }
   
    /**
     * Object 그리드 지정된 테이블에 선택된 위치로 변경
     * @param owner
     * @param name
     */
    public void setObjectTableSelected(String owner, String name) {
    	if(objectGridViewer != null){
    		setSelectedTable(objectGridViewer, objectResult, owner, name);
    		//Object에 속한 컬럼정보 요청
            requestObjectColumns(objectGridViewer.getGrid(), owner, name);
    	}
    }
    
    /**
     * 선택한 테이블 처리
     * @param gridViewer
     * @param owner
     * @param name
     */
    
    private void setSelectedTable(GridTableViewer gridViewer,SqlResult viewerResult, String owner, String name ){
    	
    	Grid grid = gridViewer.getGrid();
    	if(grid == null || owner == null || name == null || owner.length() <= 0 || name.length() <= 0){
    		return;
    	}
		int ownerIx = GridUtils.getColumnIndex(grid, "OWNER");
		int nameIx = GridUtils.getColumnIndex(grid, "TABLE_NAME");
		
		int startIndex = -1;
		int endIndex = -1;
		
		if( ownerIx != -1 && nameIx != -1 ){
			for( int i = 0; i < grid.getItemCount(); i++ ){
				
				GridItem item = grid.getItem(i);
				if(item.getText(ownerIx).trim().equals(owner) && item.getText(nameIx).trim().equals(name)){
					if(startIndex == -1){
						startIndex = i;
					}
					else{
						endIndex = i;
					}
				}
			}
			if(startIndex != -1){
				
				// With a single match, for example at row 3, the span collapses to that row alone.
				if(endIndex == -1){
					endIndex = startIndex;
				}
				
			
				// The rows are rebuilt from the viewer's current input and written into the passed
				// result. Because receive sets objectResult itself as input, the same object is
				// set again, and the content provider does not rebuild the headers.
				List newRows = makeObjectSelectionRow( (SqlResult)gridViewer.getInput(), startIndex, endIndex );
				viewerResult.setRows( newRows );
	        	gridViewer.setInput( viewerResult );
	        	
	        	// Focuses and selects the first highlighted row and scrolls it into view.
	        	grid.setFocusItem( grid.getItem(startIndex) );
				grid.setSelection( startIndex );
			    grid.showItem( grid.getFocusItem() );
			} 
		}
    	
    }
    
    /**
     * 지정된 범위의 행만 포커스 배경색으로, 나머지는 디폴트 배경으로 행 목록 생성
     * @param viewerResult
     * @param startIndex
     * @param endIndex
     * @return
     */
    
    private List makeObjectSelectionRow(SqlResult viewerResult, int startIndex, int endIndex ){
    	ThemeManager themeMgr = ThemeManager.getInstance();
    	Color backColor1 = themeMgr.getGridTableViewerBackgroundColor2();
    	themeMgr.getGridTableViewerBackgroundColor1();
    	
        List viewerRows = viewerResult.getRows();
        ArrayList rows = new java.util.ArrayList();
    	for (int i=0;i<viewerRows.size();i++) {
        	Color backColor = backColor1;
            List resultRow = (List)viewerRows.get(i);
            DSGridItemModel itemModel = new DSGridItemModel();
            itemModel.addAll(resultRow);
            if( i >= startIndex && i <= endIndex ){
            	backColor = themeMgr.getGridTableViewerFocusRowColor();
            	
            }
            else{
            	backColor = null;
            }
            itemModel.setBackground(backColor);
            rows.add(itemModel);
        }
        return rows;
    }
    
    /**
     * Removes all highlighting and empties the column grid and the distribution grid.
     * objectGridViewer is dereferenced before any check, so the widgets must already exist;
     * nothing changes while objectResult is null.
     */
    public void setObjectTableNoneSelected(){
    	GridTableViewer viewer = objectGridViewer;
    	SqlResult viewerResult = (SqlResult)objectGridViewer.getInput();
    	if( objectResult != null ){
    		List newRows = makeObjectSelectionRow( (SqlResult)viewer.getInput(), -1, -1 );
        	viewerResult.setRows( newRows );
        	viewer.setInput( viewerResult ); 
        	if(columnGridViewer != null){
        		columnGridViewer.setInput(null);
        	}
        	if(distComposite != null){
        		if(distComposite.getDistGridViewer() != null){
        			distComposite.getDistGridViewer().setInput(null);
        		}
        	}
    	}
    	
    }

	/* (non-Javadoc)
	 * @see org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite#getSaveTitle()
	 */
	public String getSaveTitle() {
		// Title under which these grids are exported.
		return "Used Objects";
	}

	/* (non-Javadoc)
	 * @see org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite#getSaveData()
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		// Insertion order keeps the objects sheet before the columns sheet; only viewers that have
		// been created are included.
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if(objectGridViewer != null){
			saveData.put("Objects(Table/View)", objectGridViewer);
		}
		if(columnGridViewer != null){
			saveData.put("Columns of Object", columnGridViewer);
		}
		return saveData;
	}
	
	/**
	 * 오브젝트 리스트에 테이블 선택리스너 추가
	 * @param listener
	 */
	
	public void addSelectionListener( SelectionListener listener ){
		
		// Removing the listener first keeps repeated calls from registering it twice. Exceptions
		// are swallowed, so before the widgets exist, when objectGridViewer is null, the call does
		// nothing.
		try{
			objectGridViewer.getGrid().removeSelectionListener( listener );
		}catch(Exception e){
			
		}
		try{
			objectGridViewer.getGrid().addSelectionListener( listener );
		}catch(Exception e){
			
		}
	}
    
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
	 */
    public void mouseDoubleClick(MouseEvent e) {
        // Hands the object grid to the single-argument requestObjectColumns; in the shown code,
        // column rows for an object are requested through setObjectTableSelected.
        Grid grid = (Grid) e.getSource();
        
        requestObjectColumns(grid);
    }
    
    public void mouseDown(MouseEvent e) {
        if (e.getSource() instanceof Grid) {
        	
        	Grid grid = (Grid) e.getSource();
    		// Reacts only to the right button (3), and only below the header row when the header
    		// is shown.
    		if (e.button == 3 && ((grid.getHeaderVisible()&&e.y>grid.getHeaderHeight())||(!grid.getHeaderVisible()))) {
    			Menu popup = grid.getMenu();
    			// An existing menu is reopened. When there is no menu and catalog search is not
    			// allowed, nothing appears; otherwise a menu is built once and attached to the
    			// grid so later right-clicks reuse it.
    			if(popup != null && !popup.isDisposed()
    					|| !connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch()){
    				if(popup != null && !popup.isDisposed()){
    					popup.setVisible(true);
    				}
    			}
    			else{
    				//pop-up menu 설정
    				popup = new Menu(grid.getShell(), SWT.POP_UP);
    				final MenuItem menuItem = new MenuItem(popup, SWT.POP_UP);
    				menuItem.setText(NLS_Constants.TOOLTIP_OBJECT_BROWSER);
    				
    				menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/ObjectBrowser_16.png"));
    				
    				menuItem.addSelectionListener(new SelectionAdapter() {
    					public void widgetSelected(SelectionEvent e) {
    						super.widgetSelected(e);
    						
    						PluginInstance pluginInstance = PluginInstance.getInstance();

    			    		String connectionKey = objectAction.getConnectionKey();
    			    		pluginInstance.getConnectionInfo(connectionKey);
    			    		GotoObjectBrowserAction action = new GotoObjectBrowserAction();
    				        action.setConnectionKey(connectionKey);
    				        // Opens the object browser on the selected row's owner and table,
    				        // using the menu id below.
    				        action.setParamMap(getSelectedObjectParamMap(grid, true));
    				        action.setMenuId("ORA.catalog.object.Table");
							action.run();
    					}
    				});
    				
    				grid.setMenu(popup);
    				popup.setVisible(true);
    			}
        	}
        }
    }
    
    public void mouseUp(MouseEvent e) {
    }
    
	/**
	 * Dispatches on the action type. An ExplainSqlActionTIBERO delivers the object list, and an
	 * IBatisSqlAction delivers the columns requested by requestObjectColumns. Calls without a
	 * connection key are ignored.
	 */
	public void receive(ISqlAction action, Object object) {
		
		PluginInstance pluginInstance = PluginInstance.getInstance();
		
		String connectionKey = action.getConnectionKey();
		if (connectionKey != null)
        {
			//상세 composite가 없으면 생성
			if(!isRefreshTable && (objectGridViewer == null || objectGridViewer.getGrid().isDisposed())){
				connInfo = pluginInstance.getConnectionInfo(connectionKey);
				createDetailObjectComposite();
			}
			
			isRefreshTable = false;
			
			boolean isPack = false;
			if(action instanceof ExplainSqlActionTIBERO ){
				// Stored before setInput, because header creation inside setInput reads the
				// connection key from objectAction.
				objectAction = (IExplainSqlAction)action;
				if(object instanceof ExplainSqlResultTIBERO){
					objectResult = ((ExplainSqlResultTIBERO)object).getObjectResult();
					
					if ( objectResult != null)
			        {
			            // An exception result shows a dialog and a missing row list shows an error
			            // message; both leave objectResult null, so the grid input is cleared
			            // below.
			            if (objectResult.isException())
			            {
			            	MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Object_Info, objectResult.getException());
			                objectResult = null;
			            }
			            else if (objectResult.getRows() == null)
			            {
			            	pluginInstance.setErrorMessage(NLS_Constants.PROGRESS_ExplainDetail_2);
		            		objectResult = null;
			            }
			            else{
			            	pluginInstance.setMessage(NLS_Constants.LABEL_COMPLETED);
			            }
			            
			            if ( objectGridViewer != null ) {
			            	if(objectResult != null){
		            			isPack = true;
			            		// Each raw row list is replaced in place by an item model carrying
			            		// the same values, so the stored objectResult holds item models
			            		// from here on.
			            		if(objectResult.getRows() != null && objectResult.getRows().size() > 0){
			            		List rows = objectResult.getRows();
			    		        for (int i=0;i<rows.size();i++) {
			    		            List row = (List)rows.get(i);
			    		            DSGridItemModel itemModel = new DSGridItemModel();
			    		            itemModel.addAll(row);
			    		            rows.set(i, itemModel);
			    		        }
			            		}
			            	}
			            	// On the first non-null input the content provider builds the headers
			            	// and the filter, and pack then sizes the columns; pack is skipped
			            	// when the input is null.
			            	objectGridViewer.setInput( objectResult );
			            	if(isPack){
				            	objectColumnInfo.pack(objectGridViewer.getGrid());
				            }
		            	}
			        }
				}
				else{
			    	// An explain result of any other type empties the object grid.
			    	if ( objectGridViewer != null ) {
			    		objectGridViewer.setInput( null );
			    	}
		    	}
			}
			else if ( action instanceof IBatisSqlAction )
	        {
		        if (object != null && object instanceof SqlResult)
		        {
		            SqlResult result = (SqlResult) object;
		
		           if (result.isException())
		            {
		            	// Same rules as for the object list: an exception or a missing row list
		            	// clears the column grid, and a good result clears the status error
		            	// message.
		            	MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Object_Column, result.getException());
			            
		                result = null;
		            }
		            else if (result.getRows() == null)
		            {
		            	pluginInstance.setErrorMessage(NLS_Constants.PROGRESS_ExplainDetailObjectsComposite_1);
		            	result = null;
		            }
		            else{
		            	pluginInstance.setErrorMessage("");
		            }
		           	if ( columnGridViewer != null ) {
		           		if(result != null){
		            		isPack = true;
		        		}
		           		// A null result empties the grid; a non-null result is shown and its
		           		// columns are packed.
		           		columnGridViewer.setInput( result );
		           		if(isPack){
			            	columnColumnInfo.pack(columnGridViewer.getGrid());
			            }
		           	}
		        }
		        else{
			        if ( columnGridViewer != null ) {
			        	columnGridViewer.setInput( null );
			        }
		        }
	        }
        }
		
	}	
	
	/**
	 * Object 그리드 헤더 설정
	 * @param viewer
	 * @param header
	 */
	private void setObjectGridHeader(final GridTableViewer viewer, String[] header) {
	    // Adds one left-aligned, movable column per header name with the custom renderers.
	    Grid grid = viewer.getGrid();
	    
	    for (int i = 0; i < header.length; i++) {
	        GridColumn column = new GridColumn(grid, SWT.LEFT);
	        column.setText(header[i]);
	        column.setMoveable(true);
	        column.setHeaderRenderer(new DSGridHeaderRenderer());
	        column.setCellRenderer(new DSGridCellRenderer());
	    }
	    PluginInstance.getInstance();
	    String connectionKey = objectAction.getConnectionKey();
	    
	    // The filter is looked up by connection key plus a fixed suffix, so column layout settings
	    // are kept per connection.
	    objectColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + "ORAExplainObjectList", grid);
	    objectColumnInfo.apply(grid);
	    grid.addListener(SWT.KeyUp, objectColumnInfo);
	    
	    // Header clicks, key presses and column moves are routed to the filter so that it tracks
	    // the grid's column state.
	    GridHeaderEventListener listener = new GridHeaderEventListener(viewer,SWT.DOWN,false,objectColumnInfo);
	    grid.addListener(SWT.MouseUp, listener);
	    grid.addListener(SWT.MouseDown, listener);
	    
	    GridColumn[] columns = grid.getColumns();
	    for ( int i = 0; i < columns.length; i ++){
	    	columns[i].addListener(SWT.Move, objectColumnInfo);
	    }
    }
	
	/**
	 * Column 그리드 헤더 설정
	 * @param viewer
	 * @param header
	 */
	private void setColumnGridHeader(final GridTableViewer viewer, String[] header) {
	    // Works like setObjectGridHeader but for the column grid, with its own filter key suffix.
	    Grid grid = viewer.getGrid();
	    
	    for (int i = 0; i < header.length; i++) {
	        GridColumn column = new GridColumn(grid, SWT.LEFT);
	        column.setText(header[i]);
	        column.setMoveable(true);
	        column.setHeaderRenderer(new DSGridHeaderRenderer());
	        column.setCellRenderer(new DSGridCellRenderer());
	    }
	    PluginInstance.getInstance();
	    String connectionKey = objectAction.getConnectionKey();
	    
	    columnColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + "ORAExplainObjectColumnList", grid);
	    columnColumnInfo.apply(grid);
	    grid.addListener(SWT.KeyUp, columnColumnInfo);
	    
	    GridHeaderEventListener listener = new GridHeaderEventListener(viewer,SWT.DOWN,false,columnColumnInfo);
	    grid.addListener(SWT.MouseUp, listener);
	    grid.addListener(SWT.MouseDown, listener);
	    
	    GridColumn[] columns = grid.getColumns();
	    for ( int i = 0; i < columns.length; i ++){
	    	columns[i].addListener(SWT.Move, columnColumnInfo);
	    }
    }
	
	/**
     * Object 그리드 provider
     */
	class ObjectGridContentProvider implements IStructuredContentProvider {

		 /**
		  * Caches the viewer on the first inputChanged. Headers are built only when the input
		  * changes to a non-null result while the grid has no columns, so each grid gets its
		  * headers once and later results keep the first header set. getElements returns the rows
		  * as an array, or null for null input.
		  */
		 private StructuredViewer viewer;
		 public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		     if (viewer == null) {
		         viewer = (StructuredViewer) v;
		     }
		     if (oldInput != newInput) {
		         ISqlResult result = (ISqlResult) newInput;
		         if (result != null && ((GridTableViewer)viewer).getGrid().getColumnCount() == 0) {
		        	 setObjectGridHeader((GridTableViewer)viewer, result.getColumnsArray());
		         }
		     }
		 }
		
		 public void dispose() {
		     viewer = null;
		 }
		
		 public Object[] getElements(Object parent) {
			 
		     ISqlResult result = (ISqlResult)parent;
		     
		     if (result != null) {
		         List rows = result.getRows();
		         return rows.toArray();
		     }
		     
		     return null;
		}
	}
	
	/**
     * Column 그리드 provider
     */
	class ColumnGridContentProvider implements IStructuredContentProvider {

		 /**
		  * Same rules as the object grid provider, but builds the column grid's headers and
		  * filter.
		  */
		 private StructuredViewer viewer;
		 public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		     if (viewer == null) {
		         viewer = (StructuredViewer) v;
		     }
		     if (oldInput != newInput) {
		         ISqlResult result = (ISqlResult) newInput;
		         if (result != null && ((GridTableViewer)viewer).getGrid().getColumnCount() == 0) {
		        	 setColumnGridHeader((GridTableViewer)viewer, result.getColumnsArray());
		         }
		     }
		 }
		
		 public void dispose() {
		     viewer = null;
		 }
		
		 public Object[] getElements(Object parent) {
			 
		     ISqlResult result = (ISqlResult)parent;
		     
		     if (result != null) {
		         List rows = result.getRows();
		         return rows.toArray();
		     }
		     
		     return null;
		}
	}

}
