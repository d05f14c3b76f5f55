/*
 * Shows the cost detail rows of a DB2 explain result in a Nebula grid and can highlight rows that
 * match chosen query, block and plan numbers. receive() builds the viewer, wraps each row in a
 * DSGridItemModel and sets the result as input. Setting that input makes the inner content
 * provider call setGridHeader, which creates the columns and the per-connection column filter.
 * receive() then uses that filter to size the columns. selectQnoQbnoPno and getSaveData use the
 * viewer that receive() built, so they should be called only after receive().
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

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
 * Explain - Statistics | Detail Cost Info Grid
 */
public class ExplainStatisticsDetCostComposite extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {

	/**
	 * Viewer over the cost grid, created in receive(); it stays null until then, which getSaveData
	 * checks for.
	 */
	private GridTableViewer costGridViewer;
	private Grid costGrid;
	/**
	 * Column filter for this grid, assigned in setGridHeader during the first setInput with a
	 * non-null result; receive() calls pack on it afterwards.
	 */
	private TableGridColumnFilter columnInfo = null;
	private ISqlAction action = null;

	/**
	 * The result last received, or null when fetching it failed or the statement produced no rows.
	 */
	private SqlResult result = null;

	/**
	 * Only sets a single-column layout with no margins; the grid is added later by receive().
	 */
	public ExplainStatisticsDetCostComposite(Composite parent, int nStyle) {
		super(parent, nStyle);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		this.setLayout(layout);
	}

	/**
	 * GRID(INFORMATION) CREATE
	 */
	private void createStatisticDetailCostViewer() {
		// SWT.MULTI together with cell selection lets the user select a range of cells, which the
		// shared AdminGridKeyListener can then act on.
		costGridViewer = new GridTableViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(this.costGridViewer);
		costGridViewer.setContentProvider(new GridTableViewerContentProvider());
		costGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(costGridViewer.getGrid()));

		costGrid = costGridViewer.getGrid();
		costGrid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		costGrid.setCellSelectionEnabled(true);
		costGrid.setLinesVisible(true);
		costGrid.setHeaderVisible(true);
		costGrid.setRowHeaderVisible(true);

		costGrid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(costGrid);

	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public void receive(final ISqlAction action, final Object object) {

		// The viewer is built here rather than in the constructor, so a grid exists only once a
		// result has been received.
		this.createStatisticDetailCostViewer();

		boolean isPack = false;

		this.action = action;

		if (object instanceof ExplainSqlResultDB2)
		{
			// Failure and no-rows results both end as null, so later steps treat them alike: the
			// grid gets a null input and the columns are not packed.
			result = ((ExplainSqlResultDB2)object).getDetCostResult();

			if(result.isException()) {
				// Not Received Cost Info.
				MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Cost_Info, result.getException());
				this.result = null;
			} else if(result.getRows() == null) {
				// Not Execute syntax.
				this.result = null;
			} else {
				PluginInstance.getInstance().setMessage(NLS_Constants.LABEL_COMPLETED);
			}

			// Packing is requested only for a non-null result, because only then does setInput
			// create the column filter that pack needs.
			if(costGridViewer != null)
			{
				if(result != null) {

					isPack = true;
				}

				if (result != null && result.getRows() != null && result.getRows().size() > 0) {
					List rows = result.getRows();
					if (rows != null && rows.size() > 0) {
						// Plain row lists are replaced in place by DSGridItemModel copies, so each
						// grid item's data can carry a background colour. For example, a row [1,
						// 1, 2] becomes a DSGridItemModel holding 1, 1, 2, which selectQnoQbnoPno
						// can later tint.
						for (int i = 0; i < rows.size(); i++) {
							if (!(rows.get(i) instanceof DSGridItemModel)) {
								DSGridItemModel itemModel = new DSGridItemModel();
								itemModel.addAll((List<Object>)rows.get(i));
								rows.set(i, itemModel);
							}
						}
					}
				}

				// Must come before pack: with a non-null result, this call runs inputChanged,
				// which runs setGridHeader and assigns columnInfo.
				this.costGridViewer.setInput(result);

				if(isPack) {
					this.columnInfo.pack(costGridViewer.getControl());
				}
			}

			this.layout();
		}
	}

	/**
	 * Creates one left-aligned, movable column per header name. A column gets a tooltip model only
	 * when the help constants give text for that name under COST. It then binds the connection's
	 * column filter to the grid.
	 */
	private void setGridHeader(GridTableViewer viewer, String[] header) {

		Grid grid = viewer.getGrid();

		for (int i = 0; i < header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());

			String toolTip = ExplainColumnHelpConstantsZOS.getColumnToolTipText(header[i], ExplainColumnHelpConstantsZOS.COST);
			if (toolTip != null && toolTip.length() > 0) {
				DSGridColumnModel columnModel = new DSGridColumnModel(0);
				columnModel.setToolTipText(toolTip);
				column.setData(columnModel);
			}

		}

		String connectionKey = action.getConnectionKey();
		// The filter key joins the connection key with a fixed suffix, so column filter settings
		// are kept per connection for this list.
		columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + "ExplainDetailCostList", grid);
		columnInfo.apply(grid);
		// Add Listener
		grid.addListener(SWT.KeyUp, this.columnInfo);

		// One header listener handles both press and release, so header clicks can be turned into
		// sorting or filtering through the same column filter.
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false, this.columnInfo);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);

		GridColumn[] columns = grid.getColumns();
		// Column moves are reported to the filter, presumably so it can keep the column order;
		// only columns that exist at this point get the listener.
		for (int i = 0; i < columns.length; i++) {
			columns[i].addListener(SWT.Move, this.columnInfo);
		}
	}

	/**
	 * Feeds the result's rows to the viewer and builds the columns the first time a non-null input
	 * arrives.
	 */
	class GridTableViewerContentProvider implements IStructuredContentProvider {

		private StructuredViewer viewer;

		public GridTableViewerContentProvider() {
		}

		/**
		*
		* {@inheritDoc}
		*/
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (this.viewer == null) {
				this.viewer = (StructuredViewer)v;
			}
			// Headers are built only on a change from a null input to a non-null one, so the
			// columns are created once; a later different result reuses the same columns.
			if(oldInput != newInput) {
				ISqlResult result = (ISqlResult)newInput;
				if(oldInput == null) {
					if (result != null) {
						setGridHeader(((GridTableViewer) this.viewer), result.getColumnsArray());
					}
				}
			}
		}

		/**
		*
		* {@inheritDoc}
		*/
		public void dispose() {
			viewer = null;
		}

		/**
		* {@inheritDoc}
		*/
		@Override
		public Object[] getElements(Object parent) {
			// Returns the row list as an array; after receive() these elements are the
			// DSGridItemModel rows.
			ISqlResult result = (ISqlResult) parent;
			List rows = result.getRows();
			return rows.toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {
			this.viewer.getControl();
		}
	}

	/**
	 * Tints every grid row whose QNO, QBNO and PNO match the same index j in the three arrays, and
	 * clears the tint on all other rows. For example, arrays {1}, {2}, {5} highlight only rows
	 * with QNO=1, QBNO=2, PNO=5. Nothing happens when qnoArray or qbnoArray is null.
	 */
	public void selectQnoQbnoPno(int[] qnoArray, int[] qbnoArray, int[] pnoArray)
	{
		ThemeManager themeMgr = ThemeManager.getInstance();
		Color selectedColor = themeMgr.getGridTableViewerFocusRowColor();

		if(qnoArray != null && qbnoArray != null)
		{
			Grid costGrid = this.costGridViewer.getGrid();

			// Column positions are looked up by name, so a user reordering the columns does not
			// affect which values are compared.
			int costQnoIndex = GridUtils.getColumnIndex(costGrid, "QNO");
			int costQbnoIndex = GridUtils.getColumnIndex(costGrid, "QBNO");
			int costPnoIndex = GridUtils.getColumnIndex(costGrid, "PNO");


			for(int i=0; i<costGrid.getItemCount(); i++)
			{
				GridItem costItem = costGrid.getItem(i);
				int costQno = ((Number)((List)costItem.getData()).get(costQnoIndex)).intValue();
				int costQbno = ((Number)((List)costItem.getData()).get(costQbnoIndex)).intValue();
				int costPno = ((Number)((List)costItem.getData()).get(costPnoIndex)).intValue();

				boolean isFind = false;
				// Compare QNO,QBNO,PNO
				for(int j=0; j<qnoArray.length; j++)
				{
					if(qnoArray[j] == costQno && qbnoArray[j] == costQbno && pnoArray[j] == costPno)
					{
						isFind = true;
						break;
					}
				}

				// Only wrapped rows can hold a background; setting null removes any earlier
				// highlight.
				if(costItem.getData() instanceof DSGridItemModel)
				{
					DSGridItemModel itemModel = (DSGridItemModel)costItem.getData();
					if(isFind) {
						itemModel.setBackground(selectedColor);
					} else {
						itemModel.setBackground(null);
					}
				}
			}

			// The colours are stored on the models, so a refresh is needed before the grid
			// repaints.
			this.costGridViewer.refresh();
		}

	}

	/**
	 * @return LinkedHashMap<String, Object>
	 */
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		// Holds the viewer as its only entry once receive() has created it, and is empty
		// otherwise.
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		if(costGridViewer != null)
			saveData.put("", costGridViewer);

		return saveData;
	}

	@Override
	public String getSaveTitle() {
		// Label used as the title when this grid's data is saved.
		return NLS_Constants.LABEL_COST;
	}
}
