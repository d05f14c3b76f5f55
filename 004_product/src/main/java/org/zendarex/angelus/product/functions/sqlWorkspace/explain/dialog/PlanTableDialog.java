/*
 * Shows a small modal dialog where the user types the plan table name for one connection, and on
 * Apply stores it for that connection. Call setConnectionKey before Apply is pressed, because
 * buttonPressed looks up the connection by that key. Call setPlanTable before the dialog is opened
 * if the text field should be prefilled. On Apply, the typed name is trimmed and prefixed with the
 * connection's user when it has no schema part. The result goes both to the Oracle or Tibero
 * connection object and to the plugin's per-key plan table store.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PlanTableDialog extends Dialog {
	private Text tableTx = null;
	private String planTable = null;

	private String connectionKey = null;

	public PlanTableDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.PRIMARY_MODAL);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.TEXT_Setting_Plan_Table);

		// Centering uses this minimum size rather than the shell's real size: with the parent at
		// (100,100) and 800x600, the shell lands at x = 100 + 400 - 175 = 325 and y = 100 + 300 -
		// 65 = 335.
		Point thisSize = new Point(350, 130);
		newShell.setMinimumSize(thisSize);

		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();

		int newLocationX = (parentPoint.x + (parentSize.x / 2 - thisSize.x / 2));
		int newLocationY = (parentPoint.y + (parentSize.y / 2 - thisSize.y / 2));

		newShell.setLocation(newLocationX, newLocationY);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		composite.setLayout(gridLayout);

		Label label = new Label(composite, SWT.NULL);
		label.setText(NLS_Constants.LABEL_PLAN_TABLE_NAME+" :");
		ResourceFactory.applyFontStyle(label, "BASE_TEXT_FONT");

		tableTx = new Text(composite, SWT.SINGLE | SWT.BORDER);
		tableTx.setEditable(true);
		tableTx.setEnabled(true);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tableTx.setLayoutData(gridData);
		ResourceFactory.applyFontStyle(tableTx, "BASE_TEXT_FONT");

		// The prefill only happens when setPlanTable was called before the dialog area is built,
		// which is when the dialog is opened.
		if (planTable != null) {
			tableTx.setText(planTable);
		}
		
		// Force upper case and reject double quotes
		tableTx.addVerifyListener (new VerifyListener () {
			public void verifyText (VerifyEvent e) {
				// Typed or pasted text is uppercased before it enters the field; the quote check
				// compares the whole inserted text, so it blocks a single typed double quote
				// character.
				e.text = e.text.toUpperCase() ;
				
				if (e.text.equals("\"")) {
					e.doit = false ;
				}
			}
		});

		ResourceFactory.applyThemeCompositeColor(parent);

		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, false);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.LABEL_CANCEL, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			// The lookup depends on connectionKey; connInfo is dereferenced below only for a
			// non-blank name without a dot.
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey); 
			
			// This local shadows the field, so getPlanTable keeps returning the value given to
			// setPlanTable.
			String planTable = tableTx.getText().trim();
			// A blank field becomes null, which clears the plan table setting in both stores
			// below.
			if (planTable.length() == 0) {
				planTable = null;
			}
			
			// A name without a schema is qualified with the uppercased user: user "scott" and
			// input "PLAN" give "SCOTT.PLAN", while "SYS.PLAN" is kept as typed.
			if (planTable != null && planTable.indexOf(".") == -1) {
				String currentUser = connInfo.getUser().toUpperCase();
				planTable = currentUser+"."+planTable;
			}
			
			// Connection types other than these two get no setPlanTable call, but the value still
			// reaches putPlanTable below.
			if (connInfo instanceof ConnectionInfoORACLE) {
				((ConnectionInfoORACLE)connInfo).setPlanTable(planTable);
			} else if (connInfo instanceof ConnectionInfoTIBERO) {
				((ConnectionInfoTIBERO)connInfo).setPlanTable(planTable);
			}
			
			pluginInstance.putPlanTable(connectionKey, planTable);
		}

		super.buttonPressed(buttonId);
	}
	
	public void setPlanTable(String planTable) {
		this.planTable = planTable;
	}
	
	public String getPlanTable() {
		return planTable;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getConnectionKey() {
		return connectionKey;
	}
}
