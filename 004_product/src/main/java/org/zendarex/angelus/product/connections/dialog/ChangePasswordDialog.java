/*
 * Modal dialog that shows a connection's address, port, database and user as read-only fields and
 * collects the current password plus a new one typed twice. The caller sets the four connection
 * strings before opening, because createDialogArea copies them into the disabled fields only when
 * the controls are built. Pressing OK runs the checks in buttonPressed, and JFace is only allowed
 * to finish the dialog when they pass. close then copies the current and new password text into
 * fields, so getCurrentPw and getNewPw still answer after the widgets are disposed.
 */
package org.zendarex.angelus.product.connections.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChangePasswordDialog extends Dialog {

	/**
	 * Connection values shown read-only. They default to empty strings and are read once, when the
	 * dialog area is built.
	 */
	private String ipAddress = ""; 
	private String port = "";		
	private String database = "";		
	private String user = "";	
	
	private Text currentPwText;
	private Text newPwText;
	private Text verifyPwText;
	
	/**
	 * Filled by close from the text widgets and null until the dialog has closed.
	 */
	private String currentPw;
	private String newPw;	
	
	public ChangePasswordDialog(Shell parentShell) {
		super(parentShell);
		// Modal to the whole application and resizable, with a close box.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
	}

	public void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(NLS_Constants.CONNECTION_Change_Password);
		// The same size serves as the minimum size and as the basis for centring.
		Point thisSize =  new Point(250, 320);
		newShell.setMinimumSize(thisSize);		
		
		// centre the dialog over its parent shell
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Example: a parent at (100, 100) sized 800 x 600 gives x = 100 + (400 - 125) = 375 and y
		// = 100 + (300 - 160) = 240.
		int newLocationX = parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2)) ;
		int newLocationY = parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2)) ;
		newShell.setLocation(newLocationX, newLocationY);	
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		// Two-column group where each row is a label followed by a disabled, non-editable text
		// holding one of the connection values.
		Group connInfoGroup = new Group(composite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false) ;
		ResourceFactory.applyFont(connInfoGroup, "BASE_TEXT_FONT");
		connInfoGroup.setLayout(layout);		
		connInfoGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		connInfoGroup.setText(NLS_Constants.LABEL_CONNECTION_PROPERTIES);
		{
			Label label = new Label(connInfoGroup, SWT.NONE);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			label.setText(NLS_Constants.CONNECTION_IP_ADDRESS);
			label.setLayoutData(new GridData());
			
			Text text = new Text(connInfoGroup, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
			ResourceFactory.applyFont(text, "BASE_TEXT_FONT");
			GridData layoutData = new GridData(SWT.END, SWT.CENTER, true, false) ;
			layoutData.widthHint = 90;
			text.setLayoutData(layoutData);
			text.setTextLimit(15);
			text.setEnabled(false);
			text.setEditable(false);
			text.setText(ipAddress);
		}
		{
			Label label = new Label(connInfoGroup, SWT.NONE);
			label.setText(NLS_Constants.LABEL_PORT);
			label.setLayoutData(new GridData());
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			Text text = new Text(connInfoGroup, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
			ResourceFactory.applyFont(text, "BASE_TEXT_FONT");
			GridData layoutData = new GridData(SWT.END, SWT.CENTER, true, false) ;
			layoutData.widthHint = 50;
			text.setLayoutData(layoutData);
			text.setEnabled(false);
			text.setEditable(false);
			text.setText(port);
		}
		{
			Label label = new Label(connInfoGroup, SWT.NONE);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			label.setText(NLS_Constants.LABEL_DATABASE);
			label.setLayoutData(new GridData());
			
			Text text = new Text(connInfoGroup, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
			ResourceFactory.applyFont(text, "BASE_TEXT_FONT");
			GridData layoutData = new GridData(SWT.END, SWT.CENTER, true, false) ;
			layoutData.widthHint = 90;
			text.setLayoutData(layoutData);
			text.setEnabled(false);
			text.setEditable(false);
			text.setText(database);
		}
		{
			Label label = new Label(connInfoGroup, SWT.NONE);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			label.setText(NLS_Constants.LABEL_USER);
			label.setLayoutData(new GridData());

			Text text = new Text(connInfoGroup, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
			ResourceFactory.applyFont(text, "BASE_TEXT_FONT");
			GridData layoutData = new GridData(SWT.END, SWT.CENTER, true, false) ;
			layoutData.widthHint = 90;
			text.setLayoutData(layoutData);
			text.setEnabled(false);
			text.setEditable(false);
			text.setText(user);
		}
		
		Group passwordGroup = new Group(composite, SWT.NONE);
		ResourceFactory.applyFont(passwordGroup, "BASE_TEXT_FONT");
		// Gives the password group the same two-column label-and-field arrangement as the
		// connection group.
		passwordGroup.setLayout(layout);	
		passwordGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		passwordGroup.setText(NLS_Constants.CONNECTION_Password);

		{
			Label label = new Label(passwordGroup, SWT.NONE);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			label.setText("Current");
			label.setLayoutData(new GridData() );

			currentPwText = new Text(passwordGroup, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
			ResourceFactory.applyFont(currentPwText, "BASE_TEXT_FONT");
			GridData layoutData = new GridData(SWT.END, SWT.CENTER, true, false) ;
			layoutData.widthHint = 90;
			currentPwText.setLayoutData(layoutData);
			// The echo char masks typed characters, and the new and verify fields get the same
			// masking.
			currentPwText.setEchoChar('*');
		}
		
		{
			Label label = new Label(passwordGroup, SWT.NONE);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			label.setText("New");
			label.setLayoutData(new GridData() );

			newPwText = new Text(passwordGroup, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
			ResourceFactory.applyFont(newPwText, "BASE_TEXT_FONT");
			GridData layoutData = new GridData(SWT.END, SWT.CENTER, true, false) ;
			layoutData.widthHint = 90;
			newPwText.setLayoutData(layoutData);
			newPwText.setEchoChar('*');
		}

		{
			Label label = new Label(passwordGroup, SWT.NONE);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			label.setText("Verify");
			label.setLayoutData(new GridData() );

			verifyPwText = new Text(passwordGroup, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
			ResourceFactory.applyFont(verifyPwText, "BASE_TEXT_FONT");
			GridData layoutData = new GridData(SWT.END, SWT.CENTER, true, false) ;
			layoutData.widthHint = 90;
			verifyPwText.setLayoutData(layoutData);
			verifyPwText.setEchoChar('*');
		}
		
		ResourceFactory.applyThemeCompositeColor(parent);
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	    // OK is made the default button, so pressing Enter runs the same validation as clicking
	    // it.
	    createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_OK, true);
	    createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.LABEL_CANCEL, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Checks run in order: new and verify must match exactly, then new must be non-blank, then
	 * current must be non-blank. On the first failure a message is shown, focus moves to the
	 * failing field, and break skips super.buttonPressed, so the dialog stays open. The match test
	 * compares untrimmed text while the blank tests trim, so new and verify both set to three
	 * spaces pass the first check and fail the second.
	 */
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
		case IDialogConstants.OK_ID :		
			if (!newPwText.getText().equals(verifyPwText.getText())) {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ChangePasswordDialog_0);
				verifyPwText.setFocus();
				break;
			}

			if (newPwText.getText().trim().length() == 0) {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ChangePasswordDialog_1);			
				newPwText.setFocus();
				break;
			}
			if (currentPwText.getText().trim().length() == 0) {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ChangePasswordDialog_2);			
				currentPwText.setFocus();
				break;
			}
			// All checks passed, so JFace handles OK, setting the return code and closing.
			super.buttonPressed(buttonId);
			break;
		default:
			// Cancel and any other button go straight to JFace with no checks.
			super.buttonPressed(buttonId);
			break;
		}			
	}
	
	/**
	 * Runs on every close, including Cancel, so the getters return whatever was typed even when
	 * the dialog was cancelled, and callers should check the return code of open. The text is read
	 * before super.close because that call disposes the widgets.
	 */
	public boolean close() {
		currentPw = currentPwText.getText();
		newPw	  = newPwText.getText();
		
		return super.close();
	}

	/**
	 * Must be called before open. Like the other three setters, its value reaches the screen only
	 * when the dialog area is created.
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getCurrentPw() {
		return currentPw;
	}

	public String getNewPw() {
		return newPw;
	}		
	
	
}
