/*
 * Menu action that opens the file-system import wizard in a dialog. It passes the resource set
 * through setSelectedResource as the wizard's initial selection, or an empty selection when none
 * is set.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizard.ImportFileSystemWizard;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Import file system action.
 * 
 */
public class ImportFileSystemAction extends Action {

	/**
	 * Import target to preselect in the wizard; it is kept until replaced, so a later run reuses
	 * it.
	 */
	private IResource selectedResource;

	/**
	 * Constructor.
	 */
	public ImportFileSystemAction() {
		setText(NLS_Constants.LABEL_FileSystem);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {

		// The active workbench window is looked up on each run, so run needs an active window to
		// exist.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		IStructuredSelection selection;
		if (selectedResource != null) {
			selection = new StructuredSelection(selectedResource);
		} else {
			selection = new StructuredSelection();
		}

		ImportFileSystemWizard wizard = new ImportFileSystemWizard(selection);
		WizardDialog dlg = new WizardDialog(shell, wizard);
		// The dialog's return code is ignored; run does not report whether any files were
		// imported.
		dlg.open();
	}

	/**
	 * Returns selected resource.
	 * @return selected resource
	 */
	public IResource getSelectedResource() {
		return selectedResource;
	}

	/**
	 * Sets selected resource.
	 * @param selectedResource selected resource
	 */
	public void setSelectedResource(IResource selectedResource) {
		this.selectedResource = selectedResource;
	}

}
