/*
 * Declares an empty public class with no fields or methods.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.placeholder;

public class Placeholder {

}
