/*
 * Lets a user build GRANT statements on schemas by collecting three lists in three tabs of
 * single-column grids: schemas, privileges from PRIV_KEYWORD, and grantees built from
 * AUTHO_KEYWORD plus an optional name. The schema combo, and for ROLE grantees the name combo, are
 * filled by catalog queries posted to the display; results come back through receive, which routes
 * them by the text each query was given. setModel must be called before the dialog's contents are
 * created, because building the tabs reads the model's connection key, from-id and schema list.
 * setAction must be called before Grant is pressed. While the user edits, the lists live only in
 * the grids; pressing Grant copies them into the model, asks it for the SQL and dispatches the
 * grant action.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.ArrayList;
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
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantSchemaModel;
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
 *  Dialog that builds and runs GRANT statements on schemas.
 */
public class GrantSchemaDialog extends Dialog implements ISqlActionTarget, SelectionListener {
	
	/**
	 * Supplies the connection key, the first tab's title and the initial schema rows; on Grant it
	 * receives the collected lists and produces the SQL text.
	 */
	private GrantSchemaModel				model			= null;

	/**
	 * Tabs are created in a fixed order, so index 0 is schemas, 1 is privileges and 2 is
	 * authorizations; executeGrantStmt selects tabs by these indices.
	 */
	private CTabFolder                      tabFolder		= null;
	private GridTableViewer					schemaViewer	= null;
	private GridTableViewer					privViewer		= null;
	private GridTableViewer					authoViewer		= null;
	/**
	 * Holds the authorization-name label and combo; it is hidden whenever the grantee type is
	 * PUBLIC, since PUBLIC takes no name.
	 */
	private Composite						authoListComposite = null;
	/**
	 * Created with SWT.NONE rather than READ_ONLY, so the user may type a schema that the catalog
	 * query did not return.
	 */
	private Combo							schemaListCombo = null;
	private Combo							stmtListCombo	= null;
	private Combo							authoTypeCombo  = null;
	/**
	 * Editable, so a USER or GROUP name can be typed; it is filled from the catalog only when the
	 * type is ROLE.
	 */
	private Combo							authoListCombo	= null;
	private Button							addSchemaBtn	= null;
	private Button							delSchemaBtn	= null;
	private Button							addPrivBtn		= null;
	private Button							delPrivBtn		= null;
	private Button							addAuthoBtn		= null;
	private Button							delAuthoBtn		= null;
	private Button							withGrantOptBtn = null;

	/**
	 * Set from outside; executeGrantStmt only sets its SQL and connection key before dispatching
	 * it.
	 */
	private GrantActionLUW					action          = null;
	
	private PluginInstance					pluginInstance	= PluginInstance.getInstance();
	
	private static final String[] PRIV_KEYWORD = {
		"ALTERIN",
		"CREATEIN",
		"DROPIN"
	};
	
	/**
	 * Entries are compared by position elsewhere: index 0 (PUBLIC) hides the name input and index
	 * 3 (ROLE) triggers the role query, so reordering this array changes behavior in the focus
	 * listener, widgetSelected and addAuthorizationList.
	 */
	private static final String[] AUTHO_KEYWORD = {
		"PUBLIC",
		"USER",
		"GROUP",
		"ROLE"
	};

	
	/**
	 * Primary-modal, so it blocks its parent shell, and resizable and maximizable so the grids can
	 * grow.
	 */
	public GrantSchemaDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	
	
	
	/**
	 * (non-Javadoc)
	 * Method declared on Window.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("GRANT SCHEMA");
		// The minimum size equals the initial size, so the shell can grow but never shrink below
		// 700 by 650.
		Point initSize = new Point(700, 650);
		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);
		
		if (newShell.getParent() != null) {
			Point parentPoint = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();
			// Centers the dialog on its parent: a parent at (100, 50) of size 1300 by 850 gives x
			// = 100 + (650 - 350) = 400 and y = 50 + (425 - 325) = 150. A parent smaller than the
			// dialog gives negative offsets, which place the dialog up and to the left of the
			// parent's origin.
			int newLocationX = parentPoint.x + ((parentSize.x/2) - (initSize.x/2));
			int newLocationY = parentPoint.y + ((parentSize.y/2) - (initSize.y/2));
			
			newShell.setLocation(newLocationX, newLocationY);
		}
		
		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}

	
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

  	GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing	= 0;
		gridLayout.verticalSpacing		= 0;
		gridLayout.marginTop			= 5;
		gridLayout.marginBottom			= 5;
		gridLayout.marginLeft			= 5;
		gridLayout.marginRight			= 5;
		gridLayout.marginHeight			= 0;
		gridLayout.marginWidth			= 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tabFolder = new CTabFolder(composite, SWT.NONE);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		tabFolder.setLayoutData(gridData);
		tabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		// These calls fix the tab order that executeGrantStmt relies on when it selects tab 0, 1
		// or 2.
		createSchemaListArea();
		createPrivilegesArea();
		createAuthorizationArea();
		
		ResourceFactory.applyThemeCompositeColor(parent, true);
		
		return composite;
	}
	
  
  
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;
		// The OK button is relabeled as Grant and made the default button, so pressing Enter
		// starts a grant.
		button = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_GRANT, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
    
		button = createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		
		ResourceFactory.applyThemeCompositeColor(parent, true);
	}

	
	
	/**
	 * (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void buttonPressed(int buttonId) {
		// OK does not fall through to the superclass, so the dialog stays open after a grant and
		// can run more. Only Cancel, labeled Close, reaches the JFace handling that closes the
		// dialog. Any other button id is ignored.
		if (buttonId == IDialogConstants.OK_ID) {
			executeGrantStmt();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		}
	}
	  
  
  
	private void createSchemaListArea() {
		CTabItem tabItem = createTabItem(tabFolder);
    
		Composite composite = new Composite(tabFolder, SWT.NONE);
  	GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing	= 0;
		gridLayout.verticalSpacing		= 0;
		gridLayout.marginTop			= 5;
		gridLayout.marginBottom			= 5;
		gridLayout.marginLeft			= 5;
		gridLayout.marginRight			= 5;
		gridLayout.marginHeight			= 0;
		gridLayout.marginWidth			= 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_SCHEMA);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
    
		// schema
		Composite subComposite = new Composite(group, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing	= 0;
		gridLayout.verticalSpacing		= 0;
		gridLayout.marginTop			= 0;
		gridLayout.marginBottom			= 0;
		gridLayout.marginLeft			= 0;
		gridLayout.marginRight			= 0;
		gridLayout.marginHeight			= 0;
		gridLayout.marginWidth			= 0;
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
    // Posts the catalog query now. The combo already exists at this point, so the rows can be
    // appended to it when the query runs later.
    executeSchemaListAction();
    ResourceFactory.applyFont(schemaListCombo, "BASE_TEXT_FONT");

    // add schema button
		addSchemaBtn = new Button(group, SWT.PUSH);
		addSchemaBtn.setText(NLS_Constants.BUTTON_ADD);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    gridData.horizontalIndent = 10;
		addSchemaBtn.setLayoutData(gridData);
    addSchemaBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addSchemaBtn, "BASE_TEXT_FONT");
		
    // del schema button
    delSchemaBtn = new Button(group, SWT.PUSH);
    delSchemaBtn.setText(NLS_Constants.LABEL_DELETE);
    gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    delSchemaBtn.setLayoutData(gridData);
		delSchemaBtn.addSelectionListener(this);
    ResourceFactory.applyFont(delSchemaBtn, "BASE_TEXT_FONT");
		
    // schema list
		group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.GROUP_SCHEMA_LIST);
		group.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.verticalIndent = 10;
    group.setLayoutData(gridData);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
    
    // table viewer
		schemaViewer = createTableViewr(group);
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createSchemaColumnHeaderInfo();
		setGridHeader(schemaViewer, columnHeaderMap);
    
		tabItem.setControl(composite);
		// The first tab is titled with the model's from-id rather than a fixed label.
		tabItem.setText(model.getFromId());
    
		// Preloads schemas already chosen in the model; the content provider accepts either a List
		// or an ISqlResult as input.
		schemaViewer.setInput(model.getSchemaList());

    Grid grid = schemaViewer.getGrid();
    grid.addKeyListener(new AdminGridKeyListener());
  	GridUtils.fillTable(grid);
  	
  	ResourceFactory.applyThemeCompositeColor(composite, true);
	}
  
  
  
	private void createPrivilegesArea() {
		CTabItem tabItem = createTabItem(tabFolder);

		Composite composite = new Composite(tabFolder, SWT.NONE);
  	GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing	= 0;
		gridLayout.verticalSpacing		= 0;
		gridLayout.marginTop			= 5;
		gridLayout.marginBottom			= 5;
		gridLayout.marginLeft			= 5;
		gridLayout.marginRight			= 5;
		gridLayout.marginHeight			= 0;
		gridLayout.marginWidth			= 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_PRIVILEGES);
		group.setLayout(new GridLayout(4, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
    
		// Read-only and preselected at index 0, so its text is always one of PRIV_KEYWORD and the
		// length check in addPrivilegesList always passes.
		stmtListCombo = new Combo(group, SWT.READ_ONLY);
    stmtListCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
    for(int i=0; i<PRIV_KEYWORD.length; i++) {
    	stmtListCombo.add(PRIV_KEYWORD[i]);
    }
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
  
  
  
	private void createAuthorizationArea() {
		CTabItem tabItem = createTabItem(tabFolder);

		Composite composite = new Composite(tabFolder, SWT.NONE);
  	GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing	= 0;
		gridLayout.verticalSpacing		= 0;
		gridLayout.marginTop			= 5;
		gridLayout.marginBottom			= 5;
		gridLayout.marginLeft			= 5;
		gridLayout.marginRight			= 5;
		gridLayout.marginHeight			= 0;
		gridLayout.marginWidth			= 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_AUTHORIZATION);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
    
		// authorization name
		Composite subComposite = new Composite(group, SWT.NONE);
		gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing	= 0;
		gridLayout.verticalSpacing		= 0;
		gridLayout.marginTop			= 0;
		gridLayout.marginBottom			= 0;
		gridLayout.marginLeft			= 0;
		gridLayout.marginRight			= 0;
		gridLayout.marginHeight			= 0;
		gridLayout.marginWidth			= 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_TYPE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
    
		authoTypeCombo = new Combo(subComposite, SWT.READ_ONLY);
    GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    gridData.horizontalIndent = 5;
    authoTypeCombo.setLayoutData(gridData);
    for(int i=0; i<AUTHO_KEYWORD.length; i++) {
    	authoTypeCombo.add(AUTHO_KEYWORD[i]);
    }
    // Index 0 is PUBLIC, which matches the hidden and disabled name input set up below.
    authoTypeCombo.select(0);
    authoTypeCombo.addSelectionListener(this);
    // Repeats widgetSelected's handling when the combo loses focus. Each time focus leaves with a
    // non-PUBLIC type, the name combo is cleared and shown, and for ROLE the role list is queried
    // again.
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
			public void focusGained(FocusEvent e) {
			}
    });
    ResourceFactory.applyFont(authoTypeCombo, "BASE_TEXT_FONT");
    
		// Created after the focus listener is registered; this is harmless because the listener
		// only reads the field when an event arrives, which is after construction finishes.
		authoListComposite = new Composite(subComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing	= 0;
		gridLayout.verticalSpacing		= 0;
		gridLayout.marginTop			= 0;
		gridLayout.marginBottom			= 0;
		gridLayout.marginLeft			= 0;
		gridLayout.marginRight			= 0;
		gridLayout.marginHeight			= 0;
		gridLayout.marginWidth			= 0;
		authoListComposite.setLayout(gridLayout);
		authoListComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    
		label = new Label(authoListComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_NAME);
		GridData gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gridData1.horizontalIndent = 10;
    label.setLayoutData(gridData1);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
    
		authoListCombo = new Combo(authoListComposite, SWT.NONE);
    GridData gridData2 = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    gridData2.widthHint = 150;
    gridData2.horizontalIndent = 5;
    authoListCombo.setLayoutData(gridData2);
    ResourceFactory.applyFont(authoListCombo, "BASE_TEXT_FONT");
    // Starts disabled and hidden to match the initial PUBLIC selection; selecting another type
    // reverses both settings.
    authoListCombo.setEnabled(false);
    
    authoListComposite.setVisible(false);

    // add authorization button
		addAuthoBtn = new Button(group, SWT.PUSH);
		addAuthoBtn.setText(NLS_Constants.BUTTON_ADD);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gridData.horizontalIndent = 10;
		addAuthoBtn.setLayoutData(gridData);
    addAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addAuthoBtn, "BASE_TEXT_FONT");
    
    // del authorization button
		delAuthoBtn = new Button(group, SWT.PUSH);
    delAuthoBtn.setText(NLS_Constants.LABEL_DELETE);
    gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    delAuthoBtn.setLayoutData(gridData);
		delAuthoBtn.addSelectionListener(this);
    ResourceFactory.applyFont(delAuthoBtn, "BASE_TEXT_FONT");

    // authorization list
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
    
		// with grant option button
		subComposite = new Composite(group, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing	= 0;
		gridLayout.verticalSpacing		= 0;
		gridLayout.marginTop			= 0;
		gridLayout.marginBottom			= 0;
		gridLayout.marginLeft			= 0;
		gridLayout.marginRight			= 0;
		gridLayout.marginHeight			= 0;
		gridLayout.marginWidth			= 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    
		// Its state is read only when Grant is pressed and passed to the model; it does not affect
		// how the authorization rows are built.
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
  
  
  
  // execute schema combo data query
  private void executeSchemaListAction() {
		// The text "Schema list" is the key receive uses to route the result to the schema combo,
		// so the two strings must match exactly.
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Schema list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());

		action.setTarget(this);
		action.setSqlId(getSchemaListSqlId());
		
		// Posts the action to the display's event queue, so it runs on the UI thread after the
		// current event has been handled, not synchronously here.
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
  }
  
  
  
  // execute authorization name combo data query
  private void executeRoleListAction() {
		// The text "Role list" must match the string receive compares against, or the rows will be
		// dropped.
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Role list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());

		action.setTarget(this);
		action.setSqlId(getRoleListSqlId());
		
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
  }
  
  
  
  // sql id for make schema combo data
	private String getSchemaListSqlId() {
		// Chooses the schema query by the connection's database kind: kinds 1 and 2 share one id,
		// and kinds 3, 4 and 5 each have their own. Any other kind leaves the id null.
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
	    default:
	        break;
	  }
	  
	  return sqlId;
  }
  
  
  
  // sql id for make authorization name combo data
  private String getRoleListSqlId() {
		// Only kind 1 maps to a role query id. Kinds 2 to 4 return an empty string and any other
		// kind returns null.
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
	    default:
	        break;
	  }
	  
	  return sqlId;
  }
  
  
  // run the grant statement
  private void executeGrantStmt() {
  	// Validates that all three grids have rows before building anything. If some are empty, the
  	// first empty tab in order is selected: for example 2 schemas, 0 privileges and 0
  	// authorizations selects tab 1.
  	Grid schemaGrid = schemaViewer.getGrid();
  	Grid privGrid  = privViewer.getGrid();
  	Grid authoGrid = authoViewer.getGrid();
  	
  	if (schemaGrid.getItemCount()<=0 || privGrid.getItemCount()<=0 || authoGrid.getItemCount()<=0) {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_CHECK_THE_LIST);

			if(schemaGrid.getItemCount() == 0)
				tabFolder.setSelection(0);
			else if(privGrid.getItemCount() == 0)
				tabFolder.setSelection(1);
			else if(authoGrid.getItemCount() == 0)
				tabFolder.setSelection(2);
  	} else {
			// The model is cleared and then refilled from the grids, which are the only place the
			// lists are edited in this dialog.
			model.clearLists();

			// schemas
			GridItem[] gridItems = schemaGrid.getItems();
	  	for(int i=0; i<gridItems.length; i++) {
	  		GridItem gridItem = gridItems[i];
				// getText with no index reads column 0, which is the only column each grid has.
				model.addSchemaList(gridItem.getText());
	  	}

	  	// privileges
			gridItems = privGrid.getItems();
	  	for(int i=0; i<gridItems.length; i++) {
	  		GridItem gridItem = gridItems[i];
				model.addPrivilegeList(gridItem.getText());
	  	}

	  	// authorizations
			gridItems = authoGrid.getItems();
	  	for(int i=0; i<gridItems.length; i++) {
	  		GridItem gridItem = gridItems[i];
				model.addAuthorizationList(gridItem.getText());
	  	}
	  	
	  	// with grant option
	  	model.setWithGrantOpt(withGrantOptBtn.getSelection());
			
	  	// grant statement
	  	String sql = model.makeGrantStatement();
	  	// Uses the action passed to setAction; the model's connection key is applied again here so
	  	// the grant runs against the same connection as the catalog queries.
	  	action.setSqls(sql);
			action.setConnectionKey(model.getConnectionKey());
			
			try {
				// Hands the action to ThreadDispatcher under the name "Grant". An exception thrown
				// while dispatching is printed and the dialog remains open.
				ThreadDispatcher.async(action, "Grant");
			} catch ( Exception e ) {
				e.printStackTrace();
			}
  	}
  }
  
  
  
  // SqlMapSession for catalog queries
  private SqlMapSession getSqlMapSession() {
		// Casts the connection info to the type that provides a catalog session: kinds 1 and 2 use
		// the DB2 type and kind 3 uses the Oracle type. Any exception from the cast or from
		// opening the catalog session is printed and null is returned.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		ConnectionInfo temp = null;
		SqlMapSession sqlMapSession = null;
		
		try {
			switch(connInfo.getKindOfDB()) {
				case 1:
				case 2:
					temp = (ConnectionInfoDB2)connInfo;
					break;
				case 3:
					temp = (ConnectionInfoORACLE)connInfo;
					break;
				default:
					break;
			}

			sqlMapSession = temp.getCatalogSqlMapSession(temp.getCatalogConnection());
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return sqlMapSession;
  }
  

  
	/**
	 * Disposing a CTabItem in SWT does not dispose its control, so this listener disposes the
	 * tab's content composite together with the item.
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
	

	
	/**
	 * SWT.MULTI allows several rows to be selected, so the delete handlers can remove them all in
	 * one call.
	 */
	private GridTableViewer createTableViewr(Composite parent) {
		GridTableViewer		viewer = null;
		viewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		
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
	 * Feeds a grid from either an ISqlResult, using its rows, or a List. Any other input,
	 * including null, yields an empty array, and the grid shows no rows.
	 */
	public class ViewerContentProvider implements IStructuredContentProvider,IPropertyChangeListener {
	      
	    private StructuredViewer viewer;
	      
	    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	        // Keeps only the first viewer it is attached to. Later input changes do not replace
	        // it, and dispose resets it to null.
	        if(viewer == null)
	            viewer = (StructuredViewer)v;
	    }
	    
	    public void dispose() {
	    	viewer = null;
	    }
	    
	    public Object[] getElements(Object parent) {
	        Object rowsAL[] = new Object[0];
	        List rows = null;
	        
	        if(parent instanceof ISqlResult){
	        	rows = ((ISqlResult)parent).getRows();
	        } else if(parent instanceof List) {
	        	rows = (ArrayList)parent;
	        }
	        
	        if(rows != null) {
	        	rowsAL = rows.toArray();
	        }
	        
	        return rowsAL;
	    }

		/**
		 * Registered as a property listener type, but it takes no action on property changes.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			
		}
	}

	
	
	private LinkedHashMap<String, ColumnHeaderInfo> createSchemaColumnHeaderInfo() {
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		
		// The map is keyed by header name and is a LinkedHashMap, so insertion order becomes
		// column order. The SQL column name is "Name", not "Check", so setGridHeader creates a
		// plain column rather than a checkbox column.
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_NAME, SWT.LEFT, null, null, null, "Name", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

		return columnHeaderMap;
	}

	
	
	private LinkedHashMap<String, ColumnHeaderInfo> createPrivColumnHeaderInfo() {
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_PRIVILEGES, SWT.LEFT, null, null, null, "Privileges", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		

		return columnHeaderMap;
	}


	
	private LinkedHashMap<String, ColumnHeaderInfo> createAuthoColumnHeaderInfo() {
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_AUTHORIZATION, SWT.LEFT, null, null, null, "Authorization", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

		return columnHeaderMap;
	}

	
	
	/**
	 * Rebuilds the grid's columns from the header map. Existing columns are removed by disposing
	 * index 0 repeatedly, because the array shifts after each dispose: 3 columns means disposing
	 * getColumns()[0] three times, using the count captured beforehand. A null map leaves the grid
	 * without columns.
	 */
	private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> colInfo) {
		Grid grid = viewer.getGrid();
		if(grid.getColumns().length > 0) {
			int cnt = grid.getColumnCount();
			for(int i=0; i<cnt; i++) {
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
				// Only a header whose SQL column name is exactly "Check" gets a checkbox column;
				// every header built in this dialog gets a plain aligned column.
				if (headerInfo.getSqlColName().equals("Check")) {
					column = new GridColumn(grid, align|SWT.CHECK);
				} else {
					column = new GridColumn(grid, align);
				}
				createColumn(column, headerInfo, null);
			}
		}
	}
	
	
	
	/**
	 * Stores the alignment, format and any prefix, suffix or background in a DSGridColumnModel
	 * attached as the column's data. Null prefix, suffix and background leave those settings
	 * unset. Callers here always pass a null background.
	 */
	private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background) {
		gridColumn.setText(headerInfo.getName().trim());
		gridColumn.setMoveable(true);
 		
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
		gridColumn.setVisible(headerInfo.getisColVisible());
	}
  
  
	/**
	 * @param action The action to set.
	 */
	public void setAction(GrantActionLUW action) {
		this.action = action;
	}
	
	
	/**
	 * @param model The model to set.
	 */
	public void setModel(GrantSchemaModel model) {
		this.model = model;
	}

	
	/**
	 * ISqlActionTarget callback for the catalog queries; anything other than a SqlResult is
	 * ignored. A result carrying an exception opens an error dialog. Non-empty rows go to the
	 * combo that matches the action's text. Null or empty rows open a "not found" message for that
	 * query. Dialogs are opened through Display.asyncExec.
	 */
	public void receive(ISqlAction action, Object object) {
		if (object != null && object instanceof SqlResult) {
			final SqlResult result = (SqlResult) object;
			if (result.getException() != null) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
					}
				});
			} else if (result.getRows() != null && result.getRows().size() > 0) {
				if(action.getText().equals("Schema list"))
					setSchemaComboData(result);
				else if(action.getText().equals("Role list"))
					setAuthoComboData(result);
			} else {
				if(action.getText().equals("Schema list")) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_SCHEMA_DATA_NOT_FOUND);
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
	 * Appends the first column of each row, cast to String and trimmed, without clearing existing
	 * entries. Nothing is added if the combo was disposed, for example when the dialog closed
	 * before the query returned.
	 */
	private void setSchemaComboData(SqlResult result) {
		if (!schemaListCombo.isDisposed()) {
			String temp = null;
			
			Iterator<List<Object>> iter = result.getRows().iterator();
			while(iter.hasNext()) {
				temp = (String)iter.next().get(0);
				schemaListCombo.add(temp.trim());
			}
		}
	}
	
	
	
	/**
	 * Appends rather than replaces; the type handlers call removeAll before re-querying, which
	 * keeps role names from being listed twice.
	 */
	private void setAuthoComboData(SqlResult result) {
		if (!authoListCombo.isDisposed()) {
			String temp = null;
			
			Iterator<List<Object>> iter = result.getRows().iterator();
			while(iter.hasNext()) {
				temp = (String)iter.next().get(0);
				authoListCombo.add(temp.trim());
			}
		}
	}



	/**
	 * Buttons are matched by identity against the six add and delete fields. Of the combos, only
	 * authoTypeCombo is handled; selections from other combos do nothing here.
	 */
	public void widgetSelected(SelectionEvent e) {
		Button 	btn	  = null;
		Combo combo = null;
    
		if (e.getSource() instanceof Button) {
			btn = (Button)e.getSource();
			
			if(btn.equals(addSchemaBtn)) {
				addSchemaList();
			} else if(btn.equals(delSchemaBtn)) {
				deleteSchemaList();
			} else if(btn.equals(addPrivBtn)) {
				addPrivilegesList();
			} else if(btn.equals(delPrivBtn)) {
				deletePrivilegesList();
			} else if(btn.equals(addAuthoBtn)) {
				addAuthorizationList();
			} else if(btn.equals(delAuthoBtn)) {
				deleteAuthoList();
			}
		} else if (e.getSource() instanceof Combo) {
			combo = (Combo)e.getSource();
	
			if(combo.equals(authoTypeCombo)) {
				// Choosing ROLE clears the name combo, shows it and queries the role list.
				// Choosing USER or GROUP clears and shows it without a query, so the name must be
				// typed. Choosing PUBLIC hides and disables it.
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

	
	public void widgetDefaultSelected(SelectionEvent e) {
	}


	
	// add selected schema to GridTableViewer
	private void addSchemaList() {
		// Input is trimmed and uppercased before duplicate checking: typing "  sales " adds
		// "SALES", and a second "sales" is rejected with a message. Blank input is silently
		// ignored.
		String		     schema = schemaListCombo.getText().trim().toUpperCase();
		
  	if (schema.length()>0) {
  		Grid grid = schemaViewer.getGrid();
  		
  		GridItem[]   	gridItems = grid.getItems();
  		boolean			isAdded = false;
			
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				String addedSchema = gridItem.getText().trim();
				if(schema.equals(addedSchema)) {
					isAdded = true;
					break;
				}
			}

			if(!isAdded) {
				schemaViewer.add(schema);
			} else {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
			}
  	}
	}
	
	
	
	// delete selected schema from GridTableViewer
	private void deleteSchemaList() {
  	Grid    grid    = schemaViewer.getGrid();
  	
  	if ( grid.getSelectionCount() > 0 ) {
    		// Rows are removed from the grid directly rather than through the viewer;
    		// executeGrantStmt reads the grid's items, so the removal is what the grant sees.
    		int[] indices = grid.getSelectionIndices();
    		grid.remove(indices);
  	}
	}
	
	
	
	// add selected privilege to GridTableViewer
	private void addPrivilegesList() {
		// The combo is read-only, so this value is always one of PRIV_KEYWORD; duplicates are
		// rejected the same way as for schemas.
		String		     priv = stmtListCombo.getText().trim().toUpperCase();
    
		if(priv.length() > 0) {
    	Grid grid = privViewer.getGrid();
    	
    	GridItem[]   	gridItems = grid.getItems();
    	boolean			isAdded   = false;
    	
    	for(int i=0; i<gridItems.length; i++) {
    		GridItem gridItem = gridItems[i];
    		String addedPriv = gridItem.getText().trim();
    		if(priv.equals(addedPriv)) {
    			isAdded = true;
    			break;
    		}
    	}
    	
    	if(!isAdded) {
    		privViewer.add(priv);
    	} else {
    		MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
    	}
    }
	}
	
	
	
	// delete selected privilege from GridTableViewer
	private void deletePrivilegesList() {
		Grid grid = privViewer.getGrid();
		
		if(grid.getSelectionCount() > 0) {
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	
	
	
	// add selected authorization to GridTableViewer
	private void addAuthorizationList() {
		String autho = null;
		StringBuffer sb = null;

		String authoType = authoTypeCombo.getText();
		// PUBLIC is added as the bare keyword. Other types become the type, a space and the
		// uppercased name: ROLE with name "dev" gives "ROLE DEV". An empty name shows a prompt and
		// adds nothing.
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
    
    GridItem[]   	gridItems = grid.getItems();
    boolean				isAdded   = false;
		
		for(int i=0; i<gridItems.length; i++) {
			GridItem gridItem = gridItems[i];
			// Existing rows are compared exactly, without trimming, against the whole "TYPE NAME"
			// string, so the same name under USER and under ROLE counts as two separate entries.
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
	
	
	
	// delete selected authorization from GridTableViewer
	private void deleteAuthoList() {
  	// Removes every selected grantee row at once; nothing happens when no row is selected.
  	Grid grid = authoViewer.getGrid();
  	
  	if(grid.getSelectionCount() > 0) {
  		int[] indices = grid.getSelectionIndices();
  		grid.remove(indices);
  	}
	}
	
}
