package org.zendarex.develop.plugin.nebula.grid.providers;

public class DSGridContentProvider implements org.eclipse.jface.viewers.ITreeContentProvider {
}
