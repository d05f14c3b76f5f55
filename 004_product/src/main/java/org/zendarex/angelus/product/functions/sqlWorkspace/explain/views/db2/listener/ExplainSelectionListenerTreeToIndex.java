/*
 * Keeps an ExplainDetailIndexComposite in step with the plan element the user picks, by deriving
 * an owner, a name and a type for it and then either selecting an index table or clearing the
 * selection. Graph viewer clicks arrive through selectionChanged, tree and grid clicks through
 * widgetSelected, and each route ends in selectionChangeProcess. The isZOS flag, fixed at
 * construction, decides which grid columns are read and which type codes are kept. Only the first
 * selected element is ever looked at.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeRawData;
import org.zendarex.angelus.explain.db2.resources.model.zos.StatisticsTreeDataZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainDetailIndexComposite;
import org.zendarex.develop.plugin.gef.edit.ElementModelEditPart;
import org.zendarex.develop.plugin.gef.model.ElementModel;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ExplainSelectionListenerTreeToIndex implements SelectionListener, ISelectionChangedListener{

	private ExplainDetailIndexComposite indexComposite = null;
	/**
	 * Switches the grid branch between the ACCRTR/ACNM/OPERATOR and the ACCRTR/ACNM/AT column sets
	 * and their type filters.
	 */
	private boolean isZOS = false;
	public ExplainSelectionListenerTreeToIndex(ExplainDetailIndexComposite explainIndexComposite, boolean isZOS) {
		indexComposite = explainIndexComposite;
		this.isZOS = isZOS;
	}

	// for GEF
	@Override
	public void selectionChanged(SelectionChangedEvent e) {
		// The cast assumes the viewer delivers a StructuredSelection; a node whose hierarchy data
		// isn't StatisticsTreeData makes no call.
		List selectionList = ((StructuredSelection)e.getSelection()).toList();
		if(selectionList != null && selectionList.size()>0 && selectionList.get(0) instanceof ElementModelEditPart) {
			ElementModelEditPart editPart = (ElementModelEditPart)selectionList.get(0);
			ElementModel elementModel = (ElementModel)editPart.getModel();
			HierarchyModel hierarchyModel = elementModel.getData();
			if(hierarchyModel.getData() instanceof StatisticsTreeData) {
				StatisticsTreeData treeData = (StatisticsTreeData)hierarchyModel.getData();
				String owner = treeData.getData().objectSchema;
				String name = treeData.getData().objectName;
				String type = treeData.getData().objectType;
				selectionChangeProcess(owner, name, type);
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		if(source != null) {

			if(source instanceof Tree) {

				TreeItem [] items = ((Tree) source).getSelection();

				if(items != null && items.length>0) {

					Object selected = items[0].getData();

					// Tree items act only when isZOS is false and the data is StatisticsTreeData;
					// every other case makes no call to the composite.
					if(!isZOS && selected instanceof StatisticsTreeData) {

						StatisticsTreeData treeData = (StatisticsTreeData) selected;

						if(treeData != null) {

							StatisticsTreeRawData rawData =  treeData.getData();

							if(rawData != null) {

								String owner = rawData.objectSchema;
								String name = rawData.objectName;
								String type = rawData.objectType;

								selectionChangeProcess(owner, name, type);

							}

						}

					} else if(isZOS) {
						// TODO ZOS
						if(selected instanceof StatisticsTreeDataZOS) {
							// TODO ZOS
						}

					}

				}

			} else if(source instanceof Grid) {

				Grid grid = (Grid) source;

				GridItem [] items = ((Grid) source).getSelection();

				if(items != null && items.length>0) {

					Object selectedData = items[0].getData();

					// Unlike the tree branch, once the data is non-null selectionChangeProcess
					// always runs, so data of an unmatched kind reaches it as three nulls and
					// clears the index selection.
					if(selectedData != null) {

						String owner = null;
						String name = null;
						String type = null;

						if(!isZOS && selectedData instanceof StatisticsTreeData) {

							StatisticsTreeData treeData = (StatisticsTreeData) selectedData;

							owner = treeData.getData().objectSchema;
							name = treeData.getData().objectName;
							type = treeData.getData().objectType;

						} else if(!isZOS && selectedData instanceof List) {

							List list = (List)selectedData;

							int ownerIx = GridUtils.getColumnIndex(grid, "ACCRTR");
							int nameIx = GridUtils.getColumnIndex(grid, "ACNM");
							int typeIx = GridUtils.getColumnIndex(grid, "OPERATOR");

							// These values come from the row's displayed cell text, not from the
							// List model held as item data.
							owner = items[0].getText(ownerIx);
							name = items[0].getText(nameIx);
							type = items[0].getText(typeIx);

							// Only operator text starting with IX is kept; for example IXSCAN
							// passes on, while TBSCAN is turned into three nulls and clears the
							// table.
							if(!type.startsWith("IX")) {

								owner = null;
								name = null;
								type = null;

							}

						} else if(isZOS && selectedData instanceof StatisticsTreeDataZOS) {

							// TODO ZOS
						} else if(isZOS && selectedData instanceof List) {

							List list = (List)selectedData;

							int ownerIx = GridUtils.getColumnIndex(grid, "ACCRTR");
							int nameIx = GridUtils.getColumnIndex(grid, "ACNM");
							int typeIx = GridUtils.getColumnIndex(grid, "AT");

							owner = items[0].getText(ownerIx);
							name = items[0].getText(nameIx);
							type = items[0].getText(typeIx);

							// In isZOS mode the AT column is the filter: an R, ignoring case, is
							// nulled out and any other value passes on.
							if(type.equalsIgnoreCase("R")) {

								owner = null;
								name = null;
								type = null;

							}

						}

						selectionChangeProcess(owner, name, type);

					}

				}

			}

		}
	}

	/**
	 * Any null argument, or a type equal to R ignoring case, clears the index table; otherwise the
	 * owner and name are selected. Each branch first checks that the composite exists and isn't
	 * disposed, so an event arriving after disposal makes no call.
	 */
	private void selectionChangeProcess(String owner, String name, String type) {
		if(owner != null && name != null && type != null) {
			if(type.equalsIgnoreCase("R")) {
				if(indexComposite != null && !indexComposite.isDisposed())
					indexComposite.setIndexTableNoneSelected();
			} else {
				if(indexComposite != null && !indexComposite.isDisposed())
					indexComposite.setIndexTableSelected(owner, name);
			}
		} else {
			if(indexComposite != null && !indexComposite.isDisposed())
				indexComposite.setIndexTableNoneSelected();
		}
	}

}
