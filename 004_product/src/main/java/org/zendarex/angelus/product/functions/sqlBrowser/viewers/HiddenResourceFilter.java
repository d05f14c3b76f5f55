/*
 * Hides files and folders whose names begin with a dot, such as ".project", and lets everything
 * else through.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.viewers;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class HiddenResourceFilter extends ViewerFilter {
	@Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IFolder || element instanceof IFile) {
			String resourceName = ((IResource) element).getName();
			// Only files and folders reach this test, so a project whose name starts with a dot
			// still shows.
			if (resourceName != null && resourceName.startsWith(".")) //$NON-NLS-1$
				return false;
		}
		return true;
	}
}
