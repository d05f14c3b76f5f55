/*
 * Shows a DB2 explain statistics table in a Nebula grid inside this composite, and lets callers
 * highlight rows, hook selection and save the grid. receive does the setup. It resolves the
 * connection, creates the grid viewer and wraps the explain result in a z/OS or LUW table model.
 * It then sets that model as viewer input, which makes the matching content provider build the
 * column headers and column filter on the first input, before the columns are packed. On z/OS
 * connections, double-clicking a row of a non-dynamic statement gathers every row with the same
 * QNO and runs a further z/OS explain over them. The row-selection methods dereference
 * tableViewer, which stays null until receive has run with a non-null main table result.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.luw.ExplainStatisticsTableModelLUW;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.db2.ExplainSqlForZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainColumnHelpConstantsZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainStatisticsTableModelZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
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
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class ExplainStatisticsTableComposite extends Composite implements ISqlActionTarget, IExplainResultSaveComposite
{
    /**
     * Assigned in receive, which creates a new viewer each time it gets a non-null main table
     * result.
     */
    private GridTableViewer tableViewer = null;
    
    /**
     * Obtained in setGridHeaderLUW or setGridHeaderZOS during the first setInput;
     * setStstisticsTableModel packs it right after setInput, so it must exist by then.
     */
    private TableGridColumnFilter columnInfo = null;
	/**
	 * ExplainStatisticsTableModelZOS built from the main table result on z/OS, otherwise
	 * ExplainStatisticsTableModelLUW built from the whole explain result; returned by
	 * getStatisticsTableModel.
	 */
	private ISqlResult model = null;
    /**
     * Stored only when it is an ExplainSqlActionDB2, because the double-click handler casts it
     * back to that type and to SqlAction.
     */
    private ISqlAction action = null;
    
    /**
     * Prefix of the column filter key used by setGridHeaderLUW.
     */
    private String connectionKey = null;
    
	/**
	 * Set at the start of every receive; the viewer builder and the double-click handler read it
	 * to choose z/OS or LUW behaviour.
	 */
	ConnectionInfo connInfo = null; 
    
	/**
	 * Only installs a one-column grid layout with tight margins; the table itself is added later
	 * by receive.
	 */
	public ExplainStatisticsTableComposite(Composite parent, int nStyle)
	{
		super(parent, nStyle);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 2;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
	}
	
    /**
     * Table Composite 생성
     * 
     * @param parent
     * 
     * @return
     */
    private GridTableViewer createStatisticsTableComposite(Composite parent)
    {
    	
        // MULTI allows several selected rows, but the z/OS double-click action runs only when
        // exactly one is selected.
        int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
        
        // Table Viewer를 생성합니다.
        GridTableViewer viewer = new GridTableViewer(parent, style);
        // 여기에서 Tree, Table 을 Resource Style에 추가 시킵니다.
        OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
        
        Grid grid = viewer.getGrid();
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Both branches use the same label provider; the content provider differs, and it decides
        // which header builder runs on the first input.
        if(connInfo.isConnectedToZOS()){
            viewer.setContentProvider(new ZOSStatisticsTableContentProvider());
            viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(grid));
        }else{
            viewer.setContentProvider(new LUWStatisticsTableContentProvider());
            viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(grid));
        }
        
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        //Set visibility for the column header .
        grid.setHeaderVisible(true);
        //Set visibility for the row header.
        grid.setRowHeaderVisible(true);
        grid.addKeyListener(new AdminGridKeyListener());
        ResourceFactory.applyGridColor(grid);
        
        // db2를 zOS에 접속할 경우에만 해당사항을 수용한다.
        if(connInfo.isConnectedToZOS()){
            // The handler reads tableViewer, action and connInfo at click time; receive sets all
            // three before the grid can be shown and clicked.
            grid.addMouseListener(new MouseAdapter (){

                @Override
                public void mouseDoubleClick( MouseEvent e )
                {
                    super.mouseDoubleClick(e);
                    
                    Grid grid = tableViewer.getGrid();

                    // Dynamic sql이 아닐경우에만 표기하도록 함
                    if(!(((ExplainSqlActionDB2)action).isDynamic()) && grid.getSelectionCount() == 1)
                    {
                    	// Reapplies the selection to the clicked row index before
                    	// getSelectionTableData reads that row's QNO.
                    	int idx = grid.getSelectionIndex(); 
    	                grid.setSelection(idx);
    
    	                // 실행 대상 connection key (SqlResultTarget 대상)
    	                String connectionKey = action.getConnectionKey(); 
    	                if (connectionKey != null)
    	                {
    	                    // Rows sharing the selected row's QNO, each as a map from header text
    	                    // to cell value.
    	                    List mainSelectionData = getSelectionTableData( grid );
    	                    
                            SqlResult tableDataResult = null;
    	                    if(mainSelectionData != null) {
    	                    	tableDataResult = new SqlResult();
    	                    	tableDataResult.setData(mainSelectionData);
    	                    }
    	                    
                            // ExplainSql 객체를 생성
                             ExplainSqlForZOS explainSql = new ExplainSqlForZOS(connInfo);
                             // The further explain runs on the same JDBC connection as the
                             // original explain action.
                             explainSql.setConnection(((SqlAction)action).getConnection());
                             explainSql.execute(tableDataResult);
                    
                             action.setSqlId("DetailTable'sData"); // run history에서 인지 할 수 있도록.    	                        
    	                }
                    	
                    }
                 
                }

            });            
        }

        return viewer;
    }

    /**
     * 선택된 sql 영역만 인식하여 추출
     * 
     * @param grid 대상 grid
     * 
     * @return 선택된 Row data
     */
    private List getSelectionTableData( Grid grid )
    {
        List rows = new ArrayList();
        // Columns are found by header text; the QNO test below treats a negative index as a
        // missing column.
        int crtrIndex = GridUtils.getColumnIndex(grid, "CRTR");
        int tnmIndex = GridUtils.getColumnIndex(grid, "TNM");
        int qnoIndex = GridUtils.getColumnIndex(grid, "QNO");
        
        // zOS 일때만 해당 사항을 수용한다.
        if(qnoIndex >= 0){
            // Without a QNO column the method falls through and returns the empty list.
            int index = grid.getSelectionIndex();
            GridItem item = grid.getItem(index);
            
            // QNO is compared as displayed cell text, while CRTR and TNM are read from the row
            // model list.
            String qnoStr = item.getText(qnoIndex);
            
            List list = getItemsByQno( grid, qnoStr, qnoIndex );
            
            GridColumn[] columns = grid.getColumns();
            Iterator i = list.iterator();
            while(i.hasNext()){
                GridItem itemTmp = (GridItem)i.next();
                Object data = itemTmp.getData();
                // Rows whose data is not a DSGridItemModel wrapping a List are skipped.
                if (data instanceof DSGridItemModel) {
                    DSGridItemModel model = (DSGridItemModel)data;
                    data = model.getData();
                    if(data instanceof List){
                        List selectedItem = (List)data;
                        String crtr = (String)selectedItem.get(crtrIndex);
                        String tnm = (String)selectedItem.get(tnmIndex);
                        // Rows with a null or blank CRTR or TNM are dropped: of three rows with
                        // QNO 2, one with an empty TNM leaves two maps.
                        if (!(crtr == null || crtr.trim().length() <= 0)
                                && !(tnm == null || tnm.trim().length() <= 0))
                        {
                            LinkedHashMap row = new LinkedHashMap();
                            for (int j = 0; j < columns.length; j++) {
                                GridColumn column = columns[j];
                                // Header text and value are paired by position j, so the row list
                                // order must match the order of the grid's column array.
                                row.put(column.getText(), selectedItem.get(j));
                            }
                            rows.add(row);
                        }
                    }
                }
            }
            
            return rows;
        }else{
            return rows;
        }

    }
    
    /**
     * Grid에서 해당하는 Qno Number 가진 row get
     * 
     * @param grid              : grid
     * @param qno               : Qno Number
     * @param qnoIndex          : Qno Number가 있는 Column Index
     * 
     * @return                  : 해당 하는 qno의 row 리스트
     */
    private List getItemsByQno(Grid grid, String qno, int qnoIndex){
        // Linear scan in grid order with a case-insensitive text match; qno "4" collects every row
        // showing 4 in that column.
        ArrayList itemList = new ArrayList();
        int count = grid.getItemCount();
        GridItem item = null;
        for (int i = 0; i < count; i++) {
            item = grid.getItem(i);
            if(item.getText(qnoIndex).equalsIgnoreCase(qno)){
                itemList.add(item);
            }
        }
        
        return itemList;
    }
    
    /**
     * Table viewer
     * 
     * @return the viewer
     */
    public GridTableViewer getViewer()
    {
        return this.tableViewer;
    }
    
    // Query Editor로 부터 전달 받은 객체들입니다.
    @Override
    public void receive(ISqlAction action, Object obj){
        
        PluginInstance pluginInstance = PluginInstance.getInstance();
        // connectionKey and connInfo are updated even when the action is not an
        // ExplainSqlActionDB2 and nothing else changes.
        connectionKey = action.getConnectionKey();
        connInfo = pluginInstance.getConnectionInfo(connectionKey);
        
        if(action instanceof ExplainSqlActionDB2){
            this.action = action;
            
            if(obj instanceof ExplainSqlResultDB2){
                ExplainSqlResultDB2 explainResult = (ExplainSqlResultDB2)obj;
            
        	    /* Statistics table */
        	    SqlResult result = explainResult.getMainTableResult();
                if(result != null){
                    // connInfo must be set before this call because the viewer builder branches on
                    // it, and the viewer must exist before setStstisticsTableModel uses it.
                    tableViewer = createStatisticsTableComposite(this);
                    if(connInfo.isConnectedToZOS()){
                        model = new ExplainStatisticsTableModelZOS();
                        ((ExplainStatisticsTableModelZOS)model).setData(result);
                    }else{
                        // The LUW model takes the whole explain result, not just the main table
                        // result.
                        model = new ExplainStatisticsTableModelLUW();
                        ((ExplainStatisticsTableModelLUW)model).setData(explainResult);
                    }
                    // model is declared as ISqlResult, so the ISqlResult overload is chosen in
                    // both branches.
                    setStstisticsTableModel(model);
                }
            }
        }
        
    }
    
    public void selectObjectOwnerName(String selectedOwner, String selectedName){
        
        ThemeManager themeMgr = ThemeManager.getInstance();
        Color selectedColor =themeMgr.getGridTableViewerFocusRowColor();
        
        Grid grid = tableViewer.getGrid();
        
        int ownerIdx = GridUtils.getColumnIndex(grid, "TABSCHEMA");
        int nameIdx = GridUtils.getColumnIndex(grid, "TABNAME");
        
        Object data;
        int itemCnt = grid.getItemCount();
        
        for (int i = 0; i < itemCnt; i++) {
            GridItem item = grid.getItem(i);
            data = item.getData();

            if (data instanceof List){
                List itemModel = (List)data;
                
                String owner = null;
                String name = null;
                
                try{
                	owner = Utils.getStringValue((String)itemModel.get(ownerIdx), null);
                	name  = Utils.getStringValue((String)itemModel.get(nameIdx), null);
                }catch(Exception e){
                    //Do nothing.
                }
            }
        }      
        
        tableViewer.refresh();
    }
    
    public void selectIndexOwnerName(String selectedOwner, String selectedName){
        
        ThemeManager themeMgr = ThemeManager.getInstance();
        Color selectedColor =themeMgr.getGridTableViewerFocusRowColor();
        
        Grid grid = tableViewer.getGrid();
        
        // Index rows are matched on ACCRTR and ACNM text; an exception while reading is swallowed,
        // leaving owner or name null so the row counts as not matching.
        int ownerIdx = GridUtils.getColumnIndex(grid, "ACCRTR");
        int nameIdx = GridUtils.getColumnIndex(grid, "ACNM");
        
        int itemCnt = grid.getItemCount();
        
        // 선택된 로우만 강조하고 나머지 로우의 배경색은 해제합니다.
        for(int i = 0; i < itemCnt; i++){
            GridItem item = grid.getItem(i);
            if(item != null){
                Object data = item.getData();
                if (data instanceof DSGridItemModel){
                        DSGridItemModel model = (DSGridItemModel)data;
                        
                    String owner = null;
                    String name = null;
                    
                    try{
                        owner = item.getText(ownerIdx);
                        name  = item.getText(nameIdx);
                    }catch(Exception e){
                        //Do nothing.
                    }
                    
                    // Both values must match exactly and case-sensitively.
                    if(owner != null && owner.equals(selectedOwner) &&
                            name  != null && name.equals(selectedName)){
                        model.setBackground(selectedColor);
                        // Each match replaces the selection, so when several rows match, all keep
                        // the highlight but the last one ends up selected and focused.
                        grid.setSelection(i);
                        grid.setFocusItem(item);
                        grid.showItem(grid.getFocusItem());
                        // Fires a Selection event so listeners registered through
                        // addSelectionListener react to this programmatic selection.
                        grid.notifyListeners(SWT.Selection, new Event());
                    } else {
                        // Clearing non-matching rows removes highlights left by an earlier call.
                        model.setBackground(null);
                    }
                }
            }
        }      
        
        // Refresh repaints the rows with the backgrounds now set on their models.
        tableViewer.refresh();
    }    
    
    public void selectedQbnoPlan(int[] qbnoArray, int[] planNoArray){
        
        ThemeManager themeMgr = ThemeManager.getInstance();
        Color selectedColor =themeMgr.getGridTableViewerFocusRowColor();
        
        Grid grid = tableViewer.getGrid();
        
        int qbnoIdx = GridUtils.getColumnIndex(grid, "QBNO");
        int planIdx = GridUtils.getColumnIndex(grid, "PNO");
        
        Object data;
        int itemCnt = grid.getItemCount();
        
        for (int i = 0; i < itemCnt; i++) {
            GridItem item = grid.getItem(i);
            data = item.getData();

            if (data instanceof List){
                List itemModel = (List)data;
            }
        }      
        
        tableViewer.refresh();
    }

    private void StatisticsCriteriaSelectedForLUW(Object eventSource){
        
    }

    /**
     * setInput calls the content provider's inputChanged, which builds headers and assigns
     * columnInfo on the first input; packing follows so it sees the new columns. A null input
     * skips packing.
     */
    private void setStstisticsTableModel(ISqlResult result){
        
        boolean isPack = false; 
        
        if(result != null)
        {
        	isPack = true;
        }
        tableViewer.setInput(result);
        
        if(isPack)
        {
            // column width 패킹이 가능한 경우에만 행함
            columnInfo.pack( tableViewer.getControl() );
        }
        
    }    
    
    /**
     * Same steps as the ISqlResult overload, chosen only when the argument is declared as
     * ExplainStatisticsTableModelLUW.
     */
    private void setStstisticsTableModel(ExplainStatisticsTableModelLUW model){
        
        boolean isPack = false; 
        
        if(model != null)
        {
        	isPack = true;
        }
        tableViewer.setInput(model);
        
        if(isPack)
        {
            // column width 패킹이 가능한 경우에만 행함
            columnInfo.pack( tableViewer.getControl() );
        }
        
    }
    
    /**
     * statistics table의 컬럼헤더 구성
     * @param grid
     * @param header
     */
    private void setGridHeaderLUW(Grid grid, String[] header){
        // Creates one left-aligned, movable column per header entry with the DS renderers, then
        // attaches the column filter.
        GridColumn column = null;

        for(int i=0; i<header.length; i++){
            column= new GridColumn(grid, SWT.LEFT);
            column.setText(header[i]);
            column.setMoveable(true);
            column.setHeaderRenderer(new DSGridHeaderRenderer());
            column.setCellRenderer(new DSGridCellRenderer());
        }
        
        // table sorting 및 column width 저장등을 위한 listener
        columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance()
                .getColumnFilter(connectionKey + "ExplainStatisticsTable", grid);

        
        columnInfo.apply(grid);
        
        grid.addListener(SWT.KeyUp, columnInfo);
        
        // Uses the tableViewer field, which receive assigned before setInput triggered this
        // method.
        GridHeaderEventListener listener = 
        	new GridHeaderEventListener(tableViewer, SWT.DOWN, false, columnInfo);
        grid.addListener(SWT.MouseUp, listener);
        grid.addListener(SWT.MouseDown, listener);
        
        GridColumn[] columns =grid.getColumns();
        // Move listeners are added after the filter's apply, once every column exists.
        for(int i=0; i<columns.length; i++){
            columns[i]
                .addListener(SWT.Move, columnInfo);
        }
        
    	
    }
    
    /**
     * statistics table의 컬럼헤더 구성
     * @param viewer
     * @param header
     */
    private void setGridHeaderZOS(GridTableViewer viewer, String[] header){
		// Same steps as setGridHeaderLUW, but it works on the given viewer and attaches per-column
		// help text.
		Grid grid = viewer.getGrid();
    	
        GridColumn column;
        String toolTip; 

        for (int i = 0; i < header.length; i++) {
            column = new GridColumn(grid, SWT.LEFT);
            column.setText(header[i]);
            column.setMoveable(true);
            column.setHeaderRenderer(new DSGridHeaderRenderer());
            column.setCellRenderer(new DSGridCellRenderer());
            
            // column별 help informat
            toolTip = ExplainColumnHelpConstantsZOS.getColumnToolTipText(header[i]);
            // A DSGridColumnModel carries the tooltip only when help text exists; other columns
            // get no data object.
            if(toolTip != null && toolTip.length() > 0){
                DSGridColumnModel columnModel = new DSGridColumnModel(0);
                columnModel.setToolTipText(toolTip);
                column.setData(columnModel);
            }
        }
        
        // table sorting 및 column width 저장등을 위한 listener
        String connectionKey = action.getConnectionKey();
        columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance()
                .getColumnFilter(connectionKey + "ExplainStatisticsTable", grid);
        
        
        columnInfo.apply(grid);
        
        grid.addListener(SWT.KeyUp, columnInfo);
        
        GridHeaderEventListener listener = 
        	new GridHeaderEventListener(viewer, SWT.DOWN, false, 
                        columnInfo);
        grid.addListener(SWT.MouseUp, listener);
        grid.addListener(SWT.MouseDown, listener);
        
        GridColumn[] columns =grid.getColumns();
        for(int i=0; i<columns.length; i++){
            columns[i]
                    .addListener(SWT.Move, columnInfo);
        }
    	
    	
    }
    

    /**
     * Removes the listener before adding it, so repeated calls leave one registration. Does
     * nothing before the viewer exists, and widget exceptions are ignored.
     */
    public void addSelectionListener(SelectionListener listener){
        
        if(tableViewer != null && tableViewer.getGrid() != null){
            try{
                tableViewer.getGrid().removeSelectionListener(listener);
            }catch(Exception e){}

            try{
                tableViewer.getGrid().addSelectionListener(listener);
            }catch(Exception e){}
        }
    }
    
    /**
     * Does nothing before receive has created the viewer; exceptions from the grid are ignored.
     */
    public void removeSelectionListener(SelectionListener listener){
        
        if(tableViewer != null && tableViewer.getGrid() != null){
            try{
                tableViewer.getGrid().removeSelectionListener(listener);
            }catch(Exception e){}

        }
    }

    /**
     * Supplies the LUW model's rows to the viewer and builds the LUW headers once.
     */
    class LUWStatisticsTableContentProvider implements IStructuredContentProvider, IPropertyChangeListener
    {

        private StructuredViewer viewer;

        public LUWStatisticsTableContentProvider()
        {
        }

        public void inputChanged(Viewer target, Object oldInput, Object newInput)
        {
            if (viewer == null)
            {
                // The viewer is captured on the first inputChanged call and reused for header
                // building.
                viewer = (StructuredViewer) target;
            }
         // 최초 입력 시에만 컬럼 헤더를 구성한다.
                if (oldInput != newInput) {

                    // Headers are built only on the change from no input to an input, so later
                    // inputs keep the existing columns; the cast requires an
                    // ExplainStatisticsTableModelLUW.
                    if(oldInput == null){
                        ExplainStatisticsTableModelLUW result = (ExplainStatisticsTableModelLUW)newInput;
                        setGridHeaderLUW((Grid)viewer.getControl(), result.getColumnsArray());
                    }
                }
                 
        }

        public void dispose()
        {
            viewer = null;
        }

        @Override
        public Object[] getElements(Object root)
        {
            // Each result row becomes one grid element.
            ISqlResult result = (ISqlResult)root;
            List rows = result.getRows(); 
            return rows.toArray();
        }

        public void propertyChange(PropertyChangeEvent event)
        {
        }
    }    
    
    /**
     * z/OS counterpart of the LUW provider; it builds headers with tooltips through
     * setGridHeaderZOS.
     */
    class ZOSStatisticsTableContentProvider implements IStructuredContentProvider
    {

        private StructuredViewer viewer;

        public ZOSStatisticsTableContentProvider()
        {
        }

        public void inputChanged(Viewer target, Object oldInput, Object newInput)
        {
            if (viewer == null) {
				viewer = (StructuredViewer) target;
			}
         // 최초 입력 시에만 컬럼 헤더를 구성한다.
                if (oldInput != newInput) {
                    ISqlResult result = (ISqlResult)newInput;
                    // Unlike the LUW provider, a null new input builds nothing.
                    if(oldInput == null && result != null){
                        setGridHeaderZOS((GridTableViewer)viewer, result.getColumnsArray());
                    }
                }
                 
        }

        public void dispose()
        {
            viewer = null;
		}

        @Override
        public Object[] getElements(Object root)
        {
            // Each result row becomes one grid element.
            ISqlResult result = (ISqlResult)root;
            List rows = result.getRows(); 
            return rows.toArray();
        }
    }

	@Override
	public String getSaveTitle() {
		return NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE;
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {

        LinkedHashMap<String, Object> saveData = new LinkedHashMap();
        
        if (tableViewer != null)
        {
            // The single entry has an empty key and maps to the viewer; the map stays empty until
            // receive has created one.
            saveData.put("", tableViewer);
        }    
        
        return saveData;

	}

	/**
	 * Null until receive has built a model from a non-null main table result.
	 */
	public ISqlResult getStatisticsTableModel(){

		return model;

	}
}
