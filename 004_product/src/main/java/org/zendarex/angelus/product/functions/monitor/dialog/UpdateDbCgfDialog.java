/*
 * Dialog that builds an UPDATE DATABASE CONFIGURATION command from a configuration keyword and the
 * user's choices, lets the user preview it, and runs it asynchronously through Admin_CMDAction.
 * The caller sets connectionKey, paramMap and optionally parentComposite before opening, because
 * createDialogItem reads NAME and VALUE from paramMap. toString assembles the command text from
 * widget state. buttonPressed sends that text either to a preview dialog or to the action. receive
 * is the callback that reports the result, then either refreshes the parent and closes or shows
 * the dialog again after an error.
 */
package org.zendarex.angelus.product.functions.monitor.dialog;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.dialog.SQLViewDialog;
import org.zendarex.angelus.product.functions.monitor.SnapshotObjectComposite;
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

public class UpdateDbCgfDialog extends Dialog implements ISqlActionTarget {
	
	private String connectionKey				= null;
	/**
	 * Must hold "NAME" and "VALUE" strings before the dialog area is created; if it is still null,
	 * createDialogItem fails.
	 */
	private HashMap paramMap					= null;
	
	private Text keyword						= null;
	private Text value							= null;
	private Button dbAliasBtn					= null;
	private Text dbAliasText					= null;
	private Button valueNoneBtn					= null;
	private Button automaticBtn					= null;
	private Button manualBtn					= null;
	private Button immediateBtn					= null;
	private Button deferredBtn					= null;
	
	/**
	 * Optional; when set, a successful update calls its eventProcessGoButton.
	 */
	private SnapshotObjectComposite parentComposite	= null;
	
	public UpdateDbCgfDialog(Shell parentShell) {
		super(parentShell);
		// PRIMARY_MODAL blocks input to the parent shell, while MAX and RESIZE let the user
		// enlarge the dialog.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	
	
	/* (非 Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.DIALOG_Update_DB_CFG);
		newShell.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/Reorg.png"));
		// Centers a 390x300 box on the parent shell. For example, a parent at (100,50) sized
		// 800x600 gives x = 100 + (400 - 195) = 305 and y = 50 + (300 - 150) = 200.
		Point thisSize	= new Point(390,300);
		newShell.setMinimumSize(thisSize);
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize  = newShell.getParent().getSize();
		int newLocationX = parentPoint.x + (parentSize.x/2 - thisSize.x/2);
		int newLocationY = parentPoint.y + (parentSize.y/2 - thisSize.y/2);
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	
	/* (非 Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// Two columns place each label or check button beside its text field; the groups added
		// later span both columns.
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.horizontalSpacing    = 20;
		gridLayout.verticalSpacing      = 10;
		gridLayout.marginTop            = 10;
		gridLayout.marginBottom         = 0;
		gridLayout.marginLeft           = 5;
		gridLayout.marginRight          = 5;
		gridLayout.marginHeight         = 0;
		gridLayout.marginWidth          = 0;
		composite.setLayout(gridLayout);
	
		createDialogItem(composite);
		ResourceFactory.applyFont(composite,"BASE_TEXT_FONT");
		
		return composite;
	}
	
	private void createDialogItem(Composite parent) {
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
		CLabel label = new CLabel(parent,SWT.SHADOW_NONE);
		ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
		label.setText("Config Keyword");
		ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
		keyword = new Text(parent,SWT.BORDER | SWT.SINGLE);
		keyword.setLayoutData(gridData);
		// The keyword comes from paramMap and is shown read-only, so the command always targets
		// the parameter the dialog was opened for.
		keyword.setEnabled(false);
		keyword.setText((String)paramMap.get("NAME"));
		ResourceFactory.applyFont(keyword,"BASE_TEXT_FONT");
		
		dbAliasBtn = new Button(parent,SWT.CHECK);
		dbAliasBtn.setLayoutData(gridData);
		dbAliasBtn.setText("Database Alias");
		ResourceFactory.applyFont(dbAliasBtn,"BASE_TEXT_FONT");
		// The alias field is editable only while the check is on; toString also reads the check,
		// so alias text is left out of the command when the box is unchecked.
		dbAliasBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Button btn = (Button)e.getSource();
				if(btn.getSelection()) {
					dbAliasText.setEnabled(true);
					dbAliasText.setFocus();
				}
				else {
					dbAliasText.setEnabled(false);
				}
			}
		});
		dbAliasText = new Text(parent,SWT.BORDER | SWT.SINGLE);
		dbAliasText.setLayoutData(gridData);
		dbAliasText.setEnabled(false);
		ResourceFactory.applyFont(dbAliasText,"BASE_TEXT_FONT");
		
		Group group = new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		group.setLayout(new GridLayout(1,true));
		GridData groupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		groupGridData.horizontalSpan = 2;
		group.setLayoutData(groupGridData);
		group.setText(NLS_Constants.GROUP_Value);
		ResourceFactory.applyFont(group,"BASE_TEXT_FONT");
		
		value = new Text(group,SWT.BORDER | SWT.SINGLE);
		value.setLayoutData(gridData);
		value.setText((String)paramMap.get("VALUE"));
		ResourceFactory.applyFont(value,"BASE_TEXT_FONT");
		
		Group gup = new Group(group,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		gup.setLayout(new GridLayout(3,true));
		gup.setText(NLS_Constants.GROUP_Value_Option);
		gup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(gup,"BASE_TEXT_FONT");
		
		// The three radios share one group, so only one of NONE, AUTOMATIC and MANUAL is selected,
		// with NONE as the default; NONE adds no option word to the command.
		valueNoneBtn = new Button(gup,SWT.RADIO);
		valueNoneBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		valueNoneBtn.setText("NONE");
		valueNoneBtn.setSelection(true);
		ResourceFactory.applyFont(valueNoneBtn,"BASE_TEXT_FONT");
		
		automaticBtn = new Button(gup,SWT.RADIO);
		automaticBtn.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		automaticBtn.setText("AUTOMATIC");
		ResourceFactory.applyFont(automaticBtn,"BASE_TEXT_FONT");
		
		manualBtn = new Button(gup,SWT.RADIO);
		manualBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
		manualBtn.setText("MANUAL");
		ResourceFactory.applyFont(manualBtn,"BASE_TEXT_FONT");
		// SWT sends selection events both to the radio being turned on and to the one being turned
		// off. So value is disabled while MANUAL is chosen and enabled again when another option
		// replaces it.
		manualBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Button btn = (Button)e.getSource();
				if(btn.getSelection()) {
					value.setEnabled(false);
				}
				else {
					value.setEnabled(true);
				}
			}
		});
		
		Group group1 = new Group(parent,SWT.SHADOW_IN | SWT.SHADOW_OUT);
		GridLayout layout = new GridLayout(2,true);
		layout.marginWidth	= 30;
		group1.setLayout(layout);
		group1.setText(NLS_Constants.LABEL_OPTION);
		groupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		groupGridData.horizontalSpan = 2;
		group1.setLayoutData(groupGridData);
		ResourceFactory.applyFont(group1,"BASE_TEXT_FONT");
		
		// IMMEDIATE starts selected, so one of IMMEDIATE or DEFERRED always ends the command.
		immediateBtn = new Button(group1,SWT.RADIO);
		immediateBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		immediateBtn.setText("IMMEDIATE");
		immediateBtn.setSelection(true);
		ResourceFactory.applyFont(immediateBtn,"BASE_TEXT_FONT");
		
		deferredBtn = new Button(group1,SWT.RADIO);
		deferredBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
		deferredBtn.setText("DEFERRED");
		ResourceFactory.applyFont(deferredBtn,"BASE_TEXT_FONT");
		
	}
	
	
	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Reads live widget state, so this only works while the widgets exist. Example: alias
		// SAMPLE checked, keyword LOGBUFSZ, value 256, NONE and IMMEDIATE give "UPDATE DATABASE
		// CONFIGURATION FOR SAMPLE USING LOGBUFSZ 256 IMMEDIATE". With no alias, MANUAL and
		// DEFERRED, the result is "UPDATE DATABASE CONFIGURATION USING LOGBUFSZ MANUAL DEFERRED".
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE DATABASE CONFIGURATION ");
		if(dbAliasBtn.getSelection()) {
			sb.append("FOR "+dbAliasText.getText()+" ");
		}
		sb.append("USING "+keyword.getText()+" ");
		// The value field is disabled only while MANUAL is selected, so MANUAL commands carry no
		// value.
		if(value.getEnabled()) {
			sb.append(value.getText()+" ");
		}
		
		if(automaticBtn.getSelection()) {
			sb.append("AUTOMATIC ");
		}
		else if(manualBtn.getSelection()) {
			sb.append("MANUAL ");
		}
		
		if(immediateBtn.getSelection()) {
			sb.append("IMMEDIATE");
		}
		else if(deferredBtn.getSelection()) {
			sb.append("DEFERRED");
		}
		
		return sb.toString();
	}
	
	
	/* (非 Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Id 11 is not one of the standard dialog ids; buttonPressed handles it as the preview
		// button.
		createButton(parent, 11, NLS_Constants.LABEL_SHOW_COMMAND, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_UPDATE, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
	}
	
	
	/* (非 Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
			case IDialogConstants.OK_ID: {
        		// Passing this as the target makes the action report back through receive with the
        		// same command text that the preview shows.
        		Admin_CMDAction action = new Admin_CMDAction();
        		action.setConnectionKey(connectionKey);
        		action.setCommand(this.toString());
        		action.setTarget(this);
        		try {
        			 ThreadDispatcher.async(action,"Running ADMIN_CMD");   
        		}
        		catch(Exception e) {
        			e.printStackTrace();
        		}
        		// The shell is hidden rather than closed, so it stays alive until receive either
        		// closes it or shows it again on failure.
        		getShell().setVisible(false);
				break;
			}
			case 11: {
				// Shows the command text without running it; setBlockOnOpen(true) makes open
				// return only after the preview is closed.
				SQLViewDialog dialog = new SQLViewDialog(this.getShell(),SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
				dialog.setTitle(NLS_Constants.LABEL_SHOW_COMMAND);
				dialog.setTextString(this.toString());
				dialog.setConnectionKey(connectionKey);
				dialog.setBlockOnOpen(true);
				dialog.setShowExplainButton(false);
				dialog.open();
				break;
			}
			default:
				// Cancel and any other id use the default Dialog handling.
				super.buttonPressed(buttonId);
		}
	}
	
	/* (非 Javadoc)
	 * @see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#receive(org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction, java.lang.Object)
	 */
	public void receive(ISqlAction action,Object object) {
        // Objects other than SqlResult are ignored.
        if(object instanceof SqlResult) {
        	SqlResult result = (SqlResult)object;
        	// On failure the error is shown and the hidden shell reappears, so the user can change
        	// the settings and try again.
        	if(result.getException()!=null) {
            	MessageDialog.openError(getShell(),NLS_Constants.DIALOG_Internal_Error,NLS_Constants.MESSAGE_Not_Received_Snapshot,result.getException());
            	getShell().setVisible(true);
        	}
        	else {
        		MessageDialog.openInformation(Display.getDefault().getActiveShell(),NLS_Constants.DIALOG_Information,NLS_Constants.MESSAGE_Normal_processed);
        		// The instanceof test is false for null, so the refresh is skipped when no parent
        		// composite was set.
        		if(parentComposite instanceof SnapshotObjectComposite) {
        			parentComposite.eventProcessGoButton();
        		}
        		// Closing disposes the dialog's widgets, so toString can no longer be used after
        		// this.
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
	public HashMap getParamMap() {
		return paramMap;
	}
	public void setParamMap(HashMap paramMap) {
		this.paramMap = paramMap;
	}
	public void setParentComposite(SnapshotObjectComposite parentComposite) {
		this.parentComposite = parentComposite;
	}
}
