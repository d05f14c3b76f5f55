/*
 * Hides files and folders whose names begin with a dot, and passes every other element through
 * unchanged.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.common;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SQLResourceDotFilter extends ViewerFilter {

	/**
	 * The constructor.
	 */
	public SQLResourceDotFilter() {
		super();
	}

	/**
	 * @see ViewerFilter#select
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Projects and non-resource elements skip the check, so a project whose name begins with a
		// dot is still shown.
		if(element instanceof IFolder || element instanceof IFile) {
			IResource resource = (IResource)element;
			String name = resource.getName();
			if(name != null && name.startsWith(".")) return false;
		}
		
		return true;
	}

}
