/*
 * Menu action that opens the export wizard in a dialog on the active workbench window's shell. It
 * seeds the wizard with the resource last given to setResource.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizard.ExportWizard;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Export action.
 * 
 */
public class ExportAction extends Action {

	/**
	 * Resource to preselect in the wizard; null means the wizard starts with an empty selection.
	 */
	private IResource selectedResource;

	/**
	 * Constructor.
	 */
	public ExportAction() {
		setText(NLS_Constants.LABEL_EXPORT);

		setDisabledImageDescriptor(
				ImageFactory.getInstance().getImageDescriptor("icons/angelus/SQLBrowser/export_wiz_disable.png"));
		setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/SQLBrowser/export_wiz.png"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		IStructuredSelection selection;
		// An empty StructuredSelection is built when nothing is set, so the wizard always receives
		// a selection object.
		if (selectedResource != null) {
			selection = new StructuredSelection(selectedResource);
		} else {
			selection = new StructuredSelection();
		}

		ExportWizard wizard = new ExportWizard(selection);
		WizardDialog dlg = new WizardDialog(shell, wizard);
		// open blocks until the dialog closes, and its return code is ignored, so run reports
		// nothing about whether the export finished.
		dlg.open();
	}

	/**
	 * Sets selected resource.
	 * @param selectedResource selected resource
	 */
	public void setResource(IResource selectedResource) {
		this.selectedResource = selectedResource;
	}

}
