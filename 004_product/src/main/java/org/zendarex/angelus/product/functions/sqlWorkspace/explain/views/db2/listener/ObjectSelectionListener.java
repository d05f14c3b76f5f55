/*
 * Forwards the schema and name of the first selected grid row to an
 * ExplainStatisticsTableComposite so that it can select that object.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainStatisticsTableComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class ObjectSelectionListener implements SelectionListener {
	
	private ExplainStatisticsTableComposite composite = null;
	private boolean zos = false;
	
	public ObjectSelectionListener(ExplainStatisticsTableComposite composite, boolean _zosFlag) {
		this.composite = composite;
		this.zos = _zosFlag;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		Object src = e.getSource();
		if (src != null && src instanceof Grid) {
			Grid grid = (Grid) src;
			GridItem[] items = ((Grid) src).getSelection();
			if (items != null && items.length > 0) {
				Object data = items[0].getData();
				if (data != null) {
					// The SCHEMA and NAME column positions index into the DSGridItemModel row
					// data. Rows holding another data type leave both values null and change
					// nothing.
					final int indexSchema_local = GridUtils.getColumnIndex(grid, "SCHEMA");
					final int indexName_local = GridUtils.getColumnIndex(grid, "NAME");
					String schema = null;
					String tableName = null;
					if (data instanceof DSGridItemModel) {
						DSGridItemModel model = (DSGridItemModel) data;
						schema = (String) model.get(indexSchema_local);
						tableName = (String) model.get(indexName_local);
					}
					if (schema != null && tableName != null) {
						if (composite != null && !composite.isDisposed()) {
							// Both values are trimmed before the call, so " SYSCAT " becomes
							// "SYSCAT". The call is skipped when the composite is null or
							// disposed.
							composite.selectObjectOwnerName(schema.trim(), tableName.trim());
						}
					}
				}
			}
		}
	}
	
}
