/*
 * Shows the rows of a column-distribution query in a grid whose columns are built from the first
 * non-null result it gets. As an ISqlActionTarget, receive stores the action, checks the SqlResult
 * for an exception or missing rows, and passes the result to the viewer as input. The content
 * provider's inputChanged then creates the header columns through setGridHeader. setGridHeader
 * reads the stored action for its connection key, so receive must set the action before calling
 * setInput. After a result is shown, the column filter sizes the columns to fit.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ORAExplainDetailDistOfColumnComposite extends Composite implements ISqlActionTarget {

	private GridTableViewer distGridViewer;
	
	/**
	 * Per-connection column filter. It is created in setGridHeader and stays null until the first
	 * result with rows has built the header.
	 */
	private TableGridColumnFilter distColumnInfo = null;
	
	/**
	 * Last action passed to receive. setGridHeader reads it to get the connection key.
	 */
	private ISqlAction action = null;
	
	public ORAExplainDetailDistOfColumnComposite(Composite parent, int style) {
		super(parent, style);
		
		// One column with no margins or horizontal spacing, so the grid alone fills the composite.
		final GridLayout grid = new GridLayout(1, false);
        grid.horizontalSpacing = 0;
        grid.verticalSpacing = 2;
        grid.marginTop = 0;
        grid.marginBottom = 0;
        grid.marginLeft = 0;
        grid.marginRight = 0;
        grid.marginHeight = 0;
        grid.marginWidth = 0;
        this.setLayout(grid);
        
        initialize();
	}

	private void initialize() {
		// Multi-selection viewer whose grid fills the composite, with row headers and cell
		// selection.
		distGridViewer = new GridTableViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(distGridViewer);
		distGridViewer.setContentProvider(new DistTableContentProvider());
		distGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(distGridViewer.getGrid()));
        
        final Grid grid = distGridViewer.getGrid();
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);
        grid.setCellSelectionEnabled(true);
        grid.addKeyListener(new AdminGridKeyListener());
        ResourceFactory.applyGridColor(grid);
	}
	
	private void setGridHeader(GridTableViewer viewer, String[] header) {
		final Grid grid = viewer.getGrid();
		
        // Adds one movable, left-aligned column with the product renderers for each header name.
        // Its only caller runs it while the grid has zero columns, so columns are never added
        // twice.
        for (int i = 0; i < header.length; i++) {
            GridColumn column = new GridColumn(grid, SWT.LEFT);
            column.setText(header[i]);
            column.setMoveable(true);
            column.setHeaderRenderer(new DSGridHeaderRenderer());
            column.setCellRenderer(new DSGridCellRenderer());
        }
        
		PluginInstance.getInstance();
		String connectionKey = action.getConnectionKey();
		
		// The filter is looked up by the connection key plus a fixed suffix, so each connection
		// keeps its own column settings. For example, key "db1" gives
		// "db1ExplainDistColumnListORA".
		distColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(
				connectionKey + "ExplainDistColumnListORA", 
				grid);
		
		distColumnInfo.apply(grid);
		
		// The filter listens to key-up, header mouse presses and column moves so it can track
		// changes the user makes.
		grid.addListener(SWT.KeyUp, distColumnInfo);
		final GridHeaderEventListener gridResizeListener = new GridHeaderEventListener(viewer, SWT.DOWN, false, distColumnInfo);
		grid.addListener(SWT.MouseUp, gridResizeListener);
		grid.addListener(SWT.MouseDown , gridResizeListener);
        
        // The Move listeners go on the columns created above, after the filter has been applied.
        GridColumn[] columns = grid.getColumns();
        for (int i = 0; i < columns.length; i++) {
        	columns[i].addListener(SWT.Move, distColumnInfo);
		}
        
	}
	
	public GridTableViewer getDistGridViewer() {
		return distGridViewer;
	}
	
	@Override
	public void receive(ISqlAction action, Object result) {
		boolean isPack = false;
		this.action = action;
		
		if (action instanceof IBatisSqlAction) {
			if (result != null && result instanceof SqlResult) {
				SqlResult sr = ((SqlResult) result);
				if (sr.isException()) {
					MessageDialog.openError(getShell(),
							NLS_Constants.DIALOG_Internal_Error, 
							NLS_Constants.MESSAGE_Not_Received_Column_Distribution,
							((SqlResult) result).getException());
					// An error result becomes null input, which clears the grid and skips packing.
					// Missing rows are handled the same way.
					result = null;
				} else if(sr.getRows() == null) {
					PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_ExplainDetail_0);
					result = null;
				} else {
					PluginInstance.getInstance().setMessage(NLS_Constants.LABEL_COMPLETED);
				}
				
				if (distGridViewer != null)
				{
					if (result != null) {
						isPack = true;
					}
					
					distGridViewer.setInput(result);
					
					// Packs only when non-null input was shown, after setGridHeader has had a
					// chance to create distColumnInfo.
					if(isPack)
						distColumnInfo.pack(distGridViewer.getGrid());
				}
			} else {
				// A null result, or one that is not a SqlResult, clears the grid.
				if (distGridViewer != null)
					distGridViewer.setInput(null);				
			}
		}
	}

    class DistTableContentProvider implements IStructuredContentProvider {
        private StructuredViewer viewer;

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        	if(this.viewer == null)
        		this.viewer = (StructuredViewer)v;
        	
            // Headers are built only when the input object changes and the grid has no columns
            // yet. Later results therefore keep the first set of headers.
            if (oldInput != newInput) {
                ISqlResult result = (ISqlResult) newInput;
                if (result != null) {
        			if( ((GridTableViewer)viewer).getGrid().getColumnCount() == 0)
        			{
                        setGridHeader((GridTableViewer) viewer, result.getColumnsArray());
        			}
                    
                }
            }
        }

        public void dispose() {
        	this.viewer = null;
        }

        /**
         * Returns the result's rows as the elements. A null input gives null rather than an empty
         * array.
         */
        public Object[] getElements(Object result) {
            ISqlResult rr = (ISqlResult) result;
            if (rr != null) {
                List rows = rr.getRows();
                return rows.toArray();
            } else {
                return null;
            }
        }
    }	

}
