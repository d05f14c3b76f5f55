package org.zendarex.base.interfaces;

/**
 * Marks a class that is created by reflection from a class name (XML action attributes, menu
 * definitions), so its public constructors must be kept.
 */
public interface IReflect {
}
