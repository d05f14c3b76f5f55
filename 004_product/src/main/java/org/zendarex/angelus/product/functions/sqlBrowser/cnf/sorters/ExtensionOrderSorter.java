/*
 * Empty subclass that takes its extension-based resource ordering from its superclass unchanged.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorters;

import org.eclipse.ui.internal.navigator.resources.workbench.ResourceExtensionSorter;

public class ExtensionOrderSorter extends ResourceExtensionSorter {

}
