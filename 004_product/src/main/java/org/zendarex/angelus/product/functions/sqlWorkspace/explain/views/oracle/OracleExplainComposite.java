/*
 * Shows an Oracle explain plan as an expandable grid, with a toolbar that steps through the plan
 * rows by their order numbers. An explain result comes in through receive, and loadModel then
 * builds the toolbar and grid on this composite, fills a statistics model and sets the first root
 * of that model as the viewer input. It expands all rows and selects the row whose order is 1. The
 * toolbar buttons and the grid's own selection events both go to one NavigationListener. That
 * listener calls navigate and updateNavigationButtons, which read the shared statisticsModel and
 * the selected row's IExplainTreeData order to move the selection and switch buttons on or off.
 * The two nested label providers choose a row icon from the plan operation name and give warning
 * rows a warning background.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainTreeData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainStatisticsTreeModelORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.actions.ObjectDetailOpener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.ExplainTreeTableContentProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.PluginInstance;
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

/**
 * Receives explain results as an ISqlActionTarget and offers its tab contents for saving as an
 * IExplainResultSaveComposite; no child widgets exist until the first matching result has been
 * received.
 */
public class OracleExplainComposite extends Composite implements IExplainResultSaveComposite, ISqlActionTarget {

	private WorkbenchManager resources = WorkbenchManager.getInstance();
	
	/**
	 * Holds the first, previous, next and last buttons; item positions match the NAV_ constants,
	 * so those constants double as indexes into getItem.
	 */
	private ToolBar navigationBar = null;
	
	/**
	 * Created only when a result is loaded; the theme and listener methods check it for null
	 * because they can be called before any result arrives.
	 */
	private GridTreeViewer treeViewer = null;
	
	/**
	 * Supplies the highest plan order for the last-row search and button states; while it is null,
	 * the grid's item count is used instead.
	 */
	private ExplainStatisticsTreeModelORA statisticsModel = null;
	
	/**
	 * Stored before the viewer is built so that createViewer can attach the object detail opener
	 * with this action's connection key.
	 */
	private ISqlAction sqlAction = null;

	/**
	 * Navigation codes passed to navigate; their values 0 to 3 are also the toolbar item positions
	 * set by the order in createToolBar.
	 */
	private final static int NAV_FIRST = 0;
	private final static int NAV_PREVIOUS = 1;
	private final static int NAV_NEXT = 2;
	private final static int NAV_LAST = 3;
	
	public OracleExplainComposite(Composite parent, int style) {
		super(parent, style);
		
		// One column with no spacing stacks the toolbar above the grid, which fills the rest of
		// the space.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 2;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		this.setLayout(layout);
	}	
	
	/**
	 * Builds the navigation toolbar first and the grid below it, both as children of parent, and
	 * wires the single NavigationListener to both.
	 */
	private void createViewer(Composite parent) {		
		// The listener exists before the toolbar and the grid, so it receives references to them
		// afterwards through its setters.
		NavigationListener listener = new NavigationListener();
		
		this.navigationBar = createToolBar(parent, listener);
		if(this.navigationBar != null) {
			listener.setToolBar(this.navigationBar);
		}
		
		// VIRTUAL lets the grid create row items lazily; MULTI allows several rows to be selected,
		// but navigation reads only the first selected row.
		this.treeViewer = new GridTreeViewer(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
		this.treeViewer.setContentProvider(new ExplainTreeTableContentProvider());
		
		// Uses the grid variant of the label provider, which draws icons only in the tree column,
		// not the nested ExplainLabelProvider.
		ExplainGridLabelProvider labelProvider = new ExplainGridLabelProvider(treeViewer.getControl());
		
		this.treeViewer.setLabelProvider(labelProvider);
		
		Grid grid = this.treeViewer.getGrid();

		grid.setRowHeaderVisible(false);
		// Grid selection events reach the same listener as the toolbar buttons; its grid branch
		// refreshes the button states whenever the user clicks a row.
		grid.addSelectionListener(listener);
		
		listener.setControl(grid);
		
		grid.setLinesVisible(false);
		grid.setHeaderVisible(true);
		// Cell selection mode means a click selects cells rather than whole rows, while navigate
		// still selects by row index.
		grid.setCellSelectionEnabled(true);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridKeyListener gkl = new GridKeyListener();
		grid.addKeyListener(gkl);
		
		// add columns to the grid
		this.addColumns(grid);
		
		// grid preview colors
		OptionManager.getInstance().getPreferenceListener().registerViewer(this.treeViewer);
		
		// The opener is added only when an action is known; receive sets sqlAction before
		// loadModel runs, so a viewer built from receive gets one.
		if (this.sqlAction != null) {
			grid.addMouseListener(new ObjectDetailOpener(this.getShell(), this.sqlAction.getConnectionKey()));
		}
	}
	
	/**
	 * The order of these twelve columns is the column index that getCellObject passes to
	 * ExplainTreeData.get, so inserting or moving a column changes which value each column shows.
	 */
	private void addColumns(Grid grid){
		GridColumn gc0 = new GridColumn(grid, SWT.LEFT);
		gc0.setText("ID");
		gc0.setVisible(true); 
		gc0.setWidth(20);

		GridColumn gc0_1 = new GridColumn(grid, SWT.LEFT);
		gc0_1.setText("ORDER");
		gc0_1.setVisible(true); 
		gc0_1.setWidth(20);

		// Column index 2 is the tree column; ExplainGridLabelProvider draws operation icons only
		// for index 2, so the two must stay in step.
		GridColumn gc1 = new GridColumn(grid, SWT.LEFT);
		gc1.setText("ROW SOURCE OPERATIONS");
		gc1.setVisible(true); 
		gc1.setWidth(100);
		gc1.setTree(true);

		GridColumn gc2 = new GridColumn(grid, SWT.LEFT);
		gc2.setText("OBJECT_TYPE");
		// Columns created hidden here can still be turned on by the column filter applied below.
		gc2.setVisible(false);
		gc2.setWidth(20);

		GridColumn gc3 = new GridColumn(grid, SWT.LEFT);
		gc3.setText("OBJECT_OWNER");
		gc3.setVisible(false);
		gc3.setWidth(20);
		
		GridColumn gc4 = new GridColumn(grid, SWT.LEFT);
		gc4.setText("OBJECT_NAME");
		gc4.setVisible(false); 
		gc4.setWidth(20);
		
		GridColumn gc5 = new GridColumn(grid, SWT.LEFT);
		gc5.setText("DISTRIB"); 
		gc5.setVisible(false); 
		gc5.setWidth(20);
		
		GridColumn gc6 = new GridColumn(grid, SWT.LEFT);
		gc6.setText("PART-START"); 
		gc6.setVisible(false); 
		gc6.setWidth(20);
		
		GridColumn gc7 = new GridColumn(grid, SWT.LEFT);
		gc7.setText("PART-STOP"); 
		gc7.setVisible(false); 
		gc7.setWidth(20);
		
		GridColumn gc8 = new GridColumn(grid, SWT.LEFT);
		gc8.setText("PART ID"); 
		gc8.setVisible(false); 
		gc8.setWidth(20);
		
		GridColumn gc9 = new GridColumn(grid, SWT.LEFT);
		gc9.setText("ACCESS PREDICATES"); 
		gc9.setVisible(true); 
		gc9.setWidth(20);
		
		GridColumn gc10 = new GridColumn(grid, SWT.LEFT);
		gc10.setText("FILTER PREDICATES"); 
		gc10.setVisible(true); 
		gc10.setWidth(20);
		
		GridColumn gc11 = new GridColumn(grid, SWT.LEFT);
		gc11.setText("QBNAME"); 
		gc11.setVisible(false); 
		gc11.setWidth(20);
	
		// apply Grid column filter
		TableGridColumnFilter columnFilter = PluginInstance.getInstance().getColumnFilter("OracleExplainTreeGrid", grid);
		// set columns
		columnFilter.apply(grid);
		// Mouse, key and column move events are passed to the filter so it can follow changes the
		// user makes to columns.
		grid.addListener(SWT.MouseUp, columnFilter);
		grid.addListener(SWT.KeyUp, columnFilter);
		
		// Read once after all columns exist, so each of the twelve columns gets the move listener.
		final int columnCount = grid.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			grid.getColumn(i).addListener(SWT.Move, columnFilter);
		}
		
		
		// Expanding or collapsing changes which rows are visible, so the column widths are packed
		// again to fit the rows now shown.
		Listener auto = new Listener(){ 
			public void handleEvent(Event event) {
				if(event.widget instanceof Grid) {
					GridUtils.packColumns((Grid)event.widget, false);
				}
			} 
		};
		// expand / collapse events
		grid.addListener(SWT.Expand, auto);
		grid.addListener(SWT.Collapse, auto);
		// Font and grid colors are applied after the columns exist so that the headers are styled
		// too.
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		ResourceFactory.applyGridColor(grid);
	}
	
	/**
	 * Adds the four buttons in first, previous, next, last order; that order is what makes
	 * getItem(NAV_FIRST) and the other constants address the right buttons.
	 */
	private ToolBar createToolBar(Composite parent, SelectionListener listener) {
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		
		ToolItem itemFirst = new ToolItem(toolBar, SWT.PUSH);
		itemFirst.setImage(this.resources.loadImage("icons/angelus/Workspace/arrow_first.png"));
		// NavigationListener tells the buttons apart by comparing this tooltip text with the
		// Messages2 strings, so each button's tooltip must be distinct and must not change.
		itemFirst.setToolTipText(Messages2.navigateFirst);
		itemFirst.addSelectionListener(listener);
		
		ToolItem itemPrevious = new ToolItem(toolBar, SWT.PUSH);
		itemPrevious.setToolTipText(Messages2.navigatePrevious);
		itemPrevious.setImage(this.resources.loadImage("icons/angelus/Workspace/arrow_back.png"));
		itemPrevious.addSelectionListener(listener);

		ToolItem itemNext = new ToolItem(toolBar, SWT.PUSH);
		itemNext.setToolTipText(Messages2.navigateNext);
		itemNext.setImage(this.resources.loadImage("icons/angelus/Workspace/arrow_next.png"));
		itemNext.addSelectionListener(listener);

		ToolItem itemLast = new ToolItem(toolBar, SWT.PUSH);
		itemLast.setToolTipText(Messages2.navigateLast);
		itemLast.setImage(this.resources.loadImage("icons/angelus/Workspace/arrow_end.png"));
		itemLast.addSelectionListener(listener);
		
		return toolBar;
	}
	
	@Override
	public String getSaveTitle() {
		return null;
	}

	/**
	 * Collects each tab's title and control when the first child is a CTabFolder; otherwise it
	 * returns an empty map.
	 */
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

		// In the layout built by createViewer the first child is the toolbar, so this branch runs
		// only when a CTabFolder comes first among the children.
		if (this.getChildren() != null && this.getChildren().length > 0 && this.getChildren()[0] instanceof CTabFolder) {
			CTabItem item = null;
			CTabFolder tabFolder = (CTabFolder)this.getChildren()[0];
			for (int i = 0; i < tabFolder.getItemCount(); i++) {
				item = tabFolder.getItem(i);
				// Tabs with no text, no control or a disposed control are skipped; a second tab
				// with the same title replaces the first in the map.
				if (item != null && item.getText() != null && item.getControl() != null && !item.getControl().isDisposed()) {
					map.put(item.getText(), item.getControl());
				}
			}
			
			return map;
		}
		else {
			return map;
		}
	}
	
	/**
	 * Returns null until a model has been loaded.
	 */
	public String getCompareStr() {
		String str = null;
		if (this.statisticsModel != null) {
			str = this.statisticsModel.getCompareStr();
		}
		
		return str;
	}
	
	/**
	 * Ignores any action that is not an ExplainSqlActionORACLE and any result that is not an
	 * ExplainSqlResultORA, leaving the composite unchanged.
	 */
	@Override
	public void receive(ISqlAction action, Object result) {
		if (action instanceof ExplainSqlActionORACLE && result instanceof ExplainSqlResultORA) {
			ExplainSqlResultORA res = (ExplainSqlResultORA)result;
			SqlResult sqlResult = res.getResult();

			// Assigned before loadModel so that createViewer, called from loadModel, sees the
			// action and can attach the detail opener.
			this.sqlAction = action;
			if (sqlResult != null) {
				ExplainStatisticsTreeModelORA loadedModel = loadModel(this, res);
				if (loadedModel != null) {
					statisticsModel = loadedModel;
				}
			}
		}
	}
	
	
	
	
	
	/**
	 * Builds the viewer on this composite, fills a model keyed by the result's statement id, and
	 * then shows and selects its first row.
	 */
	private ExplainStatisticsTreeModelORA loadModel(Composite content, ExplainSqlResultORA res) {
		// create tree
		this.createViewer(this);
		ExplainStatisticsTreeModelORA loadedModel = new ExplainStatisticsTreeModelORA(res.getStatementId());
		if (loadedModel != null) {
			loadedModel.setData(res);

			// Set before navigation so that navigate and updateNavigationButtons can already read
			// getMaxOrder from the new model.
			statisticsModel = loadedModel;
			
			if (this.treeViewer != null) {
				// Only the first root element becomes the viewer input, so the list is expected to
				// hold at least one element.
				List tree = loadedModel.getRootList();
				this.treeViewer.setInput(tree.get(0));
				// All rows are expanded before the first navigation because the order search
				// checks only rows that exist in the grid.
				this.treeViewer.expandAll();
				treeViewer.refresh();
				// Columns are packed after the expand and refresh so the widths fit the fully
				// expanded rows; the second refresh redraws with those widths.
				GridUtils.packColumns(treeViewer.getGrid(), false);
				treeViewer.refresh();
				
				// start navigation
				this.navigate(treeViewer.getControl(), this.navigationBar, NAV_FIRST);
			}			
		}
		return loadedModel;
	}
	
	
	/**
	 * Scans the rows of a Grid, or of a plain Tree, and returns the index of the first row whose
	 * IExplainTreeData order equals the order asked for, or -1 if no row has it; rows holding
	 * other data are skipped.
	 */
	private int findRowIndex(Control control, int order, boolean searchUp) {
		int index = -1;
		int orderIndex = searchUp ? -1 : 9999999;
		Object data = null;
		
		if (control instanceof Grid) {
			Grid grid = (Grid)control;

			for (int i = 0, count = grid.getItemCount(); i < count; i++) {
				data = grid.getItem(i).getData();
				
				if (data instanceof IExplainTreeData) {
					int rowOrder = ((IExplainTreeData)data).getOrder();
					// An exact match ends the scan at once; for example, asking for order 4 in
					// rows with orders 1, 3, 4, 2 returns index 2.
					if (rowOrder == order) {
						return i;
					}
					else {
						if (!searchUp) {
							if (rowOrder > order && rowOrder < orderIndex) {
								orderIndex = rowOrder;
								int nearestIndex = i;
							}
						}
						else { // reverse search
							if (rowOrder < order && rowOrder > orderIndex) {
								orderIndex = rowOrder;
								int nearestIndex = i;
							}							
						}
					}
				}
			}
		}
		else if (control instanceof Tree) {
			Tree tree = (Tree)control;

			for (int i = 0, count = tree.getItemCount(); i < count; i++) {
				data = tree.getItem(i).getData();
				
				if (data instanceof IExplainTreeData) {
					int rowOrder = ((IExplainTreeData)data).getOrder();
					if (rowOrder == order) {
						return i;
					}
					else {
						if (!searchUp) {
							if (rowOrder > order && rowOrder < orderIndex) {
								orderIndex = rowOrder;
								int nearestIndex = i;
							}							
						}
						else { // reverse search
							if (rowOrder < order && rowOrder > orderIndex) {
								orderIndex = rowOrder;
								int nearestIndex = i;
							}							
						}
					}
				}
			}
		}
		
		return index;
	}
	
	
	/**
	 * Works out a target row index from loc and, if one is found, selects it, focuses it, scrolls
	 * to it and updates the buttons; when no row is found, the selection and buttons stay as they
	 * were.
	 */
	private void navigate(Control control, ToolBar toolbar, int loc) {
		int index = -1;
		switch(loc) {
		case NAV_FIRST:
			// Searches for order 1; the searchUp flag does not change an exact match.
			index = this.findRowIndex(control, 1, true);
			break;
			
		// Steps back by one order number from the selected row: a selected row with order 5 leads
		// to a search for order 4.
		case NAV_PREVIOUS:
			if (control instanceof Grid) {
				Grid grid = (Grid)control;
				int start = grid.getSelectionIndex();
				// With nothing selected, the row at index 2 is used as the starting point.
				if (start < 0) {
					start = 2; 
				}
				
				Object data = grid.getItem(start).getData();
				if (data instanceof IExplainTreeData) {
					index = this.findRowIndex(control, ((IExplainTreeData)data).getOrder() - 1, true);
				}
			}
			break;

		// Steps forward by one order number: a selected row with order 5 leads to a search for
		// order 6, and if no row has order 6 nothing moves.
		case NAV_NEXT:
			if (control instanceof Grid) {
				Grid grid = (Grid)control;
				int start = grid.getSelectionIndex();
				if (start < 0) {
					start = 2; 
				}
				
				Object data = grid.getItem(start).getData();
				if (data instanceof IExplainTreeData) {
					index = this.findRowIndex(control, ((IExplainTreeData)data).getOrder() + 1, false);
				}
			}
			break;

		// Searches for the highest order, taken from the model, or for a number equal to the grid
		// row count when no model exists.
		case NAV_LAST:
			if (control instanceof Grid) {
				Grid grid = (Grid)control;
				index = this.findRowIndex(control, this.statisticsModel != null ? this.statisticsModel.getMaxOrder() : grid.getItemCount(), false);
			}
			break;
		}

		if (index >= 0) {		
			IExplainTreeData explainData = null;
			
			if (control instanceof Grid) {
				Grid grid = (Grid)control;
				grid.setSelection(index);
				// Firing a selection event lets NavigationListener and any listener added through
				// rebindSelectionListener react as if the user had clicked the row.
				grid.notifyListeners(SWT.Selection, new Event());
				GridItem gi = grid.getItem(index);
				// The focus item is set so that showItem scrolls the newly selected row into view.
				grid.setFocusItem(gi);
				Object data = gi.getData();
				if (data instanceof IExplainTreeData) {
					explainData = (IExplainTreeData)data;
				}
				grid.showItem(grid.getFocusItem());
				updateNavigationButtons(grid, toolbar, explainData);
			}
		}
	}
	
	/**
	 * Enables first and previous only above order 1, and next and last only below the highest
	 * order; for example, with a highest order of 7, a row with order 7 leaves only first and
	 * previous enabled.
	 */
	private void updateNavigationButtons(Grid grid, ToolBar toolbar, IExplainTreeData data) {
		// A null row or toolbar leaves the buttons unchanged.
		if (data != null && toolbar != null) {
			int maxcount = this.statisticsModel != null ? this.statisticsModel.getMaxOrder() : grid.getItemCount();

			toolbar.getItem(NAV_FIRST).setEnabled(data.getOrder() > 1);
			toolbar.getItem(NAV_PREVIOUS).setEnabled(data.getOrder() > 1);
			toolbar.getItem(NAV_NEXT).setEnabled(data.getOrder() < maxcount);
			toolbar.getItem(NAV_LAST).setEnabled(data.getOrder() < maxcount);
		}
	}
	
	
	
	
	
	/**
	 * Label provider for a plain tree viewer: the text comes from getTreeText, the icon from the
	 * operation name, and warning rows get a warning background.
	 */
	class ExplainLabelProvider extends LabelProvider implements IColorProvider {
		
		/**
		 * empty constructor
		 */
		public ExplainLabelProvider() {}
		
		
		public String getText(Object elem) {
			if (elem instanceof ExplainTreeData) {
				return ((ExplainTreeData)elem).getTreeText();
			}

			// Any other element is shown through its toString, so a null element would fail here.
			return elem.toString();
		}
		
		public Image getImage(Object obj) {
			Image image = null;
			
			if (obj instanceof ExplainTreeData) {
				ExplainTreeData o = (ExplainTreeData)obj;
				// An id of -1 gets the access plan icon whatever its operation.
				if (o.getId() == -1) {
					image = resources.loadImage("icons/angelus/Explain/AccessPlan.png");
				}
				else if (o.getOperation() != null) {
					String operation = o.getOperation();
					// Null options become the text NULL so the options comparisons below can call
					// equals without a null check.
					String options = o.getOptions() != null ? o.getOptions() : "NULL";
					
					// Branches are tested top to bottom and the first match decides; a matching
					// branch with an empty body leaves the element without an icon.
					if (operation.equals("AGGREGATE") || operation.equals("AND-EQUAL")) {
						;
					}
					else if (operation.equals("CONNECT BY")) {
						image = resources.loadImage("icons/angelus/Explain/Connectby.png");
					}
					else if (operation.equals("CONCATENATION")) {
						image = resources.loadImage("icons/angelus/Explain/Concatenation.png");
					}
					else if (operation.equals("COUNTING")) {
						;
					}
					else if (operation.equals("FILTER")) {
						image = resources.loadImage("icons/angelus/Explain/FilterRows.png");
					}
					else if (operation.equals("FIRST ROW") || operation.equals("SELECT STATEMENT")) {
						image = resources.loadImage("icons/angelus/Explain/FetchTableData.png");
					}
					else if (operation.contains("INDEX")) {
						image = resources.loadImage("icons/angelus/Explain/IndexScan.png");
					}					
					else if (operation.equals("INTERSECTION")) {
						image = resources.loadImage("icons/angelus/Explain/DuplicateElimination.png");
					}
					else if (operation.equals("MERGE JOIN")) {
						image = resources.loadImage("icons/angelus/Explain/MergeScanJoin.png");
					}
					else if (operation.equals("MINUS") || operation.equals("UNION-ALL")) {
						image = resources.loadImage("icons/angelus/Explain/TableQueue.png");
					}
					else if (operation.equals("NESTED LOOPS")) {
						image = resources.loadImage("icons/angelus/Explain/NestedLoopJoin.png");
					}
					else if (operation.equals("PROJECTION")) {
						;
					}
					else if (operation.equals("SEQUENCE")) {
						image = resources.loadImage("icons/angelus/ObjectBrowser/Sequence.png");
					}
					else if (operation.equals("TABLE ACCESS")) {
						image = resources.loadImage("icons/angelus/Explain/TableScan.png");
					}
					else if (operation.equals("UNION")) {
						image = resources.loadImage("icons/angelus/Explain/Union.png");
					}
					else if (operation.equals("INDEX ROWID") || operation.equals("UNIQUE")) {
						image = resources.loadImage("icons/angelus/Explain/RIDScan.png");
					}					
					else if (operation.equals("HASH JOIN")) {
						image = resources.loadImage("icons/angelus/Explain/HashJoin.png");
					}
					else if (operation.equals("DELETE")) {
						image = resources.loadImage("icons/angelus/Explain/DeleteData.png");
					}
					else if (operation.equals("INSERT")) {
						image = resources.loadImage("icons/angelus/Explain/InsertData.png");
					}
					else if (operation.equals("UPDATE") || operation.equals("FOR UPDATE")) {
						image = resources.loadImage("icons/angelus/Explain/UpdateData.png");
					}
					else if (operation.equals("BUFFER")) {
						image = resources.loadImage("icons/angelus/Explain/FetchTableData.png");
					}
					else if (operation.equals("SORT")) {
						image = resources.loadImage("icons/angelus/Explain/Sort.png");
					}
					else if (operation.equals("GROUP BY") || (operation.equals("HASH") && options.equals("GROUP BY"))) {
						image = resources.loadImage("icons/angelus/Explain/GroupBy.png");
					}
					else if (operation.equals("BITMAP INDEX")) {
						image = resources.loadImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
					}
					else if (operation.equals("REMOTE")) {
						image = resources.loadImage("icons/angelus/Explain/RemoteQuery.png");
					}
					else if (operation.contains("TEMP")) {
						image = resources.loadImage("icons/angelus/Explain/TemporaryTableConstruction.png");
					}
					else if (operation.equals("TRANSPOSE")) {
						image = resources.loadImage("icons/angelus/Explain/GenerateRow.png");
					}
					else if (operation.equals("CUBE") || (operation.equals("GENERATE") && options.equals("CUBE"))) {
						image = resources.loadImage("icons/angelus/Explain/Cube.png");
					}
					else if (operation.contains("PARTITION")) {
						image = resources.loadImage("icons/angelus/Explain/Partition.png");
					}
					else if (operation.equals("PX COORDINATOR")) {
						image = resources.loadImage("icons/angelus/Explain/PXCoordinator.png");
					}
					else if (operation.equals("PX RECEIVE")) {
						image = resources.loadImage("icons/angelus/Explain/PXReceive.png");
					}
					else if (operation.equals("PX SEND")) {
						image = resources.loadImage("icons/angelus/Explain/PXSend.png");
					}
					else if (operation.equals("UNPIVOT")) {
						image = resources.loadImage("icons/angelus/Explain/UnPivot.png");
					}
					else if (operation.equals("VIEW")) {
						image = resources.loadImage("icons/angelus/ObjectBrowser/View.png");
					}
					else if (operation.contains("LOAD")) {
						image = resources.loadImage("icons/angelus/Explain/LoadAsSelect.png");
					}
					else if (operation.contains("ITERATOR") || options.equals("ITERATOR")) {
						image = resources.loadImage("icons/angelus/Explain/PXIterator.png");
					}					
				}
			}
			
			return image;
		}
		
		
		/**
		 * Null means the viewer's default foreground is used.
		 */
		public Color getForeground(Object element) {
			return null;
		}
		
		/**
		 * Only ExplainTreeData elements flagged as warnings get a background color; null leaves
		 * the default.
		 */
		public Color getBackground(Object element) {
			if (element instanceof ExplainTreeData && ((ExplainTreeData)element).isWarning()) {
				return ColorFactory.getInstance().getColor("ColorWarning");
			}
				
			return null;
		}
	}
	
	
	/**
	 * Label provider used by the grid viewer; the text of each cell comes from getCellObject, and
	 * icons appear only in the tree column.
	 */
	class ExplainGridLabelProvider extends DSGridTreeLabelProvider {

		private WorkbenchManager resources = WorkbenchManager.getInstance();

		
		public ExplainGridLabelProvider(Control control, String filterId) {
			super(control, filterId);
		} 			

		public ExplainGridLabelProvider(Control control, boolean useScaleSize) {
			super(control, useScaleSize);
		} 			

		public ExplainGridLabelProvider(Control control) {
			super(control);
		} 			

		/**
		 * Uses the same operation-to-icon mapping as ExplainLabelProvider, but only for column
		 * index 2; every other column returns null.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			Image image = null;
			
			switch (columnIndex) {
			// Index 2 is the ROW SOURCE OPERATIONS column, which addColumns marks as the tree
			// column.
			case 2: // column with image
				if (element instanceof ExplainTreeData) {
					ExplainTreeData o = (ExplainTreeData)element;
					if (o.getId() == -1) {
						image = resources.loadImage("icons/angelus/Explain/AccessPlan.png");
					}
					else if (o.getOperation() != null) {
						String operation = o.getOperation();
						String options = o.getOptions() != null ? o.getOptions() : "NULL";
						
						if (operation.equals("AGGREGATE") || operation.equals("AND-EQUAL")) {
							;
						}
						else if (operation.equals("CONNECT BY")) {
							image = resources.loadImage("icons/angelus/Explain/Connectby.png");
						}
						else if (operation.equals("CONCATENATION")) {
							image = resources.loadImage("icons/angelus/Explain/Concatenation.png");
						}
						else if (operation.equals("COUNTING")) {
							;
						}
						else if (operation.equals("FILTER")) {
							image = resources.loadImage("icons/angelus/Explain/FilterRows.png");
						}
						else if (operation.equals("FIRST ROW") || operation.equals("SELECT STATEMENT")) {
							image = resources.loadImage("icons/angelus/Explain/FetchTableData.png");
						}
						else if (operation.contains("INDEX")) {
							image = resources.loadImage("icons/angelus/Explain/IndexScan.png");
						}					
						else if (operation.equals("INTERSECTION")) {
							image = resources.loadImage("icons/angelus/Explain/DuplicateElimination.png");
						}
						else if (operation.equals("MERGE JOIN")) {
							image = resources.loadImage("icons/angelus/Explain/MergeScanJoin.png");
						}
						else if (operation.equals("MINUS") || operation.equals("UNION-ALL")) {
							image = resources.loadImage("icons/angelus/Explain/TableQueue.png");
						}
						else if (operation.equals("NESTED LOOPS")) {
							image = resources.loadImage("icons/angelus/Explain/NestedLoopJoin.png");
						}
						else if (operation.equals("PROJECTION")) {
							;
						}
						else if (operation.equals("SEQUENCE")) {
							image = resources.loadImage("icons/angelus/ObjectBrowser/Sequence.png");
						}
						else if (operation.equals("TABLE ACCESS")) {
							image = resources.loadImage("icons/angelus/Explain/TableScan.png");
						}
						else if (operation.equals("UNION")) {
							image = resources.loadImage("icons/angelus/Explain/Union.png");
						}
						else if (operation.equals("INDEX ROWID") || operation.equals("UNIQUE")) {
							image = resources.loadImage("icons/angelus/Explain/RIDScan.png");
						}					
						else if (operation.equals("HASH JOIN")) {
							image = resources.loadImage("icons/angelus/Explain/HashJoin.png");
						}
						else if (operation.equals("DELETE")) {
							image = resources.loadImage("icons/angelus/Explain/DeleteData.png");
						}
						else if (operation.equals("INSERT")) {
							image = resources.loadImage("icons/angelus/Explain/InsertData.png");
						}
						else if (operation.equals("UPDATE") || operation.equals("FOR UPDATE")) {
							image = resources.loadImage("icons/angelus/Explain/UpdateData.png");
						}
						else if (operation.equals("BUFFER")) {
							image = resources.loadImage("icons/angelus/Explain/FetchTableData.png");
						}
						else if (operation.equals("SORT")) {
							image = resources.loadImage("icons/angelus/Explain/Sort.png");
						}
						else if (operation.equals("GROUP BY") || (operation.equals("HASH") && options.equals("GROUP BY"))) {
							image = resources.loadImage("icons/angelus/Explain/GroupBy.png");
						}
						else if (operation.equals("BITMAP INDEX")) {
							image = resources.loadImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
						}
						else if (operation.equals("REMOTE")) {
							image = resources.loadImage("icons/angelus/Explain/RemoteQuery.png");
						}
						else if (operation.contains("TEMP")) {
							image = resources.loadImage("icons/angelus/Explain/TemporaryTableConstruction.png");
						}
						else if (operation.equals("TRANSPOSE")) {
							image = resources.loadImage("icons/angelus/Explain/GenerateRow.png");
						}
						else if (operation.equals("CUBE") || (operation.equals("GENERATE") && options.equals("CUBE"))) {
							image = resources.loadImage("icons/angelus/Explain/Cube.png");
						}
						else if (operation.contains("PARTITION")) {
							image = resources.loadImage("icons/angelus/Explain/Partition.png");
						}
						else if (operation.equals("PX COORDINATOR")) {
							image = resources.loadImage("icons/angelus/Explain/PXCoordinator.png");
						}
						else if (operation.equals("PX RECEIVE")) {
							image = resources.loadImage("icons/angelus/Explain/PXReceive.png");
						}
						else if (operation.equals("PX SEND")) {
							image = resources.loadImage("icons/angelus/Explain/PXSend.png");
						}
						else if (operation.equals("UNPIVOT")) {
							image = resources.loadImage("icons/angelus/Explain/UnPivot.png");
						}
						else if (operation.equals("VIEW")) {
							image = resources.loadImage("icons/angelus/ObjectBrowser/View.png");
						}
						else if (operation.contains("LOAD")) {
							image = resources.loadImage("icons/angelus/Explain/LoadAsSelect.png");
						}
						else if (operation.contains("ITERATOR") || options.equals("ITERATOR")) {
							image = resources.loadImage("icons/angelus/Explain/PXIterator.png");
						}					
					}
				}
			}
			return image;
		}
	
		
		/**
		 * The warning color fills every cell of a warning row because the column index is ignored.
		 */
		public Color getBackground(Object element, int columnIndex) {
			if (element instanceof ExplainTreeData && ((ExplainTreeData)element).isWarning()) {
				return ColorFactory.getInstance().getColor("ColorWarning");
			}
				
			return null;
		}
		
		
		
		/**
		 * Picks the value for one cell: for a List, its item at the column index; for
		 * ExplainTreeData, its get at the column index; any other element, or null, is returned as
		 * it is.
		 */
		protected Object getCellObject(Object element, int columnIndex) {
			Object object = element;
			if (object != null) {
				if (element instanceof List) {
					object = ((List)element).get(columnIndex);
				}
				else if (element instanceof ExplainTreeData) {
					object = ((ExplainTreeData)element).get(columnIndex);
				}
			}
			
			return object;
		}
	}
	
	/**
	 * One shared handler for the four toolbar buttons and for grid row selection; both setters
	 * must have been called before the first event comes in.
	 */
	class NavigationListener extends SelectionAdapter {

		ToolBar toolBar = null;
		Control control = null;
		
		public void setToolBar(ToolBar toolBar) {
			this.toolBar = toolBar;
		}
		
		public void setControl(Control control) {
			this.control = control;
		}

		/**
		 * A toolbar click is matched to its navigation code by tooltip text; a grid selection only
		 * updates the buttons for the first selected row.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			Object object = e.getSource();
			
			if (object instanceof ToolItem) {
				String tooltip = ((ToolItem)object).getToolTipText();
				
				// If the tooltip matches none of the four navigation messages, the click does
				// nothing.
				if (tooltip.equals(Messages2.navigateFirst)) {
					navigate(this.control, this.toolBar, NAV_FIRST);
				}
				else if (tooltip.equals(Messages2.navigatePrevious)) {
					navigate(this.control, this.toolBar, NAV_PREVIOUS);
				}
				else if (tooltip.equals(Messages2.navigateNext)) {
					navigate(this.control, this.toolBar, NAV_NEXT);
				}
				else if (tooltip.equals(Messages2.navigateLast)) {
					navigate(this.control, this.toolBar, NAV_LAST);
				}
			}
			else if (object instanceof Grid) {
				GridItem[] items = ((Grid)object).getSelection();
				if (items != null && items.length > 0) {
					Object data = items[0].getData();
					if (data instanceof IExplainTreeData) {
						updateNavigationButtons((Grid)object, this.toolBar, (IExplainTreeData)data);
					}
				}
			}
		}
	}

	/**
	 * Refreshes the viewer, if one has been built, so its labels and colors are drawn again for
	 * the new theme.
	 */
	public void onThemeChanged(String themeId, String className) {
		ThemeManager.getInstance().getGridTableViewerFocusRowColor();

		if (treeViewer != null) {
			treeViewer.getInput();
			treeViewer.refresh();
		}
	}
	
	/**
	 * Removing before adding means the listener ends up registered once, even if it was already
	 * added, because SWT accepts the same listener twice; exceptions from either step are ignored.
	 */
	public void rebindSelectionListener(SelectionListener listener) {
		if (this.treeViewer != null && this.treeViewer.getGrid() != null) {
			try {
				this.treeViewer.getGrid().removeSelectionListener(listener);
			}
			catch (Exception ex) {}
			
			try {
				this.treeViewer.getGrid().addSelectionListener(listener);
			}
			catch (Exception ex) {}			
		}
	}
	
	/**
	 * Does nothing before the viewer exists; exceptions from the removal are ignored.
	 */
	public void unbindSelectionListener(SelectionListener listener) {
		if (this.treeViewer != null && this.treeViewer.getGrid() != null) {
			try {
				this.treeViewer.getGrid().removeSelectionListener(listener);
			}
			catch (Exception ex) {}
		}
	}	
}
