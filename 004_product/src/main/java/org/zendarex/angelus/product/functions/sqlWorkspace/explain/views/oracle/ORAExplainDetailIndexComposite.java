/*
 * Shows the index part of an Oracle explain-plan detail view: an index grid on top, a grid of
 * index columns below it, and a column-distribution panel beside that grid. The constructor only
 * sets the layout. The widgets are built on the first receive() call that carries a connection
 * key, once the connection info is fetched. receive() takes an ExplainSqlResultORA, wraps each row
 * in a DSGridItemModel and feeds both viewers. Their content providers create the grid headers and
 * keyed column filters on the first non-null input, which needs indexAction to be set beforehand.
 * Selecting an index highlights its rows in the column grid. Double-clicking a column row loads
 * distribution data asynchronously, and right-clicking an index row can open the object browser.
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

public class ORAExplainDetailIndexComposite extends Composite implements IExported, ISqlActionTarget, MouseListener, IExplainResultSaveComposite {
	private ORAExplainDetailIndexComposite self = null;
	/**
	 * Child panel built in createDistComposite; it is the target that receives the asynchronous
	 * distribution query result started from the column grid.
	 */
	private ORAExplainDetailDistOfColumnComposite distComposite = null;
	private GridTableViewer indexGridViewer;
	private GridTableViewer columnGridViewer;
	private TableGridColumnFilter indexColumnInfo = null;
	private TableGridColumnFilter columnColumnInfo = null;
	/**
	 * Holds the explain action from the last accepted result; the connection key and JDBC
	 * connection used by headers, popup menu and distribution queries all come from it, so those
	 * paths depend on a result having been received first.
	 */
	private IExplainSqlAction indexAction = null;
	private ISqlAction columnAction = null;
	/**
	 * Results currently shown in the two grids; setSelectedTable writes re-coloured rows back into
	 * these same objects before re-setting them as viewer input.
	 */
	private SqlResult indexResult = null;
	private SqlResult columnResult = null;
	private ConnectionInfo connInfo = null;
	/**
	 * Checked in receive() to decide whether the widgets may need building; both are cleared on
	 * every receive() call.
	 */
	private boolean isRefreshIndex = false;
	private boolean isRefreshColumn = false;

	private MouseListener refreshListener;

	/**
	 * Builds no child widgets, because createIndexGridViewer reads connInfo, which is only known
	 * once receive() gets a connection key.
	 */
	public ORAExplainDetailIndexComposite(Composite parent, int style) {
		super(parent, style);

		self = this;

		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 2;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
	
	}
	
	/**
	 * Creation order fixes which child each sash weight applies to: the index group gets 60 and
	 * the inner sash 40 of the height, then the column grid gets 70 and the distribution panel 30
	 * of that lower width.
	 */
	private void createIndexComposite() {
		// top-bottom split
		SashForm topBottomSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		topBottomSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createIndexGridViewer(topBottomSash);
		
		SashForm rightLeftSash = new SashForm(topBottomSash, SWT.HORIZONTAL | SWT.SMOOTH);
		rightLeftSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createColumnGridViewer(rightLeftSash);
		createDistComposite(rightLeftSash);

		topBottomSash.setWeights(new int[]{60, 40});
		rightLeftSash.setWeights(new int[]{70, 30});
	}

	private void createIndexGridViewer(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		group.setText(NLS_Constants.LABEL_INDEX);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		

		indexGridViewer = new GridTableViewer(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(indexGridViewer);
		indexGridViewer.setContentProvider(new IndexGridContentProvider());
		indexGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(indexGridViewer.getGrid()));
		Grid grid = indexGridViewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new AdminGridKeyListener());

		String toolTipText = NLS_Constants.TOOLTIP_Click_Reverse_Columns_Index;
		// connInfo must already be set (receive() sets it just before building), otherwise this
		// dereference fails; the right-click hint is added only when catalog search is usable.
		if(connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch())
			toolTipText += ("\n"+NLS_Constants.TOOLTIP_RightClick_Index_Catalog);
		grid.setToolTipText(toolTipText);
		ResourceFactory.applyGridColor(grid);

		// This composite's own mouseDown supplies the right-click catalog menu for the index grid.
		grid.addMouseListener(this);
		grid.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each index selection re-highlights the matching rows in the column grid.
				setColTableSelected(e.getSource());
				
			}
		});
	
	}

	private void createColumnGridViewer(Composite parent) {

		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		group.setText(NLS_Constants.LABEL_COLUMNS_OF_INDEX);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		columnGridViewer = new GridTableViewer(group, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(columnGridViewer);
		columnGridViewer.setContentProvider(new ColumnGridContentProvider());
		columnGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(columnGridViewer.getGrid()));
		Grid grid = columnGridViewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new AdminGridKeyListener());
		// Only double-click does anything here; it starts a distribution query for the selected
		// column row.
		grid.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			
			}

			@Override
			public void mouseDown(MouseEvent e) {
			
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				Grid grid = (Grid) e.getSource();

				// Without a selected row there are no owner, table and column values to query
				// with.
				if(grid.getSelectionIndex() < 0) return;
				
				HashMap paramMap = new HashMap();
				
				// The three values are read by header name, so they follow the columns wherever
				// the user has moved them.
				int ownerIx = GridUtils.getColumnIndex(grid, "OWNER");
				int tabNameIx = GridUtils.getColumnIndex(grid, "TABLE_NAME");
				int columnIx = GridUtils.getColumnIndex(grid, "COLUMN_NAME");
				
				GridItem item = grid.getItem(grid.getSelectionIndex());
				String owner = item.getText(ownerIx);
				String tabName = item.getText(tabNameIx);
				String colunm = item.getText(columnIx);

				// The partitioned flag comes from the selected row of the index grid, not this
				// grid; with no index selected it is null and is treated as "NO", so the
				// non-partition query is used.
				String partitioned = getPartitioned();
				if (partitioned == null){
					partitioned = "NO";
				}
				// Only a value equal to YES after trimming, in any case, selects the partition
				// query; for example " yes " counts, "Y" does not.
				boolean isPartitioned = (partitioned.trim().equalsIgnoreCase("YES"));
				
				paramMap.put("OWNER", owner);
				paramMap.put("TABLE_NAME", tabName);
				paramMap.put("COLUMN_NAME", colunm);
				
				if (paramMap !=null){
					
			        PluginInstance pluginInstance = PluginInstance.getInstance();
					// The connection key from the last explain action is required; without it, or
					// without a named connection, the double-click is ignored.
					String connectionKey = indexAction.getConnectionKey();
			        if (connectionKey == null) return;
			        ConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			        if (connInfo == null || connInfo.getConnName() == null
							|| connInfo.getConnName().trim().length() == 0) return;
			           
					try {
						
						Connection conn = indexAction.getConnection();
					
						IBatisSqlAction action = new IBatisSqlAction();
						action.setConnectionKey(connectionKey);
						action.setParameterMap(paramMap);
						action.setTarget(distComposite);
						// The plugin's connection info is cast to the Oracle type to get a sql-map
						// session bound to the explain action's connection.
						action.setSqlMapSession(((ConnectionInfoORACLE)connInfo).getExplainSqlMapSession(conn));
						
						if (isPartitioned){
							action.setSqlId("ORA.explain.sql.GetExplainDistColumnOfPartition");
						}else{
							action.setSqlId("ORA.explain.sql.GetExplainDistColumnOfNonePartition");
						}
						// Runs on another thread; the result goes to distComposite through its
						// receive callback, not back to this method.
						ThreadDispatcher.async(action, "getDistOfColumnORA");
						
					} catch (Exception ex) {
						ex.printStackTrace();
						MessageDialog.openError(pluginInstance.getPluginWindow().getShell(),NLS_Constants.DIALOG_Internal_Error,NLS_Constants.MESSAGE_Not_Received_Column_Distribution,ex);

					} 					
				}
					
			}
		});
		
		String toolTipText = NLS_Constants.TOOLTIP_DoubleClick_Search_DistributionInfo;
		grid.setToolTipText(toolTipText);
		ResourceFactory.applyGridColor(grid);
	}

	/**
	 * Returns the PARTITIONED cell text of the selected index row, or null when no index row is
	 * selected.
	 */
	private  String getPartitioned() {
		String partitioned = null;
		Grid grid = indexGridViewer.getGrid();
		
		if (grid.getSelectionIndex() >= 0){
			int partIx = GridUtils.getColumnIndex(grid, "PARTITIONED");
			
			GridItem item = grid.getItem(grid.getSelectionIndex());
			partitioned = item.getText(partIx);
		}

		return partitioned;
	}

	/**
	 * The distribution panel fills its group so it resizes with the right side of the sash.
	 */
	private void createDistComposite(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		group.setText(NLS_Constants.GROUP_Distribution_Column);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		distComposite = new ORAExplainDetailDistOfColumnComposite(group, SWT.NONE);
		distComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
	}
	
	
	/**
	 * Entry point for highlighting one index by owner and name in both grids; it does nothing
	 * before the grids are built.
	 */
	public void setIndexTableSelected(String owner, String name) {
		if (indexGridViewer != null) {
			setSelectedTable(indexGridViewer, indexResult, owner, name);
			setSelectedTable(columnGridViewer, columnResult, owner, name);
		} 
	}
	/**
	 * Both grids are matched on INDEX_OWNER and INDEX_NAME; a grid lacking either header is left
	 * unchanged.
	 */
	private void setSelectedTable(GridTableViewer gridViewer, SqlResult viewerResult, String owner, String name ) {
		//owner/name
		Grid grid = gridViewer.getGrid();
		int ownerIx = GridUtils.getColumnIndex(grid, "INDEX_OWNER");
		int nameIx = GridUtils.getColumnIndex(grid, "INDEX_NAME");
		
		// range of rows matching owner/name
		int startIndex = -1; int endIndex = -1;
		
		if(ownerIx == -1 || nameIx == -1){
			return;
		}
		// Records the first and the last matching row, and everything in between is highlighted.
		// With matches at rows 2, 3 and 4, startIndex is 2 and endIndex is 4; a single match at
		// row 5 leaves endIndex at -1, which is then set to 5.
		for (int i=0; i < grid.getItemCount() ; i++) {
			GridItem item = grid.getItem(i);
			if (item.getText(ownerIx).trim().equals(owner)
					&& item.getText(nameIx).trim().equals(name)) {
				if (startIndex == -1) {
					startIndex = i;
				} else {
					endIndex = i;
				}
			}
		}
		
		// With no match at all (including a null owner or name, which never equals a trimmed cell)
		// the grid keeps its current colours and selection.
		if(startIndex != -1){
			if (endIndex == -1){
				endIndex = startIndex ;
			}
			
			// Rows are rebuilt from the viewer's current input and stored in viewerResult before
			// being set back as input, so the grid is refreshed with the new background colours.
			List newRows = makeIndexSelectionRow((SqlResult)gridViewer.getInput(), startIndex, endIndex);

			viewerResult.setRows(newRows);
			gridViewer.setInput(viewerResult);
			// The first matching row is focused, selected and scrolled into view.
			grid.setFocusItem(grid.getItem(startIndex));
			grid.setSelection(startIndex);
			grid.showItem(grid.getFocusItem());				

		}
	}
	/**
	 * Returns a fresh list of DSGridItemModel copies, one per row, with the theme focus-row colour
	 * on rows startIndex through endIndex and no background elsewhere. Passing -1 and -1 matches
	 * no row, since row indices start at 0, so every highlight is cleared.
	 */
	private List makeIndexSelectionRow( SqlResult viewerResult, int startIndex, int endIndex){
		ThemeManager themeMgr = ThemeManager.getInstance();
		
		List viewerRows = viewerResult.getRows();
		List rows = new ArrayList();
		for(int i=0; i<viewerRows.size(); i++){
			Color backColor = null;
			List resultRow = (List)viewerRows.get(i);
			
			DSGridItemModel itemModel = new DSGridItemModel();
			itemModel.addAll(resultRow);
			
			if(i >= startIndex && i <= endIndex){
				backColor = themeMgr.getGridTableViewerFocusRowColor();
			} else {
				backColor = null;
			}
			itemModel.setBackground(backColor);
			
			rows.add(itemModel);
		}
		
		return rows;
		
	}
	/**
	 * Clears the highlighting in both grids by rebuilding every row with no background; a grid
	 * with no input just gets null set again.
	 */
	public void setIndexTableNoneSelected() {
		GridTableViewer viewer = indexGridViewer;
		SqlResult viewerResult = (SqlResult)indexGridViewer.getInput();
		if(viewerResult != null ){
			List newRows = makeIndexSelectionRow((SqlResult) viewer.getInput(), -1, -1);
			viewerResult.setRows(newRows);
		}
		viewer.setInput(viewerResult);

		viewer = columnGridViewer;
		viewerResult = (SqlResult)columnGridViewer.getInput();
		if(viewerResult != null ){
			List newRows = makeIndexSelectionRow((SqlResult) viewer.getInput(), -1, -1);
			viewerResult.setRows(newRows);
		}
		viewer.setInput(viewerResult);

	}

	/**
	 * Uses the selected index row's owner and name to highlight the same index in the column grid.
	 */
	private void setColTableSelected( Object eventSource ){
		Grid grid = (Grid) eventSource;
		HashMap paramMap = getSelectedObjectParamMap(grid, false); 
		if (paramMap != null)	{
			String owner = (String) paramMap.get("__SCHEMA__");
			String name = (String) paramMap.get("__NAME__");
			setSelectedTable(columnGridViewer, columnResult, owner, name );
		}
	}

	/**
	 * Returns a map with __SCHEMA__ and __NAME__ taken from the selected row's INDEX_OWNER and
	 * INDEX_NAME cells; with no selection the map is empty rather than null.
	 */
	private HashMap getSelectedObjectParamMap(Grid grid, boolean isLike) 
	{
		HashMap paramMap = new HashMap();
		if (grid.getSelectionIndex() >= 0){
			int ownerIx = GridUtils.getColumnIndex(grid, "INDEX_OWNER");
			int tabNameIx = GridUtils.getColumnIndex(grid, "INDEX_NAME");

			// 선택된 Row 정보
			GridItem item = grid.getItem(grid.getSelectionIndex());
			String owner = item.getText(ownerIx);
			String tabName = item.getText(tabNameIx);
			
			paramMap.put("__SCHEMA__", owner);
			paramMap.put("__NAME__", tabName);

		}
		return paramMap;
	}
	public String getSaveTitle() {
		return NLS_Constants.LABEL_USABLE_INDEXES;
	}
	/**
	 * Insertion order is kept, so the index grid comes before the column grid; the values are the
	 * viewers themselves, and a grid not yet built is left out.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if (this.indexGridViewer != null) {
			saveData.put("Indexes", this.indexGridViewer);
		}		
		if (this.columnGridViewer != null) {
			saveData.put("Columns of Index", this.columnGridViewer);
		}
		return saveData;
	}

	
    /**
     * Removing first keeps the same listener from being registered twice. Before the grids are
     * built the null viewer throws, the exception is caught, and the call has no effect.
     */
    public void addSelectionListener(SelectionListener listener) {
    	try{
			indexGridViewer.getGrid().removeSelectionListener(listener);
    	}catch(Exception ex){}
    	try{
    		indexGridViewer.getGrid().addSelectionListener(listener);
    	}catch(Exception ex){}
    }

	public void mouseDoubleClick(MouseEvent e) {
	}


	/**
	 * Handles only right-button presses (button 3) on a grid that lie below the header, or
	 * anywhere when the header is hidden.
	 */
	public void mouseDown(MouseEvent e) {
		
        if (e.getSource() instanceof Grid) {
        	
			final Grid grid = (Grid) e.getSource(); 
			if (e.button == 3) {
            	if((grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || !grid.getHeaderVisible() ) {
	                Menu popup = grid.getMenu();
	                // An existing menu is simply shown again. When there is no menu and catalog
	                // search is not usable, nothing is shown.
	                if (popup != null && !popup.isDisposed() || !connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch()) {
	                	if (popup != null && !popup.isDisposed()) {
	                		popup.setVisible(true);
	                	}
	                } else {
	                    // The menu is built only once; setMenu below attaches it to the grid so
	                    // later right-clicks take the reuse branch above.
	                    popup = new Menu(grid.getShell(), SWT.POP_UP);
	                    
	                    MenuItem menuItem = new MenuItem(popup, SWT.PUSH);
                        menuItem.setText(NLS_Constants.POPUP_Index_Catalog);
                        menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/ObjectBrowser_16.png"));
                        menuItem.addSelectionListener(new SelectionAdapter() {
                            @Override
                            public void widgetSelected(SelectionEvent e) {
                                super.widgetSelected(e);
                                
    							PluginInstance.getInstance();
    							String connectionKey = indexAction.getConnectionKey();
    							GotoObjectBrowserAction action = new GotoObjectBrowserAction();
    							action.setConnectionKey(connectionKey);
    							// The object browser opens on the index in the row selected when
    							// the item is chosen, not when the menu was built.
    							action.setParamMap(getSelectedObjectParamMap(grid, true));
    							action.setMenuId("ORA.catalog.object.Index");
    							action.run();

                            }
                        });

	                    grid.setMenu(popup);
	                    popup.setVisible(true);
	                }
            	}
            }
        }
		
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Callback for explain results. Results without a connection key are dropped. Only an
	 * ExplainSqlActionORACLE paired with an ExplainSqlResultORA updates the grids.
	 */
	public void receive(ISqlAction action, Object object) {
		PluginInstance pluginInstance = PluginInstance.getInstance();

        String connectionKey = action.getConnectionKey();
        if (connectionKey == null)
            return;

        // Widgets are built only on a normal load, never during either refresh, and only if they
        // do not exist yet or were disposed.
        if (isRefreshIndex) {
        } else if (isRefreshColumn) {
        } else {
    		if( indexGridViewer ==null || indexGridViewer.getGrid().isDisposed()) {
    			// connInfo must be set before createIndexComposite, which reads its catalog
    			// permissions.
    			connInfo = pluginInstance.getConnectionInfo(connectionKey);
    			createIndexComposite();
    		}
        }
        isRefreshIndex = false;
		isRefreshColumn = false;
		
		boolean isPack = false;
		if (action instanceof ExplainSqlActionORACLE 
				&& object instanceof ExplainSqlResultORA){

			// indexAction must be stored before setInput below, because the first input triggers
			// header creation, which reads its connection key.
			indexAction = (IExplainSqlAction)action;

			columnAction = action;
			
			indexResult = ((ExplainSqlResultORA)object).getIndexResult();
			columnResult	= ((ExplainSqlResultORA)object).getColumnIndexesResult();
			
			// The column grid is updated only inside this branch, so a result with no index part
			// leaves both grids as they were.
			if( indexResult != null ) {
				// Whether it ends in an exception dialog or a status-bar error for null rows, a
				// failed index result is set to null so the grid is cleared instead of showing
				// stale data.
				if(indexResult.isException()) {
					MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, 
							NLS_Constants.TEXT_NOT_RECEIVE_INDEX_INFO, indexResult.getException());
					indexResult = null;
				} else if(indexResult.getRows() == null){
					pluginInstance.setErrorMessage(NLS_Constants.PROGRESS_ExplainDetail_1);
					indexResult = null;
				} else {
					pluginInstance.setMessage(NLS_Constants.LABEL_COMPLETED);
				}
				
				if(indexGridViewer != null) {
					if( indexResult != null ){
						isPack = true;
						// Rows are replaced in place with DSGridItemModel wrappers, which the
						// later highlight code also produces, so the grid always holds item
						// models.
						if(indexResult.getRows() != null && indexResult.getRows().size() > 0){
							List rows = indexResult.getRows();
							for( int i = 0 ; i < rows.size() ; i++ ){
								List row = (List)rows.get(i);
								DSGridItemModel itemModel = new DSGridItemModel();
								itemModel.addAll(row);
								rows.set(i,itemModel);
							}
						}
					}
					indexGridViewer.setInput(indexResult);
					// Column widths are packed only when real data was set; indexColumnInfo exists
					// by then because setInput created the headers.
					if(isPack) {
						indexColumnInfo.pack(indexGridViewer.getGrid());
					}
					
				} else if( indexGridViewer != null ) {
					indexGridViewer.setInput(null);
				}
				
				// Column results follow the same rules as index results; a successful one clears
				// the status-bar error.
				if(columnGridViewer != null) {
					if(columnResult != null
							&& columnResult.isException()) {
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, 
								NLS_Constants.MESSAGE_Not_Received_Index_Column, columnResult.getException());
						columnResult = null;
					} else if(columnResult != null
							&& columnResult.getRows() == null){
						pluginInstance.setErrorMessage(NLS_Constants.PROGRESS_ExplainDetailIndexComposite_1);
						columnResult = null;
					} else {
						pluginInstance.setErrorMessage("");
					}
					
					
					// A missing or failed column result leaves the column grid with its previous
					// input.
					if( columnResult != null ){
						isPack = true;
						if(columnResult.getRows() != null && columnResult.getRows().size() > 0){
							List rows = columnResult.getRows();
							for( int i = 0 ; i < rows.size() ; i++ ){
								List row = (List)rows.get(i);
								DSGridItemModel itemModel = new DSGridItemModel();
								itemModel.addAll(row);
								rows.set(i,itemModel);
							}
						}
						columnGridViewer.setInput(columnResult);
						if(isPack) {
							columnColumnInfo.pack(columnGridViewer.getGrid());
						}
					} 
				} else if( columnGridViewer != null ) {
					columnGridViewer.setInput(null);
				}
				
			}
		}
	
	}

	/**
	 * Builds one moveable, left-aligned column per header name with the shared header and cell
	 * renderers; called only when the grid has no columns yet.
	 */
	private void setIndexGridHeader( GridTableViewer viewer, String[] header ) {
		Grid grid = viewer.getGrid();
		
		for( int i = 0 ; i < header.length ; i++ ){
			GridColumn column = new GridColumn(grid , SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			
			DSGridHeaderRenderer headerRenderer = new DSGridHeaderRenderer();
			column.setHeaderRenderer(headerRenderer);
			
			DSGridCellRenderer cellRenderer = new DSGridCellRenderer();
			column.setCellRenderer(cellRenderer);
		}

        PluginInstance.getInstance();
        String connectionKey = indexAction.getConnectionKey();
        // The filter key combines the connection key with a fixed suffix, so each connection keeps
        // its own column filter for this grid.
        this.indexColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + "ORAExplainIndexList", grid);
        this.indexColumnInfo.apply(grid);
		grid.addListener(SWT.KeyUp, indexColumnInfo);
      
		// Header clicks are handled through GridHeaderEventListener, which is tied to the same
		// column filter; column moves are reported to the filter too.
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false, indexColumnInfo);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		
		GridColumn[] columns = grid.getColumns(); 
		for( int i = 0 ; i < columns.length ; i++ ){
			columns[i].addListener(SWT.Move, this.indexColumnInfo);
		}
		
		
	}
	
	/**
	 * Same as setIndexGridHeader, but the filter key uses a different suffix and the filter itself
	 * receives mouse-up events instead of a header listener.
	 */
	private void setColumnGridHeader( GridTableViewer viewer, String[] header ) {
		Grid grid = viewer.getGrid();
		
		for( int i = 0 ; i < header.length ; i++ ){
			GridColumn column = new GridColumn(grid , SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			
			DSGridHeaderRenderer headerRenderer = new DSGridHeaderRenderer();
			column.setHeaderRenderer(headerRenderer);
			
			DSGridCellRenderer cellRenderer = new DSGridCellRenderer();
			column.setCellRenderer(cellRenderer);
		}

        PluginInstance.getInstance();
        String connectionKey = indexAction.getConnectionKey();
        this.columnColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + "ORAExplainIndexColumnList", grid);
        this.columnColumnInfo.apply(grid);
        grid.addListener(SWT.MouseUp, this.columnColumnInfo);
        grid.addListener(SWT.KeyUp, this.columnColumnInfo);
		GridColumn[] columns = grid.getColumns(); 
		for( int i = 0 ; i < columns.length ; i++ ){
			columns[i].addListener(SWT.Move, this.columnColumnInfo);
		}

	}

	/**
	 * Turns an ISqlResult into row elements for the index grid and creates its headers on the
	 * first non-null input.
	 */
	class IndexGridContentProvider implements IStructuredContentProvider {
		private StructuredViewer viewer;
		public IndexGridContentProvider(){

		}
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if( this.viewer == null) {
				this.viewer = (StructuredViewer)v;
			}
			
			if(oldInput != newInput) {
				ISqlResult result = (ISqlResult)newInput;
				if( result != null ) {
					// Headers are created only while the grid has no columns, so later results
					// reuse the first result's header set.
					if( ((GridTableViewer)viewer).getGrid().getColumnCount() == 0 ) {
						setIndexGridHeader( (GridTableViewer)viewer, result.getColumnsArray() );
					}
				}
			}
		}

		public void dispose() {
			this.viewer = null;
		}

		/**
		 * Returns the result's rows, already converted to DSGridItemModel by receive(); a null
		 * input yields null.
		 */
		public Object[] getElements(Object parent) {
			ISqlResult result = (ISqlResult)parent;
			if(result != null) {
				List rows = result.getRows();
				return rows.toArray();
			}
			return null;
		}	
	}
	
	/**
	 * Same as IndexGridContentProvider, but it creates the column grid's headers through
	 * setColumnGridHeader.
	 */
	class ColumnGridContentProvider implements IStructuredContentProvider {
		private StructuredViewer viewer;
		
		public ColumnGridContentProvider(){}
			
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			
			if( this.viewer == null){
				this.viewer = (StructuredViewer)v;
			}
			if(oldInput != newInput) {
				ISqlResult result = (ISqlResult)newInput;
				if(result != null) {
					if(((GridTableViewer)this.viewer).getGrid().getColumnCount() == 0) {
						setColumnGridHeader((GridTableViewer)this.viewer, result.getColumnsArray());
					}
				}
			}
		}

		public void dispose() {
			this.viewer = null;
		}

		public Object[] getElements(Object parent) {
			ISqlResult result = (ISqlResult)parent;
			if(result != null) {
				List rows = result.getRows();
				return rows.toArray();
			}
			return null;
		}	
	}
}
