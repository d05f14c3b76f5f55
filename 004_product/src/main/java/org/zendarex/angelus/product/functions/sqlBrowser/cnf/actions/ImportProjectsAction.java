/*
 * Menu action that opens the project import wizard in a dialog on the active window's shell;
 * unlike the file-system import, it passes no selection.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizard.ImportProjectsWizard;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Import action.
 * 
 */
public class ImportProjectsAction extends Action {

	/**
	 * Constructor.
	 */
	public ImportProjectsAction() {
		setText(NLS_Constants.LABEL_PROJECT);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		ImportProjectsWizard wizard = new ImportProjectsWizard();
		WizardDialog dlg = new WizardDialog(shell, wizard);
		// The dialog title is set to the shared import label before the dialog is opened.
		dlg.setTitle(NLS_Constants.LABEL_IMPORT);
		dlg.open();
	}

}
