package org.zendarex.develop.plugin.nebula.grid.providers;

public class DSListContentProvider implements org.eclipse.jface.viewers.IStructuredContentProvider {
}
