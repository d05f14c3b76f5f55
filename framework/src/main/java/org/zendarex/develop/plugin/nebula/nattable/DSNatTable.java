package org.zendarex.develop.plugin.nebula.nattable;

public class DSNatTable extends org.eclipse.nebula.widgets.nattable.NatTable {
}
