package org.zendarex.develop.plugin.products;

/**
 * Marks a class that describes a licensed product (its name, version phase and dates).
 */
public interface IProductInfo {
}
