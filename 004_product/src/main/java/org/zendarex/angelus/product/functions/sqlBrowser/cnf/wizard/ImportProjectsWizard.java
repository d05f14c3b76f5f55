/*
 * Wraps one project-import page in a progress-monitored wizard. The same project label serves as
 * the window title and as the page name, and finishing asks the page to create the projects.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizard;

import org.zendarex.angelus.product.NLS_Constants;
import org.eclipse.jface.wizard.Wizard;

public class ImportProjectsWizard extends Wizard {
    private ImportProjectsWizardPage page;

    public ImportProjectsWizard() {
        super();
        setWindowTitle(NLS_Constants.LABEL_PROJECT);
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        page = new ImportProjectsWizardPage(NLS_Constants.LABEL_PROJECT);
        addPage(page);
    }

    @Override
    public boolean performFinish() {
        // The boolean from createProjects decides whether the wizard closes.
        return page.createProjects();
    }

}
