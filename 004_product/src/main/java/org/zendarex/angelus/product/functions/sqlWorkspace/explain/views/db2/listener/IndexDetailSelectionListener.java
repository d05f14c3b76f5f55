/*
 * Keeps the index table of an ExplainDetailIndexComposite in step with the element chosen in a
 * graph, tree or grid. Each source yields a schema, a name and a type, taken either from the
 * element's StatisticsTreeRawData or from the row's cell text. setIndexSelection then turns that
 * triple into either a selected index or no selection. The zos flag, fixed at construction,
 * decides which grid column and which type rule apply.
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

/**
 * ExplainDetailIndexCompositeのviewにおいて、
 * エレメントが選択された際に index table を選択するためのリスナーである。
 */
public class IndexDetailSelectionListener implements ISelectionChangedListener, SelectionListener {
	
	
	/**
	 * Target composite; when it is null, every selection change is dropped.
	 */
	private ExplainDetailIndexComposite composite = null;
	/**
	 * True for z/OS data, which selects the AT column and the R rule instead of the OPERATOR
	 * column and the IX prefix.
	 */
	private boolean zos = false;
	
	public IndexDetailSelectionListener(ExplainDetailIndexComposite composite, boolean _zosFlag) {
		this.composite = composite;
		this.zos = _zosFlag;
	}
	
	
	/**
	 * ExplainDetailIndexCompositeの
	 * viewグラフ(graphical)においてエレメントが選択された際のリスナーである。
	 */
	public void selectionChanged(SelectionChangedEvent event) {
	 	// Only the first selected element is used, so a multiple selection acts like a selection
	 	// of its first part.
	 	final List selectedList = ((StructuredSelection) event.getSelection()).toList();
        if (selectedList != null && selectedList.size() > 0 && selectedList.get(0) instanceof ElementModelEditPart) {
        	final HierarchyModel hierarchyModel = ((ElementModel) ((ElementModelEditPart) selectedList.get(0)).getModel()).getData();
        	// Any other kind of hierarchy data leaves the index table unchanged rather than
        	// clearing it.
        	if (hierarchyModel.getData() instanceof StatisticsTreeData) {
        		StatisticsTreeData model = (StatisticsTreeData) hierarchyModel.getData();
        		setIndexSelection(model.getData().objectSchema, model.getData().objectName, model.getData().objectType);
        	}
        }
		
		
	}
	
	
	
	/**
	 * ツリーまたはグリッドで選択された要素からスキーマ・名前・種別を取り出し、
	 * index tableの選択状態を更新する。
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
					// A tree item without raw data leaves the index table as it was.
					if (rawData != null) {
						setIndexSelection(rawData.objectSchema, rawData.objectName, rawData.objectType);
					}
				}
			} else if (zos) {
				if (data instanceof StatisticsTreeDataZOS) {
					
				}
			}
		} else if (src instanceof Grid) {
			// Grid
			Grid grid = (Grid) src;
			GridItem[] items = ((Grid) src).getSelection();
			if (items == null || items.length <= 0) return;
			Object data = items[0].getData();
			if (data == null) return;
			// These stay null on every path that finds no index, so the final call clears the
			// table. For example, unrecognised row data reaches setIndexSelection with three
			// nulls.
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
				
				final int index_creator = GridUtils.getColumnIndex(grid, "ACCRTR");
				final int index_indName = GridUtils.getColumnIndex(grid, "ACNM");
				final int index_type = GridUtils.getColumnIndex(grid, "OPERATOR");
				// The values are read from the displayed cell text of the row, not from the List
				// held as its row data.
				schema = items[0].getText(index_creator);
				indName = items[0].getText(index_indName);
				type = items[0].getText(index_type);
				// インデックス操作(IX)以外が選択された場合はindexをセットしない
				if (!type.startsWith("IX")) {
					// not index
					schema = null;
					// Only operator text beginning with IX names an index. For example, a row
					// whose OPERATOR starts with TB clears the table.
					indName = null;
					type = null;
				}
				
			} else if (zos) {
				if (data instanceof StatisticsTreeDataZOS) {
					
				} else if (data instanceof List) {
					
					List gridItem = (List) data;
					
					final int index_creator = GridUtils.getColumnIndex(grid, "ACCRTR");
					final int index_indName = GridUtils.getColumnIndex(grid, "ACNM");
					final int index_type = GridUtils.getColumnIndex(grid, "AT");
					schema = items[0].getText(index_creator);
					indName = items[0].getText(index_indName);
					type = items[0].getText(index_type);
					// On z/OS, an AT value of R (compared ignoring case) is treated as not an
					// index and clears the table. Every other value is passed on.
					if (type.equalsIgnoreCase("R")) {
						// not index
						schema = null;
						indName = null;
						type = null;
					}
					
				}
			}
			
			setIndexSelection(schema, indName, type);
			
		}
		
	}

	/**
	 * Any null part clears the selection. A type of R also clears it, so that rule covers graph
	 * and tree input as well. Otherwise the schema and name are selected. Every composite call is
	 * skipped when the composite is null or already disposed.
	 */
	private void setIndexSelection(String schema, String indName, String type) {
		if (schema == null || indName == null || type == null) {
			if (composite != null) {
				if (!composite.isDisposed()) {
					composite.setIndexTableNoneSelected();
				}
			}
			return;
		}
		
		if (type.equalsIgnoreCase("R")) {
			
			if (composite != null) {
				if (!composite.isDisposed()) {
					composite.setIndexTableNoneSelected();
				}
			}
			
		} else {
			// select index table
			if (composite != null) {
				if (!composite.isDisposed()) {
					composite.setIndexTableSelected(schema, indName);
				}
			}
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
