package org.zendarex.develop.plugin.nebula.grid;

public class DSGridTotalComposite extends org.eclipse.swt.widgets.Composite {
}
