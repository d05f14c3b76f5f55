package org.zendarex.develop.plugin.nebula.grid;

public class GridSorter {
}
