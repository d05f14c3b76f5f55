/*
 * Makes the workbench's internal existing-projects import page available to the SQL Browser. Only
 * the page name is passed, and all behaviour is inherited.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizard;

import org.eclipse.ui.internal.wizards.datatransfer.WizardProjectsImportPage;

/**
 * Page of the SQL Browser's project import: the workbench's existing-projects import page, whose
 * createProjects adds the checked projects (from a directory or an archive) to the workspace.
 */
@SuppressWarnings("restriction")
public class ImportProjectsWizardPage extends WizardProjectsImportPage {

	public ImportProjectsWizardPage(String pageName) {
		super(pageName);
	}
}
