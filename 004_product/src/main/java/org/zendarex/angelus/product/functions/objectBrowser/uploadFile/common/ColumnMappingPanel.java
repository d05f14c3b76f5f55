/*
 * Presents a grid that maps each column of a target table to a column of the loaded source data.
 * Below the grid is a panel of per-column options: date/time format, null string, and a
 * large-value mode with a substring range. Callers fill the panel through setData2, setMode,
 * setSourceModel and setTableName, then call createControls, which reads that state to build the
 * grid and decide which option widgets exist. User edits go straight into the TableColumnModel
 * that sourceModel returns for tableName, looked up by the text in the row's Column cell. Each
 * grid row is a DSGridItemModel whose cell positions follow the header order set in
 * initColumnHeaders.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common;

import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.TableColumnModel;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.UploadConstants;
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
 * Acts as the selection listener for the grid and both combos, and as the key listener for the two
 * range text fields.
 */
public class ColumnMappingPanel extends Composite implements KeyListener,SelectionListener {
	
	/**
	 * Column definitions keyed by header text; the insertion order is the grid's column order, and
	 * so the cell index used in every row model.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> headerInfos = null;
	private GridTableViewer gridViewer = null;
	private Combo nullCombo = null;
	private Text formatText = null;
	private Combo largeCombo=null;
	
	/**
	 * Together with tableName, selects the map of TableColumnModel objects that edits are written
	 * to.
	 */
	private SheetImportData  sourceModel = null;
	private String tableName = null;
	
	/**
	 * Only 1 and 3 are tested. Mode 3 starts with the millisecond format and builds no null-value
	 * combo, while widgetSelected gives any mode other than 1 type-specific default formats.
	 */
	private int mode = 1;
	
	/**
	 * Viewer input built by setData2: one DSGridItemModel per table column.
	 */
	private List rows = null;
	/**
	 * Source column names; a name's position in this list is the load index stored in
	 * TableColumnModel.
	 */
	private List loadColumns = null;
	private Composite	rangePanel =null;
	private Text startText =null;
	private Text endText = null;
	
	/**
	 * Set in setSourceModel from the connection. When true, createControls builds no large combo
	 * or range panel, so largeCombo, rangePanel, startText and endText stay null, and the null
	 * checks on largeCombo later rely on that.
	 */
	private boolean connectedToZOS = false;

	public ColumnMappingPanel(Composite parent, int style) {
		super(parent, style);
     
		setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing = 0; 
		gridLayout.verticalSpacing = 0; 					 		
		gridLayout.marginTop = 0; 
		gridLayout.marginBottom = 0; 
		gridLayout.marginLeft = 0; 
		gridLayout.marginRight = 0; 
		gridLayout.marginHeight = 0; 
		gridLayout.marginWidth = 0; 
		setLayout(gridLayout);
			
		headerInfos = new LinkedHashMap<String, ColumnHeaderInfo>();
		initColumnHeaders();

	}
			
	/**
	 * The check column's name is two spaces; configureColumn trims it to "", which is why other
	 * methods find it with GridUtils.getColumnIndex(grid, ""). The final argument marks all nine
	 * columns visible.
	 */
	private void initColumnHeaders(){
		
		ColumnHeaderInfo info = null;
		int align;
		Format format =null;
		String suffix =null;
		String prefix =null;
		
		align = SWT.LEFT;
		info = new ColumnHeaderInfo("  ",align,prefix,suffix,format,"Check",true);
		headerInfos.put(info.getName(), info);

		align = SWT.LEFT;
		info = new ColumnHeaderInfo(Messages2.columnLabel,align,prefix,suffix,format,"Column",true);
		headerInfos.put(info.getName(), info);
		
		align = SWT.LEFT;
		info = new ColumnHeaderInfo(Messages2.loadColumnLabel,align,prefix,suffix,format,"Load Column",true
				);
		headerInfos.put(info.getName(), info);
		
		align = SWT.LEFT;
		info = new ColumnHeaderInfo(Messages2.pkLabel,align,prefix,suffix,format,"PK",true);
		headerInfos.put(info.getName(), info);

		align = SWT.LEFT;
		info = new ColumnHeaderInfo(Messages2.nullLabel,align,prefix,suffix,format,"Null",true);
		headerInfos.put(info.getName(), info);
		
		align = SWT.LEFT;
		info = new ColumnHeaderInfo(Messages2.dataTypeLabel,align,prefix,suffix,format,"Data Type",true);
		headerInfos.put(info.getName(), info);

		align = SWT.RIGHT;
		info = new ColumnHeaderInfo(Messages2.lengthLabel,align,prefix,suffix,format,"Length",true);
		headerInfos.put(info.getName(), info);
		
		align = SWT.RIGHT;
		info = new ColumnHeaderInfo(Messages2.scaleLabel,align,prefix,suffix,format,"Scale",true);
		headerInfos.put(info.getName(), info);
		
		align = SWT.LEFT;	
		info = new ColumnHeaderInfo(Messages2.defaultLabel,align,prefix,suffix,format,"Default",true);
		headerInfos.put(info.getName(), info);
	}
	
	
	/**
	 * Must run after the setters, since it reads rows, loadColumns, mode and connectedToZOS, and
	 * applyLoadMappings reads sourceModel and tableName.
	 */
	public void createControls(){
		
		gridViewer = createViewer(this);
		Grid grid = gridViewer.getGrid();
		grid.addSelectionListener(this);
		grid.addKeyListener(new GridCopyKeyListener());
		
		// Syncs the check state after the space key toggles a check box, as a mouse click does
		// through widgetSelected.
		grid.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent event) {
				if (event.keyCode ==SWT.SPACE&&event.getSource() instanceof Grid) {
					applyCheckState();
				}
			}
			
			@Override
			public void keyPressed(KeyEvent arg0) {
			}
		});
		// Columns and cell editors must exist before setInput creates the items; applyLoadMappings
		// then walks the items that setInput produced.
		rebuildColumns(gridViewer, headerInfos);
		setupCellEditors();
		
		gridViewer.setInput(rows);
		
		applyLoadMappings();
		
		GridUtils.packColumns(grid);

		// Packing sizes every column to its content; the check column, whose header is empty, is
		// then fixed narrow afterwards.
		grid.getColumn(0).setWidth(23);
		
		Group group = new Group(this,SWT.NONE);
		group.setText(Messages2.groupTitle);
		group.setLayout(new GridLayout(3,false));
		group.setLayoutData(new GridData(GridData.FILL,GridData.FILL,false,false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		CLabel formatLabel = new CLabel(group,SWT.NONE);
		formatLabel.setText(Messages2.formatLabel);
		formatLabel.setLayoutData(new GridData(SWT.LEFT,GridData.CENTER,false,true));
		ResourceFactory.applyFont(formatLabel, "BASE_TEXT_FONT");
		
		formatText = new Text(group,SWT.BORDER);
		GridData data = new GridData(GridData.FILL,GridData.CENTER,true,false);
		data.horizontalSpan = 2;
		formatText.setLayoutData(data);
		
		//set format
		String format = UploadConstants.dateTimeFormat;
		// Only an initial value: widgetSelected replaces this text for whichever row is selected.
		if(mode == 3){
			format = UploadConstants.dateTimeMillisFormat;
		}
		formatText.setText(format);
		// Writes each edit into the selected row's model. Because setText also raises a modify
		// event, widgetSelected's own setText stores whatever format it displays. That can be a
		// computed default, or "" for non-date types, even if the user typed nothing.
		formatText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String newFormat = formatText.getText();
				
				Grid grid = gridViewer.getGrid();
				String dbField = null;
	            if(grid.getSelectionCount()>0){
	            	GridItem item = grid.getSelection()[0];
	            	dbField = item.getText(GridUtils.getColumnIndex(grid, Messages2.columnLabel));
	            	LinkedHashMap<String, TableColumnModel> cols = sourceModel.getColumnModels(tableName);
	            	TableColumnModel tableColModel = cols.get(dbField);
	            	
	            	tableColModel.setDateTimeFormat(newFormat);
	            }
			}
		});
		ResourceFactory.applyFont(formatText, "BASE_TEXT_FONT");
		// The null combo offers an empty entry and "(null)"; the chosen text becomes the column's
		// null string in widgetSelected.
		if(mode != 3){
			CLabel nullLabel = new CLabel(group,SWT.NONE);
			nullLabel.setText(Messages2.nullValueLabel);
			nullLabel.setLayoutData(new GridData(SWT.LEFT,GridData.CENTER,false,true));
			ResourceFactory.applyFont(nullLabel, "BASE_TEXT_FONT");
			
			nullCombo = new Combo(group,SWT.BORDER|SWT.READ_ONLY);
			GridData data1 = new GridData(GridData.FILL,GridData.CENTER,true,false);
			data1.horizontalSpan = 2;
			nullCombo.setLayoutData(data1);
			nullCombo.add("");
			nullCombo.add("(null)");
			nullCombo.select(0);
			nullCombo.addSelectionListener(this);
			ResourceFactory.applyFont(nullCombo, "BASE_TEXT_FONT");
		}
		// Large combo chooses between the default handling and a substring range; choosing the
		// range entry reveals rangePanel.
		if(!connectedToZOS){
			CLabel largeLabel = new CLabel(group,SWT.NONE);
			largeLabel.setText(Messages2.largeLabel);
			largeLabel.setLayoutData(new GridData(SWT.LEFT,GridData.CENTER,false,true));
			ResourceFactory.applyFont(largeLabel, "BASE_TEXT_FONT");
			
			largeCombo = new Combo(group,SWT.BORDER|SWT.READ_ONLY);
			largeCombo.setLayoutData(new GridData(SWT.LEFT,GridData.CENTER,false,false));
			largeCombo.add(Messages2.largeDefault);
			largeCombo.add(Messages2.largeRange);
			largeCombo.select(0);
			largeCombo.addSelectionListener(this);
			
			// Holds start ~ end substring positions, hidden until the large combo shows the range
			// entry; each field's key releases are handled by keyReleased.
			rangePanel  = new Composite(group,SWT.NONE);
			GridData data1 = new GridData(GridData.FILL,GridData.FILL,false,false);
			rangePanel.setLayoutData(data1);
			GridLayout gridLayout = new GridLayout(4,false);
			gridLayout.horizontalSpacing = 0; 
			gridLayout.verticalSpacing = 0; 					 		
			gridLayout.marginTop = 0; 
			gridLayout.marginBottom = 0; 
			gridLayout.marginLeft = 3; 
			gridLayout.marginRight = 0; 
			gridLayout.marginHeight = 0; 
			gridLayout.marginWidth = 0; 
			rangePanel.setLayout(gridLayout);
			
			startText = new Text(rangePanel,SWT.BORDER);
			startText.setLayoutData(new GridData(SWT.LEFT,GridData.CENTER,false,false));
			startText.addKeyListener(this);
			
			CLabel rangeLabel = new CLabel(rangePanel,SWT.NONE);
			rangeLabel.setText("~");
			rangeLabel.setLayoutData(new GridData(SWT.LEFT,GridData.CENTER,false,false));
			ResourceFactory.applyFont(rangeLabel, "BASE_TEXT_FONT");
			
			endText = new Text(rangePanel,SWT.BORDER);
			endText.setLayoutData(new GridData(SWT.LEFT,GridData.CENTER,false,false));
			endText.addKeyListener(this);
			
			rangePanel.setVisible(false);
			ResourceFactory.applyFont(largeCombo, "BASE_TEXT_FONT");	
		}
		
		ResourceFactory.applyThemeCompositeColor(this);
	}
	
	
	/**
	 * Only the Load Column column gets an editor: a read-only combo listing loadColumns with an
	 * empty first entry, so a mapping can be cleared. Column properties are the header texts, so
	 * the property string handed to the modifier resolves back to a column index by name.
	 */
	private void setupCellEditors(){
		Grid grid = gridViewer.getGrid();
		ComboBoxViewerCellEditor loadColCombo = new ComboBoxViewerCellEditor(grid, SWT.READ_ONLY);
		loadColCombo.setLabelProvider(new LabelProvider());
		loadColCombo.setContenProvider(new ArrayContentProvider());
		
		List list = new ArrayList();
		list.addAll(loadColumns);
		// The empty entry is inserted at index 0 only in the combo's copy, so positions in
		// loadColumns and the stored load indexes are unaffected.
		list.add(0, "");
		loadColCombo.setInput(list.toArray());
		
		CellEditor cellEditors[] = new CellEditor[grid.getColumns().length];
		String columnStrings[] = new String[grid.getColumns().length];
		GridColumn col[] = grid.getColumns();
		
		for (int i = 0; i < col.length; i++) {
			String colValue = col[i].getText();
			columnStrings[i] = colValue;
			
			// Set appropriate modifiers
			if (colValue.equals(Messages2.loadColumnLabel)) {
				cellEditors[i] = loadColCombo;
			} else {
				cellEditors[i] = null;
			}
		}
		
		gridViewer.setCellEditors(cellEditors);
		
		// Set Column Identifiers
		gridViewer.setColumnProperties(columnStrings);

		// Set the cell modifier for the viewer
		gridViewer.setCellModifier(new ICellModifier() {
			
			@Override
			public void modify(Object element, String property, Object value) {
				// JFace hands modify the GridItem rather than the element, so the row model is
				// read from the item's data.
				GridItem item = (GridItem) element;
				Object data = item.getData();
				if(data!=null&&data instanceof DSGridItemModel){
					DSGridItemModel itemModel = (DSGridItemModel) data;
					
					Grid grid  = gridViewer.getGrid();
					int colIndexDBcolumn = GridUtils.getColumnIndex(grid, Messages2.columnLabel);
					int colIndex = GridUtils.getColumnIndex(grid, property);
					DSGridCellModel dbCellModel = (DSGridCellModel) itemModel.get(colIndex) ;
					dbCellModel.setValue(value);

					//set to map
					String columnName = item.getText(colIndexDBcolumn);
					LinkedHashMap<String, TableColumnModel> cols =sourceModel.getColumnModels(tableName);
					if (cols != null) {
						TableColumnModel colModel =cols.get(columnName);
						if(value!=null){
							String loadColumn = value.toString();
							colModel.setLoadColumn(loadColumn);
							colModel.setLoadColIndex(findLoadColumnIndex(loadColumn));
						}
					}
					gridViewer.refresh();
				}
		
			}
			
			@Override
			public Object getValue(Object element, String property) {
				if(element!=null&&element instanceof DSGridItemModel){
				
					DSGridItemModel itemModel = (DSGridItemModel) element;
					DSGridCellModel dbCellModel2 = null;
					Grid grid  = gridViewer.getGrid();
					int dbcolumnColIndex = GridUtils.getColumnIndex(grid, property);
					dbCellModel2 = (DSGridCellModel) itemModel.get(dbcolumnColIndex) ;
					return (dbCellModel2.getValue()==null? "" :dbCellModel2.getValue().toString()) ;
				}
				return "";
			}
			
			@Override
			public boolean canModify(Object element, String property) {
				return true;
			}
		});

	}
	
	/**
	 * Linear search for the first equal name; for example "B" in [A, B] gives 1. A missing name or
	 * a null loadColumns yields null. columnName must not be null because equals is called on it.
	 */
	private Integer findLoadColumnIndex(String columnName){
		Integer index = null;
		if(loadColumns!=null){
			for(int i=0;i<loadColumns.size();i++){
				String loadColumn = (String) loadColumns.get(i);
				if(columnName.equals(loadColumn)){
					return i;
				}
			}
		}
		return index;
	}
	
	/**
	 * Rebuilds the columns for the given viewer
	 * 
	 * @param viewer
	 *            the viewer to rebuild
	 */
	protected void rebuildColumns(GridTableViewer viewer,final LinkedHashMap<String, ColumnHeaderInfo> headerInfos) {
		Grid grid = viewer.getGrid();

		// dispose all columns (for this hierarchy) and then rebuild
		if (grid.getColumns().length > 0) {
			// Remove the existing columns
			int cnum = grid.getColumnCount();
			for (int i = 0; i < cnum; i++) {
				grid.getColumns()[0].dispose();
			}
		}

		if (headerInfos != null) {
			Iterator<String> itor = headerInfos.keySet().iterator();
			while (itor.hasNext()) {
				String colName = itor.next();
				ColumnHeaderInfo info = headerInfos.get(colName);
				Color groupColor = null;
				GridColumn column = null;
				int colStyle = info.getAlign();
				
				// Only the column whose SQL name is Check gets SWT.CHECK, giving each row a check
				// box in that column.
				if(info.getSqlColName().equals("Check")){
					column = new GridColumn(grid, colStyle|SWT.CHECK);
				}else{
					column = new GridColumn(grid, colStyle);	
				}
				configureColumn(column, info,groupColor); 
				
			}
		}
	}
	
	/**
	 * Configures the specified column with the specified column information.
	 * 
	 * @param groupColor
	 */
	protected void configureColumn(GridColumn column,ColumnHeaderInfo info, Color groupColor) {
		// Trimming turns the check column's two-space name into "", the key used to find that
		// column elsewhere.
		column.setText(info.getName().trim());
		column.setMoveable(true);

		// Set model (this allows us to get some things in the updates)
		DSGridColumnModel colMdl = new DSGridColumnModel(info.getAlign());
		colMdl.setFormat(info.getFormat());

		if (groupColor != null) {
			colMdl.setBackground(groupColor);
		}

		if (info.getSuffix() != null) {
			colMdl.setSuffix(info.getSuffix());
		}
		if (info.getPrefix() != null) {
			colMdl.setPrefix(info.getPrefix());
		}

		// Alignment, format, prefix and suffix travel with the column as its data; visibility
		// comes from the header info.
		column.setData(colMdl);
		column.setVisible(info.getisColVisible());

	}
	
	/**
	 * Walks input rows and grid items in parallel by index, so grid order must match input order.
	 * For nullable rows, whose Null cell is "Y", the box's state is copied into cell 0 and the
	 * TableColumnModel, and the row is recoloured. Unchecked rows show the error colour. Checked
	 * rows also show it when the load column's name differs from the table column's, and lose it
	 * when the names match. Non-nullable rows get a box that is forced checked and locked.
	 */
	private void applyCheckState(){
		ArrayList inputList =(ArrayList) gridViewer.getInput();

		Grid grid  = gridViewer.getGrid();
	
		GridItem[] items = grid.getItems();
		int checkColIndex = GridUtils.getColumnIndex(grid, "");
		int columnColIndex = GridUtils.getColumnIndex(grid, Messages2.columnLabel);
		int nullColIndex = GridUtils.getColumnIndex(grid, Messages2.nullLabel);
		int loadColNameColIndex = GridUtils.getColumnIndex(grid, Messages2.loadColumnLabel);
		
		for(int i=0;i<inputList.size();i++){
			GridItem item = items[i];
			boolean check = item.getChecked(checkColIndex);

			DSGridItemModel itemModel = (DSGridItemModel) inputList.get(i);
			
			DSGridCellModel nullColCellModel = (DSGridCellModel) itemModel.get(nullColIndex);
			// setData2 replaces null values with "", so this cast and equals see a String.
			if(((String) nullColCellModel.getValue()).equals("Y")){
				DSGridCellModel checkNameCellModel = (DSGridCellModel) itemModel.get(checkColIndex) ;
				checkNameCellModel.setData(check);
				
				String columnName = item.getText(columnColIndex);		
				// set to Import Model. 
				LinkedHashMap<String, TableColumnModel> cols =  sourceModel.getColumnModels(tableName);
				TableColumnModel colModel = cols.get(columnName);
				colModel.setCheck(check);				
				
				if(check==false){
					itemModel.setBackground(ColorFactory.getInstance().getColor("ColorError"));
				}else{
					
					if(columnName.equals(item.getText(loadColNameColIndex))){
						itemModel.setBackground(null);
					}else{
						itemModel.setBackground(ColorFactory.getInstance().getColor("ColorError"));
					}
				}		
			}else{
				// Non-nullable columns cannot be excluded: the box stays checked regardless of
				// what the user clicked.
				item.setCheckable(checkColIndex, false);
				item.setChecked(checkColIndex, true);
			}
		}
		gridViewer.refresh();
	}
	
	/**
	 * Runs once after setInput. It locks the check boxes of non-nullable rows and tints their
	 * check cell, and pushes each row's initial load column into the TableColumnModel. For
	 * example, NAME paired with FULLNAME at position 1 in loadColumns stores "FULLNAME" with index
	 * 1. It then sets each item's box from cell 0's data, which must be a Boolean for the unboxing
	 * cast to succeed.
	 */
	private void applyLoadMappings(){
		
		ArrayList inputList =(ArrayList) gridViewer.getInput();
		
		Grid grid  = gridViewer.getGrid();
		
		GridItem[] items = grid.getItems();
		int checkColIndex = GridUtils.getColumnIndex(grid, "");
		int columnColIndex = GridUtils.getColumnIndex(grid, Messages2.columnLabel);
		int nullColIndex = GridUtils.getColumnIndex(grid, Messages2.nullLabel);
		int loadColNameColIndex = GridUtils.getColumnIndex(grid, Messages2.loadColumnLabel);
		
		for(int i=0;i<inputList.size();i++){
			GridItem item = items[i];
			DSGridItemModel itemModel = (DSGridItemModel) inputList.get(i);
			DSGridCellModel nullCellModel = (DSGridCellModel) itemModel.get(checkColIndex);
			DSGridCellModel nullColCellModel = (DSGridCellModel) itemModel.get(nullColIndex);
			DSGridCellModel dbColCellModel = (DSGridCellModel) itemModel.get(columnColIndex);
			DSGridCellModel loadColNameCellModel = (DSGridCellModel) itemModel.get(loadColNameColIndex);

			//user cannot input if nullableColum = 'N'
			if(((String) nullColCellModel.getValue()).equals("N")){
				item.setCheckable(checkColIndex, false);
				nullCellModel.setBackground(ColorFactory.getInstance().getColor("ColorReportInputPanelBackgroung"));
			}
			
			String dbColumnName = dbColCellModel.getValue().toString();	
			// set to Import Model. 
			LinkedHashMap<String, TableColumnModel> cols =  sourceModel.getColumnModels(tableName);
			TableColumnModel colModel = cols.get(dbColumnName);
			// Rows with no matching TableColumnModel keep their grid mapping but store nothing.
			if (colModel != null) {
				String loadColumn = loadColNameCellModel.getValue().toString();
				colModel.setLoadColumn(loadColumn);
				colModel.setLoadColIndex(findLoadColumnIndex(loadColumn));
			}
			
			// setChecked without a column index targets column 0, which is the check column.
			item.setChecked((boolean) nullCellModel.getData());
			gridViewer.refresh();	
		}		
	}
	
	
	/**
	 * Cell selection is off, so selection events carry a whole row whose Column text identifies
	 * the table column.
	 */
	private GridTableViewer createViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		
		viewer.setContentProvider(new RowContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
		
		Grid grid = viewer.getGrid();
		// Grid properties
		grid.setCellSelectionEnabled(false);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
				
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");

				
		return viewer;
	}
	
	
	/**
	 * Accepts an ISqlResult, using its rows, or a List; any other input, including null, yields no
	 * rows. It keeps only the first viewer it is attached to and ignores property changes.
	 */
	public class RowContentProvider implements IPropertyChangeListener,IStructuredContentProvider {
		
		private StructuredViewer viewer = null;
		
		public RowContentProvider() {
		}
		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
		}
		@Override
		public void dispose() {
			viewer = null;
		}
		@Override
		public void propertyChange(PropertyChangeEvent event) {
		
		}
		@Override
		public Object[] getElements(Object obj) {
			Object[] items = new Object[0];
			List samples = null;
			if (obj instanceof ISqlResult) {
				ISqlResult result = (ISqlResult) obj;
				samples = result.getRows();
			} else if (obj instanceof List) {
				samples = (ArrayList) obj;
			}
			if (samples != null) {
				items = samples.toArray();
			}
			return items;
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public void setData2(LinkedHashMap<String, TableColumnModel> colModelMap ,List<Object> loadCols) {
	
		this.loadColumns  = loadCols;
		
		this.rows = new ArrayList<DSGridItemModel>();

		if(colModelMap!=null){
			
			int rowIndex = 0;
			
				Iterator<String> it = colModelMap.keySet().iterator();
				String preColumn = null;
				while(it.hasNext()){
					DSGridItemModel rowModel = new DSGridItemModel();
					preColumn = it.next();
					TableColumnModel colModel = colModelMap.get(preColumn);
					Object columnValue = null;
					// Reset for every row, so a row beyond the load columns keeps "" when neither
					// branch below applies.
					Object loadColumn = "";
					
					for(int colIndex=0;colIndex<colModel.size();colIndex++){
						Object val =  colModel.get(colIndex);
						
						
						DSGridCellModel cellModel = new DSGridCellModel();
						if(colIndex ==0){
							Object data = val;
							cellModel.setData(data);
							cellModel.setNullValue("");
							
						}else if(colIndex ==2){
							cellModel.setData("");
							
							// Rows at or past loadCols.size() end up with "". For example, table
							// columns ID, NAME, AGE with load columns [ID, FULLNAME] map to ID,
							// FULLNAME and "", and only the ID row is left uncoloured.
							if(this.loadColumns.size()>0&&rowIndex>loadCols.size()){
								loadColumn = "";
							}else if(this.loadColumns.size()>0&&(rowIndex<loadCols.size())){
								loadColumn = this.loadColumns.get(rowIndex);
							}
							
							cellModel.setValue(loadColumn);							
							cellModel.setNullValue("");
					
						}else{
							Object  value = val==null?"":val;							
							cellModel.setData(value);
							cellModel.setValue(value);
							cellModel.setNullValue("");	
							if(colIndex==1){
								columnValue=value;
							}
						}
						
						rowModel.add(cellModel);
					}
					
					// columnValue was taken from cell 1, the table column name.
					if(!columnValue.equals(loadColumn)){
						rowModel.setBackground(ColorFactory.getInstance().getColor("ColorError"));
					}
					rowIndex++;
					rows.add(rowModel);
				}			
	
		}
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}

	/**
	 * Must precede createControls, because connectedToZOS decides whether the large-value widgets
	 * are built.
	 */
	public void setSourceModel(SheetImportData sourceModel) {
		this.sourceModel =sourceModel;
		this.connectedToZOS  = WorkbenchManager.getInstance().getConnectionInfo(sourceModel.getConnectionName()).isConnectedToZOS();
	}
	
	/**
	 * Selects which table's column models sourceModel returns; needed before createControls and
	 * before any edit is written.
	 */
	public void setTableName(String tableName) {
		this.tableName =tableName;
	}
	
	/**
	 * For a grid selection, copies the selected row's stored options into the lower panel, filling
	 * defaults where nothing is stored, then syncs check states. For a combo selection, writes the
	 * combo's text into the selected row's model.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		
		if(e.getSource() instanceof Grid){
			Grid grid =(Grid) e.getSource();
			int columnIndex = GridUtils.getColumnIndex(grid, Messages2.columnLabel);
			GridItem item = (GridItem)e.item;
			String dbField=item.getText(columnIndex);
			
			LinkedHashMap<String, TableColumnModel> cols =sourceModel.getColumnModels(tableName);
			if (cols != null) {
				TableColumnModel colModel =cols.get(dbField);
				
				String format = colModel.getDateTimeFormat();
				String nullValue =colModel.getNullString();
				String large =colModel.getLarge();
				String dataType =colModel.getDataType();
				boolean notNull=colModel.getNotnull();
				
				// With no stored format, mode 1 always uses the date-time format. Other modes use
				// the date format only for a type exactly DATE and the millisecond format for any
				// type containing TIMESTAMP. Anything else gets an empty format, for example a
				// type that contains DATE but is not DATE. Non-date types always show an empty
				// format.
				if(dataType.contains("DATE")||dataType.contains("TIMESTAMP")){
					if(format==null||format.length()==0){
						if(mode ==1){
							format = UploadConstants.dateTimeFormat;
						
						}else{
							if(dataType.equalsIgnoreCase("DATE")){
								format = UploadConstants.dateFormat;
								
							}else if(dataType.contains("TIMESTAMP")){
								format = UploadConstants.dateTimeMillisFormat;
								
							}else{
								format="";
							}
						}
					}
					
				}else{
					format="";				
				}
				
				// This setText fires the format field's modify listener, which writes the shown
				// format back into the selected row's model.
				formatText.setText(format);
				
				if(nullCombo!=null){
					if(nullValue!=null){
						nullCombo.setText(nullValue);
					}else{
						nullCombo.setText("");
					}
				}
			    
				if(largeCombo!=null){
					if(large!=null){
						largeCombo.setText(large);
					}else{
						largeCombo.setText(Messages2.largeDefault);
					}
				}
				
				// The null combo is enabled only when getNotnull() returns true for the column.
				if(nullCombo!=null){
					if(notNull==false){
						nullCombo.setEnabled(false);					
					}else{
						nullCombo.setEnabled(true);
					}
				}
				
				// Only the format field depends on the type here; the large combo ends up enabled
				// in both branches.
				if(dataType.contains("TIMESTAMP")||dataType.contains("DATE")){
					formatText.setEnabled(true);
					if(largeCombo!=null){
						largeCombo.setEnabled(true);
					}
				}else{
					formatText.setEnabled(false);
					if(largeCombo!=null){
						largeCombo.setEnabled(true);
					}
				}
				
				// With the range entry shown, the stored start and end are displayed, defaulting
				// to 1 and the column length (0 if unknown). For example, length 100 with no
				// stored range shows 1 ~ 100. Unlike the combo branch below, these defaults are
				// not written to the model.
				if(largeCombo!=null){
					if(largeCombo.getText().equalsIgnoreCase(Messages2.largeRange)){//range
						Integer length=0;
						if(colModel.getLength()!=null){
							length =colModel.getLength().intValue();
						}
						
						Integer subStringEnd= length;
						if(colModel.getSubStringEnd()!=null){
							subStringEnd =colModel.getSubStringEnd();
						}
						Integer subStringStart= 1;
						if(colModel.getSubStringStart()!=null){
							subStringStart =colModel.getSubStringStart();
						}
						rangePanel.setVisible(true);
						startText.setText(subStringStart.toString());
						endText.setText(subStringEnd.toString());
					}else{
						rangePanel.setVisible(false);					
					}
				}
			}
			
			// A check-box click also arrives as a grid selection, so check states are synced here
			// on every row selection.
			applyCheckState();
			
		}else if(e.getSource() == nullCombo||e.getSource()==largeCombo){
			Combo combo = (Combo) e.getSource();
			Grid grid =gridViewer.getGrid();
			int columnIndex = GridUtils.getColumnIndex(grid, Messages2.columnLabel);
			String dbField = null;
            // Without a selected row the combo change is not stored anywhere.
            if(grid.getSelectionCount()>0){
            	GridItem item = grid.getSelection()[0];
            	dbField = item.getText(columnIndex);
            	LinkedHashMap<String, TableColumnModel> cols =sourceModel.getColumnModels(tableName);
            	TableColumnModel tableColModel = cols.get(dbField);
            	if(e.getSource() == nullCombo){
            		String text= combo.getText();
            		tableColModel.setNullString(text);
            	}else if(e.getSource()==largeCombo){
            		String text= combo.getText();
            		tableColModel.setLarge(text);
            		if(text.equalsIgnoreCase(Messages2.largeRange)){//range
            			Integer length=0;
						if(tableColModel.getLength()!=null){
            				length =tableColModel.getLength().intValue();
						}
						
						Integer subStringEnd= length;
						if(tableColModel.getSubStringEnd()!=null){
							subStringEnd =tableColModel.getSubStringEnd();
						}
						Integer subStringStart= 1;
						if(tableColModel.getSubStringStart()!=null){
							subStringStart =tableColModel.getSubStringStart();
						}
						
						// Stores the defaults only where none exist, so the model matches the
						// start and end shown in the fields even if the user never edits them.
						if(tableColModel.getSubStringStart()==null){
							tableColModel.setSubStringStart(subStringStart);
						}
						if(tableColModel.getSubStringEnd()==null){
							tableColModel.setSubStringEnd(subStringEnd);
						}
						rangePanel.setVisible(true);
						startText.setText(subStringStart.toString());
						endText.setText(subStringEnd.toString());
            		}else{
            			rangePanel.setVisible(false);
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
	 * Parses the field after each key release and stores it as the selected row's substring start
	 * or end. Any exception, such as an empty or non-numeric entry, shows a self-hiding balloon
	 * with the invalid-number message and clears doit, leaving the model's previous value in
	 * place.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		Text text =(Text) e.getSource();
		
		try{
			Integer value = Integer.parseInt(text.getText());
			Grid grid =gridViewer.getGrid();
			int columnIndex = GridUtils.getColumnIndex(grid, Messages2.columnLabel);
			String dbField = null;
			GridItem item = grid.getSelection()[0];
	        dbField = item.getText(columnIndex);
	        LinkedHashMap<String, TableColumnModel> cols =sourceModel.getColumnModels(tableName);
	        TableColumnModel tableColModel = cols.get(dbField);
	        if(text==startText){
	        	tableColModel.setSubStringStart(value);
	        }else if(text==endText){
	        	tableColModel.setSubStringEnd(value);
	        }
		}catch(Exception ex){
			ToolTip tip =new ToolTip(text.getShell(), SWT.BALLOON);
			tip.setAutoHide(true);
			tip.setMessage(Messages2.invalidNumberMessage);
			tip.setVisible(true);
			e.doit = false;
		}
	}
}
