/*
 * A navigator tree viewer with a fixed viewer id. It wires in the SQL resource content and label
 * providers, the workbench label decorations, the filters the caller passes and a custom sorter.
 * The one-argument constructor hides dot-named files and folders by default.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.viewers;

import org.zendarex.angelus.product.functions.sqlBrowser.cnf.provider.SQLResourceContentProvider;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.provider.SQLResourceLabelProvider;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorters.CustomOrderSorter;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;

public class SQLResourceViewer extends CommonViewer
{
	public SQLResourceViewer(Composite parent) 
	{
		this(parent, new ViewerFilter[] { new HiddenResourceFilter() });
		
	}

	public SQLResourceViewer(Composite parent, ViewerFilter[] filters) 
	{
		// The id given to CommonViewer selects which navigator content extensions and filters are
		// bound to this viewer.
		super("org.zendarex.angelus.sqlresource.commonviewer", parent, SWT.BORDER);
		// set the providers
		setContentProvider(new SQLResourceContentProvider());
		// Wrapping with the workbench decorator adds the platform's registered decorations on top
		// of the text and images from SQLResourceLabelProvider.
		ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
		setLabelProvider(new DecoratingLabelProvider(new SQLResourceLabelProvider(), decorator));

		// set the filters
		setFilters(filters);
		setSorter(new CustomOrderSorter());
	}
}
