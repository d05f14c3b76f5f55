/*
 * Shows the impact analysis of a database object in three linked panes under a filter bar: a tree
 * of dependent objects, a pie chart of statistics, and a flat grid of every item. setModel pushes
 * the model's tree, chart data and table rows into these views. The Go button, or Enter in a
 * filter field, re-runs the model's SQL action asynchronously. The result comes back through
 * receive, which stores it on the same model and calls setModel again. Selecting rows in the tree
 * or the grid selects the matching entries in the other. A double-click or the popup menu opens
 * the object in a catalog view chosen from the connection kind and the object type.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoObjectBrowserAction;
import org.zendarex.angelus.product.common.filter.FilterComposite;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterItem;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectImpactModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectImpactTreeNode;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.ui.chart.chart.PieChart;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Acts as a sub-view of the object browser (focus, pin state), as the target that receives SQL
 * results, and as the link that the catalog views opened from here can call back.
 */
public class ImpactAnalysisComposite extends Composite implements
		IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection {
	/** Plugin */
	private PluginInstance pluginInstance = PluginInstance.getInstance();

	/** Common Objects */
	private ImpactAnalysisComposite self = null;
	/**
	 * Stays null until setModel runs. receive, eventProcessGoButton, getMenuIdByType and
	 * getIconByType all dereference it, so a model must be set before any of them is used.
	 */
	private ObjectImpactModel model = null;

	/** Composite */
	private FilterComposite filterComposite = null; // filter Composite
	/**
	 * Holds the dependency hierarchy. Its input is the model's root node, and the root's children
	 * become the top-level rows.
	 */
	private TreeViewer impactTreeViewer = null; // Tree info
	private PieChart impactStatsPie = null; // Pie info
	/**
	 * Flat list of the same nodes. Each row's data is a DSGridItemModel wrapping an
	 * ObjectImpactTreeNode, which the selection and double-click code unwraps.
	 */
	private GridTableViewer impactTableViewer = null; // All items info

	/** Listeners */
	private ObjectImpactMouseAdapter mouseAdapter = new ObjectImpactMouseAdapter();
	/**
	 * One adapter instance serves both the tree and the grid. Its handlers branch on the event
	 * source type (Tree or Grid).
	 */
	private ObjectImpactSelectionAdapter selectionAdapter = new ObjectImpactSelectionAdapter();

	/**
	 * Assigned by setObjectBrowser. While it is null, linkSelection does nothing.
	 */
	private ObjectBrowser objectBrowser = null;

	/**
	 * Builds the filter bar first, then a vertical sash with the tree on top and a second vertical
	 * sash below it holding the pie chart over the grid.
	 */
	public ImpactAnalysisComposite(Composite parent, int style) {
		super(parent, style);
		self = this;

		// All spacing and margins are zero, so the filter bar and the sash fill the composite edge
		// to edge.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// create filter
		filterComposite = new FilterComposite(this);
		filterComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, false));

		// set button style
		filterComposite.getNextBtn().setVisible(false);
		// Only the Go button stays active, because this view never pages through results or saves
		// filters.
		filterComposite.getNextBtn().setEnabled(false);
		filterComposite.getSaveBtn().setVisible(false);
		filterComposite.getSaveBtn().setEnabled(false);
		MouseListener mouseListener = new FilterCompositeMouseListener();
		// The Go action is bound to a mouse-up listener on the button rather than a selection
		// listener; FilterCompositeMouseListener checks that the source is this Go button.
		filterComposite.getGoBtn().addMouseListener(mouseListener);

		// The outer sash grabs the remaining vertical space below the filter bar, which itself
		// does not grab vertically.
		SashForm sash1 = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		sash1.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));

		// Sash panes follow the order of their children, so the tree must be created before sash2
		// to become the upper pane.
		createTreeViewer(sash1);

		SashForm sash2 = new SashForm(sash1, SWT.VERTICAL | SWT.SMOOTH);
		sash2.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));

		createPieChart(sash2);
		createTableViewer(sash2);

		// Each weights array must have one entry per sash child: sash1 has the tree and sash2, and
		// sash2 has the chart composite and the grid. Adding or removing a pane without changing
		// these arrays makes setWeights fail.
		sash1.setWeights(new int[] { 40, 60 });
		sash2.setWeights(new int[] { 50, 50 });
	}

	// ////////////////////////////////////////////////////
	// createTableViewer / DSGridTableViewer
	// ////////////////////////////////////////////////////
	private void createTableViewer(Composite parent) {
		// MULTI allows several rows to be selected at once, which selectedTableItem mirrors into
		// the tree.
		impactTableViewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(impactTableViewer);

		Grid grid = impactTableViewer.getGrid();

		/** initialize component. */
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// With cell selection on, getSelection still reports the rows that contain selected cells,
		// and the selection sync works from those rows.
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);

		/** Grid Listener */
		grid.addKeyListener(new AdminGridKeyListener());
		// The same adapters are registered on the tree in createTreeViewer, so a double-click here
		// navigates just like one in the tree.
		grid.addMouseListener(mouseAdapter);
		grid.addSelectionListener(selectionAdapter);

		impactTableViewer.setContentProvider(new DSListContentProvider());
		impactTableViewer.setLabelProvider(new DSGridTableLabelProvider(impactTableViewer.getGrid()));

		ResourceFactory.applyGridColor(grid);

		/** Create column. */
		GridColumn column = new GridColumn(grid, SWT.LEFT);
		// SEQ and TYPE are created but hidden. Their columns still occupy indexes, so the visible
		// order (LEVEL, CREATOR, NAME, TYPE Desc, BCREATOR, BNAME) does not match the column
		// indexes.
		column.setText("SEQ");
		column.setMoveable(true);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());
		column.setVisible(false);

		column = new GridColumn(grid, SWT.LEFT);
		column.setText("LEVEL");
		column.setMoveable(true);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());

		column = new GridColumn(grid, SWT.LEFT);
		column.setText("CREATOR");
		column.setMoveable(true);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());

		column = new GridColumn(grid, SWT.LEFT);
		column.setText("NAME");
		column.setMoveable(true);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());

		column = new GridColumn(grid, SWT.LEFT);
		column.setText("TYPE");
		column.setMoveable(true);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());
		column.setVisible(false);

		column = new GridColumn(grid, SWT.LEFT);
		column.setText("TYPE Desc");
		column.setMoveable(true);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());

		column = new GridColumn(grid, SWT.LEFT);
		column.setText("BCREATOR");
		column.setMoveable(true);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());

		column = new GridColumn(grid, SWT.LEFT);
		column.setText("BNAME");
		column.setMoveable(true);
		column.setHeaderRenderer(new DSGridHeaderRenderer());
		column.setCellRenderer(new DSGridCellRenderer());

		// Sizes the empty columns to their header text. setModel packs them again once rows are
		// loaded.
		GridColumn[] columns = grid.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].pack();
		}
	}

	// ////////////////////////////////////////////////////
	// createPieChart
	// ////////////////////////////////////////////////////
	private void createPieChart(Composite parent) {
		// The bordered wrapper gets a 5-pixel vertical margin so the chart does not touch the sash
		// edges.
		Composite chartCP = new Composite(parent, SWT.BORDER);
		chartCP.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 0;
		chartCP.setLayout(gridLayout);

		// The chart is created only when the field is still null, so a repeated call would keep
		// the first chart and leave the new wrapper empty.
		if (impactStatsPie == null) {
			impactStatsPie = new PieChart(chartCP, SWT.NULL);

			GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
			gridData.horizontalIndent = 12;
			gridData.horizontalSpan = 2;
			impactStatsPie.setLayoutData(gridData);

			// Places the legend and shows it with check boxes.
			impactStatsPie.setLegendPos((short) 3, (short) 1);
			impactStatsPie.setLegendVisible(true);
			impactStatsPie.setLegendCheckVisible(true);
			
			// The font is applied to the wrapper composite after the chart is added as its child.
			ResourceFactory.applyFont(chartCP, "CHART_TEXT_FONT");
		}
	}
	
	// ////////////////////////////////////////////////////
	// createTreeViewer
	// ////////////////////////////////////////////////////
	private void createTreeViewer(Composite parent) {
		// MULTI lets several nodes be selected. selectedTreeItem mirrors all of them into the
		// grid.
		impactTreeViewer = new TreeViewer(parent, SWT.BORDER | SWT.MULTI);
		impactTreeViewer.setContentProvider(new ImpactTreeViewerContentProvider());
		impactTreeViewer.setLabelProvider(new ImpactTreeViewerLabelProvider());

		impactTreeViewer.getControl().setLayoutData(
				new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyTreeColor(impactTreeViewer.getControl());
		ResourceFactory.applyFont(impactTreeViewer.getControl(), "BASE_TEXT_FONT");

		// add listener
		impactTreeViewer.getTree().addMouseListener(mouseAdapter);
		impactTreeViewer.getTree().addSelectionListener(selectionAdapter);
	}

	// ////////////////////////////////////////////////////
	// get Composite
	// ////////////////////////////////////////////////////
	public FilterComposite getFilterComposite() {
		return filterComposite;
	}

	/**
	 * Exposes the tree viewer, not the grid viewer.
	 */
	public TreeViewer getViewer() {
		return impactTreeViewer;
	}

	// ////////////////////////////////////////////////////
	// set Model / Data
	// ////////////////////////////////////////////////////
	public void setModel(ObjectImpactModel model) {
		// A different model is bound to this view and gets its filter fields rebuilt. When receive
		// passes the current model again, only the data refresh below runs, so the filter fields
		// keep what the user typed.
		if (this.model != model) {
			this.model = model;
			model.setView(this);

			/** set FilterItem */
			FilterItem filterItem = model.getObjectFilterInfo();
			if (filterItem != null) {
				// Enter-to-run handling is attached only when the model supplies a filter
				// definition.
				filterComposite.setFilterItem(filterItem, new FilterCompositeKeyListener());
			} else {
				filterComposite.setFilterItem(filterItem, null);
			}
		}

		/** set Filter Parameter Values */
		filterComposite.setFilterValues(model.getAction().getParameterMap());

		/** set Tree */
		ObjectImpactTreeNode data = model.getImpactTreeData();
		// Replaces the whole tree. The content provider then treats this node as the hidden root.
		impactTreeViewer.setInput(data);
		// Small results are opened two levels deep; larger ones stay collapsed. For example, 3
		// top-level nodes are expanded, while 5 or more are left closed.
		int topNodeCnt = data.getChilds().size();
		if (topNodeCnt < 5) {
			impactTreeViewer.expandToLevel(2);
		}

		/** set Chart */
		impactStatsPie.setModel(model.getStatsPieChartData(data));
		impactStatsPie.repaint();

		/** set Table */
		impactTableViewer.setInput(model.getImpactTableData(data));
		// Re-packs the columns so they fit the new cell contents.
		GridUtils.packColumns(impactTableViewer.getGrid());
	}

	public ObjectImpactModel getModel() {
		return model;
	}

	// ////////////////////////////////////////////////////
	// IObjectBrowserSubComposite Interface Method
	// ////////////////////////////////////////////////////
	/*
	 * (non-Javadoc) Method declared on Control.
	 */
	public boolean setFocus() {
		// Focus goes to the tree, the main pane of this view.
		return impactTreeViewer.getControl().setFocus();
	}

	/*
	 * (non-Javadoc) Method declared on Widget.
	 */
	public void dispose() {
		super.dispose();
	}

	// ////////////////////////////////////////////////////
	// send / setting IObjectBrowserSubComposite data
	// ////////////////////////////////////////////////////
	@Override
	public boolean isPinCheck() {
		// Reports unpinned when the filter bar has not been created.
		return (filterComposite == null) ? false : filterComposite.isPinCheck();
	}

	// ////////////////////////////////////////////////////
	// ObjectBrowser Interface Method
	// - ISqlActionTarget
	// ////////////////////////////////////////////////////
	/*
	 * (non-Javadoc) Method declared on ISqlActionTarget.
	 */
	public void receive(ISqlAction action, Object object) {
		// Anything other than a SqlResult is ignored.
		if (object != null && object instanceof SqlResult) {
			SqlResult result = (SqlResult) object;

			// On a failed query, or on an empty one, a dialog is shown and the model and views
			// keep the previous result.
			if (result.getException() != null) {
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error,
						NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,
						result.getException());
			} else if (result.getRows() != null && result.getRows().size() > 0) {
				// The casts assume the action belongs to the object browser and the result
				// implements the browser's base result type. The model stores both before setModel
				// reads them.
				IObjectBrowserSqlAction catalogSqlAction = (IObjectBrowserSqlAction) action;
				IObjectBrowserBaseSqlResult catalogSqlResult = (IObjectBrowserBaseSqlResult) result;
				model.setAction(catalogSqlAction);
				model.setResult(catalogSqlResult);

				// The same model instance is passed again, so setModel skips its rebinding step
				// and only reloads the tree, chart and table.
				setModel(model);
			} else {
				/** DATA NOT FOUND */
		    	MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_DATANOTFOUND);
			}
		}
	}

	// ////////////////////////////////////////////////////
	// ILinkSelection Interface
	// ////////////////////////////////////////////////////
	public void setObjectBrowser(ObjectBrowser obComposite) {
		objectBrowser = obComposite;
	}
	/*
	 * (non-Javadoc) Method declared on ILinkSelection.
	 */
	public void linkSelection(SelectionEvent e) {
		// Asks the object browser to bring this tab to the front. Catalog views opened through
		// navigateToCatalog receive this composite as the link.
		if (objectBrowser != null) {
			objectBrowser.setSelectionObjectTab(self);
		}
	}
	
	/** re-run the impact analysis with the current filter values */
	public void eventProcessGoButton() {
		// Does nothing while the Go button is disabled.
		if (filterComposite.getGoBtn().getEnabled()) {
			IObjectBrowserSqlAction action = model.getAction();
			HashMap paramMap = action.getParameterMap();
			// The action's own parameter map is updated in place with the current filter values.
			// No next-page parameters are added, so the action's stored parameters change for
			// every later run.
			filterComposite.addFilterParameters(paramMap);
			filterComposite.addNextParameters(null, paramMap);

			// set request info
			action.setNextRequest(false);
			action.setTarget(this);

			try {
				// The query runs off the UI thread. A failure to dispatch it is only printed to
				// the stack trace and is not shown to the user.
				ThreadDispatcher.async(action, "Refresh Impact Analysis");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** select the tree nodes of the selected table rows */
	private void selectedTableItem(Grid grid) {
		// Collects the tree nodes behind the selected grid rows and selects them in the tree.
		GridItem[] selectedItem = grid.getSelection();
		if (selectedItem.length > 0) {
			List selectedList = new ArrayList();
			for (int i = 0; i < selectedItem.length; i++) {
				Object item = selectedItem[i].getData();
				// Rows whose data is not a DSGridItemModel wrapping an ObjectImpactTreeNode are
				// skipped.
				if (item != null && item instanceof DSGridItemModel) {
					Object data = ((DSGridItemModel) item).getData();
					if (data != null && data instanceof ObjectImpactTreeNode) {
						ObjectImpactTreeNode selectedData = (ObjectImpactTreeNode) data;
						selectedList.add(selectedData);
					}
				}
			}
			setSelectionImpactTree(selectedList);
		}
	}

	/** select the table rows of the selected tree nodes */
	private void selectedTreeItem(Tree tree) {
		TreeItem[] selectedItem = tree.getSelection();
		if (selectedItem.length > 0) {
			List selectedList = new ArrayList();
			for (int i = 0; i < selectedItem.length; i++) {
				// Each selected tree item's data is assumed to be an ObjectImpactTreeNode.
				ObjectImpactTreeNode selectedData = (ObjectImpactTreeNode) selectedItem[i].getData();
				// A collapsed folder also selects every hidden descendant in the grid, because the
				// user cannot see them in the tree. For example, collapsed A with children B and
				// C, where C has child D, yields A, B, C, D. An expanded folder yields only A,
				// since its children can be selected separately.
				if (!selectedData.isLeaf() && !selectedItem[i].getExpanded()) {
					/** Collapsed: include all descendants */
					selectedList.add(selectedData);
					selectedTreeItemAll(selectedList, selectedData);
				} else {
					/** Expanded or leaf */
					selectedList.add(selectedData);
				}
			}
			// The list built here is consumed, and emptied, by setSelectionImpactTable.
			setSelectionImpactTable(selectedList);
		}
	}
	
	/** add all descendant nodes of selectedData */
	private void selectedTreeItemAll(List selectedList, ObjectImpactTreeNode selectedData) {
		// Depth-first walk that adds each non-null child before that child's own descendants. A
		// null child list ends the walk.
		List childs = selectedData.getChilds();
		if (childs != null) {
			Iterator iter = childs.iterator();
			while(iter.hasNext()) {
				ObjectImpactTreeNode child = (ObjectImpactTreeNode) iter.next();
				if (child != null) {
					selectedList.add(child);
				
					if (!child.isLeaf()) { // folder
						selectedTreeItemAll(selectedList, child);
					}
				}
			}
		}
	}
	
	/** selection TableItem */
	private void setSelectionImpactTable(List<ObjectImpactTreeNode> data) {
		// Maps nodes to grid row indexes by equals on the node wrapped in each row.
		Grid grid = impactTableViewer.getGrid();
		GridItem firstGridItem = null;
		int[] selectedIndex = new int[data.size()];
		int si = 0;
		int cnt = grid.getItemCount();
		// For each row in order, the remaining nodes are scanned. A matched node is removed from
		// the list, so each node selects at most one row and later rows compare against fewer
		// nodes.
		for (int i=0; i < cnt; i++) {
			GridItem item = grid.getItem(i);
			Iterator iter = data.iterator();
			while(iter.hasNext()) {
				Object obj = iter.next();
				if (item.getData() instanceof DSGridItemModel) {
					Object itemData = ((DSGridItemModel) item.getData()).getData();
					// Matching uses equals on the row's node, so row order in the result follows
					// grid order, not the order of the input list.
					if (itemData.equals(obj)) {
						if (si == 0) {
							firstGridItem = item;
						}
						selectedIndex[si++] = i;
						iter.remove();
						break;
					}
				}
			}
		}
		// Example: nodes found at rows 7 and 2 give selectedIndex [2, 7]. Row 2 gets focus and is
		// scrolled to the top.
		grid.setSelection(selectedIndex);
		grid.setFocusItem(firstGridItem);
		grid.setTopIndex(selectedIndex[0]);
	}
	
	/** selection TreeItem */
	private void setSelectionImpactTree(List<ObjectImpactTreeNode> selectionNodes) {
		List<TreeItem> selectedItem = new ArrayList<TreeItem>();
		for (int i=0; i < selectionNodes.size(); i++) {
			ObjectImpactTreeNode selection = selectionNodes.get(i);
			// Before the widget item is looked up, the expanded state is set for nodes the viewer
			// does not report as expandable.
			if (!impactTreeViewer.isExpandable(selection)) {
				impactTreeViewer.setExpandedState(selection, true);
			}
			// testFindItem looks up the widget item that currently shows the node in the tree.
			TreeItem treeItem = (TreeItem)impactTreeViewer.testFindItem(selection);
			selectedItem.add(treeItem);
		}
		
		// Tree selection is only replaced when at least one node was processed.
		if (selectedItem.size() != 0) {
			impactTreeViewer.getTree().setSelection(selectedItem.toArray(new TreeItem[selectedItem.size()]));
		}
	}
	
	/** create Impact PopupMenu  */
	private Menu makePopupMenu(Tree tree) {
		// The menu is rebuilt on every right-click, so the previous one is disposed first to
		// release its handle.
		Menu menu = tree.getMenu();
		if (menu != null) {
			menu.dispose();
		}

		menu = new Menu(tree);
		tree.setMenu(menu);

		MenuItem item = null;
		// The selection is captured once in a final array. The menu actions therefore work on the
		// items selected when the menu was opened, always using the first one.
		final TreeItem[] selectedItems = tree.getSelection();
		if (selectedItems.length > 0) {
			item = new MenuItem(menu, SWT.NONE);
			// The first entry's label is the object's type description followed by the browser
			// tooltip text, and it uses the tree item's own icon when there is one.
			ObjectImpactTreeNode data = (ObjectImpactTreeNode) selectedItems[0].getData();
			item.setText(data.getTypeDesc() + " " + NLS_Constants.TOOLTIP_OBJECT_BROWSER + " ");
			
			Image icon = selectedItems[0].getImage();
			if (icon != null) {
				item.setImage(icon);
			}
			// Does the same as a double-click on the node: maps its type to a catalog menu id and
			// opens that view.
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Object obj = selectedItems[0].getData();
					if (obj instanceof ObjectImpactTreeNode) {
						ObjectImpactTreeNode selectedItem = (ObjectImpactTreeNode) obj;
						String catalogMenuId = getMenuIdByType(selectedItem.getType());
						navigateToCatalog(catalogMenuId, selectedItem);
					}
				}
			});

			/** separator */
			new MenuItem(menu, SWT.SEPARATOR);

			/** Expand Item */
			item = new MenuItem(menu, SWT.NONE);
			item.setText(NLS_Constants.POPUP_Expand);
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// A level of -1 means all levels, so the whole subtree under the first
					// selected node is expanded (or collapsed below).
					impactTreeViewer.expandToLevel(selectedItems[0].getData(), -1);
				}
			});

			/** Collapse Item */
			item = new MenuItem(menu, SWT.NONE);
			item.setText(NLS_Constants.POPUP_Collapse);
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					impactTreeViewer.collapseToLevel(selectedItems[0].getData(), -1);
				}
			});

			/** separator */
			new MenuItem(menu, SWT.SEPARATOR);
		}

		/** Expand All Item */
		item = new MenuItem(menu, SWT.NONE);
		// The Expand All and Collapse All entries are always added, even when nothing is selected.
		item.setText(NLS_Constants.POPUP_Expand_ALL);
		item.setImage(pluginInstance.getImage("icons/angelus/common/expand_all.gif"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				impactTreeViewer.expandAll();
			}
		});

		/** Collapse All Item */
		item = new MenuItem(menu, SWT.NONE);
		item.setText(NLS_Constants.POPUP_Collapse_ALL);
		item.setImage(pluginInstance.getImage("icons/angelus/common/collapse_all.gif"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				impactTreeViewer.collapseAll();
			}
		});

		return menu;
	}

	/** navigate to */
	private void navigateToCatalog(String catalogMenuId, ObjectImpactTreeNode selectedItem) {

		// Every failure is reported in an error dialog. None propagates to the mouse or menu
		// handler that called this method.
		try {
			if (catalogMenuId != null) {
				StringBuffer filterInfo = new StringBuffer("From <A>Impact Analysis</A> : ");
				StringBuffer filterString = new StringBuffer();

				// Parameters for the catalog view: the schema comes from the node's creator and
				// the name from its name. A null value is simply not added.
				HashMap paramMap = new HashMap();
				if (selectedItem.getCreator() != null) {
					filterString.append(selectedItem.getCreator());
					paramMap.put("__SCHEMA__", selectedItem.getCreator());
				}
				if (selectedItem.getName() != null) {
					// Creator and name are joined with a dot only when both are present. For
					// example, creator HR and name EMP with type description TABLE give the label
					// "From <A>Impact Analysis</A> : TABLE HR.EMP"; with no creator it ends in
					// "TABLE EMP".
					filterString.append((filterString.length() > 0) ? 
							"." + selectedItem.getName() : selectedItem.getName());
					paramMap.put("__NAME__", selectedItem.getName());
				}
				paramMap.put("__FILTER_LABEL__", filterInfo.toString() + selectedItem.getTypeDesc() + " " + filterString.toString());
				// Passes this composite as the link back to the impact view.
				paramMap.put("__FILTER_LINK__", self);
				
				GotoObjectBrowserAction action = new GotoObjectBrowserAction();
				// The catalog view opens on the same connection as the model, with the menu id
				// chosen by getMenuIdByType.
				action.setConnectionKey(model.getConnectionKey());
				action.setMenuId(catalogMenuId);
				action.setParamMap(paramMap);
				try {
					// Opening the view runs asynchronously; a failure to dispatch it is shown in
					// an error dialog.
					ThreadDispatcher.async(action, "CatalogView");
				} catch (Exception e1) {
					MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, e1.getMessage(), e1);
				}
			} else {
				// A null menu id means the type had no catalog mapping for this connection; the
				// error shows the node's text.
				MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Navigation_ID_Null,
						(selectedItem != null) ? selectedItem.toString() : "SelectedItem is null");
			}
			
		} catch (Exception e2) {
			MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, e2.getMessage(), e2);
		}
	}
	
	/** get MenuId by type */
	private String getMenuIdByType(String type) {
		// Returns null for any type not listed for the connection. navigateToCatalog then shows
		// the navigation-id error.
		String menuId = null;
		
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
		// The ZOS check comes first, so it wins over the numeric database kind.
		if (connInfo.isConnectedToZOS()) {
			if (type.equals("DATABASE"))// Database
				menuId = "ZOS.catalog.object.Database";
			if (type.equals("TABLESPACE"))// Tablespace
				menuId = "ZOS.catalog.object.Tablespace";
			if (type.equals("GLOBAL TEMP TB"))// Table
				menuId = "ZOS.catalog.object.Table";
			if (type.equals("IMPLICIT TABLE(XML)"))// Table
				menuId = "ZOS.catalog.object.Table";
			if (type.equals("TABLE"))// Table
				menuId = "ZOS.catalog.object.Table";
			if (type.equals("AUX TABLE"))// Table
				menuId = "ZOS.catalog.object.Table";
			if (type.equals("ALIAS"))// Alias
				menuId = "ZOS.catalog.object.Alias";
			if (type.equals("CLONE TABLE"))// Table
				menuId = "ZOS.catalog.object.Alias";
			if (type.equals("MQT"))//MQT Table
				menuId = "ZOS.catalog.object.Alias";
			if (type.equals("VIEW"))// View
				menuId = "ZOS.catalog.object.View";
			if (type.equals("INDEX"))// Index
				menuId = "ZOS.catalog.object.Index";
			if (type.equals("SYNONYMS"))// Synonyms
				menuId = "ZOS.catalog.object.Synonym";
			if (type.equals("PACKAGE"))// Package
				menuId = "ZOS.catalog.object.Package";
			if (type.equals("PLAN"))// Plan
				menuId = "ZOS.catalog.object.Plan";
			if (type.equals("DATABASE AUTH"))// DatabaseAuth
				menuId = "ZOS.catalog.object.DatabaseAuth";
			if (type.equals("TABLE AUTH"))// TableAuth
				menuId = "ZOS.catalog.object.TableAuth";
			if (type.equals("PACKAGE AUTH"))// PackageAuth
				menuId = "ZOS.catalog.object.PackageAuth";
			if (type.equals("PLAN AUTH"))// PlanAuth
				menuId = "ZOS.catalog.object.PlanAuth";
			if (type.equals("STORED PROC"))// Procedure
				menuId = "ZOS.catalog.object.StoredProcedure";
			if (type.equals("UDF"))// Function
				menuId = "ZOS.catalog.object.UCFunction";
			if (type.equals("SEQUENCE"))// Sequence
				menuId = "ZOS.catalog.object.Sequence";			
		} else if (connInfo.getKindOfDB() == 1) {
			// Kinds 1, 3, 6 and 8 each have their own table of type codes; any other kind always
			// yields null. Within a table the codes are distinct, so at most one assignment
			// applies. For example, kind 1 with code "S" gives the LUW Table view.
			if (type.equals("A"))// Alias
				menuId = "LUW.catalog.object.Alias";
			if (type.equals("B"))// Trigger
				menuId = "LUW.catalog.object.Trigger";
			if (type.equals("C"))// Checks
				menuId = "LUW.catalog.object.Checks";
			if (type.equals("D"))// Server
				menuId = "LUW.catalog.object.Server";
			if (type.equals("F"))// Function
				menuId = "LUW.catalog.object.Function";
			if (type.equals("G"))// Table
				menuId = "LUW.catalog.object.Table";
			if (type.equals("H"))// Table
				menuId = "LUW.catalog.object.Table";
			if (type.equals("I"))// Index
				menuId = "LUW.catalog.object.Index";
			if (type.equals("K"))// Package
				menuId = "LUW.catalog.object.Package";
			if (type.equals("L"))// Table
				menuId = "LUW.catalog.object.Table";
			if (type.equals("M"))// Function
				menuId = "LUW.catalog.object.Function";
			if (type.equals("N"))// Nickname
				menuId = "LUW.catalog.object.Nickname";
			if (type.equals("P"))// Procedure
				menuId = "LUW.catalog.object.Procedure";
			if (type.equals("Q"))// Sequence
				menuId = "LUW.catalog.object.Sequence";
			if (type.equals("R"))// Table
				menuId = "LUW.catalog.object.Table";
			if (type.equals("S"))// Table
				menuId = "LUW.catalog.object.Table";
			if (type.equals("T"))// Table
				menuId = "LUW.catalog.object.Table";
			if (type.equals("U"))// Table
				menuId = "LUW.catalog.object.Table";
			if (type.equals("V"))// View
				menuId = "LUW.catalog.object.View";
			if (type.equals("W"))// View
				menuId = "LUW.catalog.object.View";
			if (type.equals("X"))// Index
				menuId = "LUW.catalog.object.Index";
			if (type.equals("n"))// PartitionGroup
				menuId = "LUW.catalog.object.PartitionGroup";
			if (type.equals("REF"))// Reference
				menuId = "LUW.catalog.object.Reference";			
		} else if (connInfo.getKindOfDB() == 3) {
			if (type.equals("SYNONYM"))// Synonym
				menuId = "ORA.catalog.object.Synonym";
			if (type.equals("TRIGGER"))// Trigger
				menuId = "ORA.catalog.object.Trigger";
			if (type.equals("FUNCTION"))// Function
				menuId = "ORA.catalog.object.Function";
			if (type.equals("PROCEDURE"))// Procedure
				menuId = "ORA.catalog.object.Procedure";
			if (type.equals("PACKAGE"))// Package
				menuId = "ORA.catalog.object.Package";
			if (type.equals("PACKAGE BODY"))// Package Body
				menuId = "ORA.catalog.object.Package";
			if (type.equals("SEQUENCE"))// Sequence
				menuId = "ORA.catalog.object.Sequence";
			if (type.equals("TABLE"))// Table
				menuId = "ORA.catalog.object.Table";
			if (type.equals("INDEX"))// Index
				menuId = "ORA.catalog.object.Index";
			if (type.equals("VIEW"))// View
				menuId = "ORA.catalog.object.View";
			if (type.equals("MATERIALIZED VIEW"))// MView
				menuId = "ORA.catalog.object.MView";
		} else if (connInfo.getKindOfDB() == 6) {
			// Kind 6 codes are case-sensitive single letters, so "S" and "s" are different types.
			// Codes such as "c", "P", "F" and "T" have icons in getIconByType but no menu id here,
			// so they cannot be opened.
			if (type.equals("r"))// Table
			menuId = "POSTGRES.catalog.object.Table";
		if (type.equals("p"))// Table (partitioned table)
			menuId = "POSTGRES.catalog.object.Table";
		if (type.equals("f"))// Table (foreign table)
			menuId = "POSTGRES.catalog.object.Table";
		if (type.equals("t"))// TOAST Table
			menuId = "POSTGRES.catalog.object.Table";
		if (type.equals("v"))// View
			menuId = "POSTGRES.catalog.object.View";
		if (type.equals("m"))// Materialized View
			menuId = "POSTGRES.catalog.object.MView";
		if (type.equals("i"))// Index
			menuId = "POSTGRES.catalog.object.Index";
		if (type.equals("S"))// Sequence
			menuId = "POSTGRES.catalog.object.Sequence";
		} else if (connInfo.getKindOfDB() == 8) {
			// Kind 8 uses the same type strings as kind 3 but TIBERO menu ids. PACKAGE BODY opens
			// the Package view in both.
			if (type.equals("SYNONYM"))// Synonym
				menuId = "TIBERO.catalog.object.Synonym";
			if (type.equals("TRIGGER"))// Trigger
				menuId = "TIBERO.catalog.object.Trigger";
			if (type.equals("FUNCTION"))// Function
				menuId = "TIBERO.catalog.object.Function";
			if (type.equals("PROCEDURE"))// Procedure
				menuId = "TIBERO.catalog.object.Procedure";
			if (type.equals("PACKAGE"))// Package
				menuId = "TIBERO.catalog.object.Package";
			if (type.equals("PACKAGE BODY"))// Package Body
				menuId = "TIBERO.catalog.object.Package";
			if (type.equals("SEQUENCE"))// Sequence
				menuId = "TIBERO.catalog.object.Sequence";
			if (type.equals("TABLE"))// Table
				menuId = "TIBERO.catalog.object.Table";
			if (type.equals("INDEX"))// Index
				menuId = "TIBERO.catalog.object.Index";
			if (type.equals("VIEW"))// View
				menuId = "TIBERO.catalog.object.View";
			if (type.equals("MATERIALIZED VIEW"))// MView
				menuId = "TIBERO.catalog.object.MView";
		}

		return menuId;
	}
	
	/** get icon by type */
	private String getIconByType(String type) {
		// The Database icon is the fallback for unknown types and unknown connection kinds, so the
		// label provider always gets an icon path.
		String icon = "icons/angelus/ObjectBrowser/Database.png";
		
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
		// The branches follow the same order as getMenuIdByType: ZOS first, then numeric kinds 1,
		// 3, 6 and 8.
		if (connInfo.isConnectedToZOS()) {
			if (type.equals("DATABASE"))// Database
				icon = "icons/angelus/ObjectBrowser/Database.png";
			if (type.equals("TABLESPACE"))// Tablespace
				icon = "icons/angelus/ObjectBrowser/Tablespace.png";
			if (type.equals("GLOBAL TEMP TB"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("IMPLICIT TABLE(XML)"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("TABLE"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("AUX TABLE"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("ALIAS"))// Alias
				icon = "icons/angelus/ObjectBrowser/Alias.png";
			if (type.equals("CLONE TABLE"))// Table
				icon = "icons/angelus/ObjectBrowser/Alias.png";
			if (type.equals("MQT"))//MQT Table
				icon = "icons/angelus/ObjectBrowser/Alias.png";
			if (type.equals("VIEW"))// View
				icon = "icons/angelus/ObjectBrowser/View.png";
			if (type.equals("INDEX"))// Index
				icon = "icons/angelus/ObjectBrowser/Index.png";
			if (type.equals("SYNONYMS"))// Synonyms
				icon = "icons/angelus/ObjectBrowser/Synonym.png";
			if (type.equals("PACKAGE"))// Package
				icon = "icons/angelus/ObjectBrowser/Package.png";
			if (type.equals("PLAN"))// Plan
				icon = "icons/angelus/ObjectBrowser/Package.png";
			if (type.equals("DATABASE AUTH"))// DatabaseAuth
				icon = "icons/angelus/ObjectBrowser/DatabaseAuth.png";
			if (type.equals("TABLE AUTH"))// TableAuth
				icon = "icons/angelus/ObjectBrowser/TableAuth.png";
			if (type.equals("PACKAGE AUTH"))// PackageAuth
				icon = "icons/angelus/ObjectBrowser/PackageAuth.png";
			if (type.equals("PLAN AUTH"))// PlanAuth
				icon = "icons/angelus/ObjectBrowser/PlanAuth.png";
			if (type.equals("STORED PROC"))// Procedure
				icon = "icons/angelus/ObjectBrowser/Procedure.png";
			if (type.equals("UDF"))// Function
				icon = "icons/angelus/ObjectBrowser/Function.png";
			if (type.equals("SEQUENCE"))// Sequence
				icon = "icons/angelus/ObjectBrowser/Sequence.png";	
		}  else if (connInfo.getKindOfDB() == 1) {
			if (type.equals("A"))// Alias
				icon = "icons/angelus/ObjectBrowser/Alias.png";
			if (type.equals("B"))// Trigger
				icon = "icons/angelus/ObjectBrowser/Trigger.png";
			if (type.equals("C"))// Checks
				icon = "icons/angelus/ObjectBrowser/Checks.png";
			if (type.equals("D"))// Server
				icon = "icons/angelus/ObjectBrowser/Server.png";
			if (type.equals("F"))// Function
				icon = "icons/angelus/ObjectBrowser/Function.png";
			if (type.equals("G"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("H"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("I"))// Index
				icon = "icons/angelus/ObjectBrowser/Index.png";
			if (type.equals("K"))// Package
				icon = "icons/angelus/ObjectBrowser/Package.png";
			if (type.equals("L"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("M"))// Function
				icon = "icons/angelus/ObjectBrowser/Function.png";
			if (type.equals("N"))// Nickname
				icon = "icons/angelus/ObjectBrowser/Nickname.png";
			if (type.equals("P"))// Procedure
				icon = "icons/angelus/ObjectBrowser/Procedure.png";
			if (type.equals("Q"))// Sequence
				icon = "icons/angelus/ObjectBrowser/Sequence.png";
			if (type.equals("R"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			// Under kind 1, code "S" gets its own Table_MQT icon, although getMenuIdByType sends
			// it to the plain Table view.
			if (type.equals("S"))// Table
				icon = "icons/angelus/ObjectBrowser/Table_MQT.png";
			if (type.equals("T"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("U"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("V"))// View
				icon = "icons/angelus/ObjectBrowser/View.png";
			if (type.equals("W"))// View
				icon = "icons/angelus/ObjectBrowser/View.png";
			if (type.equals("X"))// Index
				icon = "icons/angelus/ObjectBrowser/Index.png";
			if (type.equals("n"))// PartitionGroup
				icon = "icons/angelus/ObjectBrowser/PartitionGroup.png";
			if (type.equals("REF"))// Reference
				icon = "icons/angelus/ObjectBrowser/Reference.png";	
		}  else if (connInfo.getKindOfDB() == 3) {
			if (type.equals("SYNONYM"))// Synonym
				icon = "icons/angelus/ObjectBrowser/Nickname.png";
			if (type.equals("TRIGGER"))// Trigger
				icon = "icons/angelus/ObjectBrowser/Trigger.png";
			if (type.equals("FUNCTION"))// Function
				icon = "icons/angelus/ObjectBrowser/Function.png";
			if (type.equals("PROCEDURE"))// Procedure
				icon = "icons/angelus/ObjectBrowser/Procedure.png";
			if (type.equals("PACKAGE"))// Package
				icon = "icons/angelus/ObjectBrowser/Package.png";
			if (type.equals("PACKAGE BODY"))// Package Body
				icon = "icons/angelus/ObjectBrowser/Package.png";
			if (type.equals("SEQUENCE"))// Sequence
				icon = "icons/angelus/ObjectBrowser/Sequence.png";
			if (type.equals("TABLE"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("INDEX"))// Index
				icon = "icons/angelus/ObjectBrowser/Index.png";
			if (type.equals("VIEW"))// View
				icon = "icons/angelus/ObjectBrowser/View.png";
			if (type.equals("MATERIALIZED VIEW"))// MView
				icon = "icons/angelus/ObjectBrowser/MView.png";
		} else if (connInfo.getKindOfDB() == 6) {
			// Kind 6 recognises more codes for icons than for navigation; for example "c" shows
			// the Type icon.
			if (type.equals("r"))// Table
			icon = "icons/angelus/ObjectBrowser/Table.png";
		if (type.equals("t"))// TOAST Table
			icon = "icons/angelus/ObjectBrowser/Table.png";
		if (type.equals("f"))// Table (foreign table)
			icon = "icons/angelus/ObjectBrowser/Table.png";
		if (type.equals("p"))// Table (partitioned table)
			icon = "icons/angelus/ObjectBrowser/Table.png";
		if (type.equals("v"))// View
			icon = "icons/angelus/ObjectBrowser/View.png";
		if (type.equals("m"))// Materialized View
			icon = "icons/angelus/ObjectBrowser/MView.png";
		if (type.equals("i"))// Index
			icon = "icons/angelus/ObjectBrowser/Index.png";
		if (type.equals("S"))// Sequence
			icon = "icons/angelus/ObjectBrowser/Sequence.png";
		if (type.equals("c"))// Type
			icon = "icons/angelus/ObjectBrowser/Type.png";
		if (type.equals("P"))// Procedure
			icon = "icons/angelus/ObjectBrowser/Procedure.png";
		if (type.equals("F"))// Function
			icon = "icons/angelus/ObjectBrowser/Function.png";
		if (type.equals("T"))// Trigger
			icon = "icons/angelus/ObjectBrowser/Trigger.png";
		} else if (connInfo.getKindOfDB() == 8) {
			if (type.equals("SYNONYM"))// Synonym
				icon = "icons/angelus/ObjectBrowser/Nickname.png";
			if (type.equals("TRIGGER"))// Trigger
				icon = "icons/angelus/ObjectBrowser/Trigger.png";
			if (type.equals("FUNCTION"))// Function
				icon = "icons/angelus/ObjectBrowser/Function.png";
			if (type.equals("PROCEDURE"))// Procedure
				icon = "icons/angelus/ObjectBrowser/Procedure.png";
			if (type.equals("PACKAGE"))// Package
				icon = "icons/angelus/ObjectBrowser/Package.png";
			if (type.equals("PACKAGE BODY"))// Package Body
				icon = "icons/angelus/ObjectBrowser/Package.png";
			if (type.equals("SEQUENCE"))// Sequence
				icon = "icons/angelus/ObjectBrowser/Sequence.png";
			if (type.equals("TABLE"))// Table
				icon = "icons/angelus/ObjectBrowser/Table.png";
			if (type.equals("INDEX"))// Index
				icon = "icons/angelus/ObjectBrowser/Index.png";
			if (type.equals("VIEW"))// View
				icon = "icons/angelus/ObjectBrowser/View.png";
			if (type.equals("MATERIALIZED VIEW"))// MView
				icon = "icons/angelus/ObjectBrowser/MView.png";
		}
		
		return icon;
	}

	// ////////////////////////////////////////////////////
	// FilterCompositeMouseListener
	// ////////////////////////////////////////////////////
	private class FilterCompositeMouseListener extends MouseAdapter {
		public FilterCompositeMouseListener() {
		}

		/*
		 * (non-Javadoc) Method declared on MouseListener.
		 */
		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			Object source = e.getSource();
			if ((source instanceof Button)) {
				Button sourceBtn = (Button) source;
				// The listener is registered only on the Go button, but the source check keeps it
				// from acting on any other button.
				if (sourceBtn.equals(filterComposite.getGoBtn())) {
					eventProcessGoButton();
				}
			}
		}

	}

	// ////////////////////////////////////////////////////
	// FilterCompositeKeyListener
	// ////////////////////////////////////////////////////
	private class FilterCompositeKeyListener extends KeyAdapter {
		/*
		 * (non-Javadoc) Method declared on KeyListener.
		 */
		public void keyPressed(KeyEvent e) {
			// Enter and keypad Enter both run the query.
			switch (e.keyCode) {
			case SWT.CR:
			case SWT.KEYPAD_CR:
				// The query runs only for a plain Enter, so Ctrl+Enter or Shift+Enter fall through
				// to default handling. The early return skips the superclass call for the handled
				// key.
				if (e.stateMask == 0) {
					eventProcessGoButton();
					return;
				}
				break;
			default:
				break;
			}
			super.keyPressed(e);
		}
	}

	// ////////////////////////////////////////////////////
	// ObjectImpactSelectionAdapter
	// ////////////////////////////////////////////////////
	private class ObjectImpactSelectionAdapter extends SelectionAdapter {
		/**
		 * The tree and the grid share this adapter. The source type decides which way the
		 * selection is mirrored.
		 */
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			Object source = e.getSource();
			if ((source != null) && source instanceof Tree) {
				Tree tree = (Tree) source;
				selectedTreeItem(tree);
			} else if ((source != null) && source instanceof Grid) {
				Grid grid = (Grid) source;
				selectedTableItem(grid);
			}
		}

	}
	
	// ////////////////////////////////////////////////////
	// ObjectImpactMouseAdapter
	// ////////////////////////////////////////////////////
	private class ObjectImpactMouseAdapter extends MouseAdapter {
		/*
		 * (non-Javadoc) Method declared on MouseListener.
		 */
		public void mouseUp(MouseEvent event) {
			super.mouseUp(event);
			Object source = event.getSource();
			if ((source != null) && source instanceof Tree) {
				Tree tree = (Tree) source;
				// Button 3 is the right mouse button. Only the tree gets a popup menu; the grid
				// does not.
				if (event.button == 3) {
					Menu menu = makePopupMenu(tree);
					if (menu != null) {
						menu.setVisible(true);
					}
				}
			}
		}

		/*
		 * (non-Javadoc) Method declared on MouseListener.
		 */
		public void mouseDoubleClick(MouseEvent event) {
			// A double-click in either pane opens the catalog view for the first selected object.
			super.mouseDoubleClick(event);
			Object source = event.getSource();
			if ((source != null) && source instanceof Tree) {
				Tree tree = (Tree) source;
				TreeItem[] selectedItems = tree.getSelection();
				if (selectedItems.length > 0) {
					Object obj = selectedItems[0].getData();
					if (obj instanceof ObjectImpactTreeNode) {
						ObjectImpactTreeNode selectedItem = (ObjectImpactTreeNode) obj;
						String catalogMenuId = getMenuIdByType(selectedItem.getType());
						navigateToCatalog(catalogMenuId, selectedItem);
					}
				}
			} else if ((source != null) && source instanceof Grid) {
				Grid grid = (Grid) source;
				GridItem[] selectedItems = grid.getSelection();
				if (selectedItems.length > 0) {
					// Grid rows wrap the node in a DSGridItemModel, so the node is unwrapped
					// before its type is mapped.
					Object item = selectedItems[0].getData();
					if (item instanceof DSGridItemModel) {
						Object obj = ((DSGridItemModel) item).getData();
						if (obj instanceof ObjectImpactTreeNode) {
							ObjectImpactTreeNode selectedItem = (ObjectImpactTreeNode) obj;
							String catalogMenuId = getMenuIdByType(selectedItem.getType());
							navigateToCatalog(catalogMenuId, selectedItem);
						}
					}
				}
			}
		}
	}

	// /////////////////////////////////////////////////////////// 
	// Inner Class ImpactTreeViewerContentProvider
	// /////////////////////////////////////////////////////////// 
	class ImpactTreeViewerContentProvider implements IStructuredContentProvider,
			ITreeContentProvider {
		/**
		 * Records the current input whenever it changes. The element methods read the node passed
		 * to them directly.
		 */
		private ObjectImpactTreeNode invisibleRoot;

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (oldInput == null || !oldInput.equals(newInput)) {
				invisibleRoot = (ObjectImpactTreeNode) newInput;
			}
		}
		
		/**
		 * The input node itself is never shown; its children are the top-level rows.
		 */
		public Object[] getElements(Object parent) {
			return getChildren(parent);
		}

		public Object getParent(Object child) {
			if (child instanceof ObjectImpactTreeNode) {
				return ((ObjectImpactTreeNode) child).getParent();
			}
			return null;
		}

		public Object[] getChildren(Object parent) {
			if (parent instanceof ObjectImpactTreeNode) {
				// A node with a null child list returns an empty array instead of null, as the
				// viewer requires.
				List childs = ((ObjectImpactTreeNode) parent).getChilds();
				if (childs != null) {
					return childs.toArray();
				}
			}
			return new Object[0];
		}

		/**
		 * Whether an expander is drawn depends on the node's isLeaf flag, not on its child count.
		 */
		public boolean hasChildren(Object parent) {
			if (parent instanceof ObjectImpactTreeNode) {
				return !((ObjectImpactTreeNode) parent).isLeaf();
			}
			return false;
		}

		public void dispose() {
		}

	}

	// //////////////////////////////////////////////////// 
	// Inner Class  ImpactTreeViewerLabelProvider
	// //////////////////////////////////////////////////// 
	class ImpactTreeViewerLabelProvider extends LabelProvider {
		public ImpactTreeViewerLabelProvider() {
		}

		/**
		 * The row text is whatever the node's toString returns.
		 */
		public String getText(Object obj) {
			return obj.toString();
		}

		public Image getImage(Object obj) {
			Image image = null;

			if ((obj instanceof ObjectImpactTreeNode)) {
				ObjectImpactTreeNode item = (ObjectImpactTreeNode)obj;
				// A node without a type gets no image. Otherwise the icon path from getIconByType,
				// which depends on the model's connection, is loaded through the plugin.
				if ((item != null) && (item.getType() != null)) {
					String icon = getIconByType(item.getType());
					image = pluginInstance.getImage(icon);
				}
			}
			return image;
		}
		
		public void dispose() {
			super.dispose();
		}
	}
}
