/*
 * Collects a grid's contents into a header list and a list of row lists in on-screen column order,
 * along with a text and an execution time that callers read back through the getters. Each
 * setSqlResultData overload replaces both lists. The GridTableViewer overload gathers the visible
 * headers and records the display positions of hidden columns. It then applies the grid's current
 * sort to the result rows and copies each row while skipping those positions. The DSNatTable
 * overload maps columns through the table's display order and does not filter by visibility.
 */
package org.zendarex.angelus.product.functions.sub;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.GridSorter;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;

public class SaveToExcelModel {

    protected String text = null;
    protected Timestamp execTime = null;

    protected ArrayList headList = null;
    protected ArrayList rowsList = null;

    public void setText(String text) {

        this.text = text;
    }

    public String getText() {

        return this.text;
    }

    /**
     * Wraps epoch milliseconds in a Timestamp; getExecTime returns null until this has been
     * called.
     */
    public void setExecTime(long execTime) {

        this.execTime = new Timestamp(execTime);
    }

    public Timestamp getExecTime() {

        return this.execTime;
    }

    public void setSqlResultData(GridTableViewer tableViewer) {

        Grid grid = tableViewer.getGrid();
        // getSortedColumnList fills this with the display positions of hidden columns and
        // getSortedRowList reads it, so the header pass must run before the row pass and both must
        // get the same list.
        List<Integer> nonVisible = new ArrayList<Integer>();

        this.headList = getSortedColumnList(grid, nonVisible);

        int orderingIndex = -1;
        int orderingType = -1;

        // Finds the first column, by model index, whose sort indicator is set; only that one
        // column's sort is applied.
        GridColumn[] columns = tableViewer.getGrid().getColumns();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getSort() != SWT.NONE) {

                orderingIndex = i;
                orderingType = columns[i].getSort();

                break;
            }
        }

        // Sorts the SqlResult's own row list in place, so the viewer's input is reordered too;
        // GridSorter produces one order and SWT.DOWN reverses it afterwards.
        if (orderingIndex != -1 && orderingType != -1 && tableViewer.getInput() != null) {

            List rows = ((SqlResult) tableViewer.getInput()).getRows();

            GridSorter gridSorter = new GridSorter();
            gridSorter.setSortColumnOrderNo(orderingIndex);
            Collections.sort(rows, gridSorter);

            if (orderingType == SWT.DOWN) Collections.reverse(rows);

        }

        this.rowsList = getSortedRowList(grid, (SqlResult) tableViewer.getInput(), nonVisible);
    }

    public void setSqlResultData(DSNatTable xmNatTable) {

        // Each entry of columnOrder is a model column index listed by display position; for
        // example, order {1,0} with columns [A,B] gives headers [B,A], and each row's two values
        // are swapped the same way.
        int[] columnOrder = xmNatTable.getDisplayColumnOrders();
        List<String> columnList = xmNatTable.getColumnList();
        this.headList = new ArrayList();
        for (int i = 0; i < columnOrder.length; i++) {
            headList.add(columnList.get(columnOrder[i]));
        }

        this.rowsList = new ArrayList();
        List valueList = xmNatTable.getTransformedList();
        for (int i = 0; i < valueList.size(); i++) {

            List newRow = new ArrayList();
            List row = (List) valueList.get(i);
            for (int j = 0; j < columnOrder.length; j++) {
                newRow.add(row.get(columnOrder[j]));
            }

            rowsList.add(newRow);
        }
    }

    public ArrayList getSqlResuleHeaderList() {

        return this.headList;
    }

    public ArrayList getSqlResuleRowsList() {

        return this.rowsList;
    }

    @SuppressWarnings("rawtypes")
    private ArrayList getSortedRowList(Grid grid, SqlResult sqlResult, List<Integer> nonVisible) {

        int[] columnOrder = grid.getColumnOrder();
        GridItem[] items = grid.getItems();
        ArrayList rows = new ArrayList();

        // Row i is paired with grid item i: the viewer's SqlResult rows, already sorted above, are
        // used when an input exists, otherwise each item's own data list.
        for (int i = 0; i < items.length; i++) {

            List row = null;
            if (sqlResult == null) {
                row = (List) items[i].getData();
            } else {
                row = (List) sqlResult.getRows().get(i);
            }

            List newRow = new ArrayList();
            for (int j = 0; j < row.size(); j++) {
                // j is a display position, and columnOrder[j] maps it to the model index. Example:
                // with order {2,0,1}, model value 2 comes first. A cell model (the iterator's
                // change column) is written as the text the grid shows.
                Object value = row.get(columnOrder[j]);
                if (value instanceof DSGridCellModel) value = ((DSGridCellModel) value).getText();
                if (!nonVisible.contains(j)) newRow.add(value);
            }

            rows.add(newRow);
        }

        return rows;
    }

    private ArrayList getSortedColumnList(Grid grid, List<Integer> nonVisible) {

        int[] columnOrder = grid.getColumnOrder();
        GridColumn[] columns = grid.getColumns();
        ArrayList heads = new ArrayList();

        // Headers take the text of columns in display order; a hidden column adds its display
        // position i to nonVisible instead, which is the same index j that the row pass tests.
        for (int i = 0; i < columns.length; i++) {

            if (columns[columnOrder[i]].isVisible()) {
                heads.add(columns[columnOrder[i]].getText());
            }
            else {
                nonVisible.add(i);
            }
        }

        return heads;
    }

}
