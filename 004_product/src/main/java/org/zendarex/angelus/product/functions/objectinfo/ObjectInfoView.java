/*
 * Shows one tablespace's objects as a chart, a table grid and an index grid, all filled from two
 * SQL queries. setObjectInfo stores the tablespace id, name and ratio, writes the header labels
 * and calls load. load clears the views, stamps the time and sends both queries asynchronously
 * with one shared parameter map. receive routes each SqlResult by its SQL id to the matching grid
 * and to a SchemaObjectChart created fresh for each load, which rebuilds the chart model.
 * Right-clicking a single selected row opens a one-item popup menu whose selection goes to the
 * listener given through setMenuListener, and setConnectionKey passes the database kind to both
 * grids' label providers.
 */
package org.zendarex.angelus.product.functions.objectinfo;

import java.util.HashMap;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.base.AbstractCatalogPage;
import org.zendarex.angelus.product.functions.storage.usage.SchemaObjectChart;
import org.zendarex.angelus.product.functions.snapshot.columns.TableAccessColumns;
import org.zendarex.angelus.product.functions.snapshot.columns.TableStatsColumns;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.ui.chart.chart.CategoryPlotChart;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * <b>classification</b> : View <br>
 * <b>description</b> : Object Info composite<br>
 * <br>
 */

public class ObjectInfoView extends AbstractCatalogPage
{
    /**
     * Keys passed to applyColumnHeaders with their grid, one key per grid.
     */
    private static final String TABLE_VIEW_ID = "OBJECT_TABLE_VIEW_ID"; //$NON-NLS-1$
    private static final String INDEX_VIEW_ID = "OBJECT_INDEX_VIEW_ID"; //$NON-NLS-1$

    /**
     * Null until setMenuListener is called; it is read only when a grid's popup menu is first
     * built.
     */
    private SelectionListener menuItemListener = null;

    /**
     * Built once when the class loads; setObjectInfo writes each label as its prefix followed by
     * the value.
     */
    private static final String nameLabelPrefix = Messages2.tablespaceNameLabel + " : "; //$NON-NLS-1$
    private static final String ownerLabelPrefix = Messages2.ownerLabel + " : "; //$NON-NLS-1$
    private static final String valueLabelPrefix = Messages2.ratioLabel + " : "; //$NON-NLS-1$

    private Label nameLabel;
    private Label ownerLabel;
    private Label valueLabel;
    private Label timeLabel;
    private CategoryPlotChart chart;
    private GridTableViewer tableViewer;
    private GridTableViewer indexViewer;

    /**
     * Null until setObjectInfo runs; load puts both into the query parameters as they are, so a
     * load before setObjectInfo sends nulls.
     */
    private Object tablespaceId = null;
    private Object tablespaceName = null;
    /**
     * Replaced at the start of every load, so its flags and collected results cover only the two
     * queries of that load.
     */
    private SchemaObjectChart resultState;
    /**
     * Set by setObjectInfo and handed to the result state with each non-empty query result.
     */
    private double ratio;

    /**
     * Constructer.
     * 
     * @param parent Parent Composite
     * @param style Composite Style
     */
    public ObjectInfoView(Composite parent, int style)
    {
        super(parent, style);
        GridLayout thisLayout = new GridLayout(1, false);
        thisLayout.verticalSpacing = 2;
        GridData thisLayoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
        this.setLayout(thisLayout);
        this.setLayoutData(thisLayoutData);

        // Header
        GridLayout labelsLayout = new GridLayout(4, false);
        labelsLayout.marginHeight = 7;
        labelsLayout.marginWidth = 3;

        // The four labels created below fill this row's four columns in creation order; only the
        // time label takes the spare width and aligns right, which pushes it to the far edge.
        Composite labelsComposite = new Composite(this, SWT.NONE);
        labelsComposite.setLayout(labelsLayout);
        labelsComposite.setLayoutData(new GridData(GridData.FILL, 0, true, false));

        // Name Label
        this.nameLabel = new Label(labelsComposite, SWT.NONE);
        GridData nameData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        this.nameLabel.setLayoutData(nameData);
        this.nameLabel.setText(nameLabelPrefix);
        ResourceFactory.applyFont(this.nameLabel, "BASE_TEXT_FONT"); //$NON-NLS-1$

        // Owner Label
        this.ownerLabel = new Label(labelsComposite, SWT.NONE);
        GridData ownerData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        ownerData.horizontalIndent = 10;
        this.ownerLabel.setLayoutData(ownerData);
        this.ownerLabel.setText(ownerLabelPrefix);
        ResourceFactory.applyFont(this.ownerLabel, "BASE_TEXT_FONT"); //$NON-NLS-1$

        // Value Label
        this.valueLabel = new Label(labelsComposite, SWT.NONE);
        GridData valueData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        valueData.horizontalIndent = 10;
        this.valueLabel.setLayoutData(valueData);
        this.valueLabel.setText(valueLabelPrefix);
        ResourceFactory.applyFont(this.valueLabel, "BASE_TEXT_FONT"); //$NON-NLS-1$

        // Time Label
        this.timeLabel = new Label(labelsComposite, SWT.NONE);
        GridData timeData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        timeData.horizontalIndent = 20;
        this.timeLabel.setLayoutData(timeData);
        this.timeLabel.setText(titlePrefix);
        ResourceFactory.applyFont(this.timeLabel, "BASE_TEXT_FONT"); //$NON-NLS-1$

        // background
        ResourceFactory.applyColor(labelsComposite, ColorFactory.getInstance()
            .getColor("ColorThemeUnknownCompositeBG2"), true); //$NON-NLS-1$

        // Charts
        SashForm resultComposite = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
        // SashForm stacks its children top to bottom in creation order: chart, then table grid,
        // then index grid.
        resultComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        resultComposite.SASH_WIDTH = 5;

        // Chart (Upper)
        this.chart = createCategoryChart(resultComposite, Messages2.objectChartTitle); // create chart

        chart.setLegendPos((short) 0, (short) 2);
        chart.setLegendVisible(true);

        // Table Result
        this.tableViewer = createGridTable(resultComposite, Messages2.tableGridTitle);
        // Both grids share one listener class; it tells them apart by comparing the event source
        // with each viewer's grid.
        this.tableViewer.getGrid().addMouseListener(new GridMenuListener());

        // Index Result
        this.indexViewer = createGridTable(resultComposite, Messages2.indexGridTitle);
        this.indexViewer.getGrid().addMouseListener(new GridMenuListener());

        // Gives the chart an empty model and both grids no input, so the view is blank until
        // results arrive.
        resetViews();
    }

    /*
     * (non-Javadoc)
     * @see org.zendarex.angelus.product.functions.base.AbstractCatalogPage#onConnectionKeySet()
     */
    @Override
    protected void onConnectionKeySet()
    {
        applyColumnHeaders(TABLE_VIEW_ID, this.tableViewer, new TableAccessColumns().getColumns());
        applyColumnHeaders(INDEX_VIEW_ID, this.indexViewer, new TableStatsColumns().getColumns());
    }

    /**
     * load for 'Table Space Manage' SQL.
     */
    @Override
    public void load()
    {
        // Created before anything else so the error and empty-result flags that receive set during
        // the previous load do not carry over.
        this.resultState = new SchemaObjectChart();
        try
        {
            resetViews();

            // The stamp marks when the queries were sent, not when their results come back.
            this.timeLabel.setText(titlePrefix + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss")); //$NON-NLS-1$
            // The longer text needs a fresh layout of the header row, or the label keeps its old
            // width and clips the stamp.
            this.timeLabel.getParent().layout();

            // param
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Both queries get this same map; the owner shown in the header is not sent.
            params.put("TBSPACEID", this.tablespaceId); //$NON-NLS-1$
            params.put("TBSPACE_NAME", this.tablespaceName); //$NON-NLS-1$

            // run table and index queries
            IBatisSqlAction sqlAction = createSqlAction();
            sqlAction.setParameterMap(params);
            sqlAction.setSqlId("tbsp.manager.objectInfo.table.luw"); //$NON-NLS-1$
            // The call returns without waiting; nothing here orders the two queries, so receive
            // must cope with their results in either order.
            ThreadDispatcher.async(sqlAction, "Get Object Table Info."); //$NON-NLS-1$

            // A second action is created because each carries its own SQL id, which receive uses
            // to route the result.
            sqlAction = createSqlAction();
            sqlAction.setParameterMap(params);
            sqlAction.setSqlId("tbsp.manager.objectInfo.index.luw"); //$NON-NLS-1$
            ThreadDispatcher.async(sqlAction, "Get Object Index Info."); //$NON-NLS-1$
        }
        catch (Exception e1)
        {
            // Failures while preparing or dispatching land here; an error carried inside a
            // SqlResult is reported by receive instead.
            MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.errorMessage, e1.getMessage());
        }

    }

    /**
     * reset views
     */
    private void resetViews()
    {
        // Clears only the chart and grids; the header labels keep their text.
        this.chart.setModel(new CategoryPlotModel());
        this.tableViewer.setInput(null);
        this.indexViewer.setInput(null);
    }

    /**
     * Handles one SqlResult per query. The flag read by isShowTableSeries serves here as an
     * error-already-shown marker. Non-empty rows fill the grid picked by SQL id, and the chart is
     * rebuilt from the state. An empty result only sets a per-query marker.
     */
    @Override
    public void receive(ISqlAction action, Object data)
    {
        // Anything that is not a SqlResult, null included, is ignored.
        if (data != null && data instanceof SqlResult)
        {
            SqlResult result = (SqlResult) data;
            if (result.getException() != null)
            {
                // show the error only once per load
                if (resultState.isShowTableSeries() != true)
                {
                    // Set before the dialog opens, so if the other query of the same load also
                    // fails, no second dialog appears.
                    resultState.setShowTableSeries(true);
                    MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.errorMessage, result.getException());
                    resetViews();
                }
            }
            else
            {
                if (result.getRows() != null && result.getRows().size() > 0)
                {
                    if (action.getSqlId().equals("tbsp.manager.objectInfo.table.luw")) //$NON-NLS-1$
                    {
                        // The ratio from setObjectInfo goes into the state along with the rows.
                        resultState.setTableResult(result, ratio);
                        tableViewer.setInput(result.getRows());
                        // Columns are sized to the new content only after the input is set.
                        GridUtils.columnsPack(tableViewer.getGrid());
                    }
                    else if (action.getSqlId().equals("tbsp.manager.objectInfo.index.luw")) //$NON-NLS-1$
                    {
                        resultState.setIndexResult(result, ratio);
                        indexViewer.setInput(result.getRows());
                        GridUtils.columnsPack(indexViewer.getGrid());
                    }

                    // Runs after either query's rows are stored, so the chart model is rebuilt
                    // each time a non-empty result arrives.
                    resultState.countSchemas();
                    this.chart.setModel(this.resultState.getPlotModel());
                    this.chart.repaint();
                }
                else
                {
                    // An empty table result sets isShowIndexSeries and an empty index result sets
                    // isShowOtherSeries; here the flags only mark that each query came back empty.
                    if (action.getSqlId().equals("tbsp.manager.objectInfo.table.luw")) //$NON-NLS-1$
                    {
                        resultState.setShowIndexSeries(true);
                    }
                    else if (action.getSqlId().equals("tbsp.manager.objectInfo.index.luw")) //$NON-NLS-1$
                    {
                        resultState.setShowOtherSeries(true);
                    }

                    // The no-data dialog waits until both queries came back empty. Example: the
                    // table query returns zero rows and the index query three; only the first flag
                    // is set, the index grid and chart show the three rows, and no dialog opens.
                    if (resultState.isShowIndexSeries() && resultState.isShowOtherSeries())
                    {
                        MessageDialog.openError(this.getShell(), Messages2.noDataTitle, Messages2.noDataMessage);
                        resetViews();
                    }
                }
            }
        }
    }

    /**
     * 
     * @param tablespaceid
     * @param tablespacename
     * @param owner
     * @param ratio
     */
    public void setObjectInfo(Object tablespaceid, Object tablespacename, Object owner, double ratio)
    {
        // Kept for load's parameters; the owner is only displayed.
        this.tablespaceId = tablespaceid;
        this.tablespaceName = tablespacename;
        this.ratio = ratio;

        this.nameLabel.setText(nameLabelPrefix + tablespacename);
        this.ownerLabel.setText(ownerLabelPrefix + owner);
        this.valueLabel.setText(valueLabelPrefix + ratio);
        // One layout of the shared header row covers all three labels changed above.
        this.valueLabel.getParent().layout();

        // Each call starts a new load, so passing another tablespace replaces the results shown.
        load();
    }

    /**
     * 
     * set MenuItem's listner.
     * 
     * @param listener SelectionListner class
     */
    public void setMenuListener(SelectionListener listener)
    {
        // The listener is captured when a grid's menu is first built, so it must be set before the
        // first right-click on that grid; later calls do not reach menus already built.
        this.menuItemListener = listener;
    }

    /**
     * <b>classification</b> : Class <br>
     * <b>description</b> : Mouse menu event <br>
     * <br>
     */

    private class GridMenuListener implements MouseListener
    {
        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDown(MouseEvent e)
        {
            // The cast holds because this listener is added only to the two viewers' grids.
            Grid grid = (Grid) e.getSource();
            // Button 3 is the right mouse button in SWT; requiring exactly one selected row keeps
            // the menu action tied to a single row.
            if ((e.button == 3) && (grid.getSelectionCount() == 1))
            {
                Menu menu = grid.getMenu();

                // With the header shown, clicks on the header area are ignored; with it hidden,
                // any y position counts.
                if ((grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || !grid.getHeaderVisible())
                {
                    Menu popupmenu = null;
                    // Each grid builds its menu once and keeps it as its own menu; later
                    // right-clicks show that same menu with its captured listener.
                    if (menu == null || menu.isDisposed() == true)
                    {
                        popupmenu = new Menu(grid.getShell(), SWT.POP_UP);
                        MenuItem item = null;
                        if (grid.equals(tableViewer.getGrid()))
                        {
                            item = new MenuItem(popupmenu, SWT.PUSH);
                            item.setText("Catalog Table"); //$NON-NLS-1$
                            // The grid rides in the item's data so the shared listener can tell
                            // which grid, and so which selected row, the choice came from.
                            item.setData(grid);
                            item.addSelectionListener(menuItemListener);
                        }
                        else if (grid.equals(indexViewer.getGrid()))
                        {
                            item = new MenuItem(popupmenu, SWT.PUSH);
                            item.setText("Catalog Index"); //$NON-NLS-1$
                            item.setData(grid);
                            item.addSelectionListener(menuItemListener);
                        }
                        grid.setMenu(popupmenu);
                        popupmenu.setVisible(true);
                    }
                    else
                    {
                        // Reused menu: the item and listener from the first build stay in place.
                        menu.setVisible(true);
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
         */
        @Override
        public void mouseDoubleClick(MouseEvent e)
        {
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseUp(MouseEvent e)
        {
        }
    }

    @Override
    public void setConnectionKey(String connectionKey)
    {
        // Done before the lookup so the base page holds the key even when no connection info is
        // found.
        super.setConnectionKey(connectionKey);

        CatalogConnectionBase info = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
        // Without connection info, the label providers keep whatever database kind they already
        // had.
        if (info != null)
        {
            // set connection info to LabelProvider
            IBaseLabelProvider labelProvider = tableViewer.getLabelProvider();
            // Only a DSGridTableLabelProvider takes the database kind; any other provider is left
            // as it is.
            if (labelProvider instanceof DSGridTableLabelProvider)
            {
                DSGridTableLabelProvider gridTableLabelProvider = (DSGridTableLabelProvider) labelProvider;
                gridTableLabelProvider.setKindOfDB(info.getKindOfDB());
            }

            labelProvider = indexViewer.getLabelProvider();
            if (labelProvider instanceof DSGridTableLabelProvider)
            {
                DSGridTableLabelProvider gridTableLabelProvider = (DSGridTableLabelProvider) labelProvider;
                gridTableLabelProvider.setKindOfDB(info.getKindOfDB());
            }
        }
    }
}
