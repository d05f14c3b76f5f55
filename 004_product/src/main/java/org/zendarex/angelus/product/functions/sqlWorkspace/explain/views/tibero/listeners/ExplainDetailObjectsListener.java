/*
 * Routes a selection made in the plan diagram, a tree or a grid to the detail objects composite.
 * Every path finds the owner, name and type of the first selected plan row and hands them to
 * updateObjectSelection. That method asks the composite to show the object when the type starts
 * with "TABLE" and clears it otherwise. The composite given to the constructor is the only state,
 * and the listener never changes it.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners;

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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ExplainDetailObjectsListener implements ISelectionChangedListener, SelectionListener {

	/**
	 * Target of every update; when it is null, updateObjectSelection does nothing.
	 */
	private TIBEROExplainDetailObjectsComposite detailComposite = null;
	
	public ExplainDetailObjectsListener(TIBEROExplainDetailObjectsComposite detailComposite) {
		super();

		this.detailComposite = detailComposite;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Diagram path: only the first selected element is looked at, and it is used only when it
		// is an ElementModelEditPart.
		List<?> list = ((StructuredSelection)event.getSelection()).toList();
		if(list != null && list.size() > 0) {
			if (list.get(0) instanceof ElementModelEditPart) {
				
				// 선택된 항목에 할당된 데이터를 추출한다.
				HierarchyModel hierarchyModel = ((ElementModel) ((ElementModelEditPart) list.get(0)).getModel()).getData();
				// The edit part's model must wrap an ExplainTreeData; any other payload leaves the
				// composite as it was.
				if (hierarchyModel.getData() instanceof ExplainTreeData) {
					ExplainTreeData treeData = (ExplainTreeData)hierarchyModel.getData();
					
					this.updateObjectSelection(treeData.getData().getOBJECT_OWNER(), treeData.getData().getOBJECT_NAME(), treeData.getData().getOBJECT_TYPE());
				}
			}
		}
	}

	/**
	 * Default selection does nothing here; only a plain selection updates the composite.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		Object object = event.getSource();
		if(object != null) {
			if(object instanceof Tree) {
				TreeItem[] treeItems = ((Tree)object).getSelection();
				if(treeItems != null && treeItems.length > 0) {
					// Each tree item's data must be an ExplainTreeData or null; null data or null
					// raw data is skipped.
					ExplainTreeData data = (ExplainTreeData)(treeItems[0]).getData();
					if(data != null) {
						ExplainRawData rawData = data.getData();
						if(rawData != null) {
							this.updateObjectSelection(rawData.getOBJECT_OWNER(), rawData.getOBJECT_NAME(), rawData.getOBJECT_TYPE());
						}
					}
				}
			} else if(object instanceof Grid) {
				Grid grid = (Grid)object;
				GridItem[] gridItems = ((Grid)object).getSelection();
				if(gridItems != null && gridItems.length > 0) {
					Object curObject = gridItems[0].getData();
					if(curObject != null) {
						// Columns are found by the names OBJECT_OWNER, OBJECT_NAME and OBJECT_TYPE
						// on each selection, so the DSGridItemModel cells below are read at those
						// positions.
						int objectOwnerIndex = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
						int objectNameIndex = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
						int objectTypeIndex = GridUtils.getColumnIndex(grid, "OBJECT_TYPE");
						
						String objectOwner = null;
						String objectName = null;
						String objectType = null;
						
						// A grid row can carry either a DSGridItemModel or an ExplainTreeData; any
						// other data leaves all three values null, and updateObjectSelection then
						// ignores it.
						if(curObject instanceof DSGridItemModel) {
							DSGridItemModel item = (DSGridItemModel)curObject;
							
							objectOwner = (String)((DSGridCellModel)item.get(objectOwnerIndex)).getValue();
							objectName = (String)((DSGridCellModel)item.get(objectNameIndex)).getValue();
							objectType = (String)((DSGridCellModel)item.get(objectTypeIndex)).getValue();
						} else if(curObject instanceof ExplainTreeData) {
							ExplainTreeData treeItem = (ExplainTreeData)curObject;
						
							objectOwner = treeItem.getData().getOBJECT_OWNER();
							objectName = treeItem.getData().getOBJECT_NAME();
							objectType = treeItem.getData().getOBJECT_TYPE();
						}
						
						this.updateObjectSelection(objectOwner, objectName, objectType);
					}
				}
			}
		}
	}
	
	/**
	 * Only the type prefix decides: "TABLE" or "TABLE PARTITION" selects owner and name in the
	 * composite, while "INDEX" clears its table selection.
	 */
	private void updateObjectSelection(String objectOwner, String objectName, String objectType) {
		// If any of the three values is null, the composite is neither selected nor cleared.
		if(objectOwner != null && objectName != null && objectType != null) {
			if(objectType.startsWith("TABLE")) {
				// A table is passed on only while the composite exists and is not disposed.
				if(this.detailComposite != null && !this.detailComposite.isDisposed()) {
					this.detailComposite.setObjectTableSelected(objectOwner, objectName);
				}
			} else {
				if(this.detailComposite != null)
					this.detailComposite.setObjectTableNoneSelected();
			}
		}
	}
}
