package org.zendarex.develop.plugin.nebula.grid;

public class GridHeaderEventListener implements org.eclipse.swt.widgets.Listener {
}
