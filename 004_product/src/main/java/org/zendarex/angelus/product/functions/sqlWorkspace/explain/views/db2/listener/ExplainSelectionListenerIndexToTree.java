/*
 * Handles a row selection in an index grid aimed at the statistics tree view. It reads the
 * INDSCHEMA and INDNAME values of the first selected row. When both are present, it checks that
 * the tree composite is non-null and not disposed.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainStatisticsTreeComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class ExplainSelectionListenerIndexToTree implements SelectionListener{
	private ExplainStatisticsTreeComposite treeComposite=null;	 
	 private boolean isZOS=false;

	 
	public ExplainSelectionListenerIndexToTree(ExplainStatisticsTreeComposite treeComposite,boolean isZOS){
		this.treeComposite=treeComposite;
		this.isZOS=isZOS;
	}


	/**
	 * Default selection events, such as a double-click or Enter, are not handled.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		 Object source = e.getSource();
		 // Only Grid sources are handled, and only the first selected item is read.
		 if (source!=null&&source instanceof Grid) {
			  Grid grid=(Grid)source;
			  GridItem[] items = ((Grid)source).getSelection();
			  if(items!=null&&items.length>0){
				  Object selectedData = items[0].getData();
				  if(selectedData!=null){
					  
					  // Columns are located by header text on every selection event.
					  int ownerIx=GridUtils.getColumnIndex(grid, "INDSCHEMA");
					  int nameIx=GridUtils.getColumnIndex(grid, "INDNAME");
					 
					  
					  String owner=null;
					  String name=null;
					  
					  
					  // Values come only from DSGridItemModel rows and are cast to String; other
					  // row data leaves them null.
					  if(selectedData instanceof DSGridItemModel){
						  DSGridItemModel itemModel=(DSGridItemModel)selectedData;
						  owner=(String)itemModel.get(ownerIx);
						  name=(String)itemModel.get(nameIx);
					  }
					  if(owner!=null&&name!=null){
							if (this.treeComposite!= null ) {
								  if (!this.treeComposite.isDisposed()) {
									  
								} 
						    } 
					  } 
				  }
				  
			  }
			  
		  }
		
	}

}
