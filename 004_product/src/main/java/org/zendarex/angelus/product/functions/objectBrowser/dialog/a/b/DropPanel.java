/*
 * Builds a one-line DROP clause for a constraint from a kind chosen in a read-only combo and an
 * optional name. The three-column grid puts the DROP label, the combo and the name field on one
 * row. The name field is unlocked for every kind except PRIMARY KEY. toString includes the name
 * only while that field is enabled, then upper-cases the whole clause.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.a.b;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DropPanel extends Composite {
	private Combo typeCombo;
	private Text nameText;
	public DropPanel(Composite parent) {
		super(parent, SWT.NONE);
		this.setLayout(new GridLayout(3, false));
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.createControls(this);
	}
	private void createControls(Composite parent) {
		Label l = new Label(parent, SWT.NONE);
		l.setText("DROP");
		ResourceFactory.applyFont(l, "BASE_TEXT_FONT");
		
		typeCombo = new Combo(parent, SWT.READ_ONLY);
		ResourceFactory.applyFont(typeCombo, "BASE_TEXT_FONT");
		typeCombo.add("PRIMARY KEY");
		typeCombo.add("UNIQUE");
		typeCombo.add("FOREIGN KEY");
		typeCombo.add("CHECK");
		typeCombo.add("CONSTRAINT");
		typeCombo.select(0);
		
		nameText = new Text(parent, SWT.BORDER);
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The field starts locked because the combo starts on PRIMARY KEY, which takes no name.
		// After that the listener keeps the two in step.
		nameText.setEnabled(false);
		nameText.setEditable(false);
		
		typeCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				if(((Combo)e.getSource()).getText().equals("PRIMARY KEY")) {
					nameText.setEnabled(false);
					nameText.setEditable(false);
				} else {
					nameText.setEnabled(true);
					nameText.setEditable(true);
				}
			}
		});
	}
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("DROP ");
		result.append(typeCombo.getText() + " ");
		// The field's enabled state, set by the listener from the combo, decides whether the name
		// is used. For PRIMARY KEY any leftover text is dropped. Example: FOREIGN KEY with fk_dept
		// gives "DROP FOREIGN KEY FK_DEPT ".
		if(nameText.getEnabled()) {
			result.append(nameText.getText() + " ");
		} 
		return result.toString().toUpperCase();
	}
}
