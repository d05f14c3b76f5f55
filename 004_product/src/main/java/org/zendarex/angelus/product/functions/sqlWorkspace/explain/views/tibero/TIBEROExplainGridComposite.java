/*
 * Shows a query result as a grid whose columns can be filtered. A SQL action delivers its result
 * through receive, which records the action, reports an error or an empty result, and sets the
 * result as the viewer's input. Setting the input calls the inner content provider. The first time
 * a non-null result arrives while the grid has no columns, the provider builds the columns from
 * the result's column names. That step reads the connection key from the recorded action, so
 * receive stores the action before it sets any input.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.develop.plugin.PluginInstance;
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

public class TIBEROExplainGridComposite extends Composite implements ISqlActionTarget {

	private GridTableViewer		tableViewer;

	/**
	 * Assigned only in addColumns, so it stays null until the first non-null result has built the
	 * columns; receive packs columns through it after each later non-null result.
	 */
	private TableGridColumnFilter				columnFilter = null;
	/**
	 * The action last passed to receive, whatever its type; addColumns takes the connection key
	 * from it.
	 */
	private ISqlAction currentAction = null;

	public TIBEROExplainGridComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = new GridLayout(1, false);
	    layout.horizontalSpacing = 0;
	    layout.verticalSpacing = 2;
	    layout.marginTop = 0;
	    layout.marginBottom = 0;
	    layout.marginLeft = 0;
	    layout.marginRight = 0;
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    this.setLayout(layout);
		
		initGrid();	
	}
	
	private void initGrid() {
		tableViewer = new GridTableViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		OptionManager.getInstance().getPreferenceListener().addViewer(tableViewer);
		
		// Providers must be in place before any input is set, because JFace's setInput calls
		// inputChanged on the content provider, and that is where columns are built.
		tableViewer.setContentProvider(new ResultContentProvider());
		tableViewer.setLabelProvider(new GridCellLabelProvider(tableViewer.getGrid()));
		
		Grid grid = tableViewer.getGrid();
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid.setLayoutData(gridData);
		
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setCellSelectionEnabled(true);  

		grid.addKeyListener(new GridCopyKeyListener());
		ResourceFactory.applyGridColor(grid);
	}

	/**
	 * Adds one left-aligned, movable column per name, in array order, each with its own header and
	 * cell renderer, and then attaches the column filter. The filter is looked up under the
	 * connection key plus a fixed suffix, so each connection keeps separate filter state. It hears
	 * key-up on the grid, mouse up and down through the header listener, and moves of each column.
	 * Requires currentAction to be non-null.
	 */
	private void addColumns(GridTableViewer targetViewer, String[] colArray) {
		
		Grid grid = targetViewer.getGrid();
				
		for (int i=0; i<colArray.length; i++) {
			
			GridColumn column = new GridColumn(grid, SWT.LEFT);  
			column.setText(colArray[i]);
			column.setMoveable(true);
			
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
			
		}

		// columnFilter 
		WorkbenchManager.getInstance();
		String key = currentAction.getConnectionKey();
		this.columnFilter = PluginInstance.getInstance().getColumnFilter(key + "ExplainDistColumnListORA", grid);
		columnFilter.apply(grid);
		grid.addListener(SWT.KeyUp, columnFilter);

		GridHeaderEventListener listener = new GridHeaderEventListener(targetViewer, SWT.DOWN, false, columnFilter);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);

		// The columns are read back after creation so that every column added above gets the move
		// listener.
		GridColumn[] gcs = grid.getColumns();
		for (GridColumn column : gcs) {
			column.addListener(SWT.Move, columnFilter);
		}
	}
		
	class ResultContentProvider implements IStructuredContentProvider {
		
		private StructuredViewer viewer;

		public ResultContentProvider() {
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The first viewer seen is kept, and later calls reuse it.
			if(this.viewer == null){
				this.viewer = (StructuredViewer) viewer;
			}
			
			if (oldInput != newInput) {
				ISqlResult table = (ISqlResult) newInput;
				GridTableViewer tableViewer = (GridTableViewer) this.viewer;
				// Columns are built only while the grid has none, so a later result keeps the
				// first result's columns; a null input leaves the existing columns in place.
				if (table != null && tableViewer.getGrid().getColumnCount() == 0) {
					String[] colArray = table.getColumnsArray();
					addColumns(tableViewer, colArray);
				}
			}
		}

		public void dispose() {
			this.viewer = null;
		}

		@Override
		public Object[] getElements(Object parent) {
			ISqlResult table = (ISqlResult) parent;
			if (table != null) {
				return table.getRows().toArray();
			}
			else
				return null;
		}		
	}

	public GridTableViewer getViewer() {
		return this.tableViewer;
	}
	
	@Override
	public void receive(ISqlAction action, Object data) {
		boolean bPack = false;
		
		this.currentAction = action;
		
		if (action instanceof IBatisSqlAction) {
			if (data != null && data instanceof SqlResult) {
				SqlResult result = (SqlResult) data;
				if( result.isException() ) {
					MessageDialog.openError(this.getShell(), Messages2.errorDialogTitle, Messages2.queryErrorMessage, result.getException());
					result = null;
				}else if(result.getRows() == null){
					WorkbenchManager.getInstance().setStatusErrorMessage(Messages2.noRowsMessage);
					result = null;
				}else{
					WorkbenchManager.getInstance().setStatusMessage(Messages2.queryDoneMessage);
				}

				if (tableViewer != null) {
					if( result != null ) bPack = true;
					// The input has to be set before pack, because setting it is what builds the
					// columns and creates columnFilter for the first result.
					tableViewer.setInput(result);

					if( bPack ) {
						columnFilter.pack(tableViewer.getGrid());
					}
				}

			} else {
				// Data that is null or is not a SqlResult clears the grid.
				if( tableViewer != null ) tableViewer.setInput(null);
			}
		}
	}
	
}
