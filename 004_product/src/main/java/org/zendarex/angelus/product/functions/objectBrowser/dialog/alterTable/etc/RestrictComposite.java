/*
 * Builds a two-column panel with a label and a read-only drop-down whose two items are already
 * full restrict-on-drop clauses, so toString returns the selected item text in uppercase with
 * nothing added.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.etc;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RestrictComposite extends Composite {
    /**
     * Holds the chosen clause; its text is the whole toString result.
     */
    private Combo combo;
    
    public RestrictComposite(Composite parent) {
        super(parent, SWT.NONE);
        
        GridLayout gridLayout = new GridLayout(2, false);
        this.setLayout(gridLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        createComposite(this);
    }

    private void createComposite(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("RESTRICT ON DROP");
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        combo = new Combo(parent, SWT.READ_ONLY);
        ResourceFactory.applyFont(combo, "BASE_TEXT_FONT");
        combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        combo.add("ADD RESTRICT ON DROP");
        combo.add("DROP RESTRICT ON DROP");
        // Preselecting the first item makes "ADD RESTRICT ON DROP" the default result.
        combo.select(0);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // No prefix is added because each combo item already reads as a complete clause.
        sb.append(combo.getText());
        return sb.toString().toUpperCase();
    }

}
