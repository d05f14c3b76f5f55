/*
 * Shows the selected row of a result table as a two-column Column/Value list. The constructor
 * creates either a Nebula Grid viewer or a DSNatTable, depending on the theme's table mode, and
 * useNatTable records which. Selection events from a Grid (widgetSelected) or from NatTable cell
 * selections (handleLayerEvent) go to loadSelectedRow, which reads the headers and the single
 * selected row and passes them to setRows. setRows turns them into one input row per column. The
 * panel starts hidden, and loadSelectedRow ignores events while it is hidden, so show must make it
 * visible before anything loads.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.results;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSTreeNodeData;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.grid.layer.DSGridLayer;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ResultGridComposite extends Composite implements SelectionListener, ILayerListener
{
    /**
     * Only one of gridViewer and natTable is created, as chosen by useNatTable; the other stays
     * null.
     */
    private GridTableViewer gridViewer = null;
    private DSNatTable natTable = null;
    /**
     * Laid out again on show and hide so the sibling controls take up or give back the space.
     */
    private Composite parentComposite = null;
    private boolean useNatTable = true;

    public ResultGridComposite(Composite parent, int style)
    {
        super(parent, style);

        // Table mode -1 selects the Grid widget; any other mode selects NatTable.
        if (ThemeManager.getInstance().getTableMode() == -1)
        {
            useNatTable = false;
            gridViewer = createGridViewer(this);
        }
        else
        {
            useNatTable = true;
            natTable = createNatTable(this);
        }
    
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        this.setLayout(gridLayout);
        this.setLayoutData(new GridData(GridData.FILL_BOTH));
    
        // Starts hidden, so selection events do nothing until show is called.
        this.setVisible(false);
        this.parentComposite = parent;

        ResourceFactory.applyThemeCompositeColor(this);
    }

    public void widgetSelected(SelectionEvent event)
    {
        if (event.getSource() instanceof Grid)
        {
            loadSelectedRow(event.getSource());
        }
    }

    public void widgetDefaultSelected(SelectionEvent event)
    {
    }

    public void handleLayerEvent(ILayerEvent event)
    {
        if (event instanceof CellSelectionEvent)
        {
            CellSelectionEvent cellEvent = (CellSelectionEvent) event;
            // A column or row position of -1 means no body cell was selected, so the event is
            // ignored.
            if (cellEvent.getColumnPosition() != -1 && cellEvent.getRowPosition() != -1)
            {
                if (cellEvent.getLayer() instanceof DSGridLayer)
                {
                    loadSelectedRow(((DSGridLayer)cellEvent.getLayer()).getDSNatTable());
                }
            }
        }
    }

    private void loadSelectedRow(Object source)
    {
        if (!this.isVisible())
        {
            return;
        }
        if (source instanceof Grid)
        {
            Grid grid = (Grid) source;
            // Loads only when exactly one row is selected; with more than one, the panel keeps its
            // previous contents.
            if (grid.getSelectionCount() == 1)
            {
                GridColumn[] columns = grid.getColumns();

                List<String> headerList = new ArrayList<String>();
                for (int i = 0; i < columns.length; i++)
                {
                    headerList.add(columns[i].getText());
                }
                Object rowData = grid.getSelection()[0].getData();
                List<Object> row = null;
                // Tree viewers store a DSTreeNodeData that wraps the row list. With any other
                // data, row stays null, and setRows then ignores the call.
                if (rowData instanceof List<?>)
                {
                    row = (List<Object>) rowData;
                }
                else if (rowData instanceof DSTreeNodeData)
                {
                    row = (List<Object>) (((DSTreeNodeData) rowData).getData());
                }

                setRows(headerList, row);
            }
        }
        else if (source instanceof DSNatTable)
        {
            DSNatTable natTable = (DSNatTable)source;
            List headerList = natTable.getColumnList();
            List selections = natTable.getSelectionRows();
            // Applies the same single-row rule as the Grid case, using the NatTable's own column
            // and selection lists.
            if (selections != null && selections.size() == 1)
            {
                setRows(headerList, (List<Object>)selections.get(0));
            }
        }
    }

    public void showEmpty()
    {
        show(null);
    }

    /**
     * Returns at once if the panel is already visible, so calling show again with a different
     * table does not reload it. Visibility is set before loading because loadSelectedRow ignores a
     * hidden panel.
     */
    public void show(Object grid)
    {
        if (this.isVisible())
        {
            return;
        }
        this.setVisible(true);
        if (grid != null)
        {
            if (grid instanceof StructuredViewer)
            {
                Grid gr = null;
                if (grid instanceof GridTableViewer)
                {
                    gr = ((GridTableViewer) grid).getGrid();
                }
                else if (grid instanceof GridTreeViewer)
                {
                    gr = ((GridTreeViewer) grid).getGrid();
                }
                // A StructuredViewer that is neither grid viewer type yields no Grid, so the panel
                // is shown without loading a row.
                if (gr != null)
                {
                    loadSelectedRow(gr);
                }
            }
            else if (grid instanceof DSNatTable)
            {
                loadSelectedRow(grid);
            }

        }
        parentComposite.layout();
    }

    public void hide()
    {
        if (!this.isVisible())
        {
            return;
        }
        this.setVisible(false);
        parentComposite.layout();
    }

    /**
     * Each column becomes one input row; header [ID, NAME] with row [7, "x"] becomes [[ID, 7],
     * [NAME, "x"]]. Two nulls clear only the Grid viewer. Mismatched sizes, or only one of the two
     * being null, change nothing.
     */
    public void setRows(List<String> header, List row)
    {
        if (header == null && row == null)
        {
            if (gridViewer != null)
            {
                gridViewer.setInput(null);
            }
        }
        else if (header != null && row != null && header.size() == row.size())
        {
            List<List<Object>> input = new ArrayList<List<Object>>();

            for (int i = 0; i < header.size(); i++)
            {
                List<Object> rowList = new ArrayList<Object>();
                rowList.add(header.get(i));

                Object value = row.get(i);
                if (!useNatTable)
                {
                    // In Grid mode, values are wrapped as left-aligned cell models. Existing cell
                    // models are copied first, so the source row's cells keep their image and
                    // alignment.
                    if (value instanceof DSGridCellModel)
                    {
                        value = ((DSGridCellModel) value).copy();
                        ((DSGridCellModel) value).setImage(null);
                        ((DSGridCellModel) value).setAlign(SWT.LEFT);
                    }
                    else
                    {
                        DSGridCellModel gridCellModel = new DSGridCellModel();
                        gridCellModel.setValue(value);
                        gridCellModel.setAlign(SWT.LEFT);
                        value = gridCellModel;
                    }
                }

                rowList.add(value);
                input.add(rowList);
            }

            // Only the widget that was created in the constructor receives the input.
            if (!useNatTable)
            {
                gridViewer.setInput(input);
            }
            else
            {
                natTable.setInput(input);
            }
        }
    }
    
    /**
     * The Grid columns are fixed at Column (width 100) and Value (width 150); the input comes from
     * setRows as a list of two-element lists.
     */
    private GridTableViewer createGridViewer(Composite parentComposite)
    {
        GridTableViewer gridViewer = new GridTableViewer(parentComposite, SWT.BORDER | SWT.VIRTUAL | SWT.H_SCROLL | SWT.V_SCROLL);
        OptionManager.getInstance().getPreferenceListener().registerViewer(gridViewer);
        gridViewer.setContentProvider(new ListContentProvider());
        gridViewer.setLabelProvider(new DSGridTableLabelProvider(gridViewer.getGrid(), (String) OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
        gridViewer.setItemCount(0);

        Grid grid = gridViewer.getGrid();
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);
        grid.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Adds keyboard copy support for the selected cells.
        grid.addKeyListener(new GridCopyKeyListener());

        GridColumn gridColumnFieldHeader = new GridColumn(grid, SWT.CENTER);
        gridColumnFieldHeader.setText(Messages2.COLUMN);
        gridColumnFieldHeader.setMoveable(false);
        gridColumnFieldHeader.setWidth(100);

        GridColumn gridColumnData = new GridColumn(grid, SWT.CENTER);
        gridColumnData.setText(Messages2.VALUE);
        gridColumnData.setMoveable(false);
        gridColumnData.setWidth(150);

        ResourceFactory.applyGridColor(grid);

        return gridViewer;
    }

    /**
     * Builds the NatTable form of the same two columns, with the same widths and a left-aligned
     * Value column, to match the Grid form. The timestamp format comes from the same option that
     * the Grid label provider uses.
     */
    private DSNatTable createNatTable(Composite parentComposite)
    {
        List<String> headers = new ArrayList<String>();
        headers.add(Messages2.COLUMN);
        headers.add(Messages2.VALUE);

        DSNatTable natTable = new DSNatTable(parentComposite, true, 1, headers);
        natTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        natTable.applyTheme();

        OptionManager optionManager = OptionManager.getInstance();
        optionManager.getPreferenceListener().registerTable(natTable);
        natTable.getDisplayConverter().setTimestampFormat((String) optionManager.getOption("KEY_DATE_TIME_FORMAT"));
        natTable.setColumnWidth(Messages2.COLUMN, 100);
        natTable.setColumnWidth(Messages2.VALUE, 150);
        natTable.registerBodyOverrides(Messages2.VALUE, "ALIGN_LEFT");

        natTable.configure();

        return natTable;
    }

    /**
     * Expects the List input built by setRows and returns its inner lists as the elements, one per
     * Column/Value row.
     */
    private class ListContentProvider implements IStructuredContentProvider
    {
        public Object[] getElements(Object inputElement)
        {
            return ((List<?>) inputElement).toArray();
        }

        public void dispose()
        {
        }

        public void inputChanged(Viewer arg0, Object arg1, Object arg2)
        {
        }
    }
}
