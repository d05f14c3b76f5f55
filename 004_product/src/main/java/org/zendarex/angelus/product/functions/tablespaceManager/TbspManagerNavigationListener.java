/*
 * Routes clicks on the tablespace manager's context menu items to actions. Each menu item carries
 * the Grid it belongs to as its data, and its text, compared against the TARGET_ constants,
 * chooses what to do. Values come from the single selected grid row by column header through
 * getGridSelectionData. They are then either handed to the TablespaceManager view to open a tab,
 * or packed into a parameter map that gotoCatalog passes to a GotoObjectBrowserAction. The headers
 * and catalog menu ids used depend on the database kind of the connection found by connectionKey,
 * so both setters need to be called before events arrive.
 */
package org.zendarex.angelus.product.functions.tablespaceManager;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoObjectBrowserAction;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.MenuItem;

public class TbspManagerNavigationListener implements SelectionListener {

    /**
     * Each constant must equal a menu item's text exactly, because widgetSelected compares with
     * equals; a label that differs in case or spacing selects no action.
     */
    public static final String TARGET_OBJECT_INFOMATION = "Object Infomation";
    public static final String TARGET_CONTAINER = "Container";
    public static final String TARGET_FILESYSTEM = "FileSystem";
    public static final String TARGET_CATALOG_TABLESPACE = "Catalog Tablespace";
    public static final String TARGET_CATALOG_BUFFERPOOL = "Catalog BufferPool";
    public static final String TARGET_CATALOG_TABLE = "Catalog Table";
    public static final String TARGET_CATALOG_INDEX = "Catalog Index";

    /**
     * Receives the tab-creation calls, so it must be set before an Object Information, Container
     * or FileSystem item is chosen.
     */
    private TablespaceManager tablespaceManagerView;
    /**
     * Used both to look up the ConnectionInfo whose database kind picks the branch and to point
     * the object browser action at that connection; while it is null, gotoCatalog does nothing.
     */
    private String connectionKey;

    /**
     *
     * 이벤트의 위치 설명
     *
     * <pre>
     * [Grid]
     *
     * Column1 | Column2 | Column3
     * -------------------------
     * Row1
     * Row2
     *     GridSelection1
     *     GridSelection2
     *     GridSelection3
     * Row3
     *
     *
     * [Menu]
     *
     * =====================
     * = Parent Menu Item
     * =-------------------
     *   Item1
     *   Item2
     *   Item3
     *
     *
     * </pre>
     */
    public void widgetSelected(SelectionEvent e) {
        // Only menu item events are handled, and the item's data must be the Grid whose selected
        // row supplies the values; any other event is ignored.
        if (e.getSource() instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) e.getSource();
            if (menuItem.getData() instanceof Grid) {
                Grid grid = (Grid) menuItem.getData();

                ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
                // The database kind picks which header names and which catalog menu id prefix
                // apply; a kind other than 1, 8 or 3 matches no case and the event does nothing.
                switch (connInfo.getKindOfDB()) {
                    case 1:
                        if (menuItem.getText().equals(TARGET_OBJECT_INFOMATION)) {
                            // The column header contains a line break, so the lookup must use
                            // "TBSP\nID" exactly as the header text is set.
                            Object tbspID = getGridSelectionData(grid, "TBSP\nID");
                            Object tbspName = getGridSelectionData(grid, "NAME");
                            Object sumUsedPageSize = getGridSelectionData(grid, "SUM USED PAGE SIZE");
                            Object sumTotalPageSize = getGridSelectionData(grid, "SUM TOTAL PAGE SIZE");

                            // The total must be a Double because it is unboxed for the view; the
                            // other three values only need to be present, so a row with an empty
                            // cell opens no tab.
                            if (tbspID != null && tbspName != null && sumUsedPageSize != null && sumTotalPageSize instanceof Double) {
                                this.tablespaceManagerView.createObjectInfoTabItem(tbspID, tbspName, sumUsedPageSize,
                                    ((Double) sumTotalPageSize).doubleValue());
                            }

                        }
                        else if (menuItem.getText().equals(TARGET_CONTAINER)) {
                            Object tbspID = getGridSelectionData(grid, "TBSP\nID");
                            Object tbspName = getGridSelectionData(grid, "NAME");

                            Object containerID = null;

                            // The container id comes from the data of the parent menu, not from
                            // the grid row; it stays null if the parent holds none, and the tab is
                            // still created.
                            if (menuItem.getParent() != null) {
                                containerID = menuItem.getParent().getData();
                            }

                            if (tbspID != null && tbspName instanceof String) {
                                this.tablespaceManagerView.createContainerTabItem(tbspID, containerID, (String) tbspName);
                            }
                        }
                        else if (menuItem.getText().equals(TARGET_FILESYSTEM)) {
                            Object fs_ID = getGridSelectionData(grid, "ID");
                            // The tablespace name is taken from the grid's own data under
                            // TBSP_NAME, not from a row cell, so this grid must have been tagged
                            // with it when it was filled.
                            Object tbspName = grid.getData("TBSP_NAME");

                            if (tbspName instanceof String && fs_ID != null) {
                                this.tablespaceManagerView.createFileSystemTabItem((String) tbspName, fs_ID);
                            }
                        }
                        else if (menuItem.getText().equals(TARGET_CATALOG_TABLESPACE)) {
                            LinkedHashMap param = new LinkedHashMap();
                            Object tbspName = getGridSelectionData(grid, "NAME");
                            // Only a String name goes into the map; otherwise the catalog is
                            // opened with an empty parameter map.
                            if (tbspName instanceof String) {
                                param.put("__NAME__", tbspName);
                            }
                            gotoCatalog("LUW.catalog.object.Tablespace", param);

                        }
                        else if (menuItem.getText().equals(TARGET_CATALOG_BUFFERPOOL)) {
                            LinkedHashMap param = new LinkedHashMap();
                            Object bpName = getGridSelectionData(grid, "NAME");
                            // Unlike the tablespace branch, the value is put even when it is null
                            // or not a String.
                            param.put("__NAME__", bpName);
                            gotoCatalog("LUW.catalog.object.Bufferpool", param);

                        }
                        else if (menuItem.getText().equals(TARGET_CATALOG_TABLE)) {
                            LinkedHashMap param = new LinkedHashMap();
                            Object schema = getGridSelectionData(grid, "SCHEMA");
                            Object name = getGridSelectionData(grid, "NAME");
                            param.put("__SCHEMA__", schema);
                            param.put("__NAME__", name);
                            gotoCatalog("LUW.catalog.object.Table", param);
                        }
                        else if (menuItem.getText().equals(TARGET_CATALOG_INDEX)) {
                            LinkedHashMap param = new LinkedHashMap();
                            Object schema = getGridSelectionData(grid, "SCHEMA");
                            Object name = getGridSelectionData(grid, "NAME");
                            param.put("__SCHEMA__", schema);
                            param.put("__NAME__", name);
                            gotoCatalog("LUW.catalog.object.Index", param);

                        }
                        break;
                    // Kinds 8 and 3 read the same headers and differ only in the catalog menu id
                    // prefix; neither handles the Container, FileSystem or BufferPool targets, so
                    // those items do nothing here.
                    case 8:
                        if (menuItem.getText().equals(TARGET_OBJECT_INFOMATION)) {
                            Object tbspName = getGridSelectionData(grid, "TABLESPACE_NAME");
                            Object usedByte = getGridSelectionData(grid, "USEDBYTE");
                            Object totalBytes = getGridSelectionData(grid, "TOTALBYTES");
                            // No tablespace id is passed for these kinds, and both byte counts go
                            // through Number, so any numeric cell type gives a double.
                            if (tbspName != null && usedByte != null && totalBytes != null) {
                                this.tablespaceManagerView.createObjectInfoTabItem(null, tbspName,
                                    ((Number) usedByte).doubleValue(), ((Number) totalBytes).doubleValue());
                            }
                        }
                        else if (menuItem.getText().equals(TARGET_CATALOG_TABLESPACE)) {
                            LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
                            Object tbspName = getGridSelectionData(grid, "TABLESPACE_NAME");
                            param.put("__NAME__", tbspName);
                            gotoCatalog("TIBERO.catalog.object.Tablespace", param);

                        }
                        else if (menuItem.getText().equals(TARGET_CATALOG_TABLE)) {
                            LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
                            // For table and index segments the schema comes from the OWNER column
                            // and the name from SEGMENT_NAME.
                            Object schema = getGridSelectionData(grid, "OWNER");
                            Object name = getGridSelectionData(grid, "SEGMENT_NAME");
                            param.put("__SCHEMA__", schema);
                            param.put("__NAME__", name);
                            gotoCatalog("TIBERO.catalog.object.Table", param);
                        }
                        else if (menuItem.getText().equals(TARGET_CATALOG_INDEX)) {
                            LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
                            Object schema = getGridSelectionData(grid, "OWNER");
                            Object name = getGridSelectionData(grid, "SEGMENT_NAME");
                            param.put("__SCHEMA__", schema);
                            param.put("__NAME__", name);
                            gotoCatalog("TIBERO.catalog.object.Index", param);

                        }

                        break;
                    case 3:
                        if (menuItem.getText().equals(TARGET_OBJECT_INFOMATION)) {
                            Object tbspName = getGridSelectionData(grid, "TABLESPACE_NAME");
                            Object usedByte = getGridSelectionData(grid, "USEDBYTE");
                            Object totalBytes = getGridSelectionData(grid, "TOTALBYTES");
                            if (tbspName != null && usedByte != null && totalBytes != null) {
                                this.tablespaceManagerView.createObjectInfoTabItem(null, tbspName,
                                    ((Number) usedByte).doubleValue(), ((Number) totalBytes).doubleValue());
                            }
                        }
                        else if (menuItem.getText().equals(TARGET_CATALOG_TABLESPACE)) {
                            LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
                            Object tbspName = getGridSelectionData(grid, "TABLESPACE_NAME");
                            param.put("__NAME__", tbspName);
                            gotoCatalog("ORA.catalog.object.Tablespace", param);

                        }
                        else if (menuItem.getText().equals(TARGET_CATALOG_TABLE)) {
                            LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
                            Object schema = getGridSelectionData(grid, "OWNER");
                            Object name = getGridSelectionData(grid, "SEGMENT_NAME");
                            param.put("__SCHEMA__", schema);
                            param.put("__NAME__", name);
                            gotoCatalog("ORA.catalog.object.Table", param);
                        }
                        else if (menuItem.getText().equals(TARGET_CATALOG_INDEX)) {
                            LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
                            Object schema = getGridSelectionData(grid, "OWNER");
                            Object name = getGridSelectionData(grid, "SEGMENT_NAME");
                            param.put("__SCHEMA__", schema);
                            param.put("__NAME__", name);
                            gotoCatalog("ORA.catalog.object.Index", param);

                        }

                        break;
                }
            }
        }

    }

    /**
     * Builds a GotoObjectBrowserAction and runs it at once. It passes the connection key, the
     * parameter map (keys such as __NAME__ and __SCHEMA__) and the catalog menu id; without a
     * connection key nothing happens.
     */
    private void gotoCatalog(String catalogViewId, LinkedHashMap param) {

        if (this.connectionKey != null) {
            GotoObjectBrowserAction action = new GotoObjectBrowserAction();
            action.setConnectionKey(this.connectionKey);
            action.setParamMap(param);
            action.setMenuId(catalogViewId);

            action.run();
        }
    }

    /**
     * Returns the cell under the named column in the selected row. The result is null when the
     * grid is null or disposed, when not exactly one row is selected, when no header matches, when
     * the row data is not a List, or when that List is too short. The row's List must be in column
     * order: with headers NAME, TYPE and a selected row holding ["TS1", "REG"], looking up TYPE
     * finds index 1 and returns "REG".
     */
    public static Object getGridSelectionData(Grid grid, String columnName) {

        Object selectionColumnData = null;

        if (grid != null && !grid.isDisposed()) {

            GridItem[] selection = grid.getSelection();

            // Zero or several selected rows give null, so every action needs a single-row
            // selection.
            if (selection.length == 1 && selection[0] != null && !selection[0].isDisposed()) {

                int tbspIndex = getColumnIndex(grid, columnName);

                if (tbspIndex != -1 && selection[0].getData() != null && selection[0].getData() instanceof List) {
                    List dataList = (List) selection[0].getData();

                    // A row List shorter than the header count yields null for the trailing
                    // columns instead of failing.
                    if (dataList.size() > tbspIndex) {
                        selectionColumnData = dataList.get(tbspIndex);
                    }
                }
            }
        }

        return selectionColumnData;
    }

    /**
     * Scans headers from the left and returns the first exact match, so with duplicate headers the
     * leftmost wins; a null name or no match gives -1.
     */
    private static int getColumnIndex(Grid grid, String columnName) {

        int columnIndex = -1;

        if (grid != null && columnName != null) {
            for (int i = 0; i < grid.getColumnCount(); i++) {
                GridColumn column = grid.getColumn(i);
                String text = column.getText();
                if (text != null && text.equals(columnName)) {
                    columnIndex = i;
                    break;
                }
            }
        }

        return columnIndex;
    }

    /**
     * Default selection is ignored; all handling happens in widgetSelected.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    public void setTbspManagerView(TablespaceManager tablespaceManagerView) {
        this.tablespaceManagerView = tablespaceManagerView;
    }

    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }
}
