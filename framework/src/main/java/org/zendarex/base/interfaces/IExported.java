package org.zendarex.base.interfaces;

/**
 * Marks a class whose public members are used from outside its bundle.
 */
public interface IExported {
}
