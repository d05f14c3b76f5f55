/*
 * A JFace dialog that collects a DB2 z/OS storage group name, a volume list and a VCAT name, then
 * either previews or runs a CREATE STOGROUP statement. createDialogArea builds a column of header
 * labels beside a column of input fields. buttonPressed validates the fields through getParam,
 * which yields trimmed, upper-cased values under __NAME__, __VOLUMES__ and __VCAT__. Apply hands
 * that map to the SqlAction injected through setAction and runs it asynchronously. Show Statement
 * instead builds the SQL text locally with makeSQL and displays it. setAction must be called
 * before Apply is pressed.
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateStorageGroupDialog extends Dialog {
	private Text storageGroupNameText = null;
	private Text volumesText = null;
	private Text vcatText = null;
	/**
	 * Statement executor supplied by the caller; Apply gives it the parameter map and a result
	 * callback, so the SQL it actually runs is not built in this class.
	 */
	private SqlAction action = null;
	/**
	 * Reference to this dialog, used by the anonymous result callback in buttonPressed to reach
	 * the dialog's shell.
	 */
	private CreateStorageGroupDialog self = null;
	/**
	 * When this is an ObjectBrowserComposite, its eventProcessGoButton is called after a
	 * successful Apply so the browser refreshes.
	 */
	private Composite parentComposite = null;

	public CreateStorageGroupDialog(Shell parentShell, int style) {
		super(parentShell);
		self = this;
	}

	/**
	 * ダイアログエリアを作成
	 *
	 * @param parent
	 *            親コンポジット
	 * @return コントロール
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);

		// Builds the two-column form of labels and fields before the theme color and base font are
		// applied below.
		createDialogItemCompo(composite);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent,"BASE_TEXT_FONT");
		return composite;
	}

	private void createDialogItemCompo(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		composite.setLayoutData(gridData);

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

		// Left holds the header labels and right holds the fields; they sit in separate
		// composites, so rows are not linked by the grid.
		createDialogLeftItem(composite);
		createDialogRightItem(composite);

	}

	private void createDialogRightItem(Composite parent) {
		// Spacing between the name field and the volumes field; the VCAT field uses its own larger
		// indent to clear the hint labels.
		int TOP_INDENT = 10;
		int FIELD_SIZE = 120;
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		// Fills horizontally and stays top-aligned, so the fields keep the fixed vertical offsets
		// that the left column's labels are indented against.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			//"STOGROUP"
			storageGroupNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			storageGroupNameText.setEditable(true);
			GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
			layoutData.widthHint = FIELD_SIZE;
			layoutData.verticalIndent = 0;
			storageGroupNameText.setLayoutData(layoutData);
			ResourceFactory.applyFont(storageGroupNameText,"BASE_TEXT_FONT");
			//"VOLUMES"
			volumesText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			volumesText.setEditable(true);
			layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
			// The volumes field is wider, 120 + 130 = 250 pixels, because it takes a
			// comma-separated list.
			layoutData.widthHint = FIELD_SIZE+130;
			layoutData.verticalIndent = TOP_INDENT;
			volumesText.setLayoutData(layoutData);
			ResourceFactory.applyFont(volumesText,"BASE_TEXT_FONT");
			// Four hint lines under the volumes field show the accepted forms, a single volume or
			// a comma-separated list; they add height that the left column must match.
			Label label = new Label(composite, SWT.NONE);
			label.setText(NLS_Constants.LABEL_Specfiy_Volume_Name);
			layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			layoutData.verticalIndent = 5;
			label.setLayoutData(layoutData);
			ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
			label = new Label(composite, SWT.NONE);
			label.setText(NLS_Constants.LABEL_Ex);
			label.setLayoutData(layoutData);
			ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
			label = new Label(composite, SWT.NONE);
			label.setText("    VOLID");
			label.setLayoutData(layoutData);
			ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
			label = new Label(composite, SWT.NONE);
			label.setText("    VOLID1, VOLID2, ...");
			label.setLayoutData(layoutData);
			ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
			//"VCAT"
			vcatText = new Text(composite, SWT.SINGLE | SWT.BORDER);
			vcatText.setEditable(true);
			layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
			layoutData.widthHint = FIELD_SIZE;
			layoutData.verticalIndent = 20;
			vcatText.setLayoutData(layoutData);
			ResourceFactory.applyFont(vcatText,"BASE_TEXT_FONT");
	}
	private void createDialogLeftItem(Composite parent) {
		int TOP_INDENT = 15;
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		// The label column lines up with the field column only through the fixed indents below.
		// Changing the right column's indents or hint lines therefore means adjusting these values
		// too.
		composite.setLayoutData(new GridData(SWT.NONE, SWT.FILL, true, true));
		Label label = new Label(composite, SWT.NONE);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		layoutData.verticalIndent = TOP_INDENT-12;
		label.setText("STOGROUP");
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label,"BASE_HEADER_FONT");
		label = new Label(composite, SWT.NONE);
		label.setText("VOLUMES");
		layoutData = new GridData(SWT.END, SWT.CENTER, true, false);
		layoutData.verticalIndent = TOP_INDENT+2;
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label,"BASE_HEADER_FONT");
		label = new Label(composite, SWT.NONE);
		label.setText("VCAT");
		layoutData = new GridData(SWT.END, SWT.CENTER, true, false);
		// The large indent skips past the four hint labels so VCAT sits beside its field.
		layoutData.verticalIndent = TOP_INDENT+78;
		label.setLayoutData(layoutData);
		ResourceFactory.applyFont(label,"BASE_HEADER_FONT");
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// button id 11 shows the generated statement
		createButton(parent, 11,NLS_Constants.LABEL_SHOW_STATEMENT, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Only sets the return code and does not close. The dialog therefore stays open after Apply so
	 * further groups can be created, and only Close ends it.
	 */
	protected void okPressed() {
		this.setReturnCode(OK);
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			HashMap parameterMap = null;
			try {
				// Validation failure shows the message and returns before super.buttonPressed, so
				// nothing is run and the empty field keeps focus.
				parameterMap = getParam();
			} catch (Exception e1) {
				MessageDialog.openError(
						self.getShell(),
						NLS_Constants.DIALOG_Information,
						e1.getMessage());
				return;
			}
			action.setParameterMap(parameterMap);
			// Each Apply installs a fresh callback. Only a non-null IResult is handled: an error
			// result shows an error dialog, and a success shows a confirmation and refreshes the
			// parent browser.
			action.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof IResult) {
							IResult result = (IResult) object;
							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog.openError(self.getShell(),
										NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Normal_processing,e);
							} else {
								MessageDialog.openInformation(
										self.getShell(),
										NLS_Constants.DIALOG_Information,
										NLS_Constants.MESSAGE_Normal_processed);
								if (parentComposite instanceof ObjectBrowserComposite){
									((ObjectBrowserComposite) parentComposite).eventProcessGoButton();
								}
							}
						}
				}
			});
			try {
				// Dispatch runs the action off the calling thread under the name
				// CreateStorageGroup. A dispatch failure is only printed and is not shown to the
				// user.
				ThreadDispatcher.async(action, "CreateStorageGroup");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (buttonId == 11) {
			HashMap parameterMap = null;
			try {
				parameterMap = getParam();
			} catch (Exception e) {
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information,e.getMessage()); return;
			}
			// makeSQL reads the text fields directly. For example, inputs "sg1", "vol1, vol2" and
			// "cat1" give CREATE STOGROUP SG1 VOLUMES (VOL1, VOL2) VCAT CAT1, which is then
			// realigned for display.
			String sql = makeSQL(parameterMap);
			DDLViewDialog dialog = new DDLViewDialog(self.getShell(),
					SWT.MAX | SWT.RESIZE);
			dialog.setTitle(
					NLS_Constants.LABEL_SHOW_STATEMENT);
	 		dialog.setInitialSize(400,300);

			sql = SQLRealigner.realign(sql);
			dialog.setTextString(sql);
			// Blocks until the preview is closed, leaving this dialog open afterwards.
			dialog.setBlockOnOpen(true);
			dialog.open();
		}
		// JFace routes OK to the overridden okPressed and Cancel to closing the dialog; button 11
		// is handled only above.
		super.buttonPressed(buttonId);
	}
	/**
	 * Concatenates the three fields upper-cased and trimmed, wrapping the volume list in
	 * parentheses, with no quoting or checking of the values.
	 */
	private String makeSQL(HashMap parameterMap) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE STOGROUP ");
		sb.append(storageGroupNameText.getText().toUpperCase().trim());
		sb.append(" VOLUMES (");
		sb.append(volumesText.getText().toUpperCase().trim());
		sb.append(") VCAT ");
		sb.append(vcatText.getText().toUpperCase().trim());
		return sb.toString();
	}

	/**
	 * Checks the fields in order: name, volumes, then VCAT. The first empty one gets focus and its
	 * message is thrown, so only one problem is reported at a time. Whitespace-only input such as
	 * "  " trims to length 0 and counts as empty.
	 */
	private HashMap getParam() throws Exception{
		HashMap param = new HashMap();
		if (storageGroupNameText.getText() == null || storageGroupNameText.getText().trim().length() < 1){
			storageGroupNameText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_CreateStorageGroupDialog_0);
		} else {
			param.put("__NAME__", storageGroupNameText.getText().trim().toUpperCase());
		}

		if (volumesText.getText() == null || volumesText.getText().trim().length() < 1){
			volumesText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_CreateStorageGroupDialog_1);
		} else {
			// The volume list is passed as typed, apart from trimming and upper-casing; the commas
			// between volume IDs are not split or checked.
			param.put("__VOLUMES__", volumesText.getText().trim().toUpperCase());
		}

		if (vcatText.getText() == null || vcatText.getText().trim().length() < 1){
			vcatText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_CreateStorageGroupDialog_2);
		} else {
			param.put("__VCAT__", vcatText.getText().trim().toUpperCase());
		}

		return param;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.DIALOG_CREATE_DATABASE);
		// Centers on the parent using the minimum size rather than the actual size. For a parent
		// at (100,100) sized 1000x800, x = 100 + (500 - 225) = 375 and y = 100 + (400 - 130) =
		// 370.
		Point thisSize = new Point(450,260);
		newShell.setMinimumSize(thisSize);
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		int newLocationX = parentPoint.x+(parentSize.x/2-thisSize.x/2);
		int newLocationY = parentPoint.y+(parentSize.y/2-thisSize.y/2);
		newShell.setLocation(newLocationX, newLocationY);
	}

	/**
	 * Must be set before Apply; buttonPressed dereferences action without a null check.
	 */
	public void setAction(SqlAction action) {
		this.action = action;
	}

	public void setParentComposite(Composite parentComposite) {
		this.parentComposite = parentComposite;
	}

}
