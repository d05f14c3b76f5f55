/*
 * Adds nothing to Nebula's TableCombo; the constructor passes parent and style straight through.
 */
package org.zendarex.develop.plugin.nebula.tableCombo;

import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * The table combo of the program's connection and product choosers; callers add a row with its
 * icon per entry to getTable().
 */
public class DSTableCombo extends TableCombo {

	public DSTableCombo(Composite parent, int style) {
		super(parent, style);
	}
}
