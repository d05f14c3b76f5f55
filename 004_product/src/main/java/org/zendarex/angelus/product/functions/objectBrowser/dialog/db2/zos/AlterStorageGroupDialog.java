/*
 * Shows a dialog for altering a storage group's volumes: a read-only group name taken from the
 * action's parameter map, two fields for volumes to add and remove, and a read-only list of
 * current volumes. Callers must call setAction, setCurrentVolString and setRefreshAction before
 * opening, because building the controls reads the action's parameter map and the volume string,
 * and Apply uses the refresh action. Apply picks SQL ids from whichever fields are filled,
 * rebuilds the parameter map with getParam and runs the action asynchronously through
 * ThreadDispatcher. On success it runs the refresh action and rewrites the current-volume text
 * from the returned VOLID rows. Show Statement instead builds ALTER STOGROUP text locally in
 * makeSQL and previews it.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterAction;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for altering a z/OS storage group (adding and removing volumes).
 * 
 */

public class AlterStorageGroupDialog extends Dialog {

	/**
	 * Filled from the "__NAME__" parameter when the controls are built; its trimmed text is the
	 * group name used by both getParam and makeSQL.
	 */
	private Text storageGroupNameText = null;
	private Text addVolumesText = null;
	private Text removeVolumeText = null;
	/**
	 * Starts with currentVolString and is overwritten only by a successful refresh after Apply.
	 */
	private Text currentVolumes = null;
	private String currentVolString = null;

	/**
	 * Must be an AlterAction, since Apply casts it; its parameter map is read once while building
	 * the controls and replaced on every Apply.
	 */
	private SqlAction action = null;
	/**
	 * Holds this instance, set in the constructor; used to reach the dialog's shell for the
	 * preview and error dialogs.
	 */
	private AlterStorageGroupDialog self = null;

	/**
	 * Run only after an alter succeeds; its result rows must carry a "VOLID" column.
	 */
	private IBatisSqlAction refreshAction = null;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 * @param style
	 */
	public AlterStorageGroupDialog(Shell parentShell, int style) {
		super(parentShell);

		this.self = this;

	}

	/**
	 * Creates the main dialog area to which the dialog's button bar is then
	 * added.
	 * 
	 * @param parent
	 *            the parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	protected Control createDialogArea(Composite parent) {
		// Two columns: the first holds the header labels from createDialogItem, the second the
		// inputs from createDialogInput, so the call order below decides which side each lands on.
		Composite composite = (Composite) super.createDialogArea(parent);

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
		ResourceFactory.applyFont(parent,
				"BASE_TEXT_FONT");

		return composite;
	}

	/**
	 * Create COMPOSITE
	 * 
	 * @param parent
	 */
	private void createDialogItemCompo(Composite parent) {

		createDialogItem(parent);
		createDialogInput(parent);

	}

	private void createDialogInput(Composite parent) {

		// The vertical indents here and in createDialogItem are tuned as a pair so each of the
		// four input rows lines up with the label at the same position in the other column.
		int indentSize = 11;
		int widthHint = 240;

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		this.storageGroupNameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		this.storageGroupNameText.setEditable(false);
		this.storageGroupNameText.setEnabled(true);
		GridData layoutData = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		// With widthHint 240 the name field is 80 pixels wide, while the two volume fields below
		// get 260.
		layoutData.widthHint = widthHint/3;
		layoutData.verticalIndent = 7 ;
		this.storageGroupNameText.setLayoutData(layoutData);
		ResourceFactory.applyFont(this.storageGroupNameText,
				"BASE_TEXT_FONT");
		this.storageGroupNameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Reads the group name from the action's parameter map, so setAction must already have
		// been called when the dialog opens.
		this.storageGroupNameText.setText((String)action.getParameterMap().get("__NAME__"));

		this.addVolumesText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		this.addVolumesText.setEditable(true);
		this.addVolumesText.setEnabled(true);
		GridData layoutData1 = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		layoutData1.widthHint = widthHint + 20;
		layoutData1.verticalIndent = indentSize -2;
		this.addVolumesText.setLayoutData(layoutData1);
		ResourceFactory.applyFont(this.addVolumesText,
				"BASE_TEXT_FONT");
		this.addVolumesText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.addVolumesText.setFocus();

		this.removeVolumeText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		this.removeVolumeText.setEditable(true);
		this.removeVolumeText.setEnabled(true);
		GridData layoutData2 = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		layoutData2.widthHint = widthHint + 20;
		layoutData2.verticalIndent = indentSize -1;
		this.removeVolumeText.setLayoutData(layoutData2);
		ResourceFactory.applyFont(this.removeVolumeText,
				"BASE_TEXT_FONT");
		this.removeVolumeText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		Label item = new Label(composite, SWT.NULL);
		// Tells the user to separate volumes with commas; the text is passed unchanged, apart from
		// trimming and uppercasing, into the volume list.
		item.setText(NLS_Constants.LABEL_Delimiter + " : , ");
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize -5;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_TEXT_FONT");

		
		this.currentVolumes = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		this.currentVolumes.setEditable(true);
		// The second call wins, so the current-volume list ends up read-only.
		this.currentVolumes.setEditable(false);
		GridData layoutData3 = new GridData(SWT.FILL,SWT.CENTER,false,true);
		layoutData3.widthHint = widthHint;
		layoutData3.heightHint = 134;
		layoutData3.verticalIndent = 18;
		this.currentVolumes.setLayoutData(layoutData3);
		// Shows the caller-supplied list until a refresh after Apply replaces it.
		this.currentVolumes.setText(currentVolString);
		ResourceFactory.applyFont(this.currentVolumes,
				"BASE_TEXT_FONT");
		this.currentVolumes.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

	}

	/**
	 * Create COMPOSITE
	 * 
	 * @param parent
	 */
	private void createDialogItem(Composite parent) {

		// Header labels are right-aligned (SWT.END) and use indents of 10, 15, 17 and 40 pixels to
		// face their inputs in the second column.
		int indentSize = 15;
			
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.NONE, SWT.FILL, true, true));

		Label item = new Label(composite, SWT.NULL);
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("STOGROUP");
		gridData.verticalIndent = 10;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

		
		item = new Label(composite, SWT.NULL);
		item.setText("ADD VOLUMNS");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

		item = new Label(composite, SWT.NULL);
		item.setText("REMOVE VOLUMNS");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize+2;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NULL);
		item.setText("Current Volumes");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize+25;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

	}

	/**
	 * Add the button to the dialog's button bar.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		// Create Show Statement Button
		createButton(parent, IDialogConstants.OPEN_ID,
				NLS_Constants.LABEL_SHOW_STATEMENT, true);
		// Create Apply Button
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply,
				true);
		// Create Close Button
		createButton(parent, IDialogConstants.CANCEL_ID,
				NLS_Constants.BUTTON_CLOSE, false);

		// Applies the theme color to the button bar after all three buttons exist.
		ResourceFactory.applyThemeCompositeColor(parent);

	}

	/**
	 * Called when the OK button is pressed.
	 */
	protected void okPressed() {
		// Only records OK without closing, so the dialog stays open after Apply and can be used
		// again to alter further volumes.
		setReturnCode(OK);
	}

	/**
	 * Called when a button is pressed.
	 * 
	 * @param buttonId
	 *            the id of the button that was pressed (see
	 *            <code>IDialogConstants.*_ID</code> constants)
	 */
	protected void buttonPressed(int buttonId) {
		// Apply path: the SQL ids are collected in order, add first and then remove, so when both
		// fields are filled both statements run in one action.
		if (IDialogConstants.OK_ID == buttonId) {
			List<String> sqlidList = new ArrayList<String>();
			if( this.addVolumesText != null && !this.addVolumesText.getText().equalsIgnoreCase("")){
				sqlidList.add("ZOS.catalog.object.StorageGroupAlterAddVol");
			}
			if( this.removeVolumeText != null && !this.removeVolumeText.getText().equalsIgnoreCase("")){
				sqlidList.add("ZOS.catalog.object.StorageGroupAlterRemoveVol");
			}
			// With both fields empty the user is told so and nothing is sent to the action.
			if( sqlidList.size() == 0 ){
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_AlterStorageGroupDialog_0);			
				return;
			}
			( (AlterAction)action).setSqlIDList(sqlidList);

			HashMap parameterMap = null;
			try {
				// get parameter map.
				parameterMap = getParam();
			} catch (Exception e1) {
				// Any failure while building the parameters is shown and stops Apply before the
				// action is touched further.
				MessageDialog.openError(this.self.getShell(), NLS_Constants.DIALOG_Information, e1.getMessage());
				return;
			}
			// Replaces the whole map, so the keys the action sees are exactly those getParam
			// produced.
			action.setParameterMap(parameterMap);			

			// Set Target
			action.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction action, Object object) {
					if (object != null && (object instanceof IResult)) {

						IResult result = (IResult) object;
						if (result.isException()) {
							Exception e = result.getException();
							MessageDialog.openError(Display.getDefault()
									.getActiveShell(),
									NLS_Constants.DIALOG_Internal_Error,
									NLS_Constants.MESSAGE_Not_Normal_processing,						
									e);
						} else {
							MessageDialog.openInformation(Display.getDefault()
									.getActiveShell(),
									NLS_Constants.DIALOG_Information,
									NLS_Constants.MESSAGE_Normal_processed);
							// Reload the current volume list after a successful alter
							AlterStorageGroupDialog.this.refreshAction.setTarget(new ISqlActionTarget() {
								public void receive(ISqlAction action, Object object) {
									if (object != null && (object instanceof IResult)) {

										IResult result = (IResult) object;
										if (result.isException()) {
											Exception e = result.getException();
											MessageDialog.openError(Display.getDefault()
													.getActiveShell(),
													NLS_Constants.DIALOG_Internal_Error,
													e.getMessage(),
													e);
											return;
										} else if(result.isNull()){
											MessageDialog.openInformation(Display.getDefault().getActiveShell()
													, NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_DATANOTFOUND);
											return;
										} else {
											// Each row is a LinkedHashMap; only its "VOLID" value
											// is shown, with rows separated by ", ".
											List resultData = (List)result.getData();
											Iterator iter = resultData.iterator();
											StringBuffer sb = new StringBuffer();
											while( iter.hasNext() ){
												LinkedHashMap row = (LinkedHashMap)iter.next();
												sb.append(row.get("VOLID"));
												if( iter.hasNext() ){
													sb.append(", ");
												}
												// Wraps by total buffer length: with 6-character ids
												// each entry adds 8 characters, so after the fifth
												// the length is 40, and 40 % 45 = 40 > 35 adds
												// "\r\n" (length 42); earlier lengths such as 32
												// stay below the limit.
												if( sb.length() % 45 > 35 ){
													sb.append("\r\n");												
												}
											}
											AlterStorageGroupDialog.this.currentVolumes.setText(sb.toString());
										}
									}
								}	
							});
							try {
								// The refresh is dispatched asynchronously as well; a failure to
								// dispatch is only printed, and the list keeps its old text.
								ThreadDispatcher.async(
										AlterStorageGroupDialog.this.refreshAction,
										"Altering StorageGroup");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});

			// Execute action asynchronously
			try {
				// Dispatches the alter and returns at once; results arrive later through the
				// target set above.
				ThreadDispatcher.async(action, "Altering StorageGroup");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (IDialogConstants.OPEN_ID == buttonId) {
			
			// Show Statement is offered only when at least one volume field has text, matching the
			// check Apply uses.
			if (
					( this.addVolumesText != null && !this.addVolumesText.getText().equalsIgnoreCase(""))
					||
					( this.removeVolumeText != null && !this.removeVolumeText.getText().equalsIgnoreCase(""))
					){
				String sql = this.makeSQL();
				DDLViewDialog dialog = new DDLViewDialog(this.self.getShell(),
						SWT.RESIZE | SWT.MAX);
				dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
				dialog.setInitialSize(400, 300);
				// Reformats the generated text, using ";" as the statement delimiter, before
				// showing it.
				sql = SQLRealigner.realign(sql, ";");
				dialog.setTextString(sql);
				// Blocks until the preview is closed, then control returns to this dialog.
				dialog.setBlockOnOpen(true);
				dialog.open();
			}else {
				MessageDialog.openInformation(Display.getDefault()
						.getActiveShell(), NLS_Constants.DIALOG_Information,
						NLS_Constants.MESSAGE_AlterStorageGroupDialog_0);
			}
		}
		// The base Dialog sends OK_ID to okPressed and CANCEL_ID to cancelPressed, which closes
		// the dialog; OPEN_ID has no further effect there.
		super.buttonPressed(buttonId);
	}


	/**
	 * Builds the preview text only; for name "SG1" and add field "vol1, vol2" it yields "ALTER
	 * STOGROUP SG1 ADD VOLUMES (VOL1, VOL2);", and when both fields are filled the ADD and REMOVE
	 * statements are joined directly, separated only by their ";".
	 */
	private String makeSQL() {
		StringBuffer sb = new StringBuffer();
		if( this.addVolumesText != null && !this.addVolumesText.getText().equalsIgnoreCase("")){
			sb.append("ALTER STOGROUP ");
			sb.append(this.storageGroupNameText.getText().trim());
			sb.append(" ADD VOLUMES (");
			sb.append(this.addVolumesText.getText().toUpperCase().trim());
			sb.append(");");
		}
		if( this.removeVolumeText != null && !this.removeVolumeText.getText().equalsIgnoreCase("")){
			sb.append("ALTER STOGROUP ");
			sb.append(this.storageGroupNameText.getText().trim());
			sb.append(" REMOVE VOLUMES (");
			sb.append(this.removeVolumeText.getText().toUpperCase().trim());
			sb.append(");");
		}
		return sb.toString();
	}


	/**
	 * Produces the parameter map Apply gives the action: "__NAME__" always, "__ADD_VOLS__" and
	 * "__REMOVE_VOLS__" only when the trimmed field has text, with volume text uppercased.
	 */
	private HashMap getParam() throws Exception {
		HashMap param = new HashMap();
		param.put("__NAME__", this.storageGroupNameText.getText().trim());
		if(this.addVolumesText.getText().trim() != null && !this.addVolumesText.getText().trim().equalsIgnoreCase("")){
			param.put("__ADD_VOLS__", this.addVolumesText.getText().toUpperCase().trim());
		}
		if(this.removeVolumeText.getText().trim() != null && !this.removeVolumeText.getText().trim().equalsIgnoreCase("")){
			param.put("__REMOVE_VOLS__", this.removeVolumeText.getText().toUpperCase().trim());
		}
		return param;
		
	}

	/**
	 * Configures the given shell in preparation for opening this window in it.
	 * <p>
	 * The default implementation configures the shell to display the contents
	 * of this window.
	 * </p>
	 * <p>
	 * Subclasses may extend.
	 * </p>
	 * 
	 * @param newShell
	 *            the shell
	 */
	protected void configureShell(Shell newShell) {
		// Sets the title after the base class has prepared the shell.
		super.configureShell(newShell);

		// *************************************************
		// Set Dialog Title
		// *************************************************
		newShell.setText(NLS_Constants.DIALOG_ALTER_STORAGE_GROUP);
		// *************************************************
		// Set Dialog Size
		// **************************************************
		Point thisSize = new Point(450, 370);
		// The dialog can be resized but never shrunk below 450 by 370 pixels.
		newShell.setMinimumSize(thisSize);

		// *************************************************
		// Set Dialog Starting Position at center of the parent
		// **************************************************
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Centers the dialog on its parent: a parent at (100, 50) sized 1000 by 800 gives x = 100
		// + (500 - 225) = 375 and y = 50 + (400 - 185) = 265.
		int newLocationX = parentPoint.x
				+ (parentSize.x / 2 - thisSize.x / 2);
		int newLocationY = parentPoint.y
				+ (parentSize.y / 2 - thisSize.y / 2);
		newShell.setLocation(newLocationX, newLocationY);

	}

	/**
	 * Must be called before the dialog opens, since the current-volume text is filled from this
	 * value when the controls are created.
	 */
	public void setCurrentVolString(String currentVolString) {
		this.currentVolString = currentVolString;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(SqlAction action) {
		// Must be called before the dialog opens; Apply later casts this action to AlterAction.
		this.action = action;
	}

	/**
	 * Must be set before Apply succeeds, because the success handler dereferences it to reload the
	 * volume list.
	 */
	public void setRefreshAction(IBatisSqlAction refreshAction) {
		this.refreshAction = refreshAction;
	}

}
