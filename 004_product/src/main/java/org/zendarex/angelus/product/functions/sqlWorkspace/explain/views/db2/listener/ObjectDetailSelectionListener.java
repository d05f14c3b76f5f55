/*
 * Keeps the object table of an ExplainDetailObjectsComposite in step with the element chosen in a
 * graph, tree or grid. Each source produces a schema, an object name and a type, and
 * setObjectSelection either selects that object or clears the table, depending on the type. Grid
 * rows are read from the List held as row data. LUW and z/OS use different column names and type
 * rules, chosen by the zos flag fixed at construction.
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

/**
 * ExplainDetailObjectsCompositeのviewにおいて、
 * エレメントが選択された際にobject tableを選択するためのリスナーである。
 */

public class ObjectDetailSelectionListener implements ISelectionChangedListener, SelectionListener {
	
	
	/**
	 * Target composite; when it is null, every update does nothing.
	 */
	private ExplainDetailObjectsComposite composite = null;
	private boolean zos = false;
	
	public ObjectDetailSelectionListener(ExplainDetailObjectsComposite composite, boolean _zosFlag) {
		this.composite = composite;
		this.zos = _zosFlag;
	}
	
	
	/**
	 * ExplainDetailObjectsCompositeの
	 * viewグラフ(graphical)においてエレメントが選択された際のリスナーである。
	 */
	public void selectionChanged(SelectionChangedEvent event) {
	 	// Only the first selected part counts, and only when its hierarchy data is
	 	// StatisticsTreeData. Any other selection leaves the table untouched.
	 	final List selectedList = ((StructuredSelection) event.getSelection()).toList();
        if (selectedList != null && selectedList.size() > 0 && selectedList.get(0) instanceof ElementModelEditPart) {
        	final HierarchyModel hierarchyModel = ((ElementModel) ((ElementModelEditPart) selectedList.get(0)).getModel()).getData();
        	if (hierarchyModel.getData() instanceof StatisticsTreeData) {
        		StatisticsTreeData model = (StatisticsTreeData) hierarchyModel.getData();
        		setObjectSelection(model.getData().objectSchema, model.getData().objectName, model.getData().objectType);
        	}
        }
	}
	
	
	
	/* ツリーまたはグリッドで選択された要素からスキーマ・名前・種別を取り出し、
	 * object tableの選択状態を更新する。
	 */
	public void widgetSelected(SelectionEvent e) {
		Object src = e.getSource();
		if (src == null) return;
		
		if (src instanceof Tree) {
			// Tree
			TreeItem[] items = ((Tree) src).getSelection();
			if (items == null || items.length <= 0) return;
			Object data = items[0].getData();
			if (!zos && data instanceof StatisticsTreeData) {
				StatisticsTreeData treeData = (StatisticsTreeData) data;
				if (treeData != null) {
					StatisticsTreeRawData rawData = treeData.getData();
					// A tree item without raw data changes nothing.
					if (rawData != null) {
						setObjectSelection(rawData.objectSchema, rawData.objectName, rawData.objectType);
					}
				}
			} else if (zos) {
				if (data instanceof StatisticsTreeDataZOS) {
					// TODO ZOS ver
				}
			}
		} else if (src instanceof Grid) {
			// Grid
			Grid grid = (Grid) src;
			GridItem[] items = ((Grid) src).getSelection();
			if (items == null || items.length <= 0) return;
			Object data = items[0].getData();
			if (data == null) return;
			// All three start null, so a row of unmatched data clears the table. indName receives
			// the TABNAME or TNM value on the List paths.
			String schema = null;
			String indName = null;
			String type = null;
			
			if (!zos && data instanceof StatisticsTreeData) {
				StatisticsTreeData treeData = (StatisticsTreeData) data;
				schema = treeData.getData().objectSchema;
				indName = treeData.getData().objectName;
				type = treeData.getData().objectType;
			} else if (!zos && data instanceof List) {
				List gridItem = (List) data;
				// Values are taken from the row's List by column position, not from the cell text.
				// A missing column gives -1, and List.get then throws, which is caught below.
				final int index_creator = GridUtils.getColumnIndex(grid, "TABSCHEMA");
				final int index_objName = GridUtils.getColumnIndex(grid, "TABNAME");
				final int index_type = GridUtils.getColumnIndex(grid, "OPERATOR");
				try {
					schema = Utils.getStringValue(gridItem.get(index_creator), "");
					indName = Utils.getStringValue(gridItem.get(index_objName), "");
					type = Utils.getStringValue(gridItem.get(index_type), "");
					// テーブル操作(TB)以外が選択された場合はobjectをセットしない
					if (!type.startsWith("TB")) {
						// not obj
						schema = null;
						// LUW rows count as objects only when OPERATOR begins with TB. So a TA
						// type can reach setObjectSelection only from the graph or the tree.
						indName = null;
						type = null;
					}
				} catch (Exception ex) {
					// type is assigned last, so any exception here leaves at least type null, and
					// the call below clears the table. Values already read are kept but not used.
					ex.printStackTrace();
				}
			} else if (zos) {
				if (data instanceof StatisticsTreeDataZOS) {
					// TODO ZOS
				} else if (data instanceof List) {
					List gridItem = (List) data;
					// z/OS rows use the CRTR, TNM and AT columns. Only an AT of R (ignoring case)
					// is kept as an object.
					final int index_creator = GridUtils.getColumnIndex(grid, "CRTR");
					final int index_objName = GridUtils.getColumnIndex(grid, "TNM");
					final int index_type = GridUtils.getColumnIndex(grid, "AT");
					try {
						schema = Utils.getStringValue(gridItem.get(index_creator), "");
						indName = Utils.getStringValue(gridItem.get(index_objName), "");
						type = Utils.getStringValue(gridItem.get(index_type), "");
						// 選択されたのがテーブル(R)以外の場合はobjectをセットしない
						if (!type.equalsIgnoreCase("R")) {
							// not obj
							schema = null;
							indName = null;
							type = null;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			setObjectSelection(schema, indName, type);
		}
	}

	/**
	 * A type beginning with TB or TA, or equal to R ignoring case, selects the schema and name.
	 * Anything else, or any null part, clears the table. Only the select call checks isDisposed.
	 */
	private void setObjectSelection(String schema, String objName, String type) {
		if (schema == null || objName == null || type == null) {
			if (composite != null) composite.setObjectTableNoneSelected();
		} else {
			if (type.startsWith("TB") || type.startsWith("TA") || type.equalsIgnoreCase("R")) {
				// select obj table
				if (composite != null && !composite.isDisposed()) composite.setObjectTableSelected(schema, objName);
			} else {
				if (composite != null) composite.setObjectTableNoneSelected();
			}
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
