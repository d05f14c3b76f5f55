/*
 * Builds a bordered navigator viewer for SQL resources under a fixed viewer id. It wires in the
 * SQL content provider, the SQL labels wrapped with the workbench label decorators, the given
 * filters and a new SQLResourceSorter. The one-argument form passes only the dot-name filter.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.common;

import org.zendarex.angelus.product.functions.sqlBrowser.cnf.provider.SQLResourceContentProvider;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.provider.SQLResourceLabelProvider;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorter.SQLResourceSorter;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;

public class SQLResourceCommonViewer extends CommonViewer {

    public SQLResourceCommonViewer(Composite aParent) {
        this(aParent, new ViewerFilter[] { new SQLResourceDotFilter() });
    }

    public SQLResourceCommonViewer(Composite aParent, ViewerFilter[] filters) {
        // The id string is what the common navigator framework uses to bind content and actions to
        // this viewer.
        super("org.zendarex.angelus.sqlresource.commonviewer", aParent, SWT.BORDER);
        setContentProvider(new SQLResourceContentProvider());

        ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();

        setLabelProvider(new DecoratingLabelProvider(new SQLResourceLabelProvider(), decorator));

        // setFilters installs exactly this array, so callers of the two-argument form lose the dot
        // filter unless they include it themselves.
        setFilters(filters);

        setSorter(new SQLResourceSorter());
    }
}
