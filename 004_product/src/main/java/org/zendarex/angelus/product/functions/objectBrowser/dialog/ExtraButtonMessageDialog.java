/*
 * A message dialog that puts one extra button before the inherited ones and reports whichever
 * button was pressed as the dialog's return code.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ExtraButtonMessageDialog extends MessageDialog {
	public static final int EXTRA_BUTTON_ID = 1025;

	public ExtraButtonMessageDialog(Shell parent, short code) {
		super(parent, code);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The "&" prefix makes the label's first letter the button's mnemonic.
		this.createButton(parent, EXTRA_BUTTON_ID, "&" + Messages2.pt, true);
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		return super.createDialogArea(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// okPressed closes with OK, then the code is replaced, so callers get EXTRA_BUTTON_ID or
		// the id of the inherited button that was pressed.
		this.okPressed();
		this.setReturnCode(buttonId);
	}
}
