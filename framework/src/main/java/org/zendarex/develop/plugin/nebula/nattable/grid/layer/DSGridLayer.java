package org.zendarex.develop.plugin.nebula.nattable.grid.layer;

public class DSGridLayer extends org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer {
}
