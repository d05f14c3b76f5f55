package org.zendarex.develop.plugin.nebula.grid;

public class DSGridTableViewer extends org.eclipse.nebula.jface.gridviewer.GridTableViewer {
}
