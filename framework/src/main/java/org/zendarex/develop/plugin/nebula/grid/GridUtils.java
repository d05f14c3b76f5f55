package org.zendarex.develop.plugin.nebula.grid;

public class GridUtils {
}
