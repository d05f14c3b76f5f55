/*
 * Turns a selection in a plan tree, grid or diagram into a plan step id and asks
 * ExplainPredicateView to show that step's predicates. The tree and diagram paths read the id from
 * ExplainTreeData and skip the value -1. The grid path parses the text of the ID column instead.
 * The view given to the constructor is the only state.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.ExplainPredicateView;
import org.zendarex.develop.plugin.gef.edit.ElementDiagramEditPart;
import org.zendarex.develop.plugin.gef.edit.ElementModelEditPart;
import org.zendarex.develop.plugin.gef.model.ElementModel;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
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

public class ExplainIdSelectionListener implements ISelectionChangedListener, SelectionListener{

	private ExplainPredicateView explainView = null;
	
	public ExplainIdSelectionListener(ExplainPredicateView explainView) {
		super();
		
		this.explainView = explainView;
	}

	/**
	 * Default selection is ignored; only a plain selection shows predicates.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		// Only the first selected tree item is used, and its data must be an ExplainTreeData or
		// null.
		if(event.getSource() instanceof Tree) {
			TreeItem[] treeItems = ((Tree)event.getSource()).getSelection();
			if(treeItems.length > 0) {
			
				ExplainTreeData explainTreeData = (ExplainTreeData)(treeItems[0]).getData();
				if(explainTreeData != null) {
					// An id of -1 is treated as no step, so nothing is shown for that row.
					if(explainTreeData.getId() != -1) {
						int selId = explainTreeData.getId();
						
						explainView.showPredicates(selId);
					}
				}
			}
		} else if(event.getSource() instanceof Grid) {
			Grid gridEvent = (Grid)event.getSource();
			
			// A selection index of -1 means no row is selected, and then nothing happens.
			if(gridEvent.getSelectionIndex() >= 0) {
				int idIndex = GridUtils.getColumnIndex(gridEvent, "ID");
				GridItem selItem = gridEvent.getItem(gridEvent.getSelectionIndex());
				// The ID cell of the selected row must hold a decimal integer, for example "3"
				// gives step 3; any other text makes Integer.parseInt throw NumberFormatException.
				int selId = Integer.parseInt(selItem.getText(idIndex));
				
				explainView.showPredicates(selId);
			}
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Only events from a ScrollingGraphicalViewer are handled, and the selection is read from
		// that viewer.
		if(event.getSource() instanceof ScrollingGraphicalViewer) {
			List<?> list = ((StructuredSelection)((ScrollingGraphicalViewer) event.getSource()).getSelection()).toList();
			if (list != null) {
				SqlResult sqlResult = new SqlResult();
				ArrayList<ExplainTreeData> treeDataList = new ArrayList<ExplainTreeData>();

				// showPredicates is called once for each qualifying edit part, in selection order.
				for (Object object : list) {

					// 선택된 항목에 할당된 데이터를 추출한다.
					if(object instanceof ElementModelEditPart && ((ElementModelEditPart) object).getModel() instanceof ElementModel) {
						HierarchyModel hierarchyModel = ((ElementModel) ((ElementModelEditPart) object).getModel()).getData();
						if (hierarchyModel.getData() instanceof ExplainTreeData) {
							ExplainTreeData treeData = (ExplainTreeData) hierarchyModel.getData();
							
							if(treeData != null) {
								if(treeData.getId() != -1) {
									int selId = treeData.getId();
									
									explainView.showPredicates(selId);
								}
							}
						}
					} else if(object instanceof ElementDiagramEditPart) {
						break;
					}
				}
			}
		}
	}
}
