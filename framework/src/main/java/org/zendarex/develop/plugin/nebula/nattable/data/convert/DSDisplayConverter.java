package org.zendarex.develop.plugin.nebula.nattable.data.convert;

public class DSDisplayConverter extends org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter {
}
