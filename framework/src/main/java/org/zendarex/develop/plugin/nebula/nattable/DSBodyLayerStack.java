/*
 * Builds a fixed NatTable layer chain in the constructor, each layer wrapping the one below: data,
 * reorder, hide-show and selection. Viewport and freeze then sit side by side over selection,
 * joined by a CompositeFreezeLayer that this transform delegates to. The order matters: hiding
 * works on reordered positions, and selection sees only shown columns. The getters hand out the
 * inner layers so DSNatTable can fire refresh events on the data layer, reset the column order,
 * show hidden columns and read the selection.
 */
package org.zendarex.develop.plugin.nebula.nattable;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.FreezeLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

/**
 * The body of a DSNatTable: the data, columns that may be moved and hidden, selection, scrolling
 * and freezing.
 */
public class DSBodyLayerStack extends AbstractLayerTransform {

	private final DataLayer dataLayer;
	private final ColumnReorderLayer columnReorderLayer;
	private final ColumnHideShowLayer columnHideShowLayer;
	private final SelectionLayer selectionLayer;
	private final ViewportLayer viewportLayer;
	private final FreezeLayer freezeLayer;
	private final CompositeFreezeLayer compositeFreezeLayer;

	public DSBodyLayerStack(IDataProvider dataProvider) {
		dataLayer = new DataLayer(dataProvider);
		columnReorderLayer = new ColumnReorderLayer(dataLayer);
		columnHideShowLayer = new ColumnHideShowLayer(columnReorderLayer);
		selectionLayer = new SelectionLayer(columnHideShowLayer);
		viewportLayer = new ViewportLayer(selectionLayer);
		// The freeze layer wraps the selection layer, not the viewport, so frozen rows and columns
		// stay put while the viewport scrolls the rest.
		freezeLayer = new FreezeLayer(selectionLayer);
		compositeFreezeLayer = new CompositeFreezeLayer(freezeLayer, viewportLayer, selectionLayer);
		setUnderlyingLayer(compositeFreezeLayer);
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}

	public ColumnReorderLayer getColumnReorderLayer() {
		return columnReorderLayer;
	}

	public ColumnHideShowLayer getColumnHideShowLayer() {
		return columnHideShowLayer;
	}

	public SelectionLayer getSelectionLayer() {
		return selectionLayer;
	}

	/** True while rows or columns are frozen. */
	public boolean isFrozen() {
		return compositeFreezeLayer.isFrozen();
	}
}
