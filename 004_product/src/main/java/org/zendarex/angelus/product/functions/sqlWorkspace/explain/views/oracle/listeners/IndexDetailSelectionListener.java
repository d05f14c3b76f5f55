/*
 * Turns a selection of a plan row into an update of the index detail composite. It listens in two
 * ways: as a viewer selection listener for diagram edit parts, and as a widget selection listener
 * for a Tree or a Grid of plan rows. Each path reads the owner, name and type of the first
 * selected row and passes them to updateSelection. That method selects the index in the detail
 * composite when the type starts with INDEX and clears the index selection for any other type.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners;

import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainRawData;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainTreeData;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.ORAExplainDetailIndexComposite;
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

public class IndexDetailSelectionListener implements ISelectionChangedListener, SelectionListener {
	/**
	 * Receiver of updates; a null or disposed composite is skipped.
	 */
	private ORAExplainDetailIndexComposite detailComposite = null;

	public IndexDetailSelectionListener(ORAExplainDetailIndexComposite comp) {
		detailComposite = comp;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent e) {
		// Only the first selected element counts, and only when it is an edit part whose hierarchy
		// data is a plan tree row; other selections change nothing.
		StructuredSelection sele = (StructuredSelection) e.getSelection();
		List sel = sele.toList();
		if ( sel != null && sel.size() > 0 && sel.get(0) instanceof ElementModelEditPart ) {
			ElementModel model = (ElementModel)((ElementModelEditPart)sel.get(0)).getModel();
			HierarchyModel hModel = model.getData();
			if ( hModel.getData() instanceof ExplainTreeData ) {
				ExplainTreeData treeData = (ExplainTreeData)hModel.getData();

				String owner = treeData.getData().getOBJECT_OWNER();
				String name = treeData.getData().getOBJECT_NAME();
				String type = treeData.getData().getOBJECT_TYPE();
				
				updateSelection(owner, name, type);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		Object obj = e.getSource();
		if ( obj != null ) {
			if ( obj instanceof Tree ) {
				// The tree path expects each item's data to be a plan tree row; rows with no data
				// or no raw data are skipped.
				TreeItem[] items = ((Tree)obj).getSelection();
				if ( items != null && items.length > 0 ) {
					TreeItem item = items[0];
					ExplainTreeData data = (ExplainTreeData)item.getData();
					if ( data != null ) {
						ExplainRawData raw = data.getData();
						if ( raw != null ) {
							String owner = raw.getOBJECT_OWNER();
							String name = raw.getOBJECT_NAME();
							String type = raw.getOBJECT_TYPE();
							
							updateSelection(owner, name, type);
						}
					}				
				}
			} else if ( obj instanceof Grid ) {
				Grid grid = (Grid)obj;
				GridItem[] items = ((Grid)obj).getSelection();
				if ( items != null && items.length > 0 ) {
					GridItem item = items[0];
					Object data = item.getData();
					if ( data != null ) {
						// Column positions are looked up by header name on each selection.
						int indexOwner = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
						int indexName = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
						int indexType = GridUtils.getColumnIndex(grid, "OBJECT_TYPE");

						String owner = null;
						String name = null;
						String type = null;
						// Grid data is read either as cell models at the looked-up indices or as a
						// plan tree row; any other data leaves all three values null, so
						// updateSelection does nothing.
						if ( data instanceof DSGridItemModel ) {
							DSGridItemModel item_ = (DSGridItemModel)data;
							
							owner = (String)((DSGridCellModel)item_.get(indexOwner)).getValue();
							name = (String)((DSGridCellModel)item_.get(indexName)).getValue();
							type = (String)((DSGridCellModel)item_.get(indexType)).getValue();
						} else if ( data instanceof ExplainTreeData ) {
							ExplainTreeData tdata = (ExplainTreeData)data;
							owner = tdata.getData().getOBJECT_OWNER();
							name = tdata.getData().getOBJECT_NAME();
							type = tdata.getData().getOBJECT_TYPE();
						}

						updateSelection(owner, name, type);
					}
				}
			}
		}
	}

	
	/**
	 * @param owner
	 * @param name
	 * @param type
	 */
	private void updateSelection(String owner, String name, String type) {
		// Any null value leaves the composite unchanged. Example: type "INDEX" selects owner and
		// name as the index, while type "TABLE" clears the index selection.
		if ( owner != null && name != null && type != null ) {
			if ( type.startsWith("INDEX") ) {
				if ( detailComposite != null && !detailComposite.isDisposed() ) {
					detailComposite.setIndexTableSelected(owner, name);
				}
			} else {
				if ( detailComposite != null && !detailComposite.isDisposed() ) {
					detailComposite.setIndexTableNoneSelected();
				}
			}
		}
	}

}
