/*
 * Builds a dialog that edits one database manager configuration parameter and submits it as an
 * UPDATE DATABASE MANAGER CONFIGURATION command. Before the dialog area is built, the caller must
 * supply a parameter map with NAME and VALUE entries. The caller also sets a connection key and
 * may set a snapshot composite. toString assembles the command text from the current widget state.
 * The Update button runs that text through an Admin_CMDAction asynchronously and hides the shell.
 * receive then reports the outcome: on success it refreshes the parent composite and closes, and
 * on failure it shows the dialog again. A second button with id 11 previews the same command text.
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

public class UpdateDbmCgfDialog extends Dialog implements ISqlActionTarget {
	
	/**
	 * Passed both to the Admin_CMDAction and to the preview dialog, so both run against the same
	 * connection.
	 */
	private String connectionKey = null;
    /**
     * Read in createDialogItem, where its NAME and VALUE entries are cast to String, so it must be
     * set before the dialog is opened.
     */
    private HashMap paramMap = null;
    private Text keyword = null;
    private Text value = null;
    private Button valueNoneBtn = null;
    private Button automaticBtn = null;
    private Button manualBtn = null;
    private Button immediateBtn = null;
    private Button deferredBtn = null;
    /**
     * Refreshed after a successful update; it may stay unset, and the instanceof check in receive
     * then skips the refresh.
     */
    private SnapshotObjectComposite parentComposite = null;
    
    public UpdateDbmCgfDialog(Shell parentShell) {
        super(parentShell);
        this.setShellStyle(SWT.PRIMARY_MODAL | SWT.RESIZE | SWT.MODELESS | SWT.MAX );
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(NLS_Constants.DIALOG_Update_DBM_CFG);
        newShell.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/Reorg.png"));
        // The minimum size also serves as the assumed dialog size for centering. With a parent at
        // (100, 50) sized 800x600, the dialog goes to x = 100 + (400 - 195) = 305 and y = 50 +
        // (300 - 130) = 220.
        Point thisSize   = new Point(390, 260);
        newShell.setMinimumSize(thisSize);
        // center the dialog over its parent shell
        Point parentPoint 	= newShell.getParent().getLocation();
        Point parentSize	= newShell.getParent().getSize();
        int newLocationX 	= parentPoint.x + ((parentSize.x/2) - (thisSize.x/2)) ; 
        int newLocationY = parentPoint.y + ((parentSize.y/2) - (thisSize.y/2)) ;
        newShell.setLocation(newLocationX, newLocationY);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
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
        this.createDialogItem(composite);
        
        ResourceFactory.applyFont(composite, "BASE_TEXT_FONT");
        
        return composite;
    }
    
    private void createDialogItem(Composite parent){
    	// The same GridData object is given to both the keyword and value text fields.
    	GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
    	
    	CLabel label = new CLabel(parent, SWT.SHADOW_NONE);
        label.setText("Config Keyword");
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        keyword = new Text(parent, SWT.BORDER | SWT.SINGLE);
        keyword.setLayoutData(gridData);
        // The keyword comes from the map and cannot be edited, but toString still reads its text.
        keyword.setEnabled(false);
        keyword.setText((String)paramMap.get("NAME"));
        ResourceFactory.applyFont(keyword, "BASE_TEXT_FONT");
        
        // Spans both columns of the two-column dialog layout so that it sits below the keyword
        // row.
        Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        group.setLayout(new GridLayout(1, true));
        GridData groupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        groupGridData.horizontalSpan = 2;
        group.setLayoutData(groupGridData);
        group.setText(NLS_Constants.GROUP_Value);
        ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
        
        value = new Text(group, SWT.BORDER | SWT.SINGLE);
        value.setLayoutData(gridData);
        value.setText((String)paramMap.get("VALUE"));
        ResourceFactory.applyFont(value, "BASE_TEXT_FONT");
        
        // The three radio buttons share this parent, so SWT treats them as one exclusive set with
        // three equal columns.
        Group gup = new Group(group, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        gup.setLayout(new GridLayout(3, true));
        gup.setText(NLS_Constants.GROUP_Value_Option);
        gup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ResourceFactory.applyFont(gup, "BASE_TEXT_FONT");
        
        valueNoneBtn = new Button(gup, SWT.RADIO);
        valueNoneBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        valueNoneBtn.setText("NONE");
        // NONE is the default, and with it toString appends neither AUTOMATIC nor MANUAL.
        valueNoneBtn.setSelection(true);
        ResourceFactory.applyFont(valueNoneBtn, "BASE_TEXT_FONT");
        
        automaticBtn = new Button(gup, SWT.RADIO);
        automaticBtn.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        automaticBtn.setText("AUTOMATIC");
        ResourceFactory.applyFont(automaticBtn, "BASE_TEXT_FONT");
        
        manualBtn = new Button(gup, SWT.RADIO);
        manualBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
        manualBtn.setText("MANUAL");
        ResourceFactory.applyFont(manualBtn, "BASE_TEXT_FONT");
        // the value field is not used when MANUAL is selected
        manualBtn.addSelectionListener(new SelectionAdapter(){
        	public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Button btn = (Button)e.getSource();
				// SWT sends a selection event to a radio button both when it is selected and when
				// it is deselected. So choosing NONE or AUTOMATIC afterwards re-enables the value
				// field through the else branch.
				if (btn.getSelection()){
					value.setEnabled(false);
				}else{
					value.setEnabled(true);
				}
			}
		});
    
        // This group has a separate parent, so DEFERRED and IMMEDIATE form a radio set independent
        // of the value options.
        Group group1 = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
        GridLayout layout = new GridLayout(2,true);
        layout.marginWidth = 30;
		group1.setLayout(layout);
		group1.setText(NLS_Constants.LABEL_OPTION);
        GridData groupGridData1 = new GridData(SWT.FILL, SWT.FILL, true, false);
        groupGridData1.horizontalSpan = 2;
        group1.setLayoutData(groupGridData1);
        ResourceFactory.applyFont(group1, "BASE_TEXT_FONT");
        
        deferredBtn = new Button(group1, SWT.RADIO);
        deferredBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        deferredBtn.setText("DEFERRED");
        // DEFERRED starts selected, so the command ends with DEFERRED unless IMMEDIATE is chosen.
        deferredBtn.setSelection(true);
        ResourceFactory.applyFont(deferredBtn, "BASE_TEXT_FONT");
        
        immediateBtn = new Button(group1, SWT.RADIO);
        immediateBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
        immediateBtn.setText("IMMEDIATE");
        ResourceFactory.applyFont(immediateBtn, "BASE_TEXT_FONT");
    }
    
    /**
     * Builds the command sent by Update and shown by the preview. For keyword K, value 8, NONE and
     * DEFERRED it gives "UPDATE DATABASE MANAGER CONFIGURATION USING K 8 DEFERRED". With MANUAL
     * selected it gives "... USING K MANUAL DEFERRED".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE DATABASE MANAGER CONFIGURATION USING ");
        sb.append(keyword.getText() + " ");
        // The value is included only while the field is enabled, which is false exactly when
        // MANUAL is selected.
        if (value.getEnabled()) sb.append(value.getText() + " "); 
        if (automaticBtn.getSelection()) {
        	sb.append("AUTOMATIC ");
		}else if (manualBtn.getSelection()) {
			sb.append("MANUAL ");
		}
        if (immediateBtn.getSelection()) {
        	sb.append("IMMEDIATE");
		}else if (deferredBtn.getSelection()) {
			sb.append("DEFERRED");
		}
        return sb.toString();
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Id 11 is a custom button id and must match the case 11 branch in buttonPressed.
        this.createButton(parent, 11, NLS_Constants.LABEL_SHOW_COMMAND, true);
        this.createButton(parent, IDialogConstants.OK_ID,  NLS_Constants.BUTTON_UPDATE, true);
        this.createButton(parent, IDialogConstants.CANCEL_ID,  NLS_Constants.BUTTON_CLOSE, false);
    }
    
    @Override
    protected void buttonPressed(int buttonId) {
        switch(buttonId){
		case IDialogConstants.OK_ID: 
			Admin_CMDAction action = new Admin_CMDAction();
			action.setConnectionKey(connectionKey);
			action.setCommand(this.toString());
			// The dialog registers itself as the target, so the action's result comes back through
			// receive.
			action.setTarget(this);
			try {
				ThreadDispatcher.async(action, "Running ADMIN_CMD");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The shell is hidden rather than closed, so the dialog stays alive for receive to
			// show it again or close it.
			this.getShell().setVisible(false);
			
        	break;
        case 11: 
			// setBlockOnOpen(true) makes open() return only after the preview dialog is closed.
			SQLViewDialog dialog = new SQLViewDialog(this.getShell(), SWT.PRIMARY_MODAL | SWT.RESIZE | SWT.MODELESS | SWT.MAX);
            dialog.setTitle(NLS_Constants.LABEL_SHOW_COMMAND);
            dialog.setTextString(this.toString());
            dialog.setConnectionKey(connectionKey);
            dialog.setBlockOnOpen(true);
            dialog.setShowExplainButton(false);
            dialog.open();
        	break;
        // Cancel and any other ids fall through to the JFace default handling.
        default: super.buttonPressed(buttonId);
        }
    }

	@Override
	public void receive(ISqlAction action, Object object) {
		if (object instanceof SqlResult) {
			SqlResult result = (SqlResult)object;
			if (result.getException() != null) {
				MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Snapshot, result.getException());
				this.getShell().setVisible(true);
			}else{
				// The message is parented to the active shell, because this dialog's own shell is
				// hidden at this point.
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Normal_processed);
				if (parentComposite instanceof SnapshotObjectComposite) {
					// Re-runs the parent composite's Go action so that it reflects the changed
					// configuration.
					parentComposite.eventProcessGoButton();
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
