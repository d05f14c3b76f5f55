/*
 * Overrides only the alignment lookup of Nebula's GridCellRenderer. For each cell it unwraps a
 * tree node to its row, checks the row's cell model, then the column's data, and finally falls
 * back to the superclass. An alignment counts only if it is SWT.LEFT, CENTER or RIGHT, so a model
 * holding 0 or another style bit defers to the next level.
 */
package org.zendarex.develop.plugin.nebula.grid.renderer;

import java.util.List;

import org.eclipse.nebula.widgets.grid.GridCellRenderer;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSTreeNodeData;

/**
 * Cell renderer of the program's grids: a cell is aligned as its DSGridCellModel says, else as
 * the column's DSGridColumnModel says, else as the column itself.
 */
public class DSGridCellRenderer extends GridCellRenderer {

	@Override
	protected int getAlignment(GridItem item, int column) {
		Object row = item.getData();
		if (row instanceof DSTreeNodeData)
			row = ((DSTreeNodeData) row).getData();
		// The size check covers short rows: a missing cell skips straight to the column model
		// instead of throwing.
		if (row instanceof List && column < ((List<?>) row).size()) {
			Object cell = ((List<?>) row).get(column);
			if (cell instanceof DSGridCellModel && isAlignment(((DSGridCellModel) cell).getAlign()))
				return ((DSGridCellModel) cell).getAlign();
		}
		Object columnData = item.getParent().getColumn(column).getData();
		if (columnData instanceof DSGridColumnModel && isAlignment(((DSGridColumnModel) columnData).getAlign()))
			return ((DSGridColumnModel) columnData).getAlign();
		return super.getAlignment(item, column);
	}

	private static boolean isAlignment(int align) {
		return align == SWT.LEFT || align == SWT.CENTER || align == SWT.RIGHT;
	}
}
