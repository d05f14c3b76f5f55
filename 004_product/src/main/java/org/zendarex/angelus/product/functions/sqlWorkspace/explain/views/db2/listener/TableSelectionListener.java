/*
 * Reacts to grid selections by reading the INDSCHEMA and INDNAME values of the first selected row
 * and asking an ExplainStatisticsTableComposite to select that index.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainStatisticsTableComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * 少し名前空間が汚い感じだがtableに関するリスナー達である。
 */
public class TableSelectionListener implements SelectionListener {
	
	/**
	 * Target composite; the call is skipped when it is null or disposed.
	 */
	private ExplainStatisticsTableComposite composite = null;
	private boolean zos = false;
	
	public TableSelectionListener(ExplainStatisticsTableComposite composite, boolean _zosFlag) {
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
		final int indexSchema_local = GridUtils.getColumnIndex(grid, "INDSCHEMA");
		final int indexName_local = GridUtils.getColumnIndex(grid, "INDNAME");
		String schema = null;
		String tableName = null;
		// Only DSGridItemModel rows are read. Any other row data leaves both values null, and the
		// method then returns.
		if (data instanceof DSGridItemModel) {
			DSGridItemModel model = (DSGridItemModel) data;
			schema = (String) model.get(indexSchema_local);
			tableName = (String) model.get(indexName_local);
		}
		if (schema == null || tableName == null) return;
		if (composite != null && !composite.isDisposed()) {
			// The values are trimmed before selection, while the untrimmed values are echoed to
			// standard output.
			composite.selectIndexOwnerName(schema.trim(), tableName.trim());
			System.out.println("tableComposite.setBGColorChangeByIndex(" + schema + ", " + tableName + "); ");
		}
	}
	
}
