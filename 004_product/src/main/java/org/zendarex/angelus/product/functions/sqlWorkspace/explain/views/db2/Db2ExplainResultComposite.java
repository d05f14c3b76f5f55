/*
 * Displays the access plan from a DB2 explain run, choosing the view by connection type: a plain
 * TreeViewer of text nodes for z/OS, otherwise a Nebula grid tree of plan operators with a
 * four-button navigation bar above it. receive is the entry point; it stores the SQL action,
 * builds the matching view directly inside this composite and keeps the resulting model in
 * treeModel. In the grid view, both the navigation buttons and row clicks go through
 * NavigationSelectionListener, which calls navigateTo and updateNavigationButtons to step between
 * rows by each node's order number, bounded by the model's max order. Inner content and label
 * providers turn model nodes into rows, text, icons and warning colours.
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
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.actions.ObjectDetailOpener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.ExplainTreeTableContentProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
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
 * As an ISqlActionTarget this composite is filled through receive; it starts empty and gets its
 * tree or grid only once a DB2 explain result arrives.
 */
public class Db2ExplainResultComposite extends Composite implements IExplainResultSaveComposite, ISqlActionTarget {

    /**
     * Built only on the z/OS path by createTreeView, so it stays null for LUW results;
     * getCompareString depends on that to return null there.
     */
    private TreeViewer          treeViewer              = null;
    /**
     * Built only on the LUW path by createGridView, together with gridViewer; navigateTo and
     * updateNavigationButtons index its items with the NAV_ constants.
     */
    private ToolBar             navigationBar           = null;
    private GridTreeViewer      gridViewer              = null;

    private WorkbenchManager    productServices         = WorkbenchManager.getInstance();
    /**
     * Assigned in receive before any view is built, because createGridView reads its connection
     * key for the ObjectDetailOpener.
     */
    private ISqlAction          sqlAction               = null;

    /**
     * Holds the model from the latest receive; navigation uses its getMaxOrder and falls back to
     * the grid's item count while it is null.
     */
    private IExplainStatisticsTreeModel treeModel       = null;

    /**
     * These values double as tool item indices: createNavigationBar adds first, previous, next and
     * last in exactly this order, so updateNavigationButtons can fetch each button with
     * toolBar.getItem(NAV_x). Reordering the buttons without changing these constants would enable
     * the wrong ones.
     */
    private static final int    NAV_FIRST               = 0;
    private static final int    NAV_PREVIOUS            = 1;
    private static final int    NAV_NEXT                = 2;
    private static final int    NAV_LAST                = 3;

    // -------------------------------------------------------------------------------------------

    public Db2ExplainResultComposite(Composite parent, int style) {
        super(parent, style);

        // One column with zero spacing so that the navigation bar and the grid (or the z/OS tree)
        // stack directly on top of each other and fill the width.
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

    // -------------------------------------------------------------------------------------------

    private void createTreeTab(CTabFolder tabFolder, String title) {

        final Control control = null;
        CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
        tabItem.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                CTabItem cti = (CTabItem) e.getSource();
                Control control = cti.getControl();
                if (control != null && !control.isDisposed()) {
                    control.dispose();
                }
            }
        });
        tabItem.setText(title);
        tabItem.setToolTipText(title);

        Composite composite = new Composite(tabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        composite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gridData);

        treeViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        treeViewer.getControl().setLayoutData(gridData);
        treeViewer.setContentProvider(new LuwExplainContentProvider());
        treeViewer.setLabelProvider(new LuwLabelProvider());
        ResourceFactory.applyTreeColor(treeViewer.getControl());
        ResourceFactory.applyFont(treeViewer.getControl(), "BASE_TEXT_FONT");
        treeViewer.getTree().addMouseListener(new ObjectDetailOpener(getShell(), sqlAction.getConnectionKey()));

        tabItem.setControl(composite);
    }

    // -------------------------------------------------------------------------------------------

    private void createGridView(Composite compo) {

        // One listener serves both the tool items and the grid; it gets the toolbar and the grid
        // through setters afterwards because both are created after the listener.
        NavigationSelectionListener navSelListener = new NavigationSelectionListener();
        navigationBar = createNavigationBar(compo, navSelListener);
        if(navigationBar != null) {
            navSelListener.setToolBar(navigationBar);
        }
        
        // The content provider is ExplainTreeTableContentProvider rather than the inner LUW
        // provider; buildLuwModel feeds it the first root node as input.
        gridViewer = new GridTreeViewer(compo, SWT.VIRTUAL | SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        gridViewer.setContentProvider(new ExplainTreeTableContentProvider());
        gridViewer.setLabelProvider(new LuwGridLabelProvider(gridViewer.getControl()));
        Grid grid = gridViewer.getGrid();
        grid.setRowHeaderVisible(false);
        // Registering the navigation listener on the grid too means a plain row click refreshes
        // the button states, while only tool item clicks actually move the selection.
        grid.addSelectionListener(navSelListener);
        navSelListener.setControl(grid);

        grid.setLinesVisible(false);
        grid.setHeaderVisible(true);
        grid.setCellSelectionEnabled(true);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        grid.setLayoutData(gridData);
        grid.addKeyListener(new GridKeyListener());
        // Columns are added before the fonts and colours are applied and before any input is set,
        // so that the label provider can find the OPERATIONS column by its header later.
        addGridColumns(grid);
        ResourceFactory.applyTreeColor(gridViewer.getControl());
        ResourceFactory.applyFont(gridViewer.getControl(), "BASE_TEXT_FONT");
        // Needs sqlAction to be set already; receive assigns it before calling buildLuwModel,
        // which creates this grid.
        grid.addMouseListener(new ObjectDetailOpener(getShell(), sqlAction.getConnectionKey()));
    }

    // -------------------------------------------------------------------------------------------

    private void addGridColumns(Grid grid) {
        // The small widths are only starting values; buildLuwModel and the expand/collapse
        // listener call GridUtils.packColumns to size columns to their content. Hidden columns
        // still count as grid column indices, so STMTNO is index 0 and OPERATIONS is index 3.
        GridColumn colStmtNo = new GridColumn(grid, SWT.LEFT);
        colStmtNo.setText("STMTNO");
        colStmtNo.setVisible(false);
        colStmtNo.setWidth(20);

        GridColumn colID = new GridColumn(grid, SWT.LEFT);
        colID.setText("ID");
        colID.setVisible(true);
        colID.setWidth(20);

        GridColumn colOrder = new GridColumn(grid, SWT.LEFT);
        colOrder.setText("ORDER");
        colOrder.setVisible(true);
        colOrder.setWidth(20);

        GridColumn colOperations = new GridColumn(grid, SWT.LEFT);
        colOperations.setText("OPERATIONS");
        colOperations.setVisible(true);
        colOperations.setWidth(100);
        // This is the tree column that draws the expand/collapse handles; LuwGridLabelProvider
        // looks it up by the header text OPERATIONS to place the operator icons, so that text must
        // stay as is.
        colOperations.setTree(true);

        GridColumn colTQTYpe = new GridColumn(grid, SWT.LEFT);
        colTQTYpe.setText("TQ_TYPE");
        colTQTYpe.setVisible(false);
        colTQTYpe.setWidth(20);

        GridColumn colCost = new GridColumn(grid, SWT.LEFT);
        colCost.setText("COST");
        colCost.setVisible(true);
        colCost.setWidth(20);

        GridColumn colObjSchema = new GridColumn(grid, SWT.LEFT);
        colObjSchema.setText("OBJECT_SCHEMA");
        colObjSchema.setVisible(true);
        colObjSchema.setWidth(20);

        GridColumn colObjName = new GridColumn(grid, SWT.LEFT);
        colObjName.setText("OBJECT_NAME");
        colObjName.setVisible(true);
        colObjName.setWidth(20);

        GridColumn colObjType = new GridColumn(grid, SWT.LEFT);
        colObjType.setText("OBJECT_TYPE");
        colObjType.setVisible(true);
        colObjType.setWidth(20);

        GridColumn colArguments = new GridColumn(grid, SWT.LEFT);
        colArguments.setText("ARGUMENTS");
        colArguments.setVisible(false);
        colArguments.setWidth(20);

        // The filter is obtained under the key DB2ExplainTreeGrid, applied once now, then hooked
        // to mouse-up, key-up and every column's move event so it is run again after each of
        // these.
        TableGridColumnFilter filter = PluginInstance.getInstance().getColumnFilter("DB2ExplainTreeGrid", grid);
        filter.apply(grid);
        grid.addListener(SWT.MouseUp, filter);
        grid.addListener(SWT.KeyUp, filter);
        // Only the columns that exist at this point get the move listener, so every column must be
        // added above this loop.
        int cols = grid.getColumnCount();
        for(int i=0; i<cols; i++) {
            grid.getColumn(i).addListener(SWT.Move, filter);
        }

        // After any node expands or collapses, the visible rows change and the columns are
        // repacked to fit them.
        Listener optimalSizeAutoListener = new Listener() {
            public void handleEvent(Event event) {
                if(event.widget instanceof Grid) {
                    GridUtils.packColumns((Grid)event.widget, false);
                }
            }
        };
        grid.addListener(SWT.Expand, optimalSizeAutoListener);
        grid.addListener(SWT.Collapse, optimalSizeAutoListener);

        ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
        ResourceFactory.applyGridColor(grid);
    }

    // -------------------------------------------------------------------------------------------

    private ToolBar createNavigationBar(Composite compo, SelectionListener navSelListener) {
        // Items are added in NAV_FIRST, NAV_PREVIOUS, NAV_NEXT, NAV_LAST order; the tool item
        // index of each button equals its constant.
        ToolBar navigationBar = new ToolBar(compo, SWT.FLAT | SWT.WRAP);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        navigationBar.setLayoutData(gridData);
        ToolItem navTool = new ToolItem(navigationBar, SWT.PUSH);
        navTool.setImage(productServices.loadImage("icons/angelus/Workspace/arrow_first.png"));
        // NavigationSelectionListener tells the buttons apart by comparing tooltip text with these
        // Messages2 strings, so each tooltip must stay distinct and set from the same message.
        navTool.setToolTipText(Messages2.navFirst);
        navTool.addSelectionListener(navSelListener);
        navTool = new ToolItem(navigationBar, SWT.PUSH);
        navTool.setToolTipText(Messages2.navPrevious);
        navTool.setImage(productServices.loadImage("icons/angelus/Workspace/arrow_back.png"));
        navTool.addSelectionListener(navSelListener);
        navTool = new ToolItem(navigationBar, SWT.PUSH);
        navTool.setToolTipText(Messages2.navNext);
        navTool.setImage(productServices.loadImage("icons/angelus/Workspace/arrow_next.png"));
        navTool.addSelectionListener(navSelListener);
        navTool = new ToolItem(navigationBar, SWT.PUSH);
        navTool.setToolTipText(Messages2.navLast);
        navTool.setImage(productServices.loadImage("icons/angelus/Workspace/arrow_end.png"));
        navTool.addSelectionListener(navSelListener);

        return navigationBar;
    }

    // -------------------------------------------------------------------------------------------

    private void createTreeView(Composite compo) {

        // The z/OS view has no navigation bar and no ObjectDetailOpener; it shows the nodes as
        // text with type-based icons from ZosLabelProvider.
        treeViewer = new TreeViewer(compo, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        treeViewer.getControl().setLayoutData(gridData);
        treeViewer.setContentProvider(new ZosExplainContentProvider());
        treeViewer.setLabelProvider(new ZosLabelProvider());
        ResourceFactory.applyTreeColor(treeViewer.getControl());
        ResourceFactory.applyFont(treeViewer.getControl(), "BASE_TEXT_FONT");
        // Swaps the closed and open folder icons on the matching tree items when a node is
        // collapsed or expanded, because ZosLabelProvider chooses the icon only from the node
        // type.
        treeViewer.addTreeListener(new ITreeViewerListener() {
            Image closedIcon = productServices.loadImage("icons/angelus/Explain/tree_folder.gif");
            Image openIcon = productServices.loadImage("icons/angelus/Explain/tree_folder_open.gif");

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {

                // Items are matched by text, so the node's toString must equal the label
                // ZosLabelProvider gives it; every item with the same text and current icon is
                // changed, not just the one expanded.
                String compareStr = ((StatisticsTreeDataZOS) event.getElement()).toString();
                ((TreeViewer) event.getSource()).getTree().selectAll();
                // selectAll followed by getSelection gathers the tree's items into one array;
                // deselectAll then clears the selection, so any selection the user had is lost on
                // each expand or collapse.
                TreeItem[] items = ((TreeViewer) event.getSource()).getTree().getSelection();
                ((TreeViewer) event.getSource()).getTree().deselectAll();

                for (int i = 0; i < items.length; i++) {
                    // The == test on images matches only when loadImage returns the same Image
                    // instance that the label provider set for that path.
                    if (items[i].getText().equals(compareStr) && items[i].getImage() == openIcon) {
                        items[i].setImage(closedIcon);
                    }
                }
                treeViewer.getControl().redraw();
            }

            @Override
            public void treeExpanded(TreeExpansionEvent event) {

                // Mirror of treeCollapsed: an item showing the closed folder icon and matching the
                // node text is switched to the open folder icon.
                String compareStr = ((StatisticsTreeDataZOS) event.getElement()).toString();
                ((TreeViewer) event.getSource()).getTree().selectAll();
                TreeItem[] items = ((TreeViewer) event.getSource()).getTree().getSelection();
                ((TreeViewer) event.getSource()).getTree().deselectAll();

                for (int i = 0; i < items.length; i++) {
                    if (items[i].getText().equals(compareStr) && items[i].getImage() == closedIcon) {
                        items[i].setImage(openIcon);
                    }
                }
                treeViewer.getControl().redraw();
            }
        });
    }

    // -------------------------------------------------------------------------------------------

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    // -------------------------------------------------------------------------------------------

    public String getCompareString() {
        // Reads the compare string from the tree viewer's input; on the LUW path treeViewer is
        // never created, so this returns null there.
        String compareStr = null;
        if (treeViewer != null) {
            IExplainStatisticsTreeModel treeModel = (IExplainStatisticsTreeModel) treeViewer.getInput();
            if (treeModel != null) {
                compareStr = treeModel.getCompareStr();
            }
        }
        return compareStr;
    }

    // -------------------------------------------------------------------------------------------

    @Override
    public String getSaveTitle() {
        return null;
    }

    // -------------------------------------------------------------------------------------------

    @Override
    public LinkedHashMap<String, Object> getSaveData() {
        // Collects each live tab of a CTabFolder that is this composite's first child, keyed by
        // tab text in tab order; if the first child is not a CTabFolder the map is empty.
        LinkedHashMap<String, Object> contTab = new LinkedHashMap<String, Object>();

        int index = 0;
        if (this.getChildren() != null && this.getChildren().length > 0 && this.getChildren()[index] instanceof CTabFolder) {
            CTabFolder compoFolder = (CTabFolder) this.getChildren()[index];

            for (int i = 0; i < compoFolder.getItemCount(); i++) {
                CTabItem item = compoFolder.getItem(i);
                // Tabs with no text, no control or a disposed control are left out; a second tab
                // with the same text would replace the first entry in the map.
                if (item != null && item.getText() != null && item.getControl() != null && !item.getControl().isDisposed()) {
                    contTab.put(item.getText(), item.getControl());
                }
            }
            compoFolder = null;
        }
        return contTab;
    }

    // -------------------------------------------------------------------------------------------

    @Override
    public void receive(ISqlAction sqlAction, Object result) {

        // Only a DB2 explain action is handled; any other action or result type leaves the
        // composite unchanged and does not overwrite sqlAction.
        if (sqlAction instanceof ExplainSqlActionDB2) {

            // Stored before any view is built, since createGridView opens object details with this
            // action's connection key.
            this.sqlAction = sqlAction;
            String connectKey = sqlAction.getConnectionKey();
            IConnectionBaseInfo connectionInfo = productServices.getConnectionInfo(connectKey);

            if (result instanceof ExplainSqlResultDB2) {

                ExplainSqlResultDB2 resultData = (ExplainSqlResultDB2) result;

                // The connection decides the layout: z/OS results become a text tree built from
                // the result's tree node strings, and all others become the LUW operator grid.
                if (connectionInfo.isConnectedToZOS()) {

                    List listLines = resultData.getTreeNodeString();
                    // When the result carries no node lines, no view is created at all and
                    // treeModel keeps its previous value.
                    if (listLines != null) {

                        createTreeView(this);
                        ExplainStatisticsTreeModelZOS treeModel = new ExplainStatisticsTreeModelZOS(resultData.getExplainTime());
                        if (treeModel != null) {
                            // The model is filled from both the display lines and the node objects
                            // of the result before it becomes the viewer input.
                            treeModel.setData(listLines, resultData.getTreeNodes());
                            this.treeModel = treeModel;
                        }
                        treeViewer.setInput(treeModel);
                        // Level 2 shows the root nodes and their direct children; deeper levels
                        // stay collapsed until the user opens them.
                        treeViewer.expandToLevel(2);
                    }

                } else {

                    // The LUW grid is built only when the result has a main tree result; otherwise
                    // the composite stays empty.
                    if (resultData.getMainTreeResult() != null) {
                        ExplainStatisticsTreeModelLUW treeModel = buildLuwModel(this, resultData);
                        if (treeModel != null) {
                            this.treeModel = treeModel;
                        }
                    }
                }
            }
        }
    }

    private ExplainStatisticsTreeModelLUW buildLuwModel(Composite compo, ExplainSqlResultDB2 result) {

        // The grid and navigation bar must exist before the model is set as input, because the
        // input is handed to gridViewer below.
        createGridView(compo);
        ExplainStatisticsTreeModelLUW treeModel = new ExplainStatisticsTreeModelLUW(result.getExplainTime());
        if (treeModel != null) {

            treeModel.setData(result);

            if (gridViewer != null) {

                // Only the first root node becomes the grid input, so the root list must hold at
                // least one element here.
                List rootList = treeModel.getRootList();

                gridViewer.setInput(rootList.get(0));
                // All nodes are expanded before packing so the column widths take every row's text
                // into account, not only the top level.
                gridViewer.expandAll();
                gridViewer.refresh();

                GridUtils.packColumns(gridViewer.getGrid(), false);
                gridViewer.refresh();

                // Starts with the row of order 1 selected, which also sets the initial enabled
                // state of the navigation buttons.
                navigateTo(gridViewer.getControl(), navigationBar, NAV_FIRST);
            }
        }
        return treeModel;
    }

    // -------------------------------------------------------------------------------------------

    private int findItemIndexByOrder(Control control, int order, boolean prevFlag) {
        // Returns the row index whose node has exactly the given order; failing that, with
        // prevFlag the row with the largest order below it, otherwise the row with the smallest
        // order above it, or -1 if there is none. Example with orders 1, 2, 4, 5: order 3 and
        // prevFlag true gives the row of order 2; order 3 and prevFlag false gives the row of
        // order 4.
        int index = -1;
        int orderCmp = -1;
        int idxTmp = -1;

        // For a search upward the best candidate starts at a large limit so that any higher order
        // replaces it; for a search downward it starts at -1, which lets order 0 and above
        // qualify.
        if(!prevFlag) {
            orderCmp = 9999999;
        }

        if(control instanceof Grid) {

            Grid grid = (Grid)control;
            int cnt = grid.getItemCount();
            // Rows whose data is not an IExplainTreeData are skipped and never chosen.
            for(int i=0; i<cnt; i++) {
                GridItem item = grid.getItem(i);
                Object data = item.getData();
                if(data instanceof IExplainTreeData) {
                    int itemOrder = ((IExplainTreeData)data).getOrder();
                    // An exact match ends the search at once; among duplicates of that order the
                    // first row wins.
                    if(itemOrder == order) {
                        index = i;
                        break;
                    } else {
                        if(prevFlag) {
                            // Strict comparisons keep the first row found when several rows share
                            // the nearest order.
                            if(itemOrder < order && itemOrder > orderCmp) {
                                orderCmp = itemOrder;
                                idxTmp = i;
                            }
                        } else {
                            if(itemOrder > order && itemOrder < orderCmp) {
                                orderCmp = itemOrder;
                                idxTmp = i;
                            }
                        }
                    }
                }
            }
        } else if(control instanceof Tree) {

            // Same search over a Tree, where getItem and getItemCount cover only the top-level
            // items, so nested nodes are not searched.
            Tree tree = (Tree)control;
            int cnt = tree.getItemCount();
            for(int i=0; i<cnt; i++) {
                TreeItem item = tree.getItem(i);
                Object data = item.getData();
                if(data instanceof IExplainTreeData) {
                    int itemOrder = ((IExplainTreeData)data).getOrder();
                    if(itemOrder == order) {
                        index = i;
                        break;
                    } else {
                        if(prevFlag) {
                            if(itemOrder < order && itemOrder > orderCmp) {
                                orderCmp = itemOrder;
                                idxTmp = i;
                            }
                        } else {
                            if(itemOrder > order && itemOrder < orderCmp) {
                                orderCmp = itemOrder;
                                idxTmp = i;
                            }
                        }
                    }
                }
            }
        }
        // The nearest candidate is used only when no exact match was found.
        if(index < 0) {
            index = idxTmp;
        }
        return index;
    }

    // -------------------------------------------------------------------------------------------

    private void navigateTo(Control control, ToolBar toolBar, int dir) {

        // Works out the target row for the chosen direction, selects and reveals it, then updates
        // the buttons; previous, next and last act only on a Grid, and nothing changes when no row
        // is found.
        int index = -1;
        switch(dir) {
            case NAV_FIRST:
                // First asks for order 1, with prevFlag true so that an order 0 row is chosen if
                // no row has order 1.
                index = findItemIndexByOrder(control, 1, true);
            break;
            case NAV_PREVIOUS:
                if(control instanceof Grid) {
                    int selIndex;
                    Grid grid = (Grid)control;
                    selIndex = grid.getSelectionIndex();
                    if(selIndex < 0) {
                        // With no selection the row at index 2 is taken as the starting point.
                        selIndex = 2;
                    }
                    GridItem item = grid.getItem(selIndex);
                    Object data = item.getData();
                    if(data instanceof IExplainTreeData) {
                        // Steps to order minus one, falling back to the nearest lower order; from
                        // order 4 with orders 1, 2, 4 present this picks order 2.
                        index = findItemIndexByOrder(control, ((IExplainTreeData)data).getOrder()-1, true);
                    }
                }
            break;
            case NAV_NEXT:
                if(control instanceof Grid) {
                    int selIndex;
                    Grid grid = (Grid)control;
                    selIndex = grid.getSelectionIndex();
                    if(selIndex < 0) {
                        selIndex = 2;
                    }
                    GridItem item = grid.getItem(selIndex);
                    Object data = item.getData();
                    if(data instanceof IExplainTreeData) {
                        // Steps to order plus one, falling back to the nearest higher order; from
                        // order 2 with orders 1, 2, 4 present this picks order 4.
                        index = findItemIndexByOrder(control, ((IExplainTreeData)data).getOrder()+1, false);
                    }
                }
            break;
            case NAV_LAST:
                if(control instanceof Grid) {
                    Grid grid = (Grid)control;
                    // Last is the model's maximum order; without a model the item count is used as
                    // the highest order to look for.
                    if(treeModel != null) {
                        int maxOrder = treeModel.getMaxOrder();
                        index = findItemIndexByOrder(control, maxOrder, false);
                    } else {
                        int cnt = grid.getItemCount();
                        index = findItemIndexByOrder(control, cnt, false);
                    }
                }
            break;
        }
        if(index >= 0) {
            IExplainTreeData data = null;
            if(control instanceof Grid) {
                Grid grid = (Grid)control;
                // Grid.setSelection does not fire selection events, so one is sent by hand,
                // letting the grid's selection listeners, including NavigationSelectionListener
                // and any view listener, react to the move.
                grid.setSelection(index);
                grid.notifyListeners(SWT.Selection, new Event());
                GridItem item = grid.getItem(index);
                grid.setFocusItem(item);
                Object objItem = item.getData();
                if(objItem instanceof IExplainTreeData) {
                    data = (IExplainTreeData)objItem;
                }
                // Scrolls the newly focused row into view before the buttons are updated from its
                // node.
                grid.showItem(grid.getFocusItem());
                updateNavigationButtons(grid, toolBar, data);
            }
        }
    }

    // -------------------------------------------------------------------------------------------

    private void updateNavigationButtons(Grid grid, ToolBar toolBar, IExplainTreeData data) {
        // First and previous are enabled only above order 1, next and last only below the max
        // order. Example with max order 7: at order 1 the first two are disabled and the last two
        // enabled; at order 7 it is the other way round. Nothing changes when the row has no
        // IExplainTreeData or there is no toolbar.
        if(data != null && toolBar != null) {
            int maxOrder = treeModel != null ? treeModel.getMaxOrder() : grid.getItemCount();
            toolBar.getItem(NAV_FIRST).setEnabled(data.getOrder() > 1);
            toolBar.getItem(NAV_PREVIOUS).setEnabled(data.getOrder() > 1);
            toolBar.getItem(NAV_NEXT).setEnabled(data.getOrder() < maxOrder);
            toolBar.getItem(NAV_LAST).setEnabled(data.getOrder() < maxOrder);
        }
    }

    // -------------------------------------------------------------------------------------------

    public void addViewSelectionListener(SelectionListener listener) {

        // Removes the listener first so that calling this twice keeps it registered once on each
        // control; exceptions, such as from an already disposed control, are ignored.
        if(treeViewer != null && treeViewer.getTree() != null) {
            try {
                treeViewer.getTree().removeSelectionListener(listener);
            } catch(Exception e) {
                // no operation
            }
            try {
                treeViewer.getTree().addSelectionListener(listener);
            } catch(Exception e) {
                // no operation
            }
        }
        if(gridViewer != null && gridViewer.getGrid() != null) {
            try {
                gridViewer.getGrid().removeSelectionListener(listener);
            } catch(Exception e) {
                // no operation
            }
            try {
                gridViewer.getGrid().addSelectionListener(listener);
            } catch(Exception e) {
                // no operation
            }
        }
    }

    // -------------------------------------------------------------------------------------------

    public void removeViewSelectionListener(SelectionListener listener) {
        // Takes the listener off whichever of the tree and the grid exist, ignoring exceptions
        // such as those from disposed controls.
        if(treeViewer != null && treeViewer.getTree() != null) {
            try {
                treeViewer.getTree().removeSelectionListener(listener);
            } catch(Exception e) {
                // no operation
            }
        }
        if(gridViewer != null && gridViewer.getGrid() != null) {
            try {
                gridViewer.getGrid().removeSelectionListener(listener);
            } catch(Exception e) {
                // no operation
            }
        }
    }

    // -------------------------------------------------------------------------------------------

    class LuwExplainContentProvider implements IStructuredContentProvider, ITreeContentProvider {

        private ExplainStatisticsTreeModelLUW model;

        public void inputChanged(final Viewer v, final Object oldInput, final Object newInput) {
            // The model field is replaced whenever the input differs from the previous one,
            // including the first time an input is set.
            if (oldInput == null || !oldInput.equals(newInput)) {
                model = (ExplainStatisticsTreeModelLUW) newInput;
            }
        }

        @Override
        public Object[] getElements(final Object inputElement) {
            if (inputElement instanceof ExplainStatisticsTreeModelLUW) {
                // Top-level rows are the model's root array; any other input gives null.
                return ((ExplainStatisticsTreeModelLUW) inputElement).getRootArray();
            }
            return null;
        }

        @Override
        public Object getParent(Object element) {
            // Returns null for every element, so the viewer cannot look up parents, for example
            // when revealing a nested node.
            return null;
        }

        @Override
        public Object[] getChildren(Object element) {
            if (element instanceof StatisticsTreeData) {
                // Children are the node's child list as an array; non-node elements have none.
                return ((StatisticsTreeData) element).getChilds().toArray();
            }
            return new Object[0];
        }

        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof StatisticsTreeData) {
                // Expand handles follow the node's leaf flag rather than the size of its child
                // list.
                return !((StatisticsTreeData) element).isLeaf();
            }
            return false;
        }

        public void dispose() {

        }
    }

    // -------------------------------------------------------------------------------------------
    
    private Image getOperationIcon(String type) {
        // Maps an LUW operator type code to its icon by exact, case-sensitive match; callers trim
        // the code first, and an unknown code gives null, so the row shows no icon.
        Image image = null;
        
        if(type.equals("RETURN")) { // ReturnDataToApp
            image = productServices.loadImage("icons/angelus/Explain/DataOperationComplete.png");
        } else if(type.equals("TBSCAN")) { // TableScan
            image = productServices.loadImage("icons/angelus/Explain/TableScan.png");
        } else if(type.equals("IXSCAN")) { // IndexScan
            image = productServices.loadImage("icons/angelus/Explain/IndexScan.png");
        } else if(type.equals("RIDSCN")) { // RIDScan
            image = productServices.loadImage("icons/angelus/Explain/RIDScan.png");
        } else if(type.equals("MSJOIN")) { // MergeScanJoin
            image = productServices.loadImage("icons/angelus/Explain/MergeScanJoin.png");
        } else if(type.equals("NLJOIN")) { // NestedLoopJoin
            image = productServices.loadImage("icons/angelus/Explain/NestedLoopJoin.png");
        } else if(type.equals("HSJOIN")) { // HashJoin
            image = productServices.loadImage("icons/angelus/Explain/HashJoin.png");
        } else if(type.equals("DELETE")) { // DeleteData
            image = productServices.loadImage("icons/angelus/Explain/DeleteData.png");
        } else if(type.equals("INSERT")) { // InsertData
            image = productServices.loadImage("icons/angelus/Explain/InsertData.png");
        } else if(type.equals("UPDATE")) { // UpdateData
            image = productServices.loadImage("icons/angelus/Explain/UpdateData.png");
        } else if(type.equals("FETCH")) { // FetchTableData
            image = productServices.loadImage("icons/angelus/Explain/FetchTableData.png");
        } else if(type.equals("SORT")) { // Sort
            image = productServices.loadImage("icons/angelus/Explain/Sort.png");
        } else if(type.equals("FILTER")) { // FilterRows
            image = productServices.loadImage("icons/angelus/Explain/FilterRows.png");
        } else if(type.equals("GRPBY")) { // GroupBy
            image = productServices.loadImage("icons/angelus/Explain/GroupBy.png");
        } else if(type.equals("IXAND")) { // DynamicBitmapIndexANDing
            image = productServices.loadImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
        } else if(type.equals("RQUERY")) { // RemoteQuery
            image = productServices.loadImage("icons/angelus/Explain/RemoteQuery.png");
        } else if(type.equals("SHIP")) { // RemoteDataAccess
            // SHIP reuses the RemoteQuery icon rather than having one of its own.
            image = productServices.loadImage("icons/angelus/Explain/RemoteQuery.png");
        } else if(type.equals("TEMP")) { // TemporaryTableConstruction
            image = productServices.loadImage("icons/angelus/Explain/TemporaryTableConstruction.png");
        } else if(type.equals("GENROW")) { // GenerateRow
            image = productServices.loadImage("icons/angelus/Explain/GenerateRow.png");
        } else if(type.equals("TQ")) { // TableQueue
            image = productServices.loadImage("icons/angelus/Explain/TableQueue.png");
        } else if(type.equals("UNION")) { // Union
            image = productServices.loadImage("icons/angelus/Explain/Union.png");
        } else if(type.equals("UNIQUE")) { // DuplicateElimination
            image = productServices.loadImage("icons/angelus/Explain/DuplicateElimination.png");
        } else if(type.equals("TBSCAN_SORT")) {
            image = productServices.loadImage("icons/angelus/Explain/SortedTableDataScan.png");
        } else if(type.equals("TBSCAN_TEMP")) {
            image = productServices.loadImage("icons/angelus/Explain/TempTableDataScan.png");
        }

        return image;
    }
    
    class LuwLabelProvider extends LabelProvider implements IColorProvider {

        public LuwLabelProvider() {
            super();
        }

        @Override
        public String getText(Object element) {
            // Nodes show their tree text; any other element falls back to toString and must not be
            // null.
            if (element instanceof StatisticsTreeData) {
                return ((StatisticsTreeData) element).getTreeText();
            }
            return element.toString();
        }

        @Override
        public Image getImage(Object element) {
            Image image = null;
            if (element instanceof StatisticsTreeData) {
                StatisticsTreeData data = (StatisticsTreeData) element;
                // Depth 0 is the plan root and always gets the access plan icon; deeper nodes get
                // an icon from their operator type, or none when the type is null.
                if(data.getDepth() == 0) {
                    image = productServices.loadImage("icons/angelus/Explain/AccessPlan.png");
                } else {
                    if(data.getOperatorType() != null) {
                        String type = data.getOperatorType().trim();
                        image = getOperationIcon(type);
                    }
                }
            }
            return image;
        }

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
                // A row is painted with the warning colour only when its data has a non-empty
                // warning message; null and empty messages leave the default background.
                if (data.getData() != null && data.getData().getWarningMessage() != null) {
                    String warnStr = data.getData().getWarningMessage();
                    if (warnStr != null && warnStr.length() > 0) {
                        return ColorFactory.getInstance().getColor("ColorWarning");
                    }
                }
            }
            return null;
        }
    }

    // -------------------------------------------------------------------------------------------

    class ZosExplainContentProvider implements IStructuredContentProvider, ITreeContentProvider {

        private ExplainStatisticsTreeModelZOS model;

        public void inputChanged(final Viewer v, final Object oldInput, final Object newInput) {
            if (oldInput == null || !oldInput.equals(newInput)) {
                model = (ExplainStatisticsTreeModelZOS) newInput;
            }
        }

        @Override
        public Object[] getElements(final Object inputElement) {
            if (inputElement instanceof ExplainStatisticsTreeModelZOS) {
                // z/OS top-level rows come from the model's root list; any other input gives null.
                return ((ExplainStatisticsTreeModelZOS) inputElement).getRootList().toArray();
            }
            return null;
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public Object[] getChildren(Object element) {
            if (element instanceof StatisticsTreeDataZOS) {
                return ((StatisticsTreeDataZOS) element).getChilds().toArray();
            }
            return new Object[0];
        }

        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof StatisticsTreeDataZOS) {
                return !((StatisticsTreeDataZOS) element).isLeaf();
            }
            return false;
        }

        public void dispose() {

        }
    }

    // -------------------------------------------------------------------------------------------

    class ZosLabelProvider extends LabelProvider {

        public ZosLabelProvider() {
            super();
        }

        @Override
        public String getText(Object element) {
            if (element instanceof StatisticsTreeDataZOS) {
                return ((StatisticsTreeDataZOS) element).toString();
            }
            return element.toString();
        }

        @Override
        public Image getImage(Object element) {
            Image image = null;
            if (element instanceof StatisticsTreeDataZOS) {
                // The icon depends only on the node type: 0, 1, 2 and 3 pick their own images,
                // with 2 and 3 being the closed and open folder images the expansion listener in
                // createTreeView swaps, and any other value gets the end icon.
                switch (((StatisticsTreeDataZOS) element).getType()) {
                case 0:
                    image = productServices.loadImage("icons/angelus/Explain/tree_root.gif");
                    break;
                case 1:
                    image = productServices.loadImage("icons/angelus/Explain/tree_won.gif");
                    break;
                case 2:
                    image = productServices.loadImage("icons/angelus/Explain/tree_folder.gif");
                    break;
                case 3:
                    image = productServices.loadImage("icons/angelus/Explain/tree_folder_open.gif");
                    break;
                default:
                    image = productServices.loadImage("icons/angelus/Explain/tree_endicon.gif");
                    break;
                }
            }
            return image;
        }

        public void dispose() {
            super.dispose();
        }
    }

    // -------------------------------------------------------------------------------------------

    class LuwGridLabelProvider extends DSGridTreeLabelProvider {

        /**
         * Separate from the outer field but set the same way, from WorkbenchManager.getInstance().
         */
        private WorkbenchManager productServices = WorkbenchManager.getInstance();
        /**
         * Index of the OPERATIONS column; -1 means not looked up yet, and it is resolved on the
         * first getColumnImage call and cached after that.
         */
        int operationColumnIndex = -1; 
        
        /**
         * Creates a label provider for the given target control.
         *
         * @param target
         *            the control to which this label provider is associated.
         */
        public LuwGridLabelProvider(Control target) {
            super(target);
        }

        public LuwGridLabelProvider(Control target, String preferencePage) {
            super(target, preferencePage);
        }
        
        public LuwGridLabelProvider(Control target, boolean setDef) {
            super(target, setDef);
        }

        @Override
        public Image getColumnImage(final Object element, final int columnIndex) {
            Image image = null;

            // While the target is not a Grid the index stays -1, so no column shows an operator
            // icon.
            if(operationColumnIndex == -1) {
                if(super.target instanceof Grid) {
                    operationColumnIndex = GridUtils.getColumnIndex((Grid)super.target, "OPERATIONS");
                }
            }
            
            // Icons appear only in the OPERATIONS column and only for LUW nodes, using the same
            // depth and operator rules as LuwLabelProvider.
            if (columnIndex == operationColumnIndex && element instanceof StatisticsTreeData) {
                StatisticsTreeData data = (StatisticsTreeData) element;
                if(data.getDepth() == 0) {
                    image = productServices.loadImage("icons/angelus/Explain/AccessPlan.png");
                } else {
                    if(data.getOperatorType() != null) {
                        String type = data.getOperatorType().trim();
                        image = getOperationIcon(type);
                    }
                }
            }
            return image;
        }

        @Override
        public Color getBackground(final Object element, final int columnIndex) {
            // The warning colour covers every cell of a row whose data is an ExplainTreeData
            // flagged as a warning; other rows keep the default background.
            if (element instanceof ExplainTreeData && ((ExplainTreeData) element).isWarning()) {
                return ColorFactory.getInstance().getColor("ColorWarning");
            }
            return null;
        }

        /**
         * The column index is used directly as the position in a List row or in
         * ExplainTreeData.get, so the order of columns added in addGridColumns, hidden ones
         * included, decides which value each column shows; other element types are returned whole.
         */
        protected Object getCellObject(final Object element, final int columnIndex) {
            Object cellObject = element;
            if (cellObject != null) {
                if(element instanceof List) {
                    cellObject = ((List<?>) element).get(columnIndex);
                } else if(element instanceof ExplainTreeData) {
                    cellObject = ((ExplainTreeData) element).get(columnIndex);
                }
            }
            return cellObject;
        }
         
    }

    // -------------------------------------------------------------------------------------------

    class NavigationSelectionListener extends SelectionAdapter {

        /**
         * Both are filled after construction by createGridView; until then the toolbar is null and
         * updateNavigationButtons does nothing.
         */
        ToolBar toolBar = null;
        Control control = null;
        
        public void setToolBar(ToolBar bar) {
            this.toolBar = bar;
        }
        
        public void setControl(Control control) {
            this.control = control;
        }
        
        @Override
        public void widgetSelected(SelectionEvent e) {

            Object obj = e.getSource();
            // Tool items are identified by their tooltip text; a tool item whose tooltip matches
            // none of the four messages is ignored.
            if(obj instanceof ToolItem) {
                ToolItem item = ((ToolItem)obj);
                String toolTip = item.getToolTipText();
                if(toolTip.equals(Messages2.navFirst)) {
                    navigateTo(control, toolBar, NAV_FIRST);
                } else if(toolTip.equals(Messages2.navPrevious)) {
                    navigateTo(control, toolBar, NAV_PREVIOUS);
                } else if(toolTip.equals(Messages2.navNext)) {
                    navigateTo(control, toolBar, NAV_NEXT);
                } else if(toolTip.equals(Messages2.navLast)) {
                    navigateTo(control, toolBar, NAV_LAST);
                }
                
            } else if(obj instanceof Grid) { 
                GridItem[] items = ((Grid)obj).getSelection();
                if(items != null && items.length > 0) {
                    Object data = items[0].getData();
                    if(data instanceof IExplainTreeData) {
                        updateNavigationButtons((Grid)obj, toolBar, (IExplainTreeData)data);
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------

}
