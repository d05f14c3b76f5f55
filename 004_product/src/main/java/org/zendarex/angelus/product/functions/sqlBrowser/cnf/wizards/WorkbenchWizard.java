package org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizards;

import org.zendarex.angelus.product.Messages2;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;

/**
 * A single page wizard that works on the given selection within the
 * workbench.
 */
public class WorkbenchWizard extends Wizard {

	/**
	 * The page of this wizard.
	 */
	private WorkbenchPage page;

	private IStructuredSelection selection;
	

	
	public WorkbenchWizard(IStructuredSelection selection) {
		super();
		this.setWindowTitle(Messages2.workbenchWizardTitle);
		this.setNeedsProgressMonitor(true);
		this.selection = selection;

	}

	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	public void addPages() {
		// The page is built here because the framework calls addPages when the dialog is created.
		// performFinish relies on this having run.
		page = new WorkbenchPage(PlatformUI.getWorkbench(), selection);
		addPage(page);
	}


	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	public boolean performFinish() {
		// Returning false from commit keeps the wizard open instead of finishing.
		return page.commit();
	}

}
