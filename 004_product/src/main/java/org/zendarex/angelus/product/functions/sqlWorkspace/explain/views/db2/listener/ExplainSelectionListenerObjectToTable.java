/*
 * Links an object grid to the statistics table view. On a row selection it reads the owner and
 * name of the first selected row and passes them, trimmed, to the table composite's
 * selectObjectOwnerName. The call is made only when both values are present and the composite
 * exists and is not disposed.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainStatisticsTableComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class ExplainSelectionListenerObjectToTable implements SelectionListener{
	private ExplainStatisticsTableComposite tableComposite=null;	 
	 private boolean isZOS=false;

	 
	public ExplainSelectionListenerObjectToTable(ExplainStatisticsTableComposite tableComposite,boolean isZOS){
		this.tableComposite=tableComposite;
		this.isZOS=isZOS;
	}


	/**
	 * Default selection events, such as a double-click or Enter, are not handled.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}


	 
	public void widgetSelected(SelectionEvent e) {
		 Object source = e.getSource();
		 // Only Grid sources are handled, and with several rows selected only the first one
		 // counts.
		 if (source!=null&&source instanceof Grid) {
			  Grid grid=(Grid)source;
			  GridItem[] items = ((Grid)source).getSelection();
			  if(items!=null&&items.length>0){
				  Object selectedData = items[0].getData();
				  if(selectedData!=null){
					  
					  // Columns are found by header text, so the grid needs SCHEMA (CREATOR on z/OS)
					  // and NAME columns.
					  int ownerIx=GridUtils.getColumnIndex(grid, isZOS?"CREATOR":"SCHEMA");
					  int nameIx=GridUtils.getColumnIndex(grid, "NAME");
					 
					  
					  String owner=null;
					  String name=null;
					  
					  
					  // Row data other than a DSGridItemModel leaves owner and name null, so
					  // nothing is forwarded.
					  if(selectedData instanceof DSGridItemModel){
						  DSGridItemModel itemModel=(DSGridItemModel)selectedData;
						  owner=(String)itemModel.get(ownerIx);
						  name=(String)itemModel.get(nameIx);
					  }
					  if(owner!=null&&name!=null){
							if (this.tableComposite!= null ) {
								  if (!this.tableComposite.isDisposed()) {
									  // Trimming keeps surrounding spaces in the cells out of the
									  // lookup in the table composite.
									  this.tableComposite.selectObjectOwnerName(owner.trim(),name.trim());
								} 
						    } 
					  } 
				  }
				  
			  }
			  
		  }
		
	}

}
