/*
 * Passes a selection in an index grid to the statistics view, which highlights the object named by
 * the selected row's index owner and index name.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.ExplainStatisticsView;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class IndexGridSelectionListener implements SelectionListener {
	private ExplainStatisticsView composite = null;

	public IndexGridSelectionListener(ExplainStatisticsView tableComposite) {
		this.composite = tableComposite;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) { }

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		Object obj = e.getSource();
		// Only the first selected row is used, and its INDEX_OWNER and INDEX_NAME values are found
		// by looking up those header names. Rows whose data is not a grid item model are ignored.
		if ( obj != null && obj instanceof Grid ) {
			Grid grid = (Grid)obj;
			GridItem[] items = ((Grid)obj).getSelection();
			if ( items != null && items.length > 0 ) {
				GridItem item = items[0];
				Object data = item.getData();
				if ( data != null ) {
					int indexOwner = GridUtils.getColumnIndex(grid, "INDEX_OWNER");
					int indexName = GridUtils.getColumnIndex(grid, "INDEX_NAME");

					String owner = null;
					String name = null;
					if ( data instanceof DSGridItemModel ) {
						DSGridItemModel item_ = (DSGridItemModel)data;
						
						owner = (String)item_.get(indexOwner);
						name = (String)item_.get(indexName);
					}

					// Nothing happens unless both values were found and the view is still set and
					// not disposed.
					if ( owner != null && name != null && composite != null && !composite.isDisposed() ) {
						composite.highlightByObject(owner, name);
						System.out.println("tableComposite.setBGColorChangeByIndex("+owner+", "+name+"); ");
					}
				}
			}
		}
	}
}
