/*
 * Shows the statistics rows of a Tibero explain result in a Nebula grid and lets other views
 * highlight matching rows. receive builds a grid viewer and a statistics table model from the
 * explain result. Setting that model as input makes the inner content provider create the columns
 * once, and that step also sets up the column filter used for packing, column moves and header
 * clicks. Each select method scans the grid rows, tints and selects the rows whose cells match the
 * given keys, clears the tint on the others and fires a Selection event. Selection listeners can
 * only be attached after receive has created the grid.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainStatisticsTableModelTIBERO;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class TIBEROExplainStatisticsTableComposite extends Composite implements
		ISqlActionTarget, IExplainResultSaveComposite {

	/**
	 * Created by receive and stays null until a result with a non-null SqlResult arrives, so the
	 * select methods need receive to have run first.
	 */
	private GridTableViewer tableViewer = null;
	/**
	 * Assigned by setGridHeader during the first setInput; stays null if no input ever reaches the
	 * content provider.
	 */
	private TableGridColumnFilter columnInfo = null;
	private ISqlResult model = null;
	/**
	 * Key of the last received action; setGridHeader uses it to choose the column filter.
	 */
	private String connectionKey = null;

	IConnectionBaseInfo connInfo = null;

	public TIBEROExplainStatisticsTableComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 2;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	}

	/**
	 * Builds a multi-select grid with cell selection and row headers that fills the parent. It
	 * wires the content provider that creates the columns and the label provider that draws the
	 * cells. Columns are not created here; they appear only when the first input is set.
	 */
	private GridTableViewer createStatisticsTableComposite(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);

		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL_BOTH));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());
 
		viewer.setContentProvider(new TIBEROStatisticsTableContentProvider());
		viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(grid));
		
		ResourceFactory.applyGridColor(grid);

		return viewer;
	}

	@Override
	public String getSaveTitle() {
		return NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE;
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		if (tableViewer != null) {
			// The viewer itself is the only entry, so before receive the map is empty.
			saveData.put("", tableViewer);
		}

		return saveData;
	}

	@Override
	public void receive(ISqlAction action, Object object) {

		PluginInstance pluginInstance = PluginInstance.getInstance();

		// Connection key and info are refreshed on every call, even when the action or object type
		// doesn't match and nothing else changes.
		connectionKey = action.getConnectionKey();
		connInfo = pluginInstance.getConnectionInfo(connectionKey);

		if (action instanceof ExplainSqlActionTIBERO
				&& object instanceof ExplainSqlResultTIBERO) {
			ExplainSqlResultTIBERO explainResult = (ExplainSqlResultTIBERO) object;
			SqlResult result = explainResult.getResult();

			if (result != null) {
				// Each accepted result creates a new viewer under this composite and replaces the
				// field.
				tableViewer = createStatisticsTableComposite(this);

				model = new ExplainStatisticsTableModelTIBERO();
				((ExplainStatisticsTableModelTIBERO) model).setData(explainResult);

				setStatisticsTableModel(model);
			}
		}
	}

	/**
	 * Setting the input triggers the content provider's inputChanged, which builds the columns and
	 * assigns columnInfo, so packing must come after it. Packing is skipped for null input because
	 * no columns or filter exist then.
	 */
	private void setStatisticsTableModel(ISqlResult result) {
		boolean isPack = false;
		if (result != null) {
			isPack = true;
		}
		
		tableViewer.setInput(result);
		
		if(isPack) {
			columnInfo.pack(tableViewer.getControl());
		}
	}

	/**
	 * Highlights the rows whose QBNAME cell equals selectedQBNAME and, unless selectedID is -1,
	 * whose ID cell equals selectedID. For example, name QB1 with ID -1 matches every QB1 row,
	 * while ID 3 matches only the QB1 row with ID 3. When several rows match, each match moves the
	 * selection and fires a Selection event, so the last match ends up selected.
	 */
	public void selectCriteriaQbNameID(String selectedQBNAME, int selectedID) {
		ThemeManager themeMgr = ThemeManager.getInstance();
		Color selectedColor= themeMgr.getGridTableViewerFocusRowColor();
		
		Grid grid = tableViewer.getGrid();
		int qbnameIndex = GridUtils.getColumnIndex(grid, "QBNAME");
		int idIndex = GridUtils.getColumnIndex(grid, "ID");

		int itemCnt = grid.getItemCount();

		for (int i = 0; i < itemCnt; i++) {
			GridItem item = grid.getItem(i);

			Object itemData = item.getData();
			if (itemData instanceof DSGridItemModel) {
				DSGridItemModel itemModel = (DSGridItemModel) itemData;

				String qbname = null;
				int id = -1;

				// If a cell lookup or cast throws, the values keep their defaults of null and -1,
				// so the row counts as not matching and its tint is cleared.
				try {
					qbname = Utils.getStringValue(((DSGridCellModel) itemModel
							.get(qbnameIndex)).getValue(), null);
					id = Utils.getIntValue(((DSGridCellModel) itemModel
							.get(idIndex)).getValue(), -1);
				} catch (Exception e) {
					// Do Nothing.
				}

				if (qbname != null
						&& qbname.equals(selectedQBNAME)
						&& ((selectedID == -1) || (id >= 0 && id == selectedID))) {
					
					itemModel.setBackground(selectedColor);

					grid.setSelection(i);
					grid.setFocusItem(item);
					grid.showItem(grid.getFocusItem());

					// The synthetic event names the grid as its widget so listeners can identify
					// the source.
					Event e = new Event();
					e.widget = grid;
					
					grid.notifyListeners(SWT.Selection, e);
				}
				
				else {
					itemModel.setBackground(null);
				}
				
			}

		}
		// Refreshing redraws the rows so the changed background colors show.
		tableViewer.refresh();
	}
	
	/**
	 * Uses the same scan as selectCriteriaQbNameID, but OBJECT_OWNER and OBJECT_NAME must both be
	 * non-null and exactly equal to the given values, so null arguments match no row.
	 */
	public void selectObjectOwnerName(String selectedOwner, String selectedName) {
		ThemeManager themeMgr = ThemeManager.getInstance();
		Color selectedColor= themeMgr.getGridTableViewerFocusRowColor();
		
		Grid grid = tableViewer.getGrid();
		int ownerIdx = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
		int nameIdx = GridUtils.getColumnIndex(grid, "OBJECT_NAME");

		int itemCnt = grid.getItemCount();

		for (int i = 0; i < itemCnt; i++) {
			GridItem item = grid.getItem(i);

			Object itemData = item.getData();
			if (itemData instanceof DSGridItemModel) {
				DSGridItemModel itemModel = (DSGridItemModel) itemData;

				String owner = null;
				String name = null;

				try {
					owner = Utils.getStringValue(((DSGridCellModel) itemModel
							.get(ownerIdx)).getValue(), null);
					name = Utils.getStringValue(((DSGridCellModel) itemModel
							.get(nameIdx)).getValue(), null);
				} catch (Exception e) {
					// Do Nothing.
				}

				if (owner != null
						&& owner.equals(selectedOwner)
						&& name != null
						&& name.equals(selectedName)) {
					
					itemModel.setBackground(selectedColor);

					grid.setSelection(i);
					grid.setFocusItem(item);
					grid.showItem(grid.getFocusItem());

					grid.notifyListeners(SWT.Selection, new Event());
				}
				
				else {
					itemModel.setBackground(null);
				}
			}

		}
		
		tableViewer.refresh();
	}

	/**
	 * Supplies the result rows to the grid and builds the grid's columns from the first input it
	 * receives.
	 */
	class TIBEROStatisticsTableContentProvider implements
			IStructuredContentProvider, IPropertyChangeListener {
		private StructuredViewer viewer;

		public TIBEROStatisticsTableContentProvider() {
		}

		/**
		 * Caches the first viewer it is attached to. Columns are built only on the change from no
		 * input to some input, so later inputs reuse the existing columns. The cast expects that
		 * first input to be an ExplainStatisticsTableModelTIBERO.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null)
				viewer = (StructuredViewer) v;

			// Build the column headers only on the first input
			if (oldInput != newInput && oldInput == null) {
				ExplainStatisticsTableModelTIBERO result = (ExplainStatisticsTableModelTIBERO) newInput;
				setGridHeader((Grid) viewer.getControl(), result.getColumnsArray());
			}
		}

		public void dispose() {
			viewer = null;
		}

		@Override
		public Object[] getElements(Object parent) {
			// The input must be an ISqlResult, and its rows become the grid elements in list
			// order.
			ISqlResult result = (ISqlResult) parent;
			List rows = result.getRows();

			return rows.toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	/**
	 * Adds one left-aligned, movable column per header name, each with the custom header and cell
	 * renderers. It then fetches a column filter keyed by the connection key plus a fixed suffix
	 * (a null key becomes the text null), applies it, and hooks it to key-up and column-move
	 * events. The header listener takes tableViewer, which receive assigns before setInput reaches
	 * this method.
	 */
	private void setGridHeader(Grid grid, String[] header) {

		for (int i = 0; i < header.length; i++) {

			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);

			column.setMoveable(true);
			 column.setHeaderRenderer(new DSGridHeaderRenderer());
			 column.setCellRenderer( new DSGridCellRenderer());

		}

		columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(
				new StringBuilder(String.valueOf(connectionKey)).append(
						"ORAExplainStatisticsTable").toString(), grid);

		columnInfo.apply(grid);

		grid.addListener(SWT.KeyUp, columnInfo);

		GridHeaderEventListener listener = new GridHeaderEventListener(
				tableViewer, SWT.DOWN, false, columnInfo);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);

		GridColumn[] columns = grid.getColumns();
		for (int i = 0; i < columns.length; i++)
			columns[i].addListener(SWT.Move, columnInfo);

	}
	
	/**
	 * Removing first keeps the same listener from being added twice. Exceptions from either call
	 * are ignored, and the method does nothing before receive has created the grid.
	 */
	public void addSelectionListener(SelectionListener listener) {
		if ( tableViewer != null && tableViewer.getGrid() != null ) {
			try {
				tableViewer.getGrid().removeSelectionListener(listener);
			} catch ( Exception e ) {
			} 
			
			try {
				tableViewer.getGrid().addSelectionListener(listener);
			} catch ( Exception e ) {
			} 
		}
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		if ( tableViewer != null && tableViewer.getGrid() != null ) {
			try {
				tableViewer.getGrid().removeSelectionListener(listener);
			} catch ( Exception e ) {
			} 
		}
	}
}
