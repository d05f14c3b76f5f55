/*
 * Captures what a grid or table currently shows (visible column headers and row values, in
 * on-screen column order) into plain lists, along with a location and an execution time.
 * loadFromGrid works on an SWT Grid. collectColumnNames runs first and fills the hidden-position
 * list that collectRows later reads to drop values. Any active column sort is applied to the
 * backing SqlResult rows before those rows are copied. loadFromTable does the same job for a
 * DSNatTable, using its display column orders.
 */
package org.zendarex.angelus.product.functions.sub;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.GridSorter;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;

public class ResultSnapshot {

	protected String        location      ;
	protected Timestamp     executeTime   ;
	/**
	 * Each element of rows is a list aligned index by index with columnNames, both in display
	 * order.
	 */
	protected ArrayList     columnNames   ;
	protected ArrayList     rows          ;

	
	public ResultSnapshot() {}
	
	public void setLocation(String location) {
	   this.location = location;
	}

	public String getLocation() {
		   return this.location;
	}
	
	/**
	 * The millisecond value is stored as a Timestamp, so getExecuteTime returns null until this is
	 * called.
	 */
	public void setExecuteTime(long executeTime) {
		this.executeTime = new Timestamp(executeTime);
	}
	
	public Timestamp getExecuteTime() {
		return this.executeTime;
	}
	
	public void loadFromGrid(GridTableViewer grid) {
		Grid natTable = grid.getGrid();
	    ArrayList hiddenColumns = new ArrayList();
	    	
	    this.columnNames = collectColumnNames(natTable, hiddenColumns);
	    
	    GridColumn[] columnArray = grid.getGrid().getColumns();
	    
	    // A value of -1 means no column shows a sort indicator; only the first sorted column found
	    // is used.
	    int sortBy = -1;
	    int sortDirection = -1;
	    for (int i=0; i<columnArray.length; i++) {
	    	if (columnArray[i].getSort()!=SWT.NONE) {
	    		sortBy = i;
	    		sortDirection = columnArray[i].getSort();
	    		break;
	    	}
	    }
	    
	    if (sortBy !=-1 && sortDirection != -1) {
	    	// Sorts the SqlResult's own row list in place, so the grid input itself is reordered;
	    	// GridSorter gives ascending order, and SWT.DOWN reverses it.
	    	List inputRows = ((SqlResult)grid.getInput()).getRows();

	    	GridSorter sorter = new GridSorter();
			sorter.setSortColumnOrderNo(sortBy);
	    	Collections.sort(inputRows, sorter);
			if (sortDirection == SWT.DOWN) {
		    	Collections.reverse(inputRows);
			}
	      	    	
	    };
	    
	    // This runs after the sort so that the copied rows follow the sorted order shown to the
	    // user.
	    this.rows        = collectRows(natTable, (SqlResult)grid.getInput(), hiddenColumns);
	}
	
	public void loadFromTable(DSNatTable natTable) {
        int[] cols = natTable.getDisplayColumnOrders();
        List colList = natTable.getColumnList();
        
        this.columnNames = new ArrayList();
        
        // Example: cols {1,0} gives names [col1, col0], and a row [x, y] becomes [y, x].
        for (int i=0;i<cols.length;i++) {
               columnNames.add(colList.get(cols[i]));
        }
        
        this.rows = new ArrayList();
        // Rows are read from the transformed list, not from the table's raw input.
        List inputRows = natTable.getTransformedList();
        List aRow = null;
        List newRow = null;
        for (int j=0;j<inputRows.size();j++) {
                newRow = new ArrayList();
                aRow = (List)inputRows.get(j);
                
                for (int i=0;i<cols.length;i++) {
                        newRow.add(aRow.get(cols[i]));   
                }                       
                rows.add(newRow);
        }
        
	}
	
	public ArrayList getColumnNames() {
		return this.columnNames;
	}

	public ArrayList getRows2() {
		return this.rows;
	}
	
	//@ Collect rowsAll
	private ArrayList collectRows(Grid t_grid, SqlResult rowData, List<Integer> hiddenIndexs) {
		//@ collect Order
		int[] columnOrders = t_grid.getColumnOrder();
		// columnOrders maps a display position to a model column index; hiddenIndexs holds display
		// positions recorded by collectColumnNames.
		GridItem[] items = t_grid.getItems();
		ArrayList rowsAll = new ArrayList();
			
		for (int vRow=0; vRow<items.length; vRow++) {
			List aRow = null;
		    // rowData rows are read by the grid item index vRow, so they must line up one to one
		    // with the grid's items.
		    if (rowData == null) {	// 실제 열려진 SQL 결과셋 기준 - 비권장
		    	aRow = (List)items[vRow].getData();	
			} else {				// 캐쉬에서 가져온 SQL 결과셋 기준 - 권장
				aRow = (List)rowData.getRows().get(vRow);
			}
			// Hidden 된 열을 빼고 리스트 구성
			List newRow = new ArrayList();
			Object aValue = null;
			// Example: order {2,0,1} with model column 0 hidden (position 1) turns row [a,b,c]
			// into [c,b].
			for (int j=0; j<aRow.size(); j++) {
				if (!hiddenIndexs.contains(j)) {
					aValue = aRow.get(columnOrders[j]);
					newRow.add(aValue);
				}
			}
			rowsAll.add(newRow);
		}
		return rowsAll;
	};
	
	//@ Collect Column Names
	private ArrayList collectColumnNames(Grid t_grid, List<Integer> hiddenIndexs) {
		//@ collect Header,Order
		int[] columnOrders = t_grid.getColumnOrder();
		GridColumn[] tableColumns = t_grid.getColumns();
			
			ArrayList columnNames = new ArrayList();
			for (int vIndex=0; vIndex<tableColumns.length; vIndex++) {
				if (tableColumns[columnOrders[vIndex]].isVisible()) {
					columnNames.add(tableColumns[columnOrders[vIndex]].getText());
				} else {
					// The display position vIndex is recorded, not the model index, because
					// collectRows checks positions.
					hiddenIndexs.add(vIndex);
				}
			}
		return columnNames;
	}
	

}
