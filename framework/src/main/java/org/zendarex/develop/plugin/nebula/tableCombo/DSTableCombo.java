package org.zendarex.develop.plugin.nebula.tableCombo;

public class DSTableCombo extends org.eclipse.nebula.widgets.tablecombo.TableCombo {
}
