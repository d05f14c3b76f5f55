/*
 * Shows tablespace usage and buffer pools for one connection in a page with two grids, a pie chart
 * and a used-ratio bar chart. The refresh button calls load, which starts two asynchronous SQL
 * actions. Their results come back through receive, which tells them apart by SQL id and fills the
 * tablespace grid, pie chart and buffer pool grid. Selecting one tablespace row marks the matching
 * buffer pool rows and starts a third query whose result feeds the bar chart. The two radio
 * buttons rebuild the tablespace grid from the stored queryModel without querying again, and the
 * right-click menus pass their choices to a listener the owner sets.
 */
package org.zendarex.angelus.product.functions.objectinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.base.AbstractCatalogPage;
import org.zendarex.angelus.product.functions.snapshot.columns.BufferPoolColumns;
import org.zendarex.angelus.product.functions.snapshot.columns.TablespaceSummaryColumns;
import org.zendarex.angelus.product.functions.storage.usage.TablespaceGridModel;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.DSGridTableViewer;
import org.zendarex.develop.plugin.nebula.grid.DSGridTotalComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.ui.chart.chart.CategoryPlotChart;
import org.zendarex.ui.chart.chart.Chart;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class TablespaceView extends AbstractCatalogPage {

    /**
     * Passed as the view id to applyColumnHeaders for the buffer pool grid only; the tablespace
     * grid passes null.
     */
    private static final String VIEW_ID = "TBSP_BP_VIEW_ID";

    /**
     * Shared by every item of both context menus. It is added to items when a menu is first built,
     * so a listener set later never reaches a menu that already exists.
     */
    private SelectionListener selectionListener = null;

    private Label headerLabel;
    private Button refreshButton;
    private GridTableViewer tablespaceViewer;
    private GridTableViewer bufferPoolViewer;
    private Chart chart;
    private CategoryPlotChart categoryChart;
    /**
     * Column filter of the tablespace grid. It stays null until the first tablespace result
     * arrives, and each rebuild replaces it after removing the old instance's MouseUp and KeyUp
     * listeners.
     */
    private TableGridColumnFilter columnFilter;

    /**
     * Set by createGridViewer in the constructor and read by receive and ViewModeListener, which
     * pass its selection to the grid model. createTotalGrid reassigns both fields when it is given
     * a title.
     */
    private Button primaryRadio;
    private Button secondaryRadio;

    /**
     * Model built from the most recent tablespace result. It stays null until one arrives, and
     * until then ViewModeListener does nothing.
     */
    private TablespaceGridModel queryModel;

    /**
     * Builds the page from top to bottom: a title row with the refresh button, then a vertical
     * sash that holds the tablespace grid above a detail group. The group splits the pie chart and
     * buffer pool grid side by side above the bar chart. Columns are not set here;
     * onConnectionKeySet adds them later.
     */
    public TablespaceView(Composite parent, int style) {
        super(parent, style);

        // 메인 컨테이너 Layout GridData 설정
        GridLayout vfl = new GridLayout(1, false);
        vfl.verticalSpacing = 2;
        GridData ld = new GridData(SWT.FILL, SWT.FILL, true, true);

        setLayout(vfl);
        setLayoutData(ld);

        // 상단 컨트롤 Layout 설정
        GridLayout uppderLayout = new GridLayout(2, false);
        uppderLayout.marginHeight = 0;
        uppderLayout.marginWidth = 3;
        Composite uppderComp = new Composite(this, SWT.NONE);
        uppderComp.setLayout(uppderLayout);
        uppderComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // 화면 타이틀 출력
        headerLabel = new Label(uppderComp, SWT.NONE);
        headerLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        // The label starts as the bare prefix; load appends the time of each refresh.
        headerLabel.setText(titlePrefix);
        ResourceFactory.applyFont(headerLabel, "BASE_TEXT_FONT");

        // 데이터 갱신 버튼
        refreshButton = new Button(uppderComp, SWT.PUSH);
        refreshButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        refreshButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/Refresh_16.png"));
        refreshButton.setToolTipText(Messages2.refreshToolTip);
        refreshButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                // Clears all grids and charts, then runs both queries again.
                load();
            }
        });

        ResourceFactory.applyColor(uppderComp, ColorFactory.getInstance().getColor("ColorThemeUnknownCompositeBG2"), true);

        // 하단 컨테이너
        SashForm tabSection = new SashForm(this, SWT.SMOOTH | SWT.VERTICAL);
        tabSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Tablespace Viewer
        tablespaceViewer = createGridViewer(tabSection, Messages2.tablespaceTitle);

        Group tabGroup = new Group(tabSection, SWT.NONE);
        tabGroup.setText(Messages2.detailGroupTitle);
        tabGroup.setLayout(new GridLayout(1, false));
        ResourceFactory.applyFont(tabGroup, "BASE_TEXT_FONT");

        SashForm child2VforTabSection = new SashForm(tabGroup, SWT.SMOOTH | SWT.VERTICAL);
        child2VforTabSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        child2VforTabSection.SASH_WIDTH = 5;

        SashForm child3VforTabSection = new SashForm(child2VforTabSection, SWT.SMOOTH | SWT.HORIZONTAL);
        child3VforTabSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        child3VforTabSection.SASH_WIDTH = 5;

        chart = createPieChart(child3VforTabSection, Messages2.pieChartTitle);
        chart.setLegendPos((short) 3, (short) 1);
        // Buffer Pool Viewer
        bufferPoolViewer = createGridTable(child3VforTabSection, "BufferPool");
        // The buffer pool grid gets only the menu listener here; the tablespace grid gets its
        // listeners in onConnectionKeySet.
        bufferPoolViewer.getGrid().addMouseListener(new BufferPoolMenuListener());

        // Gives the pie chart 55 parts and the buffer pool grid 45 parts of the horizontal sash
        // width.
        child3VforTabSection.setWeights(new int[] {55, 45});

        // Category Chart
        categoryChart = createCategoryChart(child2VforTabSection, Messages2.usedRatioLabel);
        categoryChart.setYLeftTitleVisible(true);
    }

    /**
     * Builds a caption row above a DSGridTableViewer inside a new container. The caption has four
     * cells: icon, title, and the two view-mode radios. When title is null the icon and title are
     * skipped, so the radios take the first two cells. The returned viewer's grid allows cell
     * selection, shows a row header, and copies on keys through GridCopyKeyListener.
     */
    protected GridTableViewer createGridViewer(Composite ancestor, String title) {
        Composite container = new Composite(ancestor, SWT.NONE);
        GridLayout grFl = new GridLayout(1, false);
        grFl.marginHeight = 0;
        grFl.marginWidth = 0;
        grFl.verticalSpacing = 0;
        container.setLayout(grFl);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite cap = new Composite(container, SWT.NONE);
        GridLayout layout = new GridLayout(4, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 2;
        cap.setLayout(layout);
        cap.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        if (title != null) {
            Label icon = new Label(cap, SWT.NONE);
            icon.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Square.png"));
            icon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

            Label title1 = new Label(cap, SWT.NONE);
            title1.setText(title);
            title1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            ResourceFactory.applyFont(title1, "BASE_HEADER_FONT");
        }

        // Radio 리스너 설정
        ViewModeListener listener = new ViewModeListener();

        // Because this radio grabs the spare width with END alignment, both radios sit at the
        // right end of the caption. The shared ViewModeListener is registered on both radios.
        primaryRadio = new Button(cap, SWT.RADIO);
        primaryRadio.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        primaryRadio.setText(Messages2.usedRatioLabel);
        // Usage-ratio mode is the default, which matches the true flag that onConnectionKeySet
        // passes to buildUsageColumns.
        primaryRadio.setSelection(true);
        ResourceFactory.applyFont(primaryRadio, "BASE_TEXT_FONT");
        primaryRadio.addSelectionListener(listener);

        secondaryRadio = new Button(cap, SWT.RADIO);
        secondaryRadio.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        secondaryRadio.setText(Messages2.alternateModeLabel);
        secondaryRadio.addSelectionListener(listener);
        ResourceFactory.applyFont(secondaryRadio, "BASE_TEXT_FONT");

        // Viewer Layout 설정
        DSGridTableViewer gridViewer = new DSGridTableViewer(container,
                SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        gridViewer.setContentProvider(new DSListContentProvider());
        // Dates in cells are formatted with the pattern taken from the KEY_DATE_TIME_FORMAT
        // option.
        gridViewer.setLabelProvider(new DSGridTableLabelProvider(gridViewer.getGrid(), (String) OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
        // 필터 생성
        TableGridColumnFilter filter = new TableGridColumnFilter(gridViewer.getControl());
        filter.apply(gridViewer.getControl());

        Grid grid = gridViewer.getGrid();
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.addKeyListener(new GridCopyKeyListener());
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        grid.setRowHeaderVisible(true);
        ResourceFactory.applyGridColor(grid);
        ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");

        return gridViewer;
    }

    /**
     * Builds the same caption as createGridViewer, except that the radios exist only when a title
     * is given, and then builds a DSGridTotalComposite. Its data viewer and total viewer each get
     * their own content and label providers. With a title it overwrites primaryRadio and
     * secondaryRadio, so those fields would then point at these new buttons.
     */
    @Override
    protected DSGridTotalComposite createTotalGrid(Composite ancestor, String title) {
        Composite container = new Composite(ancestor, SWT.NONE);
        GridLayout grFl = new GridLayout(1, false);
        grFl.marginHeight = 0;
        grFl.marginWidth = 0;
        grFl.verticalSpacing = 0;
        container.setLayout(grFl);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite cap = new Composite(container, SWT.NONE);
        GridLayout layout = new GridLayout(4, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 2;
        cap.setLayout(layout);
        cap.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        if (title != null) {
            Label icon = new Label(cap, SWT.NONE);
            icon.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Square.png"));
            icon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

            Label title1 = new Label(cap, SWT.NONE);
            title1.setText(title);
            title1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            ResourceFactory.applyFont(title1, "BASE_HEADER_FONT");

            // Radio 리스너 설정
            ViewModeListener listener = new ViewModeListener();

            primaryRadio = new Button(cap, SWT.RADIO);
            primaryRadio.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
            primaryRadio.setText(Messages2.usedRatioLabel);
            primaryRadio.setSelection(true);
            primaryRadio.addSelectionListener(listener);
            ResourceFactory.applyFont(primaryRadio, "BASE_TEXT_FONT");

            secondaryRadio = new Button(cap, SWT.RADIO);
            secondaryRadio.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            secondaryRadio.setText(Messages2.alternateModeLabel);
            secondaryRadio.addSelectionListener(listener);
            ResourceFactory.applyFont(secondaryRadio, "BASE_TEXT_FONT");

        }

        DSGridTotalComposite totalComp = new DSGridTotalComposite(container,
                SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        totalComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Viewer Layout 설정
        GridTableViewer gridViewer = totalComp.getDataViewer();
        gridViewer.setContentProvider(new DSListContentProvider());
        gridViewer.setLabelProvider(new DSGridTableLabelProvider(gridViewer.getGrid(), (String) OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));

        ResourceFactory.applyGridColor(gridViewer.getGrid());
        ResourceFactory.applyFont(gridViewer.getGrid(), "BASE_TEXT_FONT");

        // Total Grid Setion
        GridTableViewer gridViewer2 = totalComp.getTotalViewer();
        gridViewer2.setContentProvider(new DSListContentProvider());
        gridViewer2.setLabelProvider(new DSGridTableLabelProvider(gridViewer2.getGrid(), (String) OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
        gridViewer2.getGrid().setCellSelectionEnabled(true);

        ResourceFactory.applyGridColor(gridViewer2.getGrid());
        ResourceFactory.applyFont(gridViewer2.getGrid(), "BASE_TEXT_FONT");

        return totalComp;
    }

    @Override
    protected void onConnectionKeySet() {
        // Column
        LinkedHashMap<String, ColumnHeaderInfo> columns = new TablespaceSummaryColumns().buildUsageColumns(null, true);
        applyColumnHeaders(null, tablespaceViewer, columns);
        // The selection and menu listeners are added here, so they are attached each time this
        // method runs.
        tablespaceViewer.addSelectionChangedListener(new TablespaceSelectionListener());
        tablespaceViewer.getGrid().addMouseListener(new TablespaceMenuListener());

        applyColumnHeaders(VIEW_ID, bufferPoolViewer, new BufferPoolColumns().getColumns());
    }

    /**
     * Clears the page, stamps the header with the current time and starts both queries. receive
     * later handles their results and any SQL errors. The catch covers only failures while the
     * actions are created or dispatched.
     */
    @Override
    public void load() {
        try {
            clearData();
            // The header reads as the prefix followed by a timestamp in the yyyy-MM-dd HH:mm:ss
            // format. String.valueOf turns a null prefix into the text "null".
            headerLabel.setText(new StringBuilder(String.valueOf(titlePrefix)).append(DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss")).toString());
            // Lays out the parent again so the label can grow to fit the longer text.
            headerLabel.getParent().layout();

            // Tablespace
            IBatisSqlAction sqlAction = createSqlAction();
            sqlAction.setSqlId("tbsp.manager.tbsp.tbsp.luw");
            // Dispatched without waiting. The two results can arrive in either order because
            // receive keys on the SQL id.
            ThreadDispatcher.async(sqlAction, "Get Tablespace Info.");

            // Buffer Pool
            IBatisSqlAction sqlAction2 = createSqlAction();
            sqlAction2.setSqlId("tbsp.manager.tbsp.bufferpool.luw");
            ThreadDispatcher.async(sqlAction2, "Get Bufferpool Info.");

        } catch (Exception e) {
            MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.errorMessage, e.getMessage());
        }
    }

    /**
     * Empties both grids, sets an empty pie model and draws an empty bar chart through
     * updateChart(null). It runs before each load and after any error or empty result.
     */
    private void clearData() {
        tablespaceViewer.setInput(null);
        bufferPoolViewer.setInput(null);
        chart.setModel(new PieModel());
        updateChart((SqlResult) null);
    }

    /**
     * Builds a new one-series bar model from the used-ratio result. A null result or null rows
     * give a model with no series. The Y axis is fixed at 0 to 100 in every case.
     */
    private void updateChart(SqlResult result) {
        CategoryPlotModel catModel = new CategoryPlotModel();
        catModel.removeAllSeries();
        catModel.setYLeftTitle("(%)");

        CategoryPlotSeries slowSeries = new CategoryPlotSeries(Messages2.usedRatioLabel, Messages2.usedRatioLabel);
        slowSeries.setSeriesType(CategoryPlotSeries.BAR);
        slowSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);

        List<String> categoryStrings = new ArrayList<String>();
        if (result != null) {
            List<List> rows = result.getRows();
            if (rows != null) {
                for (List row : rows) {
                    // Rows with fewer than two cells are skipped. Cell 0 labels the category and
                    // cell 1 is the bar value, which must be a Double or the cast fails.
                    if (row.size() > 1) {
                        categoryStrings.add(new StringBuilder("DP").append(row.get(0)).toString());
                        // For example, the row [3, 42.5] adds the category "DP3" with a bar of
                        // 42.5.
                        slowSeries.insertValue((Double) row.get(1));
                    }
                }
                catModel.putSolidBarSeries(slowSeries.getKey(), slowSeries);
                catModel.setCategoryElements(categoryStrings);
            }
        }
        catModel.setYLeftMax(100.0);
        categoryChart.setModel(catModel);
        categoryChart.repaint();
    }

    /**
     * Handles results from all three SQL ids. An exception or an empty row list, from any of the
     * three queries, shows a dialog and clears the whole page through clearData, not just the part
     * that query feeds.
     */
    @Override
    public void receive(ISqlAction sqlAction, Object result) {
        if (result != null && result instanceof SqlResult) {
            SqlResult sqlResult = (SqlResult) result;

            if (sqlResult.getException() != null) {
                MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.errorMessage, sqlResult.getException());
                clearData();
            } else {
                if (sqlResult.getRows() != null && sqlResult.getRows().size() > 0) {
                    if (sqlAction.getSqlId().equals("tbsp.manager.tbsp.tbsp.luw")) {
                        // The model reads the current radio state. ViewModeListener calls refresh
                        // on it later instead of querying again.
                        queryModel = new TablespaceGridModel(sqlResult, primaryRadio.getSelection());
                        SqlResult gridResult = queryModel.getGridResult();
                        if (gridResult != null && gridResult.getColumns() != null) {
                            // Old columns and filter listeners are removed first, so that
                            // rebuilding does not stack duplicate columns or listeners on the
                            // grid.
                            disposeColumns(tablespaceViewer.getGrid());
                            if (columnFilter != null) {
                                tablespaceViewer.getGrid().removeListener(SWT.MouseUp, columnFilter);
                                tablespaceViewer.getGrid().removeListener(SWT.KeyUp, columnFilter);
                            }
                            // Only the columns from index 17 onward go to buildUsageColumns, so
                            // the grid result needs at least 17 columns or subList throws.
                            LinkedHashMap<String, ColumnHeaderInfo> columns = new TablespaceSummaryColumns().buildUsageColumns(gridResult.getColumns().subList(17, gridResult.getColumns().size()),
                                    primaryRadio.getSelection());
                            applyColumnHeaders(null, tablespaceViewer, columns);
                            columnFilter = new TableGridColumnFilter(tablespaceViewer.getControl());
                            columnFilter.apply(tablespaceViewer.getGrid());
                            tablespaceViewer.getGrid().addListener(SWT.MouseUp, columnFilter);
                            tablespaceViewer.getGrid().addListener(SWT.KeyUp, columnFilter);

                            // The viewer input is the model's grid rows followed by the rows from
                            // buildTotalRows. TablespaceSelectionListener treats the grid's last
                            // item as that total row.
                            List totalGrid = new ArrayList();
                            totalGrid.addAll(queryModel.getGridResult().getRows());
                            totalGrid.addAll(buildTotalRows(queryModel.getResultRows()));

                            tablespaceViewer.setInput(totalGrid);
                            GridUtils.packColumns(tablespaceViewer.getGrid());

                            chart.setModel(queryModel.getPieModel());
                            chart.repaint();
                        }
                    } else if (sqlAction.getSqlId().equals("tbsp.manager.tbsp.bufferpool.luw")) {
                        bufferPoolViewer.setInput(sqlResult.getRows());
                        GridUtils.packColumns(bufferPoolViewer.getGrid());
                    } else if (sqlAction.getSqlId().equals("tbsp.manager.tbsp.usedRatio.luw")) {
                        updateChart((SqlResult) result);
                    }
                } else {
                    MessageDialog.openError(getShell(), Messages2.noDataTitle, Messages2.noDataMessage);
                    clearData();
                }
            }
        }
    }

    /**
     * Must be called before the first right-click on either grid, because menu items keep the
     * listener they get when the menu is built.
     */
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Links a selected tablespace row to the rest of the page. It finds the row's buffer pool id
     * and tablespace id by column header text, marks the matching buffer pool rows, and queries
     * the used ratio for the bar chart.
     */
    private class TablespaceSelectionListener implements ISelectionChangedListener {
        /**
         * Last row acted on, compared with equals. Selecting the same row again does nothing,
         * while moving to another row and back runs the query again.
         */
        private List lastRow = null;

        public void selectionChanged(SelectionChangedEvent event) {
            if (event.getSelection() instanceof StructuredSelection
                    && ((event.getSource() instanceof GridTableViewer))) {

                StructuredSelection structuredSelection = (StructuredSelection) event.getSelection();

                // Acts only when exactly one row is selected and it is a List. Any other selection
                // resets lastRow, so the next single selection always runs.
                if (structuredSelection.getFirstElement() instanceof List && structuredSelection.size() == 1) {
                    // The second condition skips the grid's last item, which is the total row
                    // receive appends, by identity. It also skips a row equal to lastRow.
                    List row = (List) structuredSelection.getFirstElement();
                    // 마지막 행(합계)은 제외
                    if (row != tablespaceViewer.getGrid().getItem(tablespaceViewer.getGrid().getItemCount() - 1).getData()
                            && (this.lastRow == null || !this.lastRow.equals(row))) {

                        this.lastRow = row;

                        if (event.getSource() instanceof GridTableViewer) {
                            GridTableViewer gridViewer = (GridTableViewer) (event.getSource());
                            if (gridViewer.getGrid() != null) {
                                GridColumn[] columns = gridViewer.getGrid().getColumns();
                                Object bufferPoolId = null;
                                Object tableSpacId = null;

                                // 필요한 정보
                                for (int colIndex = 0; colIndex < columns.length; colIndex++) {
                                    GridColumn column = columns[colIndex];
                                    String columnName = column.getText();
                                    // The ids are found by column header text, including the
                                    // embedded line break. If a header is missing, that id stays
                                    // null and its step is skipped.
                                    if (columnName.equals("BUFFERPOOL\nID")) {
                                        bufferPoolId = row.get(colIndex);
                                    } else if (columnName.equals("TBSP\nID")) {
                                        tableSpacId = row.get(colIndex);
                                    }
                                }

                                // Buffer Pool, TableSpace 연동 동작
                                if (bufferPoolId != null) {
                                    // The buffer pool grid is searched under the header
                                    // "BUFFERPOOL ID", written with a space instead of a line
                                    // break.
                                    highlightMatchingRows(bufferPoolViewer, "BUFFERPOOL ID", bufferPoolId);
                                }
                                if (tableSpacId != null) {
                                    queryUsedRatio(tableSpacId);
                                }
                            }
                        }

                    }
                } else {
                    this.lastRow = null;
                }
            }
        }

        /**
         * Sends the tablespace id as TBSPACEID to the used-ratio query without waiting. receive
         * passes the result to updateChart. Only errors raised while creating or dispatching the
         * action reach this catch.
         */
        private void queryUsedRatio(Object tableSpaceId) {
            try {
                HashMap parameterMap = new HashMap();
                parameterMap.put("TBSPACEID", tableSpaceId);

                IBatisSqlAction sqlAction = createSqlAction();
                sqlAction.setSqlId("tbsp.manager.tbsp.usedRatio.luw");
                sqlAction.setParameterMap(parameterMap);
                ThreadDispatcher.async(sqlAction, "Get TBSP Detail Info.");
            } catch (Exception ex) {
                MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.errorMessage, ex.getMessage());
            }

        }
    }

    /**
     * Shows the tablespace context menu on a right-button press when exactly one row is selected
     * and the press is below the header. The menu is built once and attached to the grid, then
     * shown again on later clicks. Its three items carry the grid as data and all report to
     * selectionListener.
     */
    private class TablespaceMenuListener implements MouseListener {

        public void mouseDown(MouseEvent e2) {
            Grid grid = (Grid) (e2.getSource());
            if (e2.button == 3 && grid.getSelectionCount() == 1) {
                Menu contextMenu = grid.getMenu();
                // A press on the header row is ignored while headers are visible. With headers
                // hidden, any press below counts.
                if ((grid.getHeaderVisible() && e2.y > grid.getHeaderHeight()) || !grid.getHeaderVisible()) {
                    // A new menu is built only when the grid has none or the old one was disposed;
                    // otherwise the existing menu is reused.
                    if (contextMenu == null || contextMenu.isDisposed()) {
                        Menu menu = new Menu(grid.getShell(), SWT.POP_UP);

                        MenuItem currentPool = null;
                        if ((grid.equals(tablespaceViewer.getGrid()))) {
                            currentPool = new MenuItem(menu, SWT.PUSH);
                            currentPool.setText("Object Infomation");
                            currentPool.setData(grid);
                            currentPool.addSelectionListener(selectionListener);

                            currentPool = new MenuItem(menu, SWT.PUSH);
                            currentPool.setText("Container");
                            currentPool.setData(grid);
                            currentPool.addSelectionListener(selectionListener);

                            new MenuItem(menu, SWT.SEPARATOR);

                            currentPool = new MenuItem(menu, SWT.PUSH);
                            currentPool.setText("Catalog Tablespace");
                            currentPool.setData(grid);
                            currentPool.addSelectionListener(selectionListener);

                        }

                        grid.setMenu(menu);
                        menu.setVisible(true);

                    } else {
                        // The existing menu keeps the items and the selectionListener it was built
                        // with.
                        contextMenu.setVisible(true);
                    }
                }
            }
        }

        public void mouseDoubleClick(MouseEvent e0) {
        }

        public void mouseUp(MouseEvent e1) {
        }

    }

    /**
     * Does the same as TablespaceMenuListener for the buffer pool grid, with the single item
     * "Catalog BufferPool".
     */
    private class BufferPoolMenuListener implements MouseListener {

        public void mouseDown(MouseEvent e2) {
            Grid grid = (Grid) (e2.getSource());
            if (e2.button == 3 && grid.getSelectionCount() == 1) {
                Menu contextMenu = grid.getMenu();
                if ((grid.getHeaderVisible() && e2.y > grid.getHeaderHeight()) || !grid.getHeaderVisible()) {
                    if (contextMenu == null || contextMenu.isDisposed()) {
                        Menu menu = new Menu(grid.getShell(), SWT.POP_UP);

                        MenuItem currentPool = null;
                        // This listener is registered only on the buffer pool grid, so this check
                        // holds there. If it were false, an empty menu would be attached.
                        if ((grid.equals(bufferPoolViewer.getGrid()))) {
                            currentPool = new MenuItem(menu, SWT.PUSH);
                            currentPool.setText("Catalog BufferPool");
                            currentPool.setData(grid);
                            currentPool.addSelectionListener(selectionListener);

                        }

                        grid.setMenu(menu);
                        menu.setVisible(true);

                    } else {
                        contextMenu.setVisible(true);
                    }
                }
            }
        }

        public void mouseDoubleClick(MouseEvent e0) {
        }

        public void mouseUp(MouseEvent e1) {
        }

    }

    /**
     * After the base class stores the key, it copies the connection's database kind into both grid
     * label providers. The instanceof checks matter because the buffer pool viewer comes from
     * createGridTable, whose provider type is not set here.
     */
    @Override
    public void setConnectionKey(String connectionKey) {
        super.setConnectionKey(connectionKey);

        CatalogConnectionBase conInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
        if (conInfo != null) {
            // If no connection info exists for the key, the providers keep their current database
            // kind.
            IBaseLabelProvider provider = bufferPoolViewer.getLabelProvider();
            if (provider instanceof DSGridTableLabelProvider) {
                ((DSGridTableLabelProvider) provider).setKindOfDB(conInfo.getKindOfDB());
            }

            provider = tablespaceViewer.getLabelProvider();
            if (provider instanceof DSGridTableLabelProvider) {
                ((DSGridTableLabelProvider) provider).setKindOfDB(conInfo.getKindOfDB());
            }
        }
    }

    /**
     * Switches the tablespace grid between the two radio modes by refreshing the stored model and
     * rebuilding the columns, filter, rows and pie chart, the same way receive does, without
     * querying again.
     */
    private class ViewModeListener extends SelectionAdapter {

        /*
         * Filter (Text 검색)은 무시하고, 전체 표시됨.
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            super.widgetSelected(e);

            // Each radio click fires this listener for both the button losing selection and the
            // one gaining it. Only the newly selected button passes the getSelection check, so the
            // rebuild runs once.
            Button radio = ((Button) (e.getSource()));
            if (radio.getSelection() && queryModel != null) {
                // The null check and the column list use the grid result read before refresh. The
                // rows are read from the model again after it.
                SqlResult gridResult = queryModel.getGridResult();

                queryModel.refresh(primaryRadio.getSelection());

                if (gridResult != null && gridResult.getColumns() != null) {
                    // Rebuilds the columns and filter in the same order as receive: dispose the
                    // columns, detach the old filter, apply the new headers, then attach a new
                    // filter.
                    disposeColumns(tablespaceViewer.getGrid());
                    if (columnFilter != null) {
                        tablespaceViewer.getGrid().removeListener(SWT.MouseUp, columnFilter);
                        tablespaceViewer.getGrid().removeListener(SWT.KeyUp, columnFilter);
                    }
                    LinkedHashMap<String, ColumnHeaderInfo> columns = new TablespaceSummaryColumns().buildUsageColumns(gridResult.getColumns().subList(17, gridResult.getColumns().size()),
                            primaryRadio.getSelection());
                    applyColumnHeaders(null, tablespaceViewer, columns);
                    columnFilter = new TableGridColumnFilter(tablespaceViewer.getControl());
                    columnFilter.apply(tablespaceViewer.getGrid());
                    tablespaceViewer.getGrid().addListener(SWT.MouseUp, columnFilter);
                    tablespaceViewer.getGrid().addListener(SWT.KeyUp, columnFilter);

                    List totalGrid = new ArrayList();
                    totalGrid.addAll(queryModel.getGridResult().getRows());
                    totalGrid.addAll(buildTotalRows(queryModel.getResultRows()));

                    tablespaceViewer.setInput(totalGrid);
                    GridUtils.packColumns(tablespaceViewer.getGrid());

                    chart.setModel(queryModel.getPieModel());
                    chart.repaint();
                }

            }
        }

    }

}
