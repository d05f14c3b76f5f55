package org.eclipse.nebula.widgets.tablecombo;

public class TableCombo extends org.eclipse.swt.widgets.Composite {
}
