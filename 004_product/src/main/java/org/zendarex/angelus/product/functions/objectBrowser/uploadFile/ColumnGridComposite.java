/*
 * Shows, for one sheet of an uploaded file, a grid with one row per target table column, and below
 * it an option group for date/time format, null handling and large-data handling. setColumnData
 * turns a map of TableColumnModel into DSGridItemModel rows. setModel, setSheetName, setKindOfDB
 * and setColumnData are expected before createTableViewer, which reads columnData, loadColumnData
 * and kindOfDB and pushes initial values into the model. Afterwards every edit (check box, Load
 * Column combo cell, option widgets, substring range) is written back to the TableColumnModel
 * found by the row's Column text in model.getColumnDataList(sheetName). Selecting a row copies
 * that model's settings into the option widgets.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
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

public class ColumnGridComposite extends Composite implements SelectionListener, KeyListener{

	/**
	 * Keyed by display name; insertion order fixes grid column order, and the "Check" entry comes
	 * first so its column sits at index 0, the index hard-coded as colIx in the check-sync
	 * methods.
	 */
	private LinkedHashMap<String , ColumnHeaderInfo> columnHeader =null;
	private GridTableViewer columnViewer = null;
	private Combo isNullCB = null;
	private Text timeFormatTxt=null;
	private Combo largeDataCB=null;
	private UploadFileDialogModel model=null;
	private String sheetName=null;
	/**
	 * Value 3 makes the default format UploadFileConstants.oracle_TimestampFormat and leaves out
	 * the null-processing combo; widgetSelected treats value 1 as the case for
	 * UploadFileConstants.db2_Dateformat.
	 */
	private int kindOfDB=1;
	/**
	 * Rows built by setColumnData, one DSGridItemModel per table column, used as the viewer input
	 * in the same order as the grid items.
	 */
	private List columnData=null;
	/**
	 * Source column names offered by the Load Column combo editor; a name's position in this list
	 * is what setLoadColIndex stores.
	 */
	private List loadColumnData =null;
	/**
	 * Holds the start "~" end fields and is shown only while the large-data combo says substring.
	 */
	private Composite largeSubCP = null;
	private Text startLarge = null;
	private Text endLarge=null;
	/**
	 * Only prepares the header definitions; no grid exists until createTableViewer, so the setters
	 * can run in between.
	 */
	public ColumnGridComposite(Composite parent, int style) {
		super(parent, style);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		
		gridLayout.marginHeight=0;
		gridLayout.marginWidth=0;
		this.setLayout(gridLayout);
		
		columnHeader = new LinkedHashMap<String,ColumnHeaderInfo>();
		this.makeColumnHeaderInfo();
	}
	
	/**
	 * The header whose sqlColName is "Check" is the one setGridHeader builds with SWT.CHECK; its
	 * blank name is trimmed to empty text by createColumn.
	 */
	private void makeColumnHeaderInfo(){
		ColumnHeaderInfo colHeaderInfo= null;
		
		colHeaderInfo = new ColumnHeaderInfo("  ", SWT.LEFT, null, null, null, "Check", true);
		columnHeader.put(colHeaderInfo.getName() ,colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_COLUMN, SWT.LEFT, null, null, null, "Column", true);
		columnHeader.put(colHeaderInfo.getName() ,colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_LOAD_COLUMN, SWT.LEFT, null, null, null, "Load Column", true);
		columnHeader.put(colHeaderInfo.getName() ,colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_PK, SWT.LEFT, null, null, null, "PK", true);
		columnHeader.put(colHeaderInfo.getName() ,colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_NULL, SWT.LEFT, null, null, null, "Null", true);
		columnHeader.put(colHeaderInfo.getName() ,colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_DATA_TYPE, SWT.LEFT, null, null, null, "Data Type", true);
		columnHeader.put(colHeaderInfo.getName() ,colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_LENGTH, SWT.RIGHT, null, null, null, "Length", true);
		columnHeader.put(colHeaderInfo.getName() ,colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_SCALE, SWT.RIGHT, null, null, null, "Scale", true);
		columnHeader.put(colHeaderInfo.getName() ,colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_DEFAULT, SWT.LEFT, null, null, null, "Default", true);
		columnHeader.put(colHeaderInfo.getName() ,colHeaderInfo);
	}
	
	/**
	 * Builds the grid, fills it from columnData, runs the first check/load-column sync, then
	 * builds the option group; kindOfDB must already be set because it picks the default format
	 * and whether the null combo exists.
	 */
	public void createTableViewer(){
	
		columnViewer = this.createTableViewr(this);
		Grid grid = columnViewer.getGrid();
		grid.addSelectionListener(this);
		grid.addKeyListener(new AdminGridKeyListener());
		grid.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				// space toggles the check box of the selected row
				if(e.keyCode == SWT.SPACE && e.getSource() instanceof Grid){
					setCheckEnableForData();
				}
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {}
		});
		this.setGridHeader(columnViewer, columnHeader);
		this.createCellEditor();
	
		// The input has to be set before setGridCheckEnableForData, which walks grid items and
		// input rows in parallel by index.
		columnViewer.setInput(this.columnData);
		setGridCheckEnableForData();
		GridUtils.packColumns(grid);
		// Overrides the packed width of the check column, whose header text is empty.
		grid.getColumn(0).setWidth(23);
		
		
		
		Group group = new Group(this, SWT.NONE);
		group.setText(NLS_Constants.LABEL_OPTION);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData( new GridData(SWT.FILL, SWT.FILL, false, false) );
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		CLabel label = new CLabel(group, SWT.NONE);
		label.setText(NLS_Constants.TEXT_DateTimeFormat);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		timeFormatTxt = new Text(group, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan=2;
		timeFormatTxt.setLayoutData(data);
		// Only the initial text; selecting a row replaces it with that column's stored or derived
		// format.
		String format = UploadFileConstants.db2_Dateformat; 
		if(this.kindOfDB==3){
			format =  UploadFileConstants.oracle_TimestampFormat;
		}
		timeFormatTxt.setText(format);
		// Writes the edited text into the selected row's TableColumnModel; with no row selected
		// the edit stays only in the field. A setText call also fires this listener, so the format
		// shown by widgetSelected is stored back into the model too.
		timeFormatTxt.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				String format =timeFormatTxt.getText();
				Grid grid = columnViewer.getGrid();
				if(grid.getSelectionCount() >0){
					GridItem item = grid.getSelection()[0];
					int index = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
					String column = item.getText(index);
					LinkedHashMap<String, TableColumnModel> columnList = model.getColumnDataList(sheetName);
					TableColumnModel model = columnList.get(column);
					model.setDateTimeFormat(format);
				}
			}
		});
		ResourceFactory.applyFont(timeFormatTxt, "BASE_TEXT_FONT");
		// For kindOfDB 3 isNullCB stays null, which is why widgetSelected checks it before use.
		if(this.kindOfDB !=3){
			label = new CLabel(group, SWT.NONE);
			label.setText(NLS_Constants.TEXT_NullProcess);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
			label.setLayoutData(gridData);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			
			isNullCB = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
			data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.horizontalSpan=2;
			isNullCB.setLayoutData(data);
			// Entry 0 (empty) is the default selection; the chosen text is stored as the column's
			// null string.
			isNullCB.add("");
			isNullCB.add("(null)");
			isNullCB.select(0);
			isNullCB.addSelectionListener(this);
			ResourceFactory.applyFont(isNullCB, "BASE_TEXT_FONT");
		}
		
		label = new CLabel(group, SWT.NONE);
		label.setText(NLS_Constants.TEXT_LargeDataProcess);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Two choices: abort, or substring, which reveals the start/end range fields.
		largeDataCB = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		largeDataCB.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		largeDataCB.add(NLS_Constants.COMBO_ABORT);
		largeDataCB.add(NLS_Constants.COMBO_SUBSTRING);
		largeDataCB.select(0);
		largeDataCB.addSelectionListener(this);
	
		
		this.largeSubCP = new Composite(group, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		largeSubCP.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 3;
		gridLayout.marginRight = 0;
		
		gridLayout.marginHeight=0;
		gridLayout.marginWidth=0;
		largeSubCP.setLayout(gridLayout);
		
		startLarge = new Text(largeSubCP, SWT.BORDER);
		startLarge.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// keyReleased on this class parses each typed value and stores it as the substring start
		// or end.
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
		
		ResourceFactory.applyThemeCompositeColor(this);
	}
	
	
	/**
	 * Gives only the Load Column column a cell editor, a read-only combo listing a copy of
	 * loadColumnData. Column properties are set to the column header texts, so
	 * GridUtils.getColumnIndex(grid, property) maps a property back to its cell index in the row
	 * model.
	 */
	private void createCellEditor(){
		Grid grid = columnViewer.getGrid();
		
		
		ComboBoxViewerCellEditor valueEditor = new ComboBoxViewerCellEditor(grid, SWT.READ_ONLY);
		valueEditor.setLabelProvider(new LabelProvider());
		valueEditor.setContenProvider(new ArrayContentProvider());
		List loadColumns  = new ArrayList();
		loadColumns.addAll(this.loadColumnData);
		Object[] input = loadColumns.toArray();
		valueEditor.setInput(input);
		CellEditor[] editors = new CellEditor[grid.getColumns().length];
		String[] colProperties = new String[grid.getColumns().length];
		GridColumn[] columns = grid.getColumns();
		for(int i = 0; i < columns.length; i++){
			String col = columns[i].getText();
			colProperties[i] = col;
			if(col.equals(NLS_Constants.COLUMN_LOAD_COLUMN)) editors[i]= valueEditor;
			else editors[i] = null;
		}
		
		columnViewer.setCellEditors(editors);
		columnViewer.setColumnProperties(colProperties);
		columnViewer.setCellModifier(new ICellModifier() {
			
			@Override
			public boolean canModify(Object element, String property) {
				// Returns true for every column, but only the column that has an editor in the
				// editors array gets one to edit with.
				return true;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void modify(Object element, String property, Object value) {
				// JFace passes the GridItem here, while getValue below receives the row model
				// itself.
				GridItem item= (GridItem) element;
				Object data = item.getData();
				if(data!=null && data instanceof DSGridItemModel){
					DSGridItemModel itemModel = (DSGridItemModel) data;
					Grid grid = columnViewer.getGrid();
					int columnIX = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
					int colIx = GridUtils.getColumnIndex(grid, property);
					DSGridCellModel cellModel = (DSGridCellModel) itemModel.get(colIx);
					cellModel.setValue(value);
					String columnNM = item.getText(columnIX);
					LinkedHashMap<String, TableColumnModel> tabModel = model.getColumnDataList(sheetName);
					if(tabModel !=null){
						TableColumnModel model = tabModel.get(columnNM);
						// A null value still lands in the cell model above but leaves the
						// TableColumnModel unchanged.
						if(value !=null ){
							String loadColumnNM = value.toString();
							model.setLoadColumn(loadColumnNM);
							// getloadColumnIndex returns null when the name is not in
							// loadColumnData.
							model.setLoadColIndex(getloadColumnIndex(loadColumnNM));
						}
						
					}	
					columnViewer.refresh();
				}
				
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public Object getValue(Object element, String property) {
				if(element !=null && element instanceof DSGridItemModel){
					DSGridItemModel itemModel = (DSGridItemModel) element;
					int colIx = GridUtils.getColumnIndex(columnViewer.getGrid(), property);
					DSGridCellModel cellModel = (DSGridCellModel) itemModel.get(colIx);
					// Null cell values become "" so the combo opens with no entry chosen.
					return cellModel.getValue() ==null? "": cellModel.getValue().toString();
				}else{
					return "";
				}
				
			}
		});
	}
	
	/**
	 * Linear search for the first equal entry; for loadColumnData [A, B, C] and "B" the result is
	 * 1. Returns null when the list is null or holds no match.
	 */
	private Integer getloadColumnIndex(String loadColumn){
		Integer index =null;
		if(loadColumnData !=null){
			for(int i= 0; i< loadColumnData.size(); i++){
				String loadColumnStr = (String) loadColumnData.get(i);
				if(loadColumn.equals(loadColumnStr)){
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 * Removes any existing columns, then adds one GridColumn per header entry in map order.
	 */
	protected void setGridHeader(GridTableViewer viewer, LinkedHashMap<String , ColumnHeaderInfo> colInfo) {
		Grid grid = viewer.getGrid();
		if (grid.getColumns().length > 0) {
			int cnt = grid.getColumnCount();
			for (int i = 0; i < cnt; i++) {
				// Always disposes index 0, because each disposal shifts the remaining columns
				// down; this runs cnt times, once per original column.
				grid.getColumns()[0].dispose();
			}
		}
		if(colInfo !=null){
			Iterator iter = colInfo.keySet().iterator();
			while(iter.hasNext()){
				String key = (String) iter.next();
				ColumnHeaderInfo headerInfo = colInfo.get(key);
				GridColumn column = null;
				int align = headerInfo.getAlign(); 
						
				if(headerInfo.getSqlColName().equals("Check")){
					column = new GridColumn(grid, SWT.CHECK  | align);
				}else{
					column = new GridColumn(grid, align);
				}
				this.createColumn(column, headerInfo, null);
			}
		}
	}
	
	/**
	 * The DSGridColumnModel stored with setData carries alignment, format, optional background,
	 * suffix and prefix for the column.
	 */
	protected void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background) {
		gridColumn.setText(headerInfo.getName().trim());
		gridColumn.setMoveable(true);
		DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
		columnModel.setFormat(headerInfo.getFormat());
		if(background !=null )columnModel.setBackground(background);
		if(headerInfo.getSuffix() !=null) columnModel.setSuffix(headerInfo.getSuffix());
		if(headerInfo.getPrefix() !=null) columnModel.setPrefix(headerInfo.getPrefix());
		
		gridColumn.setData(columnModel);
		gridColumn.setVisible(headerInfo.getisColVisible());
	}

    /**
     * Copies the grid's current check state into the row models and TableColumnModel for rows
     * whose Null cell is "Y"; any other row is made uncheckable and forced checked. Grid items and
     * input rows are paired by index, so both must hold the same rows in the same order.
     */
    private void setCheckEnableForData(){
    	
		ArrayList input = (ArrayList) this.columnViewer.getInput();
		Grid grid = this.columnViewer.getGrid();
		GridItem[] gridItems = grid.getItems();
		int colIx = 0;
		int columnNMIX = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
		int nullIX = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_NULL);
		for(int i=0; i< input.size(); i++){
			GridItem gridItem = gridItems[i];
			boolean isCheck = gridItem.getChecked(colIx);
			DSGridItemModel itemModel = (DSGridItemModel) input.get(i);
			DSGridCellModel nullModel = (DSGridCellModel) itemModel.get(nullIX);
			String isNullStr = (String) nullModel.getValue();
			
			// Only "Y" rows keep a user-controlled check; any other value locks the row checked.
			if(isNullStr.equals("Y")){
				DSGridCellModel cellModel = (DSGridCellModel) itemModel.get(colIx);
				cellModel.setData(isCheck);
				
				String columnNM = gridItem.getText(columnNMIX);
				LinkedHashMap<String, TableColumnModel> tabModel = this.model.getColumnDataList(this.sheetName);
				TableColumnModel model = tabModel.get(columnNM);
				model.setCheck(isCheck);
			}else{
				// not-null columns are always loaded
				gridItem.setCheckable(colIx, false);
				gridItem.setChecked(colIx, true);
			}
		}
    }
    
    
    /**
     * One-time pass after the input is set: locks and shades the check cell of "N" rows, pushes
     * each row's Load Column value and its index into the TableColumnModel, and sets each item's
     * check from cell 0's data.
     */
    private void setGridCheckEnableForData(){
    	
		ArrayList input = (ArrayList) this.columnViewer.getInput();
		Grid grid = this.columnViewer.getGrid();
		GridItem[] gridItems = grid.getItems();
		int colIx = 0;
		int columnNMIX = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
		int nullIX = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_NULL);
		int loadIndex = GridUtils.getColumnIndex(grid, NLS_Constants.COLUMN_LOAD_COLUMN);
		for(int i=0; i< input.size(); i++){
			GridItem gridItem = gridItems[i];
			DSGridItemModel itemModel = (DSGridItemModel) input.get(i);
			DSGridCellModel cellModel = (DSGridCellModel) itemModel.get(colIx);
			DSGridCellModel cellModelNull = (DSGridCellModel) itemModel.get(nullIX);
			DSGridCellModel columnNM = (DSGridCellModel) itemModel.get(columnNMIX);
			DSGridCellModel loadColumn = (DSGridCellModel) itemModel.get(loadIndex);
			String isNull = (String) cellModelNull.getValue();
			if(isNull.equals("N")){
				gridItem.setCheckable(colIx, false);
				cellModel.setBackground(ColorFactory.getInstance().getColor("ColorReportInputPanelBackgroung"));
			}
			
			// Rows whose column name has no entry in the sheet's map are skipped for the
			// load-column update but still get their check state set.
			String columnNameStr = columnNM.getValue().toString();
			LinkedHashMap<String, TableColumnModel> tabModel = this.model.getColumnDataList(this.sheetName);
			TableColumnModel model = tabModel.get(columnNameStr);
			if(model !=null ){
				String loadColumnNM = loadColumn.getValue().toString();
				model.setLoadColumn(loadColumnNM);
				model.setLoadColIndex(getloadColumnIndex(loadColumnNM));
				
			}
			// Cell 0's data is element 0 of the TableColumnModel (see setColumnData) and is
			// unboxed here as a Boolean.
			boolean isCheck = (Boolean) cellModel.getData();
			
			gridItem.setChecked(isCheck);
			this.columnViewer.refresh();
		}
    }
	
    /**
     * Rows are selected as a whole (cell selection off), which lets the listeners read the chosen
     * row with getSelection()[0].
     */
    private GridTableViewer createTableViewr(Composite parentComposite) {

		GridTableViewer viewer = new GridTableViewer(parentComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(new UploadFileContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));

	
	    Grid grid = viewer.getGrid();
	    grid.setCellSelectionEnabled(false);		
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid.setLayoutData(gridData);
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		return viewer;
	}
    
    /**
     * Supplies rows from either an ISqlResult or a List; any other input yields an empty array.
     * Only the first viewer it sees is kept, and property changes are ignored.
     */
    public class UploadFileContentProvider implements IStructuredContentProvider, IPropertyChangeListener{
    	private StructuredViewer viewer;
    	
    	@Override
    	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
    		if(viewer==null) this.viewer = (StructuredViewer) v;
    	}
    	
    	@Override
    	public void dispose() {
    		this.viewer = null;
    	}
    	
    	@Override
    	public Object[] getElements(Object parent) {
    		Object[] rowsAL = new Object[0];
    		List rows = null;
    		if (parent instanceof ISqlResult) {
    			rows =  ((ISqlResult)parent).getRows();
    		} else if (parent instanceof List) {
    			rows = (ArrayList)parent;
    		}
    		
    		if (rows != null) {
    			rowsAL = rows.toArray();
    		}
    		return rowsAL;
    	}
    	@Override
    	public void propertyChange(PropertyChangeEvent event) { }
    }
    
    /**
     * Each map entry becomes one row and each element i of its TableColumnModel one cell: cell 0
     * keeps the raw object as data (the check flag), cell 2 gets a default load column, and every
     * other cell gets the element, null turned into "". Replaces any previous rows.
     */
    public void setColumnData(LinkedHashMap<String , TableColumnModel> columnData, List loadColumnData){
    	
    	this.loadColumnData = loadColumnData;
    	this.columnData = new ArrayList();
    	if(columnData != null){
    		Iterator iter = columnData.keySet().iterator();
    		int columnCnt = 0;
    		while(iter.hasNext()){
    			String columnNM = (String) iter.next();
    			DSGridItemModel itemModel = new DSGridItemModel();
    			
    			TableColumnModel data =  columnData.get(columnNM);
    			for(int i=0; i< data.size(); i++){
    				Object row =data.get(i);
    		
    				DSGridCellModel cellModel = new DSGridCellModel();
    				if(i==0){
    					cellModel.setData(row);
    					cellModel.setNullValue("");
    				}else if(i==2){
    					// load column defaults to the source column at the same position
    					cellModel.setData("");
    					Object value = "";
    					// For loadColumnData [A, B] and three table columns, rows 0 and 1 get A
    					// and B; row 2 has columnCnt 2, equal to the size, so neither branch runs
    					// and it stays "".
    					if(this.loadColumnData.size() >0 && columnCnt> loadColumnData.size()){
    						value ="";
    					}else if(this.loadColumnData.size() >0 && columnCnt< loadColumnData.size()){
    						value =this.loadColumnData.get(columnCnt);
    					}
    					cellModel.setValue(value);
    					cellModel.setNullValue("");
    				}else{
    					cellModel.setData(row==null? "" : row);
    					cellModel.setValue(row==null? "" : row.toString());
    					cellModel.setNullValue("");
    				}
					itemModel.add(cellModel);
    			}
    			++columnCnt;
    			this.columnData.add(itemModel);
    		}
    	}
    }
    
    public void setKindOfDB(int kindOfDB){
    	this.kindOfDB =kindOfDB;
    }
    
    /**
     * Must be set before createTableViewer, since setGridCheckEnableForData already looks rows up
     * in it.
     */
    public void setModel(UploadFileDialogModel model){
    	this.model = model;
    }
    
    /**
     * Key passed to model.getColumnDataList to get this sheet's column map.
     */
    public void setSheetName(String sheetName){
    	this.sheetName = sheetName;
    }

	@SuppressWarnings("unchecked")
	@Override
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() instanceof Grid){
			Grid grid = (Grid) e.getSource();
			int index = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
			GridItem item = (GridItem) e.item;
			String columnNM = item.getText(index);
			LinkedHashMap<String, TableColumnModel> dataList  = this.model.getColumnDataList(this.sheetName);
			if(dataList !=null){
				TableColumnModel tableModel = dataList.get(columnNM);
				String dateFormat = tableModel.getDateTimeFormat();
				String nullString = tableModel.getNullString();
				String large = tableModel.getLarge();
				String colType = tableModel.getDataType();
				boolean isNull = tableModel.getNotnull();
				// Derivation when no format is stored: kindOfDB 1 gives the DB2 date format for
				// any DATE or TIMESTAMP type; otherwise exactly "DATE" gives the Oracle date
				// format and any TIMESTAMP type the Oracle timestamp format. A type such as
				// "DATETIME" contains DATE but matches neither and gets "".
				if(colType.contains("DATE") || colType.contains("TIMESTAMP")){
					if(dateFormat == null  ||  dateFormat.length()==0){
						if(this.kindOfDB == 1){
							dateFormat = UploadFileConstants.db2_Dateformat; 
						}else if(colType.equalsIgnoreCase("DATE")){
							dateFormat = UploadFileConstants.oracle_DateFormat;
						}else if(colType.contains("TIMESTAMP")){
							dateFormat = UploadFileConstants.oracle_TimestampFormat;
						}else{
							dateFormat="";
						}
					}
				}else{
					dateFormat="";
				}
				timeFormatTxt.setText(dateFormat);
				if(isNullCB !=null)isNullCB.setText(nullString==null? "" : nullString);
				// A null stored value shows as the abort choice.
				largeDataCB.setText(large==null? NLS_Constants.COMBO_ABORT : large);
				if(isNullCB !=null){
					// The null combo is enabled only when getNotnull() returns true.
					if(!isNull){
						isNullCB.setEnabled(false);
					}else{
						isNullCB.setEnabled(true);
					}
				}
				if(!colType.contains("TIMESTAMP") && !colType.contains("DATE")){
					timeFormatTxt.setEnabled(false);
					largeDataCB.setEnabled(true);
				}else{
					timeFormatTxt.setEnabled(true);
					largeDataCB.setEnabled(true);
				}
				
				// Range shown without writing it to the model: stored values first, else start 1
				// and end equal to the column length, or 0 with no length; a length of 100 with
				// nothing stored shows 1 ~ 100.
				if(largeDataCB.getText().equalsIgnoreCase(NLS_Constants.COMBO_SUBSTRING)){
					Integer  endLingth = tableModel.getLength() !=null ? tableModel.getLength().intValue() : 0 ;
					Integer end = tableModel.getSubStringEnd() != null ? tableModel.getSubStringEnd() : endLingth;
					Integer start = tableModel.getSubStringStart() != null ? tableModel.getSubStringStart() : 1;
					largeSubCP.setVisible(true);
					startLarge.setText(start.toString());
					endLarge.setText(end.toString());
				}else{
					largeSubCP.setVisible(false);
				}
				
			}
			// A click on a check box also selects the row, so the check state is synced after
			// every row selection.
			this.setCheckEnableForData();
		}else if(e.getSource() ==isNullCB || e.getSource() ==largeDataCB ){
			Combo combo = (Combo) e.getSource();
			Grid grid = columnViewer.getGrid();
			int index = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
			if(grid.getSelectionCount()>0){
				
				GridItem item = grid.getSelection()[0];
				String columnNM = item.getText(index);
				LinkedHashMap<String, TableColumnModel> dataList  = this.model.getColumnDataList(this.sheetName);
				TableColumnModel tableModel = dataList.get(columnNM);
				if(e.getSource() == isNullCB){
					tableModel.setNullString(combo.getText());
				}else if(e.getSource() ==largeDataCB ){
					String selectText = combo.getText();
					tableModel.setLarge(selectText);
					if(selectText.equalsIgnoreCase(NLS_Constants.COMBO_SUBSTRING)){
						Integer  endLingth = tableModel.getLength() !=null ? tableModel.getLength().intValue() : 0 ;
						Integer end = tableModel.getSubStringEnd() != null ? tableModel.getSubStringEnd() : endLingth;
						Integer start = tableModel.getSubStringStart() != null ? tableModel.getSubStringStart() : 1;
						// Defaults are stored only when absent, so the model matches the range now
						// shown and typed edits start from it.
						if(tableModel.getSubStringStart()== null) tableModel.setSubStringStart(start);
						if(tableModel.getSubStringEnd()== null) tableModel.setSubStringEnd(end);
						largeSubCP.setVisible(true);
						startLarge.setText(start.toString());
						endLarge.setText(end.toString());
					}else{
						largeSubCP.setVisible(false);
					}
				}
			}
		}
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Registered only on startLarge and endLarge, so the source is always one of those Text
	 * fields. Any failure, such as non-numeric or empty text ("12a" or "") or no selected row,
	 * shows a balloon tooltip asking for numbers and stores nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void keyReleased(KeyEvent e) {
		Text text = (Text) e.getSource();
		try{
			String string= text.getText();
			Integer large = Integer.parseInt(string);
			Grid grid = columnViewer.getGrid();
			int index = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_COLUMN);
			GridItem item = grid.getSelection()[0];
			String columnNM = item.getText(index);
			LinkedHashMap<String, TableColumnModel> dataList  = this.model.getColumnDataList(this.sheetName);
			TableColumnModel tableModel = dataList.get(columnNM);
			if(text == this.startLarge){
				tableModel.setSubStringStart(large);
			}else if(text ==endLarge){
				tableModel.setSubStringEnd(large);
			}
		}catch(Exception e1){
			ToolTip toolTip = new ToolTip(text.getShell(), SWT.BALLOON);
			toolTip.setAutoHide(true);
			toolTip.setMessage(NLS_Constants.TEXT_OnlyNumberDesc);
			toolTip.setVisible(true);
			e.doit = false;
		}
	}
}
