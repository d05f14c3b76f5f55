/*
 * Action that opens a WorkbenchWizard in a WizardDialog over the active workbench window, passing
 * the wizard a selection built from a stored resource. Callers set that resource through
 * setResource before run; it stays until replaced, so later runs reuse it.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizards.WorkbenchWizard;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ImportAction extends Action{

	private IResource resource;

	public ImportAction() {
		super();
		this.setText(Messages2.gP);
	}
	
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		StructuredSelection structuredSel;
		// With no resource set, the wizard receives an empty selection rather than one that holds
		// null.
		if(resource != null){
			 structuredSel = new StructuredSelection(resource);
		}else{
			structuredSel = new StructuredSelection();
		}
			
		WorkbenchWizard wizard = new WorkbenchWizard(structuredSel);
		WizardDialog dialog = new WizardDialog(parent,wizard);
		dialog.open();
	}

	

	
	public IResource getResource() {
		return resource;
	}

	
	public void setResource(IResource resource) {
		this.resource = resource;
	}

	
}
