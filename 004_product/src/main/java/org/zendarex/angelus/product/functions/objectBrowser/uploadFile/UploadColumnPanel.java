/*
 * Builds an SWT panel that maps each column of one target table to a load column and edits the
 * load options of each column. The caller must supply the model source, the table name and the
 * rows (through setColumns), plus any mode other than 1, before calling buildControls.
 * buildControls creates a grid with one row per table column and, below it, a date-time format
 * field, a null-string combo (skipped in mode 3) and a large-value combo with substring start and
 * end fields. Edits go into the TableColumnModel that modelSource.getResultColumns(tableName)
 * holds under the row's Column text, and selecting a row loads that model's settings back into the
 * option controls.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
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

public class UploadColumnPanel extends Composite implements KeyListener, SelectionListener{
	/**
	 * Header definitions keyed by display name. Insertion order becomes the grid column order, and
	 * a repeated name would replace the earlier entry.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> columnHeaders = null;
	private GridTableViewer viewer = null;
	private Combo nullCombo = null;
	private Text dateFormatText = null;
	/**
	 * Offers the normal and substring choices; its text is what gets stored as a column's large
	 * setting.
	 */
	private Combo largeCombo = null;
	private UploadDataModel modelSource = null;
	private String tableName = null;
	/**
	 * 1 by default. Mode 3 starts the date field with the millisecond format and drops the
	 * null-string combo, and in mode 1 every empty DATE or TIMESTAMP format defaults to the
	 * date-time format.
	 */
	private int mode = 1;
	/**
	 * Row models built by setColumns, one DSGridItemModel per table column. applyRowStates and
	 * applyCheckStates index this list in step with the grid items.
	 */
	private List input = null;
	/**
	 * Load column names offered by the combo editor; a row's load column index is its position in
	 * this list.
	 */
	private List loadColumnNames = null;
	/**
	 * Holds the start ~ end fields. It is visible only while the selected row's large option is
	 * the substring choice.
	 */
	private Composite substringPanel = null;
	private Text startText = null;
	private Text endText = null;
	
	public UploadColumnPanel(Composite parent, int style) {
		super(parent, style);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		// The constructor only lays out the panel and prepares the headers; all widgets come later
		// from buildControls.
		columnHeaders = new LinkedHashMap<String, ColumnHeaderInfo>();
		this.initColumnHeaders();
	}
	
	/**
	 * Defines the nine grid columns in display order. Row cells are later read by the index of the
	 * matching header, so the values of each TableColumnModel must line up with this order.
	 */
	private void initColumnHeaders() {
		// The SQL name Check, not the blank display name, is what makes rebuildColumns create a
		// check-box column.
		ColumnHeaderInfo check = new ColumnHeaderInfo("  ", SWT.LEFT, null, null, null, "Check", true);
		this.columnHeaders.put(check.getName(), check);   
		ColumnHeaderInfo columnName = new ColumnHeaderInfo(Messages2.column, SWT.LEFT, null, null, null, "Column", true);
		this.columnHeaders.put(columnName.getName(), columnName);
		ColumnHeaderInfo loadColumn = new ColumnHeaderInfo(Messages2.loadColumn, SWT.LEFT, null, null, null, "Load Column", true);
		this.columnHeaders.put(loadColumn.getName(), loadColumn);
		ColumnHeaderInfo pk = new ColumnHeaderInfo(Messages2.primaryKey, SWT.LEFT, null, null, null, "PK", true);
		this.columnHeaders.put(pk.getName(), pk);
		ColumnHeaderInfo isNull = new ColumnHeaderInfo(Messages2.nullable, SWT.LEFT, null, null, null, "Null", true);
		this.columnHeaders.put(isNull.getName(), isNull);
		ColumnHeaderInfo dataType = new ColumnHeaderInfo(Messages2.dataType, SWT.LEFT, null, null, null, "Data Type", true);
		this.columnHeaders.put(dataType.getName(), dataType);
		ColumnHeaderInfo length = new ColumnHeaderInfo(Messages2.length, SWT.RIGHT, null, null, null, "Length", true);
		this.columnHeaders.put(length.getName(), length);
		ColumnHeaderInfo scale = new ColumnHeaderInfo(Messages2.scale, SWT.RIGHT, null, null, null, "Scale", true);
		this.columnHeaders.put(scale.getName(), scale);
		ColumnHeaderInfo def = new ColumnHeaderInfo(Messages2.defaultValue, SWT.LEFT, null, null, null, "Default", true);
		this.columnHeaders.put(def.getName(), def);
	}
	
	/**
	 * Requires setColumns to have run first: the combo editor copies loadColumnNames, and the grid
	 * is fed the prepared input.
	 */
	public void buildControls(){
		viewer = this.createViewer(this);
		Grid grid = viewer.getGrid();
		// Row selection goes to widgetSelected, which loads the row's options and re-syncs check
		// states.
		grid.addSelectionListener(this);
		grid.addKeyListener(new GridCopyKeyListener());
		grid.addKeyListener(new KeyListener(){
			// After the space key toggles a box, applyCheckStates copies every row's check state
			// into its models.
			public void keyReleased(KeyEvent e) {
				// space toggles the row check box
				if(e.keyCode == SWT.SPACE){
					if(e.getSource() instanceof Grid){
						applyCheckStates();
					}
				}
			}
			public void keyPressed(KeyEvent e) {		
			}
		});
		// Columns must exist before configureCellEditors maps header texts to properties, and
		// setInput must create the items before applyRowStates walks them in step with the input.
		this.rebuildColumns(viewer, columnHeaders);
		this.configureCellEditors();
		this.viewer.setInput(this.input);
		this.applyRowStates();
		// Packing sizes every column to its content; then the check column, whose header text is
		// blank, is set to 23 pixels.
		GridUtils.packColumns(grid);
		grid.getColumn(0).setWidth(23);
		
		Group group = new Group(this, SWT.NONE);
		group.setText(Messages2.columnOption);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		CLabel dateFormatLabel = new CLabel(group, SWT.NONE);
		dateFormatLabel.setText(Messages2.dateTimeFormat);
		dateFormatLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		ResourceFactory.applyFont(dateFormatLabel, "BASE_TEXT_FONT");
		dateFormatText = new Text(group, SWT.BORDER);
		GridData dateTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		dateTextGridData.horizontalSpan = 2;
		dateFormatText.setLayoutData(dateTextGridData);
		String defaultDateFormat = UploadConstants.dateTimeFormat;
		// The text is set before the modify listener is added, so this default is not written into
		// any model.
		if(this.mode == 3) defaultDateFormat = UploadConstants.dateTimeMillisFormat;
		dateFormatText.setText(defaultDateFormat);
		// Each text change is stored on the TableColumnModel of the first selected row, looked up
		// by its Column text. With no selection the edit stays only in the field.
		dateFormatText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String dateFormat = dateFormatText.getText();	
				Grid grid = viewer.getGrid();
				if(grid.getSelectionCount() > 0){
					GridItem selectedItem = grid.getSelection()[0];
					int startColIndex = GridUtils.getColumnIndex(grid, Messages2.column);
					String column = selectedItem.getText(startColIndex);	
					TableColumnModel tcm = modelSource.getResultColumns(tableName).get(column);
					tcm.setDateTimeFormat(dateFormat);
				}
			}
		});
		ResourceFactory.applyFont(dateFormatText, "BASE_TEXT_FONT");
		// The null-string combo is not created in mode 3, which is why later code checks nullCombo
		// for null.
		if(this.mode != 3){
			CLabel isNullLabel = new CLabel(group, SWT.NONE);
			isNullLabel.setText(Messages2.nullString);
			isNullLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
			ResourceFactory.applyFont(isNullLabel, "BASE_TEXT_FONT");
			
			nullCombo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
			GridData nullGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			nullGridData.horizontalSpan = 2;
			nullCombo.setLayoutData(nullGridData);
			// The empty entry starts selected; "(null)" is the other choice that can be stored as
			// a column's null string.
			nullCombo.add("");
			nullCombo.add("(null)");
			nullCombo.select(0);
			nullCombo.addSelectionListener(this);
			ResourceFactory.applyFont(nullCombo, "BASE_TEXT_FONT");		
		}
		CLabel largeLabel = new CLabel(group, SWT.NONE);
		largeLabel.setText(Messages2.large);
		largeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		ResourceFactory.applyFont(largeLabel, "BASE_TEXT_FONT");
		largeCombo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		largeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		largeCombo.add(Messages2.largeNormal);
		largeCombo.add(Messages2.largeSubstring);
		largeCombo.select(0);
		// Both combos report to widgetSelected, which stores the choice on the selected row's
		// model.
		largeCombo.addSelectionListener(this);
		
		// start ~ end inputs, shown only for the substring option
		substringPanel = new Composite(group, SWT.NONE);
		GridData substringLayoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
		substringPanel.setLayoutData(substringLayoutData);
		GridLayout substringLayout = new GridLayout(4, false);
		substringLayout.horizontalSpacing = 0;
		substringLayout.verticalSpacing = 0;
		substringLayout.marginTop = 0;
		substringLayout.marginBottom = 0;
		substringLayout.marginLeft = 3;
		substringLayout.marginRight = 0;
		substringLayout.marginHeight = 0;
		substringLayout.marginWidth = 0;
		substringPanel.setLayout(substringLayout);
		
		startText = new Text(substringPanel, SWT.BORDER);
		startText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// Both fields report to keyReleased, which parses the number into the selected row's
		// substring start or end.
		startText.addKeyListener(this);
		CLabel tildaLabel = new CLabel(substringPanel, SWT.NONE);
		tildaLabel.setText("~");
		tildaLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ResourceFactory.applyFont(tildaLabel, "BASE_TEXT_FONT");
		endText = new Text(substringPanel, SWT.BORDER);
		endText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		endText.addKeyListener(this);
		substringPanel.setVisible(false);
		ResourceFactory.applyFont(largeCombo, "BASE_TEXT_FONT");
		ResourceFactory.applyThemeCompositeColor(this);
	}

	/**
	 * One read-only combo editor serves the load column. Its choices are a copy of loadColumnNames
	 * taken now, so later changes to that list are not offered.
	 */
	private void configureCellEditors() {
		Grid grid = this.viewer.getGrid();
		int length = grid.getColumnCount();
		ComboBoxViewerCellEditor cellEditor = new ComboBoxViewerCellEditor(grid, SWT.READ_ONLY);
		cellEditor.setLabelProvider(new LabelProvider());
		cellEditor.setContenProvider(new ArrayContentProvider());
		List temp = new ArrayList();
		temp.addAll(this.loadColumnNames);
		cellEditor.setInput(temp.toArray());
		CellEditor[] cellEditors = new CellEditor[length];
		String[] props = new String[length];
		GridColumn[] gridColumns = grid.getColumns();
		// only the load column is editable, through the combo editor
		for (int ii = 0; ii < gridColumns.length; ii++) {
			String colName = gridColumns[ii].getText();
			// Column properties are the header texts, so the property the modifier receives can be
			// turned back into a column index with GridUtils.getColumnIndex.
			props[ii] = colName;
			if (colName.equals(Messages2.loadColumn)) {
				cellEditors[ii] = cellEditor;
			}else {
				cellEditors[ii] = null;
			}
		}
		this.viewer.setCellEditors(cellEditors);
		this.viewer.setColumnProperties(props);
		
		this.viewer.setCellModifier(new ICellModifier() {
			// Receives the GridItem and writes the chosen name into the row's cell. It then
			// records the name and its position in loadColumnNames on the column's
			// TableColumnModel and refreshes the viewer. A null value or a missing model map
			// updates only the grid cell.
			public void modify(Object element, String property, Object value) {
				GridItem item = (GridItem) element;
				Object data = item.getData();
				if (data != null && data instanceof DSGridItemModel) {
					DSGridItemModel rowModel = (DSGridItemModel) data;
					Grid grid = viewer.getGrid();
					int columnColIndex = GridUtils.getColumnIndex(grid, Messages2.column);
					int colIndex = GridUtils.getColumnIndex(grid, property);
					DSGridCellModel cell = (DSGridCellModel) rowModel.get(colIndex);
					cell.setValue(value);
					String column = item.getText(columnColIndex);
					LinkedHashMap<String, TableColumnModel> tcms = modelSource.getResultColumns(tableName);
					if(tcms != null){
						TableColumnModel tcm = tcms.get(column);
						if(value != null){
							String loadCol = value.toString();
							tcm.setLoadColumn(loadCol);
							// Example: with load columns [A, B, C], choosing C makes
							// findLoadColIndex return 2.
							tcm.setLoadColIndex(findLoadColIndex(loadCol));
						}
					}
					viewer.refresh();
				}
			}

			// Called with the row model. It returns the text of the edited cell, or an empty
			// string for a null value or any other element.
			public Object getValue(Object element, String property) {
				if (element != null && element instanceof DSGridItemModel) {
					DSGridItemModel rowModel = (DSGridItemModel) element;
					int index = GridUtils.getColumnIndex(viewer.getGrid(), property);
					DSGridCellModel cell = (DSGridCellModel) rowModel.get(index);
					return ((cell.getValue() == null) ? "" : cell.getValue().toString());
				}
				return "";
			}

			// Always true, but only the load column has an editor, so no other cell opens for
			// editing.
			public boolean canModify(Object element, String property) {
				return true;
			}
		});
	}
	
	/**
	 * Returns the position of the first equal name in loadColumnNames, or null when the list is
	 * null or holds no match; value must not be null. Example: for [ID, NAME], NAME gives 1.
	 */
	private Integer findLoadColIndex(String value){
		Integer loadColIndex = null;
		if(this.loadColumnNames != null){
			for(int ii = 0; ii < this.loadColumnNames.size(); ii++){
				String loadCol = (String)this.loadColumnNames.get(ii);
				if(value.equals(loadCol)){
					return ii;
				}
			}
			return loadColIndex;
		}
		return loadColIndex;
	}
    
    /**
     * Disposes every existing column, then creates one column per header in map order. The column
     * whose SQL name is Check gets SWT.CHECK so its cells show check boxes.
     */
    protected void rebuildColumns(GridTableViewer gridViewer, LinkedHashMap<String, ColumnHeaderInfo> columnHeaders) {
        Grid table = gridViewer.getGrid();
        if (table.getColumns().length > 0) {
            int colCount = table.getColumnCount();
            for (int iii = 0; iii < colCount; iii++) {
                // Always disposes index 0, because each disposal shifts the remaining columns
                // down; indexing by the loop counter would skip columns.
                table.getColumns()[0].dispose();
            }
        }
        if (columnHeaders != null) {
        	GridColumn baseColumn = null;
            Iterator<String> colNameIter = columnHeaders.keySet().iterator();
            while (colNameIter.hasNext()) {
            	String colName = colNameIter.next();
                ColumnHeaderInfo headerInfo = columnHeaders.get(colName);
                // Stays null here, so configureColumn never sets a header background on this path.
                Color headerBgColor = null;
                int thisColAlign = headerInfo.getAlign();
                if (headerInfo.getSqlColName().equals("Check")) {
                    baseColumn = new GridColumn(table, SWT.CHECK | thisColAlign);
                }else {
                	baseColumn = new GridColumn(table, thisColAlign);
                }
                this.configureColumn(baseColumn, headerInfo, headerBgColor);
            }
        }
    }
    
    /**
     * Copies the header's trimmed name, alignment, format and optional prefix and suffix onto the
     * column. The DSGridColumnModel is kept as the column's data, and visibility follows the
     * header flag.
     */
    protected void configureColumn(GridColumn column, ColumnHeaderInfo headerInfo, Color headerBgColor) {
        // Trimming turns the check column's blank name into an empty header.
        column.setText(headerInfo.getName().trim());
    	column.setMoveable(true);
        DSGridColumnModel model = new DSGridColumnModel(headerInfo.getAlign());
        model.setFormat(headerInfo.getFormat());
        if (headerBgColor != null) {
            model.setBackground(headerBgColor);
        }
        if (headerInfo.getSuffix() != null) {
            model.setSuffix(headerInfo.getSuffix());
        }
        if (headerInfo.getPrefix() != null) {
            model.setPrefix(headerInfo.getPrefix());
        }
        column.setData(model);
        column.setVisible(headerInfo.getisColVisible());
    }
    
    /**
     * Walks the input rows in step with the grid items, so both must be in the same order and the
     * grid must have at least as many items as the input. A row whose nullable cell is Y copies
     * the item's check state into its check cell and its TableColumnModel; any other row is locked
     * and forced checked.
     */
    private void applyCheckStates(){
	    List input = (ArrayList)viewer.getInput();
	    Grid grid = viewer.getGrid();
	    GridItem[] children = grid.getItems();
	    int checkIndex = 0;
	    int colIndex = GridUtils.getColumnIndex(grid, Messages2.column);
	    int nullIndex = GridUtils.getColumnIndex(grid, Messages2.nullable);
	    for(int ii = 0; ii < input.size(); ii++){
	    	GridItem item = children[ii];
			boolean isChecked = item.getChecked(checkIndex);
			DSGridItemModel rowModel = (DSGridItemModel)input.get(ii);
			DSGridCellModel nullCell = (DSGridCellModel)rowModel.get(nullIndex);
			String isNullFlag = (String)nullCell.getValue();
			// The nullable value must be a non-null String; Y is the only value whose check state
			// the user can change.
			if(isNullFlag.equals("Y")){
				DSGridCellModel cell = (DSGridCellModel)rowModel.get(checkIndex);
				cell.setData(isChecked);
				String colName = item.getText(colIndex);
				LinkedHashMap<String, TableColumnModel> tcms = modelSource.getResultColumns(tableName);
				TableColumnModel tcm = tcms.get(colName);
				tcm.setCheck(isChecked);
			}else{
				// non-nullable columns stay checked
				item.setCheckable(checkIndex, false);
				item.setChecked(checkIndex, true);
			}
	    }
    }
    
    /**
     * Runs once after the input is set. It locks and shades the check box of every row whose
     * nullable cell is N, and seeds each TableColumnModel with the row's default load column and
     * that column's index. It also shows the stored check state on the item.
     */
    private void applyRowStates(){
        List input = (ArrayList)viewer.getInput();
        Grid grid = viewer.getGrid();
        GridItem[] children = grid.getItems();
        int checkIndex = 0;
	    int colIndex = GridUtils.getColumnIndex(grid, Messages2.column);
	    int nullIndex = GridUtils.getColumnIndex(grid, Messages2.nullable);
	    int loadColIndex = GridUtils.getColumnIndex(grid, Messages2.loadColumn);
	    for(int ii = 0; ii < input.size(); ii++){
	    	GridItem item = children[ii];
	    	DSGridItemModel rowModel = (DSGridItemModel)input.get(ii);
	    	DSGridCellModel checkedCell = (DSGridCellModel)rowModel.get(checkIndex);
	    	DSGridCellModel nullCell = (DSGridCellModel)rowModel.get(nullIndex);
	    	DSGridCellModel colCell = (DSGridCellModel)rowModel.get(colIndex);
	    	DSGridCellModel loadColCell = (DSGridCellModel)rowModel.get(loadColIndex);
	    	String isNullFlag = (String)nullCell.getValue();
	    	if(isNullFlag.equals("N")){
	    		item.setCheckable(checkIndex, false);
				Color inactiveBackground = ColorFactory.getInstance().getColor("ColorReportInputPanelBackgroung");
				checkedCell.setBackground(inactiveBackground);
	    	}
	    	Object col = colCell.getValue();
	    	String colName = col.toString();
	    	LinkedHashMap<String, TableColumnModel> tcms = modelSource.getResultColumns(tableName);
	    	TableColumnModel tcm = tcms.get(colName);
	    	if(tcm != null){
	    		// Carries the load column chosen by setColumns into the model, so a table column
	    		// keeps its positional default even if its combo is never opened.
	    		String loadCol = loadColCell.getValue().toString();
	    		tcm.setLoadColumn(loadCol);
	    		tcm.setLoadColIndex(this.findLoadColIndex(loadCol));
	    	}
	    	// The check cell's data must be a Boolean, as copied from cell 0 of the
	    	// TableColumnModel by setColumns.
	    	item.setChecked(((Boolean)checkedCell.getData()).booleanValue());
	    	viewer.refresh();
	    }
    }
    
	/**
	 * Creates a bordered, scrollable viewer that fills its parent, with row selection instead of
	 * cell selection, grid lines, and column and row headers.
	 */
	private GridTableViewer createViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ColumnContentProvider());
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
	 * Supplies rows from either an ISqlResult or a List; any other input, including null, gives an
	 * empty array. It keeps the viewer reference from the first input change until dispose.
	 */
	public class ColumnContentProvider implements IPropertyChangeListener, IStructuredContentProvider {
		private StructuredViewer viewer;

		public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {
			if (this.viewer == null) this.viewer = (StructuredViewer) aViewer;
		}

		public void dispose() {
			this.viewer = null;
		}

		public Object[] getElements(Object parentElement) {
			Object[] result = new Object[0];
			List list = null;
			if (parentElement instanceof ISqlResult) {
				list = ((ISqlResult) parentElement).getRows();
			}else if(parentElement instanceof List){
				list = (ArrayList)parentElement;
			}
			if (list != null) result = list.toArray();
			return result;
		}

		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	/**
	 * Rebuilds the row input from the table's column models, one row per map entry in map order,
	 * and remembers loadCols for the combo editor; loadCols must not be null. Cell 0 keeps the raw
	 * check value as data, cell 2 gets the load column at the row's own position, and every other
	 * cell shows its value as text.
	 */
	public void setColumns(LinkedHashMap<String, TableColumnModel> tcrs, List loadCols) {
		this.loadColumnNames = loadCols;
		this.input = new ArrayList();
		if (tcrs != null) {
			// Row position, used to pair each table column with the load column at the same index.
			int loadIndex = 0;
			Iterator<String> iter = tcrs.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				DSGridItemModel r = new DSGridItemModel();
				TableColumnModel tcm = tcrs.get(key);
				for (int ii = 0; ii < tcm.size(); ii++) {
					Object o = tcm.get(ii);
					DSGridCellModel cm = new DSGridCellModel();
					if(ii == 0){
						cm.setData(o);
						cm.setNullValue("");
					}else if(ii == 2){
						// load column defaults to the load column at the same position
						cm.setData("");
						Object value = "";
						// Example: with load columns [A, B] and three table columns, rows 0 and 1
						// get A and B, and row 2 gets an empty load column. Any row at or past the
						// end of the list ends up empty.
						if(this.loadColumnNames.size() > 0
									&& loadIndex > loadCols.size()){
							value = "";
						}else if(this.loadColumnNames.size() > 0 && loadIndex < loadCols.size()){
							value = this.loadColumnNames.get(loadIndex);
						}
						cm.setValue(value);
						cm.setNullValue("");
					}else{
						// Null values become empty strings, both in the stored data and in the
						// shown text.
						cm.setData(o == null ? "" : o);
						cm.setValue(o == null ? "" : o.toString());
						cm.setNullValue("");
					}
					r.add(cm);
				}
				// Advanced once per table column, after all of its cells are built.
				loadIndex++;
				this.input.add(r);
			}
		}
	}

	/**
	 * Must be set before buildControls to affect the date default and the null-string combo;
	 * widgetSelected reads it on each row selection.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Together with the table name, this selects the map of column models that edits are written
	 * into.
	 */
	public void setModelSource(UploadDataModel modelSource) {
		this.modelSource = modelSource;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * Handles two sources. A grid row selection fills the option controls from that row's
	 * TableColumnModel and re-syncs check states, and a change in either combo writes the choice
	 * into the selected row's model.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() instanceof Grid){
			Grid grid = (Grid)e.getSource();
			int columnColIndex = GridUtils.getColumnIndex(grid, Messages2.column);
			GridItem item = (GridItem)e.item;
			String column = item.getText(columnColIndex);
			LinkedHashMap<String, TableColumnModel> tcms = modelSource.getResultColumns(tableName);
			if(tcms != null){
				TableColumnModel tcm = tcms.get(column);
				String dateFormat = tcm.getDateTimeFormat();
				String nullString = tcm.getNullString();
				String large = tcm.getLarge();
				String dataType = tcm.getDataType();
				boolean isNotNull = tcm.getNotnull();
				// Date handling is chosen by matching text in the data type name; non-date types
				// always show an empty format.
				if(dataType.contains("DATE") || dataType.contains("TIMESTAMP")){
					// An empty stored format gets a default. Example: in mode 2, a TIMESTAMP(6)
					// column gets the millisecond format, DATE gets the date format, and a type
					// such as DATETIME gets the empty string; in mode 1 all three get the
					// date-time format.
					if(dateFormat == null || dateFormat.length() == 0){
						if(this.mode == 1){
							dateFormat = UploadConstants.dateTimeFormat;
						}else if(dataType.equalsIgnoreCase("DATE")){
							dateFormat = UploadConstants.dateFormat;	
						}else if(dataType.contains("TIMESTAMP")){
							dateFormat = UploadConstants.dateTimeMillisFormat;
						}else{
							dateFormat = "";
						}
					}
				}else{
					dateFormat = "";
				}
				// Setting the text fires the modify listener, so when a row is selected the
				// resolved format is also written back to that column's model.
				dateFormatText.setText(dateFormat);
				if(nullCombo != null){
					nullCombo.setText(nullString == null ? "" : nullString);
				}
				// A column with no large setting shows the normal choice.
				largeCombo.setText(large == null ? Messages2.largeNormal : large);
				if(nullCombo != null){
					if(isNotNull == false){
						nullCombo.setEnabled(false);
					}else{
						nullCombo.setEnabled(true);
					}
				}
				// Only the date field depends on the type; the large combo stays enabled for every
				// type.
				if(dataType.contains("TIMESTAMP") || dataType.contains("DATE")){
					dateFormatText.setEnabled(true);
					largeCombo.setEnabled(true);
				}else{
					dateFormatText.setEnabled(false);
					largeCombo.setEnabled(true);
				}
				// Shows the substring range without storing it. Start defaults to 1, and end to
				// the stored end, else the column length, else 0. Example: a column of length 100
				// with nothing stored shows 1 ~ 100.
				if(largeCombo.getText().equalsIgnoreCase(Messages2.largeSubstring)){
					Integer length = (tcm.getLength() != null) ? tcm.getLength().intValue() : 0;
					Integer endLength = (tcm.getSubStringEnd() != null) ? tcm.getSubStringEnd() : length;
					Integer startLength = (tcm.getSubStringStart() != null) ? tcm.getSubStringStart().intValue() : 1;
					substringPanel.setVisible(true);
					startText.setText(startLength.toString());
					endText.setText(endLength.toString());
				}else{
					substringPanel.setVisible(false);
				}
			}
			// Re-syncs the check states of all rows into the models on each row selection.
			this.applyCheckStates();
		}else if(e.getSource() == nullCombo || e.getSource() == largeCombo){
			Combo combo = (Combo)e.getSource();
			Grid grid = viewer.getGrid();
			int columnColIndex = GridUtils.getColumnIndex(grid, Messages2.column);
			// With no row selected, combo changes are not stored anywhere.
			if(grid.getSelectionCount() > 0){
				GridItem selectedItem = grid.getSelection()[0];
				String column = selectedItem.getText(columnColIndex);
				LinkedHashMap<String, TableColumnModel> rcs = modelSource.getResultColumns(tableName);
				TableColumnModel tcm = rcs.get(column);
				if(e.getSource() == nullCombo){
					tcm.setNullString(combo.getText());
				}else if(e.getSource() == largeCombo){
					String large = combo.getText();
					tcm.setLarge(large);
					// Unlike a row selection, picking the substring option stores the default
					// start and end into the model when either is unset.
					if(large.equalsIgnoreCase(Messages2.largeSubstring)){
						Integer length = (tcm.getLength() != null) ? tcm.getLength().intValue() : 0;
						Integer endLength = (tcm.getSubStringEnd() != null) ? tcm.getSubStringEnd() : length;
						Integer startLength = (tcm.getSubStringStart() != null) ? tcm.getSubStringStart().intValue() : 1;
						if(tcm.getSubStringStart() == null) tcm.setSubStringStart(startLength);
						if(tcm.getSubStringEnd() == null) tcm.setSubStringEnd(endLength);
						substringPanel.setVisible(true);
						startText.setText(startLength.toString());
						endText.setText(endLength.toString());
					}else{
						substringPanel.setVisible(false);
					}
				}
			}			
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	public void keyPressed(KeyEvent e) {
	
	}

	/**
	 * Parses the field as an integer on each key release and stores it as the selected row's
	 * substring start or end. Any failure shows an invalid-number balloon tip and keeps the
	 * model's previous value. Example: typing 12a after 12 leaves 12 stored.
	 */
	public void keyReleased(KeyEvent e) {
		Text text = (Text)e.getSource();
		try{
			int value = Integer.parseInt(text.getText());
			Grid grid = viewer.getGrid();
			int columnColIndex = GridUtils.getColumnIndex(grid, Messages2.column);
			GridItem item = grid.getSelection()[0];
			String column = item.getText(columnColIndex);
			LinkedHashMap<String, TableColumnModel> tcms = modelSource.getResultColumns(tableName);
			TableColumnModel tcm = tcms.get(column);
			if(text == startText){
				tcm.setSubStringStart(value);
			}else if(text == endText){
				tcm.setSubStringEnd(value);
			}
		}catch(Exception ex){
			// not a number, or no row selected
			final ToolTip tip = new ToolTip(text.getShell(), SWT.BALLOON);
			tip.setAutoHide(true);
			tip.setMessage(Messages2.invalidNumber);
			tip.setVisible(true);
			e.doit = false;
		}
	}

}
