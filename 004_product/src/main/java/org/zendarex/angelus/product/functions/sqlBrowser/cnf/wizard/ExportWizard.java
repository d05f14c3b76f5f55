/*
 * Wraps one export page in a wizard that shows a progress monitor. The constructor stores the
 * selection and hands it to that page, and finishing returns whatever the page reports.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.wizard;

import org.zendarex.angelus.product.NLS_Constants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;

public class ExportWizard extends Wizard {
    private ExportWizardPage page;
    private IStructuredSelection selection;

    public ExportWizard(IStructuredSelection selection) {
        super();
        setWindowTitle(NLS_Constants.LABEL_EXPORT);
        setNeedsProgressMonitor(true);
        this.selection = selection;
    }

    @Override
    public void addPages() {
        page = new ExportWizardPage(selection);
        addPage(page);
    }

    @Override
    public boolean performFinish() {
        // addPages must have run before this, because page is assigned only there.
        return page.finish();
    }

}
