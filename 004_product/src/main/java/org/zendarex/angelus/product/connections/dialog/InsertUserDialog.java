/*
 * Collects new user IDs typed one per line in an upper-casing text box and checks them when the
 * register button is pressed. buttonPressed calls checkDuplUID, which parses the text through
 * getInputUserList into userList and compares it with the list given to setAllUserList. An
 * existing ID or an empty list keeps the dialog open with an error; otherwise a confirmation
 * listing the IDs decides whether the dialog closes. setAllUserList must be called before the
 * register button is used, and getUserList is read after the dialog returns.
 */
package org.zendarex.angelus.product.connections.dialog;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InsertUserDialog extends Dialog {
	private Text textField = null;
	
	/**
	 * Existing IDs supplied by the caller; checkDuplUID calls contains on it, so it must be set
	 * before OK is pressed.
	 */
	private List<String> allUserList = null;
	/**
	 * Null until OK is first pressed; after that it holds the IDs parsed on the latest OK press,
	 * and Cancel does not clear it.
	 */
	private List<String> userList = null;
	
	protected InsertUserDialog(Shell parentShell) {
		super(parentShell);
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				NLS_Constants.LABEL_REGISTER, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				NLS_Constants.LABEL_CANCEL, false);
	}

	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
		case IDialogConstants.OK_ID : {
			// Parsing happens inside this call, so userList below always reflects the text as of
			// this press.
			List<String> duplUIDList = checkDuplUID();
			if(duplUIDList.size() > 0) {
				StringBuffer sb = new StringBuffer();
				String duplUID = duplUIDList.get(0);
				// Selects the first occurrence of the first duplicate so the user sees which ID to
				// remove; when several IDs are duplicates only the first is highlighted.
				int startIdx = textField.getText().indexOf(duplUID);
				int endIdx = startIdx + duplUID.length();
				
				textField.setSelection(startIdx, endIdx);
				sb.append(NLS_Constants.MESSAGE_Duplicate_USER_ID).append("\n");
				
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, sb.toString());
				
				// break skips super.buttonPressed, so the dialog stays open for editing.
				break;
			}
			
			if(userList.size() == 0) {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error,
						NLS_Constants.MESSAGE_Not_Valid_USER_ID);
				
				break;
			}
			
			// On confirmation the case block ends without a break and falls through to default,
			// where super.buttonPressed closes the dialog as OK; declining breaks and keeps it
			// open.
			if(!MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm
					, new StringBuilder().append(userList.size()).append(NLS_Constants.MESSAGE_Inserted_User).toString()
					, userListStr(userList))) {
				break;
			}
		}
		default :
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * Builds the confirmation detail text numbered from 1: for A and B it gives "User List : "
	 * followed by "\n\t1. A" and "\n\t2. B".
	 */
	private String userListStr(List<String> userList) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("User List : "); 
		for(int i=0; i<userList.size(); i++) {
			sb.append(new StringBuilder("\n\t").append(i+1).append(". ").append(userList.get(i)).toString());
		}
		
		return sb.toString();
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.DIALOG_Insert_User_Dialog);
		Point thisSize = new Point(305, 300);
		newShell.setMinimumSize(thisSize); 
		
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		int newLocationX, newLocationY;
		
		// Centers the 305x300 minimum size over the parent: a parent at (100, 50) sized 800x600
		// gives x = 100 + (400 - 152) = 348 and y = 50 + (300 - 150) = 200.
		newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);
		
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// ID label
		{
			Label label = new Label(composite, SWT.NONE);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText(new StringBuilder().append(NLS_Constants.TEXT_UserID).append(" : ").toString());
		}
		
		// ID textField
		{
			this.textField = new Text(composite, SWT.BORDER | SWT.MULTI);
			ResourceFactory.applyFont(this.textField, "BASE_TEXT_FONT");
			this.textField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.textField.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					// Upper-cases every typed or pasted insertion before it reaches the field, so
					// the IDs compared and returned are upper case.
					e.text = e.text.toUpperCase();
				}
			});
			this.textField.setToolTipText(NLS_Constants.TEXT_UserIDDesc);
		}
		
		// Tip
		Group tipGroup = new Group(composite, SWT.NONE);
		ResourceFactory.applyFont(tipGroup, "BASE_TEXT_FONT");
		tipGroup.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		tipGroup.setLayoutData(gridData);
		tipGroup.setText(NLS_Constants.GROUP_Tip);
		{
			// Tip1
			{
				Label label = new Label(tipGroup, SWT.NONE);
				ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
				label.setText(new StringBuilder().append(NLS_Constants.TEXT_UserIDDesc1).append("\n\n").toString());
			}
			
			// Tip2
			{
				Label label = new Label(tipGroup, SWT.NONE); 
				ResourceFactory.applyFont(label, "BASE_TEXT_FONT"); 
				label.setText(NLS_Constants.TEXT_UserIDDesc2);
			}
		}
		
		return composite;
	}

    /**
     * Reads the entered users and returns those that already exist.
     */
    private List<String> checkDuplUID() {
		List<String> result = new ArrayList<String>();
		
		this.userList = getInputUserList();
		
		// Matching uses List.contains, so an input counts as a duplicate only when it equals an
		// allUserList entry exactly; result keeps input order.
		for(int inputIdx=0; inputIdx<this.userList.size(); inputIdx++) {
			String inputUser = this.userList.get(inputIdx);
			
			if(this.allUserList.contains(inputUser)) {
				result.add(inputUser);
			}
		}
		
		return result;
	}

	/**
	 * @param allUserList the allUserList to set
	 */
	public void setAllUserList(List<String> allUserList) {
		this.allUserList = allUserList;
	}

	/**
	 * Splits the entered text into distinct, non-empty lines.
	 */
	private List<String> getInputUserList() {
		List<String> result = new ArrayList<String>();
		// Trimming first drops leading and trailing blank lines; CRLF is then reduced to LF so a
		// single split handles both line endings.
		String inputText = this.textField.getText().trim();
		inputText = inputText.replace("\r\n", "\n");
		
		String[] splitTextArr = inputText.split("\n");
		for(int i=0; i<splitTextArr.length; i++) {
			String user = splitTextArr[i].trim();
			
			// Blank lines and repeated IDs are dropped, keeping first-seen order: "AB\r\n\r\n CD
			// \r\nAB" yields [AB, CD].
			if(user.length() > 0 && !result.contains(user)) {
				result.add(user);
			}
		}
		
		return result;
	}

	/**
	 * @return the userList
	 */
	public List<String> getUserList() {
		return userList;
	}

}
