package org.zendarex.develop.plugin.nebula.grid.model;

public class DSGridItemModel extends java.util.ArrayList {
}
