/*
 * Dialog with two tabs where the user builds a list of workload names and a list of authorization
 * targets, then grants on them. Workload names, and role names when ROLE is chosen, are fetched
 * with IBatisSqlAction runs posted to the workbench display. Their results come back through
 * receive, which routes them by the action's text label into the matching combo. On Grant, the
 * rows in both grids are copied into the shared model, the model builds the statement, and the
 * injected GrantActionLUW runs it asynchronously. setModel must be called before the dialog is
 * opened, because building the dialog area reads the model's connection key and workload list;
 * setAction must be called before Grant is pressed.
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
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantWorkloadModel;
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

public class GrantWorkloadDialog extends Dialog implements ISqlActionTarget, SelectionListener {
	
	/**
	 * Supplies the connection key and initial workload rows, and collects both lists when Grant
	 * builds the statement; injected through setModel.
	 */
	private GrantWorkloadModel model = null;
	
	private CTabFolder tabFolder = null;
	private GridTableViewer workloadViewer			= null;
	private GridTableViewer authoViewer				= null;
	
	private Composite authoListComposite			= null;
	private Combo workloadListCombo			= null;
	private Combo authoTypeCombo				= null;
	private Combo authoListCombo			= null;
	
	private Button addWorkloadBtn			= null;
	private Button delWorkloadBtn 			= null;

	// authorization tab
	private Button addAuthoBtn			= null;
	private Button delAuthoBtn 			= null;
	
	/**
	 * Executes the generated grant SQL; stays null until setAction is called.
	 */
	private GrantActionLUW action =null;
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	/**
	 * Index 0 (PUBLIC) needs no authorization name and hides the name field; index 3 (ROLE) also
	 * triggers a role-name lookup. Every other entry shows an empty, free-text name combo.
	 */
	private static final String[] AUTHO_KEYWORD = {"PUBLIC", "USER","GROUP", "ROLE"};
	
	public GrantWorkloadDialog(Shell parentShell) {
		super(parentShell);
		 // Primary-modal, resizable and maximizable.
		 setShellStyle((SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE ));
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("GRANT WORKLOAD");
		// Initial size is also the minimum size, so the user can enlarge the dialog but not shrink
		// it below 700x650.
		Point initSize =  new Point(700,650);
		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);
		if(newShell.getParent() != null){
			Point parentPoint = newShell.getParent().getLocation();		
			Point parentSize = newShell.getParent().getSize();
			// Centers on the parent: a parent at (100,50) of size 1100x850 puts the dialog at x =
			// 100 + (550 - 350) = 300 and y = 50 + (425 - 325) = 150.
			int newLocationX = parentPoint.x + (parentSize.x/2 - initSize.x/2);
			int newLocationY = parentPoint.y + (parentSize.y/2 - initSize.y/2);
			newShell.setLocation(newLocationX, newLocationY);
		}
		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}

	@Override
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
		
		// Tab order matters: the workload tab is created first and becomes index 0, the
		// authorization tab index 1; executeGrantStmt selects tabs by these indices.
		createWorkloadListArea();
		createAuthorizationArea();

		ResourceFactory.applyThemeCompositeColor(parent, true);

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;
		// The OK slot is labelled as the Grant button; buttonPressed routes it to executeGrantStmt
		// instead of the default OK handling.
		button = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_GRANT, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		button = createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		ResourceFactory.applyThemeCompositeColor(parent, true);
	}
	
	/**
	 * Only Close reaches the superclass handler and closes the dialog; Grant runs the statement
	 * and leaves the dialog open, so several grants can be issued in one session.
	 */
	protected void buttonPressed(int buttonId) {
		
		/** Grant **/
		if (buttonId == IDialogConstants.OK_ID) {
			executeGrantStmt();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * Builds tab 0: a workload combo with Add and Delete buttons above a one-column grid that
	 * holds the workloads to grant.
	 */
	private void createWorkloadListArea(){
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
		group.setText(NLS_Constants.LABEL_WORKLOAD);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false)); 
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		Composite subComposite = new Composite(group, SWT.NONE);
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
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false)); 
		
		Label workloadLabel = new Label(subComposite, SWT.NONE);
		workloadLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false)); 
		workloadLabel.setText(NLS_Constants.LABEL_WORKLOAD); 
		ResourceFactory.applyFont(workloadLabel, "BASE_TEXT_FONT");
		
		// SWT.NONE keeps the combo editable, so a workload name can be typed as well as picked
		// from the fetched list.
		workloadListCombo = new Combo(subComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false); 
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5; 
		workloadListCombo.setLayoutData(gridData);
		
		// Must run after the combo is created, because the fetched names are added to
		// workloadListCombo when the result reaches receive.
		executeWorkloadListAction();
		
		ResourceFactory.applyFont(workloadListCombo, "BASE_TEXT_FONT");
		
		addWorkloadBtn = new Button(group, SWT.PUSH);
		addWorkloadBtn.setText(NLS_Constants.BUTTON_ADD);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 10;
		addWorkloadBtn.setLayoutData(gridData);
		addWorkloadBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addWorkloadBtn, "BASE_TEXT_FONT");
		
		delWorkloadBtn = new Button(group, SWT.PUSH);
		delWorkloadBtn.setText(NLS_Constants.LABEL_DELETE);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		delWorkloadBtn.setLayoutData(gridData);
		delWorkloadBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delWorkloadBtn, "BASE_TEXT_FONT");
		
		group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.GROUP_WORKLOAD_LIST);
		group.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData); 
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		// 그리드 영역
		workloadViewer = createTableViewr(group);
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createWorkloadColumnHeaderInfo();
		setGridHeader(workloadViewer, columnHeaderMap);
		
		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_WORKLOAD);
		
		// Seeds the grid with the model's workload list; ViewerContentProvider turns that list
		// into rows.
		workloadViewer.setInput(model.getWorkloadList());
		Grid grid = workloadViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);

		ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	
	/**
	 * Builds tab 1: a read-only authorization type combo, a name combo shown only for non-PUBLIC
	 * types, Add and Delete buttons, and a grid of the chosen authorizations.
	 */
	private void createAuthorizationArea(){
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
		
		Label workloadLabel = new Label(subComposite, SWT.NONE);
		workloadLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false)); 
		workloadLabel.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_TYPE); 
		ResourceFactory.applyFont(workloadLabel, "BASE_TEXT_FONT");
		
		// Read-only, so the text is always one of AUTHO_KEYWORD, which the equality checks on the
		// type rely on.
		authoTypeCombo = new Combo(subComposite, SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false); 
		gridData.horizontalIndent = 5; 
		authoTypeCombo.setLayoutData(gridData);
		for(int i=0;i<AUTHO_KEYWORD.length;i++)
			authoTypeCombo.add(AUTHO_KEYWORD[i]);
		authoTypeCombo.select(0);
		authoTypeCombo.addSelectionListener(this);
		// Repeats the visibility toggle from widgetSelected when focus leaves the type combo. The
		// name combo is cleared each time, and for ROLE the role list is fetched again.
		authoTypeCombo.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				String authoType = authoTypeCombo.getText();
				if(authoType.equals(AUTHO_KEYWORD[0])){
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				}else{
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					if(authoType.equals(AUTHO_KEYWORD[3]))
						executeRoleListAction();
				}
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
		authoListComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false)); 
		
		// authorization name
		workloadLabel = new Label(authoListComposite, SWT.NONE);
		workloadLabel.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_NAME); 
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		workloadLabel.setLayoutData(gridData);
		ResourceFactory.applyFont(workloadLabel, "BASE_TEXT_FONT");
		
		// Editable combo: for USER and GROUP it starts empty and takes typed names; for ROLE it is
		// filled by the role lookup.
		authoListCombo = new Combo(authoListComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false); 
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5; 
		authoListCombo.setLayoutData(gridData);
		
		ResourceFactory.applyFont(authoListCombo, "BASE_TEXT_FONT");
		// Starts hidden and disabled to match the initial PUBLIC selection.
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
		
		// 그리드 영역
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
     * Queues a workload-name query on the workbench display thread. Its result arrives in receive,
     * which recognises it by the "Workload list" text set here, so that label and the one checked
     * in receive must stay identical.
     */
    private void executeWorkloadListAction() {
		
        IBatisSqlAction action = new IBatisSqlAction();
        action.setText("Workload list");
        action.setConnectionKey(model.getConnectionKey());
        action.setSqlMapSession(getSqlMapSession());
        action.setTarget(this);
        
        action.setSqlId(getWorkloadListSqlId());
        pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
    
    /**
     * Same pattern as the workload lookup, labelled "Role list"; results go into authoListCombo
     * through receive.
     */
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
     * Chooses the SQL map id by the connection's database kind. Only kind 1 has an id; every other
     * kind returns null.
     */
    private String getWorkloadListSqlId(){
    	ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.model.getConnectionKey());
    	String sqlId = null;
    	
    	switch(connInfo.getKindOfDB()){
    		case 1:
    			sqlId = "catalog.common.grantRevoke.db2.luw.getWorkloadList";
    			break;
    		default:
    			break;
    	}
    	return sqlId;
    }
    
    /**
     * Kind 1 maps to the role-list SQL id; kinds 2 to 4 return an empty id and any other kind
     * returns null.
     */
    private String getRoleListSqlId(){
    	ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.model.getConnectionKey());
    	String sqlId = null;
    	
    	switch(connInfo.getKindOfDB()){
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
	 * Grant requires at least one row in each grid. Otherwise it shows a message and switches to
	 * the first empty tab, the workload tab taking priority.
	 */
	private void executeGrantStmt(){
		
		Grid workloadGrid = workloadViewer.getGrid();
		Grid authoGrid = authoViewer.getGrid();
		
		boolean isCheckData = false;
		if(workloadGrid.getItemCount()> 0){
			if(authoGrid.getItemCount()>0)
				isCheckData = true;
		}
		
		if(isCheckData){
			// Clears the model's lists first so repeated Grant presses do not accumulate rows from
			// earlier presses.
			model.clearLists();
			
			// Reads the grid items, not the viewer input, so rows removed directly from the grid
			// by the Delete buttons are excluded.
			GridItem[] gridItems = workloadGrid.getItems();
			for(int i=0;i<gridItems.length;i++){
				GridItem gridItem = gridItems[i];
				model.addWorkloadList(gridItem.getText());
			}
			
			gridItems = authoGrid.getItems();
			for(int i=0;i<gridItems.length;i++){
				GridItem gridItem = gridItems[i];
				// Each authorization row is the text built by addAuthorizationList, such as
				// "PUBLIC" or "USER NAME".
				model.addAuthorizationList(gridItem.getText());
			}
			String sql = model.makeGrantStatement();
			
			// Reuses the injected action: its SQL and connection key are overwritten on each press
			// before it is dispatched asynchronously under the label "Grant".
			action.setSqls(sql);
			action.setConnectionKey(model.getConnectionKey());
			try{
				ThreadDispatcher.async(action, "Grant");
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}else{
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_CHECK_THE_LIST);
			
			if(workloadGrid.getItemCount() == 0)
				tabFolder.setSelection(0);
			else if(authoGrid.getItemCount() == 0)
				tabFolder.setSelection(1);
		}
	}
	
	/**
	 * Resolves the catalog SqlMapSession for the model's connection. Kinds 1 and 2 are cast to the
	 * DB2 connection info and kind 3 to the Oracle one. Exceptions are printed, and null is
	 * returned in that case.
	 */
	private SqlMapSession getSqlMapSession() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.model.getConnectionKey());
		ConnectionInfo temp = null;
		SqlMapSession sqlMapSession = null;
		try{
			switch(connInfo.getKindOfDB()){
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sqlMapSession;
	}
	
	/**
	 * Creates a tab whose content control is disposed together with the tab item.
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
	 * Shared grid setup for both tabs: multi-row, cell-selectable grid with headers, row headers
	 * and theme colors, backed by ViewerContentProvider and a DSGridTableLabelProvider.
	 */
	private GridTableViewer createTableViewr(Composite parent){
		GridTableViewer viewer = new GridTableViewer(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Registers the viewer with the options style manager.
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
	 * Grant Workload create header column
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createWorkloadColumnHeaderInfo(){
		
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		
		// A single visible, left-aligned column titled with the workload label.
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_WORKLOAD, SWT.LEFT, null,null,null,"Workload name",true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		return columnHeaderMap;
	}
	
	private LinkedHashMap<String, ColumnHeaderInfo> createAuthoColumnHeaderInfo(){
		
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		
		// A single visible, left-aligned column for authorization entries.
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_AUTHORIZATION, SWT.LEFT, null,null,null,"Authorization",true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		

		return columnHeaderMap;
	}

	/**
	 * Rebuilds the grid's columns from the ordered header map, so columns appear in insertion
	 * order.
	 */
	private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> colInfo){
		Grid grid = viewer.getGrid();

		if(grid.getColumns().length >0){
			// Disposes index 0 repeatedly: each disposal shifts the remaining columns down, so cnt
			// removals clear them all.
			int cnt = grid.getColumnCount();
			for(int i=0; i<cnt;i++)
				grid.getColumns()[0].dispose();		
			
		}
		
		if(colInfo != null){
			Iterator<String> iter = colInfo.keySet().iterator();
		
			while(iter.hasNext()){
				String key = iter.next();
				ColumnHeaderInfo headerInfo = colInfo.get(key);
				GridColumn column = null;
				int align = headerInfo.getAlign();
				// A header whose SQL column name is "Check" gets a checkbox column; the alignment
				// flag is kept either way.
				if(headerInfo.getSqlColName().equals("Check"))
					column = new GridColumn(grid, SWT.CHECK| align);
				else
					column = new GridColumn(grid, align);
				createColumn(column, headerInfo, null);
			}
		}
		
	}
	
	/**
	 * Attaches a DSGridColumnModel as the column's data, carrying alignment, format and the
	 * optional background, suffix and prefix; the column title is the trimmed header name.
	 */
	private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background) {
		
	
		gridColumn.setText(headerInfo.getName().trim());
		gridColumn.setMoveable(true);
		// create the column model
		DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
		columnModel.setFormat(headerInfo.getFormat());
		if (background != null)
		    columnModel.setBackground(background);
		if(headerInfo.getSuffix() != null)
			columnModel.setSuffix(headerInfo.getSuffix());
		if(headerInfo.getPrefix() != null)
			columnModel.setPrefix(headerInfo.getPrefix());
		// set the column model in the column
		gridColumn.setData(columnModel);
		// Visibility comes from the header info; both headers built here pass true.
		gridColumn.setVisible(headerInfo.getisColVisible());
	}
	
	/**
	 * Must be set before Grant is pressed; executeGrantStmt dereferences it.
	 */
	public void setAction(GrantActionLUW action) {
		this.action = action;
	}
	
	/**
	 * Must be set before the dialog is opened; createDialogArea and both lookups read it.
	 */
	public void setModel(GrantWorkloadModel model) {
		this.model = model;
	}


	/**
	 * Callback for both lookups. Null results and non-SqlResult objects are ignored. Errors and
	 * empty results open message dialogs posted through Display.asyncExec so they run on the UI
	 * thread. Non-empty results are routed by the action's text label.
	 */
	@Override
	public void receive(ISqlAction action, Object object) {

		if (object == null) {
			return;
		}
		
		if(object instanceof SqlResult){
			SqlResult result = (SqlResult)object;
			if(result.getException() != null){
				
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
					}
				});
			}else{
				
				// A non-empty result fills the matching combo. An empty one only reports that no
				// workload or role data was found; the combo stays as it is.
				if(result.getRows() != null && result.getRows().size()>0){
					// workload list
					if(action.getText().equals("Workload list")){
						setWorkloadComboData(result);
					// role list
					}else if(action.getText().equals("Role list")){
						setAuthoComboData(result);
					}
				}else{
					// workload list
					if(action.getText().equals("Workload list")){
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run() {
								MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_WORKLOAD_DATA_NOT_FOUND);
							}
						});
					}else if(action.getText().equals("Role list")){
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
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
	 * Adds the trimmed first column of each row. The disposed check skips results that arrive
	 * after the dialog has closed.
	 */
	private void setWorkloadComboData(SqlResult result){
		if(!workloadListCombo.isDisposed()){
			Iterator<List<Object>> iter = result.getRows().iterator();
			while(iter.hasNext()){
				String temp = (String)iter.next().get(0);
				workloadListCombo.add(temp.trim());
			}
		}
	}
	
	/**
	 * Same as setWorkloadComboData, for role names. Entries are appended, so callers clear the
	 * combo first, as the type-change handlers do.
	 */
	private void setAuthoComboData(SqlResult result){
		if(!authoListCombo.isDisposed()){
			Iterator<List<Object>> iter = result.getRows().iterator();
			while(iter.hasNext()){
				String temp = (String)iter.next().get(0);
				authoListCombo.add(temp.trim());
			}
		}
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Shared listener for the four Add/Delete buttons and the authorization type combo; the
		// event source is compared with the fields to choose the handler.
		if(e.getSource() instanceof Button){
			Button btn = (Button)e.getSource();
			if(btn.equals(addWorkloadBtn))
				addWorkloadList();
			else if(btn.equals(delWorkloadBtn))
				deleteWorkloadList();
			else if(btn.equals(addAuthoBtn))
				addAuthorizationList();
			else if(btn.equals(delAuthoBtn))
				deleteAuthoList();
		}else if(e.getSource() instanceof Combo){
			Combo combo = (Combo)e.getSource();
			// Changing the type to PUBLIC hides and disables the name field. Any other type
			// empties and shows it, and ROLE also starts the role lookup.
			if(combo.equals(authoTypeCombo)){
				String authoType = authoTypeCombo.getText();	
				if(authoType.equals(AUTHO_KEYWORD[0])){
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				}else{
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					if(authoType.equals(AUTHO_KEYWORD[3]))
						executeRoleListAction();
				}
			}
		}
		
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	
	/**
	 * Adds the typed or picked workload, trimmed and uppercased; blank input is ignored. A name
	 * already present in the grid, compared exactly, opens an "already added" message instead; "
	 * batch " and "BATCH" both become "BATCH".
	 */
	private void addWorkloadList(){
		String workload = workloadListCombo.getText().trim().toUpperCase();
		if(workload.length()>0){
			Grid grid = workloadViewer.getGrid();
			GridItem[] gridItems = grid.getItems();
			boolean isAdded = false;
			for(int i=0;i<gridItems.length;i++){
				GridItem gridItem = gridItems[i];
				String addedWorkload = gridItem.getText();
				if(workload.equals(addedWorkload)){
					isAdded = true;
					break;
				}
			}
			if(!isAdded){
				workloadViewer.add(workload);
			}else
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
		}
	}
	
	/**
	 * Supplies viewer rows from either an ISqlResult's rows or a List input; any other input,
	 * including null, yields an empty array.
	 */
	public class ViewerContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
		private StructuredViewer viewer;

		/**
		 * Keeps only the first viewer it is attached to; later input changes do not replace it.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null)
				viewer = (StructuredViewer) v;
		}

		public void dispose() {
			viewer = null;
		}

		public Object[] getElements(Object parent) {

			Object[] rowsAL = new Object[0];
			
			List rows = null;

			if (parent instanceof ISqlResult) {
				rows = ((ISqlResult)parent).getRows();
			} else if (parent instanceof List) {
				rows = (ArrayList) parent;
			}
			if (rows != null) 
				rowsAL = rows.toArray();

			return rowsAL;
		}
		
		public void propertyChange(PropertyChangeEvent event) {
		}
	}
	
	/**
	 * Removes every selected row from the grid directly; with nothing selected it does nothing.
	 */
	private void deleteWorkloadList(){
		Grid grid = workloadViewer.getGrid();
		if(grid.getSelectionCount()>0){
			int []indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	
	/**
	 * Builds one authorization entry. PUBLIC is stored alone; any other type needs a non-empty
	 * name and is stored as type, a space and the uppercased name, so USER with "bob" becomes
	 * "USER BOB". An empty name shows a prompt and adds nothing.
	 */
	private void addAuthorizationList(){
		
		String autho = null;
		StringBuffer sb = null;
		String authoType = authoTypeCombo.getText();
		
		if(authoType.equals(AUTHO_KEYWORD[0])){
			autho = authoType;
		}else{
			if(authoListCombo.getText().length()>0){
				sb = new StringBuffer();
				sb.append(authoTypeCombo.getText())
				.append(" ")
				.append(authoListCombo.getText().toUpperCase());
				autho = sb.toString();
			}else{
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_INPUT_THE_AUTHORIZATION_NAME_ITEM);
				return;
			}
		}
		
		Grid grid = authoViewer.getGrid();
		GridItem[] gridItems = grid.getItems();
		boolean isAdded = false;
		// Duplicate check compares the built text exactly against each existing grid row.
		for(int i=0;i<gridItems.length;i++){
			GridItem gridItem = gridItems[i];
			String addedAutho = gridItem.getText();
			if(autho.equals(addedAutho)){
				isAdded = true;
				break;
			}
		}
		if(!isAdded)
			authoViewer.add(autho);
		else
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
	}
	
	/**
	 * Same as deleteWorkloadList for the authorization grid.
	 */
	private void deleteAuthoList(){
		Grid grid = authoViewer.getGrid();
		if(grid.getSelectionCount()>0){
			int []indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}

}
