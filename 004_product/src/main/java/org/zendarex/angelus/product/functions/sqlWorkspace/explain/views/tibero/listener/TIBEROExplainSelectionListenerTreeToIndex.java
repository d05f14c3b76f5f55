/*
 * Keeps the index detail view in step with the plan step selected in one of three kinds of source.
 * A GEF diagram reports through selectionChanged, while an SWT Tree or a Nebula Grid reports
 * through widgetSelected. Each path reduces the first selected item to an owner, a name and an
 * object type and hands them to selectionChangeProcess. That method selects the named index when
 * the type starts with INDEX and clears the index selection otherwise. If any of the three values
 * is null, the index view is left as it is.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listener;

import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainRawData;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.TIBEROExplainDetailIndexComposite;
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

/**
 * 
 * TIBEROExplainSelectionListenerTreeToIndex.java
 * 실행계획의 Tree, Grid, 다이어그램에서 선택된 항목의
 * OBJECT_TYPE 이 INDEX 이면 Index view 에서 해당 Index 를 선택하고,
 * 그렇지 않으면 Index view 의 선택을 해제하는 Listener 클래스입니다.
 *
 */
public class TIBEROExplainSelectionListenerTreeToIndex implements SelectionListener, ISelectionChangedListener {

	/**
	 * May be null; selectionChangeProcess checks for null and disposal before each use.
	 */
	private TIBEROExplainDetailIndexComposite indexComposite = null;

	public TIBEROExplainSelectionListenerTreeToIndex(TIBEROExplainDetailIndexComposite explainIndexComposite) {
		this.indexComposite = explainIndexComposite;
	}


	/**
	 * The event's selection must be a StructuredSelection or this cast fails. Only the first
	 * element is used, and only when it is a diagram edit part whose ElementModel and
	 * HierarchyModel lead to ExplainTreeData; any other selection changes nothing.
	 */
	public void selectionChanged(SelectionChangedEvent e) {
		List selectionList = ((StructuredSelection)e.getSelection()).toList();

		if (selectionList != null && selectionList.size() > 0){

			if(selectionList.get(0) instanceof ElementModelEditPart){

				ElementModelEditPart editPart = (ElementModelEditPart)selectionList.get(0);
				ElementModel elementModel = (ElementModel) editPart.getModel();
				HierarchyModel hierarchyModel = elementModel.getData();

				if(hierarchyModel.getData() instanceof ExplainTreeData){
					ExplainTreeData treeData = (ExplainTreeData)hierarchyModel.getData();
					String owner = treeData.getData().getOBJECT_OWNER();
					String name = treeData.getData().getOBJECT_NAME();
					String type = treeData.getData().getOBJECT_TYPE();

					this.selectionChangeProcess(owner, name, type);
				}
			}

		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();

		if(source != null){
			if( source instanceof Tree) {
				TreeItem[] items = ((Tree)source).getSelection();
				if( items != null && items.length > 0 ){
					// Tree items are expected to carry ExplainTreeData, and any other data type
					// fails this cast; items with null data or null raw data are skipped.
					ExplainTreeData treeData = (ExplainTreeData)items[0].getData();
					if(treeData != null){
						ExplainRawData rawData = treeData.getData();
						if(rawData != null){
							String owner = rawData.getOBJECT_OWNER();
							String name = rawData.getOBJECT_NAME();
							String type = rawData.getOBJECT_TYPE();

							this.selectionChangeProcess(owner, name, type);
						}
					}
				}
			} else
				if( source instanceof Grid) {
					Grid grid = (Grid)source;
					GridItem[] items = ((Grid)source).getSelection();
					if( items != null && items.length > 0 ){
						Object selectedData = items[0].getData();
						if (selectedData != null){
							// Column positions are found by header name. In DSGridItemModel rows
							// each cell is a DSGridCellModel whose value is cast to String.
							int ownerIx = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
							int nameIx = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
							int typeIx = GridUtils.getColumnIndex(grid, "OBJECT_TYPE");
							String owner = null;
							String name = null;
							String type = null;
							if (selectedData instanceof DSGridItemModel){
								DSGridItemModel itemModel = (DSGridItemModel)selectedData;
								owner = (String)((DSGridCellModel)itemModel.get(ownerIx)).getValue();
								name = (String)((DSGridCellModel)itemModel.get(nameIx)).getValue();
								type = (String)((DSGridCellModel)itemModel.get(typeIx)).getValue();
							} else
								if (selectedData instanceof ExplainTreeData) {
									ExplainTreeData treeData = (ExplainTreeData)selectedData;
									owner = treeData.getData().getOBJECT_OWNER();
									name = treeData.getData().getOBJECT_NAME();
									type = treeData.getData().getOBJECT_TYPE();
								}
							this.selectionChangeProcess(owner, name, type);
						}
					}
				} 
		}
	}

	/**
	 * Trace: the type "INDEX", or any longer value starting with it, selects owner and name in the
	 * index view, while a type such as "TABLE" clears the index selection. The prefix test is
	 * case-sensitive, so "index" also clears.
	 */
	private void selectionChangeProcess(String owner, String name, String type){
		if(owner != null && name != null && type != null){
			if(type.startsWith("INDEX")){
				if(indexComposite != null && !indexComposite.isDisposed()){
					indexComposite.setIndexTableSelected(owner, name);
				}

			} else{
				if(indexComposite != null && !indexComposite.isDisposed()){
					indexComposite.setIndexTableNoneSelected();
				}
			}
		}
	}
}
