/*
 * Shows the result of a DB2 explain as a plan tree inside this composite, built when receive()
 * gets an ExplainSqlResultDB2 from an ExplainSqlActionDB2. For a z/OS connection it builds a JFace
 * TreeViewer fed by the z/OS content and label providers. Otherwise it builds a four-button
 * toolbar above a Nebula GridTreeViewer whose rows are navigated by their plan order. receive()
 * stores the action before building widgets, because the grid builder reads its connection key for
 * the mouse adapter. The model it builds is kept in statisticsTreeModel so the navigation code can
 * read its maximum order, and a TreeToolBarSelectionAdapter routes toolbar clicks and grid
 * selections to selectTreeByOrder and updateToolBarTreeTable.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.luw.ExplainStatisticsTreeModelLUW;
import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.explain.db2.resources.model.zos.ExplainStatisticsTreeModelZOS;
import org.zendarex.angelus.explain.db2.resources.model.zos.StatisticsTreeDataZOS;
import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;
import org.zendarex.angelus.explain.model.IExplainTreeData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralEventAdapter;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.ExplainTreeTableContentProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridKeyListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTreeLabelProvider;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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

/**
 * Receives explain results as an ISqlActionTarget and offers its tabs for saving as an
 * IExplainResultSaveComposite; widgets are only created in receive(), so the widget fields stay
 * null until then.
 */
public class ExplainStatisticsTreeComposite extends Composite implements
		ISqlActionTarget,IExplainResultSaveComposite {

	/**
	 * Plan tree of the z/OS path (and of createTabItemForTree); read by getPlanText and by the
	 * selection-listener methods.
	 */
	private TreeViewer treeViewer = null;
	/**
	 * Navigation toolbar of the non-z/OS path; its item indices line up with the PLAN_ORDER
	 * constants.
	 */
	private ToolBar treeTableToolBar = null;
	/**
	 * Tree table of the non-z/OS path, whose Grid rows carry IExplainTreeData.
	 */
	private GridTreeViewer treeTableViewer = null;

	private PluginInstance pluginInstance = PluginInstance.getInstance();

	/**
	 * Set by receive() before widgets are built; its connection key feeds
	 * ObjectGeneralEventAdapter.
	 */
	private ISqlAction action = null;
	
	/**
	 * Model built by receive(); when null, the navigation code uses the grid's item count as the
	 * last order.
	 */
	private IExplainStatisticsTreeModel statisticsTreeModel = null;
	
	/** 計画位置起動：最初 */
	private static final int PLAN_ORDER_FIRST = 0;
	/** 計画位置起動：前へ */
	private static final int PLAN_ORDER_BACK = 1;
	/** 計画位置起動：次へ */
	private static final int PLAN_ORDER_NEXT = 2;
	/** 計画位置起動：最後 */
	private static final int PLAN_ORDER_LAST = 3;
	
	/**
	 * A single-column layout stacks the children vertically: in the non-z/OS path the toolbar,
	 * which grabs only horizontal space, sits above the grid that fills the rest.
	 */
	public ExplainStatisticsTreeComposite(Composite parent,int nStyle) {
		super(parent,nStyle);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing=0;
		gridLayout.verticalSpacing=0;
		gridLayout.marginTop=1;
		gridLayout.marginBottom=2;
		gridLayout.marginLeft=1;
		gridLayout.marginRight=1;
		// marginHeight and marginWidth are zeroed so that only the explicit top, bottom, left and
		// right margins above apply.
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	}

	/**
	 * Builds a tab holding a tree viewer with the LUW providers; action must already be set,
	 * because its connection key is read for the mouse adapter.
	 */
	private void createTabItemForTree(CTabFolder tabFolder, String title) {
		CTabItem tabItem = null;

		tabItem = new CTabItem(tabFolder, SWT.NONE);
		// Disposing a CTabItem does not dispose its control, so this listener disposes the tab's
		// composite along with it.
		tabItem.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(title);
		tabItem.setToolTipText(title);

		Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		treeViewer = new TreeViewer(composite, SWT.MULTI
				| SWT.V_SCROLL | SWT.H_SCROLL);
		treeViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		treeViewer.setContentProvider(new TreeViewerContentProvider());
		treeViewer.setLabelProvider(new TreeViewerLabelProvider());
		ResourceFactory.applyTreeColor(treeViewer.getControl());
		ResourceFactory.applyFont(treeViewer.getControl(),
				"BASE_TEXT_FONT");
		treeViewer.getTree().addMouseListener(new ObjectGeneralEventAdapter(getShell(), action.getConnectionKey()));
		tabItem.setControl(composite);

	}

	/**
	 * 创建带定位工具栏的树表
	 */
	private void createTabItemForTreeTable(Composite parent) {

		// One adapter serves both the toolbar buttons and the grid; it needs the toolbar to enable
		// buttons and the grid to search rows, hence the two setters.
		TreeToolBarSelectionAdapter selectionAdapter = new TreeToolBarSelectionAdapter();
		treeTableToolBar = createToolBarTree(parent, selectionAdapter);
		if (treeTableToolBar != null) {
			selectionAdapter.setToolBar(treeTableToolBar);
		}
		// SWT.VIRTUAL lets the grid create items as they are needed; MULTI combined with cell
		// selection allows several cells to be picked.
		treeTableViewer = new GridTreeViewer(parent, SWT.VIRTUAL | SWT.MULTI
				| SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		treeTableViewer
				.setContentProvider(new ExplainTreeTableContentProvider());
		treeTableViewer
				.setLabelProvider(new TreeTableLabelProvider(treeTableViewer.getControl()));

		Grid grid = treeTableViewer.getGrid();
		grid.setRowHeaderVisible(false);

		// The grid's own selection events go to the same adapter, which keeps the navigation
		// buttons in step with the row the user clicks.
		grid.addSelectionListener(selectionAdapter);
		selectionAdapter.setControl(grid);
		
		grid.setLinesVisible(false);
		grid.setHeaderVisible(true);
		grid.setCellSelectionEnabled(true);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.addKeyListener(new GridKeyListener());
		// Columns are created here, before updateTree sets any input.
		createTreeTableColumns(grid);
		ResourceFactory.applyTreeColor(treeTableViewer.getControl());
		ResourceFactory.applyFont(treeTableViewer.getControl(),
				"BASE_TEXT_FONT");

		// Same mouse adapter as the plain tree, keyed by the connection of the stored action.
		grid.addMouseListener(new ObjectGeneralEventAdapter(getShell(), action.getConnectionKey()));

	}

	/**
	 * 为表格添加列
	 * 
	 * @param grid
	 */
	private void createTreeTableColumns(Grid grid) {

		// Column order here is the cell order: getCellObject fetches a row's value by index, so
		// with column indices index 0 is STMTNO, 3 is OPERATIONS and 9 is ARGUMENTS; reordering
		// these columns shifts which value each one shows.
		GridColumn gridColumn = new GridColumn(grid, SWT.LEFT);
		gridColumn.setText("STMTNO");
		// STMTNO, TQ_TYPE and ARGUMENTS start hidden.
		gridColumn.setVisible(false);
		gridColumn.setWidth(20);

		GridColumn gridColumn1 = new GridColumn(grid, SWT.LEFT);
		gridColumn1.setText("ID");
		gridColumn1.setVisible(true);
		gridColumn1.setWidth(20);

		GridColumn gridColumn2 = new GridColumn(grid, SWT.LEFT);
		gridColumn2.setText("ORDER");
		gridColumn2.setVisible(true);
		gridColumn2.setWidth(20);

		GridColumn gridColumn3 = new GridColumn(grid, SWT.LEFT);
		gridColumn3.setText("OPERATIONS");
		gridColumn3.setVisible(true);
		gridColumn3.setWidth(100);
		// OPERATIONS is the tree column, so it carries the expand toggles and, through
		// TreeTableLabelProvider, the operator icons.
		gridColumn3.setTree(true);

		GridColumn gridColumn4 = new GridColumn(grid, SWT.LEFT);
		gridColumn4.setText("TQ_TYPE");
		gridColumn4.setVisible(false);
		gridColumn4.setWidth(20);

		GridColumn gridColumn5 = new GridColumn(grid, SWT.LEFT);
		gridColumn5.setText("COST");
		gridColumn5.setVisible(true);
		gridColumn5.setWidth(20);

		GridColumn gridColumn6 = new GridColumn(grid, SWT.LEFT);
		gridColumn6.setText("OBJECT_SCHEMA");
		gridColumn6.setVisible(true);
		gridColumn6.setWidth(20);

		GridColumn gridColumn7 = new GridColumn(grid, SWT.LEFT);
		gridColumn7.setText("OBJECT_NAME");
		gridColumn7.setVisible(true);
		gridColumn7.setWidth(20);

		GridColumn gridColumn8 = new GridColumn(grid, SWT.LEFT);
		gridColumn8.setText("OBJECT_TYPE");
		gridColumn8.setVisible(true);
		gridColumn8.setWidth(20);

		GridColumn gridColumn9 = new GridColumn(grid, SWT.LEFT);
		gridColumn9.setText("ARGUMENTS");
		gridColumn9.setVisible(false);
		gridColumn9.setWidth(20);

		// Column settings are looked up under the key "DB2ExplainTreeGrid" and applied to this
		// grid; the filter then listens to mouse and key releases and to each column's Move event.
		TableGridColumnFilter columnInfo = org.zendarex.develop.plugin.PluginInstance
				.getInstance()
				.getColumnFilter(
						"DB2ExplainTreeGrid",
						grid);
		columnInfo.apply(grid);
		grid.addListener(SWT.MouseUp, columnInfo);
		grid.addListener(SWT.KeyUp, columnInfo);
		// Only the columns that exist at this point get the Move listener.
		int columnCount = grid.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			GridColumn column = grid.getColumn(i);
			column.addListener(SWT.Move, columnInfo);
		}

		//列宽度自适应
		Listener listener = new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				if (event.widget instanceof Grid) {
					GridUtils.packColumns((Grid) event.widget,false);
				}
			}
		};
		// Expanding or collapsing a node repacks the columns so their widths fit the rows now
		// shown.
		grid.addListener(SWT.Expand, listener);
		grid.addListener(SWT.Collapse, listener);
		
		ResourceFactory.applyFont(grid,
				"BASE_TEXT_FONT");
		ResourceFactory.applyGridColor(grid);
	}

	/**
	 * 树表定位的工具栏
	 */
	private ToolBar createToolBarTree(Composite parent,
			SelectionListener selectionListener) {
		// SWT.WRAP lets the buttons wrap to a new row when the view is narrow.
		ToolBar toolBar = new ToolBar(parent, SWT.WRAP | SWT.FLAT);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Items are added in the order first, back, next, last, so their indices 0 to 3 match
		// PLAN_ORDER_FIRST to PLAN_ORDER_LAST as used by updateToolBarTreeTable.
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setImage(pluginInstance
				.getImage("icons/angelus/Workspace/arrow_first.png"));
		// The tooltip text is also how TreeToolBarSelectionAdapter tells the buttons apart, so the
		// four NLS tooltips must differ.
		toolItem.setToolTipText(NLS_Constants.TOOLTIP_PLAN_OPERATION_FIRST);
		toolItem.addSelectionListener(selectionListener);

		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setToolTipText(NLS_Constants.TOOLTIP_PLAN_OPERATION_BACK);
		toolItem.setImage(pluginInstance
				.getImage("icons/angelus/Workspace/arrow_back.png"));
		toolItem.addSelectionListener(selectionListener);

		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setToolTipText(NLS_Constants.TOOLTIP_PLAN_OPERATION_NEXT);
		toolItem.setImage(pluginInstance
				.getImage("icons/angelus/Workspace/arrow_next.png"));
		toolItem.addSelectionListener(selectionListener);

		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setToolTipText(NLS_Constants.TOOLTIP_PLAN_OPERATION_LAST);
		toolItem.setImage(pluginInstance
				.getImage("icons/angelus/Workspace/arrow_end.png"));
		toolItem.addSelectionListener(selectionListener);
		return toolBar;
	}

	/**
	 * zos
	 */
	private void createTabItemForTreeZOS(Composite parent) {
		// Built directly into the given parent rather than into a tab.
		treeViewer = new TreeViewer(parent, SWT.MULTI
				| SWT.V_SCROLL | SWT.H_SCROLL);
		treeViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		treeViewer.setContentProvider(new TreeViewerContentProviderZOS());
		treeViewer.setLabelProvider(new TreeViewerLabelProviderZOS());

		ResourceFactory.applyTreeColor(treeViewer.getControl());
		ResourceFactory.applyFont(treeViewer.getControl(),
				"BASE_TEXT_FONT");
		
		// swaps the folder icon of the expanded/collapsed node
		treeViewer.addTreeListener(new ITreeViewerListener() {
			// Both images are fetched once per listener and compared with ==, so an item's icon is
			// swapped only when it holds the very same Image object fetched here.
			Image folder_close = pluginInstance
					.getImage("icons/angelus/Explain/tree_folder.gif");
			Image folder_open = pluginInstance
					.getImage("icons/angelus/Explain/tree_folder_open.gif");

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				// Items are matched by label text equal to the element's toString(), which is what
				// TreeViewerLabelProviderZOS shows; every item with that text and the open-folder
				// image is switched, not only the collapsed one.
				String textData = ((StatisticsTreeDataZOS) event.getElement())
						.toString();
				((TreeViewer) event.getSource()).getTree().selectAll();
				// Selecting all and reading the selection gathers the items in one array;
				// deselectAll then clears it, so any selection the user had is gone after each
				// collapse or expand.
				TreeItem[] treeItem = ((TreeViewer) event.getSource()).getTree()
						.getSelection();
				((TreeViewer) event.getSource()).getTree().deselectAll();
				for (int i = 0; i < treeItem.length; i++) {
					if (treeItem[i].getText().equals(textData)
							&& treeItem[i].getImage() == folder_open) {
						treeItem[i].setImage(folder_close);
					}
				}
				// Redraws so the changed icons show at once.
				treeViewer.getControl().redraw();
			}

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// Mirror of treeCollapsed: items with matching text and the closed-folder image
				// get the open-folder image.
				String textData = ((StatisticsTreeDataZOS) event.getElement())
						.toString();
				((TreeViewer) event.getSource()).getTree().selectAll();
				TreeItem[] treeItem = ((TreeViewer) event.getSource()).getTree()
						.getSelection();
				((TreeViewer) event.getSource()).getTree().deselectAll();
				for (int i = 0; i < treeItem.length; i++) {
					if (treeItem[i].getText().equals(textData)
							&& treeItem[i].getImage() == folder_close) {
						treeItem[i].setImage(folder_open);
					}
				}
				treeViewer.getControl().redraw();
			}
		});

	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Returns the compare string of the model set as input on treeViewer, or null when the tree
	 * viewer was never built or has no input; the grid of the non-z/OS path is not consulted.
	 */
	public String getPlanText() {
		String rtn = null;
		if (treeViewer != null) {
			IExplainStatisticsTreeModel treeModel;
			treeModel = (IExplainStatisticsTreeModel) treeViewer.getInput();
			if (treeModel != null) {
				rtn = treeModel.getCompareStr();
			}
		}
		return rtn;
	}

	@Override
	public String getSaveTitle() {
		return null;
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		// LinkedHashMap keeps tab order, and a later tab with the same title replaces the earlier
		// entry.
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		// Only a CTabFolder that is the first child is read; with any other layout the map stays
		// empty.
		if (getChildren() != null && getChildren().length > 0
				&& getChildren()[0] instanceof CTabFolder) {
			CTabFolder tabForder = (CTabFolder) getChildren()[0];
			for (int i = 0; i < tabForder.getItemCount(); i++) {
				CTabItem tabItem = tabForder.getItem(i);
				// Tabs without text, without a control, or whose control is disposed are skipped.
				if (tabItem != null && tabItem.getText() != null
						&& tabItem.getControl() != null
						&& !tabItem.getControl().isDisposed()) {
					saveData.put(tabItem.getText(), tabItem.getControl());
				}
			}
			return saveData;
		} else {
			return saveData;
		}
	}

	@Override
	public void receive(ISqlAction action, Object object) {
		// Results from any other action type are ignored without touching any state.
		if (action instanceof ExplainSqlActionDB2) {
			// Stored before any widget is built, because createTabItemForTreeTable reads its
			// connection key.
			this.action = action;
			String connectionKey = action.getConnectionKey();
			IConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

			if (object instanceof ExplainSqlResultDB2) {
				ExplainSqlResultDB2 explainResult = (ExplainSqlResultDB2) object;

				// z/OS needs getTreeNodeString() and other servers need getMainTreeResult(); when
				// the needed part is null nothing is built and statisticsTreeModel keeps its
				// earlier value.
				if (connInfo.isConnectedToZOS()) {
					List treeNodeRoot = explainResult.getTreeNodeString();
					if (treeNodeRoot != null) {
						createTabItemForTreeZOS(this);
						// The model takes the explain time, then both the node string list and the
						// tree nodes.
						ExplainStatisticsTreeModelZOS treeModel = new ExplainStatisticsTreeModelZOS(explainResult.getExplainTime());
						if (treeModel != null) {
							treeModel.setData(treeNodeRoot,explainResult.getTreeNodes());
							statisticsTreeModel = treeModel;
						}
						treeViewer.setInput(treeModel);
						// Expands the top two levels so the plan's first steps are visible at
						// once.
						treeViewer.expandToLevel(2);
					}
				} else {
					SqlResult result = explainResult.getMainTreeResult();
					if (result != null) {
						ExplainStatisticsTreeModelLUW treeModel = updateTree(this, explainResult);
						if (treeModel != null) {
							statisticsTreeModel = treeModel;
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the toolbar and grid into parent, fills an LUW model from the whole explain result,
	 * shows it and selects the row of order 1; the model is returned so receive() can keep it.
	 */
	private ExplainStatisticsTreeModelLUW updateTree(Composite parent,ExplainSqlResultDB2 explainResult) {
		createTabItemForTreeTable(parent);
		ExplainStatisticsTreeModelLUW treeModel = new ExplainStatisticsTreeModelLUW(explainResult.getExplainTime());
		if (treeModel != null) {
			treeModel.setData(explainResult);
			if (treeTableViewer != null) {
				List rows = treeModel.getRootList();
				// Only the first root entry becomes the input, so getRootList() must hold at least
				// one element.
				treeTableViewer.setInput(rows.get(0));
				treeTableViewer.expandAll();
				treeTableViewer.refresh();
				// Columns are packed after expandAll and a refresh so widths are measured against
				// every expanded row, then the viewer is refreshed again to show them.
				GridUtils.packColumns(treeTableViewer.getGrid(), false);
				treeTableViewer.refresh();
				// Starts on the first plan step and sets the toolbar buttons for it.
				selectTreeByOrder(treeTableViewer.getControl(), treeTableToolBar, PLAN_ORDER_FIRST);
			}
		}
		return treeModel;
	}
	
	/**
	 * Index of the item with the given order, otherwise of the nearest order
	 * below (reverse) or above it; -1 if none.
	 */
	private int getItemIndexByOrder(Control src, int order ,boolean isReverse) {
		int rtn = -1;
		// Reverse search starts at -1 so any order from 0 up to order-1 can win as the largest
		// lower value; forward search starts at 9999999 so any higher order below that bound can
		// win as the smallest one. Example: orders [3,1,5,2] with target 4 give index 0 (order 3)
		// in reverse and index 2 (order 5) forward, while target 2 returns index 3 as an exact
		// match.
		int nOrder = isReverse ? -1 : 9999999;
		int nIndex = -1;
		if (src instanceof Grid) {
			Grid grid = (Grid)src;
			// Scans every index the Grid reports through getItemCount and getItem; rows whose data
			// is not IExplainTreeData are skipped.
			int itemCnt = grid.getItemCount();
			for (int i=0;i<itemCnt;i++) {
				GridItem item = grid.getItem(i);
				Object obj = item.getData();
				if (obj instanceof IExplainTreeData) {
					int itemOrder = ((IExplainTreeData)obj).getOrder();
					// The first exact match wins and ends the scan; strict comparisons below also
					// keep the earliest index when several rows share the nearest order.
					if (itemOrder == order) {
						rtn = i;
						break;
					}
					if (isReverse) {
						if (itemOrder < order) {
							if (itemOrder > nOrder) {
								nOrder = itemOrder;
								nIndex = i;
							}
						}
					} else {
						if (itemOrder > order) {
							if (itemOrder < nOrder) {
								nOrder = itemOrder;
								nIndex = i;
							}
						}
					}
				}
			}
		} else if (src instanceof Tree) {
			Tree tree = (Tree) src;
			// For a Tree, getItemCount and getItem cover only root-level items, so nested nodes
			// are not searched.
			int itemCnt = tree.getItemCount();
			for (int i=0;i<itemCnt;i++) {
				TreeItem item = tree.getItem(i);
				Object obj = item.getData();
				if (obj instanceof IExplainTreeData) {
					int itemOrder = ((IExplainTreeData)obj).getOrder();
					if (itemOrder == order) {
						rtn = i;
						break;
					}
					if (isReverse) {
						if (itemOrder < order) {
							if (itemOrder > nOrder) {
								nOrder = itemOrder;
								nIndex = i;
							}
						}
					} else {
						if (itemOrder > order) {
							if (itemOrder < nOrder) {
								nOrder = itemOrder;
								nIndex = i;
							}
						}
					}
				}
			}
		}
		// An exact match takes priority; otherwise the nearest index, or -1 when no row qualifies.
		return rtn < 0 ? nIndex : rtn;
	}
	
	/**
	 * Resolves a row index for the requested move, then selects and reveals that row, notifies
	 * listeners and updates the buttons; when no row is found nothing changes. BACK, NEXT and LAST
	 * compute an index only when src is a Grid.
	 */
	private void selectTreeByOrder(Control src,ToolBar toolBar,int type) {
		int selectedIndex = -1;
		switch (type) {
			case PLAN_ORDER_FIRST :
				// FIRST looks for order 1, or else the largest order below it.
				selectedIndex = getItemIndexByOrder(src, 1, true);
				break;
			case PLAN_ORDER_BACK :
				if (src instanceof Grid) {
					Grid grid = (Grid) src;
					int selectIndex = grid.getSelectionIndex();
					if (selectIndex < 0) {
						// With no selection, the row at index 2 is used as the current row.
						selectIndex = 2;
					}
					GridItem item = grid.getItem(selectIndex);
					Object obj = item.getData();
					if (obj instanceof IExplainTreeData) {
						// Goes to the current order minus one or, if no row has it, the nearest
						// lower order; for example, from order 5 with no row of order 4 but one of
						// order 3, that row is picked.
						selectedIndex = getItemIndexByOrder(src, ((IExplainTreeData)obj).getOrder()-1, true);
					}
				}
				break;
			case PLAN_ORDER_NEXT :
				if (src instanceof Grid) {
					Grid grid = (Grid) src;
					int selectIndex = grid.getSelectionIndex();
					if (selectIndex < 0) {
						selectIndex = 2;
					}
					GridItem item = grid.getItem(selectIndex);
					Object obj = item.getData();
					if (obj instanceof IExplainTreeData) {
						// Goes to the current order plus one or the nearest higher order; for
						// example, from order 5 with rows of orders 7 and 9 present, order 7 is
						// picked.
						selectedIndex = getItemIndexByOrder(src, ((IExplainTreeData)obj).getOrder()+1, false);
					}
				}
				break;
			case PLAN_ORDER_LAST :
				if (src instanceof Grid) {
					Grid grid = (Grid) src;
					// The last order is the model's maximum order, or the grid's item count when
					// no model is held; the forward search matches it exactly or takes the nearest
					// higher order.
					int LAST_ORDER = statisticsTreeModel != null ? statisticsTreeModel.getMaxOrder() : grid.getItemCount();
					selectedIndex = getItemIndexByOrder(src, LAST_ORDER, false);
				}
				break;
			default:
				break;
		}
		IExplainTreeData selectedTreeData = null;
		if (selectedIndex >= 0) {
			if (src instanceof Grid) {
				Grid grid = (Grid)src;
				// setSelection sends no event itself, so a Selection event is raised by hand to
				// reach the toolbar adapter and any listeners added through addSelectionListener;
				// notifyListeners fills in the grid as the event's widget.
				grid.setSelection(selectedIndex);
				grid.notifyListeners(SWT.Selection, new Event());
				GridItem item = grid.getItem(selectedIndex);
				grid.setFocusItem(item);
				Object obj = item.getData();
				if (obj instanceof IExplainTreeData) {
					selectedTreeData = (IExplainTreeData) obj;
				}
				grid.showItem(grid.getFocusItem());
				updateToolBarTreeTable(grid,toolBar,selectedTreeData);
			}
		}
	}
	
	/**
	 * Toolbar items are addressed by the PLAN_ORDER constants. First and back are enabled only
	 * above order 1, next and last only below the last order; for example, with a maximum order of
	 * 7, order 1 enables only next and last, and order 7 enables only first and back.
	 */
	private void updateToolBarTreeTable(Grid grid,ToolBar toolBar,IExplainTreeData selectedTreeData) {
		if (selectedTreeData != null && toolBar != null) {
			int LAST_ORDER = statisticsTreeModel != null ? statisticsTreeModel.getMaxOrder() : grid.getItemCount();
			toolBar.getItem(PLAN_ORDER_FIRST).setEnabled(selectedTreeData.getOrder() > 1);
			toolBar.getItem(PLAN_ORDER_BACK).setEnabled(selectedTreeData.getOrder() > 1);
			toolBar.getItem(PLAN_ORDER_NEXT).setEnabled(selectedTreeData.getOrder() < LAST_ORDER);
			toolBar.getItem(PLAN_ORDER_LAST).setEnabled(selectedTreeData.getOrder() < LAST_ORDER);
		}
	}
	
	/**
	 * Removes before adding so that calling this twice with the same listener leaves one
	 * registration; it attaches to whichever of the tree and the grid exist, and exceptions, such
	 * as those from a disposed widget or a null listener, are swallowed.
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (treeViewer != null && treeViewer.getTree() != null) {
			try {
				treeViewer.getTree().removeSelectionListener(listener);
			}catch (Exception e) {}
			try {
				treeViewer.getTree().addSelectionListener(listener);
			}catch (Exception e) {}
		}
		if (treeTableViewer != null && treeTableViewer.getGrid() != null) {
			try {
				treeTableViewer.getGrid().removeSelectionListener(listener);
			}catch (Exception e) {}
			try {
				treeTableViewer.getGrid().addSelectionListener(listener);
			}catch (Exception e) {}
		}
	}
	
	/**
	 * Counterpart of addSelectionListener, with the same silent handling of exceptions.
	 */
	public void removeSelectionListener(SelectionListener listener) {
		if (treeViewer != null && treeViewer.getTree() != null) {
			try {
				treeViewer.getTree().removeSelectionListener(listener);
			}catch (Exception e) {}
		}
		if (treeTableViewer != null && treeTableViewer.getGrid() != null) {
			try {
				treeTableViewer.getGrid().removeSelectionListener(listener);
			}catch (Exception e) {}
		}
	}
	
	/**
	 * Content provider for the LUW model in the plain tree: the model gives the roots and each
	 * StatisticsTreeData gives its children.
	 */
	class TreeViewerContentProvider implements IStructuredContentProvider,
			ITreeContentProvider {

		private ExplainStatisticsTreeModelLUW invisibleRoot;

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (oldInput == null || !oldInput.equals(newInput)) {
				invisibleRoot = (ExplainStatisticsTreeModelLUW) newInput;
			}
		}

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object parent) {
			if (parent instanceof ExplainStatisticsTreeModelLUW) {
				// Any other input yields null rather than an empty array.
				return ((ExplainStatisticsTreeModelLUW) parent).getRootArray();
			}
			return null;
		}

		@Override
		public Object getParent(Object child) {
			// Parents are not tracked, so this always returns null.
			return null;
		}

		@Override
		public Object[] getChildren(Object parent) {
			if (parent instanceof StatisticsTreeData)
				return ((StatisticsTreeData) parent).getChilds().toArray();
			return new Object[0];
		}

		@Override
		public boolean hasChildren(Object parent) {
			// Whether a node can expand follows isLeaf(), not the size of getChilds().
			if (parent instanceof StatisticsTreeData)
				return !((StatisticsTreeData) parent).isLeaf();
			return false;
		}
	}

	/**
	 * Maps a trimmed DB2 operator name to its icon, where RQUERY and SHIP share one icon; an
	 * unknown name gives null, and the name must not be null.
	 */
	private Image getImageByOperator (String operator) {
		Image rtn = null;
		if (operator.equals("RETURN")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/DataOperationComplete.png");
		} else if (operator.equals("TBSCAN")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/TableScan.png");
		} else if (operator.equals("IXSCAN")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/IndexScan.png");
		} else if (operator.equals("RIDSCN")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/RIDScan.png");
		} else if (operator.equals("MSJOIN")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/MergeScanJoin.png");
		} else if (operator.equals("NLJOIN")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/NestedLoopJoin.png");
		} else if (operator.equals("HSJOIN")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/HashJoin.png");
		} else if (operator.equals("DELETE")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/DeleteData.png");
		} else if (operator.equals("INSERT")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/InsertData.png");
		} else if (operator.equals("UPDATE")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/UpdateData.png");
		} else if (operator.equals("FETCH")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/FetchTableData.png");
		} else if (operator.equals("SORT")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/Sort.png");
		} else if (operator.equals("FILTER")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/FilterRows.png");
		} else if (operator.equals("GRPBY")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/GroupBy.png");
		} else if (operator.equals("IXAND")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
		} else if (operator.equals("RQUERY")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/RemoteQuery.png");
		} else if (operator.equals("SHIP")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/RemoteQuery.png");
		} else if (operator.equals("TEMP")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/TemporaryTableConstruction.png");
		} else if (operator.equals("GENROW")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/GenerateRow.png");
		} else if (operator.equals("TQ")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/TableQueue.png");
		} else if (operator.equals("UNION")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/Union.png");
		} else if (operator.equals("UNIQUE")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/DuplicateElimination.png");
		} else if (operator.equals("TBSCAN_SORT")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/SortedTableDataScan.png");
		} else if (operator.equals("TBSCAN_TEMP")) {
			rtn = pluginInstance.getImage("icons/angelus/Explain/TempTableDataScan.png");
		}
		return rtn;
	}
	
	/**
	 * Labels for the LUW plain tree: the depth-0 node gets the access-plan icon, other nodes an
	 * operator icon, and rows with a warning are tinted.
	 */
	class TreeViewerLabelProvider extends LabelProvider implements IColorProvider {

		@Override
		public String getText(Object obj) {
			if (obj instanceof StatisticsTreeData) {
				return ((StatisticsTreeData) obj).getTreeText();
			}
			return obj.toString();
		}

		@Override
		public Image getImage(Object obj) {
			Image image = null;
			if (obj instanceof StatisticsTreeData) {
				StatisticsTreeData data = (StatisticsTreeData) obj;
				// Depth 0 is the plan root, which gets the access-plan icon whatever its operator.
				if (data.getDepth() == 0) {
					image = pluginInstance
							.getImage("icons/angelus/Explain/AccessPlan.png");
				} else if (data.getOperatorType() != null) {
					String operatorType = data.getOperatorType().trim();
					image = getImageByOperator(operatorType);
				}
			}
			return image;
		}

		@Override
		public void dispose() {
			super.dispose();
		}

		@Override
		public Color getForeground(Object element) {
			return null;
		}

		@Override
		public Color getBackground(Object element) {
			if (element instanceof StatisticsTreeData) {
				StatisticsTreeData data = (StatisticsTreeData) element;
				// Background is the "ColorWarning" color only when the node's data carries a
				// non-empty warning message; null keeps the tree's default.
				if (data.getData() != null && data.getData().getWarningMessage() != null) {
					String message = data.getData().getWarningMessage();
					if (message != null && message.length() > 0) {
						return ColorFactory.getInstance().getColor("ColorWarning");
					}
				}
			}
			return null;
		}
	}

	/**
	 * z/OS content provider: roots come from getRootList(), and children come from each
	 * StatisticsTreeDataZOS.
	 */
	class TreeViewerContentProviderZOS implements IStructuredContentProvider,
			ITreeContentProvider {

		private ExplainStatisticsTreeModelZOS invisibleRoot;

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (oldInput == null || !oldInput.equals(newInput)) {
				invisibleRoot = (ExplainStatisticsTreeModelZOS) newInput;
			}
		}

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object parent) {
			if (parent instanceof ExplainStatisticsTreeModelZOS) {
				Object[] obj = ((ExplainStatisticsTreeModelZOS) parent)
						.getRootList().toArray();
				return obj;
			}
			return null;
		}

		@Override
		public Object getParent(Object child) {
			return null;
		}

		@Override
		public Object[] getChildren(Object parent) {
			if (parent instanceof StatisticsTreeDataZOS)
				return ((StatisticsTreeDataZOS) parent).getChilds().toArray();
			return new Object[0];
		}

		@Override
		public boolean hasChildren(Object parent) {
			if (parent instanceof StatisticsTreeDataZOS)
				return !((StatisticsTreeDataZOS) parent).isLeaf();
			return false;
		}

	}

	/**
	 * z/OS labels: the text is the node's toString(), which the expand/collapse listener matches
	 * on, and the icon follows getType().
	 */
	class TreeViewerLabelProviderZOS extends LabelProvider {

		@Override
		public String getText(Object obj) {
			if (obj instanceof StatisticsTreeDataZOS) {
				return ((StatisticsTreeDataZOS) obj).toString();
			}
			return obj.toString();
		}

		@Override
		public Image getImage(Object obj) {
			Image image = null;
			if (obj instanceof StatisticsTreeDataZOS) {
				StatisticsTreeDataZOS data = (StatisticsTreeDataZOS) obj;
				// Types 0 to 3 each pick their own icon and any other value gets the end icon;
				// types 2 and 3 use the same folder files the expand listener swaps between.
				switch (data.getType()) {
				case 0:
					image = pluginInstance
							.getImage("icons/angelus/Explain/tree_root.gif");
					break;
				case 1:
					image = pluginInstance
							.getImage("icons/angelus/Explain/tree_won.gif");
					break;
				case 2:
					image = pluginInstance
							.getImage("icons/angelus/Explain/tree_folder.gif");
					break;
				case 3:
					image = pluginInstance
							.getImage("icons/angelus/Explain/tree_folder_open.gif");
					break;
				default:
					image = pluginInstance
							.getImage("icons/angelus/Explain/tree_endicon.gif");
					break;
				}
			}
			return image;
		}

		@Override
		public void dispose() {
			super.dispose();
		}

	}

	/**
	 * 树表的标签提供器
	 */
	class TreeTableLabelProvider extends DSGridTreeLabelProvider {
		private PluginInstance pluginInstance = PluginInstance.getInstance();
		/**
		 * Column index of OPERATIONS, found on first use; -1 means it has not been found yet.
		 */
		int IMAGE_COLUMN_INDEX = -1;

		public TreeTableLabelProvider(Control target) {
			super(target);
		}

		public TreeTableLabelProvider(Control target, String timestampFormat) {
			super(target, timestampFormat);
		}

		public TreeTableLabelProvider(Control target, boolean isRemoveNewLine) {
			super(target, isRemoveNewLine);
		}

		/**
		 * Only the OPERATIONS column gets an image, chosen the same way as in
		 * TreeViewerLabelProvider.
		 */
		public Image getColumnImage(Object element, int index) {
			Image image = null;
			if (IMAGE_COLUMN_INDEX == -1) {
				if (super.target instanceof Grid) {
					// Looked up by the header text set in createTreeTableColumns, so the two must
					// agree.
					IMAGE_COLUMN_INDEX = GridUtils.getColumnIndex((Grid) super.target, "OPERATIONS");
				}
			}
			if (index == IMAGE_COLUMN_INDEX
					&& element instanceof StatisticsTreeData) {
				StatisticsTreeData data = (StatisticsTreeData) element;
				if (data.getDepth() == 0) {
					image = pluginInstance
							.getImage("icons/angelus/Explain/AccessPlan.png");
				} else if (data.getOperatorType() != null) {
					String operatorType = data.getOperatorType().trim();
					image = getImageByOperator(operatorType);
				}
			}
			return image;
		}

		/**
		 * Rows that are ExplainTreeData and flagged isWarning get the warning color; all other
		 * rows keep the default background.
		 */
		public Color getBackground(Object element, int index) {
			if (element instanceof ExplainTreeData) {
				if (((ExplainTreeData)element).isWarning()) {
					return ColorFactory.getInstance().getColor("ColorWarning");
				} else {
					return null;
				}
			}
			return null;
		}

		/**
		 * Turns a row and an index into the cell value: a List row yields its element at that
		 * index, an ExplainTreeData row its get(index), and any other non-null row is returned
		 * whole; null stays null.
		 */
		protected Object getCellObject(final Object aElement, final int index) {
			Object rtn = aElement;
			if (rtn != null) {
				if (aElement instanceof List) {
					rtn = ((List<?>) aElement).get(index);
				} else if (aElement instanceof ExplainTreeData){
					rtn = ((ExplainTreeData) aElement).get(index);
				}
			}
			return rtn;
		}
	}

	/**
	 * 转换突出选定层的工具栏
	 * 
	 */
	class TreeToolBarSelectionAdapter extends SelectionAdapter {
		/**
		 * Both are set after creation through setToolBar and setControl; while control is null,
		 * selectTreeByOrder finds no row and changes nothing.
		 */
		ToolBar toolBar = null;
		Control control = null;

		public void setToolBar(ToolBar toolBar) {
			this.toolBar = toolBar;
		}
		
		public void setControl(Control control) {
			this.control = control;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Handles two sources: a toolbar button, identified by its tooltip text, triggers
			// navigation, while a grid selection only refreshes the buttons.
			Object source = e.getSource();

			if (source instanceof ToolItem) {
				String toolTip = ((ToolItem) source).getToolTipText();

				if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_FIRST)) {
					ExplainStatisticsTreeComposite.this.selectTreeByOrder(control, toolBar, PLAN_ORDER_FIRST);
				} else if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_BACK)) {
					ExplainStatisticsTreeComposite.this.selectTreeByOrder(control, toolBar, PLAN_ORDER_BACK);
				} else if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_NEXT)) {
					ExplainStatisticsTreeComposite.this.selectTreeByOrder(control, toolBar, PLAN_ORDER_NEXT);
				} else if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_LAST)) {
					ExplainStatisticsTreeComposite.this.selectTreeByOrder(control, toolBar, PLAN_ORDER_LAST);
				}
			} else if (source instanceof Grid) {
				// The buttons follow the first selected item; any other selected rows or cells are
				// ignored.
				GridItem[] items = ((Grid) source).getSelection();
				if (items != null && items.length > 0) {
					Object obj = items[0].getData();
					if (obj instanceof IExplainTreeData) {
						ExplainStatisticsTreeComposite.this.updateToolBarTreeTable((Grid) source, toolBar, (IExplainTreeData) obj);
					}
				}
			}

		}
	}
}
