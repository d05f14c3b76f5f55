/*
 * Reads the QNO, QBNO and PNO cells of the selected rows in a result grid and passes them as three
 * parallel int arrays to an ExplainStatisticsDetCostComposite. Events from any other source make
 * no call, and an empty grid selection makes none either.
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

public class ExplainSelectionListenerTreeToCost implements SelectionListener, ISelectionChangedListener{

	private ExplainStatisticsDetCostComposite costComposite = null;
	
	public ExplainSelectionListenerTreeToCost(ExplainStatisticsDetCostComposite explainCostComposite) {
		costComposite = explainCostComposite;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() instanceof Tree) {
		} else if(e.getSource() instanceof Grid) {
			Grid grid = (Grid)e.getSource();
			GridItem [] gridItem = grid.getSelection();
			if(gridItem.length>0) {
				// A negative index means the column wasn't found in this grid.
				int qnoIndex = GridUtils.getColumnIndex(grid, "QNO");
				int qbnoIndex = GridUtils.getColumnIndex(grid, "QBNO");
				int pnoIndex = GridUtils.getColumnIndex(grid, "PNO");
				// All three columns must be present, otherwise the whole selection is ignored
				// rather than sent in part.
				if(qnoIndex>=0 && qbnoIndex>=0 && pnoIndex>= 0) {
					int[] qnoArray = new int[gridItem.length];
					int[] qbnoArray = new int[gridItem.length];
					int[] pnoArray = new int[gridItem.length]; 
					for(int i=0; i<gridItem.length; i++) {
						// Slot i of each array belongs to row i, so a row showing 2, 1 and 4 puts
						// 2, 1 and 4 at the same slot; non-numeric cell text throws
						// NumberFormatException.
						qnoArray[i] = Integer.parseInt(gridItem[i].getText(qnoIndex));
						qbnoArray[i] = Integer.parseInt(gridItem[i].getText(qbnoIndex));
						pnoArray[i] = Integer.parseInt(gridItem[i].getText(pnoIndex));
					}
					costComposite.selectQnoQbnoPno(qnoArray, qbnoArray, pnoArray);
				}
			}
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent arg0) {
		
	}

}
