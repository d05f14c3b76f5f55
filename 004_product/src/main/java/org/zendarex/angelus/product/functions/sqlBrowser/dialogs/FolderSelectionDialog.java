/*
 * Shows a 400x500 dialog centered over its parent, with a tree of the workspace that keeps only
 * SQL workspace folders and the containers that lead down to them. The tree's selection listener
 * stores each new selection in a field. It then enables OK only while getSelectedFolder finds an
 * SQL workspace folder as the first selected item. After the dialog closes, getSelectedFolder
 * still reads that stored selection, so callers get the folder that was selected when OK was
 * pressed.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.dialogs;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.viewers.HiddenResourceFilter;
import org.zendarex.angelus.product.functions.sqlBrowser.viewers.SQLResourceViewer;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Folder / SQL Workspace 를 선택하기 위한 Dialog
 *
 */

public class FolderSelectionDialog extends Dialog {

	private SQLResourceViewer treeViewer;
	/**
	 * Last selection reported by the tree listener; null until the user first selects something,
	 * which makes getSelectedFolder return null.
	 */
	private TreeSelection selection;

	public FolderSelectionDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages2.folderSelectionTitle);

		// The same size is used as both the initial and the minimum size, so the dialog can be
		// enlarged but never shrunk below 400x500.
		Point dialogSize = new Point(400, 500);
		newShell.setSize(dialogSize);
		newShell.setMinimumSize(dialogSize);
		Point parentLocation = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Centers on the parent: a parent at (100,50) sized 1000x800 gives x = 100 + (500 - 200) =
		// 400 and y = 50 + (400 - 250) = 200; a parent smaller than the dialog yields a negative
		// offset, placing it left of or above the parent.
		newShell.setLocation(parentLocation.x + ((parentSize.x / 2) - (dialogSize.x / 2)), parentLocation.y + ((parentSize.y / 2) - (dialogSize.y / 2)) );
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		treeViewer = new SQLResourceViewer(composite);
		treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

		ViewerFilter sqlFilter = new ViewerFilter() {
			// Container는 하위 리소스 중 하나라도 통과하면 표시
			public boolean select(Viewer viewer,
					Object parent, Object element) {
				boolean result = true;
				// An SQL workspace folder is shown without looking at its contents.
				if (element instanceof IFolder && SQLBrowserHelper.isSQLWorkspace((IFolder)element)) return true;
				if (element instanceof IContainer) {
					IContainer container = (IContainer)element;
					try {
						IResource[] resources = container.members();

						// Each member is tested with this same method, so the check recurses down
						// the tree and stops at the first member that passes.
						for (int ix=0;ix<resources.length;ix++) {
							result = select(viewer, element, resources[ix]);
							if (result) return result;
						}
						return result;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (element instanceof IFolder && SQLBrowserHelper.isSQLWorkspace((IFolder)element)) {
					result =  true;
				} else {
					// Files and other non-container resources are always hidden, so only folders
					// and their ancestors remain visible.
					result = false;
				}
				return result;
			}
		};

		// JFace shows an element only when every filter accepts it.
		treeViewer.setFilters(new ViewerFilter[] {new HiddenResourceFilter(), sqlFilter} );
		// The workspace root is the input, so the top-level items are its projects.
		treeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selection  = (TreeSelection)event.getSelection();
				// Re-evaluated on every change, so moving from a workspace folder to an ordinary
				// folder or project disables OK again.
				if (getSelectedFolder() != null) {
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				} else {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			}
		});

		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OK starts disabled because no folder is selected until the listener first runs.
		createButton(parent, IDialogConstants.OK_ID, Messages2.selectButtonLabel, true).setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * <p>
	 * <b>Return the Selected Folder Resource</b><br/>
	 * </p>
	 * @return
	 */
	public IFolder getSelectedFolder() {
		// Only the first element of a multi-selection counts; a non-folder or a folder that is not
		// an SQL workspace yields null.
		IFolder folder = null;
		if (selection != null) {
			Object item = selection.getFirstElement();
			if (item instanceof IFolder) {
				if (SQLBrowserHelper.isSQLWorkspace((IFolder)item)) folder = (IFolder)item;
			}
		}
		return folder;
	}

}
