/*
 * Lets the user pick a one-character CSV delimiter, stored in the options under KEY_CSV_DELIMITER.
 * The combo offers fixed presets plus any saved value. OK validates the entry and saves it, and
 * invalid input shows a message while the dialog stays open.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CsvDelimiterSettingDialog extends Dialog {

	private Combo deliCombo;
	private Label msgLabel;

	public CsvDelimiterSettingDialog(Shell parentShell) {
		super(parentShell);
		int style = this.getShellStyle();
		// Clearing APPLICATION_MODAL and not blocking on open lets open() return at once, so other
		// windows stay usable while the dialog is shown.
		this.setShellStyle(style &= ~SWT.APPLICATION_MODAL);
		this.setBlockOnOpen(false);

	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}	

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		// Three columns: the label, then the combo spanning two; the message label spans all three
		// on its own row.
		layout.numColumns = 3;

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData());
		label.setText(NLS_Constants.TEXT_Character_Delimiter);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		deliCombo = new Combo(composite, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		deliCombo.setLayoutData(data);
		deliCombo.add("\"");
		deliCombo.add("!");
		deliCombo.add("@");
		deliCombo.add("$");

		String delimiter = (String) OptionsInstance.getInstance().getStyle(
				"KEY_CSV_DELIMITER");
		// A saved delimiter that is not a preset is inserted at the top so it appears as a listed
		// choice. With no saved value, the first preset is selected.
		if (delimiter != null) {
			if (deliCombo.indexOf(delimiter) == -1) {
				deliCombo.add(delimiter, 0);
			}
			deliCombo.setText(delimiter);
		} else {
			deliCombo.select(0);
		}
		ResourceFactory.applyFont(deliCombo, "BASE_TEXT_FONT");

		msgLabel = new Label(composite, SWT.NONE);
		data = new GridData();
		data.widthHint = 180;
		data.horizontalSpan = 3;
		msgLabel.setLayoutData(data);
		ResourceFactory.applyFont(msgLabel, "BASE_TEXT_FONT");
		
		return composite;
	}

	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OK_ID:
			String delimiter = deliCombo.getText();
			// Accepts exactly one non-blank character: "", " " and ";;" are all rejected.
			// Returning early skips super.buttonPressed, so the dialog stays open. Other buttons
			// fall through to the default handling.
			if (delimiter.trim().length() == 0 || delimiter.length() > 1) {
				msgLabel.setText(NLS_Constants.TEXT_InputSpecialCharacter);
				return;
			}
			OptionsInstance.getInstance().putStyle(
					"KEY_CSV_DELIMITER", delimiter);
			break;
		}
		super.buttonPressed(buttonId);
	}
}
