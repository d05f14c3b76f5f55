/*
 * Shows a modal JFace dialog that builds a GRANT or REVOKE statement for system privileges chosen
 * from a fixed list of 19 checkboxes, for one grantee, optionally WITH GRANT OPTION. The SqlAction
 * must be set before the dialog opens, because the grantee field is prefilled from the action's
 * current parameter map. collectParameters validates the grantee and at least one privilege into a
 * new map. Show SQL renders that map with buildSqlStatement in a preview dialog, while OK swaps
 * the map into the action, runs it asynchronously and reports the outcome. After a successful run,
 * a parent composite that is an ObjectBrowserComposite has its eventProcessGoButton called.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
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

public class UserAuthGrantDialog extends Dialog {

	/**
	 * Its length of 19, set in the constructor, drives the loop in createPrivilegeGroup, so it
	 * must not exceed the number of names listed there.
	 */
	private Button[] privilegeButtons = null;
	private Text granteeText = null;

	private Button withGrantOptionButton = null;
	private Button grantButton = null;
	private Button revokeButton = null;

	/**
	 * Must be set before open. Its parameter map supplies the initial grantee, and on OK it
	 * receives the new map and a result target.
	 */
	private SqlAction sqlAction = null;

	private UserAuthGrantDialog self = null;

	/**
	 * Optional. It is only consulted after a successful run, and a null value fails the instanceof
	 * test there.
	 */
	private Composite parentComposite = null;

	public UserAuthGrantDialog(Shell parentShell, int style) {
		super(parentShell);
		this.self = this;
		privilegeButtons = new Button[19];
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// Header labels go on the left; the grantee controls, the privilege group and the option
		// checkbox go on the right.
		GridLayout layout = new GridLayout(2, false);

		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		container.setLayout(layout);

		createPrivilegeSection(container);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return container;
	}

	private void createPrivilegeSection(Composite parent) {
		createHeaderSection(parent);
		createGranteeSection(parent);
	}

	private void createGranteeSection(Composite parent) {
		int width = 120;
		Composite granteeComposite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(1, true);

		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		granteeComposite.setLayout(layout);
		granteeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Composite grantRevokeComposite = new Composite(granteeComposite, SWT.NONE);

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

		GridData grantRevokeLayout = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
		grantRevokeLayout.verticalIndent = 13;
		grantRevokeComposite.setLayoutData(grantRevokeLayout);

		grantButton = new Button(grantRevokeComposite, SWT.RADIO);
		grantButton.setText("GRANT");
		// Radios in one composite are mutually exclusive in SWT, so every not-GRANT check below
		// means REVOKE.
		grantButton.setSelection(true);
		ResourceFactory.applyFont(grantButton, "BASE_TEXT_FONT");

		revokeButton = new Button(grantRevokeComposite, SWT.RADIO);
		revokeButton.setText("REVOKE");
		ResourceFactory.applyFont(revokeButton, "BASE_TEXT_FONT");

		granteeText = new Text(granteeComposite, SWT.SINGLE | SWT.BORDER);
		granteeText.setEditable(true);
		GridData granteeLayout = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
		granteeLayout.widthHint = width;
		granteeLayout.verticalIndent = 26;
		granteeText.setLayoutData(granteeLayout);
		// Requires the action's map to hold a non-null String under __GRANTEE__. SWT's
		// Text.setText rejects null, and any other type fails the cast.
		granteeText.setText((String) sqlAction.getParameterMap().get("__GRANTEE__"));
		ResourceFactory.applyFont(granteeText, "BASE_TEXT_FONT");

		// Created between the grantee field and the option checkbox so it takes that slot in the
		// single-column layout.
		createPrivilegeGroup(granteeComposite);

		withGrantOptionButton = new Button(granteeComposite, SWT.CHECK);
		withGrantOptionButton.setText(Messages2.withGrantOption);

		GridData grantOptionLayout = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
		grantOptionLayout.verticalIndent = 20;

		withGrantOptionButton.setLayoutData(grantOptionLayout);
		ResourceFactory.applyFont(withGrantOptionButton, "BASE_TEXT_FONT");
	}

	private void createPrivilegeGroup(Composite parent) {
		// Each name is both the checkbox label and the exact text collectParameters appends to the
		// statement.
		String[] privileges = { "ARCHIVE", "BINDADD", "BINDAGENT", "BSDS", "CREATEALIAS", "CREATEDBA", "CREATEDBC", "CREATESG", "CREATETMTAB", "DISPLAY",
				"MONITOR1", "MONITOR2", "RECOVER", "STOPALL", "STOSPACE", "SYSADM", "SYSCTRL", "SYSOPR", "TRACE" };

		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);

		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.privilegesGroup);

		GridData layout = new GridData(SWT.FILL, GridData.BEGINNING, true, false);
		layout.verticalIndent = 27;

		group.setLayoutData(layout);

		group.setLayout(new GridLayout(4, true));

		// With four equal columns, 19 checkboxes fill rows of 4, 4, 4, 4 and 3.
		for (int i = 0; i < privilegeButtons.length; i++) {
			privilegeButtons[i] = new Button(group, SWT.CHECK);
			privilegeButtons[i].setText(privileges[i]);
			ResourceFactory.applyFont(privilegeButtons[i], "BASE_TEXT_FONT");
		}
	}

	private void createHeaderSection(Composite parent) {
		int indent = 30;

		Composite headerComposite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(1, true);

		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 10;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		headerComposite.setLayout(layout);
		headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite subHeaderComposite = null;

		subHeaderComposite = null;
		subHeaderComposite = null;

		Label grantRevokeLabel = new Label(headerComposite, SWT.NONE);
		grantRevokeLabel.setText("GRANT/REVOKE");

		GridData grantRevokeLayout = new GridData(SWT.END, SWT.CENTER, true, false);
		// Halves the usual indent, giving 15, for the first row.
		grantRevokeLayout.verticalIndent = indent / 2;
		grantRevokeLabel.setLayoutData(grantRevokeLayout);
		ResourceFactory.applyFont(grantRevokeLabel, "BASE_HEADER_FONT");

		Label grantToLabel = new Label(headerComposite, SWT.NONE);
		grantToLabel.setText("To(From)");
		GridData grantToLabelLayout = new GridData(SWT.END, SWT.CENTER, true, false);
		grantToLabelLayout.verticalIndent = indent;
		grantToLabel.setLayoutData(grantToLabelLayout);
		ResourceFactory.applyFont(grantToLabel, "BASE_HEADER_FONT");

		Label auth82Label = new Label(headerComposite, SWT.NONE);
		auth82Label.setText("Privileges");
		GridData auth82LabelLayout = new GridData(SWT.END, SWT.CENTER, true, false);
		auth82LabelLayout.verticalIndent = indent;
		auth82Label.setLayoutData(auth82LabelLayout);
		ResourceFactory.applyFont(auth82Label, "BASE_HEADER_FONT");

		Label grantOptionLabel = new Label(headerComposite, SWT.NONE);
		grantOptionLabel.setText("With Grant Option");
		GridData grantOptionLabelLayout = new GridData(SWT.END, SWT.CENTER, true, false);
		// 30 + 107 = 137 pixels. This drops the label past the rows of the privileges group so it
		// lines up with the checkbox below the group.
		grantOptionLabelLayout.verticalIndent = indent + 107;
		grantOptionLabel.setLayoutData(grantOptionLabelLayout);
		ResourceFactory.applyFont(grantOptionLabel, "BASE_HEADER_FONT");
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Id 11 is the Show SQL button handled in buttonPressed; JFace itself acts only on OK and
		// Cancel.
		createButton(parent, 11, Messages2.showSql, true);// SQL

		createButton(parent, IDialogConstants.OK_ID, Messages2.ok, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancel, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Only sets the return code, so pressing OK leaves the dialog open while the action runs.
	 */
	protected void okPressed() {
		setReturnCode(OK);
	}

	/**
	 * A validation failure in either branch returns before super.buttonPressed, which is what
	 * would otherwise route OK to okPressed and Cancel to cancelPressed.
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

			// Replaces the action's map, including the __GRANTEE__ entry read when the dialog area
			// was built.
			sqlAction.setParameterMap(parameterMap);

			sqlAction.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction sqlAction, Object object) {
					if (null != object && object instanceof IResult) {
						IResult result = (IResult) object;
						if (result.isException()) {
							Exception e = result.getException();
							MessageDialog.openError(self.getShell(), Messages2.errorTitle, Messages2.executeFailed, e);
						} else {
							MessageDialog.openInformation(self.getShell(), Messages2.messageTitle, Messages2.executeSucceeded);

							// Runs only on success and only for this parent type; a null or
							// different parent skips the call.
							if (parentComposite instanceof ObjectBrowserComposite) {
								((ObjectBrowserComposite) parentComposite).eventProcessGoButton();
							}
						}
					}
				}
			});

			try {
				// Dispatched under the task name shown; if dispatching throws, the stack trace is
				// only printed.
				ThreadDispatcher.async(sqlAction, "Grant/Revoke UserAuth");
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

			// Built from the same validated map the OK branch would send.
			String sql = buildSqlStatement(parameterMap);

			DdlSaveDialog ddlSaveDialog = new DdlSaveDialog(self.getShell(), SWT.MAX | SWT.RESIZE);

			ddlSaveDialog.setDialogTitle(Messages2.showSql);
			ddlSaveDialog.setDialogSize(400, 300);
			// realign formats the text, and the blocking open() returns only once the preview
			// closes.
			ddlSaveDialog.setDdl(SQLRealigner.realign(sql));
			ddlSaveDialog.setBlockOnOpen(true);
			ddlSaveDialog.open();
		}

		super.buttonPressed(id);
	}

	/**
	 * Example: GRANT with BINDADD and TRACE ticked, grantee USER1 and the option on gives "GRANT
	 * BINDADD,TRACE TO USER1 WITH GRANT OPTION". REVOKE with the same choices gives "REVOKE
	 * BINDADD,TRACE FROM USER1 " and drops the option.
	 */
	private String buildSqlStatement(HashMap data) {
		StringBuffer sqlStatement = new StringBuffer();

		if (grantButton.getSelection()) {
			sqlStatement.append("GRANT ");
		} else {
			sqlStatement.append("REVOKE ");
		}

		sqlStatement.append(data.get("__GRANT_ITEMS__"));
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
	 * The grantee is checked first, then the privileges. The grantee is trimmed and upper-cased,
	 * so " user1 " becomes USER1.
	 */
	private HashMap collectParameters() throws Exception {
		HashMap map = new HashMap();

		if (null != granteeText.getText() && granteeText.getText().trim().length() >= 1) {
			map.put("__TO__", granteeText.getText().trim().toUpperCase());

			if (grantButton.getSelection()) {
				map.put("__OPERATION__", "GRANT");
				map.put("__PREP__", "TO");
			} else {
				map.put("__OPERATION__", "REVOKE");
				map.put("__PREP__", "FROM");
			}

			StringBuffer privilegesBuffer = new StringBuffer();
			boolean selectedFlag = false;

			// Appends each ticked label and a comma in list order; BINDADD and TRACE give
			// "BINDADD,TRACE,".
			for (int i = 0; i < privilegeButtons.length; i++) {
				if (privilegeButtons[i].getSelection()) {
					privilegesBuffer.append(privilegeButtons[i].getText().toUpperCase() + ",");
					selectedFlag = true;
				}
			}

			// Guards the trim below, because with nothing ticked the buffer is empty and
			// substring(0, -1) would throw.
			if (!selectedFlag) {
				throw new Exception(Messages2.privilegeRequired);
			}

			// Drops the trailing comma, leaving "BINDADD,TRACE".
			map.put("__GRANT_ITEMS__", privilegesBuffer.substring(0, privilegesBuffer.length() - 1).toString());

			// The option is recorded only when GRANT is selected.
			if (withGrantOptionButton.getSelection() && grantButton.getSelection()) {
				map.put("__OPTION__", "WITH GRANT OPTION");
			}
		} else {
			// Focus moves only for a blank grantee; a missing privilege leaves focus where it was.
			granteeText.setFocus();
			throw new Exception(Messages2.granteeRequired);
		}

		return map;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("GRANT/REVOKE USER AUTH");

		// Serves both as the minimum size and as the assumed size when centring.
		Point size = new Point(550, 330);
		newShell.setMinimumSize(size);

		Point parentBounds = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();

		// With the parent at (0, 0) and sized 1000 by 800, x = 500 - 275 = 225 and y = 400 - 165 =
		// 235.
		newShell.setLocation(parentBounds.x + ((parentSize.x / 2) - (size.x / 2)), parentBounds.y + ((parentSize.y / 2) - (size.y / 2)));
	}

	public void setSqlAction(SqlAction sqlAction) {
		this.sqlAction = sqlAction;
	}

	public void setParentComposite(Composite parentComposite) {
		this.parentComposite = parentComposite;
	}

}
