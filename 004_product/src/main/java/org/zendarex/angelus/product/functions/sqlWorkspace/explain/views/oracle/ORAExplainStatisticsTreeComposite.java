/*
 * A Composite that shows an Oracle explain plan as a tree grid, with a four-button toolbar above
 * it that steps through the plan operations by their execution order. Nothing is built at
 * construction. The first matching call to receive stores the action and calls updateTree, which
 * builds the toolbar and grid, loads the statistics model and selects the order-1 row. The toolbar
 * buttons and grid selection both go through one TreeToolBarSelectionAdapter. It calls
 * selectTreeByOrder to move the selection, or updateToolBarTreeTable to enable or disable the
 * buttons from the selected row's order.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainTreeData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainStatisticsTreeModelORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralEventAdapter;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.ExplainTreeTableContentProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridKeyListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTreeLabelProvider;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ORAExplainStatisticsTreeComposite extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {
	private PluginInstance pluginInstance = PluginInstance.getInstance();

	// TOOLBAR
	private ToolBar statisticsTreeTableToolBar = null;

	// STATISTICS TREE TABLE
	private GridTreeViewer statisticsTreeTableViewer = null;
	/**
	 * Latest model built by updateTree; supplies the maximum order for the LAST button and the
	 * text returned by getPlanText, and stays null until a result has been received.
	 */
	private ExplainStatisticsTreeModelORA statisticsTreeModel = null;

	/**
	 * Set by receive before the grid is built, so createTabItemForTreeTable can attach the object
	 * mouse listener with this action's connection key.
	 */
	private ISqlAction action = null;
	
	/**
	 * These four values are navigation modes and also toolbar item indexes, because
	 * createToolBarTree adds the buttons in exactly this order.
	 */
	private final static int PLAN_ORDER_FIRST = 0;
	private final static int PLAN_ORDER_BACK = 1;
	private final static int PLAN_ORDER_NEXT = 2;
	private final static int PLAN_ORDER_LAST = 3;
	
	/**
	 * Only the layout is set here; the toolbar and grid appear later, when receive gets an explain
	 * result.
	 */
	public ORAExplainStatisticsTreeComposite(Composite parent, int style) {
		super(parent, style);

		// One column, so the toolbar and the grid stack vertically in creation order, with almost
		// no margins.
		GridLayout gl = new GridLayout(1, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 1;
		gl.marginBottom = 2;
		gl.marginLeft = 1;
		gl.marginRight = 1;
		gl.marginHeight = 0;
		gl.marginWidth = 0;

		this.setLayout(gl);
	}

	/**
	 * Builds the toolbar first and then the grid viewer, so the toolbar sits above the grid; the
	 * parent passed in is this composite.
	 */
	private void createTabItemForTreeTable(Composite parent) {
		TreeToolBarSelectionAdapter selectionAdapter = new TreeToolBarSelectionAdapter();
		// One adapter instance serves both the toolbar buttons and the grid; it needs both
		// references to navigate and to refresh button states.
		this.statisticsTreeTableToolBar = createToolBarTree(parent, selectionAdapter);
		if (statisticsTreeTableToolBar != null)
			selectionAdapter.setToolBar(statisticsTreeTableToolBar);
		// The grid is virtual and allows multiple selection; navigation still acts on a single row
		// index.
		this.statisticsTreeTableViewer = new GridTreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.VIRTUAL);

		statisticsTreeTableViewer.setContentProvider(new ExplainTreeTableContentProvider());
		// The label provider supplies per-column text, the icon in the tree column and the warning
		// background.
		TreeTableLabelProviderORA treeTableLabelProvider = new TreeTableLabelProviderORA(statisticsTreeTableViewer.getControl());
		statisticsTreeTableViewer.setLabelProvider(treeTableLabelProvider);

		Grid grid = statisticsTreeTableViewer.getGrid();
		grid.setRowHeaderVisible(false);
		// Registering the adapter on the grid lets any selection, including the synthetic one
		// fired by selectTreeByOrder, update the toolbar buttons.
		grid.addSelectionListener(selectionAdapter);
		selectionAdapter.setControl(grid);

		grid.setLinesVisible(false);
		grid.setHeaderVisible(true);
		grid.setCellSelectionEnabled(true);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.addKeyListener(new GridKeyListener());

		// Columns must exist before the column filter and the move listeners are attached inside
		// createTreeTableColumns.
		createTreeTableColumns(grid);

		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		// Registers the viewer with the shared style manager, so style changes made elsewhere
		// reach this grid.
		optionsInstance.getResourceStyleManager().addViewer(statisticsTreeTableViewer);
		// The mouse listener is attached only when an action is known; receive assigns it before
		// building, so a grid built from receive gets one.
		if (action != null) {
			grid.addMouseListener(new ObjectGeneralEventAdapter(getShell(), action.getConnectionKey()));
		}
	}

	/**
	 * TREE GRID TABLE COLUMNS
	 */
	private void createTreeTableColumns(Grid grid) {
		// Thirteen columns are created in a fixed order, and the label provider reads cell values
		// by that same column index, so inserting or moving a column here shifts every value after
		// it.
		GridColumn col = new GridColumn(grid, SWT.LEFT);
		col.setText("ID");
		col.setVisible(true);
		col.setWidth(20);

		col = new GridColumn(grid, SWT.LEFT);
		col.setText("ORDER");
		col.setVisible(true);
		col.setWidth(20);

		col = new GridColumn(grid, SWT.LEFT);
		col.setText("ROW SOURCE OPERATIONS");
		col.setVisible(true);
		col.setWidth(100);
		// The ROW SOURCE OPERATIONS column holds the tree expanders and is index 2, the only index
		// that gets an operation icon.
		col.setTree(true);
		
		col = new GridColumn(grid, SWT.LEFT);
		col.setText("OBJECT_TYPE");
		// Object, distribution and partition details and the query block name start hidden; the
		// ID, order, operation and predicate columns start visible.
		col.setVisible(false);
		col.setWidth(20);

		col = new GridColumn(grid, SWT.LEFT);
		col.setText("OBJECT_OWNER");
		col.setVisible(false);
		col.setWidth(20);

		col = new GridColumn(grid, SWT.LEFT);
		col.setText("OBJECT_NAME");
		col.setVisible(false);
		col.setWidth(20);
		
		col = new GridColumn(grid, SWT.LEFT);
		col.setText("DISTRIB");
		col.setVisible(false);
		col.setWidth(20);

		col = new GridColumn(grid, SWT.LEFT);
		col.setText("PART-START");
		col.setVisible(false);
		col.setWidth(20);

		col = new GridColumn(grid, SWT.LEFT);
		col.setText("PART-STOP");
		col.setVisible(false);
		col.setWidth(20);

		col = new GridColumn(grid, SWT.LEFT);
		col.setText("PART ID");
		col.setVisible(false);
		col.setWidth(20);

		col = new GridColumn(grid, SWT.LEFT);
		col.setText("ACCESS PREDICATES");
		col.setVisible(true);
		col.setWidth(20);

		col = new GridColumn(grid, SWT.LEFT);
		col.setText("FILTER PREDICATES");
		col.setVisible(true);
		col.setWidth(20);

		col = new GridColumn(grid, SWT.LEFT);
		col.setText("QBNAME");
		col.setVisible(false);
		col.setWidth(20);

		// The stored column state for this grid key is applied after all columns exist, so it can
		// override the visibility and widths set above.
		TableGridColumnFilter columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter("OracleExplainTreeGrid", grid);
		columnInfo.apply(grid);
		// The filter listens for mouse-up and key-up on the grid and for move events on every
		// column, so user changes to the columns reach it.
		grid.addListener(SWT.MouseUp, columnInfo);
		grid.addListener(SWT.KeyUp, columnInfo);
		for (int i = 0, n = grid.getColumnCount(); i < n; i++) {
			GridColumn column = grid.getColumn(i);
			column.addListener(SWT.Move, columnInfo);
		}

		// repack the columns when tree nodes are expanded or collapsed
		Listener hideListener = new Listener() {
			// Widths are recomputed after each expand or collapse because the visible rows, and so
			// the widest cell text, change.
			public void handleEvent(Event event) {
				if (event.widget instanceof Grid)
					GridUtils.packColumns((Grid) event.widget, false);
			}
		};
		grid.addListener(SWT.Expand, hideListener);
		grid.addListener(SWT.Collapse, hideListener);

		// Font and colors are applied last, after the columns are in place.
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		ResourceFactory.applyGridColor(grid);
	}

	/**
	 * TOOLBAR : STATISTICS TREE TABLE
	 */
	private ToolBar createToolBarTree(Composite parent, SelectionListener selectionListener) {
		// The toolbar fills the width but does not grow vertically, leaving the remaining space to
		// the grid.
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// The item creation order FIRST, BACK, NEXT, LAST must match the PLAN_ORDER constants,
		// which updateToolBarTreeTable uses as item indexes.
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setImage(pluginInstance.getImage("icons/angelus/Workspace/arrow_first.png"));
		// Each tooltip text also identifies its button: the adapter's widgetSelected matches these
		// NLS strings to choose the action, so the four texts must differ.
		toolItem.setToolTipText(NLS_Constants.TOOLTIP_PLAN_OPERATION_FIRST);
		toolItem.addSelectionListener(selectionListener);

		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setToolTipText(NLS_Constants.TOOLTIP_PLAN_OPERATION_BACK);
		toolItem.setImage(pluginInstance.getImage("icons/angelus/Workspace/arrow_back.png"));
		toolItem.addSelectionListener(selectionListener);

		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setToolTipText(NLS_Constants.TOOLTIP_PLAN_OPERATION_NEXT);
		toolItem.setImage(pluginInstance.getImage("icons/angelus/Workspace/arrow_next.png"));
		toolItem.addSelectionListener(selectionListener);

		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setToolTipText(NLS_Constants.TOOLTIP_PLAN_OPERATION_LAST);
		toolItem.setImage(pluginInstance.getImage("icons/angelus/Workspace/arrow_end.png"));
		toolItem.addSelectionListener(selectionListener);
		
		return toolBar;
	}
	
	/**
	 * Returns no title for a saved explain result.
	 */
	@Override
	public String getSaveTitle() {
		return null;
	}

	/**
	 * Collects each open tab's text and control into an insertion-ordered map, but only when the
	 * first child is a CTabFolder; otherwise the map is returned empty. A tab is skipped when it
	 * has no text or its control is null or disposed.
	 */
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		if (this.getChildren() != null && this.getChildren().length > 0 && this.getChildren()[0] instanceof CTabFolder) {
			CTabFolder tabForder = (CTabFolder) this.getChildren()[0];
			for (int i = 0; i < tabForder.getItemCount(); i++) {
				CTabItem tabItem = tabForder.getItem(i);

				if (tabItem != null && tabItem.getText() != null && tabItem.getControl() != null && !tabItem.getControl().isDisposed()) {
					// The same tab text appearing twice keeps only the later control, because it
					// replaces the earlier map entry.
					saveData.put(tabItem.getText(), tabItem.getControl());
				}
			}
		} else {
			return saveData;
		}

		return saveData;
	}

	/**
	 * Returns the model's comparison string, or null before any explain result has been received.
	 */
	public String getPlanText() {
		String rtn = null;

		if (statisticsTreeModel != null) {
			rtn = statisticsTreeModel.getCompareStr();
		}
		return rtn;
	}
	
	/**
	 * SQL ACTION RECEIVE DATA
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		// Any other action type, or any other payload, is ignored. A result whose inner SqlResult
		// is null still records the action but builds nothing.
		if (action instanceof ExplainSqlActionORACLE && object instanceof ExplainSqlResultORA) {
			ExplainSqlResultORA explainResult = (ExplainSqlResultORA) object;
			SqlResult result = explainResult.getResult();
			this.action = action;

			if (result != null) {
				ExplainStatisticsTreeModelORA treeModel = updateTree(this, explainResult);
				if (treeModel != null)
					this.statisticsTreeModel = treeModel;
			}
		}
	}

	/**
	 * UPDATE VIEW DATA
	 */
	private ExplainStatisticsTreeModelORA updateTree(Composite parent, ExplainSqlResultORA explainResult) {
		
		// CREATE TOOLBAR AND TREE TABLE
		createTabItemForTreeTable(this);

		// RECEIVE : TREE
		ExplainStatisticsTreeModelORA treeModel = new ExplainStatisticsTreeModelORA(explainResult.getStatementId());
		// The model is keyed by the statement id, then filled from the whole explain result. It is
		// stored on the field before the viewer is loaded, because selectTreeByOrder and
		// updateToolBarTreeTable read the maximum order from it.
		if (treeModel != null) {
			treeModel.setData(explainResult);
			statisticsTreeModel = treeModel;

			if (statisticsTreeTableViewer != null) {
				// Only the first root element is used as viewer input; its children form the
				// visible plan tree.
				List rows = treeModel.getRootList();
				statisticsTreeTableViewer.setInput(rows.get(0));
				// Expanding everything before packing lets the column widths fit the deepest rows.
				// The second refresh redraws the rows after the columns have been resized.
				statisticsTreeTableViewer.expandAll();
				statisticsTreeTableViewer.refresh();
				GridUtils.packColumns(statisticsTreeTableViewer.getGrid(), false);
				statisticsTreeTableViewer.refresh();
				// The initial selection is the row whose order is 1, and this call also sets the
				// button states for that row.
				selectTreeByOrder(statisticsTreeTableViewer.getControl(), statisticsTreeTableToolBar, PLAN_ORDER_FIRST);
			}
		}

		return treeModel;
	}

	/**
	 * Returns the index of the first item whose IExplainTreeData order equals the requested order,
	 * or -1 when no item matches or the control is neither a Grid nor a Tree. Items holding other
	 * data are skipped.
	 */
	private int getItemIndexByOrder(Control src, int order, boolean isReverse) {
		int rtn = -1;
		// The starting values sit below or above any real order, so the first candidate in the
		// search direction always replaces them.
		int nOrder = isReverse ? -1 : 9999999;
		int nearestIndex;

		if (src instanceof Grid) {
			Grid grid = (Grid) src;
			
			// Scanning goes by item index, and the index found here is the one passed to
			// grid.setSelection and grid.getItem by the caller.
			int itemCnt = grid.getItemCount();
			for (int i = 0; i < itemCnt; i++) {
				GridItem item = grid.getItem(i);
				Object obj = item.getData();
				if (obj instanceof IExplainTreeData) {
					int itemOrder = ((IExplainTreeData) obj).getOrder();
					// An exact match ends the scan at once. For example, asking for order 4 when
					// rows 0 to 5 hold orders 6,5,3,4,2,1 returns index 3.
					if (itemOrder == order) {
						rtn = i;
						break;
					}

					// These branches only track the closest lower (reverse) or higher order. The
					// value returned is still the exact match, or -1.
					if (isReverse) {
						if (itemOrder < order && itemOrder > nOrder) {
							nOrder = itemOrder;
							nearestIndex = i;
						}
					} else {
						if (itemOrder > order && itemOrder < nOrder) {
							nOrder = itemOrder;
							nearestIndex = i;
						}
					}
				}
			}
		} else if (src instanceof Tree) {
			// For an SWT Tree, getItemCount and getItem cover only the top-level items, so nested
			// rows are not searched.
			Tree tree = (Tree) src;
			
			int itemCnt = tree.getItemCount();
			for (int i = 0; i < itemCnt; i++) {
				TreeItem item = tree.getItem(i);
				Object obj = item.getData();
				if (obj instanceof IExplainTreeData) {
					int itemOrder = ((IExplainTreeData) obj).getOrder();
					if (itemOrder == order) {
						rtn = i;
						break;
					}

					if (isReverse) {
						if (itemOrder < order && itemOrder > nOrder) {
							nOrder = itemOrder;
							nearestIndex = i;
						}
					} else {
						if (itemOrder > order && itemOrder < nOrder) {
							nOrder = itemOrder;
							nearestIndex = i;
						}
					}
				}
			}
		}
		
		return rtn;
	}

	/**
	 * Works out a target row index for the requested mode, then selects it, notifies selection
	 * listeners, focuses and reveals it, and refreshes the buttons. If no row has the target
	 * order, the selection and buttons stay unchanged.
	 */
	private void selectTreeByOrder(Control src, ToolBar toolBar, int type) {
		int selectedIndex = -1;
		
		switch (type) {
			case PLAN_ORDER_FIRST :
				// FIRST always looks for order 1, whatever is currently selected.
				selectedIndex = getItemIndexByOrder(src, 1, true);
				break;
			case PLAN_ORDER_BACK :
				if (src instanceof Grid) {
					Grid	grid = (Grid)src;
					// With nothing selected, the row at index 2 is used as the starting point.
					int selectIndex = grid.getSelectionIndex();
					if (selectIndex < 0)
						selectIndex = 2;
					
					GridItem item = grid.getItem(selectIndex);
					Object obj = item.getData();
					if (obj instanceof IExplainTreeData) {
						// BACK looks for exactly the current order minus one. For example, from
						// order 5 it looks for 4; if no row has order 4, nothing moves.
						selectedIndex = getItemIndexByOrder(src, ((IExplainTreeData) obj).getOrder()-1, true);
					}
				}
				break;
			case PLAN_ORDER_NEXT :
				if (src instanceof Grid) {
					Grid	grid = (Grid)src;
					int selectIndex = grid.getSelectionIndex();
					if (selectIndex < 0)
						selectIndex = 2;
					
					GridItem item = grid.getItem(selectIndex);
					Object obj = item.getData();
					if (obj instanceof IExplainTreeData) {
						// NEXT looks for exactly the current order plus one, so order 5 moves to
						// the row with order 6 if there is one.
						selectedIndex = getItemIndexByOrder(src, ((IExplainTreeData) obj).getOrder()+1, false);
					}
				}
				break;
			case PLAN_ORDER_LAST :
				if (src instanceof Grid) {
					Grid	grid = (Grid)src;
					// LAST uses the model's maximum order, falling back to the item count when no
					// model is stored.
					final int LAST_ORDER = (statisticsTreeModel != null ? statisticsTreeModel.getMaxOrder() : grid.getItemCount());
					selectedIndex = getItemIndexByOrder(src, LAST_ORDER, false);
				}
				break;
		}
		
		if (selectedIndex >= 0) {			
			IExplainTreeData selectedTreeData = null;
			if (src instanceof Grid) {
				Grid	grid = (Grid)src;
				
				// The selection is set by index before the synthetic Selection event, so listeners
				// reading getSelection see the new row.
				grid.setSelection(selectedIndex);
				// Notifying the grid's selection listeners also runs the adapter's Grid branch,
				// and any listener added through addSelectionListener receives the change too.
				grid.notifyListeners(SWT.Selection, new Event());
				
				GridItem item = grid.getItem(selectedIndex);
				// The focus item is set so that showItem below scrolls to the row just selected,
				// and so keyboard focus follows it.
				grid.setFocusItem(item);
				
				Object obj = item.getData();
				if (obj instanceof IExplainTreeData) {
					selectedTreeData = (IExplainTreeData) obj;
				}

				grid.showItem(grid.getFocusItem());				
				updateToolBarTreeTable(grid, toolBar, selectedTreeData);
			}
		}
	}
	
	/**
	 * UPDATE TOOLBAR
	 */	
	private void updateToolBarTreeTable(Grid grid, ToolBar toolBar, IExplainTreeData selectedTreeData) {
		// Does nothing when the row carries no explain data or the toolbar was not created.
		if (selectedTreeData != null && toolBar != null) {
			// The bounds are order 1 and LAST_ORDER. For example, with a maximum order of 5, order
			// 1 disables FIRST and BACK, order 5 disables NEXT and LAST, and order 3 enables all
			// four.
			final int LAST_ORDER = (statisticsTreeModel != null ? statisticsTreeModel.getMaxOrder() : grid.getItemCount());
			// getItem takes the PLAN_ORDER constants as indexes, which relies on the creation
			// order in createToolBarTree.
			toolBar.getItem(PLAN_ORDER_FIRST).setEnabled(selectedTreeData.getOrder() > 1);
			toolBar.getItem(PLAN_ORDER_BACK).setEnabled(selectedTreeData.getOrder() > 1);
			toolBar.getItem(PLAN_ORDER_NEXT).setEnabled(selectedTreeData.getOrder() < LAST_ORDER);
			toolBar.getItem(PLAN_ORDER_LAST).setEnabled(selectedTreeData.getOrder() < LAST_ORDER);
		}
	}

	/**
	 * Only refreshes the viewer, so the label and color providers run again for every row; it has
	 * no effect before the tree has been built.
	 */
	public void selectObjectOwnerName(String selectedOwner, String selectedName) {
		ThemeManager themeMgr = ThemeManager.getInstance();
		themeMgr.getGridTableViewerFocusRowColor();

		if (statisticsTreeTableViewer != null) {
			statisticsTreeTableViewer.getInput();
			statisticsTreeTableViewer.refresh();
		}
	}
	
	/**
	 * Removing the listener before adding it keeps it registered once, so repeated calls do not
	 * duplicate notifications. Exceptions from either call are swallowed, and before the tree
	 * exists the call does nothing.
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (statisticsTreeTableViewer != null && statisticsTreeTableViewer.getGrid() != null) {
			try {
				statisticsTreeTableViewer.getGrid().removeSelectionListener(listener);
			} catch (Exception el) {
			}

			try {
				statisticsTreeTableViewer.getGrid().addSelectionListener(listener);
			} catch (Exception el) {
			}
		}
	}

	/**
	 * Does nothing before the grid exists; exceptions from the removal are swallowed.
	 */
	public void removeSelectionListener(SelectionListener listener) {
		if (statisticsTreeTableViewer != null && statisticsTreeTableViewer.getGrid() != null) {
			try {
				statisticsTreeTableViewer.getGrid().removeSelectionListener(listener);
			} catch (Exception el) {
			}
		}
	}

	/**
	 * TREE LABEL PROVIDER
	 */
	class TreeViewerLabelProvider extends LabelProvider implements IColorProvider {
		/**
		 * A single-column label and color provider for explain tree nodes. Its icon rules are the
		 * same as those of TreeTableLabelProviderORA.getColumnImage, so any change should be made
		 * in both.
		 */
		public TreeViewerLabelProvider() {
		}

		@Override
		public String getText(Object element) {
			// Non-explain elements fall back to toString, so a null element would throw here.
			if (element instanceof ExplainTreeData)
				return ((ExplainTreeData) element).getTreeText();
			return element.toString();
		}

		@Override
		public Image getImage(Object element) {
			// Returns null for anything that is not explain data, or whose operation is null or
			// matches no branch.
			Image image = null;

			if (element instanceof ExplainTreeData) {
				ExplainTreeData treeData = (ExplainTreeData) element;

				// An id of -1 marks the node that gets the AccessPlan icon instead of an operation
				// icon.
				if (treeData.getId() == -1) {
					image = pluginInstance.getImage("icons/angelus/Explain/AccessPlan.png");
				} else {
					if (treeData.getOperation() != null) {
						String operation = treeData.getOperation();
						// A null option becomes the text NULL, so the option comparisons below can
						// call equals without a null check.
						String option = (treeData.getOptions() == null ? "NULL" : treeData.getOptions());

						// The first matching branch wins, so a contains test shadows later
						// equality tests on the same word. For example, an operation of BITMAP
						// INDEX gets the IndexScan icon because the INDEX check comes first.
						if (operation.equals("AGGREGATE") || operation.equals("AND-EQUAL")) {
							// no icon
						} else if (operation.equals("CONNECT BY")) {
							image = pluginInstance.getImage("icons/angelus/Explain/Connectby.png");
						} else if (operation.equals("CONCATENATION")) {
							image = pluginInstance.getImage("icons/angelus/Explain/Concatenation.png");
						} else if (operation.equals("COUNTING")) {
							// no icon
						} else if (operation.equals("FILTER")) {
							image = pluginInstance.getImage("icons/angelus/Explain/FilterRows.png");
						} else if (operation.equals("FIRST ROW") || operation.equals("SELECT STATEMENT")) {
							image = pluginInstance.getImage("icons/angelus/Explain/FetchTableData.png");
						} else if (operation.contains("INDEX")) {
							image = pluginInstance.getImage("icons/angelus/Explain/IndexScan.png");
						} else if (operation.equals("INTERSECTION")) {
							image = pluginInstance.getImage("icons/angelus/Explain/DuplicateElimination.png");
						} else if (operation.equals("MERGE JOIN")) {
							image = pluginInstance.getImage("icons/angelus/Explain/MergeScanJoin.png");
						} else if (operation.equals("MINUS") || operation.equals("UNION-ALL")) {
							image = pluginInstance.getImage("icons/angelus/Explain/TableQueue.png");
						} else if (operation.equals("NESTED LOOPS")) {
							image = pluginInstance.getImage("icons/angelus/Explain/NestedLoopJoin.png");
						} else if (operation.equals("PROJECTION")) {
							// no icon
						} else if (operation.equals("SEQUENCE")) {
							image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Sequence.png");
						} else if (operation.equals("TABLE ACCESS")) {
							image = pluginInstance.getImage("icons/angelus/Explain/TableScan.png");
						} else if (operation.equals("UNION")) {
							image = pluginInstance.getImage("icons/angelus/Explain/Union.png");
						} else if (operation.equals("INDEX ROWID") || operation.equals("UNIQUE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/RIDScan.png");
						} else if (operation.equals("HASH JOIN")) {
							image = pluginInstance.getImage("icons/angelus/Explain/HashJoin.png");
						} else if (operation.equals("DELETE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/DeleteData.png");
						} else if (operation.equals("INSERT")) {
							image = pluginInstance.getImage("icons/angelus/Explain/InsertData.png");
						} else if (operation.equals("UPDATE") || operation.equals("FOR UPDATE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/UpdateData.png");
						} else if (operation.equals("BUFFER")) {
							image = pluginInstance.getImage("icons/angelus/Explain/FetchTableData.png");
						} else if (operation.equals("SORT")) {
							image = pluginInstance.getImage("icons/angelus/Explain/Sort.png");
						} else if (operation.equals("GROUP BY") || (operation.equals("HASH") && option.equals("GROUP BY"))) {
							image = pluginInstance.getImage("icons/angelus/Explain/GroupBy.png");
						} else if (operation.equals("BITMAP INDEX")) {
							image = pluginInstance.getImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
						} else if (operation.equals("REMOTE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/RemoteQuery.png");
						} else if (operation.contains("TEMP")) {
							image = pluginInstance.getImage("icons/angelus/Explain/TemporaryTableConstruction.png");
						} else if (operation.equals("TRANSPOSE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/GenerateRow.png");
						} else if (operation.equals("CUBE") || (operation.equals("GENERATE") && option.equals("CUBE"))) {
							image = pluginInstance.getImage("icons/angelus/Explain/Cube.png");
						} else if (operation.contains("PARTITION")) {
							image = pluginInstance.getImage("icons/angelus/Explain/Partition.png");
						} else if (operation.equals("PX COORDINATOR")) {
							image = pluginInstance.getImage("icons/angelus/Explain/PXCoordinator.png");
						} else if (operation.equals("PX RECEIVE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/PXReceive.png");
						} else if (operation.equals("PX SEND")) {
							image = pluginInstance.getImage("icons/angelus/Explain/PXSend.png");
						} else if (operation.equals("UNPIVOT")) {
							image = pluginInstance.getImage("icons/angelus/Explain/UnPivot.png");
						} else if (operation.equals("VIEW")) {
							image = pluginInstance.getImage("icons/angelus/ObjectBrowser/View.png");
						} else if (operation.contains("LOAD")) {
							image = pluginInstance.getImage("icons/angelus/Explain/LoadAsSelect.png");
						} else if (operation.contains("ITERATOR") || option.equals("ITERATOR")) {
							image = pluginInstance.getImage("icons/angelus/Explain/PXIterator.png");
						}
					}
				}
			}

			return image;
		}

		/**
		 * The default foreground is always kept.
		 */
		public Color getForeground(Object element) {
			return null;
		}

		public Color getBackground(Object element) {
			// Only rows flagged as warnings get the shared ColorWarning background; every other
			// row keeps the default.
			if (element instanceof ExplainTreeData) {
				ExplainTreeData data = (ExplainTreeData) element;
				if (data.isWarning()) {
					return ColorFactory.getInstance().getColor("ColorWarning");
				}
			}

			return null;
		}
	}

	/**
	 * TREE GRID LABEL PROVIDER
	 */
	class TreeTableLabelProviderORA extends DSGridTreeLabelProvider {
		// PLUGIN
		private PluginInstance pluginInstance = PluginInstance.getInstance();

		/**
		 * The three constructors pass their arguments straight to DSGridTreeLabelProvider; this
		 * file uses only the one that takes the control.
		 */
		public TreeTableLabelProviderORA(Control target) {
			super(target);
		}

		public TreeTableLabelProviderORA(Control target, String timestampFormat) {
			super(target, timestampFormat);
		}

		public TreeTableLabelProviderORA(Control target, boolean isRemoveNewLine) {
			super(target, isRemoveNewLine);
		}

		/**
		 * Only column index 2, the tree column, gets icons; every other column returns null.
		 */
		public Image getColumnImage(Object element, int index) {
			Image image = null;

			// Non-explain elements get no icon, even in the tree column.
			if (index == 2 && element instanceof ExplainTreeData) {
				ExplainTreeData treeData = (ExplainTreeData) element;

				if (treeData.getId() == -1) {
					image = pluginInstance.getImage("icons/angelus/Explain/AccessPlan.png");
				} else {
					if (treeData.getOperation() != null) {
						String operation = treeData.getOperation();
						// A null option becomes NULL, so the HASH/GROUP BY, GENERATE/CUBE and
						// ITERATOR checks cannot throw.
						String option = (treeData.getOptions() == null ? "NULL" : treeData.getOptions());

						if (operation.equals("AGGREGATE") || operation.equals("AND-EQUAL")) {
							// no icon
						} else if (operation.equals("CONNECT BY")) {
							image = pluginInstance.getImage("icons/angelus/Explain/Connectby.png");
						} else if (operation.equals("CONCATENATION")) {
							image = pluginInstance.getImage("icons/angelus/Explain/Concatenation.png");
						} else if (operation.equals("COUNTING")) {
							// no icon
						} else if (operation.equals("FILTER")) {
							image = pluginInstance.getImage("icons/angelus/Explain/FilterRows.png");
						} else if (operation.equals("FIRST ROW") || operation.equals("SELECT STATEMENT")) {
							image = pluginInstance.getImage("icons/angelus/Explain/FetchTableData.png");
						} else if (operation.contains("INDEX")) {
							image = pluginInstance.getImage("icons/angelus/Explain/IndexScan.png");
						} else if (operation.equals("INTERSECTION")) {
							image = pluginInstance.getImage("icons/angelus/Explain/DuplicateElimination.png");
						} else if (operation.equals("MERGE JOIN")) {
							image = pluginInstance.getImage("icons/angelus/Explain/MergeScanJoin.png");
						} else if (operation.equals("MINUS") || operation.equals("UNION-ALL")) {
							image = pluginInstance.getImage("icons/angelus/Explain/TableQueue.png");
						} else if (operation.equals("NESTED LOOPS")) {
							image = pluginInstance.getImage("icons/angelus/Explain/NestedLoopJoin.png");
						} else if (operation.equals("PROJECTION")) {
							// no icon
						} else if (operation.equals("SEQUENCE")) {
							image = pluginInstance.getImage("icons/angelus/ObjectBrowser/Sequence.png");
						} else if (operation.equals("TABLE ACCESS")) {
							image = pluginInstance.getImage("icons/angelus/Explain/TableScan.png");
						} else if (operation.equals("UNION")) {
							image = pluginInstance.getImage("icons/angelus/Explain/Union.png");
						} else if (operation.equals("INDEX ROWID") || operation.equals("UNIQUE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/RIDScan.png");
						} else if (operation.equals("HASH JOIN")) {
							image = pluginInstance.getImage("icons/angelus/Explain/HashJoin.png");
						} else if (operation.equals("DELETE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/DeleteData.png");
						} else if (operation.equals("INSERT")) {
							image = pluginInstance.getImage("icons/angelus/Explain/InsertData.png");
						} else if (operation.equals("UPDATE") || operation.equals("FOR UPDATE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/UpdateData.png");
						} else if (operation.equals("BUFFER")) {
							image = pluginInstance.getImage("icons/angelus/Explain/FetchTableData.png");
						} else if (operation.equals("SORT")) {
							image = pluginInstance.getImage("icons/angelus/Explain/Sort.png");
						} else if (operation.equals("GROUP BY") || (operation.equals("HASH") && option.equals("GROUP BY"))) {
							image = pluginInstance.getImage("icons/angelus/Explain/GroupBy.png");
						} else if (operation.equals("BITMAP INDEX")) {
							image = pluginInstance.getImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
						} else if (operation.equals("REMOTE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/RemoteQuery.png");
						} else if (operation.contains("TEMP")) {
							image = pluginInstance.getImage("icons/angelus/Explain/TemporaryTableConstruction.png");
						} else if (operation.equals("TRANSPOSE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/GenerateRow.png");
						} else if (operation.equals("CUBE") || (operation.equals("GENERATE") && option.equals("CUBE"))) {
							image = pluginInstance.getImage("icons/angelus/Explain/Cube.png");
						} else if (operation.contains("PARTITION")) {
							image = pluginInstance.getImage("icons/angelus/Explain/Partition.png");
						} else if (operation.equals("PX COORDINATOR")) {
							image = pluginInstance.getImage("icons/angelus/Explain/PXCoordinator.png");
						} else if (operation.equals("PX RECEIVE")) {
							image = pluginInstance.getImage("icons/angelus/Explain/PXReceive.png");
						} else if (operation.equals("PX SEND")) {
							image = pluginInstance.getImage("icons/angelus/Explain/PXSend.png");
						} else if (operation.equals("UNPIVOT")) {
							image = pluginInstance.getImage("icons/angelus/Explain/UnPivot.png");
						} else if (operation.equals("VIEW")) {
							image = pluginInstance.getImage("icons/angelus/ObjectBrowser/View.png");
						} else if (operation.contains("LOAD")) {
							image = pluginInstance.getImage("icons/angelus/Explain/LoadAsSelect.png");
						} else if (operation.contains("ITERATOR") || option.equals("ITERATOR")) {
							image = pluginInstance.getImage("icons/angelus/Explain/PXIterator.png");
						}
					}
				}
			}

			return image;
		}

		/**
		 * Every cell of a warning row gets the ColorWarning background, whatever the column index.
		 */
		public Color getBackground(Object element, int index) {
			if (element instanceof ExplainTreeData) {
				ExplainTreeData data = (ExplainTreeData) element;
				if (data.isWarning()) {
					return ColorFactory.getInstance().getColor("ColorWarning");
				}
			}

			return null;
		}
		
		/**
		 * Maps a row and a column index to the value shown in that cell. A null element stays
		 * null, and an element of any other type is returned unchanged.
		 */
		protected Object getCellObject(Object element, int index) {
			Object rtn = element;
			
			if (rtn != null) {
				// List rows are read by position, so the list order has to follow the column order
				// set in createTreeTableColumns.
				if(element instanceof List) {
					rtn = ((List<?>)element).get(index);
				} else if(element instanceof ExplainTreeData) {
					// Explain rows are read with the same column index, so ExplainTreeData.get
					// must follow that column order too.
					rtn = ((ExplainTreeData)element).get(index);
				}
			}

			return rtn;
		}
	}

	/**
	 * FUNCTION TOOLBAR : TOOLITEM
	 */
	class TreeToolBarSelectionAdapter extends SelectionAdapter {
		/**
		 * Both references are assigned after construction, in createTabItemForTreeTable, and stay
		 * null until then.
		 */
		ToolBar toolBar = null;
		Control control = null;
		
		public void setToolBar(ToolBar toolBar) {
			this.toolBar = toolBar;
		}
		
		/**
		 * The control is the grid, which selectTreeByOrder searches and selects in.
		 */
		public void setControl(Control control) {
			this.control = control;
		}

		/**
		 * Handles two kinds of source: a toolbar button moves the selection, and a grid selection
		 * only refreshes the button states.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			Object source = e.getSource();
			
			if (source instanceof ToolItem) {
				// The button is identified by comparing its tooltip with the NLS constants; a
				// tooltip that matches none of them does nothing.
				String toolTip = ((ToolItem) source).getToolTipText();			
				if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_FIRST)) { // FIRST
					selectTreeByOrder(control, toolBar, PLAN_ORDER_FIRST);
				} else if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_BACK)) { // BACK
					selectTreeByOrder(control, toolBar, PLAN_ORDER_BACK);
				} else if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_NEXT)) { // NEXT
					selectTreeByOrder(control, toolBar, PLAN_ORDER_NEXT);
				} else if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_LAST)) { // LAST
					selectTreeByOrder(control, toolBar, PLAN_ORDER_LAST);
				}
			} else if (source instanceof Grid) {
				// Only the first selected row decides the button states, even when several rows
				// are selected.
				GridItem[] items = ((Grid) source).getSelection();
				if (items != null && items.length > 0) {
					Object obj = items[0].getData();
					if (obj instanceof IExplainTreeData) {
						updateToolBarTreeTable((Grid) source, toolBar, (IExplainTreeData) obj);
					}
				}
			}
		}
	}
}
