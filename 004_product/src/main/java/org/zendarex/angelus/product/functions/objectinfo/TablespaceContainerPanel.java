/*
 * Shows the containers of one tablespace in an upper grid and the file systems they sit on in a
 * lower grid. A caller passes the tablespace to loadTbsp, which stores its id and name, updates
 * the title and calls load. load clears both grids, stamps the time and dispatches two
 * asynchronous SQL actions that share one TBSPACEID parameter, and receive fills whichever grid
 * matches the SQL id of each result. Selecting a row in either grid highlights the rows in the
 * other grid with the same file-system id (FS_ID in containers, ID in file systems). A right click
 * on the file-system grid opens a popup whose one item hands the grid, tagged with the tablespace
 * name, to a listener supplied from outside.
 */
package org.zendarex.angelus.product.functions.objectinfo;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.database.ObjectBrowserMenuListener;
import org.zendarex.angelus.product.functions.base.AbstractCatalogPage;
import org.zendarex.angelus.product.functions.snapshot.columns.MemberColumns;
import org.zendarex.angelus.product.functions.snapshot.columns.TablespaceSizeColumns;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**************************************************************************************
 * <pre>
 * 테이블 스페이스 컨테이너의 정보를 표시하는 패널
 * </pre>
 * 
 */
public class TablespaceContainerPanel extends AbstractCatalogPage{

	/**
	 * View ids passed to applyColumnHeaders with each grid, so the two grids keep separate column
	 * setups.
	 */
	private static final String containerViewId = "CONTAINER_CONTAINER_VIEW_ID";
	private static final String fsViewId 		= "CONTAINER_FS_VIEW_ID";	
	/**
	 * Key under which the right-click handler stores the current tablespace name on the grid with
	 * setData; it is public so code outside this class can read the name back with the same key.
	 */
	public  static final String TBSP_NAME_KEY	= "TBSP_NAME";
	/**
	 * Start of the title label text; loadTbsp appends the tablespace name to it.
	 */
	private static final String tbspNamePrefix  = "TBSP NAME : ";
	
	/**
	 * Listener attached to the "FileSystem" popup item. It is read only when the popup is first
	 * built, so setting it after that first right click does not change the existing menu.
	 */
	private SelectionListener fsMenuListener 	= null;
	
	private Label 			tbspNameLabel;
	private Label			timestampLabel;
	private GridTableViewer containerGrid;
	private GridTableViewer fsGrid;
	
	/**
	 * Sent to both queries as TBSPACEID; while it is null, selecting rows in either grid
	 * highlights nothing.
	 */
	private Object  tbspId;
	private Object  viewData;
	/**
	 * Shown in the title, and stored on the file-system grid each time its popup opens.
	 */
	private String  tbspName;
	

	//------------------------------------------------------------------------------
	// 생성자 
	//------------------------------------------------------------------------------
	public TablespaceContainerPanel(Composite parent, int style) {
		// Builds a title row, with the name on the left and the timestamp on the right, above a
		// vertical sash that stacks the container grid over the file-system grid.
		super(parent, style);
		
		GridLayout mainLayout = new GridLayout(1, false); 
		mainLayout.verticalSpacing = 2;
		GridData   mainLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true); 
		this.setLayout(mainLayout);
		this.setLayoutData(mainLayoutData);

		
		GridLayout titleLayout = new GridLayout(3, false);
		titleLayout.marginHeight = 7;
		titleLayout.marginWidth  = 3;
		Composite titleArea = new Composite(this, SWT.NONE);
		titleArea.setLayout(titleLayout);
		titleArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		
		tbspNameLabel = new Label(titleArea, SWT.NONE);
		tbspNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		tbspNameLabel.setText(tbspNamePrefix);
		ResourceFactory.applyFont(tbspNameLabel, "BASE_TEXT_FONT");
		
		
		timestampLabel = new Label(titleArea, SWT.NONE);
		timestampLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		timestampLabel.setText(titlePrefix);
		
		ResourceFactory.applyFont(timestampLabel, "BASE_TEXT_FONT");
		ResourceFactory.applyColor(titleArea, ColorFactory.getInstance().getColor("ColorMainTitleBorder"), true);
		
		
		SashForm gridSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		gridSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// SASH_WIDTH is a public SashForm field; here the divider is 5 pixels thick.
		gridSash.SASH_WIDTH = 5;
		
		//--------------------------------------------
		// grid 생성
		//--------------------------------------------
		containerGrid = this.createGridTable(gridSash, "CONTAINERS");
		containerGrid.addSelectionChangedListener(new ContainerSelectionListener());
		
		
		fsGrid = this.createGridTable(gridSash,"FILE SYSTEM");
		fsGrid.addSelectionChangedListener(new FileSystemRowSelectionListener());
		
		// Only the file-system grid gets this mouse listener, so only that grid can open the popup
		// menu.
		fsGrid.getGrid().addMouseListener(new GridMouseListener());
		
		// clearData touches both grids, so it has to run after both have been created.
		clearData();		// clear grid data
		
	}

	//------------------------------------------------------------------------------
	// 컬럼 타이틀 초기화 
	//------------------------------------------------------------------------------
	@Override
	protected void onConnectionKeySet() {		
		// Each grid gets its own column set, containers from MemberColumns and file systems from
		// TablespaceSizeColumns, under its own view id.
		applyColumnHeaders(containerViewId, containerGrid, new MemberColumns().getColumns());
		applyColumnHeaders(fsViewId, 		fsGrid      , new TablespaceSizeColumns().getColumns());
	}
	
	//------------------------------------------------------------------------------
	// SQL 호출 
	//------------------------------------------------------------------------------
	@Override
	public void load() {
		try{
			// Clearing first removes the previous tablespace's rows while the new queries are
			// still running.
			clearData();
			timestampLabel.setText(titlePrefix + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
			// The title row is laid out again because the timestamp label text has just grown.
			timestampLabel.getParent().layout();
			
			//----------------------------------------------------------------------
			// Container Data Query
			//----------------------------------------------------------------------
			HashMap<String,Object> params = new HashMap<String,Object>();
			// tbspId stays null until loadTbsp has run, so a load before that sends a null
			// TBSPACEID.
			params.put("TBSPACEID", tbspId);
			
			IBatisSqlAction containerSql = this.createSqlAction();			
			containerSql.setParameterMap(params);
			containerSql.setSqlId("tbsp.manager.container.container.luw");			// 특정 테이블스페이스의 컨테이너 정보 검색
			// The result comes back later through receive. Each result is matched by its SQL id,
			// not by dispatch order, so the two queries do not depend on each other.
			ThreadDispatcher.async(containerSql,"Get Container Info.");
			
			//----------------------------------------------------------------------
			// FileSystem Data Query 
			//----------------------------------------------------------------------
			IBatisSqlAction FileSystemSql = this.createSqlAction();
			FileSystemSql.setSqlId("tbsp.manager.container.filssystem.luw");
			FileSystemSql.setParameterMap(params);
			ThreadDispatcher.async(FileSystemSql,"Get FS Info.");
			
		}catch(Exception e){
			// Only exceptions raised while building or dispatching the actions land here. Query
			// failures arrive through receive instead.
			MessageDialog.openError(this.getShell(), "Error", "Internal Exception", e.getMessage());
		}
	}
	
	/**
	 * Empties both grids. It runs before every load, and after an error or an empty result.
	 */
	private void clearData(){
		containerGrid.setInput(null);
		fsGrid.       setInput(null);
	}
   
	//------------------------------------------------------------------------------
	// 아답터 리턴 
	//------------------------------------------------------------------------------
	@Override
	public void receive(ISqlAction adapter, Object result) {
		// Anything that is not a SqlResult is ignored and leaves the grids untouched.
		if(result == null || (result instanceof SqlResult) == false){ return; }
		
		SqlResult sqlResult = (SqlResult) result;
		
		// An error from either query clears both grids, so rows that the other query has already
		// delivered are also removed.
		if(sqlResult.getException() != null){
			MessageDialog.openError(this.getShell(), "Error", "Internal Exception", sqlResult.getException());
			this.clearData();
		}else if(sqlResult.getRows() != null && sqlResult.getRows().size() > 0){
			// These ids must match the ones set in load. A result with any other id is dropped
			// without a message.
			if(adapter.getSqlId().equals("tbsp.manager.container.container.luw")){
				containerGrid.setInput(sqlResult.getRows());
				GridUtils.packColumns(containerGrid.getGrid());
			}else if(adapter.getSqlId().equals("tbsp.manager.container.filssystem.luw")){
				fsGrid.setInput(sqlResult.getRows());
				GridUtils.packColumns(fsGrid.getGrid());
			}
		}else{
			// An empty result from either query shows this message and clears both grids,
			// including rows the other query has already filled in.
			MessageDialog.openError(this.getShell(), "Data Not Found", "\ufffd\ufffd\ufffd\ufffd\ufffd\u0370\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.");
			this.clearData();
		}
	}
	
	//------------------------------------------------------------------------------
	// 테이블스페이스 변경 
	//------------------------------------------------------------------------------
	public void loadTbsp(Object tbspId, Object tbspViewData, String tbspName){
		// Stores the tablespace and reloads right away. This is how the panel is pointed at a
		// tablespace before its data appears.
		this.tbspId 		= tbspId;
		this.viewData 		= tbspViewData;
		this.tbspName		= tbspName;
		
		this.tbspNameLabel.setText(tbspNamePrefix + tbspName);
		this.load();
	}
   
   
	/**
	 * Handles a single-row selection in the container grid by highlighting the file-system rows
	 * whose ID equals the FS_ID of the selected row.
	 */
	private class ContainerSelectionListener implements ISelectionChangedListener{
		/**
		 * The last row that was handled. It is never reset, so after a reload, picking a row equal
		 * to it does nothing.
		 */
		private List lastSelection = null;
			
			
		public void selectionChanged(SelectionChangedEvent event) {
			if((event.getSelection() instanceof StructuredSelection) == false) {
				return;
			}
			
			if((event.getSource() instanceof GridTableViewer) == false){
				return;
			}				
			
			StructuredSelection selection = (StructuredSelection) event.getSelection();
				
			// Rows are Lists of cell values. A multi-row selection is skipped entirely.
			if(selection.getFirstElement() instanceof List == false){
				return;
			}
			
			if(selection.size() != 1){
				return;
			}
			
			List selectionRow = (List) selection.getFirstElement();
			
			//----------------------------------------------------
			// 이전 선택과 비교 
			//----------------------------------------------------
			if(lastSelection != null && lastSelection.equals(selectionRow) == true){
				return;
			}else{
				this.lastSelection = selectionRow;
			}
			
			if((event.getSource() instanceof GridTableViewer) == false){
				return;
			}				
			
			GridTableViewer tableViewer = (GridTableViewer) event.getSource();
			 
			if(tableViewer.getGrid() == null){
				return;
			}
			
			//----------------------------------------------------
			// update 처리 
			//----------------------------------------------------
			if(TablespaceContainerPanel.this.tbspId != null){
				// Passes the source grid and the column name FS_ID to findCellValue, and uses the
				// value it returns as the key for the other grid.
				Object value = ObjectBrowserMenuListener.findCellValue(tableViewer.getGrid(), "FS_ID");
				highlightMatchingRows(TablespaceContainerPanel.this.fsGrid, "ID", value);
			}
			
		}
	}		
	
	/**
	 * Mirror of ContainerSelectionListener: the selected file-system row's ID is matched against
	 * FS_ID in the container grid.
	 */
	private class FileSystemRowSelectionListener implements ISelectionChangedListener{
		private List lastSelection = null;
			
			
		public void selectionChanged(SelectionChangedEvent event) {
			if((event.getSelection() instanceof StructuredSelection) == false) {
				return;
			}
			
			if((event.getSource() instanceof GridTableViewer) == false){
				return;
			}				
			
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			
			if(selection.getFirstElement() instanceof List == false){
				return;
			}
			
			if(selection.size() != 1){
				return;
			}
			
			List selectionRow = (List) selection.getFirstElement();
			
			//----------------------------------------------------
			// 이전 선택과 비교 
			//----------------------------------------------------
			if(lastSelection != null && lastSelection.equals(selectionRow) == true){
				return;
			}else{
				this.lastSelection = selectionRow;
			}
			
			if((event.getSource() instanceof GridTableViewer) == false){
				return;
			}				
			
			GridTableViewer tableViewer = (GridTableViewer) event.getSource();
			 
			if(tableViewer.getGrid() == null){
				return;
			}
			
			//----------------------------------------------------
			// update 처리 
			//----------------------------------------------------
			if(TablespaceContainerPanel.this.tbspId != null){
				Object value = ObjectBrowserMenuListener.findCellValue(tableViewer.getGrid(), "ID");
				highlightMatchingRows(TablespaceContainerPanel.this.containerGrid, "FS_ID", value);
			}
		}
	}
	
	/**
	 * Must be set before the first right click on the file-system grid, and must not be null then,
	 * because SWT's addSelectionListener rejects a null listener.
	 */
	public void setFsMenuListener(SelectionListener listener) {
		this.fsMenuListener = listener;
	}
	
	/**
	 * Opens a popup menu on a right click below the header row of the file-system grid.
	 */
	private class GridMouseListener implements MouseListener{

		//------------------------------------------------------------------------------
		// 더블클릭 후 호출
		//------------------------------------------------------------------------------
		public void mouseDoubleClick(MouseEvent e) {}

		//------------------------------------------------------------------------------
		// 마우스 버튼 누름 시 호출 
		//------------------------------------------------------------------------------
		public void mouseDown(MouseEvent e) {
			// The cast holds because this listener is registered only on the Grid of fsGrid.
			Grid grid = (Grid) e.getSource();
			
			// Button 3 is the right mouse button in SWT events.
			if(e.button == 3){		// right click menu 
				//-------------------------------------------------
				// 헤더 상태이면 처리하지 않음 
				//-------------------------------------------------
				Menu menu = grid.getMenu();
				// Clicks on the header are skipped. For example, with a 20-pixel header, a click
				// at y 15 does nothing and a click at y 25 opens the menu.
				if((grid.getHeaderVisible() == true && e.y > grid.getHeaderHeight())
					|| grid.getHeaderVisible() == false){
				
					//-------------------------------------------------
					// 팝업 메뉴 Show 
					//-------------------------------------------------
					if(menu != null && menu.isDisposed() == false){
						// The existing menu is reused, but the name is written to the grid again
						// so that it matches the tablespace loaded now.
						grid.setData(TablespaceContainerPanel.TBSP_NAME_KEY, tbspName);	// 선택한 테이블스페이스명을 지정
						menu.setVisible(true);
					}else{
						// The first right click, or one after the menu has been disposed, builds
						// the menu. setMenu then stores it, so later clicks take the reuse branch
						// above.
						menu = new Menu(grid.getShell(), SWT.POP_UP);
						Object kindOfSelectData = null;
						
						if(grid.equals(fsGrid.getGrid())){		
							MenuItem fsItem = new MenuItem(menu, SWT.PUSH);
							fsItem.setText("FileSystem");
							grid.setData(TablespaceContainerPanel.TBSP_NAME_KEY, tbspName);	// 선택한 테이블스페이스명을 지정
							
							// The item carries the grid as its data, giving the listener access to
							// the grid and the tablespace name stored on it.
							fsItem.setData(grid);
							fsItem.addSelectionListener(fsMenuListener);
							
						}
						
						grid.setMenu(menu);
						menu.setVisible(true);
					}
				}
			}
		}

		public void mouseUp(MouseEvent e) {}
		
	}
	
	//------------------------------------------------------------------------------
	//	연결 정보의 DB 종류를 각 grid의 라벨 프로바이더에 셋팅한다.
	//------------------------------------------------------------------------------
	@Override
	public void setConnectionKey(String connectionKey){
		// The base class gets the key first. Then the DB kind from the connection info is pushed
		// into each grid's label provider if that provider is a DSGridTableLabelProvider; when the
		// lookup returns null, both providers are left unchanged.
		super.setConnectionKey(connectionKey);
		CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);

		if(connectionInfo != null){
			IBaseLabelProvider tableLabelProvider = containerGrid.getLabelProvider();			
			if(tableLabelProvider instanceof DSGridTableLabelProvider){
				((DSGridTableLabelProvider)tableLabelProvider).setKindOfDB(connectionInfo.getKindOfDB());				
			}
			IBaseLabelProvider tableLabelProvider2 = fsGrid.getLabelProvider();			
			if(tableLabelProvider2 instanceof DSGridTableLabelProvider){
				((DSGridTableLabelProvider)tableLabelProvider2).setKindOfDB(connectionInfo.getKindOfDB());				
			}
		}
	}

}
