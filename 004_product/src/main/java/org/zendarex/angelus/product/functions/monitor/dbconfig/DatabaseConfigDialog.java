/*
 * Shows one database configuration parameter for editing and turns the user's choices into an
 * UPDATE DATABASE CONFIGURATION statement. The caller supplies the parameter as a map through
 * setConfig, and setConnectionKey, before opening, because the widgets are filled from that map
 * when the dialog area is built. toString reads the widgets to form the statement. "Show SQL"
 * previews that statement in a SqlSaveDialog. "Run" hands it to an Admin_CMDAction on another
 * thread and hides this dialog. The action then calls receive, which either shows the error and
 * brings the dialog back, or reports success, reloads the monitor and closes.
 */
package org.zendarex.angelus.product.functions.monitor.dbconfig;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.dialog.SqlSaveDialog;
import org.zendarex.angelus.product.functions.monitor.SnapshotResultComposite;
import org.zendarex.angelus.product.functions.monitor.actions.Admin_CMDAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DatabaseConfigDialog extends Dialog implements ISqlActionTarget {
	/**
	 * Connection identifier passed to both the SQL preview dialog and the Admin_CMDAction; stays
	 * null unless setConnectionKey is called.
	 */
	private String connectionKey = null;
	/**
	 * Parameter row read by createControls: the "NAME" and "VALUE" entries are cast to String, so
	 * the map must be set before the dialog area is created.
	 */
	private HashMap config = null;
	
	private Text keywordText = null;
	private Text valueText = null;
	private Button aliasCheck = null;
	private Text aliasText = null;
	private Button noneButton = null;
	private Button automaticButton = null;
	private Button manualButton = null;
	private Button immediateButton = null;
	private Button deferredButton  = null;
	/**
	 * Optional view refreshed after a successful update; left null when setMonitor is never
	 * called.
	 */
	private SnapshotResultComposite monitor = null;
	
	
	public DatabaseConfigDialog(Shell parentShell) {
		super(parentShell);
		// Modal to its parent, resizable and maximizable.
		this.setShellStyle(SWT.PRIMARY_MODAL | SWT.RESIZE | SWT.MAX);
	}
	
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages2.dbConfigTitle);
		Image image =  WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Reorg.png");
		shell.setImage(image);
		
		// The same 390x300 point is the minimum size and the size assumed when centering below.
		Point point = new Point(390,300);
		shell.setMinimumSize(point);
		
		// center the dialog over its parent
		Point parentLocation = shell.getParent().getLocation();
		Point parentSize = shell.getParent().getSize();
		// Example: a parent at (100,50) sized 800x600 gives x = 100 + (400 - 195) = 305 and y = 50
		// + (300 - 150) = 200.
		shell.setLocation(parentLocation.x + (parentSize.x /2 - point.x/2),  parentLocation.y + (parentSize.y /2 - point.y/2));
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		
		// Two columns hold the label/control pairs, while the groups created later span both
		// columns.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 20;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		createControls(composite);		
		ResourceFactory.applyFont(composite, "BASE_TEXT_FONT");
		
		return composite;
	}
	
	
	
		
	/**
	 * Widgets are added in grid order, so their creation order sets the layout. The keyword and
	 * value are seeded from config, and NONE and IMMEDIATE start selected.
	 */
	private void createControls(Composite parent) {
		GridData textGridData = new GridData(SWT.FILL, SWT.TOP, false, false);
		
		CLabel label1 = new CLabel(parent, SWT.SHADOW_NONE);
		ResourceFactory.applyFont(label1, "BASE_TEXT_FONT");
		label1.setText("Config Keyword");
		ResourceFactory.applyFont(label1, "BASE_TEXT_FONT");
		
		this.keywordText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		this.keywordText.setLayoutData(textGridData);
		// The keyword is read-only because it identifies the parameter being changed; toString
		// places it after USING.
		this.keywordText.setEnabled(false);
		this.keywordText.setText((String)this.config.get("NAME"));
		ResourceFactory.applyFont(this.keywordText, "BASE_TEXT_FONT");

		this.aliasCheck = new Button(parent, SWT.CHECK);
		this.aliasCheck.setLayoutData(textGridData);
		this.aliasCheck.setText("Database Alias");
		ResourceFactory.applyFont(this.aliasCheck, "BASE_TEXT_FONT");
		// The alias field is enabled only while the box is checked and gets focus when it becomes
		// editable. toString tests the checkbox itself, not the field's enabled state.
		this.aliasCheck.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Button button = (Button)e.getSource();
				
				if(button.getSelection()){
					DatabaseConfigDialog.this.aliasText.setEnabled(true);	
					DatabaseConfigDialog.this.aliasText.setFocus();
				}
				else
					DatabaseConfigDialog.this.aliasText.setEnabled(false);									
			}
		});
		
		this.aliasText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		this.aliasText.setLayoutData(textGridData);
		this.aliasText.setEnabled(false);
		ResourceFactory.applyFont(this.aliasText, "BASE_TEXT_FONT");

		Group control1Group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);		
		control1Group.setLayout(new GridLayout(1, true));
		GridData group1GridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		group1GridData.horizontalSpan = 2;
		control1Group.setLayoutData(group1GridData);
		control1Group.setText(Messages2.configValueGroup);
		ResourceFactory.applyFont(control1Group, "BASE_TEXT_FONT");
		
		this.valueText = new Text(control1Group, SWT.BORDER | SWT.SINGLE);
		this.valueText.setLayoutData(textGridData);
		// The value is prefilled with the current setting, so an unchanged run writes the current
		// value again.
		this.valueText.setText((String)this.config.get("VALUE"));
		ResourceFactory.applyFont(this.valueText, "BASE_TEXT_FONT");
		
		Group control2Group = new Group(control1Group, SWT.SHADOW_IN | SWT.SHADOW_OUT);		
		control2Group.setLayout(new GridLayout(3, true));
		control2Group.setText(Messages2.autoModeGroup);
		control2Group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));		
		ResourceFactory.applyFont(control2Group, "BASE_TEXT_FONT");
		
		// NONE is the default, and with it toString adds no AUTOMATIC or MANUAL word.
		this.noneButton = new Button(control2Group, SWT.RADIO);
		this.noneButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		this.noneButton.setText("NONE");
		this.noneButton.setSelection(true);
		ResourceFactory.applyFont(this.noneButton, "BASE_TEXT_FONT");
		

		this.automaticButton = new Button(control2Group, SWT.RADIO);
		this.automaticButton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		this.automaticButton.setText("AUTOMATIC");
		ResourceFactory.applyFont(this.automaticButton, "BASE_TEXT_FONT");
		
		this.manualButton = new Button(control2Group, SWT.RADIO);
		this.manualButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
		this.manualButton.setText("MANUAL");
		ResourceFactory.applyFont(this.manualButton, "BASE_TEXT_FONT");
		// SWT also sends a selection event to a radio button when it loses its selection. Choosing
		// NONE or AUTOMATIC therefore fires this listener with getSelection() false and re-enables
		// the value field. While MANUAL is chosen the value is disabled and left out of the
		// statement.
		this.manualButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Button button = (Button)e.getSource();

				if(button.getSelection()){
					DatabaseConfigDialog.this.valueText.setEnabled(false);
				}
				else{
					DatabaseConfigDialog.this.valueText.setEnabled(true);
				}
			}
		});
		
		
		Group control3Group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);		
		GridLayout control3GridLayout = new GridLayout(2, true);
		control3GridLayout.marginWidth = 30;
		control3Group.setLayout(control3GridLayout);
		control3Group.setText(Messages2.applyModeGroup);
		GridData group3GridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		group3GridData.horizontalSpan = 2;
		control3Group.setLayoutData(group3GridData);
		ResourceFactory.applyFont(control3Group, "BASE_TEXT_FONT");

		
		// IMMEDIATE is the default apply mode, so a new dialog produces a statement ending in
		// IMMEDIATE.
		this.immediateButton = new Button(control3Group, SWT.RADIO);
		this.immediateButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		this.immediateButton.setText("IMMEDIATE");
		this.immediateButton.setSelection(true);
		ResourceFactory.applyFont(this.immediateButton, "BASE_TEXT_FONT");

		
		this.deferredButton = new Button(control3Group, SWT.RADIO);
		this.deferredButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
		this.deferredButton.setText("DEFERRED");
		ResourceFactory.applyFont(this.deferredButton, "BASE_TEXT_FONT");
	}

	
	
	/**
	 * Builds the statement from the current widget state. Example: alias checked with SAMPLE,
	 * keyword K, value 100, AUTOMATIC and IMMEDIATE give "UPDATE DATABASE CONFIGURATION FOR SAMPLE
	 * USING K 100 AUTOMATIC IMMEDIATE". With MANUAL selected instead, the result is "... USING K
	 * MANUAL IMMEDIATE".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("UPDATE DATABASE CONFIGURATION ");
		if(this.aliasCheck.getSelection())
			sb.append("FOR " + this.aliasText.getText() + " ");
		sb.append("USING " + this.keywordText.getText() + " ");
		// The enabled state stands for "MANUAL not chosen", as set by the listener on
		// manualButton.
		if(this.valueText.getEnabled())
			sb.append(this.valueText.getText() + " ");	

		if(automaticButton.getSelection())
			sb.append("AUTOMATIC ");
		else if(manualButton.getSelection()) 
			sb.append("MANUAL ");
		
		if(immediateButton.getSelection())
			sb.append("IMMEDIATE");	
		else if(this.deferredButton.getSelection())
			sb.append("DEFERRED");
		
		return sb.toString();
	}
	
	
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The show-SQL button reuses OPEN_ID, which is how buttonPressed routes it to the preview
		// branch instead of a standard action.
		this.createButton(parent, IDialogConstants.OPEN_ID, Messages2.showSqlLabel, true);
		this.createButton(parent, IDialogConstants.OK_ID, Messages2.runLabel, true);
		this.createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelLabel, false);
	}
	

	
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OPEN_ID: {							
			// The preview blocks until it is closed, and this dialog stays open behind it with its
			// inputs unchanged.
			SqlSaveDialog sqlSaveDialog = new SqlSaveDialog(this.getShell(), SWT.PRIMARY_MODAL | SWT.RESIZE | SWT.MAX);
			sqlSaveDialog.setTitle(Messages2.showSqlLabel);
			sqlSaveDialog.setInitialSql(this.toString());
			sqlSaveDialog.setConnectionKey(this.connectionKey);
			sqlSaveDialog.setBlockOnOpen(true);
			sqlSaveDialog.setShowWorkspaceButton(false);
			sqlSaveDialog.open();
			break;
		}
		
		case IDialogConstants.OK_ID: {
			// The command is built once here, so edits made while the action runs do not change
			// what is executed.
			Admin_CMDAction action = new Admin_CMDAction();
			action.setConnectionKey(this.connectionKey);
			action.setCommand(this.toString());
			action.setTarget(this);
			try {
				ThreadDispatcher.async(action, "Running ADMIN_CMD");
			} catch(Exception e){
				e.printStackTrace();
			}
			// The dialog is hidden rather than closed so that receive can show it again with the
			// user's entries intact if the command fails.
			this.getShell().setVisible(false);
			
			
			break;
		}
		default:
			// Cancel and any other id go to the JFace default, which closes the dialog for
			// CANCEL_ID.
			super.buttonPressed(buttonId);
			break;
		}
	}

	
	

	@Override
	public void receive(ISqlAction sqlAction, Object arg1) {
		if (arg1 instanceof SqlResult) {
			SqlResult sqlResult = ((SqlResult) arg1);
			
			if (sqlResult.getException() != null){
				// On failure the exception is shown and the hidden dialog reappears so the user
				// can correct the input and run again.
				MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.errorMessage, sqlResult.getException());
				this.getShell().setVisible(true);
			}
			else{
				// The active shell serves as parent here because this dialog's own shell is hidden
				// at this point.
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.infoTitle, Messages2.successMessage);
				// instanceof is false for null, so reload happens only when a monitor was
				// supplied.
				if(this.monitor instanceof SnapshotResultComposite){
					this.monitor.reload();					
				}
				
				
				this.close();
			}
		}						
	}


	
	public String getConnectionKey() {
		return connectionKey;
	}


	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}


	public HashMap getConfig() {
		return config;
	}


	/**
	 * Must be called before open(); createControls reads this map without a null check.
	 */
	public void setConfig(HashMap config) {
		this.config = config;
	}


	public void setMonitor(SnapshotResultComposite monitor) {
		this.monitor = monitor;
	}


}
