package org.zendarex.develop.plugin.nebula.grid.providers;

public class DSGridTreeLabelProvider extends DSGridTableLabelProvider {
}
