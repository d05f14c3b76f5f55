package org.zendarex.develop.plugin.nebula.grid;

public class GridSortSelectionListener extends org.eclipse.swt.events.SelectionAdapter {
}
