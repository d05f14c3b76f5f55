/*
 * Shows a tkprof trace result as a wait-event grid above a statement grid, with a closable folder
 * of per-SQL detail tabs below them. setTraceResult caches the result and its accumulated
 * statement list, then fills the wait grid from the total's waits. A mouse-up on a wait row
 * filters the cached statements into the statement grid. A mouse-up on a statement row opens or
 * reuses a detail tab keyed by SQL ID and splits the main sash 50/50. Selecting a tab highlights
 * the matching statement row, and closing the last tab collapses the folder again.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.views;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.oracle.tkprof.resullt.WAITResult;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.functions.traceAnalyzer.grid.StmtGridFactory;
import org.zendarex.angelus.product.functions.traceAnalyzer.grid.TraceAnalyzerKey;
import org.zendarex.angelus.product.functions.traceAnalyzer.grid.WaitGridFactory;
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
import org.eclipse.swt.widgets.Group;

public class TraceAnalyzerResultComposite2 extends Composite {
	
	/**
	 * Outer vertical split with gridSash as the top child and sqlTabFolder as the bottom one; its
	 * weights switch between {100, 0} when the folder is hidden and {50, 50} when it is shown.
	 */
	private SashForm mainSash = null;
	private SashForm gridSash = null;

	private DSGridTableViewer waitGridViewer = null;
	private DSGridTableViewer stmtGridViewer = null;
	private CTabFolder sqlTabFolder = null;
	
	/**
	 * Set by setTraceResult; refreshWaitGrid reads its total statement to build the wait rows.
	 */
	private TkprofResult tkprofResult = null;
	/**
	 * List returned by tkprofResult.accumulate(), which refreshStmtGrid filters on every wait
	 * click; while it is null or empty, a wait click gives the statement grid a null input.
	 */
	private List<STMTResult> stmtResults = null;
	
	/**
	 * All spacing and margins are zeroed so the sash tree fills the composite edge to edge; the
	 * child widgets are built only after the layout is set.
	 */
	public TraceAnalyzerResultComposite2(Composite parent, int style) {
		super(parent, style);
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
        createMainSash(this);
	}

	private void createMainSash(Composite parent){
        mainSash = new SashForm(parent, SWT.VERTICAL);
        FillLayout layout = new FillLayout();
        mainSash.setLayout(layout);
        mainSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        createGridArea(mainSash);
	}
	
	/**
	 * Order matters: SashForm places children in creation order, so gridSash is built first (top)
	 * and sqlTabFolder last (bottom), and setWeights runs only at the end because SWT requires one
	 * weight per existing child.
	 */
	private void createGridArea(Composite parent){
        gridSash = new SashForm(parent, SWT.VERTICAL);
        FillLayout layout = new FillLayout();
        gridSash.setLayout(layout);
        gridSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
        Group waitGridGroup = new Group(gridSash, SWT.NULL);
        waitGridGroup.setText(Messages2.waitGroupTitle);
        GridLayout waitGridLayout = new GridLayout(1, false);
        waitGridLayout.horizontalSpacing = 0;
        waitGridLayout.verticalSpacing = 0;
        waitGridLayout.marginTop = 0;
        waitGridLayout.marginBottom = 0;
        waitGridLayout.marginLeft = 0;
        waitGridLayout.marginRight = 0;
        waitGridLayout.marginHeight = 0;
        waitGridLayout.marginWidth = 0;
        waitGridGroup.setLayout(waitGridLayout);
        waitGridGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
	    waitGridViewer = createGridViewer(waitGridGroup, null);
	    Grid waitGrid = waitGridViewer.getGrid();
	    // createGridViewer switches row headers off, so they are turned back on here for this
	    // grid.
	    waitGrid.setRowHeaderVisible(true);
	    GridUtils.setColumns(waitGridViewer, WaitGridFactory.getColumnHeaders());
	    GridUtils.packColumns(waitGrid);
	    
	    // Walks from the selected row to its DSGridItemModel and then to its WAITResult, returning
	    // silently if any link is missing or of the wrong type; any exception thrown along the way
	    // is caught and printed.
	    waitGrid.addMouseListener(new MouseAdapter(){
	    	public void mouseUp(MouseEvent e) {
	    		super.mouseUp(e);
	    		try {
					Grid grid = (Grid)e.getSource();
					GridItem gridItem = grid.getItem(grid.getSelectionIndex());
					if(gridItem == null) return;
					Object oRow = gridItem.getData();
					if(oRow == null || !(oRow instanceof DSGridItemModel)) return;
					DSGridItemModel rowModel = (DSGridItemModel)oRow;
					Object waitObj = rowModel.getData();
					if(waitObj == null || !(waitObj instanceof WAITResult)) return;
					WAITResult waitResult = (WAITResult)waitObj;
					if(waitResult == null) return;

					refreshStmtGrid(waitResult);
	    		} catch (Exception ex){
	    			ex.printStackTrace();
	    		}
			}
	    });
	    
        Group stmtGridGroup = new Group(gridSash, SWT.NULL);
        stmtGridGroup.setText(Messages2.statementGroupTitle);
        GridLayout stmtGridLayout = new GridLayout(1, false);
        stmtGridLayout.horizontalSpacing = 0;
        stmtGridLayout.verticalSpacing = 0;
        stmtGridLayout.marginTop = 0;
        stmtGridLayout.marginBottom = 0;
        stmtGridLayout.marginLeft = 0;
        stmtGridLayout.marginRight = 0;
        stmtGridLayout.marginHeight = 0;
        stmtGridLayout.marginWidth = 0;
        stmtGridGroup.setLayout(stmtGridLayout);
        stmtGridGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
	    stmtGridViewer = createGridViewer(stmtGridGroup, null);
	    Grid stmtGrid = stmtGridViewer.getGrid();
	    stmtGrid.setRowHeaderVisible(true);
	    GridUtils.setColumns(stmtGridViewer, StmtGridFactory.getColumnHeaders());
	    GridUtils.packColumns(stmtGrid);
	    
	    // Same row-to-model walk as the wait grid, but the target is an STMTResult; its detail tab
	    // is opened or reused and then brought to the front.
	    stmtGrid.addMouseListener(new MouseAdapter(){
	    	public void mouseUp(MouseEvent e) {
	    		super.mouseUp(e);
	    		try {
					Grid grid = (Grid)e.getSource();
					GridItem gridItem = grid.getItem(grid.getSelectionIndex());
					if(gridItem == null) return;
					Object oRow = gridItem.getData();
					if(oRow == null || !(oRow instanceof DSGridItemModel)) return;
					DSGridItemModel rowModel = (DSGridItemModel)oRow;
					Object stmObj = rowModel.getData();
					if(stmObj == null || !(stmObj instanceof STMTResult)) return;
					STMTResult stmResult = (STMTResult)rowModel.getData();
					if(stmResult == null) return;

					CTabItem tabItem = openSqlDetailTab(stmResult);
					if(tabItem != null)
						sqlTabFolder.setSelection(tabItem);
					// Applied on every click, even when the tab already existed, so the bottom
					// pane is always revealed at half height.
					mainSash.setWeights(new int[]{50, 50});
	    		} catch (Exception ex){
	    			ex.printStackTrace();
	    		}
			}
	    });
        
        // Created as the second child of mainSash, so it becomes the bottom pane; SWT.CLOSE puts a
        // close button on each tab, and closing one disposes it, which fires the listener added in
        // openSqlDetailTab.
        sqlTabFolder = new CTabFolder(mainSash, SWT.CLOSE | SWT.BORDER);
        sqlTabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        sqlTabFolder.setTabHeight(20);
        sqlTabFolder.addMouseListener(new BaseCTabFolderMenuListener());
        // Keeps the statement grid in step with the active tab by selecting the row with the tab's
        // SQL ID; this works only if that statement is listed under the currently selected wait.
        sqlTabFolder.addSelectionListener(new SelectionAdapter(){
        	public void widgetSelected(SelectionEvent e) {
        		super.widgetSelected(e);
        		int selectIndex = sqlTabFolder.getSelectionIndex();
        		if(selectIndex < 0) return;
    			CTabItem tabItem = sqlTabFolder.getItem(selectIndex);
    			if(tabItem == null) return;
    			Object oData = tabItem.getData();
    			if(oData == null || !(oData instanceof STMTResult)) return;
    			STMTResult stmResult = (STMTResult)oData;
    			String sqlId = stmResult.getSqlid();
    			selectSqlId(sqlId);
    		}
        });
        
        // the SQL tab folder stays hidden until a statement is opened
        mainSash.setWeights(new int[]{100, 0});
	}
	
    /**
     * Builds a bordered, scrolling viewer with cell selection, grid lines, a header row and
     * Ctrl-copy support, and a label provider that formats dates with the KEY_DATE_TIME_FORMAT
     * option. The viewer is also registered with the option preference listener and given the grid
     * colours.
     */
    protected DSGridTableViewer createGridViewer(Composite parent, String theme) {
    	DSGridTableViewer gridViewer = new DSGridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    	gridViewer.setLabelProvider(new DSGridTableLabelProvider(gridViewer.getGrid(), (String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
    	gridViewer.setContentProvider(new DSGridContentProvider());
    	gridViewer.getGrid().addKeyListener(new GridCopyKeyListener());
    	gridViewer.getGrid().setCellSelectionEnabled(true);
    	gridViewer.getGrid().setLinesVisible(true);
    	gridViewer.getGrid().setHeaderVisible(true);
    	gridViewer.getGrid().setRowHeaderVisible(false);
    	gridViewer.getGrid().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    	OptionManager.getInstance().getPreferenceListener().trackViewer(gridViewer);
    	ResourceFactory.applyGridColor(gridViewer.getGrid());
    	// Grids start empty; the refresh methods supply the row lists later.
    	gridViewer.setInput(null);
    	return gridViewer;
    }
    //----------------------------
    // SQL Tab
    //----------------------------
    private CTabItem findTabItem(CTabFolder folder, String tabName){
    	CTabItem item = null;
    	if(folder == null) return item;
    	int tabCount = folder.getItemCount();
    	for(int i = 0; i < tabCount; i++){
    		CTabItem anotherItem = folder.getItem(i);
    		String anotherItemText = anotherItem.getText();
    		if(anotherItemText != null && tabName != null && anotherItemText.equalsIgnoreCase(tabName)){
    			return anotherItem;
    		}
    	}
    	return item;
    }
    /**
     * Reuses an existing tab for the same SQL ID, otherwise builds a detail composite bound to
     * stmResult and wraps it in a new tab. For example, clicking the same statement twice returns
     * the first tab, and no second pane is created.
     */
    private CTabItem openSqlDetailTab(STMTResult stmResult){
    	CTabItem tab = null;
    	String sqlId = stmResult.getSqlid();
    	String tabTitle = sqlId;
    	String tabToolTip = "SQLID:" + stmResult.getSqlid();
    	
    	tab = findTabItem(this.sqlTabFolder, sqlId);
    	if(tab == null){
			TraceAnalyzerResultSQLDetailComposite sqlContent = new TraceAnalyzerResultSQLDetailComposite(sqlTabFolder, SWT.NULL);
			GridLayout tabTopLayout = new GridLayout(1, false);
			tabTopLayout.horizontalSpacing = 0;
			tabTopLayout.verticalSpacing = 0;
			tabTopLayout.marginTop = 0;
			tabTopLayout.marginBottom = 0;
			tabTopLayout.marginLeft = 0;
			tabTopLayout.marginRight = 0;
			tabTopLayout.marginHeight = 0;
			tabTopLayout.marginWidth = 0;
			sqlContent.setLayout(tabTopLayout);
			sqlContent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			sqlContent.setModel(stmResult);
    		tab = new CTabItem(sqlTabFolder, SWT.NULL);
    		tab.setControl(sqlContent);
    		tab.setText(tabTitle);
    		tab.setToolTipText(tabToolTip);
    		// Stores the statement on the tab so the folder selection listener can recover its SQL
    		// ID.
    		tab.setData(stmResult);
    		tab.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					// When the folder has no items left, the tab pane is collapsed back to zero
					// height.
					if(sqlTabFolder.getItemCount() == 0){
			        	mainSash.setWeights(new int[]{100, 0});
					}
				}
    		});
    	}
    	return tab;
    }
    
    //----------------------------
    // Grid
    //----------------------------
    public void setTraceResult(TraceAnalyzerKey key){
    	if(key != null){
    		tkprofResult = key.getTkprofResult();
    		if(tkprofResult != null){
    			stmtResults = tkprofResult.accumulate();
        		refreshWaitGrid();
    		}
    	}
    }
    
    /**
     * Builds one row model per non-null wait of the total statement; a missing total or an empty
     * wait list gives a null input, which shows an empty grid. Columns are packed after setInput
     * so their widths fit the new text.
     */
    private void refreshWaitGrid(){
    	List<Object> data = null;
    	if(tkprofResult != null){
    		STMTResult totalResult = tkprofResult.getTotal();
    		if(totalResult != null){
    			List<WAITResult> waits = totalResult.getWaits();
    			if(waits != null && waits.size() > 0){
    				data = new ArrayList<Object>();
    				for(WAITResult wait : waits){
    					if(wait == null) continue;
    					data.add(WaitGridFactory.createWaitModel(wait));
    				}
    			}
    		}
    	}
    	waitGridViewer.setInput(data);
	    GridUtils.packColumns(waitGridViewer.getGrid());
    }
    
    /**
     * A statement is listed if any of its waits has exactly the selected wait's name, using a
     * case-sensitive equals. The total row and self-SQL rows are always skipped. For example, with
     * wait W selected, a statement with waits [V, W] is kept and one with only [V] is dropped.
     */
    private void refreshStmtGrid(WAITResult waitResult){
		List<Object> data = null;
    	if(waitResult != null && this.stmtResults != null && this.stmtResults.size() > 0){
    		ThemeManager themeMgr = ThemeManager.getInstance();
    		
    		String selectedWaitNam = waitResult.getNam(); 
    		data = new ArrayList<Object>();
    		for(STMTResult stmResult : stmtResults){
    			if(stmResult == null) continue;
    			if(stmResult.isTotal() || stmResult.isSelfSQL()) continue;
    			List<WAITResult> waits = stmResult.getWaits();
    			boolean contains = false;
    			for(WAITResult wait : waits){
    				if(wait.getNam().equals(selectedWaitNam)){
    					contains = true;
    					break;
    				}
    			}
    			if(!contains) continue;
    			Object itemModel = StmtGridFactory.createStmtModel(stmResult);
    			if(itemModel instanceof DSGridItemModel){
    				DSGridItemModel gridItemModel = (DSGridItemModel)itemModel;
    				// Non-recursive statements get the theme's focus-row background so they stand
    				// out from recursive ones.
    				if(!stmResult.isRecursiveSQL()){
	        			gridItemModel.setBackground(themeMgr.getGridTableViewerFocusRowColor());
    				}
    			}
    			data.add(itemModel);
    		}
    	}
    	stmtGridViewer.setInput(data);
	    GridUtils.packColumns(stmtGridViewer.getGrid());
    }
    
    /**
     * Finds the column headed SQLID and scans the rows in order, comparing each trimmed cell with
     * sqlId exactly. The first match is focused, selected and scrolled into view. The result is
     * false if the grid is null, sqlId is null or empty, the column is absent or no row matches.
     */
    private boolean selectSqlId(String sqlId){
    	boolean sucess = false;
    	Grid grid = stmtGridViewer.getGrid();
    	if(grid != null && sqlId != null && sqlId.length() > 0){
    		int colIndex = GridUtils.getColumnIndex(grid, "SQLID");
    		if(colIndex != -1){
        		for(int row = 0; row < grid.getItemCount(); row++){
        			GridItem item = grid.getItem(row);
        			String anotherSqlId = item.getText(colIndex);
        			if(anotherSqlId.trim().equals(sqlId)){
        				grid.setFocusItem(item);
        				grid.setSelection(row);
        				grid.showItem(item);
        				sucess = true;
        				break;
        			}
        		}
    		}    		
    	}
    	return sucess;
    }
}
