/*
 * Shows an explain-plan result as an expandable grid tree, with a four-button toolbar that steps
 * the selection through plan operations by their order number. A result arrives through receive,
 * which keeps the action and, when the SQL result is present, builds the toolbar and grid as
 * children of this composite. It then loads the model's first root entry as input, expands every
 * row, packs the columns and selects the operation with order 1. Toolbar items and grid rows share
 * one selection adapter: a button press picks an item by order, and any selection enables or
 * disables the buttons against the model's highest order. Label providers map operation names to
 * icons, and the save and plan-text methods hand out the current viewer and model.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainTreeData;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainStatisticsTreeModelTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralEventAdapter;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.ExplainTreeTableContentProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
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

/**
 * Implements ISqlActionTarget so explain actions deliver results through receive, and
 * IExplainResultSaveComposite so the save feature can ask for a title and data. The constructor
 * only sets a layout; the toolbar, viewer and model are created on the first successful result, so
 * every method that touches them checks for null first.
 */
public class TIBEROExplainStatisticsTreeComposite
        extends Composite
        implements ISqlActionTarget, IExplainResultSaveComposite {
    /**
     * Source of the toolbar arrows and the operation icons through getImage;
     * TreeViewerLabelProvider reads this outer field as well.
     */
    private PluginInstance pluginInstance = PluginInstance.getInstance();
    /**
     * Holds the First, Back, Next and Last items at indexes 0 to 3, in that order;
     * updateToolBarTreeTable enables them by those indexes.
     */
    private ToolBar statisticsTreeTableToolBar = null;
    /**
     * Points at the viewer built by the latest updateTree call; it stays null until receive
     * handles a result whose SQL result is present.
     */
    private GridTreeViewer statisticsTreeTableViewer = null;
    /**
     * Supplies getMaxOrder for the Last button and for enabling Next and Last, and getCompareStr
     * for getPlanText. While it is null, the grid's item count is used as the highest order
     * instead.
     */
    private ExplainStatisticsTreeModelTIBERO statisticsTreeModel = null;

    /**
     * The action from the latest matching delivery; its connection key is handed to the grid's
     * mouse handler when the grid is built.
     */
    private ISqlAction action = null;

    /**
     * Modes for selectTreeByOrder; the toolbar adapter passes one of these four values according
     * to which button was pressed.
     */
    private static final int PLAN_ORDER_FIRST = 0;
    private static final int PLAN_ORDER_BACK = 1;
    private static final int PLAN_ORDER_NEXT = 2;
    private static final int PLAN_ORDER_LAST = 3;

    /**
     * Only the parent and style are passed to Composite here; the toolbar and grid are added later
     * by receive and stacked in the layout's single column.
     */
    public TIBEROExplainStatisticsTreeComposite(final Composite parent, final int style) {
        super(parent, style);

        // One column with zero spacing places the toolbar directly above the grid. With
        // marginHeight and marginWidth zeroed, only the 1-pixel top, left and right margins and
        // the 2-pixel bottom margin remain.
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
     * Creates the toolbar first and the grid second in the given parent, so the toolbar is the
     * first child and sits above the grid. One selection adapter is wired to both, letting a
     * button move the grid selection and a grid selection update the buttons.
     */
    private void createTabItemForTreeTable(Composite parent) {

        // The adapter is created before the toolbar because createToolBarTree registers it on
        // every tool item; its toolbar reference is filled in right after the toolbar exists.
        SelectionAdapter selectionAdapter = new TreeToolBarSelectionAdapter();
        statisticsTreeTableToolBar = createToolBarTree(parent, selectionAdapter);
        if (statisticsTreeTableToolBar != null) {
            ((TreeToolBarSelectionAdapter) selectionAdapter).setToolBar(statisticsTreeTableToolBar);
        }

        // MULTI allows several rows to be selected, but navigation and button updates only look at
        // the selection index or the first selected item.
        statisticsTreeTableViewer = new GridTreeViewer(parent,
                SWT.VIRTUAL | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        // The content provider expands the input root into rows; the label provider gives each
        // cell its value through getCellObject and draws icons only in the tree column.
        statisticsTreeTableViewer.setContentProvider(new ExplainTreeTableContentProvider());
        TreeTableLabelProviderTIBERO treeTableLabelProvider = new TreeTableLabelProviderTIBERO(statisticsTreeTableViewer.getControl());
        statisticsTreeTableViewer.setLabelProvider(treeTableLabelProvider);
        Grid grid = statisticsTreeTableViewer.getGrid();
        grid.setRowHeaderVisible(false);
        // Grid row selections reach the same adapter, which then resets the buttons from the newly
        // selected item; setControl gives the adapter the grid that button presses must navigate.
        grid.addSelectionListener(selectionAdapter);
        ((TreeToolBarSelectionAdapter) selectionAdapter).setControl(grid);
        grid.setLinesVisible(false);
        grid.setHeaderVisible(true);
        // Cell selection lets single cells be selected rather than whole rows only.
        grid.setCellSelectionEnabled(true);
        GridData gd_statisticsTreeTable = new GridData(SWT.FILL, SWT.FILL, true, true);
        grid.setLayoutData(gd_statisticsTreeTable);
        grid.addKeyListener(new GridKeyListener());

        // Columns are created only after the viewer is configured; their creation order fixes the
        // column indexes used by the label provider.
        createTreeTableColumns(grid);

        // The viewer is registered with the shared style manager so option-driven styling covers
        // this grid too.
        OptionsInstance optionsInstance = OptionsInstance.getInstance();
        optionsInstance
                .getResourceStyleManager().addViewer(statisticsTreeTableViewer);

        // createTabItemForTreeTable is reached only through updateTree, which receive calls after
        // storing the action, so on that path the handler is attached with the action's connection
        // key.
        if (action != null) {
            grid.addMouseListener(new ObjectGeneralEventAdapter(getShell(), action.getConnectionKey()));
        }

    }

    /**
     * Ten columns in fixed order: ID at 0, ORDER at 1, ROW SOURCE OPERATIONS at 2, the object and
     * partition columns at 3 to 7, and the two predicate columns at 8 and 9. getColumnImage tests
     * for index 2, so reordering these columns needs a matching change there.
     */
    private void createTreeTableColumns(Grid grid) {
        GridColumn gridColumn = new GridColumn(grid, SWT.LEFT);
        gridColumn.setText("ID");
        gridColumn.setVisible(true);
        gridColumn.setWidth(20);

        GridColumn gridColumn1 = new GridColumn(grid, SWT.LEFT);
        gridColumn1.setText("ORDER");
        gridColumn1.setVisible(true);
        gridColumn1.setWidth(20);

        GridColumn gridColumn2 = new GridColumn(grid, SWT.LEFT);
        gridColumn2.setText("ROW SOURCE OPERATIONS");
        gridColumn2.setVisible(true);
        gridColumn2.setWidth(100);
        // Marks this as the tree column, the one that draws the nesting and expand toggles; it is
        // also the column that gets operation icons.
        gridColumn2.setTree(true);

        GridColumn gridColumn3 = new GridColumn(grid, SWT.LEFT);
        gridColumn3.setText("OBJECT_TYPE");
        // Columns 3 to 7 start hidden; the ID, ORDER, operation and predicate columns start
        // visible.
        gridColumn3.setVisible(false);
        gridColumn3.setWidth(20);

        GridColumn gridColumn4 = new GridColumn(grid, SWT.LEFT);
        gridColumn4.setText("OBJECT_OWNER");
        gridColumn4.setVisible(false);
        gridColumn4.setWidth(20);

        GridColumn gridColumn5 = new GridColumn(grid, SWT.LEFT);
        gridColumn5.setText("OBJECT_NAME");
        gridColumn5.setVisible(false);
        gridColumn5.setWidth(20);

        GridColumn gridColumn6 = new GridColumn(grid, SWT.LEFT);
        gridColumn6.setText("PART-START");
        gridColumn6.setVisible(false);
        gridColumn6.setWidth(20);

        GridColumn gridColumn7 = new GridColumn(grid, SWT.LEFT);
        gridColumn7.setText("PART-END");
        gridColumn7.setVisible(false);
        gridColumn7.setWidth(20);

        GridColumn gridColumn8 = new GridColumn(grid, SWT.LEFT);
        gridColumn8.setText("ACCESS PREDICATES");
        gridColumn8.setVisible(true);
        gridColumn8.setWidth(20);

        GridColumn gridColumn9 = new GridColumn(grid, SWT.LEFT);
        gridColumn9.setText("FILTER PREDICATES");
        gridColumn9.setVisible(true);
        gridColumn9.setWidth(20);

        // The column filter, fetched under the grid's key name, is applied only after all ten
        // columns exist. It then listens for mouse-up and key-up on the grid so it sees user
        // changes to the column layout.
        TableGridColumnFilter columnInfo = (org.zendarex.develop.plugin.PluginInstance.getInstance()).getColumnFilter("TiberoExplainTreeGrid", grid);
        columnInfo.apply(grid);
        grid.addListener(SWT.MouseUp, columnInfo);
        grid.addListener(SWT.KeyUp, columnInfo);
        // Move listeners belong to each column, so this loop has to run after column creation; a
        // column added afterwards would not report moves to the filter.
        int columnCount = grid.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            GridColumn column = grid.getColumn(i);
            column.addListener(SWT.Move, columnInfo);
        }
        // resizing on expand / collapse
        Listener listener = new Listener() {
            // Registered below for both Expand and Collapse; the grid is taken from the event's
            // widget rather than the outer variable, and only Grid widgets are repacked.
            public void handleEvent(Event event) {
                if (event.widget instanceof org.eclipse.nebula.widgets.grid.Grid) {
                    org.eclipse.nebula.widgets.grid.Grid g = (org.eclipse.nebula.widgets.grid.Grid) event.widget;
                    GridUtils.packColumns(g, false);
                }
            }
        };
        grid.addListener(SWT.Expand, listener);
        grid.addListener(SWT.Collapse, listener);
        // Font and grid colors are applied last, once all columns exist.
        ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
        ResourceFactory.applyGridColor(grid);

    }

    /**
     * Adds four push items in the fixed order First, Back, Next, Last. updateToolBarTreeTable
     * enables them by index and the adapter tells them apart by tooltip text, so both the order
     * and distinct tooltips must be kept. The toolbar fills the width but not the height, and WRAP
     * lets items flow onto another row.
     */
    private ToolBar createToolBarTree(Composite parent, SelectionListener selectionListener) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.WRAP);
        GridData gdToolBar = new GridData(SWT.FILL, SWT.FILL, true, false);
        toolBar.setLayoutData(gdToolBar);

        ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setImage(pluginInstance.getImage("icons/angelus/Workspace/arrow_first.png"));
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
     * Get file title
     */
    @Override
    public String getSaveTitle() {
        // No title is offered, so the caller gets null.
        return null;
    }

    /**
     * Get save tab item data map
     *
     * @return save data(title - object)
     */
    @Override
    public LinkedHashMap<String, Object> getSaveData() {
        // Never null. With a CTabFolder as first child, keys are tab texts in tab order; a later
        // tab with the same text replaces the earlier control but keeps the first position, as
        // LinkedHashMap does. Otherwise the shown plan tree's viewer is the one entry, under "".
        LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

        // When the children were built by createTabItemForTreeTable, the first child is the
        // toolbar rather than a CTabFolder, so control falls through to the single viewer entry
        // below.
        if (this.getChildren() != null) {
            if (this.getChildren().length > 0) {
                if (this.getChildren()[0] instanceof CTabFolder) {
                    CTabFolder tabForder = (CTabFolder) this.getChildren()[0];
                    for (int i = 0; i < tabForder.getItemCount(); i++) {
                        CTabItem tabItem = tabForder.getItem(i);
                        if (tabItem != null) {
                            // Tabs with null text, no control, or a disposed control are skipped,
                            // so a disposed control never appears in the save data.
                            if (tabItem.getText() != null && tabItem.getControl() != null && tabItem.getControl().isDisposed() == false) {
                                saveData.put(tabItem.getText(), tabItem.getControl());
                            }
                        }
                    }
                    // Returning here keeps the viewer entry out of a map that already lists the
                    // tab controls.
                    return saveData;
                }
            }
        }

        if (statisticsTreeTableViewer != null) {
            saveData.put("", statisticsTreeTableViewer);
        }

        return saveData;
    }

    /**
     * get table text source
     *
     * @return
     */
    public String getPlanText() {
        // Returns null until a result has produced a model; after that, the model's compare
        // string.
        String rtn = null;
        if (statisticsTreeModel != null) {
            rtn = statisticsTreeModel.getCompareStr();
        }
        return rtn;
    }

    /**
     * Received Result Data
     *
     * @param action
     * @param object
     */
    @Override
    public void receive(ISqlAction action, Object object) {
        // Any other action type or payload is ignored, and the tree already on screen stays as it
        // is.
        if (action instanceof ExplainSqlActionTIBERO) {
            if (object instanceof ExplainSqlResultTIBERO) {
                ExplainSqlResultTIBERO explainResult = (ExplainSqlResultTIBERO) object;

                SqlResult result = explainResult.getResult();
                // Stored before updateTree so the grid built there gets a mouse handler with this
                // action's connection key. It is kept even when the SQL result turns out to be
                // null.
                this.action = action;

                // A null SqlResult means nothing is built and the model field keeps its previous
                // value.
                if (result != null) { // SQL Result Success
                    ExplainStatisticsTreeModelTIBERO treeModel = updateTree(this, explainResult);
                    // updateTree has already stored the model; this assignment repeats it with the
                    // returned value.
                    if (treeModel != null) {
                        this.statisticsTreeModel = treeModel;
                    }
                }
            }
        }
    }

    /**
     * @param parent
     * @param explainResult
     * @return ExplainStatisticsTreeModelTIBERO
     */
    private ExplainStatisticsTreeModelTIBERO updateTree(Composite parent, ExplainSqlResultTIBERO explainResult) {
        // Each call adds a new toolbar and viewer to this composite and repoints the fields at
        // them.
        createTabItemForTreeTable(this);// statisticsTreeTable

        // The model is keyed by the statement id, and setData fills it from the whole result
        // before the viewer reads the root list.
        ExplainStatisticsTreeModelTIBERO treeModel = new ExplainStatisticsTreeModelTIBERO(explainResult.getStatementId());
        if (treeModel != null) {
            treeModel.setData(explainResult);
            this.statisticsTreeModel = treeModel;

            if (statisticsTreeTableViewer != null) {
                // Only the first root entry becomes the input, so the root list must hold at least
                // one element; List.get(0) throws on an empty list.
                List rows = treeModel.getRootList();
                statisticsTreeTableViewer.setInput(rows.get(0));
                // Rows are expanded before packing so column widths also cover nested rows; the
                // second refresh redraws with the packed widths.
                statisticsTreeTableViewer.expandAll();
                statisticsTreeTableViewer.refresh();

                GridUtils.packColumns(statisticsTreeTableViewer.getGrid(), false);
                statisticsTreeTableViewer.refresh();

                // Starts on the operation with order 1. If that operation exists, First and Back
                // end up disabled, while Next and Last stay enabled whenever the highest order is
                // above 1.
                selectTreeByOrder(statisticsTreeTableViewer.getControl(), statisticsTreeTableToolBar, PLAN_ORDER_FIRST);
            }
        }

        return treeModel;
    }

    /**
     * Finds the index of the item whose plan order equals the given order.
     *
     * @param src
     * @param order
     * @param isReverse
     * @return item index, or -1 if no item has the given order
     */
    private int getItemIndexByOrder(Control src, int order, boolean isReverse) {
        // Result stays -1 unless some item's order equals the requested one exactly.
        int rtn = -1;
        int nOrder = (isReverse == true ? -1 : 9999999);

        // For a Grid, the loop runs over the grid's getItemCount range, and items whose data is
        // not IExplainTreeData are passed over. Example: items with orders 3, 1, 2 and a requested
        // order of 2 give index 2; a requested order of 7 gives -1.
        if (src instanceof Grid) {
            Grid grid = (Grid) src;
            int itemCnt = grid.getItemCount();
            for (int i = 0; i < itemCnt; i++) {
                GridItem item = grid.getItem(i);

                Object obj = item.getData();
                if (obj instanceof IExplainTreeData) {
                    final int itemOrder = ((IExplainTreeData) obj).getOrder();
                    // The first exact match ends the scan, so when two items share an order the
                    // lower index is returned.
                    if (itemOrder == order) {
                        rtn = i;
                        break;
                    } else {
                        if (isReverse == true) {
                            if (itemOrder < order && itemOrder > nOrder) {
                                nOrder = itemOrder;
                            }
                        } else {
                            if (itemOrder > order && itemOrder < nOrder) {
                                nOrder = itemOrder;
                            }
                        }
                    }
                }
            }
        } else if (src instanceof Tree) {
            Tree tree = (Tree) src;
            int itemCnt = tree.getItemCount();
            for (int i = 0; i < itemCnt; i++) {
                TreeItem item = tree.getItem(i);

                Object obj = item.getData();
                if (obj instanceof IExplainTreeData) {
                    final int itemOrder = ((IExplainTreeData) obj).getOrder();
                    if (itemOrder == order) {
                        rtn = i;
                        break;
                    } else {
                        if (isReverse == true) {
                            if (itemOrder < order && itemOrder > nOrder) {
                                nOrder = itemOrder;
                            }
                        } else {
                            if (itemOrder > order && itemOrder < nOrder) {
                                nOrder = itemOrder;
                            }
                        }
                    }
                }
            }
        }
        // The index is in the control's own item numbering, which is what selectTreeByOrder passes
        // to setSelection and getItem.
        return rtn;
    }

    /**
     * Select Tree Operation
     *
     * @param src
     * @param toolBar
     * @param type
     */
    private void selectTreeByOrder(Control src, ToolBar toolBar, int type) {
        // Stays -1, meaning no change, when the target order is absent, when the source is not a
        // Grid (except for First), or when the type matches no case.
        int selectedIndex = -1;

        switch (type) {
            // First always looks for order 1, whatever is currently selected.
            case PLAN_ORDER_FIRST:
                selectedIndex = getItemIndexByOrder(src, 1, true);
                break;
            case PLAN_ORDER_BACK:
                // Back and Next start from the grid's current selection index. Without a
                // selection, the item at index 2 is the starting point, which requires the grid to
                // hold at least three items.
                if (src instanceof Grid) {
                    Grid grid = (Grid) src;
                    int selectIndex = grid.getSelectionIndex();
                    if (selectIndex < 0) {
                        selectIndex = 2;
                    }
                    GridItem item = grid.getItem(selectIndex);

                    Object obj = item.getData();
                    if (obj instanceof IExplainTreeData) {
                        // Back targets the current order minus one: from order 4 it looks for 3.
                        // If no item has order 3, nothing is selected and the buttons keep their
                        // state.
                        final int selectedOrder = ((IExplainTreeData) obj).getOrder() - 1;
                        selectedIndex = getItemIndexByOrder(src, selectedOrder, true);
                    }
                }
                break;
            case PLAN_ORDER_NEXT:
                if (src instanceof Grid) {
                    Grid grid = (Grid) src;
                    int selectIndex = grid.getSelectionIndex();
                    if (selectIndex < 0) {
                        selectIndex = 2;
                    }
                    GridItem item = grid.getItem(selectIndex);

                    Object obj = item.getData();
                    if (obj instanceof IExplainTreeData) {
                        // Next targets the current order plus one: from order 4 it looks for 5,
                        // with the same exact-match rule.
                        final int selectedOrder = ((IExplainTreeData) obj).getOrder() + 1;
                        selectedIndex = getItemIndexByOrder(src, selectedOrder, false);
                    }
                }
                break;
            case PLAN_ORDER_LAST:
                if (src instanceof Grid) {
                    Grid grid = (Grid) src;
                    // Last targets the model's highest order, or the grid's item count when no
                    // model exists yet; with a highest order of 6, it selects the item whose order
                    // is 6.
                    final int LAST_ORDER = (statisticsTreeModel != null ? statisticsTreeModel.getMaxOrder() : grid.getItemCount());
                    selectedIndex = getItemIndexByOrder(src, LAST_ORDER, false);
                }
                break;
        }

        // Only a Grid source has its selection changed; for any other control the computed index
        // is not used.
        if (selectedIndex >= 0) {
            IExplainTreeData selectedTreeData = null;
            if (src instanceof Grid) {
                Grid grid = (Grid) src;
                grid.setSelection(selectedIndex);
                // The synthetic Selection event lets the toolbar adapter and any listener added
                // through addSelectionListener react as if the user had clicked the row.
                grid.notifyListeners(SWT.Selection, new Event());

                GridItem item = grid.getItem(selectedIndex);
                // The focus item is set before showItem, so the grid scrolls to the newly selected
                // row.
                grid.setFocusItem(item);

                Object obj = item.getData();
                if (obj instanceof IExplainTreeData) {
                    selectedTreeData = ((IExplainTreeData) obj);
                }

                grid.showItem(grid.getFocusItem());
                // Button states come from the target row's data and are left unchanged when that
                // data is not IExplainTreeData.
                updateToolBarTreeTable(grid, toolBar, selectedTreeData);
            }
        }
    }

    /**
     * <pre>
     *    Update Tree ToolBar Item
     * </pre>
     *
     * @param grid
     * @param toolBar
     * @param selectedTreeData
     */
    private void updateToolBarTreeTable(Grid grid, ToolBar toolBar, IExplainTreeData selectedTreeData) {
        // Without row data or a toolbar there is nothing to compare, so the buttons keep their
        // current state.
        if (selectedTreeData == null || toolBar == null) {
            return;
        } else {
            // Example with a highest order of 5: at order 1, First and Back are off and Next and
            // Last are on; at order 3, all four are on; at order 5, First and Back are on and Next
            // and Last are off.
            final int LAST_ORDER = (statisticsTreeModel != null ? statisticsTreeModel.getMaxOrder() : grid.getItemCount());
            toolBar.getItem(0).setEnabled(selectedTreeData.getOrder() > 1); // <<<First
            toolBar.getItem(1).setEnabled(selectedTreeData.getOrder() > 1); // <<<Back
            toolBar.getItem(2).setEnabled(selectedTreeData.getOrder() < LAST_ORDER); // Next>>>
            toolBar.getItem(3).setEnabled(selectedTreeData.getOrder() < LAST_ORDER); // Last>>>
        }
    }

    /******************************************************************************************************************
     *
     * Inner Class - Implement
     *
     ******************************************************************************************************************/
    /**
     * @see org.eclipse.jface.viewers.LabelProvider
     * @see org.eclipse.jface.viewers.IColorProvider
     */
    class TreeViewerLabelProvider
            extends LabelProvider
            implements IColorProvider {
        /**
         * Label provider for a single-column tree: text comes from ExplainTreeData's tree text,
         * and icons use the same operation mapping as TreeTableLabelProviderTIBERO.getColumnImage.
         */
        public TreeViewerLabelProvider() {
        }

        @Override
        public String getText(Object element) {
            if (element instanceof ExplainTreeData) {
                return ((ExplainTreeData) element).getTreeText();
            } else {
                // Any other element is shown through toString, so the element must not be null.
                return element.toString();
            }
        }

        @Override
        public Image getImage(Object element) {
            // A null image means no icon is shown; the "no icon" branches and any unmatched
            // operation name end with null.
            Image image = null;

            if (element instanceof ExplainTreeData) {
                ExplainTreeData treeData = (ExplainTreeData) element;
                // An id of -1 gets the access-plan icon before the operation name is looked at.
                if (treeData.getId() == -1) {
                    image = pluginInstance.getImage("icons/angelus/Explain/AccessPlan.png");
                } else if (treeData.getOperation() != null) {
                    String operation = treeData.getOperation();
                    // Branches are tested top to bottom and the first match decides. The contains
                    // tests below therefore catch any operation text holding that word that no
                    // earlier branch matched.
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
                    } else if (operation.equals("GROUP BY")) {
                        image = pluginInstance.getImage("icons/angelus/Explain/GroupBy.png");
                    } else if (operation.equals("BITMAP INDEX")) {
                        image = pluginInstance.getImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
                    } else if (operation.equals("REMOTE")) {
                        image = pluginInstance.getImage("icons/angelus/Explain/RemoteQuery.png");
                    } else if (operation.contains("TEMP")) {
                        image = pluginInstance.getImage("icons/angelus/Explain/TemporaryTableConstruction.png");
                    } else if (operation.equals("TRANSPOSE")) {
                        image = pluginInstance.getImage("icons/angelus/Explain/GenerateRow.png");
                    } else if (operation.equals("CUBE")) {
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
                    } else if (operation.contains("ITERATOR")) {
                        image = pluginInstance.getImage("icons/angelus/Explain/PXIterator.png");
                    }
                }
            }
            return image;
        }

        /**
         * Null colors leave the viewer's default foreground and background in place.
         */
        public Color getForeground(Object element) {
            return null;
        }

        public Color getBackground(Object element) {
            return null;
        }
    }

    /**
     * @see org.zendarex.develop.plugin.nebula.grid.providers.DSGridTreeLabelProvider
     */
    class TreeTableLabelProviderTIBERO extends DSGridTreeLabelProvider {
        /**
         * Its own lookup of the same PluginInstance singleton, used for the icons below.
         */
        private PluginInstance pluginInstance = PluginInstance.getInstance();

        public TreeTableLabelProviderTIBERO(Control target) {
            super(target);
        }

        public TreeTableLabelProviderTIBERO(Control target, String timestampFormat) {
            super(target, timestampFormat);
        }

        public TreeTableLabelProviderTIBERO(Control target, boolean isRemoveNewLine) {
            super(target, isRemoveNewLine);
        }

        /**
         * Only column 2, the ROW SOURCE OPERATIONS tree column, gets icons; every other column
         * returns null. The mapping repeats TreeViewerLabelProvider.getImage, so an icon change
         * has to be made in both places.
         */
        public Image getColumnImage(Object element, int index) {
            Image image = null;
            if (index == 2) {
                if (element instanceof ExplainTreeData) {
                    ExplainTreeData treeData = (ExplainTreeData) element;
                    if (treeData.getId() == -1) {
                        image = pluginInstance.getImage("icons/angelus/Explain/AccessPlan.png");
                    } else if (treeData.getOperation() != null) {
                        String operation = treeData.getOperation();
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
                        } else if (operation.equals("GROUP BY")) {
                            image = pluginInstance.getImage("icons/angelus/Explain/GroupBy.png");
                        } else if (operation.equals("BITMAP INDEX")) {
                            image = pluginInstance.getImage("icons/angelus/Explain/DynamicBitmapIndexANDing.png");
                        } else if (operation.equals("REMOTE")) {
                            image = pluginInstance.getImage("icons/angelus/Explain/RemoteQuery.png");
                        } else if (operation.contains("TEMP")) {
                            image = pluginInstance.getImage("icons/angelus/Explain/TemporaryTableConstruction.png");
                        } else if (operation.equals("TRANSPOSE")) {
                            image = pluginInstance.getImage("icons/angelus/Explain/GenerateRow.png");
                        } else if (operation.equals("CUBE")) {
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
                        } else if (operation.contains("ITERATOR")) {
                            image = pluginInstance.getImage("icons/angelus/Explain/PXIterator.png");
                        }
                    }
                }
            }
            return image;
        }

        /**
         * Returning null keeps the grid's default cell background for every column.
         */
        public Color getBackground(Object element, int index) {
            return null;
        }

        /**
         * Picks the value shown in one cell: a List row gives its element at the column index, and
         * an ExplainTreeData row gives its get(index). Any other element is returned unchanged,
         * and so is null.
         */
        protected Object getCellObject(Object element, int index) {
            Object rtn = element;

            if (rtn != null) {
                if (element instanceof List) {
                    rtn = ((List) element).get(index);
                } else if (element instanceof ExplainTreeData) {
                    rtn = ((ExplainTreeData) element).get(index);
                }
            }
            return rtn;
        }
    }

    /**
     * Tree SelectionListener
     *
     * @see org.eclipse.swt.events.SelectionAdapter
     */
    class TreeToolBarSelectionAdapter extends SelectionAdapter {
        /**
         * Both fields are set by createTabItemForTreeTable. Until then a button press navigates a
         * null control, and selectTreeByOrder does nothing with it.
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
            // The source tells a button press from a grid row selection, since this one adapter is
            // registered on both.
            Object source = e.getSource();
            if (source instanceof ToolItem) {
                // Buttons are identified by tooltip text, compared against the same NLS constants
                // createToolBarTree assigned.
                final String toolTip = ((ToolItem) source).getToolTipText();

                if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_FIRST)) {
                    selectTreeByOrder(control, toolBar, PLAN_ORDER_FIRST);
                } else if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_BACK)) {
                    selectTreeByOrder(control, toolBar, PLAN_ORDER_BACK);
                } else if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_NEXT)) {
                    selectTreeByOrder(control, toolBar, PLAN_ORDER_NEXT);
                } else if (toolTip.equals(NLS_Constants.TOOLTIP_PLAN_OPERATION_LAST)) {
                    selectTreeByOrder(control, toolBar, PLAN_ORDER_LAST);
                }
            } else if (source instanceof Grid) {
                // With several rows selected, only the first one decides the button states.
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

    /******************************************************************************************************************
     *
     * Process Method
     *
     ******************************************************************************************************************/
    /**
     * Refreshes the statistics tree viewer.
     *
     * @param selectedOwner
     * @param selectedName
     */
    public void selectObjectOwnerName(String selectedOwner, String selectedName) {
        // The only lasting effect is a viewer refresh, which runs the label and color providers
        // again; before the first result there is no viewer and nothing happens.
        ThemeManager themeMgr = ThemeManager.getInstance();
        themeMgr.getGridTableViewerFocusRowColor();
        if (statisticsTreeTableViewer != null) {
            statisticsTreeTableViewer.getInput();

            statisticsTreeTableViewer.refresh();
        }
    }

    /**
     * Add Selection listener
     *
     * @param listener
     */
    public void addSelectionListener(SelectionListener listener) {
        // The listener is attached to the current grid only. Before the first result nothing is
        // attached, and a grid built for a later result does not receive it.
        if (statisticsTreeTableViewer != null) {
            if (statisticsTreeTableViewer.getGrid() != null) {
                try {
                    // Removing first keeps the same listener from being registered twice when this
                    // is called repeatedly; exceptions from either call are swallowed.
                    statisticsTreeTableViewer.getGrid().removeSelectionListener(listener);
                } catch (Exception e) {
                    // ignore
                }
                try {
                    statisticsTreeTableViewer.getGrid().addSelectionListener(listener);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Remove Selection listener
     *
     * @param listener
     */
    public void removeSelectionListener(SelectionListener listener) {
        // Does nothing before a grid exists, and affects only the grid the viewer currently holds.
        if (statisticsTreeTableViewer != null) {
            if (statisticsTreeTableViewer.getGrid() != null) {
                try {
                    statisticsTreeTableViewer.getGrid().removeSelectionListener(listener);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
