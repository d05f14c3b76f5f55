/*
 * Adds no behavior to GridTableViewer and only passes the parent and style on, giving these grids
 * a type of their own.
 */
package org.zendarex.develop.plugin.nebula.grid;

import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The grid table viewer of the program's catalog and result lists; GridUtils.setColumns builds
 * its columns from header definitions.
 */
public class DSGridTableViewer extends GridTableViewer {

	public DSGridTableViewer(Composite parent, int style) {
		super(parent, style);
	}
}
