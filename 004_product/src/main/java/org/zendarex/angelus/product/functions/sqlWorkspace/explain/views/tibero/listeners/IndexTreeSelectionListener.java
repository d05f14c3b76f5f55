/*
 * Tells an ExplainResultView which index was picked in a grid: widgetSelected reads INDEX_OWNER
 * and INDEX_NAME from the first selected row and passes them to refreshTheme.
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
 *  인덱스 Grid에서 선택된 인덱스를 ExplainResultView에 알려주는 Listener
 * 
 **************************************************************************/
public class IndexTreeSelectionListener implements SelectionListener {

	private ExplainResultView treeComposite = null;
	   
	public IndexTreeSelectionListener(ExplainResultView treeComposite) {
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
		// Only Grid sources with a selected row that carries data go further; anything else
		// returns early.
		if(null == source || !(source instanceof Grid)) return;
		
		Grid grid = (Grid)source;
		
		// 선택된 Item을 얻어 온다. 
		GridItem[] items = ((Grid)source).getSelection();
		
		if(items == null || items.length <= 0) return;

		// 메시지를 보낼 대상을 구한다.
		Object data = items[0].getData();
		
		if(null == data) return;

		// Positions come from the header names; only DSGridItemModel rows supply values, read at
		// those positions as Strings, so other row types leave both null.
		int ownerIdx = GridUtils.getColumnIndex(grid, "INDEX_OWNER");
		int tableNameIdx = GridUtils.getColumnIndex(grid, "INDEX_NAME");

		String owner = null;
		String indexName = null;

		if(data instanceof DSGridItemModel) {
			DSGridItemModel model = (DSGridItemModel)data;
			owner         = (String)model.get(ownerIdx);
			indexName     = (String)model.get(tableNameIdx);
		}
		
		
		// refreshTheme runs only when both names are present and the view exists and is not
		// disposed; a trace line then goes to standard output.
		if ( owner !=null && indexName!=null) {
			if ( treeComposite!=null && !(treeComposite.isDisposed()) ) {
				treeComposite.refreshTheme(owner, indexName);
				System.out.println("treeComposite.setBGColorChangeByIndex("+owner+", "+indexName+"); ");
			}
		}
	}

}
