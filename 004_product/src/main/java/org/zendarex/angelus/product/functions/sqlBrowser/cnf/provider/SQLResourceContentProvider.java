/*
 * Reuses the workbench resource content provider unchanged and marks it with the exported
 * interface.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.provider;

import org.zendarex.base.interfaces.IExported;
import org.eclipse.ui.internal.navigator.resources.workbench.ResourceExtensionContentProvider;

public class SQLResourceContentProvider extends ResourceExtensionContentProvider  implements IExported {
}
