/*
 * Builds a monitor panel with a filter bar above a horizontal sash that holds a result grid and a
 * row-detail pane. A SnapshotObjectModel supplies the action and its SQL result. setModel rebuilds
 * the filter controls only when it gets a different model object, then copies the action's
 * parameters into the filter and sets the result as the grid input. Enter in a filter field, or
 * releasing the mouse on the Go button, copies the filter and fetch values into the action, makes
 * this composite its target and dispatches it; receive then stores a non-empty result and calls
 * setModel again. Right-clicking a selected row opens the model's navigation popup, whose items
 * run actions created reflectively.
 */
package org.zendarex.angelus.product.functions.monitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoObjectBrowserAction;
import org.zendarex.angelus.product.common.filter.SnapshotFilterComposite;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.actions.ShowRowDetailAction;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.actions.UpdateDbCgfAction;
import org.zendarex.angelus.product.functions.monitor.actions.UpdateDbmCgfAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterItem;
import org.zendarex.angelus.product.functions.monitor.dialog.UpdateDbCgfDialog;
import org.zendarex.angelus.product.functions.monitor.dialog.UpdateDbmCgfDialog;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.views.IObjectBrowserSubComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.RowDetailComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SnapshotObjectComposite extends Composite implements IObjectBrowserSubComposite, // 
        ISqlActionTarget, ILinkSelection {

    private PluginInstance pluginInstance = PluginInstance.getInstance();

    /**
     * Set through setModel. The Go button, receive and every popup handler read it, so it must be
     * set before any of them run.
     */
    private SnapshotObjectModel model = null;

    private SnapshotFilterComposite filterComposite = null;

    private GridTableViewer viewer = null;

    /**
     * Created in setGridHeader the first time the grid gets input. It is null until then, which is
     * why doPostSetInput checks it.
     */
    private TableGridColumnFilter columnInfo = null;

    /**
     * Lets inner and anonymous listeners pass this composite as a shell owner, dialog parent or
     * filter link.
     */
    private SnapshotObjectComposite self = null;

    /**
     * Right-hand sash pane. It listens to grid selection and is shown or hidden by the row-detail
     * popup action.
     */
    private RowDetailComposite rowDetailComposite = null;

    public SnapshotObjectComposite(Composite parent, int style) {
        super(parent, style);
        self = this;

        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 2;
        gridLayout.marginBottom = 1;
        gridLayout.marginLeft = 1;
        gridLayout.marginRight = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;

        this.setLayout(gridLayout);
        this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // The title-background colour fills the 2px top margin and the 1px side and bottom
        // margins, so it frames the inner content.
        Color color = this.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
        if (color != null) {
            this.setBackground(color);
        }

        createCompositeControl(this);
    }

    /**
     * Builds the inner composite: the filter bar takes natural height, and the sash below it grows
     * to fill the rest.
     */
    private void createCompositeControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;

        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        filterComposite = new SnapshotFilterComposite(composite, SWT.NONE);
        filterComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        SashForm sash = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
        sash.setLayout(new GridLayout(2, false));
        sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // Viewer
        viewer = this.createObjectViewer(sash);
        // Content Provider
        viewer.setContentProvider(new ObjectGridContentProvider());
        // Label Provider
        viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid(),
                (String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));

        // Handles right-click popups on grid rows. The left button is handled by the grid's own
        // selection.
        viewer.getGrid().addMouseListener(new GridViewerMouseListener());

        rowDetailComposite = new RowDetailComposite(sash,SWT.NONE);

        // 그리드 선택시에 RowDetailInfomation 을 자동으로 display 처리하도록 한다. 
        viewer.getGrid().addSelectionListener(rowDetailComposite);

        // The grid gets 70% of the sash width and the row-detail pane 30%.
        sash.setWeights(new int[] { 70, 30 });

        // One listener instance serves both buttons; its mouseUp tells them apart by comparing the
        // event source.
        MouseListener mouseListener = new FilterCompositeMouseListener();
        filterComposite.getGoBtn().addMouseListener(mouseListener);
        filterComposite.getSaveBtn().addMouseListener(mouseListener);
    }

    public SnapshotFilterComposite getFilterComposite() {
        return filterComposite;
    }

    public GridTableViewer getViewer() {
        return viewer;
    }

    /**
     * Passing the same model object again, as receive does, skips rebuilding the label provider
     * and filter controls and only refreshes the filter values and grid input.
     */
    public void setModel(SnapshotObjectModel model) {

        if (this.model != model) {
            this.model = model;

            // The label provider is told the database kind of the model's connection. If no
            // connection info is found, the provider keeps its previous setting.
            ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(
                    model.getConnectionKey());
            if (connInfo != null) {

                IBaseLabelProvider baseProvider = viewer.getLabelProvider();
                if (baseProvider instanceof DSGridTableLabelProvider) {
                    ((DSGridTableLabelProvider)baseProvider).setKindOfDB(connInfo.getKindOfDB());
                }
            }

            // Filter UI 컴포넌트 생성
            SnapshotFilterItem filterItem = model.getObjectFilterInfo();
            // With a filter definition, a key listener is attached so Enter in a filter field runs
            // the query, and the combo list is filled from the action.
            if (filterItem != null) {

                FilterCompositeKeyListener filterCompositeKeyListener =
                        new FilterCompositeKeyListener();
                filterComposite.setFilterItem(filterItem, filterCompositeKeyListener);
                filterComposite.addFilterComboList(model.getAction());
            } else {
                // Without a filter definition, setFilterItem gets null and no key listener.
                filterComposite.setFilterItem(filterItem, null);
            }
        }

        // Runs on every call, so values written into the action's parameter map by the Go button
        // reappear in the filter after each refresh.
        filterComposite.setFilterValues(model.getAction().getParameterMap());
        // The content provider creates columns only when the previous input was null. Later
        // results therefore reuse the columns made for the first one.
        viewer.setInput(model.getResult());
        this.doPostSetInput();
    }

    public SnapshotObjectModel getModel() {
        return model;
    }

    /**
     * Sizes the columns through the column filter after new input. It does nothing until
     * setGridHeader has created the filter.
     */
    public void doPostSetInput() {

        if (columnInfo != null) {
            columnInfo.pack(viewer.getGrid());
        }
    }

    private GridTableViewer createObjectViewer(Composite parent) {

        GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER | SWT.FULL_SELECTION);
        // Registers the viewer with the style manager, alongside the grid colours applied below.
        OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);

        Grid grid = viewer.getGrid();
        grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);
        // Attaches the shared admin grid key handling to this grid.
        grid.addKeyListener(new AdminGridKeyListener());

        ResourceFactory.applyGridColor(grid);

        return viewer;
    }

    /**
     * Adds one left-aligned, movable column per header name, then attaches column-filter,
     * header-click and column-move handling. It is called only from the content provider when the
     * grid first gets input.
     */
    private void setGridHeader(final Grid grid, String[] header) {

        for (int i = 0; i < header.length; i++) {

            GridColumn column = new GridColumn(grid, SWT.LEFT);
            column.setText(header[i]);

            column.setMoveable(true);

            column.setHeaderRenderer(new DSGridHeaderRenderer());
            column.setCellRenderer(new DSGridCellRenderer());
        }

        // ColumnFilter 생성
        this.columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(model
                .getConnectionKey()
                + model.getId(), grid);
        columnInfo.apply(grid);

        // The column filter also reacts to key releases on the grid.
        grid.addListener(SWT.KeyUp, columnInfo);

        // 그리드 헤더 클릭이벤트에 "선택"과 "컬럼필터"에 대한 기능을 추가한다.
        GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false,
                columnInfo);
        grid.addListener(SWT.MouseUp, listener);
        grid.addListener(SWT.MouseDown, listener);
        // Move listeners go only on the columns that exist now, so columns must be created before
        // this loop.
        GridColumn[] columns = grid.getColumns();
        for (int i = 0; i < columns.length; i++) {
            columns[i].addListener(SWT.Move, columnInfo);
        }
    }

    public boolean setFocus() {
        return this.viewer.getControl().setFocus();
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Acts only when a SnapshotSqlAction delivers a non-null SqlResult. An error opens a dialog
     * and leaves the model untouched. A null or zero-row result also leaves the grid unchanged.
     * The status and error messages are cleared in every handled case.
     */
    public void receive(final ISqlAction action, final Object object) {
        if (object != null && action instanceof SnapshotSqlAction && object instanceof SqlResult) {

            SqlResult result = (SqlResult)object;
            if (result.getException() != null) {
                MessageDialog.openError(self.getShell(), NLS_Constants.LABEL_Error,
                        NLS_Constants.MESSAGE_Not_Received_Snapshot, result.getException());
            } else {
                if (result.getRows() != null && result.getRows().size() > 0) {
                    // The model is the same object already shown, so setModel only refreshes the
                    // filter values and grid input.
                    model.setAction((SnapshotSqlAction)action);
                    model.setResult(result);
                    setModel(model);
                }
            }

            PluginInstance.getInstance().setMessage("");
            PluginInstance.getInstance().setErrorMessage("");
        }
    }

    public void linkSelection(SelectionEvent event) {
        throw new Error("Unresolved compilation problem: \n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n");
    }

    /**
     * Does nothing while Go is disabled. Otherwise it updates the model's current action in place
     * and dispatches it, and the result comes back through receive.
     */
    public void eventProcessGoButton() {
        if (filterComposite.getGoBtn().getEnabled() ) {

            SnapshotSqlAction action = model.getAction();
            // This is the action's own map, so filter values written here stay on the action and
            // are read back in setModel.
            HashMap paramMap = action.getParameterMap();

            // 1. Filter Item 정보를 Action 의 Parameter 정보로 변환한다.
            filterComposite.addFilterParameters(paramMap);

            // 2. Fetch 정보를 Action 정보로 변환한다.
            // 2.1 Fetch Row 수 정보를 처리한다.
            if (filterComposite.getFetchFirst() != null
                    && filterComposite.getFetchFirst().getVisible()) {
                String strFetchCount = filterComposite.getFetchFirst().getText();
                // "ALL", in any letter case, sets a row count of 0. Any other text is parsed, so
                // "100" gives 100, and non-numeric text throws NumberFormatException out of this
                // method.
                if (strFetchCount.equalsIgnoreCase("ALL")) {
                    action.setRowCnt(0);

                } else {
                    action.setRowCnt(Integer.parseInt(strFetchCount));
                }
            }

            // 3. Action Handler 를 설정한다.
            action.setTarget(this);

            try {
                // Dispatch failures are printed and swallowed, and the grid keeps its current
                // contents.
                ThreadDispatcher.async(action, "SnapshotDataRefresh");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void eventProcessSaveButton() {
        throw new Error("Unresolved compilation problem: \n\tThe constructor SaveToExcel(String, String, String, ArrayList) is undefined\n");
    }

    /**
     * Feeds ISqlResult rows to the grid and creates the columns from the result's column names the
     * first time input arrives.
     */
    private class ObjectGridContentProvider implements IStructuredContentProvider,
        IPropertyChangeListener {

        private StructuredViewer viewer;
        public ObjectGridContentProvider() {
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {

            // Keeps the first viewer it is attached to; later calls do not replace it.
            if (viewer == null) {
                this.viewer = (StructuredViewer)v;
            }

            if (oldInput != newInput) {
                // Columns are created only on the change from no input to a result, never on later
                // input changes.
                if (oldInput == null) {

                    ISqlResult result = (ISqlResult)newInput;
                    setGridHeader((Grid)viewer.getControl(), result.getColumnsArray());
                }
            }
        }

        public void dispose() {
            this.viewer = null;
        }

        /**
         * Each row object in the result becomes one grid element, in list order.
         */
        public Object[] getElements(Object parent) {
            ISqlResult result = (ISqlResult)parent;
            List rows = result.getRows();
            return rows.toArray();
        }

        public void propertyChange(PropertyChangeEvent event) {

        }
    }

    /**
     * On each right-click it stores the clicked grid in the grid field and builds the navigation
     * popup. The menu handlers below read that field, so they rely on a right-click having
     * happened first.
     */
    private class GridViewerMouseListener extends MouseAdapter {
        Grid grid = null;

        public GridViewerMouseListener() {

        }

        private SelectionListener listener = new SelectionListener() {

            // For each parameter item, it finds the first column whose header matches the item's
            // name (ignoring case), takes that column's text from the first selected row, and
            // stores it under the item's property. It also builds a label such as "Navigated From
            // <A>Locks</A> : APPL_ID=12, AGENT=3" and adds the selected row data and a link back
            // to this composite.
            private void makeFilterPopupParamMap(HashMap parameterMap, PopupItem popupItem) {

                GridColumn[] columns = grid.getColumns();
                GridItem[] item = grid.getSelection();
                StringBuffer filterInfo = new StringBuffer(
                        "Navigated From <A>");
                filterInfo.append(model.getAction().getText());
                filterInfo.append("</A> : ");

                boolean isFirst = true;

                List params = popupItem.getParamItems();
                Iterator paramIter = params.iterator();
                while (paramIter.hasNext()) {
                    ParamItem paramItem = (ParamItem)paramIter.next();
                    String name = paramItem.getName();
                    String property = paramItem.getProperty();

                    String value = null;
                    for (int i = 0; i < columns.length; i++) {
                        if (columns[i].getText().equalsIgnoreCase(name)) {
                            value = item[0].getText(i);

                            if (!isFirst) {
                                filterInfo.append(", ");
                            } else {
                                isFirst = false;
                            }
                            filterInfo.append(name + "=");
                            // The value is trimmed only in the label; the map receives the
                            // untrimmed cell text.
                            filterInfo.append(value.trim());

                            break;
                        }
                    }
                    // A parameter whose name matches no column header adds nothing to the map or
                    // the label.
                    if (value != null) {
                        parameterMap.put(property, value);
                    }
                }

                // 팝업 메뉴 처리시 사용자가 선택한 Grid 항목 개체를 Parameter Map에 설정한다.
                // 팭업 메뉴에서는 Data의 선택된 row의 Value을 Get하기 위한 유일한 개체가 된다. 
                parameterMap.put("__DATA__", item[0].getData());

                parameterMap.put("__FILTER_LABEL__", filterInfo.toString());
                parameterMap.put("__FILTER_LINK__", self);
            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }

            // The menu item's data is a PopupItem that names an action class. That class is
            // instantiated through its public no-argument constructor, and its type picks the
            // handler. The first matching instanceof wins, and any other type does nothing. Lookup
            // or instantiation failures are printed and swallowed.
            public void widgetSelected(SelectionEvent e) {

                if (e.getSource() instanceof MenuItem) {

                    MenuItem menuItem = (MenuItem)e.getSource();
                    PopupItem popupItem = (PopupItem)menuItem.getData();
                    String actionClass = popupItem.getAction();

                    if (actionClass != null && actionClass.length() > 0) {

                        // 팝업 메뉴 아이탬에 등록된 Action 클래스의 개체를 생성하여 Action Handler 처리한다.
                        try {
                            Class clsModel = Class.forName(actionClass);
                            Object actionObject = clsModel.newInstance();

                            if (actionObject instanceof SnapshotSqlAction) {

                                snapshotSqlAction(popupItem, actionObject);

                            } else if (actionObject instanceof UpdateDbmCgfAction) {

                                // 팝업 메뉴 아이탬에 "DBM 구성 갱신" 명령을 수행한다.
                                updateDbmCfgAction(popupItem, actionObject);

                            } else if (actionObject instanceof UpdateDbCgfAction) {

                                // 팝업 메뉴 아이탬에 "DB 구성 갱신" 명령을 수행한다.
                                updateDbCfgAction(popupItem, actionObject);

                            } else if (actionObject instanceof GotoObjectBrowserAction) {

                                gotoCatalogAction(popupItem, actionObject);

                            } else if (actionObject instanceof ShowRowDetailAction) {

                                showRowDetailAction(popupItem, actionObject);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                    }
                }
            }

            // A new GotoObjectBrowserAction is built here; the reflectively created instance only
            // chose this branch. It runs with the popup item's id and the selected row's
            // parameters.
            private void gotoCatalogAction(PopupItem popupItem, Object actionObject) {

                GotoObjectBrowserAction action = new GotoObjectBrowserAction();
                action.setConnectionKey(model.getConnectionKey());
                HashMap parameterMap = action.getParamMap();

                getSelectedObjectParamMap(parameterMap, popupItem);

                action.setMenuId(popupItem.getId());
                action.setParamMap(parameterMap);

                action.run();
            }

            // Uses the same column matching as makeFilterPopupParamMap but adds only the matched
            // values and the selected row data, with no label or link.
            private void getSelectedObjectParamMap(HashMap parameterMap, PopupItem popupItem) {

                GridColumn[] columns = grid.getColumns();
                GridItem[] item = grid.getSelection();

                List params = popupItem.getParamItems();
                Iterator paramIter = params.iterator();
                while (paramIter.hasNext()) {
                    ParamItem paramItem = (ParamItem)paramIter.next();
                    String name = paramItem.getName();
                    String property = paramItem.getProperty();

                    String value = null;
                    for (int i = 0; i < columns.length; i++) {
                        if (columns[i].getText().equalsIgnoreCase(name)) {
                            value = item[0].getText(i);
                            break;
                        }
                    }
                    if (value != null) {
                        parameterMap.put(property, value);
                    }
                }

                // 팝업 메뉴 처리시 사용자가 선택한 Grid 항목 개체를 Parameter Map에 설정한다.
                // 팭업 메뉴에서는 Data의 선택된 row의 Value을 Get하기 위한 유일한 개체가 된다. 
                parameterMap.put("__DATA__", item[0].getData());
            }

            // Fills the created action's own parameter map, including the navigation label and
            // link, and opens the DB configuration dialog for the model's connection.
            private void updateDbCfgAction(PopupItem popupItem, Object actionObject) {

                UpdateDbCgfAction popupAction = (UpdateDbCgfAction)actionObject;
                HashMap parameterMap = popupAction.getParameterMap();

                makeFilterPopupParamMap(parameterMap, popupItem);

                UpdateDbCgfDialog dialog = new UpdateDbCgfDialog(self.getShell());
                dialog.setConnectionKey(model.getConnectionKey());
                dialog.setParamMap(parameterMap);
                dialog.setParentComposite(self);
                dialog.open();
            }

            // Same steps as updateDbCfgAction, but for the DBM configuration dialog.
            private void updateDbmCfgAction(PopupItem popupItem, Object actionObject) {

                UpdateDbmCgfAction popupAction = (UpdateDbmCgfAction)actionObject;
                HashMap parameterMap = popupAction.getParameterMap();

                makeFilterPopupParamMap(parameterMap, popupItem);

                UpdateDbmCgfDialog dialog = new UpdateDbmCgfDialog(self.getShell());
                dialog.setConnectionKey(model.getConnectionKey());
                dialog.setParamMap(parameterMap);

                dialog.setParentComposite(self);
                dialog.open();
            }

            private void snapshotSqlAction(PopupItem item, Object o) {
                throw new Error("Unresolved compilation problem: \n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n");
            }

            // Toggles the row-detail pane. Showing it passes the viewer so the pane can read the
            // current grid selection.
            private void showRowDetailAction(PopupItem popupItem, Object actionObject) {

                if (rowDetailComposite != null && viewer != null) {
                    if (rowDetailComposite.isVisible()) {
                        rowDetailComposite.visibleFalse();
                    } else {
                        rowDetailComposite.visibleTrue(viewer);
                    }
                }
            }

        };

        @Override
        public void mouseDown(MouseEvent e) {
            super.mouseDown(e);
        }

        public void mouseUp(MouseEvent e) {

            super.mouseUp(e);

            // Button 3 is the right mouse button. When the header is visible, a click on the
            // header row (e.y not below the header height) is ignored.
            if (e.button == 3 && e.getSource() instanceof Grid) {

                grid = (Grid)e.getSource();
                if ( (grid.getHeaderVisible() && e.y > grid.getHeaderHeight())
                        || grid.getHeaderVisible() == false) {

                    // A popup needs at least one selected row and a loaded result.
                    if (grid.getSelectionCount() > 0 && model.getResult() != null) {
                        Menu popup = grid.getMenu();
                        // A newly built popup is not attached with setMenu, so each right-click
                        // builds a new one. A menu already set on the grid is shown as it is.
                        if (popup == null) {
                            popup = new Menu(grid.getShell(), SWT.POP_UP);

                            // 정의된 팝업 메뉴 정보를 로드
                            PopupItem popupModel = model.getNavigationPopupInfo();

                            if (popupModel != null) {
                                Vector childs = popupModel.getChilds();

                                // 팝업 메뉴 모델이 정의되었다면 기능에 맞는 팝업메뉴를 생성한다.
                                if (childs.size() > 0) {

                                    makePopupMenu(popup, childs, listener);
                                    popup.setVisible(true);
                                }
                            }
                        } else {
                            popup.setVisible(true);
                        }
                    }

                }

            }

        }

        private void makePopupMenu(Menu menu, Vector popupMenuItems, SelectionListener listener) {
            throw new Error("Unresolved compilation problem: \n\tThe method setSelectionData(boolean) is undefined for the type MenuItem\n");
        }
    }

    /**
     * Returns false before the filter bar exists; otherwise it returns the filter bar's pin state.
     */
    public boolean isPinCheck() {
        return filterComposite == null ? false : filterComposite.isPinCheck();
    }

    private class FilterCompositeMouseListener extends MouseAdapter {

        public FilterCompositeMouseListener() {
        }

        /**
         * Compares the released button with the filter bar's Go and Save buttons to choose the
         * handler.
         */
        public void mouseUp(MouseEvent e) {
            super.mouseUp(e);
            Object source = e.getSource();
            if (source instanceof Button) {
                Button sourceBtn = (Button)source;
                if (sourceBtn.equals(filterComposite.getGoBtn())) {
                    eventProcessGoButton();
                } else if (sourceBtn.equals(filterComposite.getSaveBtn())) {

                    eventProcessSaveButton();
                }
            }
        }
    }

    private class FilterCompositeKeyListener extends KeyAdapter {

        public FilterCompositeKeyListener() {
        }

        public void keyPressed(KeyEvent e) {

            int keyCode = e.keyCode;
            switch (keyCode) {
            case SWT.CR:
            case SWT.KEYPAD_CR:
                // Only plain Enter runs the query. With Shift, Ctrl or another modifier held,
                // stateMask is non-zero and the key is passed on.
                if (e.stateMask == SWT.NONE) {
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
}
