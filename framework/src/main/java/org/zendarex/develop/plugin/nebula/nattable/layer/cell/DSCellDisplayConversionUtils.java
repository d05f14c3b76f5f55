package org.zendarex.develop.plugin.nebula.nattable.layer.cell;

public class DSCellDisplayConversionUtils {
}
