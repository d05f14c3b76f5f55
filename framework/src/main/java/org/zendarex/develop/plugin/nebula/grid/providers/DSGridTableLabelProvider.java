package org.zendarex.develop.plugin.nebula.grid.providers;

public class DSGridTableLabelProvider extends AbstractDSGridTableLabelProvider {
}
