/*
 * Hides every resource that SQLBrowserHelper reports as an SQL workspace. All other elements,
 * non-resources included, pass through.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.common;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SQLResourceWorkspaceFilter extends ViewerFilter {

	public SQLResourceWorkspaceFilter() {
		super();
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// The helper is consulted only for IResource elements; anything else returns true without
		// a check.
		if(element instanceof IResource && SQLBrowserHelper.isSQLWorkspace((IResource)element)) {
			return false;
		}
		
		return true;
	}
}
