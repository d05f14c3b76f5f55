/*
 * Turns a selection in an explain view into the keys that ExplainStatisticsPredicateComposite uses
 * to show predicates. The same object serves as an SWT SelectionListener for trees and grids and
 * as a JFace ISelectionChangedListener for a GEF graphical viewer, and both callbacks branch on
 * the isZOS flag fixed at construction. The z/OS path reads the QNO and QBNO columns from a grid.
 * The LUW path reads operator id and statement number from tree item data, from grid columns, or
 * from the models behind selected diagram edit parts. Each path builds two parallel int arrays,
 * one slot per selected item, and passes them in a single call.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainStatisticsPredicateComposite;
import org.zendarex.develop.plugin.gef.edit.ElementDiagramEditPart;
import org.zendarex.develop.plugin.gef.edit.ElementModelEditPart;
import org.zendarex.develop.plugin.gef.model.ElementModel;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ExplainSelectionListenerTreeToPredicates implements SelectionListener
                                                               , ISelectionChangedListener {

	/**
	 * Receives every decoded selection; the listener only calls selectedQnoQbno or
	 * selectedOperatorIdStmtNo on it and keeps no other state.
	 */
	private ExplainStatisticsPredicateComposite predicatesComposite = null;
	/**
	 * Chooses z/OS or LUW decoding for both callbacks; it is set once in the constructor and never
	 * changes.
	 */
	private boolean isZOS = false;
	
	public ExplainSelectionListenerTreeToPredicates(ExplainStatisticsPredicateComposite predicatesComposite, boolean isZOS) {

		this.predicatesComposite = predicatesComposite;
		this.isZOS               = isZOS;
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		
		// Only the event source is passed on, so the handler rereads the control's whole current
		// selection instead of using the item carried by the event.
		if(isZOS)
			widgetSelectedZOS(e.getSource());
		else
		    widgetSelectedLUW(e.getSource());
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {

		// For GEF viewers the source is the viewer itself, which only the LUW path handles; on
		// z/OS a viewer source matches no branch and nothing is sent.
		if(isZOS)
			widgetSelectedZOS(event.getSource());
		else
		    widgetSelectedLUW(event.getSource());
	}
	
	private void widgetSelectedZOS(Object eventSource) {

		// On z/OS a tree source is ignored; only grid selections feed the predicates here.
		if(eventSource instanceof Tree) {
			// 미사용 
		} else 
		if(eventSource instanceof Grid) {
			
			Grid grid = (Grid)eventSource;
			GridItem[] gridItem = grid.getSelection();
			
			if(gridItem.length > 0) {
				
				// Columns are found by header name, so the grid may order them freely; if either
				// column is missing the index is negative and nothing is sent.
				int qnoIndex  = GridUtils.getColumnIndex(grid, "QNO");  //$NON-NLS-1$
				int qbnoIndex = GridUtils.getColumnIndex(grid, "QBNO"); //$NON-NLS-1$
				
				if(qnoIndex >= 0 && qbnoIndex >=0) {
					
					int[] selectedQno  = new int[gridItem.length];
					int[] selectedQbno = new int[gridItem.length];
					
					for(int i=0; i<gridItem.length; i++) {
						
						// Cell text must be a decimal integer: Integer.parseInt throws
						// NumberFormatException on an empty or non-numeric cell, which aborts the
						// whole update. Index i pairs the values of one row, e.g. selected rows
						// (1,2) and (1,3) give qno [1,1] and qbno [2,3].
						selectedQno [i] = Integer.parseInt(gridItem[i].getText(qnoIndex ));
						selectedQbno[i] = Integer.parseInt(gridItem[i].getText(qbnoIndex));
					}
					
					this.predicatesComposite.selectedQnoQbno(selectedQno, selectedQbno);
				}
			}
		}
	}

	private void widgetSelectedLUW(Object eventSource) {
		
		if(eventSource instanceof Tree) {

			Tree treeControl = (Tree)eventSource;
			TreeItem[] treeItem = treeControl.getSelection();
			
			// An empty selection sends nothing, so the predicate view keeps its previous content.
			if(treeItem.length > 0) {
				
				int[] operatorIdArray = new int[treeItem.length];
				int[] stmtNoArray     = new int[treeItem.length];
				
				for(int i=0; i<treeItem.length; i++) {
					
					// Each tree item's data must be a StatisticsTreeData; any other data object
					// throws ClassCastException.
					operatorIdArray[i] = ((StatisticsTreeData)treeItem[i].getData()).getOperatorId();
					stmtNoArray[i]     = ((StatisticsTreeData)treeItem[i].getData()).getStmtNo();
				}
				
				this.predicatesComposite.selectedOperatorIdStmtNo(operatorIdArray, stmtNoArray);
			}
		} else 
		if(eventSource instanceof Grid) {
			
			Grid grid = (Grid)eventSource;
			GridItem[] gridItem = grid.getSelection();
			
			if(gridItem.length > 0) {
				
				// The operator id comes from the ID column, or from TARGET_ID when the grid has no
				// ID column.
				int gridOperatorIdIndex = GridUtils.getColumnIndex(grid, "ID");        //$NON-NLS-1$
				if(gridOperatorIdIndex == -1)
				    gridOperatorIdIndex = GridUtils.getColumnIndex(grid, "TARGET_ID"); //$NON-NLS-1$
				
				int gridStmtNoIndex     = GridUtils.getColumnIndex(grid, "STMTNO");    //$NON-NLS-1$
				
				if(gridOperatorIdIndex >= 0 &&  gridStmtNoIndex >=0) {
					
					int[] operatorIdArray = new int[gridItem.length];
					int[] stmtNoArray     = new int[gridItem.length];
					
					for(int i=0; i<gridItem.length; i++) {
						
						operatorIdArray[i] = Integer.parseInt(gridItem[i].getText(gridOperatorIdIndex));
						stmtNoArray[i]     = Integer.parseInt(gridItem[i].getText(gridStmtNoIndex));
					}
					
					this.predicatesComposite.selectedOperatorIdStmtNo(operatorIdArray, stmtNoArray);
				}
			}
		} else
		if(eventSource instanceof ScrollingGraphicalViewer) {

			ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer)eventSource;
			StructuredSelection selection = (StructuredSelection)viewer.getSelection();
			List selections = selection.toList();
			// Unlike the tree and grid branches, an empty diagram selection still calls the
			// composite, passing two zero-length arrays.
			if(selections != null) {
				
				int[] operatorIdArray = new int[selections.size()];
				int[] stmtNoArray     = new int[selections.size()];
				
				for(int i=0; i<selections.size(); i++) {
					
					Object obj = selections.get(i);
					
					// Edit parts whose model does not hold statistics data leave their slots at 0,
					// so the arrays still keep one entry per selected object.
					if(obj instanceof ElementModelEditPart &&
					   ((ElementModelEditPart)obj).getModel() instanceof ElementModel ) {

						ElementModelEditPart editPart = (ElementModelEditPart)obj;
						
						ElementModel model = (ElementModel)editPart.getModel(); 
						HierarchyModel hierarchyModel = model.getData(); 
						if(hierarchyModel.getData() instanceof StatisticsTreeData) {
							
							StatisticsTreeData treeData = (StatisticsTreeData)hierarchyModel.getData(); 
	
							operatorIdArray[i] = treeData.getOperatorId();
							stmtNoArray[i]     = treeData.getStmtNo();
						}
					} else
					if(obj instanceof ElementDiagramEditPart) {
						
						// A diagram edit part in the selection makes both arrays null and stops
						// the loop, so the composite receives null for both.
						operatorIdArray = null;
						stmtNoArray     = null;
						break;
					}
				}

				this.predicatesComposite.selectedOperatorIdStmtNo(operatorIdArray, stmtNoArray);
			}
		}
	}
}
