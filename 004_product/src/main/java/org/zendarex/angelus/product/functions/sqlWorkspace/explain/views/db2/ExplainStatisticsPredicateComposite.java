/*
 * Shows the predicate part of a DB2 explain result in a Nebula grid, and lets other views
 * highlight or filter its rows. receive takes the predicate SqlResult out of an
 * ExplainSqlResultDB2, reports an error or completion, wraps each raw row in a DSGridItemModel and
 * makes the result the viewer input. The inner content provider creates the columns through
 * setGridHeader when the input changes from null to a result, and setGridHeader also creates the
 * column filter that receive then uses to pack widths. selectedQnoQbno colors rows by QNO/QBNO
 * pairs, selectedOperatorIdStmtNo swaps the input for a filtered copy of the stored result, and
 * getSaveData/getSaveTitle expose the viewer for saving.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainColumnHelpConstantsZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Result of Explain Information(Analyze Statistics/predicate) 
 * 
 */
public class ExplainStatisticsPredicateComposite extends Composite implements ISqlActionTarget ,IExplainResultSaveComposite{
    /** Viewer */
    private GridTableViewer predicateGridViewer = null;

    /** grid table */
    private Grid predicateGrid = null;

    /** column filter */
    private TableGridColumnFilter columnInfo = null;
    
    /**
     * Action from the latest receive call; setGridHeader builds the column filter key from its
     * connection key, so it must be set before any input reaches the viewer.
     */
    private ISqlAction action = null;
    
    /**
     * Predicate result from the latest receive, or null after an error or a missing row list;
     * selectedOperatorIdStmtNo filters from it and restores it.
     */
    private SqlResult result = null;

    /**
     * コンストラクタ.
     * @param parent the parent composite
     * @param nStyle the nstyle
     */
    public ExplainStatisticsPredicateComposite(Composite parent, int nStyle) {
        super(parent, nStyle);
        // SWT adds marginWidth to marginLeft/marginRight and marginHeight to
        // marginTop/marginBottom, so the grid gets 0+1 = 1 pixel of space left and right and 1+1 =
        // 2 pixels top and bottom, in a single column.
        GridLayout mainLayout = new GridLayout();
        mainLayout.numColumns = 1;
        mainLayout.horizontalSpacing = 0;
        mainLayout.marginWidth = 1;
        mainLayout.marginHeight = 1;
        mainLayout.marginTop = 1;
        mainLayout.marginBottom = 1;
        mainLayout.marginLeft = 0;
        mainLayout.marginRight = 0;
        this.setLayout(mainLayout);
        initialize();
    }
    
    /**
     * Creates the grid viewer and the grid table.
     */
    private void initialize() {
        predicateGridViewer = new GridTableViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        OptionsInstance.getInstance().getResourceStyleManager().addViewer(predicateGridViewer);
        // The content provider creates no columns up front; they appear when the first non-null
        // result is set as input.
        predicateGridViewer.setContentProvider(new DistTableContentProvider());
        predicateGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(predicateGridViewer.getGrid()));
        

        // grid table
        predicateGrid = predicateGridViewer.getGrid();
        predicateGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // With cell selection on, the grid selects single cells instead of whole rows, which the
        // multi-selection style of the viewer allows across several cells.
        predicateGrid.setCellSelectionEnabled(true);
        predicateGrid.setLinesVisible(true);
        predicateGrid.setHeaderVisible(true);
        predicateGrid.setRowHeaderVisible(true);

        predicateGrid.addKeyListener(new AdminGridKeyListener());

        ResourceFactory.applyGridColor(predicateGrid);

    }


    public void receive(ISqlAction action, Object object) {
        boolean isPack = false;
        // Stored before setInput further down, because setInput reaches inputChanged and then
        // setGridHeader, which reads the connection key from this action.
        this.action = action;
        // Any other object type is ignored, including the relayout at the end.
        if(object instanceof ExplainSqlResultDB2){
            //Set the result
            result = ((ExplainSqlResultDB2)object).getPredicateResult();
            // On an exception the error goes to a dialog and result is cleared, so the grid below
            // receives null input and later filter calls return early.
            if(result.isException()){
                MessageDialog.openError(
                        getShell(),
                        NLS_Constants.DIALOG_Internal_Error,
                        NLS_Constants.MESSAGE_Not_Received_Predicate_Info,
                        result.getException());
                result = null;
            } else if (result.getRows() == null) {
                PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_ExplainDetail_0);
                result = null;
            } else {
                PluginInstance.getInstance().setMessage(NLS_Constants.LABEL_COMPLETED);
            }
            
            // If the viewer is exist,show the result
            // If the result is not null,adjust the column width
            if (predicateGridViewer != null) {
                
                // isPack is set only when there is data to show, so columns are packed only after
                // a successful receive.
                if(result != null){
                    isPack = true;
                    
                    // $Result.getRows() is arraylist -> gridItem
                    if (result.getRows() != null) {
                        if (result.getRows().size() > 0) {

                            List rows = result.getRows();
                            if (rows != null && rows.size() > 0) {
                                for (int i = 0; i < rows.size(); i++) {
                                    // Each raw row list is replaced in place by a DSGridItemModel
                                    // with the same values, e.g. a row [1, 2, "X"] becomes a model
                                    // holding 1, 2 and "X"; selectedQnoQbno can only color rows
                                    // that are models. Rows that are already models are left as
                                    // they are.
                                    if (!(rows.get(i) instanceof DSGridItemModel)) {
                                        // create GridItemModel
                                        DSGridItemModel itemModel = new DSGridItemModel();
                                        itemModel.addAll((List) rows.get(i));
                                        rows.set(i, itemModel);
                                    }
                                }
                            }
                        }
                    }
                }
                
                // A null input clears the grid. The first non-null input after null makes the
                // content provider build the headers, which also creates columnInfo.
                predicateGridViewer.setInput(result);
                
                if(isPack){
                    // Runs after setInput, so columnInfo has been created by setGridHeader and the
                    // columns hold the new rows when widths are computed.
                    columnInfo.pack(predicateGridViewer.getControl());
                }
               
            }
            this.layout();
        }
    }
    
    /**
     * Grid-Headerの設定
     * @param viewer 
     * @param header arry[]
     */
    private void setGridHeader(GridTableViewer viewer, String header[]) {
        // Called from inputChanged; header holds the result's column names in display order.
        Grid grid = viewer.getGrid();

        // column
        for (int col = 0; col < header.length; col++) {
            // Each name becomes a left-aligned, movable column with the shared header and cell
            // renderers.
            GridColumn column = new GridColumn(grid, SWT.LEFT);
            column.setText(header[col]);
            column.setMoveable(true);
            column.setHeaderRenderer(new DSGridHeaderRenderer());
            column.setCellRenderer(new DSGridCellRenderer());

            // column tooltip
            String toolTip = ExplainColumnHelpConstantsZOS.getColumnToolTipText(header[col], ExplainColumnHelpConstantsZOS.PREDICATE);
            // A tooltip is attached through a DSGridColumnModel only when help text exists for
            // that column name in the predicate table; other columns get no column data.
            if (toolTip != null && toolTip.length() > 0) {
                DSGridColumnModel columnModel = new DSGridColumnModel(0);
                columnModel.setToolTipText(toolTip);
                column.setData(columnModel);
            }
        }

        // column filter
        String connectionKey = action.getConnectionKey();
        // The filter key joins the connection key with a fixed suffix, so the key differs from one
        // connection to another. It is applied only after all columns exist.
        columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + "ExplainPredicateTable", grid);
        columnInfo.apply(grid);

        // add column filter listener
        grid.addListener(SWT.KeyUp, columnInfo);

        // create GridHeaderEventListener
        GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false, columnInfo);
        // One header listener handles both mouse down and mouse up on the grid, and it shares
        // columnInfo with the key listener.
        grid.addListener(SWT.MouseUp, listener);
        grid.addListener(SWT.MouseDown, listener);

        // column
        GridColumn[] columns = grid.getColumns();
        // Move listeners are added after all columns are created, so reordering any column reaches
        // the column filter.
        for (int i = 0; i < columns.length; i++) {
            // add column filter listener
            columns[i].addListener(SWT.Move, columnInfo);
        }
    }
    
    /**
     * Grid Table
     */
    class DistTableContentProvider implements IStructuredContentProvider {
        /**
         * Viewer captured on the first inputChanged call and cleared in dispose.
         */
        private StructuredViewer viewer;

        /**
         * コンストラクタ.
         */
        public DistTableContentProvider() {
        }

        /**
         * {@inheritDoc}
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (viewer == null) {
                this.viewer = (StructuredViewer) v;
            }
            // Headers are built only when the old input was null. Switching between non-null
            // results, such as the filtered copies from selectedOperatorIdStmtNo, keeps the
            // existing columns.
            if (oldInput != newInput) {
                ISqlResult result = (ISqlResult) newInput;
                if (oldInput == null && result != null) {
                    setGridHeader((GridTableViewer) viewer, result.getColumnsArray());
                }
            }
        }
        

        /**
         * {@inheritDoc}
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
            viewer = null;
        }

        /**
         * {@inheritDoc}
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        @SuppressWarnings("unchecked")
        public Object[] getElements(Object parent) {
            // Returns the rows in their stored order, or null when the result has no row list.
            ISqlResult result = (ISqlResult) parent;
            List<List> rows = result.getRows();
            Object[] element = null;
            if (rows != null)  {
                element = rows.toArray();
            }
            return element;
        }


        /**
         * {@inheritDoc}
         * @see org.eclipse.core.runtime.IPropertyChangeListener#propertyChange(org.eclipse.core.runtime.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent event) {
            viewer.getControl();
        }
    }
    
    /**
     * clear,then set the color of the row which select QBNO and QNO;
     * 
     * @param qnoArray
     * @param qbnoArray
     */
    @SuppressWarnings("unchecked")
    public void selectedQnoQbno(int[] qnoArray, int[] qbnoArray) {
        ThemeManager themeMgr = ThemeManager.getInstance();
        Color selectedColor = themeMgr.getGridTableViewerFocusRowColor();

        // When either array is null the method returns before touching the grid, so existing
        // highlights stay as they are.
        if (qnoArray == null || qbnoArray == null) {
            return;
        }

        Grid predGrid = predicateGridViewer.getGrid();
        // The column positions are looked up by header name, and each row's data is read as a list
        // of Numbers at those positions.
        int predQnoIndex = GridUtils.getColumnIndex(predGrid, "QNO");
        int predQbnoIndex = GridUtils.getColumnIndex(predGrid, "QBNO");

        // traverse all the rows
        for (int predItemIndex = 0; predItemIndex < predGrid.getItemCount(); predItemIndex++) {
            // set QNO QBNO value
            GridItem predItem = predGrid.getItem(predItemIndex);
            int predQno = ((Number) ((List) predItem.getData()).get(predQnoIndex)).intValue();
            int predQbno = ((Number) ((List) predItem.getData()).get(predQbnoIndex)).intValue();
            boolean isFind = false;
            
            // traverse all the QNO QBNO, and compare with the item,change the color
            for (int i = 0; i < qnoArray.length; i++) {
                int qno = qnoArray[i];
                int qbno = qbnoArray[i];
                if (qno == predQno && qbno == predQbno) {
                    isFind = true;
                    break;
                }
            }
            
            // Rows that do not match have their background reset to null, so highlights from an
            // earlier call are removed before the refresh.
            if (predItem.getData() instanceof DSGridItemModel){
                DSGridItemModel itemModel = (DSGridItemModel) predItem.getData();
                if (isFind) {
                    itemModel.setBackground(selectedColor);
                } else {
                    itemModel.setBackground(null);
                }
            }
        }

        // refresh
        predicateGridViewer.refresh();
    }
    
    /**
     * show only the rows which match the selected stmtno and operator_id
     * @param operatorIdArray
     * @param stmtNoArray
     */
    public void selectedOperatorIdStmtNo(int[] operatorIdArray, int[] stmtNoArray) {
        // Nothing is filtered until a successful receive has stored a result.
        if (result == null) {
            return;
        }

        // When both arrays are given the grid is filtered; when either is null the full stored
        // result is restored.
        if (operatorIdArray != null && stmtNoArray != null) {
            //create a result
            SqlResult selectedResult = new SqlResult();
            // The filtered result reuses the stored column list, so the grid keeps the same
            // columns.
            selectedResult.setColumns(result.getColumns());

            int operatorIdIndex = result.getColumnIndex("OPERATOR_ID");//$NON-NLS-1$
            int stmtNoIndex = result.getColumnIndex("STMTNO");//$NON-NLS-1$
        
            // If either column is missing, the method returns and leaves the current input
            // unchanged.
            if (operatorIdIndex < 0 || stmtNoIndex < 0) {
                return;
            } else {
                // search the rows in the result,when the stmtno and operator id is matched ,then add to the result
                ArrayList filteredRows = new ArrayList();
                // The outer loop runs over the id pairs and the inner loop over all rows, so rows
                // are grouped in pair order, and a row matching two pairs is added twice. An
                // operator id of 0 never matches. E.g. ids {3,0} with stmtnos {5,5} keep only rows
                // with STMTNO 5 and OPERATOR_ID 3.
                for (int i = 0; i < operatorIdArray.length; i++) {
                    List argsRows = result.getRows();
                    Iterator iter = argsRows.iterator();
                    while (iter.hasNext()) {
                        List argsRow = (List) iter.next();
                        int operatorId = ((Number) argsRow.get(operatorIdIndex)).intValue();
                        int stmtNo = ((Number) argsRow.get(stmtNoIndex)).intValue();

                        if (stmtNo == stmtNoArray[i] && operatorIdArray[i] != 0 && operatorId == operatorIdArray[i]) {
                            // compare stmtno and operatorId,when equal add this row
                            filteredRows.add(argsRow);
                        }
                    }
                }
                
                // set rows for selectedResult
                if (filteredRows.size() > 0) { 
                    // The filtered rows are the same row objects as in the stored result, so
                    // colors set by selectedQnoQbno show in both.
                    selectedResult.setRows(filteredRows);
                } else { 
                    // no predicate info is found, show empty result grid.
                    selectedResult = new SqlResult();
                    // This empty result has no columns set, but the grid keeps its current columns
                    // because inputChanged builds headers only from a null old input.
                    selectedResult.setRows(new ArrayList());
                }
                
                // set the input for filteredResult
                if (!predicateGridViewer.getInput().equals(selectedResult)) {
                    // The input is replaced only when the current input does not equal the new
                    // result, as SqlResult.equals decides, which avoids a reload.
                    predicateGridViewer.setInput(selectedResult);
                }
            }
        } else {
            predicateGridViewer.setInput(result);
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public LinkedHashMap<String, Object> getSaveData() {
        // Insertion-ordered map holding a single entry whose value is the viewer; it stays empty
        // when there is no viewer.
        LinkedHashMap<String, Object> saveData=new LinkedHashMap<String, Object>();
        
        if (predicateGridViewer != null) {
            saveData.put("", predicateGridViewer);
        }
        return saveData;
    }


    /**
     * {@inheritDoc}
     */
    public String getSaveTitle() {
        // Title under which the saved predicate data is labelled.
        return NLS_Constants.LABEL_PREDICATES;
    }

}
