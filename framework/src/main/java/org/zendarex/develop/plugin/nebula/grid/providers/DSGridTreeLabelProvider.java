/*
 * Adds no behaviour of its own: each constructor passes its arguments unchanged to the matching
 * superclass constructor, so a grid tree's rows are labelled exactly as a grid table's.
 */
package org.zendarex.develop.plugin.nebula.grid.providers;

import org.eclipse.swt.widgets.Control;

/**
 * Label provider of a grid tree. Its rows are DSTreeNodeData or whatever a subclass reads
 * through getCellObject; cells are shown as by DSGridTableLabelProvider.
 */
public class DSGridTreeLabelProvider extends DSGridTableLabelProvider {

	public DSGridTreeLabelProvider(Control control) {
		super(control);
	}

	public DSGridTreeLabelProvider(Control control, String timestampFormat) {
		super(control, timestampFormat);
	}

	public DSGridTreeLabelProvider(Control control, boolean removeNewLine) {
		super(control, removeNewLine);
	}
}
