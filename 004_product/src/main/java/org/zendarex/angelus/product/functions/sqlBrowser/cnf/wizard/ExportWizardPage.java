/*
 * Exposes the workbench's internal file system export page to the SQL Browser and passes the
 * selection straight through. The restriction warning is suppressed because the base class is
 * internal workbench API.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceExportPage1;

/**
 * Page of the SQL Browser's export: the workbench's file system export page, whose finish writes
 * the chosen resources to a directory.
 */
@SuppressWarnings("restriction")
public class ExportWizardPage extends WizardFileSystemResourceExportPage1 {

	public ExportWizardPage(IStructuredSelection selection) {
		super(selection);
	}
}
