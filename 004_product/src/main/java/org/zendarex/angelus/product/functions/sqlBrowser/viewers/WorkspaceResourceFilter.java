/*
 * Hides resources that SQLBrowserHelper.isSQLWorkspace reports as SQL workspaces, and lets every
 * other element through, including non-resources.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.viewers;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class WorkspaceResourceFilter extends ViewerFilter 
{
	@Override
    public boolean select(Viewer viewer, Object parentElement, Object element) 
	{
		if ( (element instanceof IResource) && SQLBrowserHelper.isSQLWorkspace((IResource)element)) return false;
		return true;
	}
}
