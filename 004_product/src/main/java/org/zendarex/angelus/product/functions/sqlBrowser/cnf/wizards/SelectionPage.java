/*
 * Internal file system export page whose commit returns finish's result, so the wizard can drive
 * the export through a single commit call.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceExportPage1;

/**
 * Page of the older export wizard: the workbench's file system export page; commit exports.
 */
@SuppressWarnings("restriction")
public class SelectionPage extends WizardFileSystemResourceExportPage1 {

	public SelectionPage(IStructuredSelection selection) {
		super(selection);
	}

	public boolean commit() {
		return finish();
	}
}
