/*
 * Confirmation message dialog with an extra "Show SQL" button, whose id the caller reads from the
 * return code after the dialog closes.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ShowSQLMessageDialog extends MessageDialog {
	private final static short TYPE_CONFIRMATION = 1;
	public static final int DIALOG_CHOOSER_BTID = 1025;
	public ShowSQLMessageDialog(Shell parentShell, short openType) {
		// The parent is always built as a confirmation dialog.
		super(parentShell, TYPE_CONFIRMATION);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The '&' marks the first letter of the label as the SWT mnemonic; this button is created
		// before the standard ones.
		this.createButton(parent,DIALOG_CHOOSER_BTID,"&"+NLS_Constants.LABEL_SHOW_SQL,true);
		super.createButtonsForButtonBar(parent);
	}	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		ResourceFactory.applyFont(parent,"BASE_TEXT_FONT");
		return super.createDialogArea(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// okPressed closes the dialog, then the return code is set to the pressed id, so the
		// caller can tell Show SQL (1025) apart from the other buttons.
		this.okPressed();
		this.setReturnCode(buttonId);
	}

}
