/*
 * Dialog that builds a GRANT or REVOKE of USE privileges on a buffer pool, all buffer pools, a
 * storage group or a table space, and either previews that statement or runs a preset SqlAction
 * with the collected values. The caller must call setAction before the dialog opens, because
 * building the right-hand column reads the default grantee from the action's parameter map;
 * setParentComposite is optional and enables a refresh after success. Both buttonPressed branches
 * first call getParam, which validates the widgets and returns a parameter map. The preview branch
 * turns that map into text with makeSQL; the apply branch installs the map on the action and runs
 * it asynchronously, reporting the outcome through an ISqlActionTarget callback.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Widget fields are filled in by createDialogArea, so getParam and makeSQL can only run while the
 * dialog's controls exist.
 */
public class GrantResourceAuthDialog extends Dialog {

	private Button bufferpoolCheck = null;
	private Button allBuffCheck = null;
	private Button stogroupCheck = null;
	private Button tablespaceCheck = null;
	private Text objNameText = null;
	private Text toText = null;
	private Button optionCheck = null;
	private Button grantCheck = null;
	private Button revokeCheck = null;
	/**
	 * Must be set before open; on Apply its parameter map is replaced wholesale by the map from
	 * getParam.
	 */
	private SqlAction action = null;
	/**
	 * Holds this so the anonymous target and the error paths can reach getShell.
	 */
	private GrantResourceAuthDialog self = null;
	/**
	 * Only refreshed after success, and only when it is an ObjectBrowserComposite.
	 */
	private Composite parentComposite = null;

	public GrantResourceAuthDialog(Shell parentShell, int style) {
		super(parentShell);
		self = this;
	}

	/**
	 * Two columns with zero spacing: captions on the left, inputs on the right. Rows line up only
	 * through matching vertical indents in each column, so changing one indent shifts that row out
	 * of line with its caption.
	 */
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		// For AutoLayout Use of GridLayout
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		createDialogItemCompo(composite);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return composite;

	}

	private void createDialogItemCompo(Composite parent) {
		createDialogLeftItem(parent);
		createDialogRightItem(parent);

	}

	/**
	 * Rows from top to bottom: grant/revoke radios, resource radios, name field with delimiter
	 * hint, grantee field, grant option check box. The indents 13, 14, 22, 24 and 25 are tuned
	 * against the left column's indents of 15 and then 30.
	 */
	private void createDialogRightItem(Composite parent) {
		int width = 120;

		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		GridData compoData = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(compoData);

		Composite composite2 = new Composite(composite, SWT.NONE);

		gridLayout = new GridLayout(2, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite2.setLayout(gridLayout);

		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.verticalIndent = 13;
		composite2.setLayoutData(gridData);

		// Grant and revoke share composite2, so SWT treats them as one radio group, separate from
		// the resource radios in group1; GRANT starts selected.
		grantCheck = new Button(composite2, SWT.RADIO);
		grantCheck.setText("GRANT");
		grantCheck.setSelection(true);
		ResourceFactory.applyFont(grantCheck, "BASE_TEXT_FONT");

		revokeCheck = new Button(composite2, SWT.RADIO);
		revokeCheck.setText("REVOKE");
		ResourceFactory.applyFont(revokeCheck, "BASE_TEXT_FONT");

		// Attached only to the ALL BUFFERPOOLS radio. SWT sends a selection event to a radio both
		// when it becomes selected and when it loses selection, so choosing any other resource
		// fires this listener again and re-enables the name field.
		CheckBoxListener listener = new CheckBoxListener();

		Group group1 = new Group(composite, SWT.NONE);

		gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		group1.setLayout(gridLayout);

		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.verticalIndent = 14;
		group1.setLayoutData(gridData);

		// BUFFERPOOL starts selected, so the name field starts enabled.
		bufferpoolCheck = new Button(group1, SWT.RADIO);
		bufferpoolCheck.setText("BUFFERPOOL");
		bufferpoolCheck.setSelection(true);
		ResourceFactory.applyFont(bufferpoolCheck, "BASE_TEXT_FONT");

		allBuffCheck = new Button(group1, SWT.RADIO);
		allBuffCheck.setText("ALL BUFFERPOOLS");

		gridData = new GridData();
		gridData.horizontalIndent = 10;
		allBuffCheck.setLayoutData(gridData);
		allBuffCheck.addSelectionListener(listener);
		ResourceFactory.applyFont(allBuffCheck, "BASE_TEXT_FONT");

		stogroupCheck = new Button(group1, SWT.RADIO);
		stogroupCheck.setText("STOGROUP");

		gridData = new GridData();
		gridData.horizontalIndent = 10;
		stogroupCheck.setLayoutData(gridData);
		ResourceFactory.applyFont(stogroupCheck, "BASE_TEXT_FONT");

		tablespaceCheck = new Button(group1, SWT.RADIO);
		tablespaceCheck.setText("TABLESPACE");

		gridData = new GridData();
		gridData.horizontalIndent = 10;
		tablespaceCheck.setLayoutData(gridData);
		ResourceFactory.applyFont(tablespaceCheck, "BASE_TEXT_FONT");

		Composite composite3 = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite3.setLayout(gridLayout);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.verticalIndent = 22;

		composite3.setLayoutData(gridData);

		objNameText = new Text(composite3, SWT.BORDER | SWT.SINGLE);
		objNameText.setEditable(true);

		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// 120 * 2 + 36 gives a width hint of 276 pixels.
		gridData.widthHint = width * 2 + 36;
		gridData.verticalIndent = 0;
		objNameText.setLayoutData(gridData);
		ResourceFactory.applyFont(objNameText, "BASE_TEXT_FONT");

		Label label = new Label(composite3, SWT.NONE);
		// Hint for separating several names with commas; getParam only trims and uppercases the
		// text, so the commas reach the statement unchanged.
		label.setText("(" + NLS_Constants.LABEL_Delimiter + " : ,)");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = 2;
		gridData.horizontalIndent = 5;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		toText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		toText.setEditable(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.widthHint = width;
		gridData.verticalIndent = 24;
		toText.setLayoutData(gridData);

		// Reads the default grantee, which is why setAction must come before open; the value is
		// cast to String.
		toText.setText((String) action.getParameterMap().get("__GRANTEE__"));

		ResourceFactory.applyFont(toText, "BASE_TEXT_FONT");

		optionCheck = new Button(composite, SWT.CHECK);
		optionCheck.setText(NLS_Constants.TEXT_Check_for_with_grant_option);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.verticalIndent = 25;
		optionCheck.setLayoutData(gridData);
		ResourceFactory.applyFont(optionCheck, "BASE_TEXT_FONT");

	}

	/**
	 * Five right-aligned header captions. The first is indented 15 and the rest 30, matching the
	 * right column's rows.
	 */
	private void createDialogLeftItem(Composite parent) {
		int indentSize = 30;
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		GridData variableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(variableData);

		Label label = null;
		GridData gridData = null;

		label = new Label(composite, SWT.NONE);
		label.setText("GRANT/REVOKE");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize / 2;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		label = new Label(composite, SWT.NONE);
		label.setText("OBJECT");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		label = new Label(composite, SWT.NONE);
		label.setText("NAME");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		label = new Label(composite, SWT.NONE);
		label.setText("To(From)");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		label = new Label(composite, SWT.NONE);
		label.setText("With Grant Option");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

	}

	/**
	 * OPEN_ID previews the statement, OK_ID applies it and CANCEL_ID closes the dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.OPEN_ID,
				NLS_Constants.LABEL_SHOW_STATEMENT, true);

		createButton(parent, IDialogConstants.OK_ID,
				NLS_Constants.BUTTON_Apply, true);

		createButton(parent, IDialogConstants.CANCEL_ID,
				NLS_Constants.BUTTON_CLOSE, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Only sets the return code and does not close, so the dialog stays open after Apply and the
	 * user can run more statements.
	 */
	protected void okPressed() {
		int rc = IDialogConstants.OK_ID;
		setReturnCode(rc);
	}

	/**
	 * On a validation error each branch returns early and skips super.buttonPressed. Otherwise
	 * super routes OK_ID to the overridden okPressed and CANCEL_ID to cancelPressed, which closes
	 * the dialog.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {

			HashMap param = null;
			try {
				param = getParam();
			} catch (Exception e1) {
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e1.getMessage());
				return;
			}

			// After this call the map holds __TO__, __OPERATION__, __PREP__ and __OBJECT__, plus
			// __OBJECT_NAMES__ unless all buffer pools was chosen and __OPTION__ for a grant with
			// the option ticked; the original __GRANTEE__ entry is gone.
			action.setParameterMap(param);

			// Results that are not an IResult are ignored. An exception result opens an error
			// dialog; any other result opens a success message and then reruns the object
			// browser's Go action.
			action.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction action, Object get) {
					if (!(get instanceof IResult)) {
						return;
					} else {
						IResult result = (IResult) get;
						if (result.isException()) {
							Exception ex = result.getException();
							MessageDialog.openError(self.getShell(),
									NLS_Constants.DIALOG_Internal_Error,
									NLS_Constants.MESSAGE_Not_Normal_processing, ex);
						} else {
							MessageDialog.openInformation(self.getShell(),
									NLS_Constants.DIALOG_Information,
									NLS_Constants.MESSAGE_Normal_processed);
							if (parentComposite instanceof ObjectBrowserComposite) {
								((ObjectBrowserComposite) parentComposite).eventProcessGoButton();
							}
						}
					}

				}
			});
			try{
				// Runs the action off the UI thread; if dispatching itself fails, the exception is
				// only printed and the user sees nothing.
				ThreadDispatcher.async(action, "Grant/Revoke ResourceAuth");
			}catch(Exception e){
				e.printStackTrace();
			}

		} else if (buttonId == IDialogConstants.OPEN_ID) {

			HashMap param = null;
			try {
				param = getParam();
			} catch (Exception e2) {
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e2
						.getMessage());
				return;
			}
			// The preview is built here from the same map, not by the action, and is reformatted
			// by SQLRealigner before display.
			String value = makeSQL(param);

			DDLViewDialog dialog = new DDLViewDialog(self.getShell(), (SWT.MAX | SWT.RESIZE));
			dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
			dialog.setInitialSize(400, 300);
			value = SQLRealigner.realign(value);
			dialog.setTextString(value);
			dialog.setBlockOnOpen(true);
			dialog.open();

		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Example: GRANT, BUFFERPOOL, names "bp0,bp1", grantee "user1" and option ticked give "GRANT
	 * USE OF BUFFERPOOL BP0,BP1 TO USER1 WITH GRANT OPTION". With ALL BUFFERPOOLS the names are
	 * skipped, leaving a double space before TO.
	 */
	private String makeSQL(HashMap param) {
		StringBuffer buf = new StringBuffer();
		if (grantCheck.getSelection()) {
			buf.append("GRANT USE OF ");
		} else {
			buf.append("REVOKE USE OF ");
		}
		buf.append(param.get("__OBJECT__"));
		buf.append(" ");
		// The guard matches getParam, which stores no names for ALL BUFFERPOOLS; without it the
		// text "null" would be appended.
		if (!allBuffCheck.getSelection()) {
			buf.append(param.get("__OBJECT_NAMES__"));
		}
		if (grantCheck.getSelection()) {
			buf.append(" TO ");
		} else {
			buf.append(" FROM ");
		}

		buf.append(param.get("__TO__"));
		buf.append(" ");
		// getParam already sets __OPTION__ only for a grant; the repeated grant check keeps revoke
		// text free of the option even if the map came from elsewhere.
		if (param.get("__OPTION__") != null && grantCheck.getSelection()) {
			buf.append(param.get("__OPTION__"));
		}

		return buf.toString();
	}

	/**
	 * Checks the name field first (unless all buffer pools was chosen) and the grantee second; the
	 * first failure focuses that field and throws a localized message, which the caller shows.
	 * Text that is only whitespace counts as empty, and stored values are trimmed and uppercased.
	 */
	private HashMap getParam() throws Exception {
		HashMap result = new HashMap();
		if (!allBuffCheck.getSelection()) {
			if (objNameText.getText() == null || objNameText.getText().trim().length() < 1) {
				objNameText.setFocus();
				throw new Exception(
						NLS_Constants.EXCEPTION_GrantResourceAuthDialog_0);
			}
			result.put("__OBJECT_NAMES__", objNameText.getText().trim().toUpperCase());
		}
		if (toText.getText() == null || toText.getText().trim().length() < 1) {
			toText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_Grant_2);
		}

		result.put("__TO__", toText.getText().trim().toUpperCase());

		if (grantCheck.getSelection()) {
			result.put("__OPERATION__", "GRANT");
			result.put("__PREP__", "TO");
		} else {
			result.put("__OPERATION__", "REVOKE");
			result.put("__PREP__", "FROM");
		}
		// The first selected radio wins; TABLESPACE is the fallback when none of the first three
		// is selected.
		if (bufferpoolCheck.getSelection()) {
			result.put("__OBJECT__", "BUFFERPOOL");
		} else if (allBuffCheck.getSelection()) {
			result.put("__OBJECT__", "ALL BUFFERPOOLS");
		} else if (stogroupCheck.getSelection()) {
			result.put("__OBJECT__", "STOGROUP");
		} else {
			result.put("__OBJECT__", "TABLESPACE");
		}

		if (optionCheck.getSelection() && grantCheck.getSelection()) {
			result.put("__OPTION__", "WITH GRANT OPTION");
		}

		return result;
	}

	/**
	 * Centers using the 550x300 minimum, not the final size. For example, a parent at (100,100)
	 * sized 1000x800 gives x = 100 + 500 - 275 = 325 and y = 100 + 400 - 150 = 350.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText("GRANT/REVOKE RESOURCE AUTH");

		Point thisSize = new Point(550, 300);

		newShell.setMinimumSize(thisSize);

		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();

		int newLocationX = 0;
		newLocationX = parentPoint.x + ((parentSize.x) / 2 - thisSize.x / 2);

		int newLocationY = 0;
		newLocationY = parentPoint.y + ((parentSize.y) / 2 - thisSize.y / 2);

		// Center the dialog over its parent shell
		newShell.setLocation(newLocationX, newLocationY);

	}

	public void setAction(SqlAction action) {
		this.action = action;
	}

	public void setParentComposite(Composite parentComposite) {
		this.parentComposite = parentComposite;
	}

	/**
	 * Disables the name field while ALL BUFFERPOOLS is selected, since that statement takes no
	 * names.
	 */
	private class CheckBoxListener extends SelectionAdapter {

		public CheckBoxListener() {
		}

		public void widgetSelected(SelectionEvent e) {

			Object source = e.getSource();

			if (source instanceof Button) {

				Button button = (Button) source;

				// True when the ALL BUFFERPOOLS radio was just chosen; false when it has just lost
				// selection to another resource radio.
				if (button.getSelection()) {
					// selected
					objNameText.setEnabled(false);
					objNameText.setEditable(false);
				} else {
					// unselected
					objNameText.setEnabled(true);
					objNameText.setEditable(true);
				}

			}
		}
	}

}
