/*
 * Shows a modal JFace dialog that builds a GRANT or REVOKE USE OF TABLESPACE statement from a
 * tablespace name, a grantee and an optional grant option. It either previews the statement or
 * hands it to a SqlAction. Callers must supply the prefilled object name and the SqlAction before
 * the dialog opens. The dialog area pairs a right-aligned label column with an input column. Show
 * SQL and OK both run collectParameters first, which validates the fields into a keyed map. Show
 * SQL turns that map into text with buildSqlStatement, while OK gives the map to the action,
 * dispatches it asynchronously and reports the outcome in a message box.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TablespaceGrantDialog extends Dialog {

	private Text objectText = null;
	private Text toText = null;

	private Button withGrantOptionButton = null;
	private Button grantButton = null;

	private Button revokeButton = null;

	/**
	 * Written into the object field when the dialog area is built, so it must be non-null by then,
	 * because SWT's Text.setText rejects null.
	 */
	private String objectName = null;
	/**
	 * On OK this receives the collected parameter map and a result target, so it must be set
	 * before OK is pressed.
	 */
	private SqlAction sqlAction = null;

	/**
	 * Used inside the anonymous result target and the error paths to reach this dialog's shell.
	 */
	private TablespaceGrantDialog self = null;

	public TablespaceGrantDialog(Shell parentShell, int style) {
		super(parentShell);
		this.self = this;
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// The header labels fill the first column and the inputs the second. Spacing is zero, so
		// row alignment rests on the vertical indents set on each widget.
		GridLayout layout = new GridLayout(2, false);

		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		container.setLayout(layout);

		// The header is created first so its labels take the left grid cell and the inputs the
		// right one.
		buildContent(container);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return container;
	}

	private void buildContent(Composite parent) {
		createHeaderSection(parent);
		createInputSection(parent);
	}

	private void createInputSection(Composite parent) {
		// Shared width hint for both text fields.
		int width = 177;

		Composite inputComposit = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(1, true);

		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 10;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		inputComposit.setLayout(layout);
		inputComposit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Composite grantRevokeComposite = new Composite(inputComposit, SWT.NONE);

		GridLayout subLayout = new GridLayout(2, true);

		subLayout.horizontalSpacing = 0;
		subLayout.verticalSpacing = 0;
		subLayout.marginTop = 0;
		subLayout.marginBottom = 0;
		subLayout.marginLeft = 0;
		subLayout.marginRight = 0;
		subLayout.marginHeight = 0;
		subLayout.marginWidth = 0;

		grantRevokeComposite.setLayout(subLayout);

		GridData grantRevokeLayout = new GridData(GridData.BEGINNING, SWT.CENTER, false, true);
		// This 8, followed by the indents of 25, 25 and 24 below, is set against the header's
		// indents of 10 and 30 so each input row sits beside its label.
		grantRevokeLayout.verticalIndent = 8;
		grantRevokeComposite.setLayoutData(grantRevokeLayout);

		grantButton = new Button(grantRevokeComposite, SWT.RADIO);
		grantButton.setText("GRANT");
		// GRANT starts selected. Both radios share one parent, so SWT keeps exactly one of them
		// selected, and everywhere below, not-GRANT is treated as REVOKE.
		grantButton.setSelection(true);
		ResourceFactory.applyFont(grantButton, "BASE_TEXT_FONT");

		revokeButton = new Button(grantRevokeComposite, SWT.RADIO);
		revokeButton.setText("REVOKE");
		ResourceFactory.applyFont(revokeButton, "BASE_TEXT_FONT");

		objectText = new Text(inputComposit, SWT.SINGLE | SWT.BORDER);
		objectText.setEditable(true);

		GridData objectLayout = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
		objectLayout.widthHint = width;
		objectLayout.verticalIndent = 25;
		objectText.setLayoutData(objectLayout);
		ResourceFactory.applyFont(objectText, "BASE_TEXT_FONT");
		objectText.setText(objectName);

		toText = new Text(inputComposit, SWT.SINGLE | SWT.BORDER);
		toText.setEditable(true);

		GridData grantToLayout = new GridData(GridData.BEGINNING, SWT.CENTER, false, true);
		grantToLayout.widthHint = width;
		grantToLayout.verticalIndent = 25;
		toText.setLayoutData(grantToLayout);
		ResourceFactory.applyFont(toText, "BASE_TEXT_FONT");

		// Its state is only honoured together with GRANT; collectParameters and buildSqlStatement
		// both ignore it under REVOKE.
		withGrantOptionButton = new Button(inputComposit, SWT.CHECK);
		withGrantOptionButton.setText(Messages2.withGrantOption);

		GridData grantOptionLayout = new GridData(GridData.BEGINNING, SWT.CENTER, false, true);
		grantOptionLayout.verticalIndent = 24;

		withGrantOptionButton.setLayoutData(grantOptionLayout);
		ResourceFactory.applyFont(withGrantOptionButton, "BASE_TEXT_FONT");
	}

	private void createHeaderSection(Composite parent) {
		// Gap before each label after the first, set against the indents of the input rows.
		int indent = 30;

		Composite headerComposite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(1, true);

		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		headerComposite.setLayout(layout);
		headerComposite.setLayoutData(new GridData(SWT.NONE, SWT.FILL, true, false));

		Composite subHeaderComposite = null;

		subHeaderComposite = null;
		subHeaderComposite = null;

		Label grantRevokeLabel = new Label(headerComposite, SWT.NONE);
		grantRevokeLabel.setText("GRANT/REVOKE");
		GridData grantRevokeLayout = new GridData(SWT.END, SWT.CENTER, true, false);
		grantRevokeLayout.verticalIndent = 10;
		grantRevokeLabel.setLayoutData(grantRevokeLayout);
		ResourceFactory.applyFont(grantRevokeLabel, "BASE_HEADER_FONT");

		Label objectLabel = new Label(headerComposite, SWT.NONE);
		objectLabel.setText("Database.Tablespace");
		GridData objectLabelLayout = new GridData(SWT.END, SWT.CENTER, true, false);
		objectLabelLayout.verticalIndent = indent;
		objectLabel.setLayoutData(objectLabelLayout);
		ResourceFactory.applyFont(objectLabel, "BASE_HEADER_FONT");

		Label grantToLabel = new Label(headerComposite, SWT.NONE);
		grantToLabel.setText("To(From)");
		GridData grantToLabelLayout = new GridData(SWT.END, SWT.CENTER, true, false);
		grantToLabelLayout.verticalIndent = indent;
		grantToLabel.setLayoutData(grantToLabelLayout);
		ResourceFactory.applyFont(grantToLabel, "BASE_HEADER_FONT");

		Label grantOptionLabel = new Label(headerComposite, SWT.NONE);
		grantOptionLabel.setText("With Grant Option");
		GridData grantOptionLabelLayout = new GridData(SWT.END, SWT.CENTER, true, false);
		grantOptionLabelLayout.verticalIndent = indent;
		grantOptionLabel.setLayoutData(grantOptionLabelLayout);
		ResourceFactory.applyFont(grantOptionLabel, "BASE_HEADER_FONT");

	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Id 11 is the Show SQL button. It is handled in buttonPressed, since JFace's default
		// handling covers only OK and Cancel.
		createButton(parent, 11, Messages2.showSql, true);// SQL

		createButton(parent, IDialogConstants.OK_ID, Messages2.ok, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancel, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Only records OK as the return code and does not close, so after OK the dialog stays open
	 * while the action runs.
	 */
	protected void okPressed() {
		setReturnCode(OK);
	}

	/**
	 * On a validation error either branch shows the message and returns before
	 * super.buttonPressed. Otherwise super dispatches OK to okPressed and Cancel to cancelPressed,
	 * which closes the dialog, and does nothing for id 11.
	 */
	protected void buttonPressed(int id) {
		if (id == IDialogConstants.OK_ID) {
			HashMap parameterMap = null;
			try {
				parameterMap = collectParameters();
			} catch (Exception e1) {
				MessageDialog.openError(self.getShell(), Messages2.messageTitle, e1.getMessage());
				return;
			}

			// Replaces whatever map the action already held with the freshly validated values.
			sqlAction.setParameterMap(parameterMap);

			// Installed before dispatch so the outcome can be reported. A null result, or one that
			// is not an IResult, produces no message at all.
			sqlAction.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction sqlAction, Object object) {
					if (null != object && object instanceof IResult) {
						IResult result = (IResult) object;
						if (result.isException()) {
							Exception e = result.getException();
							MessageDialog.openError(self.getShell(), Messages2.errorTitle, Messages2.executeFailed, e);
						} else {
							MessageDialog.openInformation(self.getShell(), Messages2.messageTitle, Messages2.executeSucceeded);
						}
					}
				}
			});

			try {
				// Hands the action to ThreadDispatcher.async under the task name shown; if
				// dispatching throws, the stack trace is only printed.
				ThreadDispatcher.async(sqlAction, "GRANT/REVOKE Tablespace");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == 11) { // SHOW SQL
			HashMap parameterMap = null;
			try {
				parameterMap = collectParameters();
			} catch (Exception e1) {
				MessageDialog.openError(self.getShell(), Messages2.messageTitle, e1.getMessage());
				return;
			}

			// The preview is built from the same validated map the OK branch would send.
			String sql = buildSqlStatement(parameterMap);

			DdlSaveDialog ddlSaveDialog = new DdlSaveDialog(self.getShell(), SWT.MAX | SWT.RESIZE);

			ddlSaveDialog.setDialogTitle(Messages2.showSql);
			ddlSaveDialog.setDialogSize(400, 300);
			// SQLRealigner.realign formats the text before display, and setBlockOnOpen(true) makes
			// open() return only after the preview is closed.
			ddlSaveDialog.setDdl(SQLRealigner.realign(sql));
			ddlSaveDialog.setBlockOnOpen(true);
			ddlSaveDialog.open();
		}

		super.buttonPressed(id);
	}

	/**
	 * Reads the radio state again for the verb and the preposition. Example: GRANT with object
	 * DB1.TS1, grantee USER1 and the option ticked gives "GRANT  USE OF TABLESPACE DB1.TS1 TO
	 * USER1 WITH GRANT OPTION". Under REVOKE it uses FROM and leaves out any option.
	 */
	private String buildSqlStatement(HashMap data) {
		StringBuffer sqlStatement = new StringBuffer();

		if (grantButton.getSelection()) {
			sqlStatement.append("GRANT ");
		} else {
			sqlStatement.append("REVOKE ");
		}

		sqlStatement.append(" USE OF TABLESPACE ");
		sqlStatement.append(data.get("__OBJECT__"));

		if (grantButton.getSelection()) {
			sqlStatement.append(" TO ");
		} else {
			sqlStatement.append(" FROM ");
		}

		sqlStatement.append(data.get("__TO__"));
		sqlStatement.append(" ");
		if (data.get("__OPTION__") != null && grantButton.getSelection()) {
			sqlStatement.append(data.get("__OPTION__"));
		}

		return sqlStatement.toString();
	}

	/**
	 * Checks the object first, then the grantee; the first blank one gets focus and an Exception
	 * carrying the user-facing message is thrown. The object is only trimmed, while the grantee is
	 * trimmed and upper-cased, so " user1 " becomes USER1. __OPERATION__ and __PREP__ are not read
	 * by buildSqlStatement and reach the action through setParameterMap.
	 */
	private HashMap collectParameters() throws Exception {
		HashMap map = new HashMap();

		if (null != objectText.getText() && objectText.getText().trim().length() >= 1) {
			map.put("__OBJECT__", objectText.getText().trim());
		} else {
			objectText.setFocus();
			throw new Exception(Messages2.objectRequired);
		}

		if (null != toText.getText() && toText.getText().trim().length() >= 1) {
			map.put("__TO__", toText.getText().trim().toUpperCase());
		} else {
			toText.setFocus();
			throw new Exception(Messages2.granteeRequired);
		}

		if (grantButton.getSelection()) {
			map.put("__OPERATION__", "GRANT");
			map.put("__PREP__", "TO");
		} else {
			map.put("__OPERATION__", "REVOKE");
			map.put("__PREP__", "FROM");
		}

		if (withGrantOptionButton.getSelection() && grantButton.getSelection()) {
			map.put("__OPTION__", "WITH GRANT OPTION");
		}

		return map;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("GRANT/REVOKE TABLESPACE");

		// Used both as the minimum size and as the assumed size when centring.
		Point size = new Point(370, 240);
		newShell.setMinimumSize(size);

		Point parentBounds = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();

		// Centres over the parent. With the parent at (100, 50) and sized 1000 by 800, x = 100 +
		// 500 - 185 = 415 and y = 50 + 400 - 120 = 330.
		newShell.setLocation(parentBounds.x + ((parentSize.x / 2) - (size.x / 2)), parentBounds.y + ((parentSize.y / 2) - (size.y / 2)));
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void setSqlAction(SqlAction sqlAction) {
		this.sqlAction = sqlAction;
	}

}
