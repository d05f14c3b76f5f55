/*
 * Collects an existing and a new column name and turns them into a RENAME COLUMN clause through
 * toString. The constructor builds the two labelled text fields once, and their contents are read
 * only when toString is called.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.column;

import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RenameColumnComposite extends Composite {
	/**
	 * Both fields are created in createComposite during construction and are read only by
	 * toString.
	 */
	private Text			sourceColNameText	= null;
	private Text			targetColNameText 	= null;

	public RenameColumnComposite(Composite parent) {
		super(parent, SWT.NONE);
		
		// Zero margins let the inner two-column composite fill this panel.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.createComposite(this);
	}

	private void createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two grid columns pair each label with the text field beside it.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label sourceColNameLabel = new Label(composite, SWT.NONE);
		sourceColNameLabel.setText("Old Name");
		ResourceFactory.applyFont(sourceColNameLabel, "BASE_TEXT_FONT");
		
		sourceColNameText = new Text(composite, SWT.LEFT | SWT.BORDER);
		sourceColNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(sourceColNameText, "BASE_TEXT_FONT");
		
		Label targetColNameLabel = new Label(composite, SWT.NONE);
		targetColNameLabel.setText("New Name");
		ResourceFactory.applyFont(targetColNameLabel, "BASE_TEXT_FONT");
		
		targetColNameText = new Text(composite, SWT.LEFT | SWT.BORDER);
		targetColNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(targetColNameText, "BASE_TEXT_FONT");
		
	}
	
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("RENAME COLUMN ");
		result.append(sourceColNameText.getText() + " TO ");
		result.append(targetColNameText.getText());
		// Upper-cases the whole clause, names included, unlike the ADD panel, which keeps the case
		// as typed. Example: "id" and "new_id" give "RENAME COLUMN ID TO NEW_ID", and two empty
		// fields give "RENAME COLUMN  TO ".
		return result.toString().toUpperCase();
	}

}
