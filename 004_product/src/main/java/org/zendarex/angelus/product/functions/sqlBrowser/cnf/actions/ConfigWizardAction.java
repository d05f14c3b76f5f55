/*
 * Action that, when run, opens a WizardDialog hosting a ConfigWizard over the active workbench
 * window's shell; the menu label and the dialog title come from Messages2 constants.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizards.ConfigWizard;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ConfigWizardAction extends Action {
	
	public ConfigWizardAction() {
		super();
		this.setText(Messages2.nb);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run(){
		Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// A new wizard is built on each run, so no page state carries over from one opening to the
		// next.
		ConfigWizard wizard = new ConfigWizard();
		WizardDialog wdialog = new WizardDialog(parent, wizard);
		wdialog.setTitle(Messages2.hO);
		wdialog.open();
	}


}
