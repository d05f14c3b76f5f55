/*
 * Shows a list of ColumnLoadInfo entries as a three-column Nebula grid with a check box column
 * first. Callers set the mode with setDetailed and the data with setItems, then call refresh.
 * refresh creates a viewer, builds the ordered column definitions for the mode, recreates the grid
 * columns from them, turns each item into a row model, and packs the column widths.
 * buildColumnInfos and buildRows both read the detailed flag, so for the same flag they agree on
 * column count and order. ItemContentProvider hands the row list to the viewer as its elements.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.ColumnLoadInfo;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class UploadFileGridPanel extends Composite {
	
	private GridTableViewer gridViewer = null;
	private LinkedHashMap<String, ColumnHeaderInfo> columnInfos = null;
	
	private List<ColumnLoadInfo> items = null;
	private boolean detailed = false;
	
	public UploadFileGridPanel(Composite parent, int style) {
		super(parent, style);
		
		// One column with every spacing and margin set to zero, so the grid created in
		// createViewer fills the composite edge to edge.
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
		
	}

	/**
	 * Keys are the header texts, and LinkedHashMap keeps insertion order, which rebuildColumns
	 * uses as the column order. That order must match the cell order in buildRows. If two header
	 * texts were equal, the later put would replace the earlier one, leaving fewer columns than
	 * cells.
	 */
	private void buildColumnInfos() {
		columnInfos = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo columnHeaderInfo = null;
		
		if(detailed) {
			// The select column comes first in both modes; rebuildColumns matches this key to give
			// it the check style.
			columnHeaderInfo = new ColumnHeaderInfo(Messages2.selectColumn, SWT.CENTER, null,null,null,"",true); //$NON-NLS-1$
			columnInfos.put(columnHeaderInfo.getName(), columnHeaderInfo);
			
			columnHeaderInfo = new ColumnHeaderInfo(Messages2.detailLoadColIndex, SWT.RIGHT, null,null,null,"",true); //$NON-NLS-1$
			columnInfos.put(columnHeaderInfo.getName(), columnHeaderInfo);
			
			columnHeaderInfo = new ColumnHeaderInfo(Messages2.detailColIndex, SWT.RIGHT, null,null,null,"",true); //$NON-NLS-1$
			columnInfos.put(columnHeaderInfo.getName(), columnHeaderInfo);

		} else {
			columnHeaderInfo = new ColumnHeaderInfo(Messages2.selectColumn, SWT.CENTER, null,null,null,"",true); //$NON-NLS-1$
			columnInfos.put(columnHeaderInfo.getName(), columnHeaderInfo);
			
			columnHeaderInfo = new ColumnHeaderInfo(Messages2.loadColIndex, SWT.RIGHT, null,null,null,"",true); //$NON-NLS-1$
			columnInfos.put(columnHeaderInfo.getName(), columnHeaderInfo);
			
			columnHeaderInfo = new ColumnHeaderInfo(Messages2.loadColumn, SWT.LEFT, null,null,null,"",true); //$NON-NLS-1$
			columnInfos.put(columnHeaderInfo.getName(), columnHeaderInfo);
		}
		
	}

	public void refresh() {
		
		// A new viewer is created on each call and kept in gridViewer, replacing any value given
		// to setViewer.
		gridViewer = createViewer(this);
		Grid grid = gridViewer.getGrid();

		// Must run after setDetailed, since the flag decides which header set is built.
		buildColumnInfos();
		
		rebuildColumns(gridViewer, columnInfos);

		// 将数据放置于GridViewer中，并作展示处理
		List rows = buildRows(); 
		// setItems must be called before refresh, because buildRows reads the size of items.
		gridViewer.setInput(rows);
		
		// Runs after setInput so the widths fit the loaded cell text.
		GridUtils.packColumns(grid);
		
	}
	
	private List buildRows() {
		
		// Holds one DSGridItemModel per item, in the same order as items.
		List rows = new ArrayList();
		
		// 构造元素数据
		for (int i = 0; i < items.size(); i++) {
			List rowList = new ArrayList();
			ColumnLoadInfo item = items.get(i);
			
			// Each row gets three cells in the column order of buildColumnInfos. The first cell is
			// an empty string because that column shows a check box. In detailed mode the other
			// two cells are the load index and the column index; otherwise they are the load index
			// and the load column.
			DSGridItemModel rowModel = new DSGridItemModel();
			if(detailed) {
				DSGridCellModel cellModel = new DSGridCellModel();
				cellModel.setValue(""); //$NON-NLS-1$
				rowModel.add(cellModel);
				
				cellModel = new DSGridCellModel();
				cellModel.setValue(item.getLoadColIndex());
				rowModel.add(cellModel);
				
				cellModel = new DSGridCellModel();
				cellModel.setValue(item.getColIndex());
				rowModel.add(cellModel);

			} else {
				DSGridCellModel cellModel = new DSGridCellModel();
				cellModel.setValue(""); //$NON-NLS-1$
				rowModel.add(cellModel);
				
				cellModel = new DSGridCellModel();
				cellModel.setValue(item.getLoadColIndex());
				rowModel.add(cellModel);
				
				cellModel = new DSGridCellModel();
				cellModel.setValue(item.getLoadColumn());
				rowModel.add(cellModel);

			}
			
			rows.add(rowModel);
		}
		
		return rows;
		
	}
	
	private GridTableViewer createViewer(Composite parent) {	
		
		// Bordered, with both scroll bars so wide or long data stays reachable.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		
		ItemContentProvider itemContextProvider = new ItemContentProvider();
		viewer.setContentProvider(itemContextProvider);
	
		DSGridTableLabelProvider itemLabelProvider = new DSGridTableLabelProvider(viewer.getGrid());
		viewer.setLabelProvider(itemLabelProvider);

		Grid grid = viewer.getGrid();
		// With cell selection off, clicks select whole rows.
		grid.setCellSelectionEnabled(false);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		GridData griddata = new GridData(GridData.FILL_BOTH); 
		griddata.grabExcessHorizontalSpace = true;
		griddata.grabExcessVerticalSpace = true;
		grid.setLayoutData(griddata);
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT"); //$NON-NLS-1$
		
		return viewer;
		
	}

	/**
	 * Existing columns are disposed before new ones are added, so every refresh shows exactly the
	 * current columnInfos. Each pass disposes index 0 and fetches getColumns again, because
	 * dispose shrinks the array. For example, three columns take three passes on index 0.
	 */
	private void rebuildColumns(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> columnInfos){
		Grid grid = viewer.getGrid();
		
		//清除所有的列
		if(grid.getColumns().length > 0){
			int count = grid.getColumnCount();
			for(int i = 0; i < count; i++ ){
				grid.getColumns()[0].dispose();
			}
		}
		
		if(columnInfos != null){
			GridColumn column  = null;
			Iterator it = columnInfos.keySet().iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				ColumnHeaderInfo columnInfo = columnInfos.get(key);
				int align = columnInfo.getAlign();

				Color cellBackground = null;
				// Key equality with the select header text is what adds SWT.CHECK; every other
				// column gets only its alignment.
				if(key.equals(Messages2.selectColumn)) {
					// the selection column shows a check box in each row
					column = new GridColumn(grid, align|SWT.CHECK);
				} else {
					column = new GridColumn(grid, align);
				}
				configureColumn(column, columnInfo, cellBackground);			
			}
		}
	}

	
	/**
	 * Header text is trimmed and always centred. The per-column alignment, format, prefix and
	 * suffix go into a DSGridColumnModel stored as the column's data. Visibility comes from the
	 * header info.
	 */
	private void configureColumn(GridColumn column,ColumnHeaderInfo columnInfo, Color cellBackground){
		column.setText(columnInfo.getName().trim());
		column.setMoveable(true);
		column.setAlignment(SWT.CENTER);
		DSGridColumnModel columnModel = new DSGridColumnModel(columnInfo.getAlign());
		columnModel.setFormat(columnInfo.getFormat());
		if(cellBackground != null){
			columnModel.setBackground(cellBackground);
		}
		if(columnInfo.getSuffix() != null) {
			columnModel.setSuffix(columnInfo.getSuffix());
		}
		if(columnInfo.getPrefix() != null) {
			columnModel.setPrefix(columnInfo.getPrefix());
		}
		column.setData(columnModel);
		column.setVisible(columnInfo.getisColVisible());
	}
	
	
	/**
	 * Keeps the first viewer it is attached to and clears it on dispose. Property change events
	 * are ignored.
	 */
	private class ItemContentProvider implements IPropertyChangeListener, IStructuredContentProvider {
		private StructuredViewer viewer;

		public ItemContentProvider() {
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (this.viewer == null)
				this.viewer = (StructuredViewer) viewer;
		}

		public void dispose() {
			viewer = null;
		}

		public Object[] getElements(Object inputElement) {
			// The cast requires an ArrayList input, and buildRows supplies one.
			ArrayList inputArray = (ArrayList) inputElement;
			return inputArray.toArray();
		}

		
		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	public void setDetailed(boolean detailed) {
		this.detailed = detailed;
	}

	public void setItems(List<ColumnLoadInfo> items) {
		this.items = items;
	}

	public List<ColumnLoadInfo> getItems() {
		return items;
	}

	public GridTableViewer getViewer() {
		return gridViewer;
	}

	public void setViewer(GridTableViewer gridViewer) {
		this.gridViewer = gridViewer;
	}

}
