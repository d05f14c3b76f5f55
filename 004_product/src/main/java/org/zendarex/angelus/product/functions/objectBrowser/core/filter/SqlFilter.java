/*
 * Empty class with no fields or methods.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.filter;

public class SqlFilter {
}
