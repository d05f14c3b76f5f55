/*
 * Passes the QNO, QBNO and PNO values of every selected grid row to an
 * ExplainStatisticsDetCostComposite as three parallel int arrays.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainStatisticsDetCostComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;

public class QueryBlockSelectionListener implements ISelectionChangedListener, SelectionListener  {
	
	/**
	 * Receiver of each grid selection; it is called directly, so it must be set whenever grid rows
	 * can be selected.
	 */
	private ExplainStatisticsDetCostComposite target = null;
	
	public QueryBlockSelectionListener(ExplainStatisticsDetCostComposite target) {
		this.target = target;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof Tree) {
			
		} else if (e.getSource() instanceof Grid) {
			final Grid grid = (Grid) e.getSource();
			final GridItem[] selectedItems = grid.getSelection();
			
			if (selectedItems.length > 0) {
				final int indexQno = GridUtils.getColumnIndex(grid, "QNO");
				final int indexQbno = GridUtils.getColumnIndex(grid, "QBNO");
				final int indexPno = GridUtils.getColumnIndex(grid, "PNO");
				// If any of the three columns is missing, the selection is ignored, so the target
				// never gets partial keys.
				if (indexQno < 0 || indexQbno < 0 || indexPno < 0) return;
				
				final int[] qno = new int[selectedItems.length]; 
				final int[] qbno = new int[selectedItems.length];
				final int[] pno = new int[selectedItems.length];
				
				// Index i of each array comes from the i-th selected row. For example, a row
				// showing QNO 1, QBNO 2 and PNO 3 gives qno[0]=1, qbno[0]=2 and pno[0]=3.
				// Non-numeric text throws NumberFormatException before the target is called.
				for (int i = 0; i < selectedItems.length; i++) {
					qno[i] = Integer.parseInt(selectedItems[i].getText(indexQno));
					qbno[i] = Integer.parseInt(selectedItems[i].getText(indexQbno));
					pno[i] = Integer.parseInt(selectedItems[i].getText(indexPno));
				}
				
				target.selectQnoQbnoPno(qno, qbno, pno);
				
			}
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
	}
	
}
