package org.zendarex.develop.plugin.nebula.nattable.util;

public class DSNatTableUtils {
}
