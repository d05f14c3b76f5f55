/*
 * A modal dialog for building a GRANT ROLE statement. The first tab collects role names and the
 * second collects grantees, either PUBLIC or a USER, GROUP or ROLE type plus a name. Role names
 * for both combos are fetched asynchronously through IBatisSqlAction objects whose target is this
 * dialog, and receive routes each result by the action's text key. On the grant button the grid
 * rows are copied into the GrantRoleModel, which builds the SQL, and the GrantActionLUW executor
 * runs it on a background thread. setModel must be called before the dialog contents are created,
 * and setAction before the grant button is pressed.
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
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantRoleModel;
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
 * One SelectionListener instance, the dialog itself, serves all four add/delete buttons and the
 * authorization type combo, and widgetSelected tells them apart by comparing the event source.
 */
public class GrantRoleDialog extends Dialog implements ISqlActionTarget, SelectionListener {
    /**
     * Supplies the connection key and the initial role rows while the Role tab is built, and
     * receives the collected lists when a grant is executed; a null model fails as soon as
     * createDialogArea runs.
     */
    private GrantRoleModel                  model = null;

	private CTabFolder                      tabFolder   = null;
	private GridTableViewer roleViewer  = null;
	private GridTableViewer authoViewer = null;
	/**
	 * Holds the authorization name label and combo; it is hidden whenever the type is PUBLIC,
	 * because PUBLIC takes no name.
	 */
	private Composite							authoListComposite = null;
    private Combo 								roleListCombo = null;
    private Combo 								authoTypeCombo = null;
    private Combo								authoListCombo = null;
    private Button 								addRoleBtn = null;
    private Button								delRoleBtn = null;
    private Button								addAuthoBtn = null;
    private Button								delAuthoBtn = null;
    private Button								withGrantOptBtn = null;
    
    /**
     * Injected through setAction and read only in executeGrantStmt, where it receives the
     * generated SQL and the connection key.
     */
    private GrantActionLUW executor = null;
    private PluginInstance piSystem = PluginInstance.getInstance();
    
	/**
	 * The code compares by position: index 0 (PUBLIC) hides the name input and index 3 (ROLE)
	 * triggers loading role names, so reordering this array changes behaviour.
	 */
	private static final String[]				AUTHO_KEYWORD = {"PUBLIC", "USER", "GROUP", "ROLE"};

	/**
	 * Passed as the action text so that receive can tell which combo a query result belongs to;
	 * the two keys must stay distinct.
	 */
	private String								KEY_ROLE_LIST = "Role list";
	private String								KEY_AUTH_ROLE_LIST = "Auth role list";
	
    /**
     * setShellStyle replaces the shell style with these flags, so the dialog blocks its parent
     * shell and can be maximised and resized.
     */
    public GrantRoleDialog(Shell parentShell) {
        super(parentShell);
        this.setShellStyle(SWT.PRIMARY_MODAL
                                | SWT.MAX
                                | SWT.RESIZE
                         );
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("GRANT ROLE");
        // The same point is used as size and minimum size, so the dialog opens at 700x650 and
        // cannot be shrunk below that.
        Point pt = new Point(700, 650);
        newShell.setSize(pt);
        newShell.setMinimumSize(pt);
        if (newShell.getParent() != null) {
            Point parentLoc = newShell.getParent().getLocation();
            Point parentSize = newShell.getParent().getSize();
            // Centres the dialog on its parent; for a parent at x=100 with width 1000 this gives
            // 100 + (500 - 350) = 250.
            int x = parentLoc.x + ((parentSize.x / 2) - (pt.x / 2));
            int y = parentLoc.y + ((parentSize.y / 2) - (pt.y / 2));
            newShell.setLocation(x, y);
        }
        ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
    }

    /**
     * Builds the tab folder and then the two tabs; the Role tab becomes index 0 and the
     * Authorization tab index 1, which executeGrantStmt relies on when it switches tabs.
     */
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout pagelayOut = new GridLayout(1, false);
        pagelayOut.horizontalSpacing = 0;
        pagelayOut.verticalSpacing = 0;
        pagelayOut.marginTop = 5;
        pagelayOut.marginBottom = 5;
        pagelayOut.marginLeft = 5;
        pagelayOut.marginRight = 5;
        pagelayOut.marginHeight = 0;
        pagelayOut.marginWidth = 0;
        composite.setLayout(pagelayOut);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // 페이지 레이아웃 생성
        tabFolder = new CTabFolder(composite, SWT.NONE);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
        GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
        griddata.horizontalSpan = 3;
        tabFolder.setLayoutData(griddata);
        tabFolder.setTabHeight(20);
        ResourceFactory.applyThemeTabfolderColor(tabFolder);
        
        // Order matters: the role tab must be created first to get index 0, and it also starts the
        // first role-list query, which needs the model already set.
        createObjectListArea();
        createAuthorizationArea();
        
        ResourceFactory.applyThemeCompositeColor(parent, true);
        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
		//OK Button
		Button button = null;

		// The OK id is kept so that buttonPressed can route it to the grant, while the label shows
		// the grant text.
		button = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_GRANT, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		//Cancel Button
        button = createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");

		ResourceFactory.applyThemeCompositeColor(parent, true);
    }

    /**
     * OK runs the grant without calling super, so the dialog stays open after a grant and can be
     * used again; only the cancel id reaches super and closes it, and any other id is ignored.
     */
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            executeGrantStmt();
        } else if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Builds the Role tab: an editable combo filled asynchronously with role names, add and delete
     * buttons, and a one-column grid seeded from the model's role list.
     */
    private void createObjectListArea() {
        CTabItem tabItem = createTabItem(tabFolder);
        
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout pagelayOut = new GridLayout(1, false);
		pagelayOut.horizontalSpacing = 0;
		pagelayOut.verticalSpacing = 0;
		pagelayOut.marginTop = 5;
		pagelayOut.marginBottom = 5;
		pagelayOut.marginLeft = 5;
		pagelayOut.marginRight = 5;
		pagelayOut.marginHeight = 0;
		pagelayOut.marginWidth = 0;
		composite.setLayout(pagelayOut);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	
		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_ROLE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		Composite subComposite = new Composite(group, SWT.NONE);
		pagelayOut = new GridLayout(2, false);
		pagelayOut.horizontalSpacing = 0;
		pagelayOut.verticalSpacing = 0;
		pagelayOut.marginTop = 0;
		pagelayOut.marginBottom = 0;
		pagelayOut.marginLeft = 0;
		pagelayOut.marginRight = 0;
		pagelayOut.marginHeight = 0;
		pagelayOut.marginWidth = 0;
		subComposite.setLayout(pagelayOut);
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.LABEL_ROLE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// SWT.NONE makes the combo editable, so a role can be typed even if it is not among the
		// loaded names.
		roleListCombo = new Combo(subComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		roleListCombo.setLayoutData(gridData);
		// Only queues the query; the names are appended later by setRoleComboData when the result
		// arrives in receive.
		executeRoleListAction(KEY_ROLE_LIST);
		ResourceFactory.applyFont(roleListCombo, "BASE_TEXT_FONT");

		addRoleBtn = new Button(group, SWT.PUSH);
		addRoleBtn.setText(NLS_Constants.BUTTON_ADD);
        gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
        gridData.horizontalIndent = 10;
        addRoleBtn.setLayoutData(gridData);
        addRoleBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addRoleBtn, "BASE_TEXT_FONT");

        delRoleBtn = new Button(group, SWT.PUSH);
        delRoleBtn.setText(NLS_Constants.LABEL_DELETE);
        gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
        delRoleBtn.setLayoutData(gridData);
        delRoleBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delRoleBtn, "BASE_TEXT_FONT");

        group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.GROUP_ROLE_LIST);
		group.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");

		roleViewer = createTableViewr(group);
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = this.createRoleColumnHeaderInfo();
		this.setGridHeader(roleViewer, columnHeaderMap);

		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_ROLE);
		
		// The content provider accepts a List or an ISqlResult, so the model's role list becomes
		// the initial grid rows.
		roleViewer.setInput(model.getRoleList());
        Grid grid = roleViewer.getGrid();
        grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);
		ResourceFactory.applyThemeCompositeColor(composite, true);
    }
    
    /**
     * Builds the Authorization tab: a read-only type combo, a name combo shown only for non-PUBLIC
     * types, add and delete buttons, a one-column grantee grid and the WITH GRANT OPTION check
     * box.
     */
    private void createAuthorizationArea() {
        CTabItem tabItem = createTabItem(tabFolder);
        
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout pagelayOut = new GridLayout(1, false);
		pagelayOut.horizontalSpacing = 0;
		pagelayOut.verticalSpacing = 0;
		pagelayOut.marginTop = 5;
		pagelayOut.marginBottom = 5;
		pagelayOut.marginLeft = 5;
		pagelayOut.marginRight = 5;
		pagelayOut.marginHeight = 0;
		pagelayOut.marginWidth = 0;
		composite.setLayout(pagelayOut);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	
		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_AUTHORIZATION);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		Composite subComposite = new Composite(group, SWT.NONE);
		pagelayOut = new GridLayout(4, false);
		pagelayOut.horizontalSpacing = 0;
		pagelayOut.verticalSpacing = 0;
		pagelayOut.marginTop = 0;
		pagelayOut.marginBottom = 0;
		pagelayOut.marginLeft = 0;
		pagelayOut.marginRight = 0;
		pagelayOut.marginHeight = 0;
		pagelayOut.marginWidth = 0;
		subComposite.setLayout(pagelayOut);
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_TYPE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Read-only, so its text is always one of AUTHO_KEYWORD; selecting index 0 matches the
		// hidden, disabled name input set up below.
		authoTypeCombo = new Combo(subComposite, SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 5;
		authoTypeCombo.setLayoutData(gridData);
		for (int inx=0; inx<AUTHO_KEYWORD.length; inx++) {
			authoTypeCombo.add(AUTHO_KEYWORD[inx]);
		}
		authoTypeCombo.select(0);
		authoTypeCombo.addSelectionListener(this);
		// Repeats the type handling of widgetSelected whenever focus leaves the combo, so each
		// focus loss on a non-PUBLIC type empties the name combo and, for ROLE, requests the role
		// names again.
		authoTypeCombo.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				String authoType = authoTypeCombo.getText();
				if (authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				} else {
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					if (authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction(KEY_AUTH_ROLE_LIST);
					}
				}
			}
			public void focusGained(FocusEvent e) { }
		});
		ResourceFactory.applyFont(authoTypeCombo, "BASE_TEXT_FONT");

		// Created after the type combo's listeners are attached; those listeners only run on user
		// events, by which time this field and authoListCombo are assigned.
		authoListComposite = new Composite(subComposite, SWT.NONE);
		pagelayOut = new GridLayout(2, false);
		pagelayOut.horizontalSpacing = 0;
		pagelayOut.verticalSpacing = 0;
		pagelayOut.marginTop = 0;
		pagelayOut.marginBottom = 0;
		pagelayOut.marginLeft = 0;
		pagelayOut.marginRight = 0;
		pagelayOut.marginHeight = 0;
		pagelayOut.marginWidth = 0;
		authoListComposite.setLayout(pagelayOut);
		authoListComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label = new Label(authoListComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_NAME);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Editable, so a user or group name can be typed; only the ROLE type fills it with queried
		// names.
		authoListCombo = new Combo(authoListComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		authoListCombo.setLayoutData(gridData);
		ResourceFactory.applyFont(authoListCombo, "BASE_TEXT_FONT");
		// Starts disabled and hidden because the type combo starts on PUBLIC.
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
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = this.createAuthoColumnHeaderInfo();
		this.setGridHeader(authoViewer, columnHeaderMap);
		
		subComposite = new Composite(group, SWT.NONE);
		pagelayOut = new GridLayout(2, false);
		pagelayOut.horizontalSpacing = 0;
		pagelayOut.verticalSpacing = 0;
		pagelayOut.marginTop = 0;
		pagelayOut.marginBottom = 0;
		pagelayOut.marginLeft = 0;
		pagelayOut.marginRight = 0;
		pagelayOut.marginHeight = 0;
		pagelayOut.marginWidth = 0;
		subComposite.setLayout(pagelayOut);
		subComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		// Its state is read only when the grant is executed and copied into the model.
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
	 * Role 콤보 리스트를 가져온다.
	 * @param text
	 */
	private void executeRoleListAction(String text) {
		// Builds a query whose text is the routing key; the action reports back through receive
		// because this dialog is its target.
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText(text);
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setTarget(this);
		
		// The SQL map id depends on the connection's database kind, see getRoleListSqlId.
		action.setSqlId(getRoleListSqlId());
		
		// asyncExec queues the action on the workbench display thread, so it runs after the
		// current UI event completes rather than inside this call.
		piSystem.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * Maps the connection's database kind to a statement id: kind 1 gets the DB2 LUW role query,
	 * kinds 2 to 4 get an empty id, and any other kind gets null.
	 */
	private String getRoleListSqlId() {
		ConnectionInfo connInfo = piSystem.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		
		// only kind 1 has a role list query; 2 to 4 get an empty id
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

	/**
	 * Refuses to run unless both grids have at least one row; otherwise it shows a message and
	 * switches to the first empty tab, checking roles first, so with both empty the Role tab
	 * (index 0) is shown.
	 */
	private void executeGrantStmt() {
		Grid roleGrid = roleViewer.getGrid();
		Grid authoGrid = authoViewer.getGrid();
		if (!(roleGrid.getItemCount() > 0 && authoGrid.getItemCount() > 0)) {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_CHECK_THE_LIST);
			if (roleGrid.getItemCount() == 0) {
				tabFolder.setSelection(0);
			} else if (authoGrid.getItemCount() == 0) {
				tabFolder.setSelection(1);
			}
			return;
		}
		
		// Called before refilling because the dialog stays open between presses; each press
		// rebuilds the model's lists from the rows currently in the grids.
		model.clearLists();
		
    	GridItem[] items = roleGrid.getItems();
      	for(int inx = 0 ; inx < items.length; inx++) {
    		GridItem item = items[inx];
    		// getText with no index reads the first column, which is the only column these grids
    		// have.
    		model.addRoleList(item.getText());
    	}
      	
    	items = authoGrid.getItems();
      	for(int inx = 0 ; inx < items.length; inx++) {
    		GridItem item = items[inx];
    		model.addAuthorizationList(item.getText());
    	}

      	model.setWithGrantOpt(withGrantOptBtn.getSelection());
      	
		// The model turns the role list, grantee list and grant-option flag into the SQL text
		// handed to the executor.
		String sql = model.makeGrantStatement();
		executor.setSqls(sql);
		executor.setConnectionKey(model.getConnectionKey());
	
	    try {
			// Runs the executor asynchronously under the name "Grant"; a failure to dispatch is
			// only printed, and the user sees no message.
			ThreadDispatcher.async(executor, "Grant");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the DB2 connection info for kinds 1 and 2 and the Oracle one for kind 3, then opens a
	 * catalog session on its catalog connection; any exception while doing so is printed and null
	 * is returned.
	 */
	private SqlMapSession getSqlMapSession() {
		ConnectionInfo connInfo = piSystem.getConnectionInfo(model.getConnectionKey());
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
		} catch(Exception e) {
			e.printStackTrace();
		}
		return sqlMapSession;
	}
	
    /**
     * Every tab item disposes its content control when it is itself disposed, so closing the tab
     * folder also releases the tab composites.
     */
    private CTabItem createTabItem(CTabFolder folder) {
        CTabItem tabItem = new CTabItem(folder,SWT.NONE);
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
     * Creates a multi-selection grid viewer; delete handlers rely on its selection indices, and
     * cell selection is enabled on top of full-row selection.
     */
    private GridTableViewer createTableViewr(Composite parent) {
        GridTableViewer viewer = new GridTableViewer(parent, SWT.FULL_SELECTION |
        												     SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);


		// Registers the viewer with the style manager from OptionsInstance, next to the theme
		// colours and font applied below.
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
        viewer.setContentProvider(new ViewerContentProvider());
        viewer.setLabelProvider( new DSGridTableLabelProvider(viewer.getGrid()) );

        Grid grid = viewer.getGrid();
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        grid.setLayoutData(gridData);
        
        ResourceFactory.applyGridColor(grid);
        ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
        return viewer;
    }

	/**
	 * Role 목록 그리드의 헤더 정보를 세팅한다.
	 * @return  헤더 데이터 구조체
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createRoleColumnHeaderInfo() {
        // A single-column header map; LinkedHashMap keeps insertion order, which setGridHeader
        // uses as the column order.
        LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
        ColumnHeaderInfo colHeaderInfo = null;
        
        // The sql column name "Name" is not "Check", so setGridHeader creates a plain text column
        // for it.
        colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_NAME, SWT.LEFT, null, null, null, "Name", true);
    	columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

        return columnHeaderMap;
    }

	/**
	 * Authorization 목록 그리드의 헤더 정보를 세팅한다.
	 * @return  헤더 데이터 구조체
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createAuthoColumnHeaderInfo() {
        // Same shape as the role header map, with one Authorization column, so each grantee string
        // fills one cell.
        LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
        ColumnHeaderInfo colHeaderInfo = null;
        
        colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_AUTHORIZATION, SWT.LEFT, null, null, null, "Authorization", true);
    	columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

        return columnHeaderMap;
    }

    /**
     * Disposes any existing columns and then creates one column per map entry in iteration order,
     * with an SWT.CHECK column when the entry's sql column name is "Check".
     */
    private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> colInfo) {
        Grid grid = viewer.getGrid();
        if (grid.getColumns().length > 0) {
            // The count is captured before the loop and the first column is always disposed,
            // because each dispose shrinks the column array; with 3 columns, index 0 is removed
            // three times.
            int cnt = grid.getColumnCount();
            for (int inx=0; inx<cnt; inx++) {
                grid.getColumns()[0].dispose();
            }
        }

        if (colInfo != null){
        	Iterator<String> iter = colInfo.keySet().iterator();

        	while (iter.hasNext()) {
        		String key = iter.next();
        		ColumnHeaderInfo headerInfo = colInfo.get(key);
        		GridColumn column = null;
        		int align = headerInfo.getAlign();
        		if (headerInfo.getSqlColName().equals("Check")) {
        			column = new GridColumn(grid, align | SWT.CHECK);
        		} else {
            		column = new GridColumn(grid, align);
        		}
    	        createColumn(column, headerInfo, null);
        	}
		}
    }

    /**
     * Attaches a DSGridColumnModel holding alignment, format and optional background, prefix and
     * suffix as the column's data; a null background leaves the default colour.
     */
    private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background ) {
    	gridColumn.setText(headerInfo.getName().trim());
    	gridColumn.setMoveable(true);
		DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
		columnModel.setFormat(headerInfo.getFormat());
		if (background != null) columnModel.setBackground(background);
		if (headerInfo.getSuffix() != null) columnModel.setSuffix(headerInfo.getSuffix());
		if (headerInfo.getPrefix() != null) columnModel.setPrefix(headerInfo.getPrefix());
		gridColumn.setData(columnModel);
		gridColumn.setVisible(headerInfo.getisColVisible());
    }

	/**
	 * Must be called before the grant button is pressed, since executeGrantStmt uses the executor
	 * without checking it.
	 */
	public void setAction(GrantActionLUW action) {
		this.executor = action;
	}
	
	/**
	 * Must be called before the dialog is opened, because building the tabs reads the connection
	 * key and the initial role list from it.
	 */
	public void setModel(GrantRoleModel model) {
		this.model = model;
	}
	
    /**
     * 실행된 SQL 액션의 결과를 receive한다.
     * @param action
     * @param object
     */
	public void receive(ISqlAction action, Object object) {
		if (object != null && object instanceof SqlResult) {
			final SqlResult result = (SqlResult)object;
			if (result.getException() != null) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error,
								NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
					}
				});
			} else { // Exception이 없으면
				if (result.getRows() != null && result.getRows().size() > 0) {
					// Routing relies on the action text set in executeRoleListAction; a result
					// with an unknown text is silently dropped.
					if (action.getText().equals(KEY_ROLE_LIST)) {
						setRoleComboData(result);
					} else if (action.getText().equals(KEY_AUTH_ROLE_LIST)) {
						setAuthoComboData(result);
					}
				} else {
					// An empty or missing row list for either query produces the same
					// role-not-found message.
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
	 * Appends the first column of each row, trimmed, to the role combo; it never clears the combo
	 * first, so each call adds to what is already there.
	 */
	private void setRoleComboData(SqlResult result) {
		//권한설정 Role Name 리스트 콤보에 데이터 세팅하기.
		if (!roleListCombo.isDisposed()) {
            Iterator<List<Object>> iter = result.getRows().iterator();
			while (iter.hasNext()) {
				// Each row's first value is cast to String, so the query must return the role name
				// as a character column.
				String temp = (String)iter.next().get(0);
				roleListCombo.add(temp.trim());
			}
		}
	}

	/**
	 * Appends role names to the grantee name combo; the combo is emptied by the type handlers
	 * before the query is queued, so only the latest result remains.
	 */
	private void setAuthoComboData(SqlResult result) {
		//권한설정 Authorization Role Name 콤보에 데이터 세팅하기.
		if (!authoListCombo.isDisposed()) {
            Iterator<List<Object>> iter = result.getRows().iterator();
			while (iter.hasNext()) {
				String temp = (String)iter.next().get(0);
				authoListCombo.add(temp.trim());
			}
		}
	}

	/**
	 * Dispatches on event source: each of the four buttons calls its own add or delete method, and
	 * the type combo toggles the name input.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof Button) {
			Button btn = (Button)e.getSource();
			if (btn.equals(addRoleBtn)) {
				addRoleList();
			} else if (btn.equals(delRoleBtn)) {
				deleteObjectList();
			} else if (btn.equals(addAuthoBtn)) {
				addAuthorizationList();
			} else if (btn.equals(delAuthoBtn)) {
				deleteAuthoList();
			}
		} else if (e.getSource() instanceof Combo) {
			Combo combo = (Combo)e.getSource();
			if (combo.equals(authoTypeCombo)) {
				String authoType = authoTypeCombo.getText();
				// PUBLIC hides and disables the name input; USER, GROUP and ROLE empty and show
				// it, and only ROLE fills it by querying role names.
				if (authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				} else {
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					if (authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction(KEY_AUTH_ROLE_LIST);
					}
				}
			}
		}
	}

	/**
	 * Default selection, such as pressing Enter in a combo, is deliberately ignored.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	/**
	 * Adds the combo text, trimmed and upper-cased, unless an equal trimmed row already exists;
	 * for example " dba " is added as "DBA", and a second "DBA" only shows the already-added
	 * message. Empty text is ignored without a message.
	 */
	private void addRoleList() {
		String role = roleListCombo.getText().trim().toUpperCase();
		if (role.length() > 0){
        	Grid grid = roleViewer.getGrid();
        	GridItem[] gridItems = grid.getItems();
			boolean isAdded = false;
	        for(int inx = 0 ; inx < gridItems.length; inx++) {
	        	GridItem gridItem = gridItems[inx];
	        	String addedRole = gridItem.getText().trim();
	        	if (role.equals(addedRole)) {
	        		isAdded = true;
	        		break;
	        	}
			}
	        if (!isAdded){
		        roleViewer.add(role);
	        } else {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
	        }
        }
	}
	
	/**
	 * Removes the selected rows straight from the grid widget; executeGrantStmt reads grid items,
	 * not viewer input, so the removal is what counts at grant time.
	 */
	private void deleteObjectList() {
		Grid grid = roleViewer.getGrid();
		if (grid.getSelectionCount() > 0) {
			int [] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	
	/**
	 * Builds the grantee as "PUBLIC" or as type, a space and the upper-cased name, e.g. GROUP with
	 * "dev" gives "GROUP DEV". A non-PUBLIC type with no name shows a message and adds nothing;
	 * duplicates are detected by exact string match.
	 */
	private void addAuthorizationList() {
		String autho = null;
		StringBuffer sb = null;
		String authoType = authoTypeCombo.getText();
		if (authoType.equals(AUTHO_KEYWORD[0])) {
			autho = authoType;
		} else {
			if (authoListCombo.getText().length() > 0) {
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
        for(int inx = 0 ; inx < gridItems.length; inx++) {
        	GridItem gridItem = gridItems[inx];
        	String addedAutho = gridItem.getText();
        	if (autho.equals(addedAutho)) {
        		isAdded = true;
        		break;
        	}
		}
        if (!isAdded){
	        authoViewer.add(autho);
        } else {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
        }
	}
	
	/**
	 * Same removal as for roles, applied to the grantee grid.
	 */
	private void deleteAuthoList() {
		Grid grid = authoViewer.getGrid();
		if (grid.getSelectionCount() > 0) {
			int [] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	
    /**
     * Supplies grid rows from either an ISqlResult's rows or a List input; any other input yields
     * an empty array. The viewer is remembered on the first input change and forgotten on dispose,
     * and property changes are ignored.
     */
    public class ViewerContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
        private StructuredViewer viewer;
		public ViewerContentProvider(){}
        public void inputChanged(Viewer v,Object oldInput,Object newInput) {
            if(viewer == null) {viewer = (StructuredViewer) v;}
        }       
        public void dispose() {viewer = null;}
        public Object[] getElements(Object parent) {
            Object[] rowsAL = new Object[0];
            List rows = null;
            if(parent instanceof ISqlResult) {
                rows = ((ISqlResult) parent).getRows();
            } else if(parent instanceof List) {
                rows = (ArrayList) parent;
            }
            if(rows != null) {rowsAL = rows.toArray();}
            return rowsAL;
        }
        public void propertyChange(PropertyChangeEvent event) { }
    }
}
