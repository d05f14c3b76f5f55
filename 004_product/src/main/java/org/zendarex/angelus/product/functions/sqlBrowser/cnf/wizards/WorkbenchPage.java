/*
 * Internal file system import page whose commit returns finish's result, so the older wizard
 * starts the import through the same commit call as its export page.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceImportPage1;

/**
 * Page of the older import wizard: the workbench's file system import page; commit imports.
 */
@SuppressWarnings("restriction")
public class WorkbenchPage extends WizardFileSystemResourceImportPage1 {

	public WorkbenchPage(IWorkbench workbench, IStructuredSelection selection) {
		super(workbench, selection);
	}

	public boolean commit() {
		return finish();
	}
}
