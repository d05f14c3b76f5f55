/*
 * Produces a cell's shown text through NatTable's converter lookup, so callers get the same text
 * the cell renders.
 */
package org.zendarex.develop.plugin.nebula.nattable.layer.cell;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

/**
 * The text a NatTable cell shows.
 */
public class DSCellDisplayConversionUtils {

	/**
	 * The cell's value converted by the display converter registered for its labels and display
	 * mode; "" for null.
	 */
	public static String convertDataType(ILayerCell cell, ConfigRegistry configRegistry) {
		Object value = cell.getDataValue();
		// The lookup is keyed by display mode and labels, so one cell can get a different
		// converter when it is, for example, selected than when it is in normal mode.
		IDisplayConverter converter = configRegistry.getConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER,
				cell.getDisplayMode(), cell.getConfigLabels());
		// With no converter registered, the raw value's toString is returned.
		if (converter != null)
			value = converter.canonicalToDisplayValue(cell, configRegistry, value);
		return value == null ? "" : value.toString();
	}
}
