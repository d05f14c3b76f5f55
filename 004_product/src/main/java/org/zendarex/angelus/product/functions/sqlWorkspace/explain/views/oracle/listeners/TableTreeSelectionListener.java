/*
 * Passes a selection in a table grid to the explain composite's onThemeChanged with the selected
 * row's owner and table name.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.OracleExplainComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class TableTreeSelectionListener implements SelectionListener {
	private OracleExplainComposite composite = null;

	public TableTreeSelectionListener(OracleExplainComposite comp) {
		composite = comp;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		Object obj = e.getSource();
		// Only the first selected row is used, and its OWNER and TABLE_NAME values are found by
		// looking up those header names. Rows whose data is not a grid item model are ignored.
		if ( obj != null && obj instanceof Grid ) {
			Grid grid = (Grid)obj;
			GridItem[] items = ((Grid)obj).getSelection();
			if ( items != null && items.length > 0 ) {
				GridItem item = items[0];
				Object data = item.getData();
				if ( data != null ) {
					int indexOwner = GridUtils.getColumnIndex(grid, "OWNER");
					int indexName = GridUtils.getColumnIndex(grid, "TABLE_NAME");

					String owner = null;
					String name = null;
					if ( data instanceof DSGridItemModel ) {
						DSGridItemModel item_ = (DSGridItemModel)data;
						
						owner = (String)item_.get(indexOwner);
						name = (String)item_.get(indexName);
					}

					// Nothing happens unless both values were found and the composite is still set
					// and not disposed.
					if ( owner != null && name != null && composite != null && !composite.isDisposed() ) {
						composite.onThemeChanged(owner, name);
						System.out.println("treeComposite.setBGColorChangeByObject("+owner+", "+name+"); ");
					}
				}				
			}
		}
	}

}
