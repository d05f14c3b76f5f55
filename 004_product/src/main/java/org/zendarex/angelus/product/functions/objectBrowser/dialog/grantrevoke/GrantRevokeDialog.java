/*
 * Shows a dialog for building a GRANT or REVOKE of database-level privileges, then either previews
 * the statement or runs it through a supplied SqlAction. Header labels in the left column are
 * lined up with input controls in the right column only through matching vertical indents. Both
 * the Show SQL and OK buttons first validate the inputs through collectParameters, which yields a
 * keyed parameter map. Show SQL turns that map into statement text with buildSql; OK hands the map
 * to the SqlAction and dispatches it asynchronously, and results are reported in message boxes
 * while the dialog stays open. setDatabase and setSqlAction need to be called before the dialog is
 * opened and used.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GrantRevokeDialog extends Dialog {

	/**
	 * One checkbox per privilege; the length of 15 set in the constructor drives the creation
	 * loop, so the privilege name array must have at least as many entries.
	 */
	private Button[] privilegeButtons = null;
	private Text databaseText = null;

	private Text toText = null;

	private Button withGrantOptionButton = null;

	private Button grantButton = null;

	private Button revokeButton = null;

	private String database = null;

	private SqlAction sqlAction = null;

	/**
	 * Self-reference used to reach the shell from the anonymous result target, and from
	 * buttonPressed where a local variable named dialog hides this field.
	 */
	private GrantRevokeDialog dialog = null;

	public GrantRevokeDialog(Shell parentShell, int modality) {
		super(parentShell);

		dialog = this;

		privilegeButtons = new Button[15];
	}

	/**
	 * Two columns with zero margins and spacing: labels on the left, inputs on the right, so only
	 * the per-control indents decide vertical alignment.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout compositeLayout = new GridLayout(2, false);
		compositeLayout.horizontalSpacing = 0;
		compositeLayout.verticalSpacing = 0;
		compositeLayout.marginTop = 0;
		compositeLayout.marginBottom = 0;
		compositeLayout.marginLeft = 0;
		compositeLayout.marginRight = 0;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);

		createControls(composite);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		return composite;
	}

	private void createControls(Composite parent) {

		createHeaderLabels(parent);
		createInputFields(parent);
	}

	private void createInputFields(Composite parent) {

		// Shared width hint for the database and grantee text fields.
		int inputSize = 120;

		Composite inputComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		inputComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		inputComposite.setLayoutData(gridData);

		Composite buttonComposite = new Composite(inputComposite, SWT.NONE);
		GridLayout gl2 = new GridLayout(2, true);
		gl2.horizontalSpacing = 0;
		gl2.verticalSpacing = 0;
		gl2.marginTop = 0;
		gl2.marginBottom = 0;
		gl2.marginLeft = 0;
		gl2.marginRight = 0;
		gl2.marginHeight = 0;
		gl2.marginWidth = 0;
		buttonComposite.setLayout(gl2);
		GridData gridData2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// These indents (13, 25, 24, 25, 20) pair with the label indents in createHeaderLabels;
		// changing a control's height or indent on one side needs a matching change on the other.
		gridData2.verticalIndent = 13;
		buttonComposite.setLayoutData(gridData2);

		grantButton = new Button(buttonComposite, SWT.RADIO);
		grantButton.setText("GRANT");
		// GRANT is preselected, so validation and SQL building start in grant mode.
		grantButton.setSelection(true);
		ResourceFactory.applyFont(grantButton, "BASE_TEXT_FONT");
		revokeButton = new Button(buttonComposite, SWT.RADIO);
		revokeButton.setText("REVOKE");
		ResourceFactory.applyFont(revokeButton, "BASE_TEXT_FONT");

		databaseText = new Text(inputComposite, SWT.BORDER | SWT.SINGLE);
		databaseText.setEditable(true);
		GridData gridData4 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData4.widthHint = inputSize;
		gridData4.verticalIndent = 25;
		databaseText.setLayoutData(gridData4);
		ResourceFactory.applyFont(databaseText, "BASE_TEXT_FONT");
		// Fills the field from the value given to setDatabase, so that setter has to run before
		// the dialog area is created.
		databaseText.setText(database);

		toText = new Text(inputComposite, SWT.BORDER | SWT.SINGLE);
		toText.setEditable(true);
		GridData gridData5 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData5.widthHint = inputSize;
		gridData5.verticalIndent = 24;
		toText.setLayoutData(gridData5);
		ResourceFactory.applyFont(toText, "BASE_TEXT_FONT");

		createPrivilegeGroup(inputComposite);

		withGrantOptionButton = new Button(inputComposite, SWT.CHECK);
		withGrantOptionButton.setText(Messages2.grantOptionText);
		GridData gridData8 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData8.verticalIndent = 20;
		withGrantOptionButton.setLayoutData(gridData8);
		ResourceFactory.applyFont(withGrantOptionButton, "BASE_TEXT_FONT");
	}

	private void createPrivilegeGroup(Composite parent) {
		String[] privileges = new String[] { "DBADM", "CREATETAB", "DROP", "RECOVERDB", "STARTDB", "DBCTRL", "CREATETS",
				"IMAGCOPY", "REORG", "STATS", "DBMAINT", "DISPLAYDB", "LOAD", "REPAIR", "STOPDB" };

		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.privilegesGroupText);
		GridData gridData6 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData6.verticalIndent = 25;
		group.setLayoutData(gridData6);
		// Four equal columns: the 15 checkboxes fill three full rows plus a fourth row of three.
		group.setLayout(new GridLayout(4, true));

		for (int i = 0; i < privilegeButtons.length; i++) {
			privilegeButtons[i] = new Button(group, SWT.CHECK);
			privilegeButtons[i].setText(privileges[i]);
			ResourceFactory.applyFont(privilegeButtons[i], "BASE_TEXT_FONT");
		}
	}

	private void createHeaderLabels(Composite parent) {

		int vIndent = 30;

		Composite headerComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		headerComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		headerComposite.setLayoutData(gridData);

		Label mainHeader = null;
		Label label = null;
		mainHeader = new Label(headerComposite, SWT.NONE);
		mainHeader.setText("GRANT/REVOKE");
		GridData gridData2 = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData2.verticalIndent = vIndent / 2;
		mainHeader.setLayoutData(gridData2);
		ResourceFactory.applyFont(mainHeader, "BASE_HEADER_FONT");

		label = new Label(headerComposite, SWT.NONE);
		label.setText("Database");
		GridData gridData3 = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData3.verticalIndent = vIndent;
		label.setLayoutData(gridData3);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		label = new Label(headerComposite, SWT.NONE);
		label.setText("To(From)");
		GridData gridData4 = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData4.verticalIndent = vIndent;
		label.setLayoutData(gridData4);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		label = new Label(headerComposite, SWT.NONE);
		label.setText("Privileges");
		GridData gridData5 = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData5.verticalIndent = vIndent;
		label.setLayoutData(gridData5);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");

		label = new Label(headerComposite, SWT.NONE);
		label.setText("With Grant Option");
		GridData gridData6 = new GridData(SWT.END, SWT.CENTER, true, false);
		// The extra 82 pushes this label below the privilege group so it lines up with the
		// checkbox placed after the group.
		gridData6.verticalIndent = vIndent + 82;
		label.setLayoutData(gridData6);
		ResourceFactory.applyFont(label, "BASE_HEADER_FONT");
	}

	protected void createButtonsForButtonBar(Composite parent) {

		// OPEN_ID is reused as the id of the Show SQL button, and buttonPressed branches on it.
		createButton(parent, IDialogConstants.OPEN_ID, Messages2.showSqlText, true);
		createButton(parent, IDialogConstants.OK_ID, Messages2.okText, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelText, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	// Only sets the return code, so the dialog stays open after executing
	protected void okPressed() {
		setReturnCode(IDialogConstants.OK_ID);
	}

	/**
	 * On a validation failure the error is shown and the method returns before
	 * super.buttonPressed, so nothing else happens. Otherwise super.buttonPressed runs; for OK it
	 * reaches the okPressed override, which keeps the dialog open, and Cancel closes it as usual.
	 */
	protected void buttonPressed(int buttonId) {
		HashMap persistentMap = null;
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				persistentMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialog.getShell(), Messages2.informationTitle, e.getMessage());
				return;
			}

			// The action receives __DATABASE__, __TO__, __OPERATION__, __PREP__, __GRANT_ITEMS__
			// and, for a grant with the option ticked, __OPTION__; setSqlAction has to have been
			// called first.
			sqlAction.setParameterMap(persistentMap);
			sqlAction.setTarget(new ISqlActionTarget() {

				// Only IResult values produce a message; any other object, or null, is ignored.
				public void receive(ISqlAction action, Object readed) {
					if (readed != null && readed instanceof IResult) {
						IResult result = (IResult) readed;
						if (result.isException()) {
							Exception e = result.getException();
							MessageDialog.openError(dialog.getShell(), Messages2.errorTitle,
									Messages2.executionFailedMessage, e);
						} else {
							MessageDialog.openInformation(dialog.getShell(), Messages2.informationTitle,
									Messages2.executionSucceededMessage);
						}
					}
				}
			});
			try {
				// Failures to dispatch are only printed, and the user sees no message for them.
				ThreadDispatcher.async(sqlAction, "Grant/Revoke Database");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (buttonId == IDialogConstants.OPEN_ID) {
			HashMap pMap = null;
			try {
				pMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialog.getShell(), Messages2.informationTitle, e.getMessage());
				return;
			}

			String sql = buildSql(pMap);
			// This local shadows the dialog field, which is why the parent shell is taken from
			// this.dialog.
			DdlSaveDialog dialog = new DdlSaveDialog(this.dialog.getShell(), SWT.MAX | SWT.RESIZE);
			dialog.setDialogTitle(Messages2.showSqlText);
			dialog.setDialogSize(400, 300);
			dialog.setDdl(SQLRealigner.realign(sql));
			dialog.setBlockOnOpen(true);
			dialog.open();
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Reads the mode from the radio button rather than from the map. For example, GRANT with DBADM
	 * and DROP on DB1 to USER1 with the option gives "GRANT DBADM,DROP ON DATABASE DB1 TO USER1
	 * WITH GRANT OPTION". A space always follows the grantee, so without the option the text ends
	 * in a space.
	 */
	private String buildSql(HashMap pMap) {
		StringBuffer sb = new StringBuffer();
		if (grantButton.getSelection())
			sb.append("GRANT ");
		else
			sb.append("REVOKE ");
		sb.append(pMap.get("__GRANT_ITEMS__"));
		sb.append(" ON DATABASE ");
		sb.append(pMap.get("__DATABASE__"));
		if (grantButton.getSelection())
			sb.append(" TO ");
		else
			sb.append(" FROM ");
		sb.append(pMap.get("__TO__"));
		sb.append(" ");
		// The option is appended only in GRANT mode, even if the map holds it.
		if (pMap.get("__OPTION__") != null && grantButton.getSelection())
			sb.append(pMap.get("__OPTION__"));
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private HashMap collectParameters() throws Exception {
		HashMap map = new HashMap();
		if (databaseText.getText() == null || databaseText.getText().trim().length() < 1) {
			databaseText.setFocus();
			throw new Exception(Messages2.missingDatabaseMessage);
		}
		map.put("__DATABASE__", databaseText.getText().trim());
		if (toText.getText() == null || toText.getText().trim().length() < 1) {
			toText.setFocus();
			throw new Exception(Messages2.missingGranteeMessage);
		}

		map.put("__TO__", toText.getText().trim().toUpperCase());
		if (grantButton.getSelection()) {
			map.put("__OPERATION__", "GRANT");
			map.put("__PREP__", "TO");
		} else {
			map.put("__OPERATION__", "REVOKE");
			map.put("__PREP__", "FROM");
		}

		StringBuffer privilegeBuffer = new StringBuffer();
		// Set to true once any checkbox is found selected; if it stays false, no privilege was
		// chosen and an exception is thrown.
		boolean error = false;
		for (int i = 0; i < privilegeButtons.length; i++) {
			if (privilegeButtons[i].getSelection()) {
				StringBuilder sb = new StringBuilder(privilegeButtons[i].getText().toUpperCase());
				sb.append(",");
				privilegeBuffer.append(sb.toString());
				error = true;
			}
		}
		if (!error)
			throw new Exception(Messages2.noPrivilegeSelectedMessage);
		// Each selected name is followed by a comma, so the last character is cut off; for
		// example, "DBADM,STATS," becomes "DBADM,STATS". This relies on the earlier check that at
		// least one entry exists.
		map.put("__GRANT_ITEMS__", privilegeBuffer.substring(0, privilegeBuffer.length() - 1).toString());
		// WITH GRANT OPTION only applies to grants, so it is left out for REVOKE even when the box
		// is ticked.
		if (withGrantOptionButton.getSelection() && grantButton.getSelection())
			map.put("__OPTION__", "WITH GRANT OPTION");
		return map;
	}

	/**
	 * Centres a 500x370 window over the parent, which is also the minimum size. For a parent at
	 * (100,50) sized 1000x800, x = 100 + 500 - 250 = 350 and y = 50 + 400 - 185 = 265.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("GRANT/REVOKE DATABASE");
		Point initSize = new Point(500, 370);
		shell.setMinimumSize(initSize);
		Point p = shell.getParent().getLocation();
		Point ps = shell.getParent().getSize();
		shell.setLocation(p.x + ((ps.x / 2) - (initSize.x / 2)), p.y + (ps.y / 2) - (initSize.y / 2));
	}

	/**
	 * Must be called before open, because createInputFields copies this value into the database
	 * field.
	 */
	public void setDatabase(String database) {
		this.database = database;
	}

	/**
	 * Must be called before OK is pressed, because buttonPressed sets parameters and a target on
	 * this action and dispatches it.
	 */
	public void setSqlAction(SqlAction sqlAction) {
		this.sqlAction = sqlAction;
	}

}
