/*
 * Keeps the objects detail composite in step with the plan step the user picks. selectionChanged
 * for a GEF viewer, and widgetSelected for an SWT Tree or Nebula Grid, each take the owner, name
 * and type of the first selected step. They pass these to selectionChangeProcess, which selects
 * the table when the type begins with TABLE and clears the selection for any other type. When any
 * value is null, nothing changes.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listener;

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

public class ORAExplainSelectionListenerTreeToObject implements SelectionListener, ISelectionChangedListener
{
    /**
     * Target composite set by the constructor; it may be null, so each use in
     * selectionChangeProcess checks for that first.
     */
    private ORAExplainDetailObjectsComposite objectsComposite = null;
    
    public ORAExplainSelectionListenerTreeToObject(ORAExplainDetailObjectsComposite explainObjectsComposite) {
        objectsComposite = explainObjectsComposite;
    }
    
    @Override
    public void selectionChanged(SelectionChangedEvent e) {
        // The selection is cast directly to StructuredSelection; only its first element is looked
        // at.
        List selectionList = ((StructuredSelection) e.getSelection()).toList();
        if (selectionList != null && selectionList.size() > 0) {
            if (selectionList.get(0) instanceof ElementModelEditPart) {
                ElementModelEditPart editPart = (ElementModelEditPart)selectionList.get(0);
                // The step is found through edit part, element model and hierarchy model, whose
                // data must be ExplainTreeData to carry the OBJECT_* values.
                ElementModel elementModel = (ElementModel)editPart.getModel();
                HierarchyModel hierarchyModel = elementModel.getData();
                // Other hierarchy data, or a first element that is not an ElementModelEditPart,
                // leaves the composite as it is.
                if (hierarchyModel.getData() instanceof ExplainTreeData) {
                    ExplainTreeData treeData = (ExplainTreeData)hierarchyModel.getData();
                    String owner = treeData.getData().getOBJECT_OWNER();
                    String name = treeData.getData().getOBJECT_NAME();
                    String type = treeData.getData().getOBJECT_TYPE();
                    
                    selectionChangeProcess(owner, name, type);
                }
            }
        }
    }
    
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // nothing
        
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        
        Object source = e.getSource();
        if (source != null) {
            if (source instanceof Tree) {
                TreeItem[] items = ((Tree)source).getSelection();
                if (items != null && items.length > 0) {
                    // Tree items are cast to ExplainTreeData; a null item data or null raw row
                    // stops the handling without a call.
                    ExplainTreeData treeData = (ExplainTreeData)items[0].getData();
                    if (treeData != null) {
                        ExplainRawData rawData = treeData.getData();
                        if (rawData != null) {
                            String owner = rawData.getOBJECT_OWNER();
                            String name = rawData.getOBJECT_NAME();
                            String type = rawData.getOBJECT_TYPE();
                            selectionChangeProcess(owner, name, type);
                        }
                    }
                }
            } else if (source instanceof Grid) {
                Grid grid = (Grid)source;
                GridItem[] items = ((Grid)source).getSelection();
                if (items != null && items.length > 0) {
                    // A grid row holds either a DSGridItemModel with DSGridCellModel cells or an
                    // ExplainTreeData, and both are handled below.
                    Object selectedData = items[0].getData();
                    
                    if (selectedData != null) {
                        // Column positions matter only for DSGridItemModel rows; ExplainTreeData
                        // rows are read from their raw row.
                        int ownerIx = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
                        int nameIx = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
                        int typeIx = GridUtils.getColumnIndex(grid, "OBJECT_TYPE");
                        
                        String owner = null;
                        String name = null;
                        String type = null;
                        
                        if (selectedData instanceof DSGridItemModel) {
                            DSGridItemModel itemModel = (DSGridItemModel)selectedData;
                            owner = (String)((DSGridCellModel)itemModel.get(ownerIx)).getValue();
                            name = (String)((DSGridCellModel)itemModel.get(nameIx)).getValue();
                            type = (String)((DSGridCellModel)itemModel.get(typeIx)).getValue();
                        } else if (selectedData instanceof ExplainTreeData) {
                            ExplainTreeData treeData = (ExplainTreeData)selectedData;
                            owner = treeData.getData().getOBJECT_OWNER();
                            name = treeData.getData().getOBJECT_NAME();
                            type = treeData.getData().getOBJECT_TYPE();
                        }
                        // Called even for row data of neither type; then all values are null and
                        // selectionChangeProcess does nothing.
                        selectionChangeProcess(owner, name, type);
                    }
                }
            }
        }
    }
    
    /**
     * Shows or clears the table selection for one plan step. Example: owner "HR", name
     * "EMPLOYEES", type "TABLE ACCESS"-style text starting with TABLE calls
     * setObjectTableSelected("HR", "EMPLOYEES"); a type such as "INDEX (UNIQUE)" calls
     * setObjectTableNoneSelected.
     */
    private void selectionChangeProcess(String owner, String name, String type) {
        // Any null among owner, name and type leaves the current selection unchanged rather than
        // clearing it.
        if (owner != null && name != null && type != null) {
            // The prefix test is case-sensitive, so "table" goes to the clearing branch.
            if (type.startsWith("TABLE")) {
                if (objectsComposite != null && !objectsComposite.isDisposed()) {
                    objectsComposite.setObjectTableSelected(owner, name);
                }
            } else {
                // The clearing branch tests only for null before calling the composite.
                if (objectsComposite != null) {
                    objectsComposite.setObjectTableNoneSelected();
                }
            }
        }
    }
}
