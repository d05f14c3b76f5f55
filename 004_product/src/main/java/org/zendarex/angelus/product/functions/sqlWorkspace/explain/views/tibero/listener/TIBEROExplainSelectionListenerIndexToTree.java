/*
 * Links a selection in an index grid to the statistics tree view. The first selected row's
 * INDEX_OWNER and INDEX_NAME cells are located by column header and passed to
 * selectObjectOwnerName of the tree composite given at construction. Nothing happens unless the
 * source is a Grid and the row is a DSGridItemModel with both values present.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.TIBEROExplainStatisticsTreeComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * 
 * TIBEROExplainSelectionListenerIndexToTree.java
 * Index Grid 의 Listener 클래스입니다.
 * Index 정보를 클릭하면 그 INDEX_OWNER, INDEX_NAME 으로
 * Tree view 에서 해당 항목을 선택합니다.
 *
 */
public class TIBEROExplainSelectionListenerIndexToTree implements
SelectionListener {

	/**
	 * May be null; a null or disposed composite turns every selection into a no-op.
	 */
	private TIBEROExplainStatisticsTreeComposite treeComposite = null;

	public TIBEROExplainSelectionListenerIndexToTree(TIBEROExplainStatisticsTreeComposite treeComposite) {
		this.treeComposite = treeComposite;
	}

	/**
	 * Default selection, such as a double-click, triggers nothing here.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {

		Object source = e.getSource();

		if(source != null){
			if( source instanceof Grid) {
				Grid grid = (Grid)source;
				GridItem[] items = ((Grid)source).getSelection();
				if( items != null && items.length > 0 ){
					Object selectedData = items[0].getData();
					if (selectedData != null){
						// Column positions are looked up by header text on each selection rather
						// than stored.
						int ownerIx = GridUtils.getColumnIndex(grid, "INDEX_OWNER");
						int nameIx = GridUtils.getColumnIndex(grid, "INDEX_NAME");
						String owner = null;
						String name = null;
						if (selectedData instanceof DSGridItemModel){
							DSGridItemModel itemModel = (DSGridItemModel)selectedData;
							owner = (String) itemModel.get(ownerIx);
							name = (String) itemModel.get(nameIx);
						} 

						// A missing owner or name, or a row model of another type, skips the call.
						if(owner != null && name != null){
							if(treeComposite != null && !treeComposite.isDisposed()){
								treeComposite.selectObjectOwnerName(owner, name);
							}					
						}
					}
				}

			} 
		}
	}
}
