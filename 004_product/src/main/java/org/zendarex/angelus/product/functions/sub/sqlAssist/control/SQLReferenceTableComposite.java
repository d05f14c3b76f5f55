/*
 * Looks up reference data for a typed table name. Each SQL item in the advice map runs as its own
 * asynchronous query against the catalog connection. Every answer is collected in resultMap under
 * the item's name. Once the number of answers equals the size of the advice map, each non-empty
 * result is shown in a bottom tab holding a grid viewer, and tabs for empty or failed results are
 * removed. viewerMap keeps the viewer for each tab so a later lookup refills existing tabs instead
 * of creating new ones. The connection key and advice map must be set before update does anything.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.control;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.core.xml.SqlItem;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SQLReferenceTableComposite extends Composite implements ISqlActionTarget {
    /**
     * Looked up in PluginInstance for each lookup; while null, update only clears resultMap and
     * runs nothing.
     */
    private String connectionKey = null;
    /**
     * Ordered SqlItem entries: each non-null value becomes one query and one tab, and receive
     * waits until resultMap holds as many entries as this map. Tabs are created in this map's
     * iteration order.
     */
    private LinkedHashMap adviceInfoMap = null;
    // 控件
    private Text textTableName = null;
    private CTabFolder tabFolder = null;
    // 表格视图
    private HashMap viewerMap = new HashMap();
    /**
     * Tab name to the SqlResult with rows, the Exception of a failed query, or null for an empty
     * result; cleared at the start of every update.
     */
    private HashMap resultMap = new HashMap();
    // 获取选中列的鼠标监听器
    private MouseListener mouseListener= null;

    /**
     * A single column with zero margins and spacing stacks the input row above the tab folder,
     * flush with the edges.
     */
    public SQLReferenceTableComposite(Composite parent, int style) {
        super(parent,style);
        
        GridLayout gridLayout = new GridLayout(1,false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);
        
        createCompositeControl(this);
    }
    
    private void createCompositeControl(Composite parent){
        createTableInputArea(parent);

        // Tabs sit at the bottom, and the folder takes all space left under the input row.
        tabFolder = new CTabFolder(parent,SWT.BOTTOM | SWT.FLAT);
        tabFolder.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        tabFolder.setSimple(false); // default : true
        tabFolder.setTabHeight(20);
        ResourceFactory.applyThemeTabfolderColor(tabFolder);
        ResourceFactory.applyFont(tabFolder,"ACTIVE_TAB_HEADER_FONT");

        // 切换tab页时, 焦点移到所选页的控件
        tabFolder.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            // Every tab made by addTabItem has its grid set as its control, so the focus lands on
            // the selected grid.
            public void widgetSelected(SelectionEvent e) {
                CTabFolder folder = (CTabFolder)e.getSource();
                folder.getSelection().getControl().setFocus();
            }
        }); 
    }
    
    private void createTableInputArea(Composite parent){
        Composite inputComposite = new Composite(parent,SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginTop = 5;
        layout.marginBottom = 5;
        layout.marginHeight= 0;
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 5;
        inputComposite.setLayout(layout);

        Label label = new Label(inputComposite,SWT.NONE);
        label.setText("Table Name");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
        ResourceFactory.applyFont(label,"BASE_TEXT_FONT");

        textTableName = new Text(inputComposite,SWT.BORDER | SWT.FLAT);
        GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
        gridData.widthHint = 180;
        textTableName.setLayoutData(gridData);
        ResourceFactory.applyFont(textTableName,"BASE_TEXT_FONT");
        // Enter or keypad Enter with no modifier starts a lookup with the trimmed, upper-cased
        // text; for example " hr.emp " becomes "HR.EMP". Blank text is ignored.
        textTableName.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.keyCode){
                    case SWT.CR:
                    case SWT.KEYPAD_CR:{
                        if(e.stateMask == SWT.NONE){
                            Object obj = e.getSource();
                            if (obj instanceof Text) {
                                String tableName = null;
                                Text text = (Text) obj;
                                tableName = text.getText().trim();
                                if(tableName != null && tableName.length()>0){
                                    tableName = tableName.toUpperCase();
                                    update(tableName);
                                }
                            }
                        }
                        // Any Enter returns here, whether or not a modifier was held, so only
                        // other keys reach the adapter.
                        return;
                    }
                }
                
                super.keyPressed(e);
            }
        });
        inputComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
    
    /**
     * Runs one query per non-null advice item for the given name. Results arrive later through
     * receive, because this composite is set as each action's target.
     */
    public void update(String tableName){
        resultMap.clear();
        
        if(tableName != null && tableName.length()>0 && connectionKey != null && adviceInfoMap != null){
            PluginInstance pluginInstance = PluginInstance.getInstance();
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
            // The split is on a literal dot: "HR.EMP" gives __SCHEMA__ "HR" and __NAME__ "EMP",
            // "EMP" gives only __NAME__, and in "A.B.C" the part "C" is ignored.
            String[] split = tableName.split("[.]");
            // One parameter map is shared by every action of this lookup.
            HashMap paramMap = new HashMap();
            if(split.length >= 2){
                paramMap.put("__SCHEMA__",split[0]);
                paramMap.put("__NAME__",split[1]);
            }else{
                paramMap.put("__NAME__",split[0]);
            }
            try {
                // The connection must be a catalog connection; a failing cast or session lookup
                // lands in the outer catch, which shows the error dialog and skips all queries.
                SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
                
                String key = null;
                SqlItem sqlItem = null;
                IBatisSqlAction action = null;
                Iterator iter = adviceInfoMap.keySet().iterator();
                while(iter.hasNext()){
                    key = (String)iter.next();
                    sqlItem = (SqlItem)adviceInfoMap.get(key);
                    if(sqlItem != null){
                        action = new IBatisSqlAction();
                        action.setConnectionKey(connectionKey);
                        action.setSqlMapSession(sqlMapSession);
                        action.setText(sqlItem.getName());
                        action.setSqlId(sqlItem.getSqlId());
                        action.setParameterMap(paramMap);
                        action.setTarget(this);
                        
                        try {
                            // Each action is dispatched on its own, so a failed dispatch is only
                            // printed and the loop goes on with the next item.
                            ThreadDispatcher.async(action,"SQLAdviceTable");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_Error,NLS_Constants.MESSAGE_AdviseSQLDialog_0,e);
            }
            // Writes the normalized name back to the field, which also shows it when update is
            // called from outside.
            textTableName.setText(tableName);
        }
    }

    /**
     * Called once for each finished action. A failure stores the exception and removes that tab at
     * once. A result with rows is stored as is, and an empty or null row list is stored as null.
     * Every branch adds one key, which is how the count below learns that all queries have
     * answered.
     */
    public void receive(ISqlAction action, Object object) {
        if(action instanceof IBatisSqlAction && object instanceof SqlResult){
            IBatisSqlAction sqlAction = (IBatisSqlAction)action;
            SqlResult result = (SqlResult)object;
            String tabName = sqlAction.getText();
            if(result.isException()){
                resultMap.put(tabName,result.getException());
                disposeTabItem(tabName);
                Exception excp = result.getException();
                excp.printStackTrace();
            }else{
                List rows = result.getRows();
                if(rows != null && rows.size()>0){
                    resultMap.put(tabName,result);
                }else{
                    resultMap.put(tabName,null);
                }
            }
        }
        
        // once every query has answered, refresh the tabs
        if(resultMap.size() == adviceInfoMap.size()){
            String key = null;
            SqlItem sqlItem = null;
            Object result = null;
            GridTableViewer viewer = null;
            Iterator iter = adviceInfoMap.keySet().iterator();
            while(iter.hasNext()){
                key = (String)iter.next();
                sqlItem = (SqlItem)adviceInfoMap.get(key);
                if(sqlItem != null){
                    result = resultMap.get(sqlItem.getName());
                    // Only a stored SqlResult is shown; null (empty result) and an Exception both
                    // lead to the tab being removed.
                    if(result != null && result instanceof SqlResult){
                        viewer = (GridTableViewer)viewerMap.get(sqlItem.getName());
                        if(viewer != null){
                            // Reusing a viewer keeps the columns built from its first input,
                            // because the content provider builds headers only when the old input
                            // was null.
                            viewer.setInput(result);
                        }else{
                            addTabItem(sqlItem.getName(), (SqlResult)result);
                        }
                    }else{
                        disposeTabItem(sqlItem.getName());
                    }
                }
            }
            
            // After a refresh, the first remaining tab is always selected.
            if(tabFolder.getItemCount() > 0){
                tabFolder.setSelection(0);
            }
        }
    }
    
    /**
     * Removes the first tab whose text equals the name, and its viewer entry. Disposing the item
     * fires the dispose listener, which also disposes the grid. If no tab matches, nothing
     * changes.
     */
    private void disposeTabItem(String name){
        CTabItem[] items = tabFolder.getItems();
        for(int i = 0; i < items.length; ++i){
            if(items[i].getText().equals(name)){
                viewerMap.remove(name);
                items[i].dispose(); 
                break;
            }
        }
    }

    /**
     * setInput runs before packColumns because it is what creates the columns, through
     * inputChanged with a null old input. Packing first would find no columns to size.
     */
    private void addTabItem(String tabName, ISqlResult result) {
        CTabItem tabItem = new CTabItem(tabFolder,SWT.NONE);
        tabItem.setText(tabName);
        tabItem.setToolTipText(tabName);
        // Disposes the grid together with its tab, so removed tabs leave no grid behind in the
        // folder.
        tabItem.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                CTabItem item = (CTabItem)e.getSource();
                item.getControl().dispose();
            }
        });
        
        GridTableViewer viewer  = createGridTableViewer(tabFolder);
        viewerMap.put(tabName,viewer);
        viewer.setInput(result);
        
        // 终了:包装一把列
        packColumns(viewer.getGrid());

        tabItem.setControl(viewer.getGrid());
        
        // The external mouse listener is attached only to a tab named "Column" (any case), and
        // only when that tab is first created.
        if(tabName.equalsIgnoreCase("Column") && mouseListener != null){
            viewer.getControl().addMouseListener(mouseListener);
        }
    }
    
    private GridTableViewer createGridTableViewer(Composite parent){
        // The label provider is built on the grid control after the content provider is set.
        GridTableViewer viewer = createMultiColumnViewer(parent);
        viewer.setContentProvider(new TableContentProvider());
        viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getControl()));    
        return viewer;
    }
    
    private GridTableViewer createMultiColumnViewer(Composite parent) {
        // The grid allows single selection with both scroll bars, and cell selection is enabled
        // below.
        final Grid grid = new Grid(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        grid.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));    
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setCellSelectionEnabled(true);
        grid.addKeyListener(new AdminGridKeyListener());
        ResourceFactory.applyGridColor(grid);
        ResourceFactory.applyFont(grid,"BASE_TEXT_FONT");
        return new GridTableViewer(grid);
    }
    
    /**
     * Sizes each existing column to its header and cell contents.
     */
    public void packColumns(Grid grid) {
        int columnCount = grid.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            GridColumn column = grid.getColumn(i);
            column.pack();
        }
    }
    
    /**
     * Table content provider
     */
    private class TableContentProvider extends Object implements IStructuredContentProvider, IPropertyChangeListener{
        private StructuredViewer viewer;
        
        public TableContentProvider() {
        }

        /**
         * Inputs have changed.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            // Keeps the first viewer it is attached to.
            if (viewer == null){
                viewer = (StructuredViewer) v;
            }

            if (oldInput != newInput) {
                // Headers are built only when the old input was null, so later inputs reuse the
                // existing columns.
                if (oldInput == null) {
                    ISqlResult result = (ISqlResult)newInput;
                    setGridHeader(viewer,result.getColumnsArray());
                }
            }
                
        }

        /**
         * Dispose.
         */
        public void dispose() {
            viewer = null;
        }

        /**
         * Get elements.
         */
        public Object[] getElements(Object parent) {
            // Expects a non-null row list; receive only passes in results whose rows are
            // non-empty.
            ISqlResult result = (ISqlResult)parent;
            List rows = result.getRows();
            
            return rows.toArray();
        }

        public void propertyChange(PropertyChangeEvent event) {
            viewer.getControl();
        }

    }
    
    private void setGridHeader(StructuredViewer viewer, String[] header){
        // A single listener instance handles both mouse-up and mouse-down on the grid.
        GridHeaderEventListener listener = new GridHeaderEventListener((AbstractTableViewer)viewer,SWT.DOWN, false); 
        Grid grid = ((GridTableViewer)viewer).getGrid();
        
        grid.addListener(SWT.MouseUp, listener);
        grid.addListener(SWT.MouseDown, listener);


        // Adds one left-aligned, resizable column with a DSGridCellRenderer for each header name,
        // in array order.
        for(int i = 0;i < header.length; ++i){
            GridColumn gridColumn = new GridColumn(grid, SWT.LEFT);
            gridColumn.setCellRenderer(new DSGridCellRenderer());
            gridColumn.setText(header[i]);
            gridColumn.setResizeable(true);
        }
    }

    /**
     * Disposing the composite disposes its tabs and grids as children; the viewer map is then
     * cleared so it holds no disposed viewers.
     */
    public void dispose(){
        super.dispose();
        this.viewerMap.clear();
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }

    public LinkedHashMap getAdviceInfoMap() {
        return adviceInfoMap;
    }

    /**
     * Must be set, together with the connection key, before update runs any query.
     */
    public void setAdviceInfoMap(LinkedHashMap adviceInfoMap) {
        this.adviceInfoMap = adviceInfoMap;
    }

    public MouseListener getMouseListener() {
        return mouseListener;
    }

    /**
     * Applies only to "Column" tabs created after it is set; existing tabs keep their listeners.
     */
    public void setMouseListener(MouseListener mouseListener) {
        this.mouseListener = mouseListener;
    }
}
