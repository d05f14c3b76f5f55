/*
 * Turns a selected explain-plan row into an object owner, name and type and passes them to a
 * detail-objects composite. Selections come from a GEF viewer through selectionChanged, or from an
 * SWT Tree or Nebula Grid through widgetSelected. Each source is unpacked differently, but all of
 * them funnel into selectObject, which either marks a table as selected or clears the table
 * selection. Only the first selected element of any source is looked at.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners;

import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainRawData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.ORAExplainDetailObjectsComposite;
import org.zendarex.develop.plugin.gef.edit.ElementModelEditPart;
import org.zendarex.develop.plugin.gef.model.ElementModel;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ObjectSelectionListener implements ISelectionChangedListener, SelectionListener{

	/**
	 * May be null, in which case selectObject changes nothing.
	 */
	private ORAExplainDetailObjectsComposite composite = null;
	
	
	public ObjectSelectionListener(ORAExplainDetailObjectsComposite composite) {
		super();
		this.composite = composite;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event.getSelection();
		List list = selection.toList();
		
		if(list != null && list.size() > 0){
			// The first element must be an ElementModelEditPart whose model is an ElementModel, or
			// the cast below fails.
			if(list.get(0) instanceof ElementModelEditPart){
				HierarchyModel data = ((ElementModel)((ElementModelEditPart)list.get(0)).getModel()).getData();
				if(data.getData() instanceof ExplainTreeData){
					ExplainTreeData tree = (ExplainTreeData) data.getData();
					selectObject(tree.getData().getOBJECT_OWNER(), tree.getData().getOBJECT_NAME(), tree.getData().getOBJECT_TYPE());
				}				
			}			
		}

	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {

	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		Object source = event.getSource();
		if(source != null){
			if(source instanceof Tree){
				// Owner, name and type are read from the ExplainRawData behind the first item;
				// items lacking tree or raw data are ignored.
				TreeItem selectedItems[] = ((Tree)source).getSelection();
				if(selectedItems != null && selectedItems.length >0){
					ExplainTreeData treeData = (ExplainTreeData)selectedItems[0].getData();
					if(treeData != null){
						ExplainRawData rawData = treeData.getData();
						if(rawData != null){
							selectObject(rawData.getOBJECT_OWNER(), rawData.getOBJECT_NAME(), rawData.getOBJECT_TYPE());
						}
					}			
				}				
			}
			else if(source instanceof Grid){
				Grid grid = (Grid)source;
				GridItem selectedItems[] = ((Grid)source).getSelection();
				if(selectedItems != null && selectedItems.length >0){
					Object rawData = selectedItems[0].getData();
					if(rawData != null){
						// Columns are located by header name, and the same indices then address
						// the item model's cells.
						int index1 = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
						int index2 = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
						int index3 = GridUtils.getColumnIndex(grid, "OBJECT_TYPE");
						String owner = null;
						String name = null;
						String type = null;

						// Grid rows may hold a cell model or ExplainTreeData; any other data
						// leaves all three values null.
						if(rawData instanceof DSGridItemModel){
							DSGridItemModel model = (DSGridItemModel)rawData;
							owner = (String)((DSGridCellModel)model.get(index1)).getValue();
							name = (String)((DSGridCellModel)model.get(index2)).getValue();
							type = (String)((DSGridCellModel)model.get(index3)).getValue();
						}
						else if(rawData instanceof ExplainTreeData){
							ExplainTreeData _data = (ExplainTreeData)rawData;
							owner = _data.getData().getOBJECT_OWNER();
							name = _data.getData().getOBJECT_NAME();
							type = _data.getData().getOBJECT_TYPE();
						}
						
						// This call is made even when nothing was extracted, because selectObject
						// ignores null values.
						selectObject(owner, name, type);
					}
				}				
			}

		}
	}
	
	// Shows table objects in the detail composite; any other object type clears the table selection.
	private void selectObject(String owner, String name, String type) {
		// If any of the three values is null, the composite is left as it is.
		if(owner != null && name != null && type != null){
			// Matching is by prefix, so any type beginning with TABLE counts as a table, while a
			// type such as INDEX goes to the else branch.
			if(type.startsWith("TABLE")){
				if(composite != null && ! composite.isDisposed()){
					composite.setObjectTableSelected(owner, name);
				}	
			}
			else{
				if(composite != null){
					composite.setObjectTableNoneSelected();
				}
			}
		}		
		
	}

	
}
