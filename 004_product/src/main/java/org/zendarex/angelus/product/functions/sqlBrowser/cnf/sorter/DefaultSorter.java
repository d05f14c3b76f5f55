/*
 * Declares a sorter that inherits all of its ordering unchanged from ResourceExtensionSorter.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorter;

import org.eclipse.ui.internal.navigator.resources.workbench.ResourceExtensionSorter;

public class DefaultSorter extends ResourceExtensionSorter {

}
