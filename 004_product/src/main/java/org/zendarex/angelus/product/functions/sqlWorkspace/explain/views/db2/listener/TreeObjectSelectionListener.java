/*
 * Reads the schema (the creator on z/OS) and the name of the first selected grid row, and writes
 * them to standard output. The Db2ExplainResultComposite is only checked for null and disposal; it
 * is not called.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.Db2ExplainResultComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * グリッド上で選択されたオブジェクトのスキーマと名前を出力するリスナーである。
 */
public class TreeObjectSelectionListener implements SelectionListener {
	
	private Db2ExplainResultComposite composite = null;
	private boolean zos = false;
	
	public TreeObjectSelectionListener(Db2ExplainResultComposite composite, boolean _zosFlag) {
		this.composite = composite;
		this.zos = _zosFlag;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		Object src = e.getSource();
		if (src == null) return;
		if (!(src instanceof Grid)) return;
		Grid grid = (Grid) src;
		GridItem[] items = ((Grid) src).getSelection();
		if (items == null || items.length <= 0) return;
		Object data = items[0].getData();
		if (data == null) return;
		int indexSchema = -1;
		int indexName = -1;
		
		// zos picks the CREATOR column and otherwise the SCHEMA column; the NAME column is used in
		// both cases.
		if (zos) {
			indexSchema = GridUtils.getColumnIndex(grid, "CREATOR");
		} else {
			indexSchema = GridUtils.getColumnIndex(grid, "SCHEMA");
		}
		indexName = GridUtils.getColumnIndex(grid, "NAME");
		String schema = null;
		String tableName = null;
		
		if (data instanceof DSGridItemModel) {
			DSGridItemModel model = (DSGridItemModel) data;
			schema = (String) model.get(indexSchema);
			tableName = (String) model.get(indexName);
		}
		// Rows without DSGridItemModel data, or with either value null, print nothing.
		if (schema == null || tableName == null) return;
		if (composite != null && !composite.isDisposed()) {
			System.out.println("treeComposite.setBGColorChangeByObject(" + schema + ", " + tableName + "); ");
		}
	}
	
}
