/*
 * Keeps only containers, meaning projects, folders and the workspace root, and drops files and
 * every element that is not an IContainer.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.common;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SQLResourceFileFilter extends ViewerFilter {

    /**
     * The constructor.
     */
    public SQLResourceFileFilter() {
        super();
    }

    /**
     * @see ViewerFilter#select
     */
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // Non-resource elements fail this test as well, so a viewer using this filter shows
        // nothing but containers.
        if(element instanceof IContainer) {
            return true;
        }
        return false;
    }

}
