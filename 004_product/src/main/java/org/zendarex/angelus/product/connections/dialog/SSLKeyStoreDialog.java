/*
 * Collects an SSL key store file path and password in a modal, resizable JFace dialog. Callers may
 * preset both values with the setters before open(), because createDialogArea copies non-empty
 * presets into the text fields it builds. When a bar button is pressed, buttonPressed copies the
 * field text back on OK and clears both values to null for any other button, so the getters report
 * what was confirmed. The browse button fills the path field and remembers the chosen directory
 * under the "SSLKeyStore" key of PluginInstance, so the next browse starts in that directory.
 */
package org.zendarex.angelus.product.connections.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class SSLKeyStoreDialog extends Dialog
{
	
	/**
	 * Holds the preset before the dialog opens and the confirmed result after it closes; the Text
	 * widgets are discarded when the dialog closes, so callers read these fields instead.
	 */
	private String pathFile = null;
	private String password = null;
	
	private Text txtPath = null;
	private Button btChooseFile = null;
	private Text txtPassword = null;
	
	
	
	public SSLKeyStoreDialog(Shell parentShell)
	{
		super(parentShell);
		
		// Replaces the default shell style, so these three flags are the whole style: a close box,
		// input blocked to the other application windows while open, and a resizable shell.
		setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);
	}
	
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		
		newShell.setText("SSL KeyStore Information");
		
		// dialog 크기 설정
		final Point thisSize = new Point(500, 150);
		newShell.setMinimumSize(thisSize);

		// parent 를 기준으로 dialog 초기 위치 설정
		final Point parentPoint = newShell.getParent().getLocation();
		final Point parentSize = newShell.getParent().getSize();
		// Centers a 500x150 box on the parent, using the minimum size as the assumed dialog size.
		// For example, a parent at x=100 with width 1000 gives 100 + (500 - 250) = 350.
		final int newLocationX = parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2));
		final int newLocationY = parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2));
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);

		// Three columns per row: label, text field and browse button; the password row has no
		// button, so its field spans two cells.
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
		
		// keystore path
		Label label = new Label(composite, SWT.RIGHT);
		label.setText("KeyStore File");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		txtPath = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		ResourceFactory.applyFont(txtPath, "BASE_TEXT_FONT");
		GridData layoutData = new GridData();
		layoutData.widthHint = 300;
		txtPath.setLayoutData(layoutData);
		// Caps typed input at 300 characters; setText with a longer preset is cut to that limit by
		// SWT.
		txtPath.setTextLimit(300);
		txtPath.setToolTipText("KeyStore");

		btChooseFile = new Button(composite, SWT.PUSH | SWT.FLAT);
		btChooseFile.setToolTipText(NLS_Constants.LABEL_OPEN);
		btChooseFile.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Open.png"));
		btChooseFile.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		btChooseFile.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e)
			{
				chooseFile();
			}
		});
		
		// keystore password
		label = new Label(composite, SWT.RIGHT);
		label.setText("KeyStore Password");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		txtPassword = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.LEFT | SWT.PASSWORD);
		ResourceFactory.applyFont(txtPassword, "BASE_TEXT_FONT");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.widthHint = 180;
		txtPassword.setLayoutData(layoutData);
		txtPassword.setTextLimit(64);
		txtPassword.setToolTipText("KeyStore Password");
		
		// set initial data
		if( pathFile != null && pathFile.length() > 0 )
			txtPath.setText(pathFile);
		
		if( password != null && password.length() > 0 )
			txtPassword.setText(password);
		
		return composite;
	}
	
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_OK, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	protected void buttonPressed(int buttonId)
	{
		switch( buttonId )
		{
			case IDialogConstants.OK_ID:
				
				// Read before super.buttonPressed, which closes the dialog on OK and disposes
				// these widgets.
				pathFile = txtPath.getText();
				password = txtPassword.getText();
				
				break;
				
			default:
				
				// Any non-OK button, such as the close button, clears both values. Closing with
				// the window's close box does not pass through here, so the presets remain; check
				// the return code of open() as well.
				pathFile = null;
				password = null;
				
				break;
		}
		
		super.buttonPressed(buttonId);
	}
	
	private String chooseFile()
	{
		String prevFilePath = PluginInstance.getInstance().getFilePath("SSLKeyStore");
		
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN | SWT.CLOSE);
		
		if( prevFilePath != null )
			fileDialog.setFilterPath(prevFilePath);
		
		String chooseFile = fileDialog.open();
		if( chooseFile != null )
		{
			txtPath.setText(chooseFile);
			
			// Stores the directory the file dialog ended in, not the file path, as the start
			// directory for the next browse.
			PluginInstance.getInstance().putFilePath("SSLKeyStore", fileDialog.getFilterPath());
		}
		
		// Returns null when the user cancels; the selection listener ignores the return value.
		return chooseFile;
	}
	

	public String getPathFile() {
		return pathFile;
	}

	public void setPathFile(String pathFile) {
		this.pathFile = pathFile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
}
