/*
 * Builds a two-column panel holding a label and a read-only drop-down with NONE, CHANGES or ALL,
 * and turns the current choice into an AUDIT clause through toString.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.etc;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AuditComposite extends Composite {
    /**
     * Holds the chosen audit mode; toString reads its text.
     */
    private Combo combo;
    
    public AuditComposite(Composite parent) {
        super(parent, SWT.NONE);
        
        // Two columns put the label and the combo side by side on one row.
        GridLayout gridLayout = new GridLayout(2, false);
        this.setLayout(gridLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        createComposite(this);
    }

    private void createComposite(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("AUDIT");
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        combo = new Combo(parent, SWT.READ_ONLY);
        ResourceFactory.applyFont(combo, "BASE_TEXT_FONT");
        combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        combo.add("NONE");
        combo.add("CHANGES");
        combo.add("ALL");
        // With index 0 preselected, toString gives "AUDIT NONE" even if the user never opens the
        // combo.
        combo.select(0);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("AUDIT ");
        sb.append(combo.getText());
        // Choosing CHANGES yields "AUDIT CHANGES"; upper-casing keeps the clause uppercase.
        return sb.toString().toUpperCase();
    }
}
