/*
 * Lets the user grant index privileges by building two lists in a two-tab dialog: schema/index
 * pairs on the first tab and grantees on the second. The catalog queries for schemas, indexes and
 * roles are posted as IBatisSqlAction runs with this dialog as their target. receive() routes each
 * result by the action's text label into the matching combo, and a schema-list result starts the
 * index-list query when the schema combo already shows text. Pressing Grant copies both grids into
 * the model, has the model build the GRANT SQL, and hands it to the injected GrantActionLUW.
 * setModel must be called before the dialog area is created, because building the first tab reads
 * the model's connection key, from-label and schema name list. setAction must be called before
 * Grant is pressed.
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
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantIndexModel;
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
 * Serves as the result target of every catalog query it starts and as the one selection listener
 * for its four buttons and two listening combos; widgetSelected tells them apart by identity.
 */
public class GrantIndexDialog extends Dialog implements ISqlActionTarget, SelectionListener  {
	/*
	 * Variables of GrantIndexDialog
	 */
	private GrantIndexModel model					= null;
	
	private CTabFolder tabFolder						= null;
	/**
	 * Rows in objViewer are two-element lists [schema, name]; rows in authoViewer are single
	 * strings such as "PUBLIC" or "USER DEV".
	 */
	private GridTableViewer objViewer							= null;
	private GridTableViewer authoViewer							= null;
	
	/**
	 * Holds the grantee-name label and combo; it is hidden while PUBLIC is the chosen type.
	 */
	private Composite authoListComposite		= null;
	
	private Combo schemaListCombo						= null;
	private Combo objListCombo							= null;
	private Combo authoTypeCombo						= null;
	private Combo authoListCombo						= null;
	
	private Button addObjBtn								= null;
	private Button delObjBtn								= null;
	private Button addAuthoBtn							= null;
	private Button delAuthoBtn							= null;

	/**
	 * Injected through setAction; each Grant press overwrites its SQL and connection key before
	 * dispatching it.
	 */
	private GrantActionLUW action					= null;
	
	private PluginInstance pluginInstance = PluginInstance.getInstance();

	/**
	 * The order is relied on elsewhere: index 0 (PUBLIC) needs no name and hides the name input,
	 * and index 3 (ROLE) triggers the role-list query.
	 */
	private static final String[] AUTHO_KEYWORD = new String[] {
		"PUBLIC",
		"USER",
		"GROUP",
		"ROLE"
	};
	
	public GrantIndexDialog(Shell parentShell) {
		super(parentShell);
		// Primary modal keeps the parent window blocked while the grant lists are edited; MAX and
		// RESIZE let the grids grow.
		this.setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("GRANT INDEX");
		
		// The same point is used for both size and minimum size, so the dialog can grow but never
		// shrink below 700x650.
		Point initSize = new Point(700, 650);
		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);

		if (newShell.getParent() != null) {
			Point parentPoint = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();
			
			// Centres the dialog on its parent: a parent at (100,50) sized 1000x800 gives x = 100
			// + (500 - 350) = 250 and y = 50 + (400 - 325) = 125.
			int newLocationX = parentPoint.x + (parentSize.x / 2 - initSize.x / 2);
			int newLocationY = parentPoint.y + (parentSize.y / 2 - initSize.y / 2);
			
			newShell.setLocation(newLocationX, newLocationY);
		}

		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		GridLayout gridLayout = null;
		
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		composite.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		
		/*
		 * Create Tab
		 */
		tabFolder = new CTabFolder(composite, SWT.NONE);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		GridData gridData = new GridData(GridData.FILL,GridData.FILL,true,true);
		gridData.horizontalSpan = 3;
		tabFolder.setLayoutData(gridData);
		tabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		// Create Object 
		createObjectListArea();
		
		/*
		 * Create Authorization List
		 */
		createAuthorizationArea();

		// Theme colours are applied after both tabs exist so that every child composite receives
		// them.
		ResourceFactory.applyThemeCompositeColor(parent, true);
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;
		// The OK slot is relabelled as the Grant button; buttonPressed intercepts it rather than
		// letting the dialog close.
		button = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_GRANT, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		
		button = createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		
		ResourceFactory.applyThemeCompositeColor(parent, true);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Grant does not call super, so the dialog stays open after a grant and the lists can be
		// reused; only Cancel reaches the default handling that closes it.
		if (buttonId == IDialogConstants.OK_ID) {
			// Execute Grant Statement
			executeGrantStmt();

		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * Builds the index tab, which holds the schema and index combos with Add/Delete buttons above
	 * a grid of chosen schema/index pairs.
	 */
	private void createObjectListArea() {
		CTabItem tabItem = createTabItem(tabFolder);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		
		GridLayout gridLayout = null;
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		composite.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		
		// Create Index List Area
		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_INDEX);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		// ComboBox Area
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
		subComposite.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
		
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
		label.setText(NLS_Constants.LABEL_SCHEMA);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		schemaListCombo = new Combo(subComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		schemaListCombo.setLayoutData(gridData);
		// The schema query is only posted here; its rows arrive later through receive, after the
		// listeners below are attached.
		executeSchemaListAction();
		schemaListCombo.addSelectionListener(this);

		// Leaving the schema field applies a typed schema: the text is uppercased and, when it
		// differs case-insensitively from the model's current schema, the index combo is cleared
		// and refilled for the new schema.
		schemaListCombo.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				String schema = schemaListCombo.getText().toUpperCase();
				if (!schema.equalsIgnoreCase(model.getCurrentSchema())) {
					schemaListCombo.setText(schema);
					model.setCurrentSchema(schema);

					objListCombo.removeAll();
					objListCombo.setText("");
					
					executeIndexListAction();
					objListCombo.setFocus();
				}
			}
			public void focusGained(FocusEvent e) {
			}
		});
		ResourceFactory.applyFont(schemaListCombo, "BASE_TEXT_FONT");
		
		label = new Label(subComposite, SWT.NONE);
		// The label between the two combos comes from the model, so the model must already be set
		// at this point.
		label.setText(model.getFromId());
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		objListCombo = new Combo(subComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		objListCombo.setLayoutData(gridData);
		ResourceFactory.applyFont(objListCombo, "BASE_TEXT_FONT");
		
		addObjBtn = new Button(group, SWT.PUSH);
		addObjBtn.setText(NLS_Constants.BUTTON_ADD);
		gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
		gridData.horizontalIndent = 10;
		addObjBtn.setLayoutData(gridData);
		addObjBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addObjBtn, "BASE_TEXT_FONT");
		
		delObjBtn = new Button(group, SWT.PUSH);
		delObjBtn.setText(NLS_Constants.LABEL_DELETE);
		gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
		delObjBtn.setLayoutData(gridData);
		delObjBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delObjBtn, "BASE_TEXT_FONT");
		
		group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_INDEX_LIST);
		group.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		// Object List Table
		objViewer = createTableViewr(group);
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createObjectColumnHeaderInfo();
		setGridHeader(objViewer, columnHeaderMap);
		
		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_INDEX);
		
		// Add Contents
		List<Object> schemaNameList = model.getSchemaNameList();
		// Starts the grid from the model's schema name list, so pairs already held by the model
		// show at open; later additions go straight into the viewer.
		objViewer.setInput(schemaNameList);
		
		Grid grid = objViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);

		ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	
	/**
	 * Builds the authorization tab, which holds the grantee type and name inputs with Add/Delete
	 * buttons above a one-column grid of grantees.
	 */
	private void createAuthorizationArea() {
		CTabItem tabItem = createTabItem(tabFolder);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		
		GridLayout gridLayout = null;
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		composite.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		
		// Create Authorization List Area
		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_AUTHORIZATION);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		// ComboBox Area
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
		subComposite.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
		
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_TYPE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Read-only, so the text is always one of AUTHO_KEYWORD and the equality checks against it
		// stay valid.
		authoTypeCombo = new Combo(subComposite, SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
		gridData.horizontalIndent = 5;
		authoTypeCombo.setLayoutData(gridData);
		for(int i=0; i<AUTHO_KEYWORD.length; i++) {
			authoTypeCombo.add(AUTHO_KEYWORD[i]);
		}
		// PUBLIC is the default, which matches the name area being hidden and disabled further
		// down.
		authoTypeCombo.select(0);
		authoTypeCombo.addSelectionListener(this);
		// Repeats the type-change handling of widgetSelected when focus leaves the type combo, so
		// the name area matches the type either way.
		authoTypeCombo.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				String authoType = authoTypeCombo.getText();
				if (authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
					
				} else {
					// Earlier names are cleared on each type change; only ROLE refills the list
					// from the database, while USER and GROUP names are left for the user to type.
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					
					if(authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction();
					}
					
				}
			}
			public void focusGained(FocusEvent e) {
				
			}
		});
		ResourceFactory.applyFont(authoTypeCombo, "BASE_TEXT_FONT");
		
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
		authoListComposite.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
		
		label = new Label(authoListComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_NAME);
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Editable, so names that are not in the fetched list can still be entered.
		authoListCombo = new Combo(authoListComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		authoListCombo.setLayoutData(gridData);
		ResourceFactory.applyFont(authoListCombo, "BASE_TEXT_FONT");
		authoListCombo.setEnabled(false);
		authoListComposite.setVisible(false);
		
		addAuthoBtn = new Button(group, SWT.PUSH);
		addAuthoBtn.setText(NLS_Constants.BUTTON_ADD);
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		gridData.horizontalIndent = 10;
		addAuthoBtn.setLayoutData(gridData);
		addAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addAuthoBtn, "BASE_TEXT_FONT");
		
		delAuthoBtn = new Button(group, SWT.PUSH);
		delAuthoBtn.setText(NLS_Constants.LABEL_DELETE);
		gridData = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		delAuthoBtn.setLayoutData(gridData);
		delAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delAuthoBtn, "BASE_TEXT_FONT");
		
		group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.GROUP_AUTHORIZATION_LIST);
		group.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		// Authorization List Table
		authoViewer = createTableViewr(group);
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createAuthoColumnHeaderInfo();
		setGridHeader(authoViewer, columnHeaderMap);
		
		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_AUTHORIZATION);
		
		Grid grid = authoViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	
	/**
	 * The action text "Schema list" is the key receive uses to route the rows, so it must stay
	 * identical to the string checked there.
	 */
	private void executeSchemaListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Schema list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setTarget(this);

		action.setSqlId(getSchemaListSqlId());
		
		// Posted to the workbench display's asyncExec, so the query runs later on that display's
		// thread rather than inside this call.
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * The parameter map comes from getSchemaParameter and is null when the schema combo is empty
	 * or disposed.
	 */
	private void executeIndexListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Index list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setParameterMap(getSchemaParameter());
		action.setTarget(this);

		action.setSqlId(getIndexListSqlId());

		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	private void executeRoleListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Role list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setTarget(this);

		action.setSqlId(getRoleListSqlId());

		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	/**
	 * Chooses the mapped statement by the connection's kind-of-DB code; codes 1 and 2 share one
	 * statement, and any code not listed leaves the id null.
	 */
	private String getSchemaListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		
		switch(connInfo.getKindOfDB()) {
	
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
		
		}
		return sqlId;
	}
	
	/**
	 * Only kind-of-DB code 1 has an index-list statement; every other code returns null.
	 */
	private String getIndexListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		
		switch(connInfo.getKindOfDB()) {
	
		case 1:
			sqlId = "catalog.common.grantRevoke.db2.luw.getIndexList";
			break;
		
		}
		return sqlId;
	}
	
	/**
	 * Only code 1 maps to a role query; codes 2 to 4 return an empty id, and any other code
	 * returns null.
	 */
	private String getRoleListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		
		switch(connInfo.getKindOfDB()) {
	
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
		
		}
		return sqlId;
	}

	/**
	 * Returns null when the combo is disposed or its text is empty; otherwise returns a one-entry
	 * map whose "__SCHEMA__" key holds the combo text.
	 */
	private HashMap<String, Object> getSchemaParameter() {
		HashMap<String, Object> paramMap = null;
		if (!schemaListCombo.isDisposed()) {
			String schema = schemaListCombo.getText();
			if (schema != null && schema.length() > 0) {
				paramMap = new HashMap<String, Object>();
				paramMap.put("__SCHEMA__", schema);
			}
		}
		return paramMap;
	}

	/*
	 * GRANT Statement 만들기
	 */
	private void executeGrantStmt() {
		Grid objGrid = objViewer.getGrid();
		Grid authoGrid = authoViewer.getGrid();
		
		// A statement is built only when both grids have at least one row; otherwise the user is
		// told and sent to the empty tab.
		if(objGrid.getItemCount() > 0 && authoGrid.getItemCount() > 0) {

			// Clear Object Name List
			model.clearLists();
			
			// The model's lists are cleared just above, so they are rebuilt from the grids'
			// current contents on every press.
			GridItem[] gridItems = objGrid.getItems();

			// Columns are found by their header text, so these labels must match the ones used in
			// createObjectColumnHeaderInfo.
			int schemaIndex = GridUtils.getColumnIndex(objGrid, NLS_Constants.LABEL_SCHEMA);
			int nameIndex = GridUtils.getColumnIndex(objGrid, NLS_Constants.LABEL_NAME);
			
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				String schema = gridItem.getText(schemaIndex);
				String name = gridItem.getText(nameIndex);
				
				model.addSchemaNameList(schema, name);
			}
			
			gridItems = authoGrid.getItems();
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				// getText() with no index reads the first column, which is the only column in the
				// authorization grid.
				model.addAuthorizationList(gridItem.getText());
			}
			
			// Every schema/index pair and every grantee has now been handed to the model, which
			// turns them into the SQL text.
			String sql = model.makeGrantStatement();
			
			// Execute Grant Statement
			action.setSqls(sql);
			// The connection key is set again on each press so the action runs against the model's
			// connection.
			action.setConnectionKey(model.getConnectionKey());
			
			try {
				// Dispatched on a worker named "Grant"; a failure to dispatch is only printed and
				// the dialog stays open.
				ThreadDispatcher.async(action, "Grant");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_CHECK_THE_LIST);
			
			// When both lists are empty the index tab (0) is chosen, since it is tested first.
			if(objGrid.getItemCount() == 0) {
				tabFolder.setSelection(0);
			} else if(authoGrid.getItemCount() == 0) {
				tabFolder.setSelection(1);
			}
		}
	}
	
	/**
	 * Casts the connection info by kind-of-DB code, then asks it for a catalog SQL map session
	 * bound to its catalog connection; any exception is printed and null is returned.
	 */
	private SqlMapSession getSqlMapSession() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		ConnectionInfo temp = null;
		SqlMapSession sqlMapSession = null;
		
		try {
			
			switch(connInfo.getKindOfDB()) {
			
			case 1 :
			case 2 :
				temp = (ConnectionInfoDB2)connInfo;
				break;
			case 3:
				temp = (ConnectionInfoORACLE)connInfo;
				break;
			}
			sqlMapSession = temp.getCatalogSqlMapSession(temp.getCatalogConnection());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return sqlMapSession;
	}

	/**
	 * Each tab disposes its own content control when the tab is disposed, so the tab composites
	 * are released along with their tabs.
	 */
	private CTabItem createTabItem(CTabFolder folder) {
		CTabItem tabItem = new CTabItem(folder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				if (e.getSource() instanceof CTabItem) {
					CTabItem tabItem = (CTabItem) e.getSource();
					tabItem.getControl().dispose();
				}
			}
		});
		
		return tabItem;
	}

	private GridTableViewer createTableViewr(Composite parent) {
		// MULTI lets several rows be selected at once, which the Delete handlers remove together.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		viewer.setContentProvider(new ViewerContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
		
		Grid grid = viewer.getGrid();
		// Cell selection, grid lines, column headers and row headers are turned on for every grid
		// this dialog builds.
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		
		grid.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		
		return viewer;
	}

	
	/**
	 * Keys are the header labels, and LinkedHashMap keeps the order Schema then Name, which
	 * matches the [schema, name] lists added as rows.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createObjectColumnHeaderInfo() {
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		
		ColumnHeaderInfo colHeaderInfo = null;
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_SCHEMA, SWT.LEFT, null, null, null, "Schema", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_NAME, SWT.LEFT, null, null, null, "Name", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		return columnHeaderMap;
	}
	
	private LinkedHashMap<String, ColumnHeaderInfo> createAuthoColumnHeaderInfo() {
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		
		ColumnHeaderInfo colHeaderInfo = null;
		
		// The authorization grid has this single column, holding whole grantee strings such as
		// "ROLE R1".
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_AUTHORIZATION, SWT.LEFT, null, null, null, "Authorization", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		return columnHeaderMap;
	}
	
	/**
	 * Existing columns are cleared by disposing index 0 once per column, because each dispose
	 * shifts the remaining columns down; the new columns are then created in map order.
	 */
	private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> colInfo) {
		Grid grid = viewer.getGrid();

		if (grid.getColumns().length > 0) {
			int cnt = grid.getColumnCount();
			for (int i = 0; i < cnt; i++) {
				grid.getColumns()[0].dispose();
			}
		}

		if (colInfo != null) {
			Iterator<String> iter = colInfo.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				ColumnHeaderInfo headerInfo = colInfo.get(key);
				
				GridColumn column = null;
				
				int align = headerInfo.getAlign();
				// A column whose SQL name is "Check" becomes a checkbox column; neither header map
				// built in this dialog uses that name.
				if (headerInfo.getSqlColName().equals("Check")) {
					column = new GridColumn(grid, align | SWT.CHECK);
				} else {
					column = new GridColumn(grid, align);
				}
				createColumn(column, headerInfo, null);
			}
		}
	}

	private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background) {
		gridColumn.setText(headerInfo.getName().trim());
		gridColumn.setMoveable(true);

		// Alignment, format and any prefix or suffix are kept in a DSGridColumnModel stored as the
		// column's data.
		DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
		columnModel.setFormat(headerInfo.getFormat());
		
		if (background != null) {
			columnModel.setBackground(background);
		}
		
		if (headerInfo.getSuffix() != null) {
			columnModel.setSuffix(headerInfo.getSuffix());
		}
		
		if (headerInfo.getPrefix() != null) {
			columnModel.setPrefix(headerInfo.getPrefix());
		}
		
		gridColumn.setData(columnModel);
			
		// The visibility flag from ColumnHeaderInfo is applied last; both maps here pass true.
		gridColumn.setVisible(headerInfo.getisColVisible());
	}
	
	/**
	 * Injected by the caller and reused by executeGrantStmt for each grant.
	 */
	public void setAction(GrantActionLUW action) {
		this.action = action;
	}
	
	/**
	 * Must be called before the dialog is opened, because createDialogArea and every query helper
	 * read the model.
	 */
	public void setModel(GrantIndexModel model) {
		this.model = model;
	}
	
	/**
	 * Only SqlResult objects are handled. An exception in the result produces an error dialog
	 * posted to the default display. Non-empty rows are routed by the action text into the
	 * matching combo, and empty rows produce an information message for that query.
	 */
	public void receive(ISqlAction action, Object object) {
		if (object != null && object instanceof SqlResult) {
			final SqlResult result = (SqlResult) object;
			if (result.getException() != null) {
				// Case of Error. Exception
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
					}
				});
			} else {
				if (result.getRows() != null && result.getRows().size() > 0) {
					if(action.getText().equals("Schema list")) {
						// set Schema Data
						setSchemaComboData(result);
						// Fetches indexes only when the schema combo already shows text after the
						// schema list has been added to it.
						if(!schemaListCombo.getText().trim().equals("")) {
							executeIndexListAction();
						}
						
					} else if(action.getText().equals("Index list")) {
						// set Index Data
						setObjectComboData(result);

					} else if(action.getText().equals("Role list")) {
						// set Role Data
						setAuthoComboData(result);
						
					}
					
				} else {
					// Case of No data has been found
					if(action.getText().equals("Schema list")) {
						// Empty results are reported through asyncExec on the default display, one
						// message per query type.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_SCHEMA_DATA_NOT_FOUND);
							}
						});
						
					} else if(action.getText().equals("Index list")) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_INDEX_DATA_NOT_FOUND);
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
	}

	/**
	 * Casts the first column of each row to String and trims it; items are appended without
	 * clearing the combo first.
	 */
	private void setSchemaComboData(SqlResult result) {
		if (!schemaListCombo.isDisposed()) {
			Iterator<List<Object>> iter = result.getRows().iterator();
			while (iter.hasNext()) {
				String temp = (String)iter.next().get(0);
				schemaListCombo.add(temp.trim());
			}
		}
	}
	
	/**
	 * Clears earlier items and text first, so switching schemas never mixes index names from two
	 * schemas.
	 */
	private void setObjectComboData(SqlResult result) {
		if (!objListCombo.isDisposed()) {
			// Clear the previous index list before adding the new one
			objListCombo.removeAll();
			objListCombo.setText("");
			
			Iterator<List<Object>> iter = result.getRows().iterator();
			while (iter.hasNext()) {
				String temp = (String)iter.next().get(0);
				objListCombo.add(temp.trim());
			}
		}
	}
	
	/**
	 * Appends without clearing; the type-change handlers clear the combo before the role query is
	 * posted.
	 */
	private void setAuthoComboData(SqlResult result) {
		if (!authoListCombo.isDisposed()) {
			Iterator<List<Object>> iter = result.getRows().iterator();
			while (iter.hasNext()) {
				String temp = (String)iter.next().get(0);
				authoListCombo.add(temp.trim());
			}
		}
	}

	/**
	 * Button events go to the add and delete helpers, and combo events handle schema or
	 * grantee-type changes; events from other sources are ignored.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() instanceof Button) {
			Button btn = (Button)e.getSource();
			if(btn.equals(addObjBtn)) {
				addObjectList();
				
			} else if(btn.equals(delObjBtn)) {
				deleteObjectList();
				
			} else if(btn.equals(addAuthoBtn)) {
				addAuthorizationList();
				
			} else if(btn.equals(delAuthoBtn)) {
				deleteAuthoList();
				
			} 

		} else if(e.getSource() instanceof Combo) {
			Combo combo = (Combo)e.getSource();
			
			if(combo.equals(schemaListCombo)) {
				// Unlike the focus-lost path, a picked schema is not uppercased; the comparison
				// with the model's schema is still case-insensitive.
				String schema = schemaListCombo.getText();
				if (!schema.equalsIgnoreCase(model.getCurrentSchema())) {
					model.setCurrentSchema(schema);

					objListCombo.removeAll();
					objListCombo.setText("");
					
					executeIndexListAction();
					objListCombo.setFocus();
				}
				
			} else if(combo.equals(authoTypeCombo)) {
				String authoType = authoTypeCombo.getText();
				if (authoType.equals(AUTHO_KEYWORD[0])) {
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

	/**
	 * Left empty: a default selection such as Enter in a combo triggers nothing.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {

	}
	
	/**
	 * Both inputs are trimmed and uppercased, so " hr " and "emp" become the pair [HR, EMP]. A
	 * pair already in the grid, compared against the trimmed cell text, is refused with a message,
	 * and nothing happens when either input is empty.
	 */
	private void addObjectList() {
		String schema = schemaListCombo.getText().trim().toUpperCase();
		String obj = objListCombo.getText().trim().toUpperCase();
		
		if(schema.length() > 0 && obj.length() > 0) {
			Grid grid = objViewer.getGrid();
			GridItem[] gridItems = grid.getItems();
			int schemaIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_SCHEMA);
			int objIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_NAME);
			
			boolean isAdded = false;
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				String addedSchema = gridItem.getText(schemaIndex).trim();
				if(schema.equals(addedSchema)) {
					String addedObj = gridItem.getText(objIndex).trim();
					if(obj.equals(addedObj)) {
						isAdded = true;
						break;
					}
					
				}
			}
			if(!isAdded) {
				List<Object> row = new ArrayList<Object>();
				row.add(schema);
				row.add(obj);
				// The row list holds schema then name, in the same order as the header map.
				objViewer.add(row);
				
			} else {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
				
			}
			
		}
	}

	/**
	 * Removes every selected row straight from the grid widget by index; nothing happens when no
	 * row is selected.
	 */
	private void deleteObjectList() {
		Grid grid = objViewer.getGrid();
		if (grid.getSelectionCount() > 0) {
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	
	/**
	 * Builds the grantee string: PUBLIC stands alone, while other types become the type, a space
	 * and the uppercased name, so USER with "dev" gives "USER DEV". An empty name shows a message
	 * and adds nothing.
	 */
	private void addAuthorizationList() {
		String autho = null;
		StringBuffer sb = null;
		
		String authoType = authoTypeCombo.getText();
		
		if(authoType.equals(AUTHO_KEYWORD[0])) {
			autho = authoType;
			
		} else {
			if(authoListCombo.getText().length() > 0) {
				sb = new StringBuffer();
				sb.append(authoTypeCombo.getText()).append(" ").append(authoListCombo.getText().toUpperCase());
				autho = sb.toString();
				
			} else {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_INPUT_THE_AUTHORIZATION_NAME_ITEM);
				return;
			}
		}
		
		Grid grid = authoViewer.getGrid();
		GridItem[] gridItems = grid.getItems();
		
		boolean isAdded = false;
		for(int i=0; i<gridItems.length; i++) {
			GridItem gridItem = gridItems[i];
			String addedAutho = gridItem.getText();
			// Duplicates are found by exact string comparison on the first cell, so the
			// uppercasing above keeps case variants from being added twice.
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

	/**
	 * Removes the selected grantee rows from the grid by index; an empty selection changes
	 * nothing.
	 */
	private void deleteAuthoList() {
		Grid grid = authoViewer.getGrid();
		if (grid.getSelectionCount() > 0) {
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}

	/**
	 * Content provider shared by both grids; it accepts either a SQL result or a plain list as the
	 * viewer's input.
	 */
	public class ViewerContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
		private StructuredViewer viewer;

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Only the first viewer seen is remembered; later input changes keep that reference
			// until dispose clears it.
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}	
		}

		public void dispose() {
			viewer = null;
		}

		/**
		 * A SQL result yields its rows, a list yields its own elements, and any other input,
		 * including null, yields an empty array.
		 */
		public Object[] getElements(Object parent) {

			Object[] rowsAL = new Object[0];
			List rows = null;

			if (parent instanceof ISqlResult) {
				rows = ((ISqlResult) parent).getRows();
			} else if (parent instanceof List) {
				rows = (ArrayList) parent;
			}

			if (rows != null) {
				rowsAL = rows.toArray();
			}

			return rowsAL;
		}

		/**
		 * Property changes are received but left without effect.
		 */
		public void propertyChange(PropertyChangeEvent event) {
		}	
	}

}
