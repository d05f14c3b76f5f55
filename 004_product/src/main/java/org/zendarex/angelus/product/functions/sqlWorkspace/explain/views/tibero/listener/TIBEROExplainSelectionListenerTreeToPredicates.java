/*
 * Routes a plan-row selection to the predicate composite by the row's ID. The ID comes from a Tree
 * item's ExplainTreeData, from the ID column text of a Grid row, or from the ExplainTreeData
 * behind selected GEF edit parts. Each path ends in showDataByID on the composite passed at
 * construction, and the tree and diagram paths skip rows whose id is -1.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.TIBEROExplainStatisticsPredicateComposite;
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

public class TIBEROExplainSelectionListenerTreeToPredicates implements SelectionListener, ISelectionChangedListener {

	private TIBEROExplainStatisticsPredicateComposite predicateComposite = null;
	
	public TIBEROExplainSelectionListenerTreeToPredicates(TIBEROExplainStatisticsPredicateComposite predicateComposite) {
		this.predicateComposite = predicateComposite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		if(e.getSource() instanceof Tree) {
			Tree treeControl = (Tree) e.getSource();
			TreeItem[] treeItems = treeControl.getSelection();
		
			if(treeItems.length > 0) {
				TreeItem treeItem = treeItems[0];
				
				// Tree items must carry ExplainTreeData; an id of -1 marks a row with no predicate
				// data to show.
				ExplainTreeData rawData = (ExplainTreeData) treeItem.getData();
				if(rawData != null && rawData.getId() != -1) {
					int id = rawData.getId();
					
					this.predicateComposite.showDataByID(id);
				}
			}
		}
		else if(e.getSource() instanceof org.eclipse.nebula.widgets.grid.Grid) {
			Grid grid = (Grid) e.getSource();
			if(grid.getSelectionIndex() >= 0) {
				// The ID column is located on each selection and its cell text parsed, so that
				// text must be a decimal integer; for example "3" shows predicates for id 3.
				int ix = GridUtils.getColumnIndex(grid, "ID");
				
				// Reads the row at the grid's selection index, so only one row drives the update.
				GridItem gridItem = grid.getItem(grid.getSelectionIndex());
				
				int id = Integer.parseInt(gridItem.getText(ix));
				
				this.predicateComposite.showDataByID(id);
			}
		}
		
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {

		// Only events raised by the diagram viewer are handled, and the selection is read back
		// from the viewer rather than from the event.
		if(event.getSource() instanceof ScrollingGraphicalViewer) {
			ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer) event.getSource();
			
			StructuredSelection selection = (StructuredSelection) viewer.getSelection();
			
			List selections = selection.toList();
			if(selections != null) {
				SqlResult sqlResult = new SqlResult();
				List<Object> sqlResultSet = new ArrayList<Object>();

				// showDataByID is called once per qualifying edit part, in selection order, so
				// several selected nodes produce several calls.
				for(Iterator i = selections.iterator() ; i.hasNext() ; ) {
					Object obj = i.next();
					
					if(obj instanceof ElementModelEditPart
							&& ((ElementModelEditPart) obj).getModel() instanceof ElementModel) {
						ElementModelEditPart editPart = (ElementModelEditPart) obj;
						ElementModel model = (ElementModel) editPart.getModel();
						
						HierarchyModel hierarchyModel = model.getData();
						if(hierarchyModel.getData() instanceof ExplainTreeData) {
							ExplainTreeData treeData = (ExplainTreeData) hierarchyModel.getData();
							
							if(treeData != null && treeData.getId() != -1) {
								int id = treeData.getId();
								this.predicateComposite.showDataByID(id);
							}
						}
					}
					else if(obj instanceof ElementDiagramEditPart) {
						// Reaching the diagram's own edit part ends handling at once, so nodes
						// later in the selection are not processed.
						return;
					}
				}
			}
		}
		
	}

}
