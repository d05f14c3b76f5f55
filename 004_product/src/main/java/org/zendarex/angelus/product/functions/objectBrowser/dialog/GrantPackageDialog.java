/*
 * Builds a modal dialog in which the user assembles a DB2 LUW package grant from three tabbed
 * lists: packages (schema and name), privileges and grantees. It then runs the resulting
 * statement. Schema, package and role names for the pick lists are fetched by posting
 * IBatisSqlAction lookups to the workbench display. Each lookup reports back through receive(),
 * which routes the rows into the matching combo by the action's text label. The Grant button
 * copies every grid row into the shared GrantPackageModel, asks the model for the SQL and hands it
 * to the GrantActionLUW through ThreadDispatcher.async. setModel must be called before the dialog
 * area is built, because construction reads the connection key, the first tab title and the
 * initial package rows from the model; setAction must be called before Grant is pressed.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.GrantActionLUW;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantPackageModel;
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

/**
 * DB2 LUW Grant Package Dialog
 */
public class GrantPackageDialog extends Dialog implements ISqlActionTarget, SelectionListener {
	
	/**
	 * Shared state for the whole dialog. It supplies the connection key, the current schema and
	 * the first tab title, and on Grant it receives the collected lists and produces the SQL. It
	 * stays null until setModel, so building the widgets before that call fails at the first model
	 * access.
	 */
	private GrantPackageModel model = null;
	
	private CTabFolder tabFolder = null;
	private GridTableViewer pkgViewer = null;
	private GridTableViewer privViewer = null;
	private GridTableViewer authoViewer = null;
	private Composite authoListComposite = null;
 	private Combo schemaListCombo = null;
 	private Combo pkgListCombo = null;
 	private Combo stmtListCombo = null;
 	private Combo authoTypeCombo = null;
 	private Combo authoListCombo = null;
 	private Button addPkgBtn = null;
 	private Button delPkgBtn = null;
 	private Button addPrivBtn = null;
 	private Button delPrivBtn = null;
 	private Button addAuthoBtn = null;
 	private Button delAuthoBtn = null;
 	private Button withGrantOptBtn = null;
 	
 	/**
 	 * Executor for the finished GRANT SQL. It is supplied from outside through setAction and
 	 * reused for every Grant press, with its SQL and connection key overwritten each time.
 	 */
 	private GrantActionLUW action = null;
 	
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	/**
	 * Offered in this order in the read-only privilege combo; index 0 is the default selection.
	 */
	private static final String[] PRIV_KEYWORD = {"BIND", "CONTROL", "EXECUTE"};
	/**
	 * The code checks index 0 (PUBLIC, which needs no name) and index 3 (ROLE, which loads the
	 * role list). Reordering this array therefore changes behaviour in widgetSelected, the focus
	 * listener and addAuthorizationList.
	 */
	private static final String[] AUTHO_KEYWORD = {"PUBLIC", "USER", "GROUP", "ROLE"};
	
	
	/**
	 * constructor
	 * @param parentShell
	 */
	public GrantPackageDialog(Shell parentShell) {
		super(parentShell);
		// Primary-modal, resizable and maximizable; the lower size bound is set in configureShell.
		this.setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText("GRANT PACKAGE");
		
		// The same point is used as the minimum size, so the dialog can grow but never shrinks
		// below its opening size.
		Point initSize = new Point(700, 650);
		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);

		if(newShell.getParent() != null) {
	        Point parentPoint = newShell.getParent().getLocation();
	        Point parentSize = newShell.getParent().getSize();
	        
	        // Centers the dialog on the parent. For example, a parent at (100, 50) sized 1000x800
	        // gives x = 100 + (500 - 350) = 250 and y = 50 + (400 - 325) = 125. The offset goes
	        // negative when the parent is smaller than 700x650.
	        int newLocationX = parentPoint.x + (parentSize.x/2 - initSize.x/2);
	        int newLocationY = parentPoint.y + (parentSize.y/2 - initSize.y/2);
	        
	        newShell.setLocation(newLocationX, newLocationY);
		}
		
        ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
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
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		tabFolder = new CTabFolder(composite, SWT.NONE);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");	
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);	
		gridData.horizontalSpan = 3;		
		tabFolder.setLayoutData(gridData);
		tabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		// Tabs are created in this order, so the package, privilege and authorization lists sit at
		// tab indexes 0, 1 and 2. executeGrantStmt relies on those indexes to jump to an empty
		// list.
		createPackageListArea();
		createPrivilegesArea();
		createAuthorizationArea();
		
		ResourceFactory.applyThemeCompositeColor(parent, true);
		
		return composite;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;
		// Create Ok button
        button = createButton( parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_GRANT, true );   
        ResourceFactory.applyFont( button, "BASE_TEXT_FONT" );
        
		// Create close button
        button = createButton( parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false );   
        ResourceFactory.applyFont( button, "BASE_TEXT_FONT" );
        
		ResourceFactory.applyThemeCompositeColor(parent, true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		// Grant runs the statement but leaves the dialog open, so further grants can be issued;
		// only Close reaches the base handler, which closes it. Any other button id is ignored.
		if(buttonId == IDialogConstants.OK_ID) {
			executeGrantStmt();
		} else if(buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * create package list area (1)
	 */
	private void createPackageListArea() {
		// Tab content: schema and package combos with Add/Delete buttons above a two-column grid
		// of chosen schema/package pairs.
		CTabItem tabItem = createTabItem(tabFolder);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_PACKAGE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		Composite subComposite = new Composite(group, SWT.NONE);
		gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.LABEL_SCHEMA);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		schemaListCombo = new Combo(subComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		schemaListCombo.setLayoutData(gridData);
		
		// Fires the asynchronous schema lookup while the combo is still empty. Its rows arrive
		// later in receive(), which fills the combo and then chains the package lookup.
		executeSchemaListAction();
		
		schemaListCombo.addSelectionListener(this);
		// Typed schemas are only noticed on focus loss. The text is uppercased and compared,
		// ignoring case, with the model's current schema; only a difference clears and reloads the
		// package combo. For example, typing "sales" while the model holds SALES changes nothing,
		// while typing "hr" shows HR and starts a package lookup.
		schemaListCombo.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				String schema = schemaListCombo.getText().toUpperCase();
				if(!schema.equalsIgnoreCase(model.getCurrentSchema())) {
					schemaListCombo.setText(schema);
					model.setCurrentSchema(schema);
					pkgListCombo.removeAll();
					pkgListCombo.setText("");
					executePackageListAction();
					pkgListCombo.setFocus();
				}				
			}
			public void focusGained(FocusEvent e) {}
		});
		ResourceFactory.applyFont(schemaListCombo, "BASE_TEXT_FONT");
		
		label = new Label(subComposite, SWT.NONE);
		label.setText(NLS_Constants.LABEL_PACKAGE);	
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		pkgListCombo = new Combo(subComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		pkgListCombo.setLayoutData(gridData);
		ResourceFactory.applyFont(pkgListCombo, "BASE_TEXT_FONT");
		
		addPkgBtn = new Button(group, SWT.PUSH);
		addPkgBtn.setText(NLS_Constants.BUTTON_ADD);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 10;
		addPkgBtn.setLayoutData(gridData);
		addPkgBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addPkgBtn, "BASE_TEXT_FONT");
		
		delPkgBtn = new Button(group, SWT.PUSH);
		delPkgBtn.setText(NLS_Constants.LABEL_DELETE);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		delPkgBtn.setLayoutData(gridData);
		delPkgBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delPkgBtn, "BASE_TEXT_FONT");
		
		group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.GROUP_PACKAGE_LIST);
		group.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData);		
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		pkgViewer = createTableViewr(group);

		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createSchemaColumnHeaderInfo();
		setGridHeader(pkgViewer, columnHeaderMap);
		
		tabItem.setControl(composite);
		// The first tab's title comes from the model rather than from a fixed label.
		tabItem.setText(this.model.getFromId());
				
		// Initial rows come from the model's schema/name list. The content provider accepts a
		// List, so pairs the model already holds appear before the user adds anything.
		pkgViewer.setInput(this.model.getSchemaNameList());
		
		Grid grid = pkgViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	
	/**
	 * create privileges area (2)
	 */
	private void createPrivilegesArea() {
		// Tab content: the privilege keyword combo with Add/Delete buttons above a single-column
		// grid of chosen privileges.
		CTabItem tabItem = createTabItem(tabFolder);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_PRIVILEGES);
		group.setLayout(new GridLayout(4, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		// Read-only with index 0 selected, so the privilege text is always one of PRIV_KEYWORD and
		// addPrivilegesList never sees free text.
		stmtListCombo = new Combo(group, SWT.READ_ONLY);
		stmtListCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
		
		for(int i=0; i<PRIV_KEYWORD.length; i++)
			stmtListCombo.add(PRIV_KEYWORD[i]);
		
		stmtListCombo.select(0);
		
		stmtListCombo.addSelectionListener(this);
		ResourceFactory.applyFont(stmtListCombo, "BASE_TEXT_FONT");
		
		addPrivBtn = new Button(group, SWT.PUSH);
		addPrivBtn.setText(NLS_Constants.BUTTON_ADD);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		addPrivBtn.setLayoutData(gridData);
		addPrivBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addPrivBtn, "BASE_TEXT_FONT");	
		
		delPrivBtn = new Button(group, SWT.PUSH);
		delPrivBtn.setText(NLS_Constants.LABEL_DELETE);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		delPrivBtn.setLayoutData(gridData);
		delPrivBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delPrivBtn, "BASE_TEXT_FONT");	
		
		group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.GROUP_PRIVILEGES_LIST);
		group.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		privViewer = createTableViewr(group);
		
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createPrivColumnHeaderInfo();
		setGridHeader(privViewer, columnHeaderMap);
		
		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_PRIVILEGES);
		
		Grid grid = privViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	
	/**
	 * create authorization area (3)
	 */
	private void createAuthorizationArea() {
		// Tab content: grantee type and optional name with Add/Delete buttons, a single-column
		// grantee grid, and the grant-option check box below it.
		CTabItem tabItem = createTabItem(tabFolder);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_AUTHORIZATION);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		Composite subComposite = new Composite(group, SWT.NONE);
		gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_TYPE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Read-only grantee type. PUBLIC is the default and needs no name, so the name row below
		// starts hidden and disabled.
		authoTypeCombo = new Combo(subComposite, SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 5;
		authoTypeCombo.setLayoutData(gridData);
		
		for(int i=0; i<AUTHO_KEYWORD.length; i++)
			authoTypeCombo.add(AUTHO_KEYWORD[i]);
		authoTypeCombo.select(0);
		authoTypeCombo.addSelectionListener(this);
		// Mirrors the Combo branch of widgetSelected and runs on every focus loss. For PUBLIC the
		// name row is hidden. For any other type the name combo's items are cleared and the row is
		// shown. For ROLE the role names are fetched again.
		authoTypeCombo.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				String authoType = authoTypeCombo.getText();
				if(authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				} else {
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					if(authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction();
					}
				}
			}
			public void focusGained(FocusEvent e) {}
		});
		ResourceFactory.applyFont(authoTypeCombo, "BASE_TEXT_FONT");
		
		// Wraps the name label and combo so that both can be hidden together for PUBLIC.
		authoListComposite = new Composite(subComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		authoListComposite.setLayout(gridLayout);
		authoListComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		label = new Label(authoListComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_NAME);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Editable, so USER and GROUP names are typed freely; for ROLE its items are filled by the
		// role lookup.
		authoListCombo = new Combo(authoListComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		authoListCombo.setLayoutData(gridData);
		ResourceFactory.applyFont(authoListCombo, "BASE_TEXT_FONT");	
		authoListCombo.setEnabled(false);
		
		authoListComposite.setVisible(false);
		
		addAuthoBtn = new Button(group, SWT.PUSH);
		addAuthoBtn.setText(NLS_Constants.BUTTON_ADD);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		addAuthoBtn.setLayoutData(gridData);
		addAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addAuthoBtn, "BASE_TEXT_FONT");
		
		delAuthoBtn = new Button(group, SWT.PUSH);
		delAuthoBtn.setText(NLS_Constants.LABEL_DELETE);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		delAuthoBtn.setLayoutData(gridData);
		delAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delAuthoBtn, "BASE_TEXT_FONT");
		
		group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.GROUP_AUTHORIZATION_LIST);
		group.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		authoViewer = createTableViewr(group);
		
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createAuthoColumnHeaderInfo();
		setGridHeader(authoViewer, columnHeaderMap);

		subComposite = new Composite(group, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		// Its state is read only when Grant is pressed, and it is stored in the model before the
		// statement is built.
		withGrantOptBtn = new Button(subComposite, SWT.CHECK);
		withGrantOptBtn.setText(NLS_Constants.BUTTON_WITH_GRANT_OPTION);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 10;
		withGrantOptBtn.setLayoutData(gridData);
		ResourceFactory.applyFont(withGrantOptBtn, "BASE_TEXT_FONT");
				
		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_AUTHORIZATION);
		
		Grid grid = authoViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	
	/**
	 * execute schema list sql action
	 */
	private void executeSchemaListAction() {
		// The text "Schema list" is also the key receive() matches on, so the two strings must
		// stay identical. The action is queued on the workbench display through asyncExec and
		// reports back to this dialog as its target.
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Schema list");
		action.setConnectionKey(this.model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setTarget(this);
		action.setSqlId(getSchemaListSqlId());
		
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	/**
	 * execute package list sql action
	 */
	private void executePackageListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		// "Package list" must match the string tested in receive().
		action.setText("Package list");
		action.setConnectionKey(this.model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());		
		// The parameter map is null when the schema combo is empty or disposed.
		action.setParameterMap(getSchemaParameter());
		action.setTarget(this);
		action.setSqlId(getPackageListSqlId());
		
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * execute role list sql action 
	 */
	private void executeRoleListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		// "Role list" must match the string tested in receive(). Result rows are appended by
		// setAuthoComboData, and callers clear the combo first so that repeated ROLE selections do
		// not duplicate names.
		action.setText("Role list");
		action.setConnectionKey(this.model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setTarget(this);
		action.setSqlId(getRoleListSqlId());
		
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	/**
	 * get schema list sql id
	 * @return
	 */
	private String getSchemaListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.model.getConnectionKey());
		String sqlId = null;
		
		// Kinds 1 and 2 share the DB2 LUW query; any kind outside 1 to 5 leaves the id null.
		switch (connInfo.getKindOfDB()) {
			case 1:
			case 2 : sqlId = "catalog.table.import.db2.luw.getSchemaList"; break;
			case 3 : sqlId = "catalog.table.import.ora.common.getSchemaList"; break;
			case 4 : sqlId = "catalog.table.import.mysql.common.getSchemaList"; break; 
			case 5 : sqlId = "catalog.table.import.mariadb.common.getSchemaList"; break;
		}
		
		return sqlId;
	}
	
	/**
	 * get package list sql id
	 * @return
	 */
	private String getPackageListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.model.getConnectionKey());
		String sqlId = null;
		
		// Only kind 1 has a package query; every other kind returns null.
		switch (connInfo.getKindOfDB()) {
			case 1 : sqlId = "catalog.common.grantRevoke.db2.luw.getPackageList"; break;
		}
		
		return sqlId;
	}
	
	/**
	 * get role list sql id
	 * @return
	 */
	private String getRoleListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.model.getConnectionKey());
		String sqlId = null;
		
		// Only kind 1 maps to a real role query. Kinds 2 to 4 return an empty id, and any other
		// kind returns null.
		switch (connInfo.getKindOfDB()) {
			case 1 : sqlId = "catalog.common.grantRevoke.db2.luw.getRoleList"; break;
			case 2 : sqlId = ""; break;
			case 3 : sqlId = ""; break;
			case 4 : sqlId = ""; break; 
		}
		
		return sqlId;
	}
	
	/**
	 * get schema parameter map
	 * @return HashMap<String, Object>
	 */
	private HashMap<String, Object> getSchemaParameter() {
		// Returns null rather than an empty map when there is no schema, for example an empty
		// combo or one already disposed. Otherwise the map carries the combo text under
		// "__SCHEMA__" exactly as shown, without trimming or uppercasing.
		HashMap<String, Object> paramMap = null;
		if(!schemaListCombo.isDisposed()) {
			String schema = schemaListCombo.getText();
			if(schema != null && schema.length() > 0) {
				paramMap = new HashMap<String, Object>();
				paramMap.put("__SCHEMA__", schema);
			}
		}
		return paramMap;
	}
	
	/**
	 * execute Grant statement
	 */
	private void executeGrantStmt() {
		// Copies every row of the three grids into the model, has the model build the statement,
		// and dispatches it through the injected action.
		Grid pkgGrid = pkgViewer.getGrid();
		Grid privGrid = privViewer.getGrid();
		Grid authoGrid = authoViewer.getGrid();
		
		// All three lists must be non-empty. Otherwise the user is told so and taken to the first
		// empty tab, checked in the order package, privilege, authorization.
		if(pkgGrid.getItemCount() > 0 && privGrid.getItemCount() > 0 && authoGrid.getItemCount() > 0) {
			// The lists are cleared first, so a second Grant press rebuilds them from the grids
			// instead of appending to the previous ones.
			this.model.clearLists();
			
			GridItem[] gridItems = pkgGrid.getItems();
			// Columns are located by header label, so these labels must match those set in
			// createSchemaColumnHeaderInfo.
			int schemaIndex = GridUtils.getColumnIndex(pkgGrid, NLS_Constants.LABEL_SCHEMA);
			int nameIndex = GridUtils.getColumnIndex(pkgGrid, NLS_Constants.LABEL_NAME);
			
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				String schema = gridItem.getText(schemaIndex);
				String name = gridItem.getText(nameIndex);
				this.model.addSchemaNameList(schema, name);
			}
			
			gridItems = privGrid.getItems();
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				// The privilege and authorization grids have one column each, so getText() on an
				// item yields the whole entry.
				this.model.addPrivilegeList(gridItem.getText());
			}
			
			gridItems = authoGrid.getItems();
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				this.model.addAuthorizationList(gridItem.getText());
			}
			
			// The grant option is captured at press time, so toggling it between two presses
			// affects only later statements.
			this.model.setWithGrantOpt(this.withGrantOptBtn.getSelection());
			
			String sql = this.model.makeGrantStatement();
			
			// The same action instance is reused, with its SQL and connection key replaced on
			// every press.
			this.action.setSqls(sql);
			this.action.setConnectionKey(this.model.getConnectionKey());
			
			try {
				// A failure to dispatch is only printed; the dialog shows nothing to the user.
				ThreadDispatcher.async(this.action, "Grant");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_CHECK_THE_LIST);
			if(pkgGrid.getItemCount() == 0) {
				tabFolder.setSelection(0);
			} else if(privGrid.getItemCount() == 0) {
				tabFolder.setSelection(1);
			} else if(authoGrid.getItemCount() == 0) {
				tabFolder.setSelection(2);
			}
		}
	}
	
	/**
	 * get SqlMapSession for iBatis
	 * @return SqlMapSession
	 */
	private SqlMapSession getSqlMapSession() {
		// Kinds 1 and 2 are treated as DB2 connections and kind 3 as an Oracle connection. Any
		// exception while casting or opening the catalog session is printed and null is returned,
		// and the lookup actions receive that null as their session.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.model.getConnectionKey());
		ConnectionInfo temp = null;
		SqlMapSession sqlMapSession = null;
		
		try {
			switch(connInfo.getKindOfDB()) {
				case 1: 
				case 2 : {
					temp = (ConnectionInfoDB2) connInfo;
					break;
				}
				case 3 : {
					temp = (ConnectionInfoORACLE) connInfo;
					break;
				}
				default : break;
			}
			
			sqlMapSession = temp.getCatalogSqlMapSession(temp.getCatalogConnection());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sqlMapSession;
	}
	
	/**
	 * create tabItem 
	 * @param folder	: tabitem parent
	 * @return
	 */
	private CTabItem createTabItem(CTabFolder folder) {
		// Disposing the tab also disposes the control placed on it, so the tab contents are
		// released with the tab.
		CTabItem tabItem = new CTabItem(folder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(e.getSource() instanceof CTabItem) {
					CTabItem tabItem = (CTabItem) e.getSource();
					tabItem.getControl().dispose();
				}
			}
		});
		
		return tabItem;
	}
	
	/**
	 * create table viewer
	 * @param parent
	 * @return
	 */
	private GridTableViewer createTableViewr(Composite parent) {
		// Multi-selection with cell selection enabled, so the Delete buttons can act on several
		// selected rows at once.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		
		// The content provider turns a List or ISqlResult input into rows, and the label provider
		// renders each row into the grid columns.
		viewer.setContentProvider(new ViewerContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
		
		Grid grid = viewer.getGrid();
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyGridColor(grid);		
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		
		return viewer;
	}
	
	/**
	 * Schema, Name information
	 * @return	LinkedHashMap<String, ColumnHeaderInfo>
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createSchemaColumnHeaderInfo(){
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null; 
		
		// The header label is both the map key and the visible column text that
		// GridUtils.getColumnIndex later searches for. The "Schema" argument is the sql column
		// name, which setGridHeader only tests against "Check".
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_SCHEMA,SWT.LEFT, null, null, null, "Schema", true);		
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_NAME, SWT.LEFT, null, null, null, "Name", true);	
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

		return columnHeaderMap;
	}
	
	/**
	 * privileges information
	 * @return	LinkedHashMap<String, ColumnHeaderInfo>
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createPrivColumnHeaderInfo(){
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null; 
		
		// A single column, read back through GridItem.getText() in executeGrantStmt and
		// addPrivilegesList.
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_PRIVILEGES, SWT.LEFT, null, null, null, "Privileges", true);	
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

		return columnHeaderMap;
	}

	/**
	 * authorization information
	 * @return	LinkedHashMap<String, ColumnHeaderInfo>
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createAuthoColumnHeaderInfo(){
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null; 
		
		// A single column, read back through GridItem.getText() in executeGrantStmt and
		// addAuthorizationList.
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_AUTHORIZATION, SWT.LEFT, null, null, null, "Authorization", true);	
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

		return columnHeaderMap;
	}
	
	private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> colInfo) {
		Grid grid = viewer.getGrid();
		
		// The count is captured before the loop because disposing index 0 shrinks the column array
		// on each pass. For example, with 2 columns, two disposals of index 0 empty the grid.
		if (grid.getColumns().length > 0) {
			int cnt = grid.getColumnCount();
			for (int i = 0; i < cnt; i++) {
				grid.getColumns()[0].dispose();
		    }
		}
		
		if(colInfo != null) {
			// Columns are added in the map's insertion order. A sql column name of "Check" yields
			// a checkbox column, which none of the header maps in this dialog use.
			Iterator<String> iter = colInfo.keySet().iterator();
			
			while(iter.hasNext()) {
				String key = iter.next();
				ColumnHeaderInfo headerInfo = colInfo.get(key);
				GridColumn column = null;
				int align = headerInfo.getAlign();
				
				if(headerInfo.getSqlColName().equals("Check")) {
					column = new GridColumn(grid, align | SWT.CHECK);
				} else {
					column = new GridColumn(grid, align);					
				}

				// No background colour is passed, so createColumn leaves the column model's
				// default.
				createColumn(column, headerInfo, null);
			}
		}
	}
	
	/**
	 * set grid header info
	 * @param column	: grid header column
	 * @param headerInfo: column header data info
	 * @param background: column background color 
	 */
	private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background) {
		gridColumn.setText(headerInfo.getName().trim());
		gridColumn.setMoveable(true);
		
		// Alignment, format, prefix and suffix travel with the column as its data object; prefix
		// and suffix are applied only when non-null.
		DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
		columnModel.setFormat(headerInfo.getFormat());
				
		if(background != null)
			columnModel.setBackground(background);
		
		if(headerInfo.getSuffix() != null)
			columnModel.setSuffix(headerInfo.getSuffix());
		
		if(headerInfo.getPrefix() != null)
			columnModel.setPrefix(headerInfo.getPrefix());
		
		gridColumn.setData(columnModel);
		// Visibility comes from the header info; all headers built here pass true.
		gridColumn.setVisible(headerInfo.getisColVisible());
	}

	/**
	 * Must be called before Grant is pressed, because executeGrantStmt dereferences the action.
	 */
	public void setAction(GrantActionLUW action) {
		this.action = action;
	}
	
	/**
	 * Must be called before the dialog is opened, because createDialogArea reads the connection
	 * key, tab title and initial rows from the model.
	 */
	public void setModel(GrantPackageModel model) {
		this.model = model;
	}

	/* (non-Javadoc)
	 * @see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#receive(org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction, java.lang.Object)
	 */
	public void receive(ISqlAction action, Object object) {
		// Input that is not a SqlResult is ignored. Errors, empty results and data each get their
		// own branch, and message dialogs are opened through Display.asyncExec.
		if(object != null && object instanceof SqlResult) {
			final SqlResult result = (SqlResult) object;
			if(result.getException() != null) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
					}
				});
			} else if(result.getRows() != null && result.getRows().size() > 0) {
				// Routed by the label set when the action was built. After the schemas load, the
				// package lookup runs only if the schema combo already shows non-blank text.
				if(action.getText().equals("Schema list")) {
					setSchemaComboData(result);
					if(!schemaListCombo.getText().trim().equals(""))
						executePackageListAction();
				} else if(action.getText().equals("Package list")) {
					setPackageComboData(result);
				} else if(action.getText().equals("Role list")) {
					setAuthoComboData(result);
				}
			} else {
					// Null or empty rows produce a "not found" message specific to the lookup that
					// returned them.
					if(action.getText().equals("Schema list")) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_SCHEMA_DATA_NOT_FOUND);
							}
						});
					} else if(action.getText().equals("Package list")) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_PACKAGE_DATA_NOT_FOUND);
							}
						});
					} else if(action.getText().equals("Role list")) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ROLE_DATA_NOT_FOUND);
							}
						});
					}
			}
		}
	}
	
	/**
	 * set Schema list data
	 * @param result	: SqlResult
	 */
	private void setSchemaComboData(SqlResult result) {
		// Appends without clearing the list. The first column of each row is cast to String and
		// trimmed.
		if(!schemaListCombo.isDisposed()) {
			Iterator<List<Object>> iter = result.getRows().iterator();
			while(iter.hasNext()) {
				String temp = (String) iter.next().get(0);
				schemaListCombo.add(temp.trim());
			}
		}
	}
	
	/**
	 * set package list data
	 * @param result	: SqlResult
	 */
	private void setPackageComboData(SqlResult result) {
		// Clears items and text first, so packages from a previous schema never mix with the new
		// list.
		if(!pkgListCombo.isDisposed()) {
			this.pkgListCombo.removeAll();
			this.pkgListCombo.setText("");
			Iterator<List<Object>> iter = result.getRows().iterator();
			while(iter.hasNext()) {
				String temp = (String) iter.next().get(0);
				pkgListCombo.add(temp.trim());
			}
		}
	}
	
	/**
	 * set Role list data
	 * @param result	: SqlResult
	 */
	private void setAuthoComboData(SqlResult result) {
		// Appends without clearing the list; the callers clear it before each role lookup.
		if(!authoListCombo.isDisposed()) {
			Iterator<List<Object>> iter = result.getRows().iterator();
			while(iter.hasNext()) {
				String temp = (String) iter.next().get(0);
				authoListCombo.add(temp.trim());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// One listener serves every button and combo, so the event source is matched by identity
		// against the fields.
		if(e.getSource() instanceof Button) {
			Button btn = (Button) e.getSource();
			if(btn.equals(addPkgBtn)) {
				addPackageList();
			} else if(btn.equals(delPkgBtn)) {
				deletePackageList();
			} else if(btn.equals(addPrivBtn)) {
				addPrivilegesList();
			} else if(btn.equals(delPrivBtn)) {
				deletePrivilegesList();
			} else if(btn.equals(addAuthoBtn)) {
				addAuthorizationList();
			} else if(btn.equals(delAuthoBtn)) {
				deleteAuthoList();
			} 
		} else if(e.getSource() instanceof Combo) {
			Combo combo = (Combo) e.getSource();
			// Unlike the focus handler, this path does not uppercase the picked schema. It
			// compares the schema, ignoring case, with the model's current schema, and only a
			// change clears and reloads the package list.
			if(combo.equals(schemaListCombo)) {
				String schema = schemaListCombo.getText();
				if(!schema.equalsIgnoreCase(model.getCurrentSchema())) {
					model.setCurrentSchema(schema);
					pkgListCombo.removeAll();
					pkgListCombo.setText("");
					executePackageListAction();
					pkgListCombo.setFocus();
				}
			} else if(combo.equals(authoTypeCombo)) {
				String authoType = authoTypeCombo.getText();
				if(authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				} else {
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					if(authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction();
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {}

	private void addPackageList() {
		// Both values are trimmed and uppercased, so " sales " and "pkg1" become SALES and PKG1.
		// Nothing happens if either value is empty.
		String schema = schemaListCombo.getText().trim().toUpperCase();
		String pkg = pkgListCombo.getText().trim().toUpperCase();
		
		if(schema.length() > 0 && pkg.length() > 0) {
			Grid grid = pkgViewer.getGrid();
			GridItem[] gridItems = grid.getItems();
			int schemaIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_SCHEMA);
			int pkgIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_NAME);
			boolean isAdded = false;
			
			// A pair counts as a duplicate only when both the schema and the name equal an
			// existing row after trimming.
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				String addedSchema = gridItem.getText(schemaIndex).trim();
				if(schema.equals(addedSchema)) {
					String addedPkg = gridItem.getText(pkgIndex).trim();
					if(pkg.equals(addedPkg)) {
						isAdded = true;
						break;
					}
				}
			}
			
			if(!isAdded) {
				// The row is a two-element list in column order, matching the schema and name
				// headers.
				List<Object> row = new ArrayList<Object>();
				row.add(schema);
				row.add(pkg);
				pkgViewer.add(row);	
			} else {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
			}
		}
	}
	
	private void deletePackageList() {
		Grid grid = pkgViewer.getGrid();
		// Rows are removed from the grid itself rather than through the viewer; executeGrantStmt
		// reads the grid items, so the grid is the source of truth.
		if(grid.getSelectionCount() > 0) {
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	
	private void addPrivilegesList() {
		// The text comes from the read-only combo, so it is already a PRIV_KEYWORD entry and
		// trimming and uppercasing leave it unchanged.
		String priv = stmtListCombo.getText().trim().toUpperCase();
		
		if(priv.length() > 0) {
			Grid grid = privViewer.getGrid();
			GridItem[] gridItems = grid.getItems();
			boolean isAdded = false;
			
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				String addedPriv = gridItem.getText().trim();
				if(priv.equals(addedPriv)) {
					isAdded = true;
					break;
				}
			}
			
			if(!isAdded) {
				// Added as a plain String, shown in the single privilege column.
				privViewer.add(priv);
			} else {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
			}
		}
	}
	
	private void deletePrivilegesList() {
		// Same removal as deletePackageList: selected rows are dropped from the grid directly.
		Grid grid = privViewer.getGrid();
		if(grid.getSelectionCount() > 0) {
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	
	private void addAuthorizationList() {
		String autho = null;
		StringBuffer sb = null;
		
		String authoType = authoTypeCombo.getText();
		
		// PUBLIC stands alone. Other types become "TYPE NAME", so USER with "alice" gives "USER
		// ALICE". The name is uppercased but not trimmed, and an empty name stops the add with a
		// message.
		if(authoType.equals(AUTHO_KEYWORD[0])) {
			autho = authoType;
		} else {
			if(authoListCombo.getText().length() <= 0) {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_INPUT_THE_AUTHORIZATION_NAME_ITEM);
				return;
			}
			
			sb = new StringBuffer();
			sb.append(authoTypeCombo.getText())
			  .append(" ")
			  .append(authoListCombo.getText().toUpperCase());
			autho = sb.toString();
		}
		
		Grid grid = authoViewer.getGrid();
		GridItem[] gridItems = grid.getItems();
		boolean isAdded = false;
		
		// Duplicates are found by exact, case-sensitive text comparison with the existing rows.
		for(int i=0; i<gridItems.length; i++) {
			GridItem gridItem = gridItems[i];
			String addedAutho = gridItem.getText();
			if(autho.equals(addedAutho)) {
				isAdded = true;
				break;
			}
		}
		
		if(!isAdded) {
			authoViewer.add(autho);
		} else {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
		}
	}
	
	private void deleteAuthoList() {
		// Same removal as the other delete handlers: selected rows are dropped from the grid
		// directly.
		Grid grid = authoViewer.getGrid();
		if(grid.getSelectionCount() > 0) {
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	
	/**
	 * This class defined data input, change, dispose
	 */
	public class ViewerContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
		/**
		 * Holds the first viewer seen in inputChanged; later input changes keep it, and dispose
		 * clears it.
		 */
		private StructuredViewer viewer;
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null) viewer = (StructuredViewer)v;
		}
	 
		public void dispose() {
			viewer = null;
		}
	
		/**
		 * Accepts an ISqlResult's rows or a List directly. Any other input, including null, yields
		 * an empty array.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Object[] getElements(Object parent) {
			Object[] rowsAL = new Object[0];
			
			List rows = null;
			
			if(parent instanceof ISqlResult) {
				rows = ((ISqlResult)parent).getRows();
			} else if(parent instanceof List) {
				rows = (ArrayList)parent;
			}
			
			if (rows != null)	rowsAL = rows.toArray();
			
			return rowsAL;
		}
		
	 
		/**
		 * No property changes are handled.
		 */
		public void propertyChange(PropertyChangeEvent event) {
		}
	}
}
