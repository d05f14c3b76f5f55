/*
 * Keeps only containers (the workspace root, projects and folders) in a viewer, and hides files
 * and non-resource elements.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.viewers;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ContainerFilter extends ViewerFilter 
{
	@Override
    public boolean select(Viewer viewer, Object parentElement, Object element) 
	{
		if ( !(element instanceof IContainer) ) return false;

		return true;
	}
}
