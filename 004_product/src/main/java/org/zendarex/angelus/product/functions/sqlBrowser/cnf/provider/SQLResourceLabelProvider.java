/*
 * Drives the navigator's label text: SQL notes are shown without their file extension, and every
 * other element falls through to the standard resource labels.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.provider;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.base.interfaces.IExported;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.internal.navigator.resources.workbench.ResourceExtensionLabelProvider;

public class SQLResourceLabelProvider extends ResourceExtensionLabelProvider implements IExported {

    /**
     * Shows SQL notes without their file extension.
     */
	protected String decorateText(String input, Object element) {
		if( element instanceof IResource && SQLBrowserHelper.isSQLNote((IResource) element) ) {
    		if( input != null && input.length() > 0 ) {
    			// The text is cut at the last dot, so for example "a.b.c" is shown as "a.b"; empty
    			// or null text skips this and goes to the superclass.
    			int index = input.lastIndexOf(".");
	    		return input.substring(0, index);
			}
		}
		return super.decorateText(input,element);
	}
}
