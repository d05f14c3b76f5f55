/*
 * Edits the RESTRICT ON DROP clause with a read-only combo that chooses between adding and
 * dropping the restriction. Adding is selected first. toString returns the whole selected phrase
 * as the clause.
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
 * RESTRICT ON DROP clause editor.
 */
public class RestrictOnDropOption extends Composite {
	private Combo combo;
	
	public RestrictOnDropOption(Composite parent) {
		super(parent, SWT.NONE);
		
		// The label and combo share one row of the two-column grid.
		this.setLayout(new GridLayout(2, false));
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createControls(this);
	}
	
	private void createControls(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("RESTRICT ON DROP");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		combo = new Combo(parent, SWT.READ_ONLY);
		ResourceFactory.applyFont(combo, "BASE_TEXT_FONT");
		combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Each item is a complete clause, so toString needs no keyword prefix.
		combo.add("ADD RESTRICT ON DROP");	//$NON-NLS-1$
		combo.add("DROP RESTRICT ON DROP");	//$NON-NLS-1$
		combo.select(0);		
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Returns the chosen item itself, for example "DROP RESTRICT ON DROP". Upper-casing leaves
		// it unchanged.
		sb.append(combo.getText());
		return sb.toString().toUpperCase();
	}
}
