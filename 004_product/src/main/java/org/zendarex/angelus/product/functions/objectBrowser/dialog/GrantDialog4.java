/*
 * Builds a modal, three-tab dialog in which the user collects objects, privileges and grantees,
 * then hands the GRANT statements built from them to a grant action. Schema, object and role name
 * choices are filled asynchronously: each request method posts an IBatisSqlAction to the workbench
 * display, and receive routes the result back to the matching fill method by the action's text
 * label. The ObjectGrant model is shared state throughout: its type selects the object kind and
 * the labels, its owner is the connection key, and its remarks hold the schema last chosen.
 * setModel must be called before the dialog opens, and setGrantAction before OK is pressed,
 * because both are dereferenced without checks.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.GrantActionLUW;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectGrant;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Serves as its own selection listener for every button and combo and as the SQL action target.
 * widgetSelected tells event sources apart by comparing widget references, and receive tells
 * results apart by comparing action text.
 */
public class GrantDialog4 extends Dialog
	implements ISqlActionTarget, SelectionListener{

	/**
	 * Supplies the object type, the connection key (owner) and the current schema (remarks);
	 * executeGrant clears it and refills it from the three grids before building SQL.
	 */
	private ObjectGrant model = null;
	
	private CTabFolder tabFolder = null;
	private GridTableViewer objectViewer = null;
	private GridTableViewer privilegeViewer = null;
	private GridTableViewer authorizationViewer = null;
	private Composite withGrantComposite = null;
	private Composite roleDetailComposite = null;

	private Combo schemaCombo = null;
	private Combo objectCombo = null;
	private Combo privilegeCombo = null;
	private Combo roleTypeCombo = null;
	private Combo roleNameCombo = null;
	
	private Button addObjectButton = null;
	private Button removeObjectButton = null;
	private Button withGrantCheck = null;
	private Button addPrivilegeButton = null;
	private Button removePrivilegeButton = null;
	private Button addRoleButton = null;
	private Button removeRoleButton = null;
	private Button authWithGrantCheck = null;
	
	private Text columnsText = null;
	
	/**
	 * Set once ALL has been added to the privilege grid, and cleared only when a selected ALL row
	 * is removed; while it is true, addPrivilege refuses every further privilege.
	 */
	private boolean allPrivilegesGranted = false;
	
	/**
	 * Receives the built statements and the connection key in executeGrant; it is not created in
	 * this class, so setGrantAction must run before OK is pressed.
	 */
	private GrantActionLUW grantAction = null;

	/**
	 * Workbench singleton used to look up connection info by the model's owner key and to reach
	 * the display that runs the queued list queries.
	 */
	private WorkbenchManager productContext = WorkbenchManager.getInstance();

	// Privilege list
	private static final String[] privilegeNames = {
		"ALL","ALTER","CONTROL","DELETE","INDEX","INSERT","REFERENCES","SELECT","UPDATE"
	};
	
	// Grantee authorization
	private static final String[] granteeTypes = {
		"PUBLIC","USER","GROUP","ROLE"
	};
	

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 */
	public GrantDialog4(Shell parentShell) {
		super(parentShell);
		// Primary-modal blocks input only to the parent shell; MAX and RESIZE let the user enlarge
		// the dialog so the grids get more room.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}

	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The model must already be set at this point, because configureShell runs when the shell
		// is created and the title reads the model type.
		shell.setText("Grant " + model.getType());
		
		// Size and minimum size are both fixed at 700x650, so the user can enlarge the dialog but
		// never shrink it below its opening size.
		Point size = new Point(700, 650);
		shell.setSize(size);
		shell.setMinimumSize(size);
		if (shell.getParent() != null) {
			Point pLoc = shell.getParent().getLocation();
			Point pSize = shell.getParent().getSize();
			// Centres the dialog over the parent shell; for example, a parent at (100, 50) of size
			// 1100x850 gives x = 100 + (550 - 350) = 300 and y = 50 + (425 - 325) = 150.
			Point destLoc = new Point(pLoc.x + (pSize.x/2 - size.x/2),
										pLoc.y + (pSize.y/2 - size.y/2));
			shell.setLocation(destLoc);
		}
		// apply font
		ResourceFactory.applyFont(shell, "BASE_TEXT_FONT");
	}


	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		tabFolder = new CTabFolder(composite, SWT.NONE);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = 3;
		tabFolder.setLayoutData(gd);
		tabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);

		// The tabs are created in a fixed order (objects, privileges, authorizations), which makes
		// their indexes 0, 1 and 2; executeGrant relies on these indexes to show the first empty
		// list.
		createObjectTab();
		createPrivilegeTab();
		createRoleTab();
		
		ResourceFactory.applyThemeCompositeColor(parent, true);
		
		return composite;
	}


	protected void createButtonsForButtonBar(Composite parent){

		Control btnCtrl = createButton(parent, IDialogConstants.OK_ID, Messages2.okButtonLabel, true);
		ResourceFactory.applyFont(btnCtrl, "BASE_TEXT_FONT");

		btnCtrl = createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelButtonLabel, false);
		ResourceFactory.applyFont(btnCtrl, "BASE_TEXT_FONT");
		
		ResourceFactory.applyThemeCompositeColor(parent, true);
		
	} 

    /**
     * OK runs executeGrant without calling super, so pressing OK does not close the dialog. Only
     * Cancel takes the default handling, which closes it.
     */
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
        	executeGrant();
        } else if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
        }
    }

    
	/**
	 * Create object tab.
	 *
	 */
	private void createObjectTab(){
		
		// Create tab item
		CTabItem objectTabItem = createTabItem(tabFolder);
	
		// Create tab content
		Composite objectComposite = new Composite(tabFolder, SWT.NONE);
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		objectComposite.setLayout(layout);
		objectComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Group toBeGrantedGroup = new Group(objectComposite, SWT.NONE);
		// The group title uses the model type, so the same tab serves tables, views and nicknames.
		toBeGrantedGroup.setText(model.getType());
		toBeGrantedGroup.setLayout(new GridLayout(3, false));
		toBeGrantedGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		ResourceFactory.applyFont(toBeGrantedGroup, "BASE_TEXT_FONT");

		Composite schemaComp = new Composite(toBeGrantedGroup, SWT.NONE);
		GridLayout schemaLayout = new GridLayout(4, false);
		schemaLayout.horizontalSpacing = 0;
		schemaLayout.verticalSpacing = 0;
		schemaLayout.marginTop = 0;
		schemaLayout.marginBottom = 0;
		schemaLayout.marginLeft = 0;
		schemaLayout.marginRight = 0;
		schemaLayout.marginHeight = 0;
		schemaLayout.marginWidth = 0;
		schemaComp.setLayout(schemaLayout);
		schemaComp.setLayoutData(new GridData(GridData.BEGINNING, 
											GridData.CENTER, false, false));

		Label llbl = new Label(schemaComp, SWT.NONE);
		llbl.setLayoutData(new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false));
		llbl.setText(Messages2.schemaLabel);
		ResourceFactory.applyFont(llbl, "BASE_TEXT_FONT");
		
		schemaCombo = new Combo(schemaComp, SWT.NONE);
		GridData schemaGD = new GridData(GridData.BEGINNING, 
				GridData.FILL, false, false);
		schemaGD.widthHint = 150;
		schemaGD.horizontalIndent = 5;
		schemaCombo.setLayoutData(schemaGD);

		// The schema query is queued on the display and runs after this method returns; receive
		// then fills the combo and may chain the object-list query.
		requestSchemaList();
		
		schemaCombo.addSelectionListener(this);

		// Typed schemas take effect only on focus loss. The text is uppercased, and the object
		// list is cleared and reloaded only when the text differs, ignoring case, from the schema
		// stored in the model remarks, so tabbing past an unchanged schema issues no query.
		schemaCombo.addFocusListener(
					new FocusListener(){

						public void focusGained(FocusEvent event) {
						}
						public void focusLost(FocusEvent event) {
							String schema = schemaCombo.getText().toUpperCase();
							if ( !schema.equalsIgnoreCase(model.getRemarks()) ){
								schemaCombo.setText(schema);
								model.setRemarks(schema);
								objectCombo.removeAll();
								objectCombo.setText("");
								// Only the Table, View and Nickname types issue an object query;
								// any other type leaves the object combo empty for free typing.
								if (model.getType().equals("Table")){
									requestTableList();
								}else if ( model.getType().equals("View") ){
									requestViewList();
								}else if ( model.getType().equals("Nickname") ){
									requestNicknameList();
								}
								objectCombo.setFocus();
							}
						}
						
					}
		);
		ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");

		Label tableLbl = new Label(schemaComp, SWT.NONE);
		tableLbl.setText(model.getType());
		GridData lblGD = new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false);
		lblGD.horizontalIndent = 10;
		tableLbl.setLayoutData(lblGD);
		ResourceFactory.applyFont(tableLbl, "BASE_TEXT_FONT");

		objectCombo = new Combo(schemaComp, SWT.NONE);
		GridData tableGD = new GridData(GridData.BEGINNING, 
				GridData.FILL, false, false);
		tableGD.widthHint = 150;
		tableGD.horizontalIndent = 5;
		objectCombo.setLayoutData(tableGD);
		ResourceFactory.applyFont(objectCombo, "BASE_TEXT_FONT");
		
		addObjectButton = new Button(toBeGrantedGroup, SWT.PUSH);
		addObjectButton.setText(Messages2.addButtonLabel);
		GridData addButtonGD = new GridData(GridData.BEGINNING, 
				GridData.FILL, false, false);
		addButtonGD.horizontalIndent = 10;
		addObjectButton.setLayoutData(addButtonGD);
		addObjectButton.addSelectionListener(this);
		ResourceFactory.applyFont(addObjectButton, "BASE_TEXT_FONT");

		removeObjectButton = new Button(toBeGrantedGroup, SWT.PUSH);
		removeObjectButton.setText(Messages2.removeButtonLabel);
		GridData removeButtonGD = new GridData(GridData.BEGINNING, 
				GridData.FILL, false, false);
		removeObjectButton.setLayoutData(removeButtonGD);
		removeObjectButton.addSelectionListener(this);
		ResourceFactory.applyFont(removeObjectButton, "BASE_TEXT_FONT");

		// Object list
		Group authorizationGroup = new Group(objectComposite, SWT.NONE);
		authorizationGroup.setText(Messages2.objectListGroupLabel);
		authorizationGroup.setLayout(new GridLayout(1, false));
		GridData tableGroupGD = new GridData(GridData.FILL, GridData.FILL, true, true);
		tableGroupGD.verticalIndent = 10;		
		authorizationGroup.setLayoutData(tableGroupGD);
		ResourceFactory.applyFont(authorizationGroup, "BASE_TEXT_FONT");

		objectViewer = createGridViewer(authorizationGroup);
		LinkedHashMap<String, ColumnHeaderInfo> columnsList = fillObjectColumns();
		fillGridColumns(objectViewer, columnsList);

		objectTabItem.setControl(objectComposite);
		objectTabItem.setText(model.getType());

		// The object grid is seeded with the model's entries list as its viewer input; later rows
		// are added through objectViewer.add as two-element lists.
		List objects = model.getEntries();
		objectViewer.setInput(objects);
		
		// For copy
		Grid objectGrid = objectViewer.getGrid();
		objectGrid.addKeyListener(new GridCopyKeyListener());
		
		// Set column width
		GridUtils.fillTable(objectGrid);		
		
		ResourceFactory.applyThemeCompositeColor(objectComposite, true);

	}

	
	/**
	 * Create privilege tab.
	 *
	 */
	private void createPrivilegeTab(){

		// Create tab item
		CTabItem privilegeTabItem = createTabItem(tabFolder);
	
		// Create tab content
		Composite privilegeComposite = new Composite(tabFolder, SWT.NONE);
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		privilegeComposite.setLayout(layout);
		privilegeComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Group toBeGrantedGroup = new Group(privilegeComposite, SWT.NONE);
		toBeGrantedGroup.setText(Messages2.privilegeGroupLabel);

		toBeGrantedGroup.setLayout(new GridLayout(4, false));
		toBeGrantedGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		ResourceFactory.applyFont(toBeGrantedGroup, "BASE_TEXT_FONT");

		// Read-only, so the privilege text always comes from privilegeNames, and the string
		// comparisons in widgetSelected and addPrivilege can match it exactly.
		privilegeCombo = new Combo(toBeGrantedGroup, SWT.READ_ONLY);
		GridData privilegeGD = new GridData(GridData.BEGINNING, 
					GridData.FILL, false, false);
		privilegeCombo.setLayoutData(privilegeGD);
		
		// Add privileges to combo
		for (int i = 0; i < privilegeNames.length; i++){
			// Because entries are skipped for views, combo indexes no longer line up with array
			// indexes; for that reason, later code compares privileges by text and not by combo
			// index.
			if (model.getType().equals("View") && ( i == 1 || i == 4 || i == 6 )){
				// ALTER, INDEX and REFERENCES are not offered for views
				continue;
			}else {
				privilegeCombo.add(privilegeNames[i]);
			}
		}
		
		// Set ALL as default
		privilegeCombo.select(0);
		privilegeCombo.addSelectionListener(this);
		ResourceFactory.applyFont(privilegeCombo, "BASE_TEXT_FONT");
		
		// Holds the column check box and the column text field. It stays hidden until REFERENCES
		// or UPDATE is chosen, and widgetSelected switches its visibility.
		withGrantComposite = new Composite(toBeGrantedGroup, SWT.NONE);
		GridLayout withGrantLayout = new GridLayout(2, false);
		withGrantLayout.horizontalSpacing = 0;
		withGrantLayout.verticalSpacing = 0;
		withGrantLayout.marginTop = 0;
		withGrantLayout.marginBottom = 0;
		withGrantLayout.marginLeft = 0;
		withGrantLayout.marginRight = 0;
		withGrantLayout.marginHeight = 0;
		withGrantLayout.marginWidth = 0;
		withGrantComposite.setLayout(withGrantLayout);
		withGrantComposite.setLayoutData(new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false));
		
		withGrantCheck = new Button(withGrantComposite, SWT.CHECK);
		GridData withGrantGD = new GridData(GridData.BEGINNING, 
					GridData.CENTER, false, false);
		withGrantGD.horizontalIndent = 20;
		withGrantGD.verticalIndent = 3;
		withGrantCheck.setLayoutData(withGrantGD);

		withGrantCheck.setText(Messages2.columnsCheckLabel);
		withGrantCheck.addSelectionListener(this);
		// Starts disabled together with the text field, because ALL is the default selection and
		// takes no column list.
		withGrantCheck.setEnabled(false);
		ResourceFactory.applyFont(withGrantCheck, "BASE_TEXT_FONT");

		columnsText = new Text(withGrantComposite, SWT.BORDER);
		GridData columnsGD = new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false);
		columnsGD.horizontalIndent = 5;
		columnsGD.verticalIndent = 2;
		columnsGD.widthHint = 300;
		columnsText.setLayoutData(columnsGD);
		columnsText.setEnabled(false);
		ResourceFactory.applyFont(columnsText, "BASE_TEXT_FONT");
		
		withGrantComposite.setVisible(false);
		
		addPrivilegeButton = new Button(toBeGrantedGroup, SWT.PUSH);
		addPrivilegeButton.setText(Messages2.addButtonLabel);
		GridData privilegeButtonGD = new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false);
		privilegeButtonGD.horizontalIndent = 10;
		addPrivilegeButton.setLayoutData(privilegeButtonGD);
		addPrivilegeButton.addSelectionListener(this);
		ResourceFactory.applyFont(addPrivilegeButton, "BASE_TEXT_FONT");

		removePrivilegeButton = new Button(toBeGrantedGroup, SWT.PUSH);
		removePrivilegeButton.setText(Messages2.removeButtonLabel);
		GridData removeButtonGD = new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false);
		removePrivilegeButton.setLayoutData(removeButtonGD);
		removePrivilegeButton.addSelectionListener(this);
		ResourceFactory.applyFont(removePrivilegeButton, "BASE_TEXT_FONT");

		// Privilege list
		Group authorizationGroup = new Group(privilegeComposite, SWT.NONE);
		authorizationGroup.setText(Messages2.privilegeListGroupLabel);
		authorizationGroup.setLayout(new GridLayout(1, false));
		GridData tableGroupGD = new GridData(GridData.FILL, GridData.FILL, true, true);
		tableGroupGD.verticalIndent = 10;		
		authorizationGroup.setLayoutData(tableGroupGD);
		ResourceFactory.applyFont(authorizationGroup, "BASE_TEXT_FONT");

		// This viewer gets no input, so it starts empty; addPrivilege adds its rows one at a time
		// as plain privilege strings.
		privilegeViewer = createGridViewer(authorizationGroup);
		LinkedHashMap<String, ColumnHeaderInfo> columnsList = fillPrivilegeColumns();
		fillGridColumns(privilegeViewer, columnsList);

		privilegeTabItem.setControl(privilegeComposite);
		privilegeTabItem.setText(Messages2.privilegeGroupLabel);
		
		Grid privilegeGrid = privilegeViewer.getGrid();
		privilegeGrid.addKeyListener(new GridCopyKeyListener());		
		
		GridUtils.fillTable(privilegeGrid);

		ResourceFactory.applyThemeCompositeColor(privilegeComposite, true);
	
	}


	/**
	 * Create role tab.
	 *
	 */
	private void createRoleTab(){

		// Create tab item
		CTabItem roleTabItem = createTabItem(tabFolder);
	
		// Create tab content
		Composite authComposite = new Composite(tabFolder, SWT.NONE);
		
		GridLayout authCompLayout = new GridLayout(1, false);
		authCompLayout.horizontalSpacing = 0;
		authCompLayout.verticalSpacing = 0;
		authCompLayout.marginTop = 5;
		authCompLayout.marginBottom = 5;
		authCompLayout.marginLeft = 5;
		authCompLayout.marginRight = 5;
		authCompLayout.marginHeight = 0;
		authCompLayout.marginWidth = 0;
		authComposite.setLayout(authCompLayout);
		authComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Group toBeAuthGroup = new Group(authComposite, SWT.NONE);
		toBeAuthGroup.setText(Messages2.authorizationGroupLabel);
		toBeAuthGroup.setLayout(new GridLayout(3, false));
		toBeAuthGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		ResourceFactory.applyFont(toBeAuthGroup, "BASE_TEXT_FONT");

		Composite authorizationComp = new Composite(toBeAuthGroup, SWT.NONE);
		GridLayout authLayout = new GridLayout(4, false);
		authLayout.horizontalSpacing = 0;
		authLayout.verticalSpacing = 0;
		authLayout.marginTop = 0;
		authLayout.marginBottom = 0;
		authLayout.marginLeft = 0;
		authLayout.marginRight = 0;
		authLayout.marginHeight = 0;
		authLayout.marginWidth = 0;
		authorizationComp.setLayout(authLayout);
		authorizationComp.setLayoutData(new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false));

		Label authorizationLBL = new Label(authorizationComp, SWT.NONE);
		authorizationLBL.setLayoutData(new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false));
		authorizationLBL.setText(Messages2.authorizationTypeLabel);
		ResourceFactory.applyFont(authorizationLBL, "BASE_TEXT_FONT");
		
		// Read-only, so the role type is always one of granteeTypes, which the PUBLIC and ROLE
		// comparisons depend on.
		roleTypeCombo = new Combo(authorizationComp, SWT.READ_ONLY);
		GridData roleTypeGD = new GridData(GridData.BEGINNING, 
					GridData.FILL, false, false);
		roleTypeGD.horizontalIndent = 5;
		roleTypeCombo.setLayoutData(roleTypeGD);
		
		// Add grantee types to combo
		for (int i = 0; i < granteeTypes.length; i++){
			roleTypeCombo.add(granteeTypes[i]);
		}
		
		// Set PUBLIC as default
		roleTypeCombo.select(0);
		roleTypeCombo.addSelectionListener(this);
		// Repeats the roleTypeCombo branch of widgetSelected on focus loss. PUBLIC hides and
		// disables the name field; any other type clears the name list and shows the field. Only
		// ROLE fetches existing names, so USER and GROUP names are typed by hand.
		roleTypeCombo.addFocusListener(
					new FocusListener(){

						public void focusGained(FocusEvent event) {
						}

						public void focusLost(FocusEvent event) {
							String roleType = roleTypeCombo.getText();
							if (roleType.equals(granteeTypes[0])){
								roleDetailComposite.setVisible(false);
								roleNameCombo.setEnabled(false);
							}else {
								roleNameCombo.removeAll();
								roleDetailComposite.setVisible(true);
								roleNameCombo.setEnabled(true);
								if (roleType.equals(granteeTypes[3]))
									requestRoleList();
							}
						}
						
					}
		);
		ResourceFactory.applyFont(roleTypeCombo, "BASE_TEXT_FONT");
		
		roleDetailComposite = new Composite(authorizationComp, SWT.NONE);
		GridLayout authorizationDetailLayout = new GridLayout(2, false);
		authorizationDetailLayout.horizontalSpacing = 0;
		authorizationDetailLayout.verticalSpacing = 0;
		authorizationDetailLayout.marginTop = 0;
		authorizationDetailLayout.marginBottom = 0;
		authorizationDetailLayout.marginLeft = 0;
		authorizationDetailLayout.marginRight = 0;
		authorizationDetailLayout.marginHeight = 0;
		authorizationDetailLayout.marginWidth = 0;
		roleDetailComposite.setLayout(authorizationDetailLayout);
		roleDetailComposite.setLayoutData(new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false));

		Label authorizationNameLBL = new Label(roleDetailComposite, SWT.NONE);
		authorizationNameLBL.setText(Messages2.authorizationNameLabel);
		GridData authorizationLblGD = new GridData(GridData.BEGINNING, 
					GridData.CENTER, false, false);
		authorizationLblGD.horizontalIndent = 10;
		authorizationNameLBL.setLayoutData(authorizationLblGD);
		ResourceFactory.applyFont(authorizationNameLBL, "BASE_TEXT_FONT");
		
		roleNameCombo = new Combo(roleDetailComposite, SWT.NONE);
		GridData roleNameGD = new GridData(GridData.BEGINNING, 
					GridData.FILL, false, false);
		roleNameGD.widthHint = 150;
		roleNameGD.horizontalIndent = 5;
		roleNameCombo.setLayoutData(roleNameGD);
		ResourceFactory.applyFont(roleNameCombo, "BASE_TEXT_FONT");
		
		// Hidden and disabled at the start to match the PUBLIC default selected above.
		roleNameCombo.setEnabled(false);
		roleDetailComposite.setVisible(false);

		addRoleButton = new Button(toBeAuthGroup, SWT.PUSH);
		addRoleButton.setText(Messages2.addButtonLabel);
		GridData addRoleButtonGD = new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false);
		addRoleButtonGD.horizontalIndent = 10;
		addRoleButton.setLayoutData(addRoleButtonGD);
		addRoleButton.addSelectionListener(this);
		ResourceFactory.applyFont(addRoleButton, "BASE_TEXT_FONT");

		removeRoleButton = new Button(toBeAuthGroup, SWT.PUSH);
		removeRoleButton.setText(Messages2.removeButtonLabel);
		GridData removeRoleButtonGD = new GridData(GridData.BEGINNING, 
				GridData.CENTER, false, false);
		removeRoleButton.setLayoutData(removeRoleButtonGD);
		removeRoleButton.addSelectionListener(this);
		ResourceFactory.applyFont(removeRoleButton, "BASE_TEXT_FONT");

		// Authorization list
		Group authorizationGroup = new Group(authComposite, SWT.NONE);
		authorizationGroup.setText(Messages2.authorizationListGroupLabel);
		authorizationGroup.setLayout(new GridLayout(1, false));
		GridData authorizationGroupGD = new GridData(GridData.FILL, GridData.FILL, true, true);
		authorizationGroupGD.verticalIndent = 10;		
		authorizationGroup.setLayoutData(authorizationGroupGD);
		ResourceFactory.applyFont(authorizationGroup, "BASE_TEXT_FONT");

		// Like the privilege viewer, this viewer has no input; addRole adds each grantee as a
		// single string row.
		authorizationViewer = createGridViewer(authorizationGroup);
		LinkedHashMap<String, ColumnHeaderInfo> columnsList = fillAuthorizationColumns();
		fillGridColumns(authorizationViewer, columnsList);
		
		// With grant option check box
		Composite authorizationOptionComposite = new Composite(authorizationGroup, SWT.NONE);
		GridLayout authorizationOptionLayout = new GridLayout(2, false);
		authorizationOptionLayout.horizontalSpacing = 0;
		authorizationOptionLayout.verticalSpacing = 0;
		authorizationOptionLayout.marginTop = 0;
		authorizationOptionLayout.marginBottom = 0;
		authorizationOptionLayout.marginLeft = 0;
		authorizationOptionLayout.marginRight = 0;
		authorizationOptionLayout.marginHeight = 0;
		authorizationOptionLayout.marginWidth = 0;
		authorizationOptionComposite.setLayout(authorizationOptionLayout);
		authorizationOptionComposite.setLayoutData(new GridData(GridData.END, 
				GridData.CENTER, false, false));
		
		// Read only when OK is pressed, and passed once to the model, so it applies to the whole
		// set of statements rather than to single grantees.
		authWithGrantCheck = new Button(authorizationOptionComposite, SWT.CHECK);
		authWithGrantCheck.setText(Messages2.withGrantOptionLabel);
		GridData authWithGrantGD = new GridData(GridData.BEGINNING, 
				GridData.FILL, false, false);
		authWithGrantGD.horizontalIndent = 10;
		authWithGrantCheck.setLayoutData(authWithGrantGD);
		ResourceFactory.applyFont(authWithGrantCheck, "BASE_TEXT_FONT");
		
		roleTabItem.setControl(authComposite);
		roleTabItem.setText(Messages2.authorizationGroupLabel);

		Grid authGrid = authorizationViewer.getGrid();
		authGrid.addKeyListener(new GridCopyKeyListener());		

		// Set column width
		GridUtils.fillTable(authGrid);		
		
		ResourceFactory.applyThemeCompositeColor(authComposite, true);

	}


	/**
	 * Request schema list
	 *
	 */
	private void requestSchemaList(){

		// No parameter map is set, so the schema query runs unfiltered. The action text doubles as
		// the key receive uses to route the result, so it must match the string checked there
		// exactly.
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Schema list");
		// Set connection key
		action.setConnectionKey(model.getOwner());
		// Set sqlSession
		action.setSqlMapSession(createSqlSession());

		action.setTarget(this);

		// Set SQL ID
		action.setSqlId(schemaSqlId());
		// Set to Display Thread for asynchronous execution
		productContext.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);

	}


	/**
	 * Request table list
	 *
	 */
	private void requestTableList(){

		// Filters by the schema combo text through buildSchemaParams; a blank or disposed combo
		// makes the parameter map null.
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Table list");
		// Set connection key
		action.setConnectionKey(model.getOwner());
		// Set sqlSession
		action.setSqlMapSession(createSqlSession());
		// Set parameter map
		action.setParameterMap(buildSchemaParams());

		action.setTarget(this);

		// Set SQL ID
		action.setSqlId(tableSqlId());
		// Set to Display Thread for asynchronous execution
		productContext.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);

	}


	/**
	 * Request view list
	 *
	 */
	private void requestViewList(){

		// Same flow as the table request, differing only in its label and the SQL id, which
		// viewSqlId gives only for kind 1.
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("View list");
		// Set connection key
		action.setConnectionKey(model.getOwner());
		// Set sqlSession
		action.setSqlMapSession(createSqlSession());
		// Set parameter map
		action.setParameterMap(buildSchemaParams());

		action.setTarget(this);

		// Set SQL ID
		action.setSqlId(viewSqlId());
		// Set to Display Thread for asynchronous execution
		productContext.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);

	}


	/**
	 * Request nickname list
	 *
	 */
	private void requestNicknameList(){

		// Same flow as the table request, with the nickname label and the SQL id chosen by
		// nicknameSqlId.
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Nickname list");
		// Set connection key
		action.setConnectionKey(model.getOwner());
		// Set sqlSession
		action.setSqlMapSession(createSqlSession());
		// Set parameter map
		action.setParameterMap(buildSchemaParams());

		action.setTarget(this);

		// Set SQL ID
		action.setSqlId(nicknameSqlId());
		// Set to Display Thread for asynchronous execution
		productContext.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);

	}


	/**
	 * Request role list
	 *
	 */
	private void requestRoleList(){

		// Unfiltered like the schema request; widgetSelected and the focus handler call it only
		// for the ROLE grantee type, after clearing the name combo.
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Role list");
		// Set connection key
		action.setConnectionKey(model.getOwner());
		// Set sqlSession
		action.setSqlMapSession(createSqlSession());

		action.setTarget(this);

		// Set SQL ID
		action.setSqlId(roleSqlId());
		// Set to Display Thread for asynchronous execution
		productContext.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);

	}

	
	/**
	 * Identify SQL ID for schema select statement.
	 * 
	 * @return
	 */
	private String schemaSqlId(){

		// 1.Get connection info from catalog
		CatalogConnectionBase connectionInfo = productContext.getConnectionInfo(model.getOwner());
		
		String sqlId = null;
		
		// Kinds 1 and 2 share one statement, and kinds 3 to 5 each have their own; any other kind
		// leaves the id null.
		switch (connectionInfo.getKindOfDB()){
		case 1:
		case 2:
			sqlId = "catalog.table.import.db2.luw.getSchemaList";
			break;
		case 3:
			sqlId = "catalog.table.import.ora.common.getSchemaList";
			break;
		case 4:
			sqlId = "catalog.table.import.mysql.common.getSchemaList";
			break;
		case 5:
			sqlId = "catalog.table.import.mariadb.common.getSchemaList";
			break;
		default:
			break;			
		}	
		
		return sqlId;
		
	}


	/**
	 * Identify SQL ID for table select statement.
	 * 
	 * @return
	 */
	private String tableSqlId(){

		// 1.Get connection info from catalog
		CatalogConnectionBase connectionInfo = productContext.getConnectionInfo(model.getOwner());
		
		String sqlId = null;
		
		// Kinds 1 and 2 again share one statement, and it differs from the one schemaSqlId uses
		// for them; unmatched kinds return null.
		switch (connectionInfo.getKindOfDB()){
		case 1:
		case 2:
			sqlId = "catalog.table.import.db2.common.getTableList";
			break;
		case 3:
			sqlId = "catalog.table.import.ora.common.getTableList";
			break;
		case 4:
			sqlId = "catalog.table.import.mysql.common.getTableList";
			break;
		case 5:
			sqlId = "catalog.table.import.mariadb.common.getTableList";
			break;
		default:
			break;			
		}	
		
		return sqlId;
		
	}


	/**
	 * Identify SQL ID for view select statement.
	 * 
	 * @return
	 */
	private String viewSqlId(){

		// 1.Get connection info from catalog
		CatalogConnectionBase connectionInfo = productContext.getConnectionInfo(model.getOwner());
		
		String sqlId = null;
		
		// Only kind 1 has a view-list statement; every other kind returns null.
		switch (connectionInfo.getKindOfDB()){
		case 1:
			sqlId = "catalog.common.grantRevoke.db2.luw.getViewList";
			break;
		default:
			break;			
		}	
		
		return sqlId;
		
	}


	/**
	 * Identify SQL ID for nickname select statement.
	 * 
	 * @return
	 */
	private String nicknameSqlId(){

		// 1.Get connection info from catalog
		CatalogConnectionBase connectionInfo = productContext.getConnectionInfo(model.getOwner());
		
		String sqlId = null;
		
		// Only kind 1 has a nickname-list statement; every other kind returns null.
		switch (connectionInfo.getKindOfDB()){
		case 1:
			sqlId = "catalog.common.grantRevoke.db2.luw.getNicknameList";
			break;
		default:
			break;			
		}	
		
		return sqlId;
		
	}


	/**
	 * Identify SQL ID for role select statement.
	 * 
	 * @return
	 */
	private String roleSqlId(){

		// 1.Get connection info from catalog
		CatalogConnectionBase connectionInfo = productContext.getConnectionInfo(model.getOwner());
		
		String sqlId = null;
		
		// Only kind 1 maps to a role-list statement; kinds not listed in the switch return null.
		switch (connectionInfo.getKindOfDB()){
		case 1:
			sqlId = "catalog.common.grantRevoke.db2.luw.getRoleList";
			break;
		case 2:
			sqlId = "";
			break;
		case 3:
			sqlId = "";
			break;
		case 4:
			sqlId = "";
			break;
		default:
			break;			
		}	
		
		return sqlId;
		
	}


	/**
	 * Build the parameter map holding the selected schema.
	 * 
	 * @return
	 */
	private HashMap<String, Object> buildSchemaParams(){

		// Returns null rather than an empty map when the combo is disposed or blank. The text is
		// passed as it stands, so a selected SALES gives the map {__SCHEMA__=SALES}.
		HashMap<String, Object> params = null;
		if (!schemaCombo.isDisposed()){
			String schemaName = schemaCombo.getText();
			if (schemaName != null && schemaName.length() > 0){
				params = new HashMap<String, Object>();
				params.put("__SCHEMA__", schemaName);
			}
		}
		return params;
	}


	/**
	 * Execute GRANT statements.
	 * 
	 */
	private void executeGrant(){
		
		// A grant needs at least one row in each of the three grids; otherwise nothing is built,
		// and the user is sent to the first empty tab.
		Grid objectGrid = objectViewer.getGrid();
		Grid privilegeGrid = privilegeViewer.getGrid();
		Grid authGrid = authorizationViewer.getGrid();
		
		if (objectGrid.getItemCount() > 0 
				&& privilegeGrid.getItemCount() > 0 
				&& authGrid.getItemCount() > 0){
			// 既存のデータを破棄
			model.clear();
			// Set values to grant model
			// 1.OBJECT grid
			GridItem[] elements = objectGrid.getItems();
			// Column positions are looked up by the header labels that fillObjectColumns set,
			// namely the schema and name labels.
			int schemaIdx = GridUtils.getColumnIndex(objectGrid, Messages2.schemaLabel);
			int objectNameIdx = GridUtils.getColumnIndex(objectGrid, Messages2.nameLabel);
			String schema;
			String objectName;
			for(int i = 0; i < elements.length; i++){
				GridItem item = elements[i];
				schema = item.getText(schemaIdx);
				objectName = item.getText(objectNameIdx);
				model.addQualifiedName(schema, objectName);			
			}

			// 2.Privilege grid
			elements = privilegeGrid.getItems();
			// Privilege and grantee rows have a single column, so getText() with no index reads
			// that column; a column suffix such as UPDATE (COL1) reaches the model unchanged.
			for (int i = 0; i < elements.length; i++){
				GridItem item = elements[i];
				String privilege = item.getText();
				model.addPrivilege(privilege);
			}

			// 3.Authorization grid
			elements = authGrid.getItems();
			for (int i = 0; i < elements.length; i++){
				GridItem item = elements[i];
				model.addGrantee(item.getText());
			}
			
			// 4. Set with grant option
			model.setWithGrantOption(authWithGrantCheck.getSelection());

			// 5.Build GRANT statements
			String sqls = model.buildSql();
			// The grant action receives all statements as one string and the same connection key
			// the list queries use. It is then passed to ThreadDispatcher.async under the label
			// Grant; any exception from that call is only printed.
			grantAction.setSqls(sqls);
			grantAction.setConnectionKey(model.getOwner());

			try{
				ThreadDispatcher.async(grantAction, "Grant");			
			}catch (Exception e){
				e.printStackTrace();
			}
			
		}else {
			// The tabs are checked in creation order; for example, with empty object and privilege
			// lists the object tab at index 0 is shown.
			MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.grantListEmptyMessage);
			// Show the first empty tab
			if (objectGrid.getItemCount() == 0){
				tabFolder.setSelection(0);
			}else if (privilegeGrid.getItemCount() == 0){
				tabFolder.setSelection(1);
			}else if (authGrid.getItemCount() == 0 ){
				tabFolder.setSelection(2);
			}
		}
		
	}


	/**
	 * Create a new sql session.
	 * 
	 */
	private SqlMapSession createSqlSession(){
		
		// Casts the catalog connection info to its concrete type for kinds 1 to 3 and asks it for
		// a catalog SQL map session on its catalog connection. Any exception is printed, and the
		// method then returns null.
		CatalogConnectionBase catalogCI = productContext.getConnectionInfo(model.getOwner());
		
		CatalogConnectionBase coreConn = null;
		SqlMapSession session = null;
		
		try {
			switch (catalogCI.getKindOfDB()){
			case 1:
			case 2:
				coreConn = (DB2ConnectionInfo)catalogCI;
				break;
			case 3:
				coreConn = (OracleConnectionInfo)catalogCI;
				break;
			default:
				break;
			}
			
			session = coreConn.getCatalogSqlMapSession(coreConn.getCatalogConnection());
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return session;
	}

	/**
	 * Create tab item.
	 * 
	 * @return
	 */
	private CTabItem createTabItem(CTabFolder tabFolder){
		
		// The dispose listener disposes the tab's content control together with the item, so the
		// composite set on a tab does not outlive it.
		CTabItem tItem = new CTabItem(tabFolder, SWT.NONE);
		tItem.addDisposeListener(
				new DisposeListener(){
				
					public void widgetDisposed(DisposeEvent event){
						if (event.getSource() instanceof CTabItem){
							((CTabItem)event.getSource()).getControl().dispose();
						}
					}
				
				}
		);
		
		return tItem;
	}
	
	
	/**
	 * Create grid viewer.
	 * @param composite parent composite
	 */
	private GridTableViewer createGridViewer(Composite composite){
		
		// Create new grid viewer
		GridTableViewer viewer = new GridTableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		// Registers the viewer with the preference listener held by OptionManager.
		OptionManager.getInstance().getPreferenceListener().addViewer(viewer);

		// RowContentProvider turns a SqlResult or a List input into rows; any other input yields
		// no rows.
		viewer.setContentProvider(new RowContentProvider());
		// Add label provider to change cell colors
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
		
		Grid grid = viewer.getGrid();
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyGridColor(grid);
        ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");

		return viewer;
		
	}


	/**
	 * Fill columns to object grid.
	 * 
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> fillObjectColumns(){
		
		// The insertion order of the LinkedHashMap sets the column order, so Schema becomes column
		// 0 and Name column 1, matching the two-element lists that addObject adds.
		LinkedHashMap<String, ColumnHeaderInfo> headers = new LinkedHashMap<String, ColumnHeaderInfo>();
		Color bgColor = null;
		ColumnHeaderInfo headerInfo = new ColumnHeaderInfo(Messages2.schemaLabel, 
														SWT.LEFT, 
														null, 
														null, 
														null, 
														"Schema",
														true);
		headers.put(headerInfo.getName(), headerInfo);

		headerInfo = new ColumnHeaderInfo(Messages2.nameLabel, 
										  SWT.LEFT, 
										  null, 
										  null, 
										  null,
										  "Name",
										  true);
		headers.put(headerInfo.getName(), headerInfo);
		
		return headers;
	}
	

	/**
	 * Fill columns to privilege grid.
	 * 
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> fillPrivilegeColumns(){
		
		LinkedHashMap<String, ColumnHeaderInfo> headers = new LinkedHashMap<String, ColumnHeaderInfo>();
		Color bgColor = null;
		// A single column, because rows in this grid are plain privilege strings.
		ColumnHeaderInfo headerInfo = new ColumnHeaderInfo(Messages2.privilegesColumnLabel, 
														SWT.LEFT, 
														null, 
														null, 
														null, 
														"Privileges",
														true);
		headers.put(headerInfo.getName(), headerInfo);

		return headers;
	}
	

	/**
	 * Fill columns to authorization grid.
	 * 
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> fillAuthorizationColumns(){
		
		LinkedHashMap<String, ColumnHeaderInfo> headers = new LinkedHashMap<String, ColumnHeaderInfo>();
		Color bgColor = null;
		// A single column, because rows in this grid are plain grantee strings such as PUBLIC or
		// USER X.
		ColumnHeaderInfo headerInfo = new ColumnHeaderInfo(Messages2.authorizationColumnLabel, 
														SWT.LEFT, 
														null, 
														null, 
														null, 
														"Authorization",
														true);
		headers.put(headerInfo.getName(), headerInfo);

		return headers;
	}
	

	/**
	 * Replace the grid columns of the viewer with the given headers.
	 * 
	 * @param targetViewer
	 * @param columns
	 */
	private void fillGridColumns(GridTableViewer targetViewer, LinkedHashMap<String, ColumnHeaderInfo> columns){

		Grid targetGrid = targetViewer.getGrid();

		// Each pass disposes whatever is currently the first column, which shifts the rest down.
		// The count is read once beforehand because it shrinks as columns go; for example, three
		// passes at index 0 remove three columns.
		if (targetGrid.getColumns().length > 0 ){
			int lim = targetGrid.getColumnCount();
			for (int i = 0; i < lim; i++){
				targetGrid.getColumns()[0].dispose();
			}
		}

		// Create a grid column for each header
		Color bgColor = null;
		if (columns != null){
			ColumnHeaderInfo column;
			GridColumn gridColumn;
			Set headerNames = columns.keySet();
			for(Iterator i = headerNames.iterator(); i.hasNext();) {
				column = columns.get(i.next());
				gridColumn = null;
				int align = column.getAlign();
				// A header whose SQL column name is Check gets a check-box column; every other
				// header gets a plain column with its own alignment.
				if ( column.getSqlColName().equals("Check")){
					gridColumn = new GridColumn(targetGrid, align | SWT.CHECK);
				}else {
					gridColumn = new GridColumn(targetGrid, align);
				}
				configureGridColumn(gridColumn, column, bgColor);
			}
		}
	}
	

	/**
	 * Configure grid column.
	 * 
	 * @param column
	 * @param headerInfo
	 */
	private void configureGridColumn(GridColumn column, ColumnHeaderInfo headerInfo, Color bgColor){

		// Set header
		column.setText(headerInfo.getName().trim());
		// Set moveable
		column.setMoveable(true);		
		// Set column model
		DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
		columnModel.setFormat(headerInfo.getFormat());
		if (bgColor != null){
			columnModel.setBackground(bgColor);
		}
		if (headerInfo.getSuffix() != null){
			columnModel.setSuffix(headerInfo.getSuffix());
		}
		if (headerInfo.getPrefix() != null){
			columnModel.setPrefix(headerInfo.getPrefix());
		}
		
		column.setData(columnModel);

		column.setVisible(headerInfo.getisColVisible());

	}


	/**
	 * @param grantAction The grantAction to set.
	 */
	public void setGrantAction(GrantActionLUW grantAction) {
		// Must be called before OK is pressed, because executeGrant calls setSqls and
		// setConnectionKey on this action without a null check.
		this.grantAction = grantAction;
	}
	
	/**
	 * Must be called before open, because configureShell and the tab builders read the model's
	 * type and entries. The same object is kept, and executeGrant clears and refills it.
	 */
	public void setModel(ObjectGrant model){
		this.model = model;
	}
	
	
	/**
	 * Content provider for the grids.
	 * 
	 */
	public class RowContentProvider implements IPropertyChangeListener, IStructuredContentProvider{

		/**
		 * Remembers the first viewer the provider is attached to; later input changes keep that
		 * first one, and dispose clears it.
		 */
		private StructuredViewer viewer;

		public void propertyChange( PropertyChangeEvent event ){}
		
		/**
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (this.viewer == null){
				this.viewer = (StructuredViewer)viewer;
			}
		}

		public void dispose() {
			viewer = null;
		}

		/**
		 * A SqlResult contributes its rows, and a List contributes its own elements; any other
		 * input gives an empty array. For example, an input of two [schema, name] lists yields two
		 * rows.
		 */
		public Object[] getElements(Object inputElement) {

			Object[] rows = new Object[0];
			
			List list = null;
			
			if (inputElement instanceof ISqlResult){
				ISqlResult result = (ISqlResult)inputElement;
				list = result.getRows();
			}else if (inputElement instanceof List){
				list = (ArrayList)inputElement;
			}
			if (list != null){
				rows = list.toArray();
			}
			return rows;
		} 
		
    }


	/**
	 * Receive the result of sql execution.
	 *
	 * @param action
	 * @param output
	 */
	public void receive(ISqlAction action, Object output){
		
		// Results are routed by the action text set in the request methods, and output that is
		// null or not a SqlResult is ignored. An error opens an error dialog posted to the default
		// display. A non-empty result fills the matching combo, and an empty one shows a message
		// for that list type.
		if (output != null){
			
			if (output instanceof SqlResult){

				final SqlResult executeResult = (SqlResult)output;
				
				if (executeResult.getException() != null) {
					
					Display.getDefault().asyncExec(new Runnable(){
						public void run(){
							MessageDialog.openError(getShell()
											, Messages2.errorTitle
											, Messages2.sqlErrorMessage
											, executeResult.getException());
						}
					});
				}else {
					if (executeResult.getRows() != null && executeResult.getRows().size() > 0){
						if (action.getText().equals("Schema list")){
							fillSchemaCombo(executeResult);
							// The object query is chained only when the schema combo already shows
							// text, because fillSchemaCombo adds items without selecting one.
							if (!schemaCombo.getText().trim().equals("")){
								if (model.getType().equals("Table")){
									requestTableList();
								}else if (model.getType().equals("View")){
									requestViewList();
								}else if (model.getType().equals("Nickname")){
									requestNicknameList();
								}
							}
						}else if (action.getText().equals("Table list") 	|| 
								  action.getText().equals("View list") 	||
								  action.getText().equals("Nickname list")){
							// All three object kinds share fillObjectCombo, which replaces the
							// combo's items instead of appending to them.
							fillObjectCombo(executeResult);
						}else if (action.getText().equals("Role list")){
							fillRoleCombo(executeResult);
						}
					}else {
						if (action.getText().equals("Schema list")){
							Display.getDefault().asyncExec(new Runnable(){
								public void run(){
									MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.noSchemaMessage);
								}
							});
						}else if (action.getText().equals("Table list")){ 
							Display.getDefault().asyncExec(new Runnable(){
								public void run(){
									MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.noTableMessage);
								}
							});
						}else if (action.getText().equals("View list")){ 
							Display.getDefault().asyncExec(new Runnable(){
								public void run(){
									MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.noViewMessage);
								}
							});
						}else if (action.getText().equals("Nickname list")){ 
							Display.getDefault().asyncExec(new Runnable(){
								public void run(){
									MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.noNicknameMessage);
								}
							});
						}else if (action.getText().equals("Role list")){ 
							Display.getDefault().asyncExec(new Runnable(){
								public void run(){
									MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.noRoleMessage);
								}
							});
						}
					}
				}
			}
		}
		
	}


	/**
	 * Show schema list
	 * 
	 * @param executeResult
	 */
	private void fillSchemaCombo(SqlResult executeResult){
		// Each row is a list whose first column holds the name, which is trimmed before it is
		// added. Items are appended without clearing, so a second schema query would add its names
		// to those already listed.
		if (!schemaCombo.isDisposed()){
			List<?> rows = executeResult.getRows();
			for(Iterator<?> i = rows.iterator(); i.hasNext();){
				List<?> cols = (List<?>)i.next();
				String schema = (String)cols.get(0);
				schemaCombo.add(schema.trim());
			}
		}
	}


	/**
	 * Show object (table, view or nickname) list
	 * 
	 * @param executeResult
	 */
	private void fillObjectCombo(SqlResult executeResult){

		// Clears the items and the text first, so the names for a newly chosen schema do not mix
		// with the previous schema's names.
		if (!objectCombo.isDisposed()){
			objectCombo.removeAll();
			objectCombo.setText("");
			
			List rows = executeResult.getRows();
			for(Iterator i = rows.iterator(); i.hasNext();){
				List cols = (List)i.next();
				String object = (String)cols.get(0);
				objectCombo.add(object.trim());
			}
		}
	}


	/**
	 * Show role list
	 * 
	 * @param executeResult
	 */
	private void fillRoleCombo(SqlResult executeResult){
		// Appends without clearing; the roleTypeCombo handlers empty the list before each role
		// query.
		if (!roleNameCombo.isDisposed()){
			List rows = executeResult.getRows();
			for(Iterator i = rows.iterator(); i.hasNext();){
				List cols = (List)i.next();
				String role = (String)cols.get(0);
				roleNameCombo.add(role.trim());
			}
		}		
	}


	/**
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event) {
		
		// The column check box is also a Button, so it is routed in the same branch as the push
		// buttons.
		if (event.getSource() instanceof Button){
				
			Button thisButton = (Button)event.getSource();
			
			if (thisButton.equals(addObjectButton)){
				addObject();
				
			}else if (thisButton.equals(removeObjectButton)){
				removeObject();

			}else if (thisButton.equals(withGrantCheck)){
				toggleColumnsText();
				
			}else if (thisButton.equals(addPrivilegeButton)){
				addPrivilege();

			}else if (thisButton.equals(removePrivilegeButton)){
				removePrivilege();

			}else if (thisButton.equals(addRoleButton)){
				addRole();
				
			}else if (thisButton.equals(removeRoleButton)){
				removeRole();
			}
			
		}else if (event.getSource() instanceof Combo){

			Combo thisCombo = (Combo)event.getSource();
			// Performs the same reload as the focus-loss handler, except that the selected text is
			// stored as selected, without uppercasing.
			if (thisCombo.equals(schemaCombo)){

				String schema = schemaCombo.getText();
				if ( !schema.equalsIgnoreCase(model.getRemarks()) ){
					model.setRemarks(schema);
					objectCombo.removeAll();
					objectCombo.setText("");
					if (model.getType().equals("Table")){
						requestTableList();
					}else if ( model.getType().equals("View") ){
						requestViewList();
					}else if ( model.getType().equals("Nickname") ){
						requestNicknameList();
					}
					objectCombo.setFocus();
				}
				
			}else if ((thisCombo).equals(privilegeCombo)){
				
				// REFERENCES and UPDATE are the only privileges that show the column option.
				// Choosing any other unticks the box and empties and disables the text field, so
				// addPrivilege cannot append a leftover column list.
				String privilege = privilegeCombo.getText();
				if ( privilege.equals(privilegeNames[6]) || 
						privilege.equals(privilegeNames[8]) ){
					withGrantComposite.setVisible(true);
					withGrantCheck.setEnabled(true);
				}else {
					withGrantComposite.setVisible(false);
					withGrantCheck.setSelection(false);
					withGrantCheck.setEnabled(false);
					columnsText.setText("");
					columnsText.setEnabled(false);
				}				
				
			}else if ((thisCombo).equals(roleTypeCombo)){

				String roleType = roleTypeCombo.getText();
				// PUBLIC needs no name; the other types clear any names from the previous type,
				// and only ROLE queries for existing roles.
				if (roleType.equals(granteeTypes[0])){
					roleDetailComposite.setVisible(false);
					roleNameCombo.setEnabled(false);
				}else {
					roleNameCombo.removeAll();
					roleDetailComposite.setVisible(true);
					roleNameCombo.setEnabled(true);
					if (roleType.equals(granteeTypes[3])){
						requestRoleList();
					}
				}
					
			}
		}
	}


	/**
	 * Default selection, such as Enter in a combo, is ignored.
	 */
	public void widgetDefaultSelected(SelectionEvent event){
	}


	/**
	 * Add a table or view to object list.
	 * 
	 */
	private void addObject(){
			
		// Both parts are trimmed and uppercased before the blank and duplicate checks, so ' sales
		// ' and 'orders' become SALES and ORDERS and match an existing row SALES, ORDERS.
		String schema = schemaCombo.getText().trim().toUpperCase();
		String object = objectCombo.getText().trim().toUpperCase();
		
		// Returns without a message when either field is blank.
		if (schema.length() <= 0 || object.length() <= 0){
			return;
		}

		// Check duplication
		boolean duplicate = false;
		Grid objectGrid = objectViewer.getGrid();
		GridItem[] items = objectGrid.getItems();
		GridItem gItem = null;
		int schemaCol = GridUtils.getColumnIndex(objectGrid, Messages2.schemaLabel);
		int objectCol = GridUtils.getColumnIndex(objectGrid, Messages2.nameLabel);
		for(int i = 0; i < items.length; i++){
			gItem = items[i];
			if (schema.equals(gItem.getText(schemaCol).trim())
					&& object.equals(gItem.getText(objectCol).trim())){
				duplicate = true;
				break;
			}
		}
		if (duplicate == false){
			List record = new ArrayList();
			record.add(schema);
			record.add(object);
			// The two-element list follows the Schema, then Name column order that
			// fillObjectColumns set.
			objectViewer.add(record);
		}else {
			MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.duplicateMessage);
		}
		
	}

	
	/**
	 * Remove selected tables or views from object list.
	 * 
	 */
	private void removeObject(){

		Grid objectGrid = objectViewer.getGrid();
		if (objectGrid.getSelectionCount() > 0 ){
			// Rows are removed from the Grid widget by their selected indices; because
			// executeGrant reads the grid items, removed rows drop out of the grant.
			objectGrid.remove(objectGrid.getSelectionIndices()); 
		}
		
	}


	/**
	 * Add a privilege to privilege list.
	 * 
	 */
	private void addPrivilege(){

		String privilege = null;
		
		// The column list is appended only when the box is ticked and the text is non-empty; for
		// example, UPDATE with 'col1, col2' gives UPDATE (COL1, COL2), while a ticked box with
		// empty text adds plain UPDATE.
		if (withGrantCheck.getSelection() && columnsText.getText().length() > 0 ){
			StringBuffer buf = new StringBuffer();
			buf.append(privilegeCombo.getText()).append(" (").append(columnsText.getText().toUpperCase()).append(")");
			privilege = buf.toString();
		}else { 
			privilege = privilegeCombo.getText();
		}

		// Check duplication
		boolean duplicate = false;
		Grid privilegeGrid = privilegeViewer.getGrid();
		GridItem[] items = privilegeGrid.getItems();
		GridItem gItem = null;
		for(int i = 0; i < items.length; i++){
			gItem = items[i];
			// Duplicates are exact text matches, so UPDATE (A) and UPDATE (B) can both be listed,
			// as can UPDATE alongside UPDATE (A).
			if (privilege.equals(gItem.getText())){
				duplicate = true;
				break;
			}
		}
		if (duplicate == false){
			// Check privileges already selected
			if (allPrivilegesGranted){
				// Once ALL is listed, nothing else can be added until the ALL row is removed.
				MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.allPrivilegesGrantedMessage);
			}else{
				// If selected privilege is "ALL", remove existing privileges
				if (privilege.equals(privilegeNames[0])){
					// Adding ALL replaces the whole list: when rows exist, the user must confirm
					// first, and when the grid is empty, ALL is added directly. Declining the
					// confirmation changes nothing and leaves the flag false.
					boolean execute = false;
					if (items.length > 0 ){
						execute = MessageDialog.openConfirm(getShell()
										, Messages2.confirmTitle
										, Messages2.replaceWithAllMessage);
					}else {
						execute = true;
					}
					if (execute){
						// The grid is emptied before the add, so ALL ends up as the only row.
						privilegeGrid.removeAll();
						privilegeViewer.add(privilege);
						// Set all privilege granted to true
						allPrivilegesGranted = true;
					}
				}else {
					privilegeViewer.add(privilege);
				}
			}
		}else {
			MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.duplicateMessage);
		}
		
	}


	/**
	 * Remove a privilege from privilege list.
	 * 
	 */
	private void removePrivilege(){

		Grid privilegeGrid = privilegeViewer.getGrid();
		int selectedNum = privilegeGrid.getSelectionCount();
		if (selectedNum > 0 ){
			// コンテキストチェック (For "ALL")
			if (allPrivilegesGranted){ 
				// Search selected privilege list
				GridItem[] selectedItems = privilegeGrid.getSelection();
				// The flag is cleared only when ALL is among the selected rows. The check runs
				// before the removal, because the removed items can no longer be read afterwards.
				for(int i = 0; i < selectedItems.length; i++){
					if (selectedItems[i].getText().equals(privilegeNames[0]))
					{
						// Set all privilege granted to false
						allPrivilegesGranted = false;
						break;
					}
				}
			}
			
			// Rows are removed from the Grid widget by their selected indices, the same way as in
			// removeObject.
			privilegeGrid.remove(privilegeGrid.getSelectionIndices()); 
		}
	}


	/**
	 * Add a role to role list.
	 * 
	 */
	private void addRole(){

		String absoluteRoleName = null;
		
		// PUBLIC is stored alone; any other type is stored as the type and the uppercased name
		// joined by a space, so ROLE with app_role gives ROLE APP_ROLE. A blank name stops the add
		// with a message.
		String roleType = roleTypeCombo.getText();
		if (roleType.equals(granteeTypes[0])){
			absoluteRoleName = roleType;
		}else {
			if (roleNameCombo.getText().length() > 0){
				StringBuffer buf = new StringBuffer();
				buf.append(roleTypeCombo.getText()).append(" ").append(roleNameCombo.getText().toUpperCase());
				absoluteRoleName = buf.toString();
			}else {
				MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.authorizationNameRequiredMessage);
				return;
			}
		}

		// Check duplication
		boolean duplicate = false;
		Grid authorizationGrid = authorizationViewer.getGrid();
		GridItem[] items = authorizationGrid.getItems();
		GridItem gItem = null;
		for(int i = 0; i < items.length; i++){
			gItem = items[i];
			// The duplicate check is an exact text match, so USER X and GROUP X count as different
			// grantees.
			if (absoluteRoleName.equals(gItem.getText())){
				duplicate = true;
				break;
			}
		}

		// Add selected role name
		if (duplicate == false){
			authorizationViewer.add(absoluteRoleName);
		}else {
			MessageDialog.openInformation(getShell(), Messages2.infoTitle, Messages2.duplicateMessage);
		}
		
	}



	/**
	 * Remove selected authorizations from authorization list.
	 * 
	 */
	private void removeRole(){

		Grid authorizationGrid = authorizationViewer.getGrid();
		int selectedNum = authorizationGrid.getSelectionCount();
		if (selectedNum > 0 ){
			// The selected rows leave the Grid widget directly, so executeGrant no longer sees
			// them.
			authorizationGrid.remove(authorizationGrid.getSelectionIndices());
		}
		
	}


	/**
	 * Toggle column text field.
	 * 
	 */
	private void toggleColumnsText(){

		// Enables the column text only while the box is ticked. Unticking leaves any typed text in
		// place but disabled, and addPrivilege ignores it because it checks the box first.
		boolean selected = withGrantCheck.getSelection();
		if (selected)
			columnsText.setEnabled(true);
		else
			columnsText.setEnabled(false);
		
	}

	
}
