/*
 * Shows predicate data for the plan step picked in a tree, a grid or a GEF diagram viewer. Each
 * path works out the step's numeric id and passes it to showDataByID on the predicate composite.
 * widgetSelected serves Tree and Grid sources, and selectionChanged serves a
 * ScrollingGraphicalViewer. The tree and diagram paths skip steps whose id is -1; the grid path
 * parses the id from its ID column.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.ORAExplainStatisticsPredicateComposite;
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

public class ORAExplainSelectionListenerTreeToPredicates implements SelectionListener, ISelectionChangedListener
{
    /**
     * Target set by the constructor and used without a null check, so it must be non-null whenever
     * an event arrives.
     */
    private ORAExplainStatisticsPredicateComposite predicateComposite = null;
    
    public ORAExplainSelectionListenerTreeToPredicates(ORAExplainStatisticsPredicateComposite predicateComposite) {
        this.predicateComposite = predicateComposite;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.getSource() instanceof Tree) {
            Tree treeControl = (Tree) e.getSource();
            TreeItem[] treeItems = treeControl.getSelection();
            // Only the first selected tree item is used; an empty selection does nothing.
            if (treeItems.length > 0) {
                TreeItem treeItem = treeItems[0];
                // Item data is cast to ExplainTreeData; null data ends the handling without a
                // call.
                ExplainTreeData rawData = (ExplainTreeData)treeItem.getData();
                if (rawData != null) {
                    // An id of -1 is never passed on, so the composite keeps showing whatever it
                    // showed before.
                    if (rawData.getId() != -1) {
                        int id = rawData.getId();
                        predicateComposite.showDataByID(id);
                    }
                }
                
            }
        } else if (e.getSource() instanceof Grid) {
            Grid grid = (Grid) e.getSource();
            // A selection index below zero means no row is selected, and nothing happens.
            if (grid.getSelectionIndex() >= 0) {
                int ix = GridUtils.getColumnIndex(grid, "ID");
                GridItem gridItem = grid.getItem(grid.getSelectionIndex());
                // The id comes from the cell text; text that is not an integer makes
                // Integer.parseInt throw NumberFormatException out of the listener. Unlike the
                // other paths, there is no -1 check here.
                int id = Integer.parseInt(gridItem.getText(ix));
                predicateComposite.showDataByID(id);
            }
        }
    }
    
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // nothing
    }
    
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Only events from a ScrollingGraphicalViewer are handled, and the selection is read back
        // from the viewer rather than from the event.
        if (event.getSource() instanceof ScrollingGraphicalViewer) {
            ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer) event.getSource();
            StructuredSelection selection = (StructuredSelection)viewer.getSelection();
            List selections = selection.toList();
            if (selections != null) {
                SqlResult result = new SqlResult();
                List<Object> indexList = new ArrayList<Object>();
                Iterator selectionIter = selections.iterator();
                // Every selected part holding ExplainTreeData with an id other than -1 gets its
                // own showDataByID call, in selection order.
                while (selectionIter.hasNext()) {
                    Object obj = selectionIter.next();
                    if (obj instanceof ElementModelEditPart
                            && ((ElementModelEditPart)obj).getModel() instanceof ElementModel) {
                        ElementModelEditPart editPart = (ElementModelEditPart)obj;
                        ElementModel model = (ElementModel)editPart.getModel();
                        HierarchyModel hierarchyModel = model.getData();
                        if (hierarchyModel.getData() instanceof ExplainTreeData) {
                            ExplainTreeData treeData = (ExplainTreeData)hierarchyModel.getData();
                            if (treeData != null) {
                                if (treeData.getId() != -1) {
                                    int id = treeData.getId();
                                    predicateComposite.showDataByID(id);
                                }
                            }
                        }
                    } else if (obj instanceof ElementDiagramEditPart) {
                        // A diagram edit part in the selection ends the loop at once; parts before
                        // it have already been shown, and parts after it are skipped.
                        return;
                    }
                }
            }
        }
    }
}
