/*
 * Adds to NatTable's grid layer a back reference to the owning DSNatTable, which is set once at
 * construction and read through getDSNatTable.
 */
package org.zendarex.develop.plugin.nebula.nattable.grid.layer;

import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;

/**
 * The grid layer of a DSNatTable; layer events that reach it lead back to the table.
 */
public class DSGridLayer extends GridLayer {

	private final DSNatTable dsNatTable;

	public DSGridLayer(DSNatTable dsNatTable, ILayer bodyLayer, ILayer columnHeaderLayer, ILayer rowHeaderLayer,
			ILayer cornerLayer) {
		// The four layers go to GridLayer unchanged; the table reference is only stored.
		super(bodyLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer);
		this.dsNatTable = dsNatTable;
	}

	public DSNatTable getDSNatTable() {
		return dsNatTable;
	}
}
