/*
 * Builds the panel for mapping one sheet's columns to load columns during a file import: a grid
 * with one row per sheet column, plus an options group for date format, null handling and
 * large-data handling of the selected row. Callers must call setModel, setKindOfDB, setSheetName
 * and setColumnData before createTableViewer, because that method reads columnData,
 * loadColumnData, kindOfDB and isConnectedZOS to decide what to build. setColumnData turns each
 * TableColumnModel into a DSGridItemModel row, and the grid's label provider renders those rows.
 * Every edit in the grid or the option controls finds the row's TableColumnModel by its Column
 * text in model.getSheetColumnData(sheetName) and writes the value back there. A row gets the
 * error background when its nullable check box is cleared or its load column differs from its
 * column name.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.TableColumnModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.UploadFileConstants;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Listens to selections on the grid and on both option combos, and to key releases in the two
 * substring Text fields, sending all of them to the handlers below.
 */
public class ColumnMappingComposite extends Composite implements SelectionListener, KeyListener{

    // ------------------------
    // Instance Variables
    // ------------------------
    private LinkedHashMap<String, ColumnHeaderInfo> columnHeader = null;
    /**
     * Created by createTableViewer; handlers that use it assume that call has already happened.
     */
    private GridTableViewer columnViewer = null;
    /**
     * Created only when kindOfDB is not 3, so code that uses it checks for null first.
     */
    private Combo isNullCB = null;
    private Text timeFormatTxt = null;
    /**
     * Created, together with largeSubCP, startLarge and endLarge, only when isConnectedZOS is
     * false, so callers check it for null.
     */
    private Combo largeDataCB = null;
    /**
     * Source of the per-sheet TableColumnModel maps; the anonymous listeners reach it through this
     * field even where a local variable named model shadows it.
     */
    private ImportModel model = null;
    private String sheetName = null;
    /**
     * Compared with 1 and 3 in this class; 3 picks the oracle_ format constants and leaves out the
     * null-processing combo.
     */
    private int kindOfDB = 1;
    /**
     * Rows (DSGridItemModel) built by setColumnData and passed to the viewer as input; grid items
     * are matched to this list by index.
     */
    private List columnData = null;
    /**
     * Candidate load column names in order; a name's position in this list is the load column
     * index stored in TableColumnModel.
     */
    private List loadColumnData = null;
    /**
     * Holds the start field, a "~" label and the end field; it is visible only while the
     * large-data combo shows COMBO_SUBSTRING.
     */
    private Composite largeSubCP = null;
    private Text startLarge = null;
    private Text endLarge = null;
    private boolean isConnectedZOS = false;

    /**
     * Builds only the header definitions; no grid or controls exist until createTableViewer runs.
     */
    public ColumnMappingComposite(Composite parent, int style) {
        super(parent, style);
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        this.setLayout(gridLayout);

        // シートヘッダー設定
        columnHeader = new LinkedHashMap<String, ColumnHeaderInfo>();
        // Header definitions must exist before createTableViewer, which turns each one into a grid
        // column.
        makeColumnHeaderInfo();
    }

    /**
     * The insertion order of the LinkedHashMap sets the left-to-right column order of the grid,
     * and a header with a repeated name would replace the earlier entry.
     */
    private void makeColumnHeaderInfo() {
        ColumnHeaderInfo colHeaderInfo = null;

        // Its name of two spaces becomes "" after createColumn trims it, which is why the check
        // column is looked up by the empty name; the sqlColName "Check" gives it the SWT.CHECK
        // style.
        colHeaderInfo = new ColumnHeaderInfo("  ", SWT.LEFT, null, null, null, "Check", true);
        columnHeader.put(colHeaderInfo.getName(), colHeaderInfo);
        colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_COLUMN, SWT.LEFT, null, null, null, "Column", true);
        columnHeader.put(colHeaderInfo.getName(), colHeaderInfo);
        colHeaderInfo =
            new ColumnHeaderInfo(NLS_Constants.COLUMN_LOAD_COLUMN, SWT.LEFT, null, null, null, "Load Column", true);
        columnHeader.put(colHeaderInfo.getName(), colHeaderInfo);
        colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_PK, SWT.LEFT, null, null, null, "PK", true);
        columnHeader.put(colHeaderInfo.getName(), colHeaderInfo);
        colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_NULL, SWT.LEFT, null, null, null, "Null", true);
        columnHeader.put(colHeaderInfo.getName(), colHeaderInfo);
        colHeaderInfo =
            new ColumnHeaderInfo(NLS_Constants.COLUMN_DATA_TYPE, SWT.LEFT, null, null, null, "Data Type", true);
        columnHeader.put(colHeaderInfo.getName(), colHeaderInfo);
        colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_LENGTH, SWT.RIGHT, null, null, null, "Length", true);
        columnHeader.put(colHeaderInfo.getName(), colHeaderInfo);
        colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_SCALE, SWT.RIGHT, null, null, null, "Scale", true);
        columnHeader.put(colHeaderInfo.getName(), colHeaderInfo);
        colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_DEFAULT, SWT.LEFT, null, null, null, "Default", true);
        columnHeader.put(colHeaderInfo.getName(), colHeaderInfo);
    }

    // -------------------------------
    // Public API
    // -------------------------------

    public void createTableViewer() {
        // シートヘッダー設定
        columnViewer = createTableViewr(this);
        // Grid selection goes to widgetSelected, which fills the options group from the chosen row
        // and recomputes the check and error state.
        Grid grid = columnViewer.getGrid();
        grid.addSelectionListener(this);
        grid.addKeyListener(new AdminGridKeyListener());
        // Pressing space toggles a row's check box; on key release the new check states are read
        // back into the models and the row colors.
        grid.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
                if ((e.keyCode == ' ') && (e.getSource() instanceof Grid)) {
                    setCheckEnableForData();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
        // Columns must exist before createCellEditor, which sizes its editor and property arrays
        // from grid.getColumns(), and before setInput, so that cells render under their columns.
        setGridHeader(columnViewer, columnHeader);
        createCellEditor();
        columnViewer.setInput(columnData);

        // Runs after setInput because it walks grid.getItems() in step with the input list.
        setGridCheckEnableForData();

        // Packing sizes the columns to their contents; the check column is then narrowed to a
        // fixed 23 pixels.
        GridUtils.packColumns(grid);
        grid.getColumn(0).setWidth(23);

        Group group = new Group(this, SWT.NONE);
        group.setText(NLS_Constants.LABEL_OPTION);
        group.setLayout(new GridLayout(3, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
        CLabel label = new CLabel(group, SWT.NONE);
        label.setText(NLS_Constants.TEXT_DateTimeFormat);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
        label.setLayoutData(gridData);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        timeFormatTxt = new Text(group, SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalSpan = 2;
        timeFormatTxt.setLayoutData(data);
        // Default text before any row is selected: the db2 date format, or the Oracle timestamp
        // format when kindOfDB is 3.
        String format = UploadFileConstants.db2_Dateformat;
        if (kindOfDB == 3) {
            format = UploadFileConstants.oracle_TimestampFormat;
        }
        timeFormatTxt.setText(format);
        // Each edit is written to the TableColumnModel of the first selected row; with no
        // selection the text changes but no model does. setText in widgetSelected also fires this
        // listener, so the default format derived there is stored on that row's model.
        timeFormatTxt.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String format = timeFormatTxt.getText();
                Grid grid = columnViewer.getGrid();
                if (grid.getSelectionCount() > 0) {
                    GridItem item = grid.getSelection()[0];
                    int index = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
                    String column = item.getText(index);
                    LinkedHashMap<String, TableColumnModel> columnList =
                        model.getSheetColumnData(sheetName);
                    // This local shadows the model field; it holds the selected column's settings.
                    TableColumnModel model = columnList.get(column);
                    model.setDateTimeFormat(format);
                }
            }
        });
        ResourceFactory.applyFont(timeFormatTxt, "BASE_TEXT_FONT");
        // The null-processing option is built only when kindOfDB is not 3.
        if (kindOfDB != 3) {
            label = new CLabel(group, SWT.NONE);
            label.setText(NLS_Constants.TEXT_NullProcess);
            gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
            label.setLayoutData(gridData);
            ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
            isNullCB = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
            data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            data.horizontalSpan = 2;
            isNullCB.setLayoutData(data);
            // Two choices: "" (index 0, selected by default) and "(null)"; widgetSelected stores
            // the chosen text with setNullString.
            isNullCB.add("");
            isNullCB.add("(null)");
            isNullCB.select(0);
            isNullCB.addSelectionListener(this);
            ResourceFactory.applyFont(isNullCB, "BASE_TEXT_FONT");
        }
        // The large-data option and its substring range are built only when isConnectedZOS is
        // false.
        if (!isConnectedZOS) {
            label = new CLabel(group, SWT.NONE);
            label.setText(NLS_Constants.TEXT_LargeDataProcess);
            gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
            label.setLayoutData(gridData);
            ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
            largeDataCB = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
            largeDataCB.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            largeDataCB.add(NLS_Constants.COMBO_ABORT);
            largeDataCB.add(NLS_Constants.COMBO_SUBSTRING);
            largeDataCB.select(0);
            largeDataCB.addSelectionListener(this);
            largeSubCP = new Composite(group, SWT.NONE);
            gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
            largeSubCP.setLayoutData(gridData);
            GridLayout gridLayout = new GridLayout(4, false);
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            gridLayout.marginTop = 0;
            gridLayout.marginBottom = 0;
            gridLayout.marginLeft = 3;
            gridLayout.marginRight = 0;
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            largeSubCP.setLayout(gridLayout);
            startLarge = new Text(largeSubCP, SWT.BORDER);
            startLarge.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            // Every key release in the range fields is parsed and stored by keyReleased.
            startLarge.addKeyListener(this);
            label = new CLabel(largeSubCP, SWT.NONE);
            label.setText("~");
            label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
            endLarge = new Text(largeSubCP, SWT.BORDER);
            endLarge.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            endLarge.addKeyListener(this);
            largeSubCP.setVisible(false);
            ResourceFactory.applyFont(largeDataCB, "BASE_TEXT_FONT");
        }
        // Theme colors are applied last so that they reach every child created above.
        ResourceFactory.applyThemeCompositeColor(this);
    }

    // -------------------------------
    // helper functions
    // -------------------------------
    private void createCellEditor() {
        // The only editor is a read-only combo on the Load Column column.
        Grid grid = columnViewer.getGrid();
        ComboBoxViewerCellEditor valueEditor = new ComboBoxViewerCellEditor(grid, SWT.READ_ONLY);
        valueEditor.setLabelProvider(new LabelProvider());
        valueEditor.setContenProvider(new ArrayContentProvider());
        // The list is copied before "" is put at index 0, so loadColumnData keeps its indexes.
        // With loadColumnData [A, B] the choices are ["", A, B], and "" lets the user clear a
        // mapping.
        List loadColumns = new ArrayList();
        loadColumns.addAll(loadColumnData);
        loadColumns.add(0, "");
        Object[] input = loadColumns.toArray();
        valueEditor.setInput(input);
        // Column properties are the column texts; modify and getValue turn a property back into a
        // column index with GridUtils.getColumnIndex. Columns other than Load Column get a null
        // editor, so they cannot be edited even though canModify returns true.
        CellEditor[] editors = new CellEditor[grid.getColumns().length];
        String[] colProperties = new String[grid.getColumns().length];
        GridColumn[] columns = grid.getColumns();
        for (int i = 0; i < columns.length; i++) {
            String col = columns[i].getText();
            colProperties[i] = col;
            if (col.equals(NLS_Constants.COLUMN_LOAD_COLUMN)) {
                editors[i] = valueEditor;
            }
            else {
                editors[i] = null;
            }
        }
        columnViewer.setCellEditors(editors);
        columnViewer.setColumnProperties(colProperties);
        // Set the Modify
        columnViewer.setCellModifier(new ICellModifier() {
            // modify the value
            public void modify(Object element, String property, Object value) {
                // JFace gives modify the GridItem, not the element, so the row model is taken from
                // its data.
                GridItem item = (GridItem)element;
                Object data = item.getData();
                if ((data != null) && (data instanceof DSGridItemModel)) {
                    DSGridItemModel itemModel = (DSGridItemModel)data;

                    Grid grid = columnViewer.getGrid();
                    // The Column text of the edited row is the key into the sheet's
                    // TableColumnModel map.
                    int columnIX = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
                    int colIx = GridUtils.getColumnIndex(grid, property);
                    DSGridCellModel cellModel = (DSGridCellModel)itemModel.get(colIx);
                    cellModel.setValue(value);
                    String columnNM = item.getText(columnIX);
                    LinkedHashMap<String, TableColumnModel> tabModel =
                        model.getSheetColumnData(sheetName);
                    // A non-null choice is stored both as a name and as its index in
                    // loadColumnData. Choosing "" stores "" with a null index, because
                    // getloadColumnIndex finds no "" entry in that list.
                    if (tabModel != null) {
                        TableColumnModel model = tabModel.get(columnNM);
                        if (value != null) {
                            String loadColumnNM = value.toString();
                            model.setLoadColumn(loadColumnNM);
                            model.setLoadColIndex(getloadColumnIndex(loadColumnNM));
                        }
                    }
                    // Refresh redraws the edited cell from the updated cell model.
                    columnViewer.refresh();
                }

            }

            // get the value
            public Object getValue(Object element, String property) {
                // getValue receives the row model itself, and a null cell value becomes "" so the
                // combo has text to match.
                if ((element != null) && (element instanceof DSGridItemModel)) {
                    DSGridItemModel itemModel = (DSGridItemModel)element;

                    int colIx = GridUtils.getColumnIndex(columnViewer.getGrid(), property);
                    DSGridCellModel cellModel = (DSGridCellModel)itemModel.get(colIx);
                    return cellModel.getValue() == null ? "" : cellModel.getValue().toString();
                }
                return "";
            }

            // make sure the control can be modifyed
            public boolean canModify(Object element, String property) {
                return true;
            }
        });
    }

    /**
     * ロードカラムの位置を返します。見つからない場合は null を返します。
     * 
     * @param loadColumn
     * @return
     */
    private Integer getloadColumnIndex(String loadColumn) {
        // Linear scan that returns the first position whose entry equals loadColumn, or null when
        // the list is null or has no match. For example, "B" in [A, B, C] gives 1.
        Integer index = null;
        if (loadColumnData != null) {
            for (int i = 0; i < loadColumnData.size(); i++) {
                String loadColumnStr = (String)loadColumnData.get(i);
                if (loadColumn.equals(loadColumnStr)) {
                    index = i;
                    return index;
                }
            }
        }
        else {
            return index;
        }
        return index;
    }

    /**
     * 指定されたカラムヘッダ設定にしたがって、グリッドヘッダを作成します。
     * 
     * @param viewer
     * @param colInfo
     */
    protected void setGridHeader(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> colInfo) {
        // Old columns are disposed by always taking index 0, because each dispose moves the
        // remaining columns left; the count is read once before the loop.
        Grid grid = viewer.getGrid();
        // 既存の情報をクリア
        if (grid.getColumns().length > 0) {
            int cnt = grid.getColumnCount();
            for (int i = 0; i < cnt; i++) {
                grid.getColumns()[0].dispose();
            }
        }
        if (colInfo != null) {
            Iterator iter = colInfo.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String)iter.next();
                ColumnHeaderInfo headerInfo = colInfo.get(key);
                GridColumn column = null;
                int align = headerInfo.getAlign();
                // A header whose sqlColName is "Check" becomes a check box column; every other
                // header becomes a plain column with its alignment.
                if (headerInfo.getSqlColName().equals("Check")) {

                    column = new GridColumn(grid, align | SWT.CHECK);
                }
                else {
                    column = new GridColumn(grid, align);
                }
                this.createColumn(column, headerInfo, null);
            }
        }
    }

    /**
     * カラムを作成
     * 
     * @param gridColumn
     * @param headerInfo
     * @param background
     */
    protected void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background) {
        // Trimming turns the check column's "  " into "", the name other methods use to find it.
        gridColumn.setText(headerInfo.getName().trim());
        gridColumn.setMoveable(true);

        // The DSGridColumnModel stored in the column's data carries alignment, format, colors and
        // affixes; background stays unset when null is passed, as setGridHeader does.
        DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());

        columnModel.setFormat(headerInfo.getFormat());
        if (background != null) {
            columnModel.setBackground(background);
        }

        if (headerInfo.getSuffix() != null) {
            columnModel.setSuffix(headerInfo.getSuffix());
        }
        if (headerInfo.getPrefix() != null) {
            columnModel.setPrefix(headerInfo.getPrefix());
        }
        gridColumn.setData(columnModel);
        gridColumn.setVisible(headerInfo.getisColVisible());
    }

    /**
     * Reads the check state of each grid item and copies it into the row's cell model and
     * TableColumnModel, then recolors rows; grid items and input rows are paired by index.
     */
    private void setCheckEnableForData() {
        ArrayList input = (ArrayList)columnViewer.getInput();
        Grid grid = columnViewer.getGrid();
        GridItem[] gridItems = grid.getItems();
        // "" is the trimmed name of the check column.
        int colIx = GridUtils.getColumnIndex(grid, "");
        int columnNMIX = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
        int nullIX = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_NULL);
        int loadColIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_LOAD_COLUMN);
        for (int i = 0; i < input.size(); i++) {
            GridItem gridItem = gridItems[i];
            boolean isCheck = gridItem.getChecked(colIx);
            DSGridItemModel itemModel = (DSGridItemModel)input.get(i);
            DSGridCellModel nullModel = (DSGridCellModel)itemModel.get(nullIX);
            String isNullStr = (String)nullModel.getValue();
            // Only rows whose Null cell is "Y" keep a user-controlled check box.
            if (isNullStr.equals("Y")) {
                DSGridCellModel cellModel = (DSGridCellModel)itemModel.get(colIx);
                cellModel.setData(isCheck);
                String columnNM = gridItem.getText(columnNMIX);
                LinkedHashMap<String, TableColumnModel> tabModel = model.getSheetColumnData(sheetName);
                TableColumnModel model = tabModel.get(columnNM);
                if (model != null) {
                    model.setCheck(isCheck);
                }
                // validate
                if (!isCheck) {
                    itemModel.setBackground(ColorFactory.getInstance().getColor("ColorError"));
                }
                else {
                    String loadCol = gridItem.getText(loadColIndex);
                    if (columnNM.equals(loadCol)) {
                        itemModel.setBackground(null);
                    }
                    else {
                        itemModel.setBackground(ColorFactory.getInstance().getColor("ColorError"));
                    }
                }
            }
            else {
                // Rows whose Null value is not "Y" are forced checked and made uncheckable.
                gridItem.setCheckable(colIx, false);
                gridItem.setChecked(colIx, true);
            }
        }
        // The new backgrounds show only after refresh.
        columnViewer.refresh();
    }

    /**
     * One-time pass after setInput: it locks the check box of "N" rows, pushes each row's initial
     * load column name and index into its TableColumnModel, and checks items from the stored check
     * data.
     */
    private void setGridCheckEnableForData() {
        ArrayList input = (ArrayList)columnViewer.getInput();
        Grid grid = columnViewer.getGrid();
        GridItem[] gridItems = grid.getItems();
        int colIx = GridUtils.getColumnIndex(grid, "");
        int columnNMIX = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
        int nullIX = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_NULL);
        int loadIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_LOAD_COLUMN);
        for (int i = 0; i < input.size(); i++) {
            GridItem gridItem = gridItems[i];
            DSGridItemModel itemModel = (DSGridItemModel)input.get(i);
            DSGridCellModel cellModel = (DSGridCellModel)itemModel.get(colIx);
            DSGridCellModel cellModelNull = (DSGridCellModel)itemModel.get(nullIX);
            DSGridCellModel columnNM = (DSGridCellModel)itemModel.get(columnNMIX);
            DSGridCellModel loadColumn = (DSGridCellModel)itemModel.get(loadIndex);
            String isNull = (String)cellModelNull.getValue();
            // A row whose Null value is "N" cannot be unchecked, and its check cell gets the panel
            // background to look inactive.
            if (isNull.equals("N")) {
                gridItem.setCheckable(colIx, false);
                cellModel.setBackground(ColorFactory.getInstance().getColor("ColorReportInputPanelBackgroung"));
            }
            String columnNameStr = columnNM.getValue().toString();
            LinkedHashMap<String, TableColumnModel> tabModel = model.getSheetColumnData(sheetName);
            TableColumnModel model = tabModel.get(columnNameStr);
            if (model != null) {
                // Stores the load column that setColumnData assigned by position, so the model
                // matches the grid before any edit.
                String loadColumnNM = loadColumn.getValue().toString();
                model.setLoadColumn(loadColumnNM);
                model.setLoadColIndex(getloadColumnIndex(loadColumnNM));
            }
            // The check cell's data is element 0 of the TableColumnModel, stored unchanged by
            // setColumnData, so it must be a Boolean here; setChecked without an index sets column
            // 0, the check column.
            boolean isCheck = ((Boolean)cellModel.getData()).booleanValue();
            gridItem.setChecked(isCheck);
            columnViewer.refresh();
        }
    }

    /**
     * Row selection rather than cell selection, so e.item and getSelection give whole rows for the
     * handlers.
     */
    private GridTableViewer createTableViewr(Composite parent) {
        GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setContentProvider(new UploadFileContentProvider());
        viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
        Grid grid = viewer.getGrid();
        grid.setCellSelectionEnabled(false);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ResourceFactory.applyGridColor(grid);
        ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
        return viewer;
    }

    /**
     * Supplies the grid rows from an {@link ISqlResult} or a {@link List}.
     */
    public class UploadFileContentProvider implements IStructuredContentProvider,
        IPropertyChangeListener {
        /**
         * Captured on the first inputChanged and cleared on dispose.
         */
        private StructuredViewer viewer;

        // when the new input is set
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {

            if (viewer == null) {
                viewer = (StructuredViewer)v;
            }

        }

        public void dispose() {
            viewer = null;
        }

        // return the row elements
        @Override
        public Object[] getElements(Object parent) {
            // ISqlResult input gives its rows and List input is cast to ArrayList; any other
            // input, or null rows, yields an empty array.
            Object[] rowsAL = new Object[0];
            List rows = null;
            if (parent instanceof ISqlResult)
                rows = (((ISqlResult)parent).getRows());
            else if (parent instanceof List)
                rows = ((ArrayList)parent);
            if (rows != null) {
                rowsAL = rows.toArray();
            }
            return rowsAL;
        }

        // when a IPropertyChange event is received
        public void propertyChange(PropertyChangeEvent event) {
        }
    }

    /**
     * import対象のカラムデータを設定します。
     * 
     * @param columnData
     */
    public void setColumnData(LinkedHashMap<String, TableColumnModel> columnData, List<Object> loadColumnData) {
        // The load column list is stored as given; the row list is rebuilt from scratch on each
        // call. Each TableColumnModel is read as a list whose positions match the grid columns in
        // order.
        this.loadColumnData = loadColumnData;
        this.columnData = new ArrayList();
        if (columnData != null) {
            Iterator iter = columnData.keySet().iterator();
            int columnCnt = 0;
            while (iter.hasNext()) {
                String columnNM = (String)iter.next();
                DSGridItemModel itemModel = new DSGridItemModel();
                TableColumnModel data = columnData.get(columnNM);
                Object columnValue = null;
                Object loadColumnValue = "";
                for (int i = 0; i < data.size(); i++) {
                    Object row = data.get(i);
                    DSGridCellModel cellModel = new DSGridCellModel();
                    // Position 0 keeps its raw data, which later becomes the check state.
                    if (i == 0) {
                        cellModel.setData(row);
                        cellModel.setNullValue("");
                    }
                    else if (i == 2) {
                        cellModel.setData("");
                        if ((this.loadColumnData.size() > 0)
                            && (columnCnt > loadColumnData.size())) {
                            loadColumnValue = "";
                        }
                        else if ((this.loadColumnData.size() > 0)
                            && (columnCnt < loadColumnData.size())) {
                            loadColumnValue = this.loadColumnData.get(columnCnt);
                        }
                        cellModel.setValue(loadColumnValue);
                        cellModel.setNullValue("");
                    }
                    else {
                        // Other positions show their value with null turned into ""; position 1 is
                        // remembered as the column name.
                        Object value = row == null ? "" : row;
                        cellModel.setData(value);
                        cellModel.setValue(value);
                        cellModel.setNullValue("");
                        if (i == 1) {
                            columnValue = value;
                        }
                    }
                    itemModel.add(cellModel);
                }
                // A row whose column name differs from its assigned load column starts with the
                // error background; for example NAME mapped to "" is red.
                if (!columnValue.equals(loadColumnValue)) {
                    itemModel.setBackground(ColorFactory.getInstance().getColor("ColorError"));
                }
                columnCnt += 1;
                this.columnData.add(itemModel);
            }
        }
    }

    /**
     * DBの種類を設定します。
     * 
     * @param kindOfDB 値は、 {@link UploadFileConstants} を参照
     */
    public void setKindOfDB(int kindOfDB) {
        // Read by createTableViewer and widgetSelected, so it must be set before the viewer is
        // built.
        this.kindOfDB = kindOfDB;
    }

    /**
     * Also looks up the connection for the model's key to set isConnectedZOS; this must happen
     * before createTableViewer for the large-data controls to be built or left out.
     */
    public void setModel(ImportModel model) {
        this.model = model;
        ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
        isConnectedZOS = connInfo.isConnectedToZOS();
    }

    /**
     * @param sheetName
     */
    public void setSheetName(String sheetName) {
        // The key used by every handler to fetch this sheet's TableColumnModel map.
        this.sheetName = sheetName;
    }

    /**
     * @inheritDoc
     */
    public void widgetSelected(SelectionEvent e) {
        // A grid selection loads that row's settings into the option controls, then recomputes
        // check and error state.
        if (e.getSource() instanceof Grid) {
            Grid grid = (Grid)e.getSource();
            int index = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
            GridItem item = (GridItem)e.item;
            String columnNM = item.getText(index);
            LinkedHashMap<String, TableColumnModel> dataList = model.getSheetColumnData(sheetName);
            // When the row has no TableColumnModel the controls are left as they are, but
            // setCheckEnableForData still runs.
            if (dataList != null && dataList.get(columnNM) != null) {
                TableColumnModel tableModel = dataList.get(columnNM);
                String dateFormat = tableModel.getDateTimeFormat();
                String nullString = tableModel.getNullString();
                String large = tableModel.getLarge();
                String colType = tableModel.getDataType();
                boolean isNull = tableModel.getNotnull();
                // Default format for date-like types with no stored format: kindOfDB 1 uses the
                // db2 format; any other kind uses the Oracle date format for exactly "DATE", the
                // Oracle timestamp format when the type contains TIMESTAMP, and "" otherwise. For
                // example, TIMESTAMP(6) with kindOfDB 3 gives oracle_TimestampFormat. Non-date
                // types always show "".
                if (colType.contains("DATE") || colType.contains("TIMESTAMP")) {
                    // 日付・タイムスタンプ型の場合
                    if ((dateFormat == null) || (dateFormat.length() == 0)) {
                        if (kindOfDB == 1) {
                            dateFormat = UploadFileConstants.db2_Dateformat;
                        }
                        else {
                            if (colType.equalsIgnoreCase("DATE")) {
                                dateFormat = UploadFileConstants.oracle_DateFormat;
                            }
                            else if (colType.contains("TIMESTAMP")) {
                                dateFormat = UploadFileConstants.oracle_TimestampFormat;
                            }
                            else {
                                dateFormat = "";
                            }
                        }
                    }
                }
                else {
                    dateFormat = "";
                }
                // This fires the modify listener, which stores the shown format on the first
                // selected row's model.
                timeFormatTxt.setText(dateFormat);

                if (isNullCB != null)
                    isNullCB.setText((nullString == null) ? "" : nullString);
                if (largeDataCB != null)
                    largeDataCB.setText((large == null) ? NLS_Constants.COMBO_ABORT : large);
                if (isNullCB != null) {
                    // The null combo follows getNotnull: false disables it, true enables it.
                    if (isNull == false) {
                        isNullCB.setEnabled(false);
                    }
                    else {
                        isNullCB.setEnabled(true);
                    }
                }
                // The format field is enabled only for DATE or TIMESTAMP types; the large-data
                // combo is enabled in both branches.
                if (colType.contains("TIMESTAMP") || colType.contains("DATE")) {
                    timeFormatTxt.setEnabled(true);
                    if (largeDataCB != null)
                        largeDataCB.setEnabled(true);
                }
                else {
                    timeFormatTxt.setEnabled(false);
                    if (largeDataCB != null)
                        largeDataCB.setEnabled(true);
                }
                if (largeDataCB != null) {
                    // In substring mode the range shown defaults to start 1 and end equal to the
                    // column length (0 when the length is null). For example, length 100 with
                    // nothing stored shows 1 ~ 100. Here the defaults are only displayed, not
                    // stored.
                    if (largeDataCB.getText().equalsIgnoreCase(NLS_Constants.COMBO_SUBSTRING)) {
                        Integer endLingth =
                            (tableModel.getLength() != null) ? tableModel.getLength().intValue() : 0;
                        Integer end =
                            (tableModel.getSubStringEnd() != null) ? tableModel.getSubStringEnd()
                                : endLingth;
                        Integer start =
                            (tableModel.getSubStringStart() != null) ? tableModel.getSubStringStart().intValue()
                                : 1;
                        largeSubCP.setVisible(true);
                        startLarge.setText(start.toString());
                        endLarge.setText(end.toString());
                    }
                    else {
                        largeSubCP.setVisible(false);
                    }
                }
            }
            // Runs on every grid selection, including clicks on a check box, so check state and
            // colors follow each click.
            setCheckEnableForData();
        }
        else if ((e.getSource() == isNullCB) || (e.getSource() == largeDataCB)) {
            Combo combo = (Combo)e.getSource();
            Grid grid = columnViewer.getGrid();
            int index = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
            if (grid.getSelectionCount() > 0) {
                GridItem item = grid.getSelection()[0];
                String columnNM = item.getText(index);
                LinkedHashMap<String, TableColumnModel> dataList =
                    model.getSheetColumnData(sheetName);
                TableColumnModel tableModel = dataList.get(columnNM);
                if (e.getSource() == isNullCB) {
                    // The chosen text, "" or "(null)", is stored as the column's null string.
                    tableModel.setNullString(combo.getText());
                }
                else if (e.getSource() == largeDataCB) {
                    String selectText = combo.getText();
                    tableModel.setLarge(selectText);
                    if (selectText.equalsIgnoreCase(NLS_Constants.COMBO_SUBSTRING)) {
                        Integer endLingth =
                            (tableModel.getLength() != null) ? tableModel.getLength().intValue() : 0;
                        Integer end =
                            (tableModel.getSubStringEnd() != null) ? tableModel.getSubStringEnd()
                                : endLingth;
                        Integer start =
                            (tableModel.getSubStringStart() != null) ? tableModel.getSubStringStart().intValue()
                                : 1;
                        // Range defaults are stored only when missing, so values typed earlier
                        // survive switching the mode away and back. For example, a stored start of
                        // 5 stays 5 while a missing end becomes the length.
                        if (tableModel.getSubStringStart() == null) {
                            tableModel.setSubStringStart(start);
                        }
                        if (tableModel.getSubStringEnd() == null) {
                            tableModel.setSubStringEnd(end);
                        }
                        largeSubCP.setVisible(true);
                        startLarge.setText(start.toString());
                        endLarge.setText(end.toString());
                    }
                    else {
                        largeSubCP.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    /**
     * Unused; the range is read on key release, when the Text already holds the new text.
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Parses the whole text after each key release and stores it as the substring start or end of
     * the first selected row.
     */
    public void keyReleased(KeyEvent e) {
        Text text = (Text)e.getSource();
        try {
            String string = text.getText();
            // Text that is empty or not a plain integer, such as "" after deleting every digit or
            // "1a", throws here, so the stored value keeps its last valid number.
            Integer large = Integer.parseInt(string);
            Grid grid = columnViewer.getGrid();
            int index = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
            GridItem item = grid.getSelection()[0];
            String columnNM = item.getText(index);
            LinkedHashMap<String, TableColumnModel> dataList = model.getSheetColumnData(sheetName);
            TableColumnModel tableModel = dataList.get(columnNM);
            if (text == startLarge) {
                tableModel.setSubStringStart(large);
            }
            else if (text == endLarge) {
                tableModel.setSubStringEnd(large);
            }

        }
        catch (Exception e1) {
            // Any exception in the block above leads here: a balloon tooltip on the field's shell
            // says only numbers are allowed, and it hides itself.
            final ToolTip toolTip = new ToolTip(text.getShell(), SWT.BALLOON);
            toolTip.setAutoHide(true);
            toolTip.setMessage(NLS_Constants.TEXT_OnlyNumberDesc);
            toolTip.setVisible(true);
            e.doit = false;
        }
    }
}
