package org.zendarex.develop.plugin.nebula.grid;

public class GridKeyListener extends org.eclipse.swt.events.KeyAdapter {
}
