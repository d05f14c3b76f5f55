/*
 * Edits the DATA CAPTURE clause with a label and a read-only combo offering NONE or CHANGES, where
 * NONE is selected first. toString gives the clause text, for example "DATA CAPTURE CHANGES".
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
 * DATA CAPTURE option
 */
public class DataCaptureOption extends Composite {
	private Combo combo;
	
	public DataCaptureOption(Composite parent) {
		super(parent, SWT.NONE);
		
		// The two-column grid puts the label beside the combo.
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createControls(this);
	}
	
	private void createControls(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("DATA CAPTURE");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Being read-only keeps the text to one of the listed values, so toString never carries
		// free text.
		combo = new Combo(parent, SWT.READ_ONLY);
		ResourceFactory.applyFont(combo, "BASE_TEXT_FONT");
		combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		combo.add("NONE");	//$NON-NLS-1$
		combo.add("CHANGES");	//$NON-NLS-1$
		combo.select(0);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DATA CAPTURE ");	//$NON-NLS-1$
		sb.append(combo.getText());
		// The items are already upper case, so upper-casing does not change the result.
		return sb.toString().toUpperCase();
	}
}
