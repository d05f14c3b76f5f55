/*
 * Builds a one-row drop-constraint panel: a fixed DROP label, a read-only combo of constraint
 * kinds and a name field. The combo listener disables the name field for PRIMARY KEY and enables
 * it for every other kind. toString adds the name only while the field is enabled, so the enabled
 * state acts as the include flag, and the whole fragment is upper-cased.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.constraint;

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

public class DropConstraintComposite extends Composite
{
	private Combo optionCombo;
	private Text constNameText;
	
	public DropConstraintComposite(Composite parent)
	{
		super(parent, SWT.NONE);
		
		// Three columns keep the label, combo and name field on one row, and only the field
		// stretches to fill the width.
		GridLayout gridLayout = new GridLayout(3, false);
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.createComposite(this);
	}
	
	private void createComposite(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText("DROP");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.optionCombo = new Combo(parent, SWT.READ_ONLY);
		ResourceFactory.applyFont(this.optionCombo, "BASE_TEXT_FONT");
		this.optionCombo.add("PRIMARY KEY");
		this.optionCombo.add("UNIQUE");
		this.optionCombo.add("FOREIGN KEY");
		this.optionCombo.add("CHECK");
		this.optionCombo.add("CONSTRAINT");
		this.optionCombo.select(0);
		
		this.constNameText = new Text(parent, SWT.BORDER);
		ResourceFactory.applyFont(this.constNameText, "BASE_TEXT_FONT");
		this.constNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The field starts disabled because the combo starts on PRIMARY KEY at index 0, which
		// matches what the listener would set.
		this.constNameText.setEnabled(false);
		this.constNameText.setEditable(false);
		// A primary key is dropped without a name; all other kinds need one
		this.optionCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				Combo combo = (Combo)e.getSource();
				String text = combo.getText();
				
				if(text.equals("PRIMARY KEY"))
				{
					constNameText.setEnabled(false);
					constNameText.setEditable(false);
				}
				else
				{
					constNameText.setEnabled(true);
					constNameText.setEditable(true);
				}
			}
		});
	}
	
	/**
	 * FOREIGN KEY with name fk_dept gives "DROP FOREIGN KEY FK_DEPT ". PRIMARY KEY gives "DROP
	 * PRIMARY KEY " whatever the field holds, because the field is disabled then.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("DROP ");
		sb.append(this.optionCombo.getText() + " ");
		// Checking the field's enabled state, not the combo text, ties the output to the
		// listener's decision about which kinds take a name.
		if(this.constNameText.getEnabled())
		{
			sb.append(this.constNameText.getText() + " ");
		}
		
		return sb.toString().toUpperCase();
	}
}
