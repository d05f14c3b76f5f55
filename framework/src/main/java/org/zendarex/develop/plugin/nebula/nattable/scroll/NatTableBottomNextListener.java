package org.zendarex.develop.plugin.nebula.nattable.scroll;

public abstract class NatTableBottomNextListener {
}
