package org.zendarex.develop.plugin.nebula.grid;

public abstract class GridBottomNextListener {
}
