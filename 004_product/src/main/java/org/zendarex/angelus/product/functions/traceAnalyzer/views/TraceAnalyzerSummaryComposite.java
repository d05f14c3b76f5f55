/*
 * Shows the statements of one tkprof result in a vertical sash: a grid of statements on top and a
 * tab folder of per-statement detail below. The lower pane starts collapsed. Selecting a grid row
 * opens, or reuses, a detail tab keyed by the statement's SQL ID and splits the sash evenly.
 * Selecting a tab moves the grid selection back to the matching row. Closing the last tab
 * collapses the pane again. The accumulated statement list is cached so a right-click toggle can
 * rebuild the grid with or without recursive SQL.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.views;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.functions.traceAnalyzer.grid.StmtGridFactory;
import org.zendarex.angelus.product.functions.traceAnalyzer.grid.TraceAnalyzerKey;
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

public class TraceAnalyzerSummaryComposite extends Composite{

	private SashForm sashForm = null;
	private DSGridTableViewer gridViewer = null;
	private CTabFolder tabFolder = null;

	/**
	 * Cached from setAnalysisModel so refreshGrid can be rerun when the recursive-SQL toggle
	 * changes.
	 */
	private List<STMTResult> statements = null;
	private boolean showRecursiveSql = false;

	public TraceAnalyzerSummaryComposite(Composite parent, int style){
		super(parent, style);

		GridLayout viewLayout = new GridLayout(1, false);
		viewLayout.horizontalSpacing = 0;
		viewLayout.verticalSpacing = 0;
		viewLayout.marginTop = 0;
		viewLayout.marginBottom = 0;
		viewLayout.marginLeft = 0;
		viewLayout.marginRight = 0;
		viewLayout.marginHeight = 0;
		viewLayout.marginWidth = 0;		
		this.setLayout(viewLayout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		initialize(this);
	}
	
	private void initialize(Composite parent) {
		
		sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayout(new FillLayout());
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The viewer argument is replaced inside createGridViewer; only the returned viewer is
		// kept.
		gridViewer = createGridViewer(sashForm, gridViewer
				, null);
		Grid grid = gridViewer.getGrid();
		grid.setRowHeaderVisible(true);
		GridUtils.setColumns(gridViewer, StmtGridFactory.getColumnHeaders());
		GridUtils.packColumns(grid);	
		grid.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent se) {
				try{
				    Grid grid = (Grid)se.getSource();
				    GridItem item = grid.getItem(grid.getSelectionIndex());					
				    if(item != null){
				    	Object object = item.getData();
				    	if(object != null && object instanceof DSGridItemModel){
				    		DSGridItemModel model = (DSGridItemModel) object;
				    		Object data = model.getData();
							if(data != null && data instanceof STMTResult){
							    STMTResult stmtResult = (STMTResult) model.getData();
							    if(stmtResult != null){
							    	CTabItem tabItem = openStatementTab(stmtResult);
							    	if(tabItem != null){
							    		tabFolder.setSelection(tabItem);
							    	}
							    	// Any selection of a statement reopens the detail pane at an
							    	// even split, even if the user resized it.
							    	sashForm.setWeights(new int[]{50, 50});
							    }
							}
				    	}
				    }				    
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		tabFolder = new CTabFolder(sashForm, SWT.BORDER | SWT.CLOSE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.setTabHeight(20);
		tabFolder.addMouseListener(new BaseCTabFolderMenuListener());
		// Keeps the grid in step with the tabs: the selected tab's STMTResult, stored as tab data,
		// selects the row with the same SQL ID.
		tabFolder.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent se) {
				super.widgetSelected(se);
				int index = tabFolder.getSelectionIndex();
				if(index >= 0){
					CTabItem item = tabFolder.getItem(index);
					if(item != null){
						Object data = item.getData();
						if(data != null && data instanceof STMTResult){
							STMTResult result = (STMTResult) data; 
							String sqlId = result.getSqlid();
							selectSqlId(sqlId);
						}
					}
				}
			}
		});
		
		// Detail pane hidden until a statement is chosen.
		sashForm.setWeights(new int[] { 100, 0 });
		
	}
	/**
	 * Builds a bordered, scrollable grid with cell selection, copy keys, the date/time format
	 * option, preference tracking and theme colours. A right-click context menu is attached. Input
	 * starts null, so the grid is empty until refreshGrid runs.
	 */
	protected DSGridTableViewer createGridViewer( Composite parent, DSGridTableViewer viewer
			,String[] headerList){
		viewer = new DSGridTableViewer(parent, SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL );

		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid(), 
				(String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
		viewer.setContentProvider(new DSGridContentProvider());

		viewer.getGrid().addKeyListener(new GridCopyKeyListener());

		viewer.getGrid().setCellSelectionEnabled(true);
		viewer.getGrid().setLinesVisible(true);
		viewer.getGrid().setHeaderVisible(true);
		viewer.getGrid().setRowHeaderVisible(false);
		viewer.getGrid().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		OptionManager optionManager = OptionManager.getInstance();
		optionManager.getPreferenceListener().trackViewer(viewer);
		ResourceFactory.applyGridColor(viewer.getGrid());

		viewer.setInput(null);
		viewer.getGrid().setToolTipText(Messages2.summaryGridToolTip);	

		viewer.getGrid().addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				// Button 3 is the right mouse button; the menu is only offered when at least one
				// cell is selected.
				if (e.button == 3) { // 右クリック
					if (e.getSource() instanceof Grid
							&& ((Grid) e.getSource()).getSelectionCount() > 0) {
						Grid grid = (Grid) e.getSource();
						// Clicks on the header row are excluded; there the existing menu, if any,
						// is hidden.
						if ((grid.getHeaderVisible() && e.y > grid.getHeaderHeight())
								|| grid.getHeaderVisible() == false) {
							//マウスがラインの上にないことを確認
							Menu menu = grid.getMenu();
							// The menu is built once and kept on the grid, so later clicks reuse
							// it; its check state starts from showRecursiveSql.
							if (menu == null) {
								//Context menu for grid
								menu = new Menu(grid.getShell(), SWT.POP_UP);
								MenuItem showLastItemMenuItem = new MenuItem(menu, SWT.CHECK);
								showLastItemMenuItem.setText(Messages2.showRecursiveSqlLabel);
								showLastItemMenuItem.setSelection(showRecursiveSql);
								showLastItemMenuItem.addSelectionListener(new SelectionAdapter(){
									public void widgetSelected(SelectionEvent event) {
										MenuItem mbMenuItem =
											(MenuItem) event.widget;
										showRecursiveSql = mbMenuItem.getSelection();
										refreshGrid(statements);
									}
								});
								grid.setMenu(menu);
							}
							menu.setVisible(true);
						}else{
							Menu menu = grid.getMenu();
							if(menu != null){
								menu.setVisible(false);
							}
						}
					}
				}
			} });

		return viewer;
	}	
	
	/**
	 * Matches the tab text to the SQL ID, ignoring case, and returns the first match. A null SQL
	 * ID never matches, so such statements get a new tab every time.
	 */
	private CTabItem findTabItem(CTabFolder folder, String sqlId){
		CTabItem ret = null;
		if(folder != null){
			int num = folder.getItemCount();
			for(int i = 0; i < num; i ++){
				CTabItem item = folder.getItem(i);
				String tabText = item.getText();
				if(tabText != null && sqlId != null && tabText.equalsIgnoreCase(sqlId)){
					ret = item;
					break;
				}
			}
		}
		return ret;		
	}
	
	/**
	 * Reuses an existing tab for the same SQL ID or creates one with a detail composite. The
	 * STMTResult is stored as tab data for the folder's selection listener.
	 */
	private CTabItem openStatementTab(STMTResult stmtResult){
		CTabItem ret = null;
		String sqlId = stmtResult.getSqlid();
		String tipText = new StringBuilder("SQLID:").append(stmtResult.getSqlid()).toString();

		ret = findTabItem(tabFolder, sqlId);
		if(ret == null){
			final TraceAnalyzerResultSQLDetailComposite composite = new TraceAnalyzerResultSQLDetailComposite(tabFolder, SWT.NONE);
			//Layout設定
			GridLayout viewLayout = new GridLayout(1, false);
			viewLayout.horizontalSpacing = 0;
			viewLayout.verticalSpacing = 0;
			viewLayout.marginTop = 0;
			viewLayout.marginBottom = 0;
			viewLayout.marginLeft = 0;
			viewLayout.marginRight = 0;
			viewLayout.marginHeight = 0;
			viewLayout.marginWidth = 0;		
			composite.setLayout(viewLayout);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			composite.setModel(stmtResult);
    		ret = new CTabItem(tabFolder, SWT.NONE);
    		ret.setControl(composite);
     		// A statement without an SQL ID gets an empty tab title.
     		ret.setText(sqlId != null ? sqlId : "");
     		ret.setToolTipText(tipText);
			ret.setData(stmtResult);

     		// Closing a tab disposes its detail composite, and closing the last one collapses the
     		// detail pane back to 100/0.
     		ret.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent arg0) {
					if(!composite.isDisposed()){
						composite.dispose();
					}
					int count = tabFolder.getItemCount();
					if(count == 0){
						sashForm.setWeights(new int[] { 100, 0 });
					}
				}});
		}
		return ret;
	}
		
	/**
	 * A null analyzer or missing tkprof result leaves the grid and cached statements unchanged.
	 */
	public void setAnalysisModel(TraceAnalyzerKey analyzer){
		if(analyzer != null){ 
			TkprofResult result = analyzer.getTkprofResult();
			if(result != null){
				statements = result.accumulate();
				refreshGrid(statements);
			}
		}
	}
	

	/**
	 * A null or empty list sets a null input, which clears the grid. Recursive statements are
	 * skipped unless showRecursiveSql is set. Rows that are not recursive get the focus-row
	 * colour, so shown recursive rows stand out by keeping the default colour. Only factory
	 * results that are DSGridItemModel are added.
	 */
	private void refreshGrid(List<STMTResult> statements) {
		List<DSGridItemModel> itemList = null;
		if(statements != null 
				&& statements.size() > 0 ){
			ThemeManager theme = ThemeManager.getInstance();
			
			itemList = new ArrayList<DSGridItemModel>();
			for(STMTResult stmtResult : statements){
				if(stmtResult.isRecursiveSQL() == true
						&& (stmtResult.isRecursiveSQL() == false 
								|| showRecursiveSql == false)){
					continue;
				}
				Object object = StmtGridFactory.createStmtModel(stmtResult);
				if(object instanceof DSGridItemModel){
					DSGridItemModel item = (DSGridItemModel) object;
					if(stmtResult.isRecursiveSQL() == false){
						item.setBackground(theme.getGridTableViewerFocusRowColor());
					}
					itemList.add(item);
				}
			}
		}
		gridViewer.setInput(itemList);
		GridUtils.packColumns(gridViewer.getGrid());
		
	}

	/**
	 * Finds the column titled "SQLID" and selects, focuses and reveals the first row whose trimmed
	 * cell text equals sqlId exactly; matching here is case-sensitive, unlike findTabItem. Returns
	 * false when there is no such column or row.
	 */
	private boolean selectSqlId(String sqlId){
		boolean result = false;
	    Grid grid = gridViewer.getGrid();	
		if(grid != null && sqlId != null && sqlId.length() > 0){
		   int index = GridUtils.getColumnIndex(grid
					, "SQLID");
		   if(index != -1){
			   for(int i = 0; i < grid.getItemCount(); i++){
				   GridItem item = grid.getItem(i);
				   String temp = item.getText(index);
				   if(temp.trim().equals(sqlId)){
					   grid.setFocusItem(item);
					   grid.setSelection(i);
					   grid.showItem(item);
					   return true;
				   }			   
			   }
		   }
		}
		
		return result;
	}
}
