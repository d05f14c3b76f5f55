/*
 * Forwards selections in explain-plan views to a predicate view as a numeric plan row id. Three
 * sources are handled: an SWT Tree whose items carry ExplainTreeData, a Nebula Grid with an "ID"
 * column, and a GEF graphical viewer whose edit parts wrap ElementModel nodes. Each path extracts
 * the id and calls showPredicates on the view given to the constructor, so one listener instance
 * can be registered on all three kinds of control.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.ExplainPredicateView;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ExplainIdSelectionListener implements ISelectionChangedListener, SelectionListener {

	/**
	 * Receives every extracted id; it is assigned only in the constructor.
	 */
	private ExplainPredicateView view = null;
	

	public ExplainIdSelectionListener(ExplainPredicateView view) {
		super();
		this.view = view;
	}
	

	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// Only the first selected tree item is read, so in a multi-selection just that item's id
		// is passed on.
		if(event.getSource() instanceof Tree){
			Tree tree = (Tree) event.getSource();
			TreeItem[] items = tree.getSelection();
			if(items.length > 0){
				ExplainTreeData data = (ExplainTreeData)items[0].getData();
				// Missing data or an id of -1 means showPredicates is not called.
				if(data != null && data.getId() != -1){
			    	int id = data.getId();
			    	this.view.showPredicates(id);
				}
			}
		}
		else if(event.getSource() instanceof Grid){
			Grid grid = (Grid)event.getSource();
			if(grid.getSelectionIndex() >= 0){
				// The ID column is found by its header text, and its cell text must parse as an
				// int: "3" gives id 3, while non-numeric text makes Integer.parseInt throw
				// NumberFormatException.
				int columnId = GridUtils.getColumnIndex(grid, "ID");
				int id = Integer.parseInt(grid.getItem(grid.getSelectionIndex()).getText(columnId));
				this.view.showPredicates(id);
			}
		}
	}


	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Selection events from other viewer types are ignored.
		if(event.getSource() instanceof ScrollingGraphicalViewer){
			StructuredSelection selection = (StructuredSelection) ((ScrollingGraphicalViewer)event.getSource()).getSelection();
			List list = selection.toList();
			
			if(list != null){
				SqlResult result = new SqlResult();
				ArrayList<String[]> predicateList = new ArrayList<String[]>();
				// Each selected node with a valid id gets its own showPredicates call, in
				// selection order, so with nodes 2 and 5 selected the view receives 2 and then 5.
				for(Object obj : list){
					if(obj instanceof ElementModelEditPart && ((ElementModelEditPart)obj).getModel() instanceof ElementModel){
						HierarchyModel data = ((ElementModel)((ElementModelEditPart)obj).getModel()).getData();
						if(data.getData() instanceof ExplainTreeData){
							ExplainTreeData explainData = (ExplainTreeData) data.getData();
							if(explainData != null && explainData.getId() != -1){
						    	int id = explainData.getId();
						    	this.view.showPredicates(id);
							}
						}						
					}
					else if(obj instanceof ElementDiagramEditPart){
						// A diagram edit part ends the scan, so elements after it in the selection
						// are not processed.
						break;
					}
				}			
				
			}
		}
	}

}
