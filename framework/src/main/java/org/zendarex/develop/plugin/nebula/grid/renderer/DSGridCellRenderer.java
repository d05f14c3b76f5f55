package org.zendarex.develop.plugin.nebula.grid.renderer;

public class DSGridCellRenderer {
}
