/*
 * Overrides two lookups of Nebula's GridHeaderRenderer. Alignment is fixed at centre whatever the
 * column's own setting, and the tool tip is read from the column's data.
 */
package org.zendarex.develop.plugin.nebula.grid.renderer;

import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridHeaderRenderer;
import org.eclipse.swt.SWT;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;

/**
 * Header renderer of the program's grids: the header text is centred, and the tool tip of the
 * column's DSGridColumnModel is shown over the header.
 */
public class DSGridHeaderRenderer extends GridHeaderRenderer {

	@Override
	protected int getAlignment(GridColumn column) {
		return SWT.CENTER;
	}

	@Override
	public String getToolTip(GridColumn column) {
		Object data = column.getData();
		// A DSGridColumnModel without tool tip text, or any other column data, leaves the
		// superclass's tool tip.
		if (data instanceof DSGridColumnModel && ((DSGridColumnModel) data).getToolTipText() != null)
			return ((DSGridColumnModel) data).getToolTipText();
		return super.getToolTip(column);
	}
}
