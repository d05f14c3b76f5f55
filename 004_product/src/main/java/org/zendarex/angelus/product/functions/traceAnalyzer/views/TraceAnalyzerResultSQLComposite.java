/*
 * Shows tkprof statement results as a grid on top of a vertical sash, with per-statement detail
 * tabs below it. At first the sash gives the grid all the space. Selecting a row opens or reuses a
 * detail tab for that statement's SQLID and splits the sash evenly. Selecting a detail tab moves
 * the grid selection back to the row with that SQLID. Closing the last detail tab gives the grid
 * the full height again. setModel caches the accumulated statement list, so the right-click toggle
 * for recursive SQL can rebuild the grid without the model.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.views;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.traceAnalyzer.models.TraceAnalyzerModel;
import org.zendarex.angelus.product.functions.traceAnalyzer.models.TraceAnalyzerResultSQLListModel;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.grid.DSGridTableViewer;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridContentProvider;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.swt.listeners.BaseCTabFolderMenuListener;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class TraceAnalyzerResultSQLComposite extends Composite{
	
	private SashForm topBottomSash = null;
    
    private DSGridTableViewer sqlListViewer = null;
    
    private CTabFolder subTabFolder = null;
    
    /**
     * Holds the list from the last setModel that had a result. The recursive-SQL toggle redraws
     * the grid from this cache, and it stays null until then.
     */
    private List<STMTResult> resultSqlList = null;
    
    /**
     * Read by showSQLList. False hides recursive statements, and the grid popup menu's check item
     * flips it.
     */
    private boolean isShowRecursiveSQL = false;

    
	public TraceAnalyzerResultSQLComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);

		//Set Size
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		//Create Control
		this.createControl(this);
	}
	
	private void createControl(Composite parent){

		this.topBottomSash = new SashForm(parent, SWT.VERTICAL);
		this.topBottomSash.setLayout(new FillLayout());
		this.topBottomSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// The initial field value passed in is not used, because createTableViewer builds a new
		// viewer and returns it.
		this.sqlListViewer = createTableViewer(this.topBottomSash, this.sqlListViewer, null);
		
		Grid grid = sqlListViewer.getGrid();
		// createTableViewer turns the row header off, so it must be turned back on here, after
		// that call.
		grid.setRowHeaderVisible(true);
		GridUtils.setColumns(sqlListViewer, TraceAnalyzerResultSQLListModel.getColInfoHashMap());
		GridUtils.packColumns(grid);
		grid.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				try{
					Grid source = (Grid) e.getSource();
					// The selected row's data is unwrapped twice: GridItem data to
					// DSGridItemModel, then to STMTResult. Rows with any other data are ignored.
					GridItem item = source.getItem(source.getSelectionIndex());
					if (item != null) {
						Object data = item.getData();
						if(data!=null &&data instanceof DSGridItemModel){
							DSGridItemModel itemModel = (DSGridItemModel)data;
							data = itemModel.getData();
							if(data!=null && data instanceof STMTResult){
								
								// Get STMTResult
								STMTResult stmtResult = (STMTResult) itemModel.getData();
								if (stmtResult != null) {

									// Description Control
									CTabItem tabItem = createDetailComposite(stmtResult);
									if (tabItem != null) {
										subTabFolder.setSelection(tabItem);
									}
									// Weight
									topBottomSash.setWeights(new int[] { 50, 50 });
								}
							}

						}
					}
				}catch(Exception ex){
					// Debug Exception
					ex.printStackTrace();
				}
			}
		});

		
		// SWT.CLOSE gives each detail tab a close button. Closing a tab disposes it, which runs
		// the dispose listener set in createDetailComposite.
		this.subTabFolder = new CTabFolder(this.topBottomSash, SWT.CLOSE | SWT.BORDER);
		this.subTabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		this.subTabFolder.setTabHeight(20);
		this.subTabFolder.addMouseListener(new BaseCTabFolderMenuListener());
		this.subTabFolder.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				int selected = subTabFolder.getSelectionIndex();
				if(selected>=0){
					CTabItem selectedItem = subTabFolder.getItem(selected);
					if(selectedItem!=null){
						Object data = selectedItem.getData();
						// The tab's data is the STMTResult stored by createDetailComposite, and
						// its SQLID is used to sync the grid selection.
						if(data!=null && data instanceof STMTResult){
							String sqlid = ((STMTResult)data).getSqlid();
							setSelectedSQLID(sqlid);
						}
					}
				}
			}
		});
				
		// Weights of 100 and 0 hide the detail folder until a statement is selected.
		this.topBottomSash.setWeights(new int[] { 100, 0 });
    }
	
	/**
	 * Create TableViewer
	 * 
	 * @param pageParent
	 * @param tableViewer
	 * @param contentProviderKey
	 * @return
	 */
	protected DSGridTableViewer createTableViewer(Composite pageParent, DSGridTableViewer tableViewer, String contentProviderKey){
		// The tableViewer argument is overwritten, so the method always returns a newly created
		// viewer.
		tableViewer = new DSGridTableViewer(pageParent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Provider
		tableViewer.setLabelProvider(new DSGridTableLabelProvider(tableViewer.getGrid(),
				(String) OptionsInstance.getInstance().getStyle(
						"KEY_DATE_TIME_FORMAT")));
		tableViewer.setContentProvider(new DSGridContentProvider());
		
		tableViewer.getGrid().addKeyListener(new AdminGridKeyListener());
		// Property
		tableViewer.getGrid().setCellSelectionEnabled(true);
		// Visible
		tableViewer.getGrid().setLinesVisible(true);
		// DSGridHeader Visible
		tableViewer.getGrid().setHeaderVisible(true);
		// Row Header Visible
		tableViewer.getGrid().setRowHeaderVisible(false);
		// Layout
		tableViewer.getGrid().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// StyleManager
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(tableViewer);
		ResourceFactory.applyGridColor(tableViewer.getGrid());
		// Starts empty, and showSQLList supplies the rows later.
		tableViewer.setInput(null);

		tableViewer.getGrid().setToolTipText(NLS_Constants.TOOLTIP_RButton_RecursiveSQL);
		tableViewer.getGrid().addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent mouseEvent){
				// The menu only opens on a right-click while at least one cell is selected. Clicks
				// in the header band hide it instead.
				if (mouseEvent.button == 3  && mouseEvent.getSource() instanceof Grid && ((Grid)mouseEvent.getSource()).getSelectionCount() > 0) {
					// violation check
					Grid grid = (Grid) mouseEvent.getSource();
					if ((grid.getHeaderVisible() && mouseEvent.y > grid.getHeaderHeight()) || !grid.getHeaderVisible()) {
						// Get Menu
						Menu popupMenu = grid.getMenu();
						// Create Menu
						if (popupMenu == null) {
							// The menu is built once, on the first qualifying click, and reused
							// after that. Its check state starts from isShowRecursiveSQL.
							popupMenu = new Menu(grid.getShell(), SWT.POP_UP);

							MenuItem menuItem = new MenuItem(popupMenu, SWT.CHECK);
							menuItem.setText(NLS_Constants.POPUP_RecursiveSQL);
							menuItem.setSelection(isShowRecursiveSQL);
							menuItem.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									MenuItem mi =(MenuItem)e.widget;
									isShowRecursiveSQL = mi.getSelection();
									// Redraws from the cached list, so the toggle works without a
									// new model. If no model has loaded yet, the cache is null and
									// the grid is cleared.
									showSQLList(resultSqlList);
								}
							});

							grid.setMenu(popupMenu);
						}
						// Show Menu
						popupMenu.setVisible(true);
					} else {
						// Click on header: hide menu
						Menu popupMenu = grid.getMenu();
						if(popupMenu != null){
							popupMenu.setVisible(false);
						}
					}
				}
			}
			
		});
		return tableViewer;
    }
	
	/**
	 * Returns the tab whose title matches, ignoring case.
	 * 
	 * @param tabFolder
	 * @param tabTitle
	 * @return
	 */
	private CTabItem getTabItemByTabTitle(CTabFolder tabFolder, String tabTitle) {
		CTabItem rtn = null;
		// Violation Check
		if (tabFolder != null) {
			int cnt = tabFolder.getItemCount();
			for (int i = 0; i < cnt; i++) {
				CTabItem tabItem = tabFolder.getItem(i);
				String title = tabItem.getText();
				// A null title or search string never matches. Only the first matching tab is
				// returned.
				if (title != null && tabTitle != null && title.equalsIgnoreCase(tabTitle)) {
					rtn = tabItem;
					break;
				}
			}
		}
		return rtn;
	}
	
	/**
	 * Tabs are keyed by SQLID through a case-insensitive title match. Statements with the same
	 * SQLID share the first tab made for it. A null SQLID never matches, so such a statement gets a
	 * new untitled tab.
	 */
	private CTabItem createDetailComposite(STMTResult stmtResult){
		CTabItem tabItem = null;

		String tabTitle = stmtResult.getSqlid();
		// If the SQLID is null, StringBuilder appends "null", so the tooltip reads "SQLID:null"
		// while the title is empty.
		String tabToolTip = new StringBuilder("SQLID:")
		.append(stmtResult.getSqlid()).toString();

		tabItem = getTabItemByTabTitle(this.subTabFolder, tabTitle);
		if(tabItem == null){
			final TraceAnalyzerResultSQLDetailComposite composite = 
				new TraceAnalyzerResultSQLDetailComposite(this.subTabFolder, SWT.NONE);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginTop = 0;
			gridLayout.marginBottom = 0;
			gridLayout.marginLeft = 0;
			gridLayout.marginRight = 0;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			composite.setLayout(gridLayout);
			composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			composite.setModel(stmtResult);
			tabItem = new CTabItem(this.subTabFolder, SWT.NONE);
			tabItem.setControl(composite);
			tabItem.setText(tabTitle == null ? "" : tabTitle);
			tabItem.setToolTipText(tabToolTip);
			// This stored statement is what the folder's selection listener reads to find the
			// SQLID.
			tabItem.setData(stmtResult);
			tabItem.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					if(!composite.isDisposed()){
						composite.dispose();
					}
					// When the last tab goes, the sash returns to 100/0 and the grid fills the
					// view again.
					if(subTabFolder.getItemCount()==0){
						topBottomSash.setWeights(new int[] { 100, 0 });
					}
				}
			});
		}

		return tabItem;
	}
	
	/**
	 * A null model, or a model with no result, leaves the current grid and cache unchanged.
	 */
	public void setModel(TraceAnalyzerModel model){
		if(model==null){
			return;
		}
		// TKPROF Result
		TkprofResult result = model.getResult();
		// Violation Check
		if(result != null){
			// The accumulated list replaces the cache and becomes the grid's rows.
			this.resultSqlList = result.accumulate();
			this.showSQLList(resultSqlList);
		}
	}
	
	/**
	 * Show SQL List
	 * @param result
	 */
	private void showSQLList(List<STMTResult> result){
		// Make Input TableViewer
		List<DSGridItemModel> inputList = null;
		// For a null or empty list, inputList stays null, and setInput(null) clears the grid.
		if (result != null && result.size() > 0) {
			// ThemeManager
			ThemeManager themeMgr = ThemeManager.getInstance();
			// inputList
			inputList = new ArrayList<DSGridItemModel>();
			// Iterator
			Iterator<STMTResult> iter = result.iterator();
			while (iter.hasNext()) {
				STMTResult stmtRow = iter.next();
				// Skip recursive SQL unless it is to be shown
				if(stmtRow.isRecursiveSQL()){
					// Once inside the recursive branch, this test reduces to isShowRecursiveSQL.
					// Example: three statements, one recursive, with the flag false, give two
					// rows.
					if(!stmtRow.isRecursiveSQL() 
					|| (stmtRow.isRecursiveSQL() && isShowRecursiveSQL)){
						//Nothing
					}else {
						continue;
					}
				}
				
				Object inputRow = TraceAnalyzerResultSQLListModel.getInputRow(stmtRow);

				// A row is added only when the list model returns a DSGridItemModel. Other return
				// values are dropped.
				if (inputRow instanceof DSGridItemModel) {
					DSGridItemModel item = (DSGridItemModel) inputRow;

					if (!stmtRow.isRecursiveSQL()) {
						// Only non-recursive rows get the theme's focus-row background, so shown
						// recursive rows keep the default color.
						item.setBackground(themeMgr.getGridTableViewerFocusRowColor());
					}
					inputList.add(item);
				}
			}
		}
		sqlListViewer.setInput(inputList);
		// Columns are re-packed after each new input, so widths follow the current rows.
		GridUtils.packColumns(sqlListViewer.getGrid());
	}
	
	/**
	 * Returns true when a row was found and selected. A null or empty ID, or a grid with no column
	 * named SQLID, returns false.
	 */
	private boolean setSelectedSQLID(String sqlId){
		boolean rtn = false;

		Grid grid = this.sqlListViewer.getGrid();
		if (grid != null && sqlId != null && sqlId.length() > 0) {
			int index = GridUtils.getColumnIndex(grid, "SQLID");
			if (index != -1) {
				GridItem item = null;
				for (int i = 0; i < grid.getItemCount(); i++) {
					item = grid.getItem(i);
					// The cell text is trimmed and then compared case-sensitively, unlike the
					// case-insensitive tab-title lookup. The first matching row is focused,
					// selected and scrolled into view.
					if (item.getText(index).trim().equals(sqlId)) {
						grid.setFocusItem(item);
						grid.setSelection(i);
						grid.showItem(item);
						rtn = true;
						break;
					}
				}
			}
		}
		
		return rtn;
	}
}
