package org.zendarex.develop.plugin.nebula.grid.model;

public class DSGridColumnModel {
}
