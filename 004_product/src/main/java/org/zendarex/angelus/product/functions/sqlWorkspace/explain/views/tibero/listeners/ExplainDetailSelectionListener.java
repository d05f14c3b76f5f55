/*
 * Turns selections in explain views into index highlighting in a
 * TIBEROExplainDetailIndexComposite. Three sources feed it: a graphical selection of
 * ElementModelEditPart figures, a Tree whose items carry ExplainTreeData, and a Grid whose rows
 * hold either DSGridItemModel cells or ExplainTreeData. Each path takes the object owner, name and
 * type of the first selected element and hands them to updateIndexSelection. That method selects
 * the matching index for INDEX types and clears the index selection for any other type.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.listeners;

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

/********************************************************************************************************
 * 
 *  인덱스나 테이블이 선택 됨을 알려주기 위한 Listener
 * 
 ********************************************************************************************************/
public class ExplainDetailSelectionListener 
		implements ISelectionChangedListener, SelectionListener {

	/**
	 * The target of every update; it is checked for null and disposal before each call.
	 */
	private TIBEROExplainDetailIndexComposite detailComposite = null;
	
	public ExplainDetailSelectionListener(TIBEROExplainDetailIndexComposite detailComposite) {
	    this.detailComposite = detailComposite;
	}
	
///////////////////////////////////////////////////
//
//  ISelectionChangedListener
//
///////////////////////////////////////////////////

	public void selectionChanged(SelectionChangedEvent event) {
		// Only the first selected element matters, and only when it is an edit part; its model
		// chain from ElementModel through HierarchyModel must end in ExplainTreeData, otherwise
		// the event is ignored.
		StructuredSelection sel = (StructuredSelection) event.getSelection();
		List sels = sel.toList();
		if 		(	sels != null && sels.size() > 0 && 
			sels.get(0) instanceof ElementModelEditPart ) {
			ElementModelEditPart editpart = (ElementModelEditPart)sels.get(0);
				ElementModel elementModel = (ElementModel)editpart.getModel();
				HierarchyModel model = elementModel.getData();
				if ( model.getData() instanceof ExplainTreeData) {
					 ExplainTreeData tmodel = (ExplainTreeData)model.getData(); 
					// 선택된 그림자체가 Table 또는 Index인 경우가 있으므로 이때는 Index만 체크한다.
					String owner = tmodel.getData().getOBJECT_OWNER();
					String name = tmodel.getData().getOBJECT_NAME();
					String type = tmodel.getData().getOBJECT_TYPE();
					updateIndexSelection(owner, name, type);
				}
		} 
	}


///////////////////////////////////////////////////
//
//  SelectionListener
//
///////////////////////////////////////////////////
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
	    
	    // Tree 또는 Grid가 선택되었는지 체크 
		Object source = e.getSource();
		if(null == source ) return;

		// Only the first selected tree item is read, and its data must be ExplainTreeData; a null
		// item data or raw data leaves the index selection unchanged.
		if ( source instanceof Tree ) {
			Tree tree         = (Tree)source;
			TreeItem[] items = tree.getSelection();
			if ( items!=null && items.length>0 ){
				ExplainTreeData data = (ExplainTreeData)items[0].getData();
				if ( data!=null ) {
					ExplainRawData rawData = data.getData();
					if ( rawData !=null ) {
						String owner      = rawData.getOBJECT_OWNER();
						String objectName = rawData.getOBJECT_NAME();
						String objectType = rawData.getOBJECT_TYPE();
						updateIndexSelection(owner, objectName, objectType);
					}
				}
			}
		}
		
		else if ( source instanceof Grid ) {
			
			Grid grid = (Grid)source;
			
			// 선택된 Item을 얻어 온다. 
			GridItem[] items = ((Grid)source).getSelection();
			
			if(items == null || items.length <= 0) return;
	
			// 메시지를 보낼 대상을 구한다.
			Object data = items[0].getData();
			
			if(null == data) return;
			
			// Column positions are looked up by header name on each event; in DSGridItemModel rows
			// each position holds a DSGridCellModel whose value is the string.
			int ownerIdx =      GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
			int objectNameIdx = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
			int typeIdx =       GridUtils.getColumnIndex(grid, "OBJECT_TYPE");
	
			String owner = null;
			String objectName = null;
			String objectType = null;
	
			if(data instanceof DSGridItemModel) {
				DSGridItemModel model = (DSGridItemModel)data;
				owner         = (String)((DSGridCellModel)model.get(ownerIdx)).getValue();
				objectName    = (String)((DSGridCellModel)model.get(objectNameIdx)).getValue();
				objectType    = (String)((DSGridCellModel)model.get(typeIdx)).getValue();
			} else if(data instanceof ExplainTreeData) {
				ExplainTreeData treedata = (ExplainTreeData)data;
				owner = treedata.getData().getOBJECT_OWNER();
				objectName = treedata.getData().getOBJECT_NAME();
				objectType = treedata.getData().getOBJECT_TYPE();
				
			}
			updateIndexSelection(owner, objectName, objectType);
		}
			
	}
	
	/**
	 * Returns without touching the detail view when any value is null. A type beginning with INDEX
	 * selects that owner and name in the index table, while any other type, such as TABLE, clears
	 * the index selection instead.
	 */
	private void updateIndexSelection(final String owner, final String objectName, final String objectType) {
		// 인덱스가 아닌 경우 인덱스의 선택을 모두 제거한다.
		if (  owner==null || objectName ==null || objectType==null ) return;
		
		if ( objectType.startsWith("INDEX") ) {
			if ( detailComposite!=null && !(detailComposite.isDisposed()) ) {
				detailComposite.setIndexTableSelected(owner, objectName);
			}
		} else {
			if ( detailComposite!=null && !(detailComposite.isDisposed()) ) {
				detailComposite.setIndexTableNoneSelected();
			}
		}
	}

}
