package org.zendarex.develop.plugin.nebula.grid.providers;

public abstract class AbstractDSGridTableLabelProvider extends org.eclipse.jface.viewers.LabelProvider implements org.eclipse.jface.viewers.ITableLabelProvider {
}
