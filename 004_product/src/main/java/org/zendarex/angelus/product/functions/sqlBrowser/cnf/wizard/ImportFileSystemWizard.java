/*
 * Wraps one file-system import page in a wizard with a progress monitor. The stored selection and
 * the running workbench are passed to the page when pages are added, and finishing returns the
 * page's own result.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizard;

import org.zendarex.angelus.product.NLS_Constants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;

public class ImportFileSystemWizard extends Wizard {
    private ImportFileSystemWizardPage page;
    private IStructuredSelection selection;

    public ImportFileSystemWizard(IStructuredSelection selection) {
        super();
        setWindowTitle(NLS_Constants.LABEL_FileSystem);
        setNeedsProgressMonitor(true);
        this.selection = selection;
    }

    public void addPages() {
        page = new ImportFileSystemWizardPage(PlatformUI.getWorkbench(), selection);
        addPage(page);
    }

    public boolean performFinish() {
        // Depends on addPages having created page; the wizard finishes only if the page's finish
        // returns true.
        return page.finish();
    }

}
