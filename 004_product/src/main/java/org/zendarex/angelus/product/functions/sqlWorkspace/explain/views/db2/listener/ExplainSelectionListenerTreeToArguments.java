/*
 * Turns a selection in a tree, a result grid or a graphical plan viewer into two parallel int
 * arrays, operator ids and statement numbers, and hands them to an
 * ExplainStatisticsArgumentComposite. SWT selection events and JFace selection-changed events both
 * pass only their source to one private method, which branches on the source's widget type. Index
 * i of both arrays always describes the same selected element.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainStatisticsArgumentComposite;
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

public class ExplainSelectionListenerTreeToArguments implements SelectionListener, ISelectionChangedListener{

	/**
	 * Set once by the constructor and then called without a null check, so it must be non-null
	 * whenever a selection arrives.
	 */
	private ExplainStatisticsArgumentComposite argumentsComposite = null;
	
	public ExplainSelectionListenerTreeToArguments(ExplainStatisticsArgumentComposite explainArgumentComposite) {
		argumentsComposite = explainArgumentComposite;
	}



	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {}



	@Override
	public void widgetSelected(SelectionEvent e) {
		// Both listener entry points forward only the event source, so a given widget gives the
		// same result whichever interface delivered the event.
		widgetSelected(e.getSource());
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		widgetSelected(event.getSource());
	}




	private void widgetSelected(Object eventSource) {
		if(eventSource instanceof Tree) {
			Tree treeControl = (Tree)eventSource;
			TreeItem [] treeItem = treeControl.getSelection();
			// An empty tree selection makes no call to the composite.
			if(treeItem.length > 0) {
				int[] operatorIdArray = new int[treeItem.length];
				int[] stmtNoArray = new int[treeItem.length];
				for(int i=0; i<treeItem.length; i++) {
					// The cast assumes every selected item's data is a StatisticsTreeData; any
					// other data throws ClassCastException.
					operatorIdArray[i] = ((StatisticsTreeData)treeItem[i].getData()).getOperatorId();
					stmtNoArray[i] = ((StatisticsTreeData)treeItem[i].getData()).getStmtNo();
				}
				argumentsComposite.selectedOperatorIdStmtNo(operatorIdArray, stmtNoArray);
			}
		} else if(eventSource instanceof Grid) {
			Grid grid = (Grid)eventSource;
			GridItem [] gridItem = grid.getSelection();
			if(gridItem.length > 0) {
				// Operator ids come from the ID column, or from TARGET_ID when the lookup for ID
				// returns -1.
				int gridOperatorIdIndex = GridUtils.getColumnIndex(grid, "ID");
				if(gridOperatorIdIndex == -1) {
					gridOperatorIdIndex = GridUtils.getColumnIndex(grid, "TARGET_ID");
				}
				int gridStmtNoIndex = GridUtils.getColumnIndex(grid, "STMTNO");
				int[] operatorIdArray = new int[gridItem.length];
				int[] stmtNoArray = new int[gridItem.length];
				for(int i=0; i<gridItem.length; i++) {
					// Cells are parsed as decimal ints, so non-numeric text throws
					// NumberFormatException. Example: two rows with ID 3 and 5 and STMTNO 1 and 1
					// send [3, 5] and [1, 1].
					operatorIdArray[i] = Integer.parseInt(gridItem[i].getText(gridOperatorIdIndex));
					stmtNoArray[i] = Integer.parseInt(gridItem[i].getText(gridStmtNoIndex));
				}
				argumentsComposite.selectedOperatorIdStmtNo(operatorIdArray, stmtNoArray);
			}
		} else if(eventSource instanceof ScrollingGraphicalViewer) {
			ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer)eventSource;
			StructuredSelection selection = (StructuredSelection)viewer.getSelection();
			List selections = selection.toList();
			// Unlike the tree and grid branches, an empty graph selection still makes the call,
			// with two zero-length arrays.
			if(selections != null) {
				int[] operatorIdArray = new int[selections.size()];
				int[] stmtNoArray = new int[selections.size()];
				for(int i=0; i<selections.size(); i++) {
					Object obj = selections.get(i);
					// Slots for entries that match neither branch, or whose hierarchy data isn't
					// StatisticsTreeData, keep the int default 0.
					if(obj instanceof ElementModelEditPart) {
						ElementModelEditPart editPart = (ElementModelEditPart)obj;
						ElementModel model = (ElementModel)editPart.getModel();
						HierarchyModel hierarchyModel = model.getData();
						if(hierarchyModel.getData() instanceof StatisticsTreeData) {
							StatisticsTreeData treeData = (StatisticsTreeData)hierarchyModel.getData();
							operatorIdArray[i] = treeData.getOperatorId();
							stmtNoArray[i] = treeData.getStmtNo();
						}
					} else if(obj instanceof ElementDiagramEditPart) {
						// As soon as an ElementDiagramEditPart is met, both arrays become null and
						// the loop stops, so the composite receives null for both arguments.
						operatorIdArray = null;
						stmtNoArray = null;
						break;
					}
				}
				argumentsComposite.selectedOperatorIdStmtNo(operatorIdArray, stmtNoArray);
			}
		}
	}



}
