/*
 * Turns a selection in the explain plan views into an update of the object detail composite. A GEF
 * viewer selection, an SWT Tree selection or a Nebula Grid selection each yields the owner, name
 * and type of the first selected plan row. All three paths end in selectionChangeProcess, which
 * shows the object's table details when the type starts with "TABLE" and otherwise clears the
 * table selection. The composite given at construction is the only state held, and every event
 * reuses it.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener;

import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainRawData;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.TIBEROExplainDetailObjectsComposite;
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
import org.eclipse.swt.widgets.TreeItem;

public class TIBEROExplainSelectionListenerTreeToObject implements SelectionListener, ISelectionChangedListener {

	/**
	 * Target of every update; when it is null, selections change nothing.
	 */
	private TIBEROExplainDetailObjectsComposite objectsComposite = null;
	
	public TIBEROExplainSelectionListenerTreeToObject(TIBEROExplainDetailObjectsComposite explainObjectsComposite) {
		this.objectsComposite = explainObjectsComposite;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent e) {
		
		// Assumes the viewer delivers a StructuredSelection; only the first element drives the
		// update, so a multi-selection shows the first edit part's object.
		List selectionList = ((StructuredSelection) e.getSelection()).toList();
		
		if(selectionList != null && selectionList.size() > 0) {
			if(selectionList.get(0) instanceof ElementModelEditPart) {
				ElementModelEditPart editPart = (ElementModelEditPart) selectionList.get(0);
				// The edit part's model wraps a HierarchyModel whose payload is the
				// ExplainTreeData carrying the raw plan row.
				ElementModel elementModel = (ElementModel) editPart.getModel();
				HierarchyModel hierarchyModel =  elementModel.getData();
				
				if(hierarchyModel.getData() instanceof ExplainTreeData) {
					ExplainTreeData treeData = (ExplainTreeData) hierarchyModel.getData();
					
					String owner = treeData.getData().getOBJECT_OWNER();
					String name = treeData.getData().getOBJECT_NAME();
					String type = treeData.getData().getOBJECT_TYPE();

					this.selectionChangeProcess(owner, name, type);
				}
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		
		Object source = e.getSource();
		
		if(source == null) {
			return;
		}
		
		if(source instanceof org.eclipse.swt.widgets.Tree) {

			TreeItem[] items = ((org.eclipse.swt.widgets.Tree)source).getSelection();
			if(items != null && items.length > 0) {
				// Tree items are expected to carry ExplainTreeData as their data; null item data
				// or a null raw row skips the update.
				ExplainTreeData treeData = (ExplainTreeData) items[0].getData();
			
				if(treeData != null) {
					ExplainRawData rawData = treeData.getData();
					
					if(rawData != null) {
						String owner = rawData.getOBJECT_OWNER();
						String name = rawData.getOBJECT_NAME();
						String type = rawData.getOBJECT_TYPE();
						
						this.selectionChangeProcess(owner, name, type);
					}
				}
			}
		}
		else if(source instanceof Grid) {
			
			Grid grid = (Grid)source;
			
			GridItem[] items = ((org.eclipse.nebula.widgets.grid.Grid)source).getSelection();
			if(items != null && items.length > 0) {
				
				Object selectedData = items[0].getData();					
				
				if(selectedData != null) {

					// Indexes for the OBJECT_OWNER, OBJECT_NAME and OBJECT_TYPE columns are
					// resolved from the grid on each selection rather than being fixed positions.
					int ownerIx = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
					int nameIx = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
					int typeIx = GridUtils.getColumnIndex(grid, "OBJECT_TYPE");
					
					String owner = null;
					String name = null;
					String type = null;
					
					// Grid rows may hold either a cell model indexed by column or an
					// ExplainTreeData; any other data leaves all three values null, which
					// selectionChangeProcess then ignores.
					if(selectedData instanceof DSGridItemModel) {
						DSGridItemModel itemModel = (DSGridItemModel) selectedData;
						
						owner = (String) ((DSGridCellModel)itemModel.get(ownerIx)).getValue();
						name = (String) ((DSGridCellModel)itemModel.get(nameIx)).getValue();
						type = (String) ((DSGridCellModel)itemModel.get(typeIx)).getValue();
						
					}
					else if(selectedData instanceof ExplainTreeData) {
						ExplainTreeData treeData = (ExplainTreeData) selectedData;
						owner = treeData.getData().getOBJECT_OWNER();
						name = treeData.getData().getOBJECT_NAME();
						type = treeData.getData().getOBJECT_TYPE();
					}
					
					this.selectionChangeProcess(owner, name, type);
				}
			}
			
		}
	}

	private void selectionChangeProcess(String owner, String name, String type) {
		
		// A missing owner, name or type means the row names no object, so the composite keeps its
		// current state.
		if(owner == null || name == null || type == null) {
			return;
		}
		
		// A prefix match, so "TABLE" and any longer type beginning with it show table details,
		// while a type such as "INDEX" falls to the else branch and clears the selection.
		if(type.startsWith("TABLE") ) {
			// The composite is checked for disposal before a table is shown.
			if(objectsComposite != null && !objectsComposite.isDisposed()) {
				objectsComposite.setObjectTableSelected(owner, name);
			}
		}
		else {
			if(objectsComposite != null) {
				objectsComposite.setObjectTableNoneSelected();
			}
		}
	}

}
