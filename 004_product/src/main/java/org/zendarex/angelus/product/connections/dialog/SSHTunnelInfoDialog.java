/*
 * Edits SSH tunnel settings: address, port, user, password and private key file. The caller fills
 * the fields through the setters before opening, createDialogArea copies non-empty values into the
 * text boxes, and buttonPressed copies the boxes back on OK or clears the fields on any other
 * button before the dialog closes. The getters are therefore meaningful after the dialog returns,
 * giving entered values after OK and nulls with port 22 after Cancel. The private key path can be
 * typed or picked through chooseFile, which remembers the last folder.
 */
package org.zendarex.angelus.product.connections.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.listener.NumericVerifyListener;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SSHTunnelInfoDialog extends Dialog {
	/**
	 * Defaults used when no setter is called: empty strings skip prefill, while port 22 is written
	 * into the port box.
	 */
	private String address = "";
	private int port = 22;
	private String user = "";
	private String password = "";
	private String privateKey = "";
	
	private Text txtAddress;
	private Text txtPort;
	private Text txtUser;
	private Text txtPassword;
	private Text txtPrivateKey;
	private Button btChooseFile;
	
	public SSHTunnelInfoDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
	}

	/**
	 * Selects the whole content of a Text when it gains focus, so typing replaces the old value;
	 * one instance is attached to every text box.
	 */
	public class TextFocusListener extends FocusAdapter {
		public void focusGained(FocusEvent e) {
			super.focusGained(e);
			
			Object object = e.getSource();
			
			if(object instanceof Text) {
				((Text)object).selectAll();
			}
		}
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("SSH Tunneling Information");
		Point thisSize = new Point(300, 150);
		newShell.setMinimumSize(thisSize);
		
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		int newLocationX, newLocationY;
		
		// Centers the 300x150 minimum size over the parent: a parent at (0, 0) sized 1000x700
		// gives (500 - 150, 350 - 75) = (350, 275).
		newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);
		
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		// Three columns: each label takes one and each field spans the other two, except the
		// private key row where the field and the file button take one each.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.numColumns = 3;
		gridLayout.marginBottom = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginTop = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);
		
		TextFocusListener focusListener = new TextFocusListener();
		VerifyListener numericVerityListener = new NumericVerifyListener();
		// Rejects an edit only when its whole inserted text is a single double quote character;
		// attached to the address and user boxes.
		VerifyListener quotVerifiyListener = new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if(e.text.equals("\"")) {
					e.doit = false;
				}
			}
		};
		GridData layoutData;

		Label label;
		
		// Address
		label = new Label(composite, SWT.RIGHT);
		label.setText(new StringBuilder().append("SSH ").append(NLS_Constants.CONNECTION_IP_ADDRESS).toString());
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		txtAddress = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtAddress, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.widthHint = 290;
		txtAddress.setLayoutData(layoutData);
		txtAddress.setTextLimit(250);
		txtAddress.addFocusListener(focusListener);
		txtAddress.addVerifyListener(quotVerifiyListener);
		txtAddress.setToolTipText("SSH address or hostname");
		
		// Port
		label = new Label(composite, SWT.RIGHT);
		label.setText(new StringBuilder().append("SSH ").append(NLS_Constants.LABEL_PORT).toString());
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		txtPort = new Text(composite, SWT.RIGHT | SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtPort, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.widthHint = 50;
		txtPort.setLayoutData(layoutData);
		// At most six characters; which characters are accepted is left to NumericVerifyListener.
		txtPort.setTextLimit(6);
		txtPort.addFocusListener(focusListener);
		txtPort.addVerifyListener(numericVerityListener);
		
		// User
		label = new Label(composite, SWT.RIGHT);
		label.setText(NLS_Constants.LABEL_USER);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		txtUser = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtUser, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.widthHint = 200;
		txtUser.setLayoutData(layoutData);
		txtUser.setTextLimit(64);
		txtUser.addFocusListener(focusListener);
		txtUser.addVerifyListener(quotVerifiyListener);

		// Password
		label = new Label(composite, SWT.RIGHT);
		label.setText(NLS_Constants.CONNECTION_Password);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		txtPassword = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		ResourceFactory.applyFont(txtPassword, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.widthHint = 200;
		txtPassword.setLayoutData(layoutData);
		txtPassword.setTextLimit(64);
		txtPassword.addFocusListener(focusListener);
		
		// PrivateKey
		label = new Label(composite, SWT.RIGHT);
		label.setText(NLS_Constants.LABEL_SSH_PrivateKey);
		label.setToolTipText(NLS_Constants.TOOLTIP_SSH_PrivateKey);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		txtPrivateKey = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(txtPrivateKey, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.widthHint = 250;
		txtPrivateKey.setLayoutData(layoutData);
		txtPrivateKey.setTextLimit(256);
		txtPrivateKey.setToolTipText(NLS_Constants.TOOLTIP_SSH_PrivateKey);
		txtPrivateKey.addFocusListener(focusListener);
		
		// Choose file button
		btChooseFile = new Button(composite, SWT.PUSH | SWT.FLAT);
		btChooseFile.setToolTipText(NLS_Constants.LABEL_OPEN);
		btChooseFile.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Open.png"));
		btChooseFile.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		btChooseFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				chooseFile();
			}
		});
		
		// Prefill runs while the dialog area is being built, so setters must be called before open
		// for their values to appear.
		if(address != null && address.length() > 0) {
			txtAddress.setText(address);
		}
		
		// A zero or negative port leaves the box empty; an empty box then parses to 22 on OK.
		if(port > 0) {
			txtPort.setText(String.valueOf(port));
		}
		
		if(user != null && user.length() > 0) {
			txtUser.setText(user);
		}
		
		if(password != null && password.length() > 0) {
			txtPassword.setText(password);
		}
		
		if(privateKey != null && privateKey.length() > 0) {
			txtPrivateKey.setText(privateKey);
		}
		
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
			address = txtAddress.getText();

			try {
				// Any parse failure, such as an empty box, falls back to the default port 22.
				port = Integer.parseInt(txtPort.getText());
			}
			catch(Exception e) {
				port = 22;
			}
			
			user = txtUser.getText();
			password = txtPassword.getText();
			privateKey = txtPrivateKey.getText();
			
			break;
		}
		// Every non-OK button resets the results to null and port 22; since OK always stores the
		// box text, a null address after close means the dialog was not confirmed.
		default : {
			address = null;
			port = 22;
			user = null;
			password = null;
			privateKey = null;
		}
		}
		
		// Runs for both branches, so OK and Cancel both close the dialog through the base class.
		super.buttonPressed(buttonId);
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		try {
			// A failure inside Utils.getStringValue is swallowed and the previous value kept; the
			// user, password and private key setters follow the same pattern.
			this.address = Utils.getStringValue(address, null);
		} catch (Exception ignore) {
		}
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		// Stored as given; a zero or negative value only affects prefill, which then leaves the
		// port box empty.
		this.port = port;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		try {
			this.user = Utils.getStringValue(user, null);
		} catch (Exception ignore) {
		}
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		try {
			this.password = Utils.getStringValue(password, null);
		} catch (Exception ignore) {
		}
	}

	/**
	 * @return the privateKey
	 */
	public String getPrivateKey() {
		return privateKey;
	}

	/**
	 * @param privateKey the privateKey to set
	 */
	public void setPrivateKey(String privateKey) {
		try {
			this.privateKey = Utils.getStringValue(privateKey, null);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Opens a file chooser starting in the folder stored under "SSHPrivateKey" and puts the chosen
	 * path in the key box; a cancelled chooser returns null and changes nothing.
	 */
	private String chooseFile() {
		String prevFilePath = PluginInstance.getInstance().getFilePath("SSHPrivateKey");
		
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN | SWT.CLOSE);
        
		if(prevFilePath != null) {
			fileDialog.setFilterPath(prevFilePath);
		}
		
        String chooseFile = fileDialog.open();
		if(chooseFile != null) {
			txtPrivateKey.setText(chooseFile);
			
			// The chooser's folder, not the file path, is saved, so the next chooser opens in the
			// same directory.
			PluginInstance.getInstance().putFilePath("SSHPrivateKey", fileDialog.getFilterPath());
		}
		
		return chooseFile;
	}
	
}
