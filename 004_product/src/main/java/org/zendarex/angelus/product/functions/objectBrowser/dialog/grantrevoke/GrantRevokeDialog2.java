/*
 * Builds a modal dialog that composes a GRANT or REVOKE USE OF statement for buffer pools, storage
 * groups or tablespaces, then either shows the statement text or runs it through a caller-supplied
 * SqlAction. The dialog area has two columns: a right-aligned label column from createHeaderLabels
 * and an input column from createOptionsSection, lined up only through matching vertical indents.
 * Both the OK and show-SQL paths first call collectParameters, which validates the inputs and
 * builds a string-keyed map; buildSqlText renders that map for display, while OK hands the map to
 * the SqlAction and dispatches it asynchronously. Callers must call setSqlAction before the dialog
 * opens, and may call setBrowserComposite so a successful run refreshes that browser.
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

public class GrantRevokeDialog2 extends Dialog {

	/**
	 * Four radio buttons in one group, so exactly one object type is selected at a time;
	 * BUFFERPOOL starts selected.
	 */
	private Button bufferPoolButton = null;
	private Button allBufferPoolsButton = null;
	private Button storageGroupButton = null;
	private Button tablespaceButton = null;

	private Text objectNamesText = null;

	private Text granteeText = null;

	private Button withGrantOptionButton = null;

	/**
	 * Radio pair choosing the operation; GRANT starts selected, and its state also decides whether
	 * the grant option is emitted.
	 */
	private Button grantButton = null;
	private Button revokeButton = null;

	/**
	 * Supplied through setSqlAction; its parameter map seeds the grantee field and is replaced
	 * with the collected parameters on OK.
	 */
	private SqlAction sqlAction = null;
	
	/**
	 * Self-reference so the anonymous result target and error paths can reach the shell and
	 * browserComposite.
	 */
	private GrantRevokeDialog2 dialog = null;
	
	/**
	 * Optional; only refreshed after a successful run when it is an ObjectBrowserComposite.
	 */
	private org.eclipse.swt.widgets.Composite browserComposite = null;
	
	/**
	 * The style argument is not used; only the parent shell reaches the JFace dialog.
	 */
	public GrantRevokeDialog2(Shell parentShell, int style) {
		super(parentShell);		
		dialog = this;
	}


	/*
	 * create the dialog area
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// Two-column grid with every margin and gap at zero, so the header column and the options
		// column sit flush and their rows line up only through the indents set on each widget.
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

			
		composite.setLayout(layout);			
		createFields(composite);

		// Theme colour and base font go on the parent after the fields are built, so they can
		// reach the new children.
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return composite;

	}

	
	/**
	 * Header labels must be created first so they fill the left grid column and the options
	 * section the right one.
	 */
	private void createFields(Composite parent){
		createHeaderLabels(parent);		
		createOptionsSection(parent);
	}


	private void createOptionsSection(Composite parent){
		// Base width unit for the text fields: the names field gets 120*2+18+18 = 276 pixels and
		// the grantee field 120.
		int fIndent = 120;


		Composite sectionComposite = new Composite(parent, SWT.NONE);

		GridLayout sectionLayout = new GridLayout(1, true);
		sectionLayout.horizontalSpacing = 0;
		sectionLayout.verticalSpacing = 0;
		sectionLayout.marginTop = 0;
		sectionLayout.marginBottom = 0;
		sectionLayout.marginLeft = 10;
		sectionLayout.marginRight = 10;
		sectionLayout.marginHeight = 0;
		sectionLayout.marginWidth = 0;

		sectionComposite.setLayout(sectionLayout);		
		sectionComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));




		// grant/revoke buttons
		// ------------------------------------------------------------------
		Composite grantRevokeComposite = new Composite(sectionComposite, SWT.NONE);


		GridLayout grantRevokeLayout = new GridLayout(2, true);
		grantRevokeLayout.horizontalSpacing = 0;
		grantRevokeLayout.verticalSpacing = 0;
		grantRevokeLayout.marginTop = 0;
		grantRevokeLayout.marginBottom = 0;
		grantRevokeLayout.marginLeft = 0;
		grantRevokeLayout.marginRight = 0;
		grantRevokeLayout.marginHeight = 0;
		grantRevokeLayout.marginWidth = 0;

		grantRevokeComposite.setLayout(grantRevokeLayout);

		GridData grantRevokeData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		// Indents in this method are hand-tuned so each input row lines up with its label from
		// createHeaderLabels, which uses steps of 30 after an initial 15; changing one side means
		// adjusting the other.
		grantRevokeData.verticalIndent = 13;
		grantRevokeComposite.setLayoutData(grantRevokeData);

		grantButton = new Button(grantRevokeComposite, SWT.RADIO);
		grantButton.setText("GRANT");
		grantButton.setSelection(true);		
		ResourceFactory.applyFont(grantButton, "BASE_TEXT_FONT");

		revokeButton = new Button(grantRevokeComposite, SWT.RADIO);
		revokeButton.setText("REVOKE");
		ResourceFactory.applyFont(revokeButton, "BASE_TEXT_FONT");



		
		
		// One listener instance; it is attached only to the ALL BUFFERPOOLS button, which still
		// fires when it is deselected because SWT sends selection events to both radios of a group
		// on a change.
		ObjectNamesToggleListener objectNamesToggleListener = new ObjectNamesToggleListener();

		// resource type
		// ------------------------------------------------------------------
		Group objectTypeGroup = new Group(sectionComposite, SWT.NONE);

		GridLayout objectTypeGroupLayout = new GridLayout(4, false);
		objectTypeGroupLayout.horizontalSpacing = 0;
		objectTypeGroupLayout.verticalSpacing = 0;
		objectTypeGroupLayout.marginTop = 0;
		objectTypeGroupLayout.marginBottom = 0;
		objectTypeGroupLayout.marginLeft = 0;
		objectTypeGroupLayout.marginRight = 0;
		objectTypeGroupLayout.marginHeight = 0;
		objectTypeGroupLayout.marginWidth = 0;

		objectTypeGroup.setLayout(objectTypeGroupLayout);

		GridData objectTypeGroupData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		objectTypeGroupData.verticalIndent = 14;
		objectTypeGroup.setLayoutData(objectTypeGroupData);

		bufferPoolButton = new Button(objectTypeGroup, SWT.RADIO);
		bufferPoolButton.setText("BUFFERPOOL");
		bufferPoolButton.setSelection(true);
		ResourceFactory.applyFont(bufferPoolButton, "BASE_TEXT_FONT");

		allBufferPoolsButton = new Button(objectTypeGroup, SWT.RADIO);
		allBufferPoolsButton.setText("ALL BUFFERPOOLS");		
		GridData allBufferPoolsData = new GridData();
		allBufferPoolsData.horizontalIndent = 10;
		allBufferPoolsButton.setLayoutData(allBufferPoolsData);		
		// Choosing ALL BUFFERPOOLS disables the names field, since that form of the statement
		// takes no names.
		allBufferPoolsButton.addSelectionListener(objectNamesToggleListener);
		ResourceFactory.applyFont(allBufferPoolsButton, "BASE_TEXT_FONT");
		
		storageGroupButton = new Button(objectTypeGroup, SWT.RADIO);
		storageGroupButton.setText("STOGROUP");		
		GridData storageGroupData = new GridData();
		storageGroupData.horizontalIndent = 10;
		storageGroupButton.setLayoutData(storageGroupData);
		ResourceFactory.applyFont(storageGroupButton, "BASE_TEXT_FONT");

		tablespaceButton = new Button(objectTypeGroup, SWT.RADIO);
		tablespaceButton.setText("TABLESPACE");
		GridData tablespaceData = new GridData();
		tablespaceData.horizontalIndent = 10;
		tablespaceButton.setLayoutData(tablespaceData);
		ResourceFactory.applyFont(tablespaceButton, "BASE_TEXT_FONT");



		// object names
		// ------------------------------------------------------------------
		Composite objectNamesComposite = new Composite(sectionComposite, SWT.NONE);

		GridLayout objectNamesLayout = new GridLayout(2, false);
		objectNamesLayout.horizontalSpacing = 0;
		objectNamesLayout.verticalSpacing = 0;
		objectNamesLayout.marginTop = 0;
		objectNamesLayout.marginBottom = 0;
		objectNamesLayout.marginLeft = 0;
		objectNamesLayout.marginRight = 0;
		objectNamesLayout.marginHeight = 0;
		objectNamesLayout.marginWidth = 0;

		objectNamesComposite.setLayout(objectNamesLayout);
		
		GridData objectNamesCompositeData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		objectNamesCompositeData.verticalIndent = 22;
		objectNamesComposite.setLayoutData(objectNamesCompositeData);
		
		
		// Free text for one or more object names; collectParameters trims and upper-cases it, so
		// "bp1, bp2" becomes "BP1, BP2".
		objectNamesText = new Text(objectNamesComposite, SWT.BORDER | SWT.FILL);
		objectNamesText.setEditable(true);
		GridData gridData8 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gridData8.widthHint = fIndent * 2 + 18 + 18;
		gridData8.verticalIndent = 0;
		objectNamesText.setLayoutData(gridData8);
		ResourceFactory.applyFont(objectNamesText, "BASE_TEXT_FONT");

		// hint on separating several names with ','
		Label toLabel = new Label(objectNamesComposite, SWT.NONE);
		toLabel.setText("(" + Messages2.separatorHint + " : ,)");		
		GridData gridData7 = new GridData(GridData.END, GridData.CENTER, true, false);
		gridData7.verticalIndent = 2;
		gridData7.horizontalIndent = 5;
		toLabel.setLayoutData(gridData7);		
		ResourceFactory.applyFont(toLabel, "BASE_TEXT_FONT");
		
		
		// to(From)
		granteeText = new Text(sectionComposite, SWT.BORDER | SWT.FILL);
		granteeText.setEditable(true);
		GridData gridData16 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gridData16.widthHint = fIndent;
		gridData16.verticalIndent = 24;
		granteeText.setLayoutData(gridData16);
		// Reads the sqlAction field, so setSqlAction must have been called before the dialog area
		// is built; the field starts with the __GRANTEE__ parameter.
		granteeText.setText((String) sqlAction.getParameterMap().get("__GRANTEE__"));	
		ResourceFactory.applyFont(granteeText, "BASE_TEXT_FONT");
		
		// with Grant option
		// ------------------------------------------------------------------
		withGrantOptionButton = new Button(sectionComposite, SWT.CHECK);
		// Only takes effect when GRANT is selected; with REVOKE the checkbox state is ignored by
		// both collectParameters and buildSqlText.
		withGrantOptionButton.setText(Messages2.withGrantOptionText);
		GridData gridData17 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gridData17.verticalIndent = 25;
		withGrantOptionButton.setLayoutData(gridData17);		
		ResourceFactory.applyFont(withGrantOptionButton, "BASE_TEXT_FONT");
		

	}


	private void createHeaderLabels(Composite parent){
		// Vertical step between header rows; the first label gets half of it (15) and each later
		// one the full 30.
		int fIndent = 30;

		Composite headerComposite = new Composite(parent, SWT.NONE);

		GridLayout headerLayout = new GridLayout(1, true);
		headerLayout.horizontalSpacing = 0;
		headerLayout.verticalSpacing = 0;
		headerLayout.marginTop = 0;
		headerLayout.marginBottom = 0;
		headerLayout.marginLeft = 0;
		headerLayout.marginRight = 10;
		headerLayout.marginHeight = 0;
		headerLayout.marginWidth = 0;

		headerComposite.setLayout(headerLayout);		
		// Fills and grabs vertical space, so the labels stay right-aligned against the input
		// column.
		headerComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// Grant/Revoke
		Label grantRevokeLabel = new Label(headerComposite, SWT.NONE);
		grantRevokeLabel.setText("GRANT/REVOKE");
		GridData gridData2 = new GridData(GridData.END, GridData.CENTER, true, false);
		gridData2.verticalIndent = fIndent / 2;
		grantRevokeLabel.setLayoutData(gridData2);
		ResourceFactory.applyFont(grantRevokeLabel, "BASE_HEADER_FONT");
		
		Label resourceTypeLabel = new Label(headerComposite, SWT.NONE);
		resourceTypeLabel.setText("OBJECT");
		GridData gridData3 = new GridData(GridData.END, GridData.CENTER, true, false);
		gridData3.verticalIndent = fIndent;
		resourceTypeLabel.setLayoutData(gridData3);
		ResourceFactory.applyFont(resourceTypeLabel, "BASE_HEADER_FONT");


		// object names
		Label objectNamesLabel = new Label(headerComposite, SWT.NONE);
		objectNamesLabel.setText("NAME");
		GridData gridData6 = new GridData(GridData.END, GridData.CENTER, true, false);
		gridData6.verticalIndent = fIndent;
		objectNamesLabel.setLayoutData(gridData6);
		ResourceFactory.applyFont(objectNamesLabel, "BASE_HEADER_FONT");
		
		
		// to(From)
		Label toLabel = new Label(headerComposite, SWT.NONE);
		toLabel.setText("To(From)");
		GridData gridData9 = new GridData(GridData.END, GridData.CENTER, true, false);
		gridData9.verticalIndent = fIndent;
		toLabel.setLayoutData(gridData9);
		ResourceFactory.applyFont(toLabel, "BASE_HEADER_FONT");
		
		// With Grant Option
		Label withGrantOptionLabel = new Label(headerComposite, SWT.NONE);
		withGrantOptionLabel.setText("With Grant Option");
		GridData gridData10 = new GridData(GridData.END, GridData.CENTER, true, false);
		gridData10.verticalIndent = fIndent;
		withGrantOptionLabel.setLayoutData(gridData10);
		ResourceFactory.applyFont(withGrantOptionLabel, "BASE_HEADER_FONT");
		

		
	}


	protected void createButtonsForButtonBar(Composite buttonBar){
		// button id 11 shows the generated SQL
		createButton(buttonBar, 11,
				Messages2.showSqlLabel, true);
		// Both show-SQL and OK pass true for the default flag; JFace makes each such button the
		// shell default as it is created, so OK, made second, ends up as the default.
		createButton(buttonBar, IDialogConstants.OK_ID,
				Messages2.okLabel, true);
		createButton(buttonBar, IDialogConstants.CANCEL_ID,
				Messages2.cancelLabel, false);

		ResourceFactory.applyThemeCompositeColor(buttonBar);
	}

	/**
	 * Overridden to set the return code without closing, so after OK the dialog stays open while
	 * the statement runs and the result is reported by message box.
	 */
	protected void okPressed(){
		setReturnCode(IDialogConstants.OK_ID);
	}

	protected void buttonPressed(int buttonId) {

		// A validation failure shows the message and returns early, skipping super.buttonPressed,
		// so neither okPressed nor any close happens.
		if (buttonId == IDialogConstants.OK_ID) {
			HashMap pMap = null;
			try {
				pMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialog.getShell(), Messages2.messageTitle, e.getMessage());
				return;
			}
			// Replaces the action's whole parameter map with the freshly collected one, so the
			// values typed here are what the action sees.
			sqlAction.setParameterMap(pMap);
			sqlAction.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction action, Object data) {

					// A null payload or one that is not an IResult is ignored silently; only
					// IResult outcomes produce a message.
					if (data == null)
						return;
					if (data instanceof IResult) {
						IResult result = (IResult) data;

						if (result.isException()) {
							Exception e = result.getException();
							MessageDialog.openError(dialog.getShell(), Messages2.errorTitle, Messages2.executionFailedMessage, e);
						} else {
							MessageDialog.openInformation(dialog.getShell(), Messages2.messageTitle, Messages2.executionSucceededMessage);
							// On success the object browser's go action is re-run so the listing
							// shows the new privileges; other composite types are not refreshed.
							if ((dialog.browserComposite instanceof ObjectBrowserComposite)==true) {
								((ObjectBrowserComposite)dialog.browserComposite).eventProcessGoButton();
							}							
						}
					}
				}
			});
			try {
				// Runs the statement off the UI thread; any exception from dispatching is only
				// printed, with no dialog shown to the user.
				ThreadDispatcher.async(sqlAction, "Grant/Revoke ResourceAuth");
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} else if (buttonId == 11) {
			String sqlText = "";
			HashMap pMap = null;
			try {
				pMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialog.getShell(), Messages2.messageTitle, e.getMessage());
				return;
			}
			// The show-SQL path builds text locally and never touches sqlAction, so it can be used
			// without running anything.
			sqlText = buildSqlText(pMap);
			// Opened as a blocking, resizable 400x300 dialog holding the realigned statement text.
			DdlSaveDialog saveDialog = new DdlSaveDialog(dialog.getShell(), SWT.RESIZE | SWT.MAX);
			saveDialog.setDialogTitle(Messages2.showSqlLabel);
			saveDialog.setDialogSize(400, 300);
			saveDialog.setSqlText(SQLRealigner.realign(sqlText));
			saveDialog.setBlockOnOpen(true);
			saveDialog.open();
		}
		// Delegates to JFace for every id: OK reaches the overridden okPressed, Cancel closes the
		// dialog, and id 11 matches no standard id in the base class, so the dialog stays open.
		super.buttonPressed(buttonId);
	}

	/**
	 * Concatenates the map values in statement order; for GRANT, BUFFERPOOL, names "BP1,BP2",
	 * grantee "USER1" and the option checked, the result is "GRANT USE OF BUFFERPOOL BP1,BP2 TO
	 * USER1 WITH GRANT OPTION".
	 */
	private String buildSqlText(HashMap pMap) {
		StringBuffer sb = new StringBuffer();

		if (grantButton.getSelection()==true) {
			sb.append("GRANT USE OF ");
		} else {
			sb.append("REVOKE USE OF ");
		} 
		
		sb.append(pMap.get("__OBJECT__"));
		sb.append(" ");
		// With ALL BUFFERPOOLS no names are appended, since the key is absent; the object word is
		// then followed by the separator space and then " TO ", giving two spaces.
		if (allBufferPoolsButton.getSelection()!=true) {
			sb.append(pMap.get("__OBJECT_NAMES__"));
		}
		if (grantButton.getSelection()==true) {
			sb.append(" TO ");			
		} else {
			sb.append(" FROM ");			
		}

		sb.append(pMap.get("__TO__"));
		sb.append(" ");
		
		// The grant-option text is appended only for GRANT; collectParameters already omits the
		// key for REVOKE, so a REVOKE never carries it.
		if ((pMap.get("__OPTION__")!=null)&&(grantButton.getSelection()==true)) {
			sb.append(pMap.get("__OPTION__"));
		}
				
		return sb.toString();
	}
	
	/**
	 * Validates in order, names first and then grantee; on the first empty field it moves focus
	 * there and throws with a message that buttonPressed shows verbatim.
	 */
	private HashMap collectParameters() throws Exception {
		HashMap pMap = new HashMap();

		
		// Names are required for every type except ALL BUFFERPOOLS; whitespace-only text counts as
		// empty.
		if (allBufferPoolsButton.getSelection()!=true) {
			if ((objectNamesText.getText()==null)||(objectNamesText.getText().trim().length()<1)) {
				objectNamesText.setFocus();
				throw new Exception(Messages2.objectNamesRequired);
			}				
			pMap.put("__OBJECT_NAMES__", objectNamesText.getText().trim().toUpperCase());
		}
		
		if ((granteeText.getText()==null)||(granteeText.getText().trim().length()<1)) {
			granteeText.setFocus();
			throw new Exception(Messages2.granteeRequired);			
		}
		
		pMap.put("__TO__", granteeText.getText().trim().toUpperCase());		
		
		// The operation and preposition keys are not read by buildSqlText; they go into the map
		// that OK passes to sqlAction.
		if (grantButton.getSelection()==true) {
			pMap.put("__OPERATION__", "GRANT");
			pMap.put("__PREP__", "TO");
		} else {
			pMap.put("__OPERATION__", "REVOKE");
			pMap.put("__PREP__", "FROM");			
		}
		
		// Falls through to TABLESPACE when none of the first three radios is selected, which works
		// because the group always has one selection.
		if (bufferPoolButton.getSelection()==true) {
			pMap.put("__OBJECT__", "BUFFERPOOL");
		} else if (allBufferPoolsButton.getSelection()==true) {
			pMap.put("__OBJECT__", "ALL BUFFERPOOLS");			
		} else if (storageGroupButton.getSelection()==true) {
			pMap.put("__OBJECT__", "STOGROUP");
		} else {
			pMap.put("__OBJECT__", "TABLESPACE");
		}
		
		// Key is left out entirely rather than set empty, so buildSqlText's null check decides
		// whether the option is written.
		if ((withGrantOptionButton.getSelection()==true)&&(grantButton.getSelection()==true)) {
			pMap.put("__OPTION__", "WITH GRANT OPTION");
		}
			
		return pMap;
	}



	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		newShell.setText("GRANT/REVOKE RESOURCE AUTH");

		// Minimum size and the centering maths both use this fixed 550x300, not the shell's actual
		// size.
		Point cSize = new Point(550, 300);
		newShell.setMinimumSize(cSize);


		/**
		 * Dialog position
		 */
		// force current shell to be centered in a parent shell
		Point ploc = newShell.getParent().getLocation();
		Point psize = newShell.getParent().getSize();
		int pcenter_x = psize.x / 2;
		int pcenter_y = psize.y / 2;
		int center_x = pcenter_x-(cSize.x / 2);
		int center_y = pcenter_y-(cSize.y / 2);		 
		newShell.setLocation(ploc.x + center_x, ploc.y + center_y);

	}


	/**
	 * Must be called before open, since building the dialog area reads this action's parameter
	 * map.
	 */
	public void setSqlAction(SqlAction action) {
		this.sqlAction = action;
	}
	
	
	
	/**
	 * Keeps the names field in step with the ALL BUFFERPOOLS radio: disabled and read-only while
	 * it is selected, editable again once another type is chosen.
	 */
	private class ObjectNamesToggleListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			Object src = e.getSource();
			if (src instanceof Button) {
				// The event's own button state is used, so the same handler serves both the select
				// and the deselect events of that radio.
				boolean isAllBufferPool = ((Button) src).getSelection();
				if (isAllBufferPool) {
					objectNamesText.setEnabled(false);
					objectNamesText.setEditable(false);
				} else {
					objectNamesText.setEnabled(true);
					objectNamesText.setEditable(true);
				}
			}
		}
	}


	/**
	 * Optional target for the refresh after a successful run; when it is left null, success only
	 * shows the message.
	 */
	public void setBrowserComposite(org.eclipse.swt.widgets.Composite composite) {
		this.browserComposite = composite;
	}

}
