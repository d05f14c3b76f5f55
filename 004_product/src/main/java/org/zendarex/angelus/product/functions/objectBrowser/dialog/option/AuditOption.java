/*
 * Edits the AUDIT clause with a label and a read-only combo offering NONE, CHANGES and ALL, where
 * NONE is selected first. toString joins the keyword and the selected value, for example "AUDIT
 * CHANGES".
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.option;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * AUDIT clause editor.
 */
public class AuditOption extends Composite {
	
	private Combo combo;
	
	public AuditOption(Composite parent) {
		super(parent, SWT.NONE);
		
		// Two columns place the label and the combo on one row.
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createControls(this);
	}
	
	private void createControls(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("AUDIT");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Because the combo is read-only, its text is always one of the three listed values.
		combo = new Combo(parent, SWT.READ_ONLY);
		ResourceFactory.applyFont(combo, "BASE_TEXT_FONT");
		combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		combo.add("NONE");	//$NON-NLS-1$
		combo.add("CHANGES");	//$NON-NLS-1$
		combo.add("ALL");	//$NON-NLS-1$
		combo.select(0);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("AUDIT ");	//$NON-NLS-1$
		sb.append(combo.getText());
		// Upper-casing leaves the listed values unchanged.
		return sb.toString().toUpperCase();
	}
}
