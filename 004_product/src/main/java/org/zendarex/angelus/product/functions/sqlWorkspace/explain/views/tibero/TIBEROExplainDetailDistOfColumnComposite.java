/*
 * Shows the column-distribution result of a Tibero explain in a grid. receive() accepts a
 * SqlResult from an IBatisSqlAction, reports an error or a status message, and sets the result as
 * the viewer's input. The inner content provider turns that input into rows and, on the first
 * non-null result, builds the header columns through setGridHeader. setGridHeader reads the
 * connection key from the stored action, so receive stores the action before it calls setInput.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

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

public class TIBEROExplainDetailDistOfColumnComposite extends Composite implements
		ISqlActionTarget {
	private GridTableViewer	distGridViewer;

	/**
	 * Column filter for this grid; it stays null until setGridHeader first builds the headers, and
	 * receive packs columns through it.
	 */
	private TableGridColumnFilter		distColumnInfo		= null;
	private ISqlAction	action		= null;

	/**
	 * Uses a one-column layout with zero margins so the grid created in initialize fills the whole
	 * composite.
	 */
	public TIBEROExplainDetailDistOfColumnComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout compLayout = new GridLayout(1, false);
		compLayout.horizontalSpacing = 0;
		compLayout.verticalSpacing = 2;
		compLayout.marginTop = 0;
		compLayout.marginBottom = 0;
		compLayout.marginLeft = 0;
		compLayout.marginRight = 0;
		compLayout.marginHeight = 0;
		compLayout.marginWidth = 0;

		this.setLayout(compLayout);

		this.initialize();
	}

	private void initialize() {
		// The viewer is registered with the style manager, and the label provider is bound to this
		// viewer's own grid.
		distGridViewer = new GridTableViewer(this, (SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL));
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(distGridViewer);
		
		distGridViewer.setContentProvider(new DistTableContentProvider());
		distGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(distGridViewer.getGrid()));

		Grid distGrid  = distGridViewer.getGrid();
		distGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		distGrid.setLinesVisible(true);
		distGrid.setHeaderVisible(true);

		distGrid.setRowHeaderVisible(true);
		distGrid.setCellSelectionEnabled(true);
		
		distGrid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(distGrid);
	}// end of initialize

	/**
	 * Creates one moveable, left-aligned column per header name, in array order, and then attaches
	 * the column filter stored under the connection key plus a fixed suffix. The filter listens
	 * for key-up and for column moves, and header mouse presses and releases go to a
	 * GridHeaderEventListener that shares the same filter.
	 */
	private void setGridHeader(GridTableViewer pViewer, String[] pHeaders) {
		Grid pGrid = pViewer.getGrid();
		GridColumn gridColumn = null;
		for (int i = 0; i < pHeaders.length; i++) {
			gridColumn = new GridColumn(pGrid, SWT.LEFT);
			gridColumn.setText(pHeaders[i]);
			gridColumn.setMoveable(true);
			gridColumn.setHeaderRenderer(new DSGridHeaderRenderer());
			gridColumn.setCellRenderer(new DSGridCellRenderer());
		}// end of for
		
		PluginInstance.getInstance();
		// The action must already be set here; receive assigns it before setInput triggers
		// inputChanged.
		String workspaceKey = action.getConnectionKey();

		// Sets to new columns information
		distColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(workspaceKey + "ExplainDistColumnListORA", pGrid);
		distColumnInfo.apply(pGrid);
		pGrid.addListener(SWT.KeyUp, distColumnInfo);

		GridHeaderEventListener gridHeaderEventListener = new GridHeaderEventListener(pViewer, SWT.DOWN, false, distColumnInfo);
		
		pGrid.addListener(SWT.MouseUp, gridHeaderEventListener );
		pGrid.addListener(SWT.MouseDown, gridHeaderEventListener);
		
		// This runs after every column has been created, so each new column reports moves to the
		// filter.
		GridColumn[] allGridColumn = pGrid.getColumns();
		for(int i = 0 ; i < allGridColumn.length ; i++) {
			allGridColumn[i].addListener(SWT.Move, distColumnInfo);
		}

	}// end of setGridHeader

	public GridTableViewer getDistGridViewer() {
		return distGridViewer;
	}// end of getDistGridViewer

	class DistTableContentProvider implements IStructuredContentProvider {

		private StructuredViewer viewer;

		public DistTableContentProvider() {
			super();
		}// end of DistTableContentProvider

		/**
		 * Keeps the first viewer it sees. Headers are built only when the input actually changes
		 * to a non-null result and the grid still has no columns, so a later result keeps the
		 * first set of headers even if its column names differ.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (this.viewer == null) {
				this.viewer = (StructuredViewer) viewer;
			}

			if (oldInput != newInput) {
				ISqlResult resultTable = (ISqlResult) newInput;

				if (resultTable == null || ((GridTableViewer) this.viewer).getGrid().getColumnCount() != 0) return;

				String[] columnName = resultTable.getColumnsArray();
				setGridHeader((GridTableViewer) this.viewer, columnName);
			}
		}

		public void dispose() {
			this.viewer = null;
		}// end of dispose

		/**
		 * Returns the result's row list as an array, or null when there is no input.
		 */
		public Object[] getElements(Object parent) {

			ISqlResult sr = (ISqlResult) parent;
			if (sr != null) {
				List rows = sr.getRows();
				return rows.toArray();
			} else {
				return null;
			}

		}

	}// end of DistTableContentProvider

	/**
	 * Only IBatisSqlAction sources are handled. An exception result opens an error dialog and a
	 * result with null rows sets an error status; in both cases the grid input is cleared. A
	 * result with rows sets a completed status, becomes the input and then has its columns packed.
	 * A param that is not a SqlResult also clears the grid.
	 */
	public void receive(ISqlAction action, Object param) {
		this.action = action;
		boolean needPack = false;
		
		if(action instanceof IBatisSqlAction) {
			if(param != null && param instanceof SqlResult) {
				SqlResult sr = (SqlResult) param;
				if(sr.isException()) {
					MessageDialog.openError(this.getShell(),
							NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Column_Distribution,
							sr.getException());
					sr = null;
				} else {
					if(sr.getRows() != null) {
						PluginInstance.getInstance().setMessage(NLS_Constants.LABEL_COMPLETED);
					} else {
						PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_ExplainDetail_0);
						sr = null;
					}
				}
				
				if (distGridViewer != null) {
					// Packing happens after setInput because setInput is what builds the headers
					// and the filter on the first result.
					if(sr != null) needPack = true;
					distGridViewer.setInput(sr);
					if(needPack) distColumnInfo.pack(distGridViewer.getGrid());
				}
			} else {
				if (distGridViewer != null) {
					distGridViewer.setInput(null);
				}
			}
		}
	}// end of receive

}// end of class
