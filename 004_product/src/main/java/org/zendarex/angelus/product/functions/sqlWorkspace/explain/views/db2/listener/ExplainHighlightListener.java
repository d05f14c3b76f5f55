/*
 * Translates a selection made in a tree, a grid or a graphical viewer into parallel arrays of
 * operator IDs and statement numbers, and hands them to one ExplainStatisticsArgumentComposite.
 * SWT widget selection events and JFace viewer selection events both go to one private handler,
 * which branches on the type of the event source. Index i of each array describes the i-th
 * selected element. Nothing is sent when the source is of another type or when a tree or grid
 * selection is empty.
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

public class ExplainHighlightListener implements ISelectionChangedListener, SelectionListener  {
	
	/**
	 * Receiver of every highlight request; it is set once in the constructor, and each handled
	 * selection calls it directly.
	 */
	private ExplainStatisticsArgumentComposite target = null;
	
	public ExplainHighlightListener(ExplainStatisticsArgumentComposite target) {
		this.target = target;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		handleSelection(e.getSource());
	}

	public void selectionChanged(SelectionChangedEvent event) {
		handleSelection(event.getSource());
	}
	
	/**
	 * The tree and grid branches need at least one selected item. The graph branch sends whenever
	 * its list is non-null, so an empty graph selection yields two zero-length arrays.
	 */
	private void handleSelection(Object selected) {
		if (selected instanceof Tree) {
			
			final TreeItem[] selectedItems = ((Tree) selected).getSelection();
			
			if (selectedItems.length > 0) {
				
				final int[] opId = new int[selectedItems.length]; 
				final int[] stmtNo = new int[selectedItems.length];
				
				for (int i = 0; i < selectedItems.length; i++) {
					// Each tree item's data must be a StatisticsTreeData, or the cast throws
					// ClassCastException before the target is called.
					opId[i] = ((StatisticsTreeData) selectedItems[i].getData()).getOperatorId();
					stmtNo[i] = ((StatisticsTreeData) selectedItems[i].getData()).getStmtNo();
				}
				
				target.selectedOperatorIdStmtNo(opId, stmtNo);
				
			}
			
		} else if (selected instanceof Grid) {
			
			final Grid grid = (Grid) selected;
			final GridItem[] selectedItems = grid.getSelection();
			
			if (selectedItems.length > 0) {
				
				// A grid without an ID column gives -1 here, so the TARGET_ID column's index is
				// used instead.
				int indexId = GridUtils.getColumnIndex(grid, "ID");
				if (indexId == -1) {
					indexId = GridUtils.getColumnIndex(grid, "TARGET_ID");
				}
				
				final int indexStmtNo = GridUtils.getColumnIndex(grid, "STMTNO");
				final int[] opId = new int[selectedItems.length]; 
				final int[] stmtNo = new int[selectedItems.length];
				
				for (int i = 0; i < selectedItems.length; i++) {
					// Cell text must be a plain integer, because Integer.parseInt throws
					// NumberFormatException on anything else and the target is then not called.
					opId[i] = Integer.parseInt(selectedItems[i].getText(indexId));
					stmtNo[i] = Integer.parseInt(selectedItems[i].getText(indexStmtNo));
				}
				
				target.selectedOperatorIdStmtNo(opId, stmtNo);
				
			}
			
		} else if (selected instanceof ScrollingGraphicalViewer) {
			
			final List selectedList = ((StructuredSelection) ((ScrollingGraphicalViewer) selected).getSelection()).toList();
			
			if (selectedList != null) {
				
				int[] opId = new int[selectedList.size()];
				int[] stmtNo = new int[selectedList.size()];
				
				for (int i = 0; i < selectedList.size(); i++) {
					final Object obj = selectedList.get(i);
					// An element that is not an ElementModelEditPart, or whose hierarchy data is
					// not StatisticsTreeData, keeps 0 in both arrays at its index.
					if (obj instanceof ElementModelEditPart) {
						final HierarchyModel hierarchyModel = ((ElementModel) ((ElementModelEditPart) obj).getModel()).getData();
						if (hierarchyModel.getData() instanceof StatisticsTreeData) {
							final StatisticsTreeData data = (StatisticsTreeData) hierarchyModel.getData();
							opId[i] = data.getOperatorId();
							stmtNo[i] = data.getStmtNo();
						}
					} else if (obj instanceof ElementDiagramEditPart) {
						// A selected diagram part discards any collected values, so the target
						// receives null for both arrays.
						opId = null;
						stmtNo = null;
						break;
					}
				}
				
				target.selectedOperatorIdStmtNo(opId, stmtNo);
				
			}
		}
	}
}
