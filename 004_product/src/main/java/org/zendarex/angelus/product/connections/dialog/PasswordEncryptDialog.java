/*
 * Shows a small tool dialog that turns a typed source string into the text form of its encrypted
 * bytes, displayed in a read-only field. Pressing OK encrypts with the key from the current
 * LicenseInfo and writes the result but leaves the dialog open, so several values can be converted
 * in a row; the close button dismisses it through the base class.
 */
package org.zendarex.angelus.product.connections.dialog;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PasswordEncryptDialog extends Dialog {
	private Text txtPassword;
	private Text txtEncryptPassword;

	public PasswordEncryptDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.DIALOG_Encrypt);
		Point thisSize = new Point(230, 150);
		newShell.setMinimumSize(thisSize);
		
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		int newLocationX, newLocationY;
		
		// Centers the 230x150 minimum size over the parent: half-width 115 and half-height 75 are
		// subtracted from the parent's centre point.
		newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);
		
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.numColumns = 2;
		gridLayout.marginBottom = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginTop = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);
		
		// This one GridData instance is given to both text fields, so both get widthHint 120 and
		// changing it affects both.
		GridData layoutData = new GridData();
		
		Label label;
		
		// Source
		label = new Label(composite, SWT.RIGHT);
		label.setText("Source");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		txtPassword = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtPassword, "BASE_TEXT_FONT");
		layoutData.widthHint = 120;
		txtPassword.setLayoutData(layoutData);
		// Source text is capped at 128 characters.
		txtPassword.setTextLimit(128);
		txtPassword.setToolTipText(NLS_Constants.TOOLTIP_PasswordEncyptDialog_0);
		
		// Result
		label = new Label(composite, SWT.RIGHT);
		label.setText("Encrypted");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		txtEncryptPassword = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		ResourceFactory.applyFont(txtEncryptPassword, "BASE_TEXT_FONT");
		txtEncryptPassword.setLayoutData(layoutData);
		txtEncryptPassword.setToolTipText(NLS_Constants.TOOLTIP_PasswordEncyptDialog_1);
		
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_OK, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
		case IDialogConstants.OK_ID : {
			String password = txtPassword.getText();
			String encrypted = txtEncryptPassword.getText();
			
			// An empty source with an existing result returns early, leaving the previous result
			// on screen instead of encrypting an empty string.
			if(password.length() == 0 && encrypted.length() > 0) {
				return;
			}

			LicenseInfo licInfo = LicenseInfo.getLicenseInfo();
			// Without license info, encrypted still holds the field's current text, so the setText
			// below leaves the field unchanged.
			if(licInfo != null) {
				// PluginInstance.encrypt returns bytes, which BytesUtils.bytesToHexa turns into
				// the text placed in the read-only field.
				encrypted = BytesUtils.bytesToHexa(PluginInstance.encrypt(password, licInfo.getKey()));
			}
			
			txtEncryptPassword.setText(encrypted);
			// break instead of super.buttonPressed keeps the dialog open after OK.
			break;
		}
		default :
			super.buttonPressed(buttonId);
		}
	}

}
