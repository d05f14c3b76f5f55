/*
 * Keeps an ExplainDetailObjectsComposite in step with the plan element the user picks, by deriving
 * an owner, a name and a type and then either selecting that object's table or clearing the
 * selection. Graph viewer clicks arrive through selectionChanged, tree and grid clicks through
 * widgetSelected, and each route ends in selectionChangeProcess. The isZOS flag, fixed at
 * construction, picks the grid columns and the type filter, and only the first selected element is
 * read.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeData;
import org.zendarex.angelus.explain.db2.resources.model.luw.StatisticsTreeRawData;
import org.zendarex.angelus.explain.db2.resources.model.zos.StatisticsTreeDataZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainDetailObjectsComposite;
import org.zendarex.develop.framework.util.Utils;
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

public class ExplainSelectionListenerTreeToObject implements SelectionListener, ISelectionChangedListener{

	private ExplainDetailObjectsComposite objectsComposite = null;
	/**
	 * Chooses between TABSCHEMA/TABNAME/OPERATOR and CRTR/TNM/AT as the grid columns, and between
	 * the TB prefix and the R code as the filter.
	 */
	private boolean isZOS = false;

	public ExplainSelectionListenerTreeToObject(ExplainDetailObjectsComposite explainObjectsComposite, boolean isZOS) {
		objectsComposite = explainObjectsComposite;
		this.isZOS = isZOS;
	}

	// for GEF
	@Override
	public void selectionChanged(SelectionChangedEvent e) {
		// Assumes a StructuredSelection and reads only its first element; a graph node without
		// StatisticsTreeData makes no call.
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
					// Once the data is non-null selectionChangeProcess always runs, so an
					// unmatched data kind arrives as three nulls and clears the object selection.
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
							List itemModel = (List)selectedData;
							int ownerIx = GridUtils.getColumnIndex(grid, "TABSCHEMA");
							int nameIx = GridUtils.getColumnIndex(grid, "TABNAME");
							int typeIx = GridUtils.getColumnIndex(grid, "OPERATOR");
							// Values are read from the row's List model by grid column index, so
							// the model's element order must match the grid's column order.
							try {
								owner = Utils.getStringValue(itemModel.get(ownerIx),"");
								name = Utils.getStringValue(itemModel.get(nameIx),"");
								type = Utils.getStringValue(itemModel.get(typeIx),"");

								// Only operators starting with TB are kept, for example TBSCAN;
								// anything else becomes three nulls and clears the table.
								if(!type.startsWith("TB")) {
									owner = null;
									name = null;
									type = null;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else if(isZOS && selectedData instanceof StatisticsTreeDataZOS) {
							// TODO ZOS
						} else if(isZOS && selectedData instanceof List) {
							List itemModel = (List)selectedData;
							int ownerIx = GridUtils.getColumnIndex(grid, "CRTR");
							int nameIx = GridUtils.getColumnIndex(grid, "TNM");
							int typeIx = GridUtils.getColumnIndex(grid, "AT");
							try {
								owner = Utils.getStringValue(itemModel.get(ownerIx),"");
								name = Utils.getStringValue(itemModel.get(nameIx),"");
								type = Utils.getStringValue(itemModel.get(typeIx),"");

								// In isZOS mode only an AT value of R, ignoring case, names a
								// table; every other value is nulled out.
								if(!type.equalsIgnoreCase("R")) {
									owner = null;
									name = null;
									type = null;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						selectionChangeProcess(owner, name, type);
					}
				}
			}
		}
	}

	/**
	 * A table is selected when all three values are present and the type starts with TB or TA or
	 * equals R ignoring case. For example owner S, name T and type TBSCAN select S and T, while
	 * type IXSCAN clears the selection.
	 */
	private void selectionChangeProcess(String owner, String name, String type) {
		if(owner != null && name != null && type != null) {
			if(type.startsWith("TB") || type.startsWith("TA") || type.equalsIgnoreCase("R")) {
				if(objectsComposite != null && !objectsComposite.isDisposed())
					objectsComposite.setObjectTableSelected(owner, name);
			} else {
				if(objectsComposite != null)
					objectsComposite.setObjectTableNoneSelected();
			}
		} else {
			if(objectsComposite != null)
				objectsComposite.setObjectTableNoneSelected();
		}
	}

}
