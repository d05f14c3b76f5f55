/*
 * Lets the user pick an SQL workspace folder from a tree built over the whole Eclipse workspace.
 * createDialogArea builds the viewer with a filter that keeps SQL workspace folders and the
 * containers leading down to them. A selection listener records the current selection and enables
 * Open only when getSQLWorkspaceFolder finds such a folder as the first selected element. Callers
 * use the same method to read the chosen folder after the dialog returns.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.common.SQLResourceCommonViewer;
import org.zendarex.angelus.product.functions.sqlBrowser.common.SQLResourceDotFilter;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SQLResourceNavigatorDialog extends Dialog {

	private SQLResourceCommonViewer				viewer;
	/**
	 * Last selection reported by the viewer; null until the user selects something.
	 */
	private TreeSelection 		selection;

	public SQLResourceNavigatorDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.LABEL_OPEN_WORKSPACE);

		// A fixed start size of 400 by 500 that also serves as the minimum size.
		Point thisSize = new Point(400,500);
		newShell.setSize(thisSize);
		newShell.setMinimumSize(thisSize);
		
		// center the dialog over its parent
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Centers the dialog on the parent: a parent at (100, 50) sized 1000 by 800 gives x = 100
		// + (500 - 200) = 400 and y = 50 + (400 - 250) = 200.
		int newLocationX = parentPoint.x + (parentSize.x/2 - thisSize.x/2);
		int newLocationY = parentPoint.y + (parentSize.y/2 - thisSize.y/2);
		newShell.setLocation(newLocationX, newLocationY);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);

		viewer = new SQLResourceCommonViewer(comp);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// show SQL workspace folders and containers that hold one somewhere below
		ViewerFilter filter = new ViewerFilter() {

			// An SQL workspace folder is accepted directly; any other container is accepted when
			// one of its members passes this same test, checked recursively.
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				boolean result = true;
				if (element instanceof IFolder && SQLBrowserHelper.isSQLWorkspace((IFolder)element)) {
					result = true;
				} else if (element instanceof IContainer) {
					IContainer container = (IContainer)element;
					try {
						IResource[] members =  container.members();
						for (int i=0; i<members.length; i++) {
							// Each member is tested with this container as its parent, and the
							// first member that passes accepts the container, so every ancestor of
							// a deep SQL workspace stays visible.
							result = select(viewer, element, members[i]);
							if (result) return result;
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}else {
					// Resources that are not containers, such as plain files, are never shown.
					result = false;
				}
				return result;
			}

		};

		viewer.setFilters(new ViewerFilter[] {new SQLResourceDotFilter(), filter});
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The cast relies on this viewer always reporting tree selections.
				selection = (TreeSelection)event.getSelection();
				if(getSQLWorkspaceFolder() != null) {
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				} else {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			}
		});
		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		Button btn = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.LABEL_OPEN, true);
		// Open starts disabled until the selection listener finds a valid folder.
		btn.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Returns the first selected element only when it is an SQL workspace folder, and null when
	 * nothing is selected or the element is anything else.
	 */
	public IFolder getSQLWorkspaceFolder() {
		IFolder folder = null;
		if (selection!=null) {
			Object obj = selection.getFirstElement();
			if (obj instanceof IFolder && SQLBrowserHelper.isSQLWorkspace((IFolder) obj)) {
				folder = (IFolder) obj;
			}
		}
		return folder;
	}

}
