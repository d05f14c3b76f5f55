/*
 * Shows a dialog with grids of table skew data: one summarising row-count disparity and, when
 * present, one listing per-node cardinality. Callers first pass query results keyed by SQL
 * identifier to setSqlResultHM and a title to setText; both are read later, when JFace builds the
 * shell and dialog area during open. createDialogArea wraps each result in a GridTableViewer whose
 * columns are built up front with number formats, while the inner content provider turns each
 * result's rows into grid elements. A single Close button dismisses the dialog.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class SkewCheckDialog extends Dialog {
    private GridTableViewer skewDisparityViewer;
    /**
     * Set by setSqlResultHM only when the disparity query succeeded with data; otherwise it stays
     * null and the disparity grid is given null input.
     */
    private SqlResult skewDisparityResult;
    private GridTableViewer skewListViewer;
    /**
     * Set only for a successful non-disparity result; while null, createDialogArea leaves out the
     * cardinality group.
     */
    private SqlResult skewListResult;
    private String title;
    
    /**
     * The given style replaces the default shell style.
     */
    public SkewCheckDialog(Shell parentShell, int style) {
        super(parentShell);
        setShellStyle(style);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        
        // A SashForm built with SWT.NONE lays its groups out horizontally, letting the user drag
        // the divider between them.
        SashForm skewSash = new SashForm(composite, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        skewSash.setLayout(layout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        skewSash.setLayoutData(gridData);
        {
            // The disparity group is always built, even when no disparity result was stored.
            Group group = new Group(skewSash, SWT.NONE);
            ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
            group.setLayout(layout);
            group.setLayoutData(gridData);
            group.setText(NLS_Constants.LABEL_SKEW_INFORMATION);
            
            skewDisparityViewer = new GridTableViewer(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
            OptionsInstance.getInstance().getResourceStyleManager().addViewer(skewDisparityViewer);
            skewDisparityViewer.setContentProvider(new TableContentProvider());
            skewDisparityViewer.setLabelProvider(new DSGridTableLabelProvider(skewDisparityViewer.getGrid()));
            // Columns are created here before setInput, so the content provider sees a non-empty
            // grid and adds no header columns from the result.
            createSkewParityColumns(skewDisparityViewer);
            Grid partitionGrid = skewDisparityViewer.getGrid();
            partitionGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            partitionGrid.setCellSelectionEnabled(true);
            partitionGrid.setLinesVisible(true);
            partitionGrid.setHeaderVisible(true);
            partitionGrid.addKeyListener(new AdminGridKeyListener());
            
            ResourceFactory.applyGridColor(partitionGrid);
            
            skewDisparityViewer.setInput(skewDisparityResult);
            // Packing after setInput sizes each column to its header and the loaded cells.
            packColumns(skewDisparityViewer.getGrid());
            
        }

        // The cardinality group is added only when a list result with rows was stored; otherwise
        // the disparity group fills the sash alone and no weights are set.
        if(skewListResult != null && skewListResult.getRows() != null) {
            Group group = new Group(skewSash, SWT.NONE);
            ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
            group.setLayout(layout);
            group.setLayoutData(gridData);
            group.setText(NLS_Constants.LABEL_Cardinality);
            
            skewListViewer = new GridTableViewer(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
            OptionsInstance.getInstance().getResourceStyleManager().addViewer(skewListViewer);
            skewListViewer.setContentProvider(new TableContentProvider());
            skewListViewer.setLabelProvider(new DSGridTableLabelProvider(skewListViewer.getGrid()));
            createSkewListColumns(skewListViewer);
            Grid partitionCntGrid = skewListViewer.getGrid();
            partitionCntGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            partitionCntGrid.setCellSelectionEnabled(true);
            partitionCntGrid.setLinesVisible(true);
            partitionCntGrid.setHeaderVisible(true);
            partitionCntGrid.addKeyListener(new AdminGridKeyListener());
            
            ResourceFactory.applyGridColor(partitionCntGrid);
            
            skewListViewer.setInput(skewListResult);
            
            packColumns(skewListViewer.getGrid());
            
            // Weights 75 and 25 give the disparity group three quarters of the sash width.
            skewSash.setWeights(new int[] { 75, 25 });
        }
        
        // Theme colour and font are applied last, once both groups and grids exist.
        ResourceFactory.applyThemeCompositeColor(parent);
        ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
        return composite;
    }
    
    /**
     * Resizes every column of the grid to fit its current contents.
     */
    private void packColumns(Grid grid) {
        int columnCount = grid.getColumnCount();
        for(int i=0; i < columnCount; i++) {
            GridColumn column = grid.getColumn(i);
            column.pack();
        }
    }


    private void createSkewParityColumns(GridTableViewer v) {
        Grid parent = v.getGrid();
        List columns = new ArrayList();
        
        String[] header = new String[]{ "TOTAL_COUNT", "MIN_COUNT", "MAX_COUNT", "DIFF_COUNT" };
        // Every entry has a format, so each column is right-aligned with grouping, e.g. 1234567
        // shows as 1,234,567.
        String[] decFormat = new String[]{ "#,###,###,###,##0", "#,###,###,###,##0", "#,###,###,###,##0", "#,###,###,###,##0" };
        
        GridColumn column = null;
        for (int i = 0; i < header.length; i++) {
            column = new GridColumn(parent, SWT.CENTER);
            column.setText(header[i]);
            column.setResizeable(true);
            column.setMoveable(false);
            column.setHeaderRenderer(new DSGridHeaderRenderer());
            column.setCellRenderer(new DSGridCellRenderer());
            
            if(decFormat[i] == null) {
                DSGridColumnModel columnModel = new DSGridColumnModel(SWT.LEFT);
                columnModel.setBackground(ColorFactory.getInstance().getColor("ColorTableLink"));
                column.setData(columnModel);
            }
            else {
                DSGridColumnModel columnModel = new DSGridColumnModel(SWT.RIGHT);
                columnModel.setFormat(new DecimalFormat(decFormat[i]));
                column.setData(columnModel);
            }
            column.pack();
            // The local list is filled but not returned; the columns stay reachable through the
            // grid.
            columns.add(column);
        }
    }

    private void createSkewListColumns(GridTableViewer v) {
        Grid parent = v.getGrid();
        List columns = new ArrayList();
        
        String[] header = new String[]{ "Node", "Card" };
        // A null format marks Node as a left-aligned text column, while Card is right-aligned and
        // grouped like the disparity counts.
        String[] decFormat = new String[]{ null, "#,###,###,###,##0" };
        
        // The listener is attached to header mouse presses and releases on this grid; its
        // behaviour comes from GridHeaderEventListener.
        GridHeaderEventListener listener = new GridHeaderEventListener(v, SWT.DOWN, false);
        parent.addListener(SWT.MouseUp, listener);
        parent.addListener(SWT.MouseDown, listener);
        
        GridColumn column = null;
        for (int i = 0; i < header.length; i++) {
            column = new GridColumn(parent, SWT.CENTER);
            column.setText(header[i]);
            column.setResizeable(true);
            column.setHeaderRenderer(new DSGridHeaderRenderer());
            column.setCellRenderer(new DSGridCellRenderer());
            
            if(decFormat[i] == null) {
                DSGridColumnModel columnModel = new DSGridColumnModel(SWT.LEFT);
                column.setData(columnModel);
            }
            else {
                DSGridColumnModel columnModel = new DSGridColumnModel(SWT.RIGHT);
                columnModel.setFormat(new DecimalFormat(decFormat[i]));
                column.setData(columnModel);
            }
            column.pack();
            columns.add(column);
        }
    }

    
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        
        // The same 480 by 300 size serves as the minimum and in the centring sums, so placement
        // assumes the shell opens at that size.
        Point thisSize = new Point(480, 300);

        newShell.setText(title);
        newShell.setMinimumSize(thisSize);

        // Center the dialog over its parent
        Point parentPoint = newShell.getParent().getLocation();
        Point parentSize = newShell.getParent().getSize();
        // With a parent at (100, 50) sized 1000 by 800, x = 100 + 500 - 240 = 360 and y = 50 + 400
        // - 150 = 300.
        int newLocationX = parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2));
        int newLocationY = parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2));

        newShell.setLocation(newLocationX, newLocationY);
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is Close, mapped to the cancel id and made the default button, so Enter
        // or a click closes with the cancel return code.
        createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, true);
        ResourceFactory.applyThemeCompositeColor(parent);
    }
    
    /**
     * Feeds SqlResult rows to a grid and, for a grid that has no columns, creates them from the
     * result's column names.
     */
    private class TableContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
        private StructuredViewer viewer;

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            // Keeps the first viewer it is attached to; later calls keep that viewer even when v
            // differs.
            if (viewer == null)
                this.viewer = (StructuredViewer) v;

            if (oldInput != newInput) {
                if (oldInput == null) {
                    ISqlResult result = (ISqlResult) newInput;
                    // Columns come from the result only when the grid has none; both grids here
                    // already have columns, so their headers and formats stay.
                    if (((Grid) viewer.getControl()).getColumnCount() == 0) {
                        setGridHeader((GridTableViewer) viewer, result.getColumnsArray());
                    }
                }
            }
        }

        private void setGridHeader(GridTableViewer viewer, Object[] header) {
            Grid grid = viewer.getGrid();

            // Header mouse events go to a GridHeaderEventListener, the same wiring
            // createSkewListColumns uses.
            GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
            grid.addListener(SWT.MouseUp, listener);
            grid.addListener(SWT.MouseDown, listener);

            for (int i = 0; i < header.length; i++) {
                // Generated columns are left-aligned, movable and use the shared renderers, with
                // no number format.
                GridColumn column = new GridColumn(grid, SWT.LEFT);
                column.setText((String) header[i]);
                column.setMoveable(true);
                column.setHeaderRenderer(new DSGridHeaderRenderer());
                column.setCellRenderer(new DSGridCellRenderer());
            }
        }

        public void dispose() {
            // Drops the viewer reference so a later inputChanged would capture a viewer again.
            this.viewer = null;
        }

        public Object[] getElements(Object parent) {
            // A null input returns null rather than an empty array; otherwise the rows come back
            // in the result's order.
            if (parent != null) {
                ISqlResult result = (ISqlResult) parent;
                List rows = result.getRows();
                return rows.toArray();
            }
            return null;
        }

        /**
         * Empty; property changes do nothing here.
         */
        public void propertyChange(PropertyChangeEvent event) {
        }
    }

    /**
     * Must run before open, because createDialogArea reads the stored results only once while
     * building the grids.
     */
    public void setSqlResultHM(HashMap resultHM) {
        Iterator<String> iter = resultHM.keySet().iterator();
        while(iter.hasNext()) {
            String key = iter.next();
            SqlResult result = (SqlResult)resultHM.get(key);
            String str = null;
            // Only this exact key counts as disparity data; every other key is treated as
            // cardinality, and a later key of the same kind overwrites an earlier one.
            if(key.equals("LUW.catalog.object.sql.Table.detail.SkewDisparity")) {
                str = NLS_Constants.LABEL_SKEW_INFORMATION;
            }
            else {
                str = NLS_Constants.LABEL_Cardinality;
            }
            // A failed query shows an error dialog naming which section failed, and its result is
            // not stored.
            if(result.isException()) {
                Exception e = result.getException();
                MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, 
                        str + " " + NLS_Constants.MESSAGE_Not_Receive_Informaction, e);
            }
            else if(result.isNull()) {
                MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, 
                        NLS_Constants.TEXT_DATANOTFOUND); 
            }
            else {
                if(key.equals("LUW.catalog.object.sql.Table.detail.SkewDisparity")) {
                    skewDisparityResult = result;
                }
                else {
                    skewListResult = result;
                }
            }
        }
    }
    
    /**
     * Has to be set before open, because configureShell copies it onto the shell title when the
     * shell is created.
     */
    public void setText(String title) {
        this.title = title;
    }
}
