/*
 * Builds a DB2 z/OS GRANT or REVOKE USE OF STOGROUP statement from a storage group name, a grantee
 * and a with-grant-option check, then either runs it or shows its text. createDialogArea builds a
 * left column of labels and a right column of inputs, each input lined up with its label. Both
 * Apply and Show Statement go through buttonPressed, which calls getParam to validate the fields
 * and collect them into a map. Apply hands that map to the SqlAction given by setAction and runs
 * it asynchronously, reporting the outcome through a callback. Show Statement turns the map into
 * SQL with makeSQL and displays it. Callers must call tableStrings and setAction before the dialog
 * opens.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GrantStorageGroupDialog extends Dialog {

	private Text storageGroupNameText = null;
	private Text toText = null;

	private Button optionCheck = null;
	private Button grantCheck = null;
	private Button revokeCheck = null;
	
	private String name = null;

	private SqlAction  action  = null;

	/**
	 * Holds the dialog itself so the anonymous ISqlActionTarget in buttonPressed can reach the
	 * dialog's shell, because inside that class "this" means the target.
	 */
	private GrantStorageGroupDialog self = null;
	
	public GrantStorageGroupDialog(Shell parentShell, int style) {
		super(parentShell);
		self = this;
	}


	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		// Two columns: the label column built by createDialogLeftItem comes first, then the input
		// column from createDialogRightItem, in the order createDialogItemCompo calls them.
		GridLayout gridLayout = new GridLayout(2, false);

		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		createDialogItemCompo(composite);		
		ResourceFactory.applyThemeCompositeColor(parent);
		
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");		

		return composite;
	}

	 /**
	 * ダイアログのグループの構成
	 * 
	 * @param parent　ダイアログ領域の親コンポジット
	 */
	private void createDialogItemCompo(Composite parent) {

		/** ダイアログの左領域 */
		createDialogLeftItem(parent);
		
		/** ダイアログの右領域 */
		createDialogRightItem(parent);

	}

	 /**
	 * ダイアログの右領域
	 * 
	 * @param parent ダイアログの右領域の親コンポジット
	 */
	private void createDialogRightItem(Composite parent) {

		// Both text fields share this width hint so they line up in the right column.
		int widthHint = 177;
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 23;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(gridData);

		Composite newComposite = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout(2, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		newComposite.setLayout(gridLayout);
		
		GridData newCompositeData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		newCompositeData.verticalIndent = 8;
		newComposite.setLayoutData(newCompositeData);

		grantCheck = new Button(newComposite, SWT.RADIO);
		grantCheck.setText("GRANT");
		// GRANT starts selected. The two radio buttons share one composite, so exactly one stays
		// selected, and makeSQL and getParam test only grantCheck to tell GRANT from REVOKE.
		grantCheck.setSelection(true);
		ResourceFactory.applyFont(grantCheck, "BASE_TEXT_FONT");

		revokeCheck = new Button(newComposite, SWT.RADIO);
		revokeCheck.setText("REVOKE");
		ResourceFactory.applyFont(revokeCheck, "BASE_TEXT_FONT");

		storageGroupNameText = new Text(composite, SWT.SINGLE|SWT.BORDER);
		storageGroupNameText.setEditable(true);
		GridData storageGroupNameData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		storageGroupNameData.widthHint = widthHint;
		// Vertical indents of 25, 25 and 24 here pair each input with its label on the left, which
		// uses 10 and then 30.
		storageGroupNameData.verticalIndent = 25;
		storageGroupNameText.setLayoutData(storageGroupNameData);
		ResourceFactory.applyFont(storageGroupNameText, "BASE_TEXT_FONT");
		// The name comes from tableStrings, which must run before the dialog area is built,
		// because SWT Text.setText does not accept null.
		storageGroupNameText.setText(name);

		toText = new Text(composite, SWT.SINGLE|SWT.BORDER);
		toText.setEditable(true);
		GridData toTextData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		toTextData.widthHint = widthHint;
		toTextData.verticalIndent = 25;
		toText.setLayoutData(toTextData);
		ResourceFactory.applyFont(toText, "BASE_TEXT_FONT");

		optionCheck = new Button(composite, SWT.CHECK);
		optionCheck.setText(NLS_Constants.TEXT_Check_for_with_grant_option);
		GridData optionCheckData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		optionCheckData.verticalIndent = 24;
		optionCheck.setLayoutData(optionCheckData);
		ResourceFactory.applyFont(optionCheck, "BASE_TEXT_FONT");

	}

	 /**
	 * ダイアログの左領域コンポーネント構成
	 * 
	 * @param parent　ダイアログの左領域の親コンポジット
	 */
	private void createDialogLeftItem(Composite parent) {
		
		// The vertical gap between label rows, chosen so each label faces its input in the right
		// column.
		int indentSize = 30;

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 3;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		GridData gridData = new GridData(SWT.NONE, SWT.FILL, true, false);
		composite.setLayoutData(gridData);

		gridData = null;
		Label grantRevokeLabel = new Label(composite, SWT.NONE);
		grantRevokeLabel.setText("GRANT/REVOKE");
		
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = 10;
		grantRevokeLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(grantRevokeLabel, "BASE_HEADER_FONT");

		Label stogroupLabel = new Label(composite, SWT.NONE);
		stogroupLabel.setText("STOGROUP");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		stogroupLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(stogroupLabel, "BASE_HEADER_FONT");

		Label toFromLabel = new Label(composite, SWT.NONE);
		toFromLabel.setText("To(From)");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		toFromLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(toFromLabel, "BASE_HEADER_FONT");
		
		Label withGrantOptionLabel = new Label(composite, SWT.NONE);
		withGrantOptionLabel.setText("With Grant Option");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		withGrantOptionLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(withGrantOptionLabel, "BASE_HEADER_FONT");


	}


	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// OPEN_ID serves as the id of the Show Statement button, and buttonPressed branches on it.
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_STATEMENT, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}


	@Override
	protected void okPressed() {

		// This replaces the default, which would also close the dialog. As a result, Apply only
		// sets the return code and leaves the dialog open for more statements.
		setReturnCode(OK);
	}

	@Override
	protected void buttonPressed(int buttonId) {

		if (buttonId == IDialogConstants.OK_ID) {
			HashMap parameterMap = null;
			try {
				parameterMap = getParam();
			} catch (Exception e1) {
				// A validation failure shows the message thrown by getParam and returns before
				// super.buttonPressed, so the dialog stays open.
				MessageDialog.openError(
							self.getShell(),
							NLS_Constants.DIALOG_Information,
							e1.getMessage()
							);
				return;
			}

			action.setParameterMap(parameterMap);
			// The action calls receive once it finishes. Only an IResult produces feedback: an
			// error dialog when it carries an exception, otherwise a success message.
			action.setTarget(new ISqlActionTarget() {
				@Override
				public void receive(ISqlAction action, Object object) {
					if (object != null) {
						if (object instanceof IResult) {
							IResult result = (IResult) object;
							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog.openError(self.getShell(),
														NLS_Constants.DIALOG_Internal_Error,
														NLS_Constants.MESSAGE_Not_Normal_processing,
														e);
							} else {
								MessageDialog.openInformation(self.getShell(),
															  NLS_Constants.DIALOG_Information,
															  NLS_Constants.MESSAGE_Normal_processed);
							}
						}
					}
				}
			});
			try {
				// The action runs off the UI thread under this name. A failure to dispatch is only
				// printed, and the user gets no message.
				ThreadDispatcher.async(action, "GRANT/REVOKE StorageGroup");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else
		if (buttonId == IDialogConstants.OPEN_ID) {
			HashMap parameterMap = null;
			try {
				parameterMap = getParam();
			} catch (Exception e) {
				MessageDialog.openError(self.getShell(), 
										NLS_Constants.DIALOG_Information, 
										e.getMessage());
				return;
			}

			String sql = makeSQL(parameterMap);
			DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.RESIZE|SWT.MAX);
			dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
			dialog.setInitialSize(400, 300);
			
			// The raw text built by makeSQL passes through SQLRealigner before it is shown in the
			// modal DDLViewDialog.
			sql = SQLRealigner.realign(sql);
			dialog.setTextString(sql);
			dialog.setBlockOnOpen(true);
			dialog.open();
		}

		// Dialog's default handling routes OK to okPressed and CANCEL to cancelPressed; OPEN_ID
		// gets no further handling.
		super.buttonPressed(buttonId);
	}


	private String makeSQL(HashMap parameterMap) {

		// Example trace for GRANT, group SG1, grantee USER1 and option checked: "GRANT " + " USE
		// OF STOGROUP " + "SG1" + " TO " + "USER1" + " " + "WITH GRANT OPTION".
		StringBuffer sb = new StringBuffer();
		if (grantCheck.getSelection()) {
			sb.append("GRANT ");
		} else {
			sb.append("REVOKE ");
		}
		sb.append(" USE OF STOGROUP ");
		sb.append(parameterMap.get("__OBJECT__"));
		
		if (grantCheck.getSelection()) {
			sb.append(" TO ");
		} else {
			sb.append(" FROM ");
		}
		sb.append(parameterMap.get("__TO__"));
		sb.append(" ");
		// getParam adds __OPTION__ only for GRANT, and this check repeats that rule, so REVOKE
		// never carries the option.
		if (null != parameterMap.get("__OPTION__") && grantCheck.getSelection()) {
			sb.append(parameterMap.get("__OPTION__"));
		}


		return sb.toString();
	}

	private HashMap getParam() throws Exception{

		HashMap param = new HashMap();
		
		// The field gets focus before the throw so the user sees which input is missing. The
		// exception message becomes the text of the error dialog in buttonPressed.
		if (null == storageGroupNameText.getText() || storageGroupNameText.getText().trim().length() < 1) {
			storageGroupNameText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_Grant_1);
		}

		// The storage group name is trimmed but keeps its case, unlike the grantee below.
		param.put("__OBJECT__", storageGroupNameText.getText().trim());

		if (grantCheck.getSelection()) {
			// makeSQL reads the radio buttons directly rather than these keys. The keys are
			// carried in the map that Apply hands to the SqlAction.
			param.put("__OPERATION__", "GRANT");
			param.put("__PREP__", "TO");
		} else {
			param.put("__OPERATION__", "REVOKE");
			param.put("__PREP__", "FROM");
		}
		
		if (null == toText.getText() || toText.getText().trim().length() < 1) {
			toText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_Grant_2);
		}

		// The grantee is trimmed and upper-cased, so " user1 " becomes "USER1".
		param.put("__TO__", toText.getText().trim().toUpperCase());

		if (optionCheck.getSelection() && grantCheck.getSelection()) {
			param.put("__OPTION__", "WITH GRANT OPTION");
		}
		
		return param;
	}

	@Override
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		newShell.setText("GRANT/REVOKE STORAGE GROUP");

		// The minimum size of 360 by 240 also serves as the size used to centre the dialog over
		// its parent.
		Point thisSize = new Point(360, 240);
		newShell.setMinimumSize(thisSize);

		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Example: a parent at (100,100) sized 800x600 gives x = 100 + 400 - 180 = 320 and y = 100
		// + 300 - 120 = 280.
		int newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		int newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);

		newShell.setLocation(newLocationX, newLocationY);
	}

    /**
     * Stores the storage group name shown in the name field. It has to be called before open,
     * because createDialogRightItem reads this field.
     */
    public void tableStrings(String name) {
		this.name = name;
    }


	/**
	 * The action that Apply configures and dispatches. It must be set before Apply is pressed,
	 * because buttonPressed uses it without a null check.
	 */
	public void setAction(SqlAction action) {
		this.action = action;
	}

}
