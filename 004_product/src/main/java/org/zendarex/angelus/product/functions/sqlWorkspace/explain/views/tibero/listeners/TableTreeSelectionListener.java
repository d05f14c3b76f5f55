/*
 * Tells an ExplainResultView which table was picked in a grid: widgetSelected reads OWNER and
 * TABLE_NAME from the first selected row and hands them to refreshTheme.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.ExplainResultView;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/***************************************************************************
 * 
 *  테이블 Grid에서 선택된 테이블을 ExplainResultView에 알려주는 Listener
 * 
 **************************************************************************/
public class TableTreeSelectionListener implements SelectionListener {

	private ExplainResultView treeComposite = null;
	   
	public TableTreeSelectionListener(ExplainResultView treeComposite) {
		 this.treeComposite = treeComposite;
	}
	
	/********************************
	 * 아무일 하지 않느다. 
	 * @param e
	 *******************************/
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	public void widgetSelected(SelectionEvent e) {
	    
	    // Grid가 선택되었는지 체크 
		Object source = e.getSource();
		// Anything but a Grid source with a selected, data-bearing row returns early.
		if(null == source || !(source instanceof Grid)) return;
		
		Grid grid = (Grid)source;
		
		// 선택된 Item을 얻어 온다. 
		GridItem[] items = ((Grid)source).getSelection();
		
		if(items == null || items.length <= 0) return;

		// 메시지를 보낼 대상을 구한다.
		Object data = items[0].getData();
		
		if(null == data) return;
		
		// Positions come from the header names; only DSGridItemModel rows provide values, read at
		// those positions as Strings, so other row types leave both null.
		int tableOwnerIdx = GridUtils.getColumnIndex(grid, "OWNER");
		int tableNameIdx = GridUtils.getColumnIndex(grid, "TABLE_NAME");

		String tableOwner = null;
		String tableName = null;

		if(data instanceof DSGridItemModel) {
			DSGridItemModel model = (DSGridItemModel)data;
			tableOwner    = (String)model.get(tableOwnerIdx);
			tableName     = (String)model.get(tableNameIdx);
		}
		
		
		// refreshTheme runs only when owner and name are both present and the view exists and is
		// not disposed; each call is followed by a trace line on standard output.
		if ( tableOwner !=null && tableName!=null) {
			if ( treeComposite!=null && !(treeComposite.isDisposed()) ) {
				treeComposite.refreshTheme(tableOwner, tableName);
				System.out.println("treeComposite.setBGColorChangeByObject("+tableOwner+", "+tableName+"); ");
			}
		}
	}

}
