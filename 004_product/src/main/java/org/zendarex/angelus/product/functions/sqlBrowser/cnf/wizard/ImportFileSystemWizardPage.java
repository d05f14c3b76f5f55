/*
 * Exposes the workbench's internal file system import page to the SQL Browser and passes the
 * workbench and selection straight through. The restriction warning is suppressed because the base
 * class is internal workbench API.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceImportPage1;

/**
 * Page of the SQL Browser's file system import: the workbench's file system import page, whose
 * finish copies the chosen files and folders into the selected container.
 */
@SuppressWarnings("restriction")
public class ImportFileSystemWizardPage extends WizardFileSystemResourceImportPage1 {

	public ImportFileSystemWizardPage(IWorkbench workbench, IStructuredSelection selection) {
		super(workbench, selection);
	}
}
