package org.zendarex.develop.plugin.nebula.grid.layout;

public class DSGridLayout extends org.eclipse.swt.widgets.Layout {
}
