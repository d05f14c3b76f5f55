/*
 * Builds a modal dialog in which the user collects server names and grantees in two tabbed grids,
 * then runs a grant for them. The caller must call setModel before the dialog's contents are
 * created and setGrantAction before OK is pressed. Suggestion lists for the server and role combos
 * are fetched through IBatisSqlAction with this dialog as the target, and receive() routes each
 * result by the action's text into the matching combo. On OK, grant() copies the grid rows into
 * the model, asks the model to build the SQL, and hands that SQL to the grant action through
 * ThreadDispatcher. Cancel closes the dialog normally.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.GrantActionLUW;
import org.zendarex.angelus.product.functions.objectBrowser.models.ServerPassthruGrant;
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
 * Server Pass Through 권한 부여를 위한 Dialog
 */
public class GrantDialog3 extends Dialog implements ISqlActionTarget, SelectionListener {
	// GRANT 대상 Object
	private ServerPassthruGrant model = null;
	// Widgets
	private CTabFolder	tabFolder	 = null;
	/**
	 * Holds the server names that grant() reads back row by row; rows come from model.getServers()
	 * and from addServer.
	 */
	private GridTableViewer serverViewer = null;
	/**
	 * Holds grantee entries such as "PUBLIC" or "ROLE NAME"; grant() reads each row's text as one
	 * grantee.
	 */
	private GridTableViewer roleViewer = null;
	/**
	 * Wraps the role label and combo so both can be hidden together while PUBLIC is the selected
	 * type.
	 */
	private Composite roleArea = null;
	private Combo serverCombo = null;
	private Combo typeCombo = null;
	/**
	 * Editable combo: for ROLE it is filled by the role query, and for USER or GROUP it stays
	 * empty so the user types a name.
	 */
	private Combo roleCombo = null;
	private Button addServerButton = null;
	private Button removeServerButton = null;
	private Button addRoleButton = null;
	private Button removeRoleButton = null;
	// Grant Action Object
	private GrantActionLUW grantAction = null;
	/**
	 * Supplies connection info by owner key and the workbench display used to post the list
	 * queries.
	 */
	private WorkbenchManager plugin = WorkbenchManager.getInstance();
	
	/**
	 * Order matters: index 0 (PUBLIC) needs no name and index 3 (ROLE) triggers the role query,
	 * and the code compares against these indices.
	 */
	private static final String[] grantorTypes = {"PUBLIC", "USER", "GROUP", "ROLE"};
	
	/**
	 * The shell style makes the dialog application-modal to its parent, resizable and maximizable.
	 */
	public GrantDialog3(Shell parentShell) {
		super(parentShell);
		// Resizable, maximizable & modal
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("GRANT SERVER");
		
		// The same 700x650 point serves as both the initial and the minimum size, so the dialog
		// can grow but never shrink below it.
		Point defaultSize = new Point(700, 650);
		shell.setSize(defaultSize);
		shell.setMinimumSize(defaultSize);
		
		// Centers the dialog over its parent: a parent at (100,50) sized 1000x800 gives x = 100 +
		// (500 - 350) = 250 and y = 50 + (400 - 325) = 125.
		if(shell.getParent() != null) {
			Point parentSize = shell.getParent().getLocation();
			Point parentDialogSize = shell.getParent().getSize();
			
			int compX = parentSize.x + ((parentDialogSize.x / 2) - (defaultSize.x / 2));
			int compY = parentSize.y + ((parentDialogSize.y / 2) - (defaultSize.y / 2));
			shell.setLocation(compX, compY);
		}
		ResourceFactory.applyFont(shell, "BASE_TEXT_FONT");
	}
	
	/**
	 * Dialog Area를 생성한다.
	 * Dialog Button를 제외한 Dialog의 모든 영역을 생성하게 된다.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The server tab is created first, so it is tab index 0, and the grantee tab is index 1;
		// grant() selects tabs by these indices.
		Composite composite = (Composite) super.createDialogArea(parent);
		// Main Layout 지정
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
		// CTabFolder 생성
		tabFolder = new CTabFolder(composite, SWT.NONE);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		data.horizontalSpan = 3;
		tabFolder.setLayoutData(data);
		tabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		// Server Tab 생성
		createServerTab();
		// Role Tab 생성
		createRoleTab();	
		// Theme colors are applied to the parent after both tabs exist, so the new children are
		// themed as well.
		ResourceFactory.applyThemeCompositeColor(parent, true);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;
		// OK is the default button; its press is handled by buttonPressed, which runs grant()
		// instead of closing.
		button = createButton(parent, IDialogConstants.OK_ID, Messages2.okButton, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		button = createButton(parent, IDialogConstants.CANCEL_ID, Messages2.closeButton, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		ResourceFactory.applyThemeCompositeColor(parent, true);
	}

	/**
	 * OK does not call super, so the dialog stays open after a grant is started; only Cancel goes
	 * through the normal close path, and other button ids are ignored.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if(IDialogConstants.OK_ID == buttonId){
			grant();
		}else if(IDialogConstants.CANCEL_ID == buttonId){
			super.buttonPressed(buttonId);
		}
	}
	/**
	 * Server List Tab를 생성한다.
	 */
	private void createServerTab() {
		// The server combo is created before runServerListQuery is called, because the query
		// result is delivered to receive(), which fills that combo.
		CTabItem tabItem = createTabItem(tabFolder);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		// Main Layout 지정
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
		// 입력 영역 생성
		Group topGroup = new Group(composite, SWT.NONE);
		topGroup.setText(Messages2.serverTitle);
		topGroup.setLayout(new GridLayout(3, false));
		topGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		ResourceFactory.applyFont(topGroup, "BASE_TEXT_FONT");
		// Server 입력 grid layout 생성
		Composite area = new Composite(topGroup, SWT.NONE);
		GridLayout areaLayout = new GridLayout(2, false);
		areaLayout.horizontalSpacing = 0;
		areaLayout.verticalSpacing = 0;
		areaLayout.marginTop = 0;
		areaLayout.marginBottom = 0;
		areaLayout.marginLeft = 0;
		areaLayout.marginRight = 0;
		areaLayout.marginHeight = 0;
		areaLayout.marginWidth = 0;
		area.setLayout(areaLayout);
		area.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		Label serverLabel = new Label(area, SWT.NONE);
		serverLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		serverLabel.setText(Messages2.serverTitle);
		ResourceFactory.applyFont(serverLabel, "BASE_TEXT_FONT");
		this.serverCombo = new Combo(area, SWT.NONE);
		GridData serverComboData = new GridData(SWT.BEGINNING, GridData.FILL, false, false);
		serverComboData.widthHint = 150;
		serverComboData.horizontalIndent = 5;
		this.serverCombo.setLayoutData(serverComboData);
		// Server List 수행
		runServerListQuery();
		ResourceFactory.applyFont(serverCombo, "BASE_TEXT_FONT");
		// Server 추가 & 삭제 button
		addServerButton = new Button(topGroup, SWT.PUSH);
		addServerButton.setText(Messages2.addButton);
		GridData addServerData = new GridData(SWT.BEGINNING, GridData.FILL, false, false);
		addServerData.horizontalIndent = 10;
		addServerButton.setLayoutData(addServerData);
		addServerButton.addSelectionListener(this);
		ResourceFactory.applyFont(addServerButton, "BASE_TEXT_FONT");
		removeServerButton = new Button(topGroup, SWT.PUSH);
		removeServerButton.setText(Messages2.removeButton);
		GridData removeServerData = new GridData(SWT.BEGINNING, GridData.FILL, false, false);
		removeServerButton.setLayoutData(removeServerData);
		removeServerButton.addSelectionListener(this);
		ResourceFactory.applyFont(removeServerButton, "BASE_TEXT_FONT");
		// Object list Group 생성
		Group objectListGroup = new Group(composite, SWT.NONE);
		objectListGroup.setText(Messages2.serverListGroup);
		objectListGroup.setLayout(new GridLayout(1, false));
		GridData listGroupData = new GridData(GridData.FILL, GridData.FILL, true, true);
		listGroupData.verticalIndent = 10;
		objectListGroup.setLayoutData(listGroupData);
		ResourceFactory.applyFont(objectListGroup, "BASE_TEXT_FONT");
		// Server Grid Viewer 생성
		serverViewer = createGridViewer(objectListGroup);
		// Server column 생성
		LinkedHashMap<String, ColumnHeaderInfo> serverColumnInfoList = buildServerColumns();
		setColumns(serverViewer, serverColumnInfoList);
		
	    tabItem.setControl(composite);
		tabItem.setText(Messages2.serverTitle);
		// 전체 선택, 부분 선택 및 copy를 위한 key event 추가
		serverViewer.setInput(this.model.getServers());
		Grid objectListGrid = serverViewer.getGrid();
		GridCopyKeyListener keyListener = new GridCopyKeyListener();
		objectListGrid.addKeyListener(keyListener);
		// Applies the shared grid fill behavior after the columns and input are in place.
		GridUtils.fillTable(objectListGrid);
		ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	/**
	 * Role List Tab을 생성한다.
	 */
	private void createRoleTab() {
		// Builds the grantee tab: a type combo, a role combo hidden for PUBLIC, add/remove
		// buttons, and the grantee grid.
		CTabItem tabItem = createTabItem(tabFolder);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		// Main Layout 지정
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
		// Grant Option 영역 생성
		Group optionGroup = new Group(composite, SWT.NONE);
		optionGroup.setText(Messages2.granteeTitle);
		optionGroup.setLayout(new GridLayout(3, false));		
		optionGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		ResourceFactory.applyFont(optionGroup, "BASE_TEXT_FONT");
		// Grant Option grid layout 생성
		Composite optionsArea = new Composite(optionGroup, SWT.NONE);
		GridLayout optionLayout = new GridLayout(4, false);
		optionLayout.horizontalSpacing = 0;
		optionLayout.verticalSpacing = 0;
		optionLayout.marginTop = 0;
		optionLayout.marginBottom = 0;
		optionLayout.marginLeft = 0;
		optionLayout.marginRight = 0;
		optionLayout.marginHeight = 0;
		optionLayout.marginWidth = 0;
		optionsArea.setLayout(optionLayout);
		optionsArea.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER, false, false));
		// Type 선택 영역 생성
		Label typeLabel = new Label(optionsArea, SWT.NONE);
		typeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		typeLabel.setText(Messages2.typeLabel);
		ResourceFactory.applyFont(typeLabel, "BASE_TEXT_FONT");
		// Read-only, so its text is always one of the grantorTypes values that the comparisons
		// below expect.
		this.typeCombo = new Combo(optionsArea, SWT.READ_ONLY);
		GridData typeData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
		typeData.horizontalIndent = 5;
		this.typeCombo.setLayoutData(typeData);
		for(int i=0; i<grantorTypes.length; i++){
			String type = grantorTypes[i];
			this.typeCombo.add(type);
		}
		// Starts on PUBLIC, which matches the hidden, disabled role area set up further down.
		this.typeCombo.select(0);
		this.typeCombo.addSelectionListener(this);
		// Repeats the type-selection logic from widgetSelected when focus leaves the combo; with a
		// non-PUBLIC type, the role combo is cleared each time and refilled by a new query for
		// ROLE.
		this.typeCombo.addFocusListener(new FocusListener(){
			@Override
			public void focusLost(FocusEvent e) {
				String type = typeCombo.getText();
				if(type.equals(grantorTypes[0])){
					roleArea.setVisible(false);
					roleCombo.setEnabled(false);
				}else{
					// Clears names from the previous type; for USER or GROUP nothing refills it,
					// so the user types a name.
					roleCombo.removeAll();
					roleArea.setVisible(true);
					roleCombo.setEnabled(true);
					// 선택된 Role 목록을 수행시킨다.
					if(type.equals(grantorTypes[3])){
						runRoleListQuery();
					}
				}
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		ResourceFactory.applyFont(this.typeCombo, "BASE_TEXT_FONT");
		// Role List Area 생성
		this.roleArea = new Composite(optionsArea, SWT.NONE);
		GridLayout roleLayout = new GridLayout(2, false);
		roleLayout.horizontalSpacing = 0;
		roleLayout.verticalSpacing = 0;
		roleLayout.marginTop = 0;
		roleLayout.marginBottom = 0;
		roleLayout.marginLeft = 0;
		roleLayout.marginRight = 0;
		roleLayout.marginHeight = 0;
		roleLayout.marginWidth = 0;
		roleArea.setLayout(roleLayout);
		roleArea.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER, false, false));
		// Role Label Widgets
		Label roleLabel = new Label(roleArea, SWT.NONE);
		roleLabel.setText(Messages2.roleLabel);
		GridData roleLabelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		roleLabelData.horizontalIndent = 10;
		roleLabel.setLayoutData(roleLabelData);
		ResourceFactory.applyFont(roleLabel, "BASE_TEXT_FONT");
		this.roleCombo = new Combo(roleArea, SWT.NONE);
		GridData roleComboData = new GridData(SWT.BEGINNING, GridData.FILL, false, false);
		roleComboData.widthHint = 150;
		roleComboData.horizontalIndent = 5;
		this.roleCombo.setLayoutData(roleComboData);
		ResourceFactory.applyFont(this.roleCombo, "BASE_TEXT_FONT");
		// Role List Area 가 보이지 않도록 한다. ( PUBLIC 이 지정되어 있으므로 )
		this.roleCombo.setEnabled(false);
		this.roleArea.setVisible(false);
		
		// The add and remove buttons fill the second and third columns of optionGroup's 3-column
		// layout, beside optionsArea.
		this.addRoleButton = new Button(optionGroup, SWT.PUSH);
		this.addRoleButton.setText(Messages2.addButton);
		GridData addRoleData = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		addRoleData.horizontalIndent = 10;
		this.addRoleButton.setLayoutData(addRoleData);
		this.addRoleButton.addSelectionListener(this);
		ResourceFactory.applyFont(this.addRoleButton, "BASE_TEXT_FONT");
		this.removeRoleButton = new Button(optionGroup, SWT.PUSH);
		this.removeRoleButton.setText(Messages2.removeButton);
		GridData removeRoleData = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		this.removeRoleButton.setLayoutData(removeRoleData);
		this.removeRoleButton.addSelectionListener(this);
		ResourceFactory.applyFont(this.removeRoleButton, "BASE_TEXT_FONT");
		// Role Object List Group 생성
		Group roleGroup = new Group(composite, SWT.NONE);
		roleGroup.setText(Messages2.granteeListGroup);
		roleGroup.setLayout(new GridLayout(1, false));
		GridData roleGroupData = new GridData(GridData.FILL, GridData.FILL, true, true);
		roleGroupData.verticalIndent = 10;
		roleGroup.setLayoutData(roleGroupData);
		ResourceFactory.applyFont(roleGroup, "BASE_TEXT_FONT");
		// Role Object Grid Viewer 생성
		this.roleViewer = createGridViewer(roleGroup);
		// Role Object List Column 생성
		LinkedHashMap<String, ColumnHeaderInfo> roleColumnInfoList = buildRoleColumns();
		setColumns(this.roleViewer, roleColumnInfoList);
		
	    tabItem.setControl(composite);
		tabItem.setText(Messages2.granteeTitle);
		// 전체 선택, 부분 선택 및 copy를 위한 key event 추가
		Grid roleGrid = this.roleViewer.getGrid();
		GridCopyKeyListener keyListener = new GridCopyKeyListener();
		roleGrid.addKeyListener(keyListener);
		GridUtils.fillTable(roleGrid);
		ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	
	/**
	 * Builds a list query bound to the model owner's connection with this dialog as target; the
	 * text "Server list" is the key receive() uses to send the rows to the server combo.
	 */
	private void runServerListQuery(){
		IBatisSqlAction action =  new IBatisSqlAction();
		action.setText("Server list");
		action.setConnectionKey(this.model.getOwner());
		action.setSqlMapSession(createSqlMapSession());
		action.setTarget(this);
		action.setSqlId(getServerListSqlId());
		// Posted with asyncExec on the workbench display, so the query runs on the UI thread after
		// the current event finishes instead of inside dialog creation.
		this.plugin.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	/**
	 * Same as runServerListQuery except for the text "Role list", which makes receive() fill the
	 * role combo instead.
	 */
	private void runRoleListQuery(){
		IBatisSqlAction action =  new IBatisSqlAction();
		action.setText("Role list");
		action.setConnectionKey(this.model.getOwner());
		action.setSqlMapSession(createSqlMapSession());
		action.setTarget(this);
		action.setSqlId(getRoleListSqlId());
		this.plugin.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * Picks the iBATIS statement id from the connection's kind; only kind 1 has an id, and every
	 * other kind returns null.
	 */
	private String getServerListSqlId(){
		CatalogConnectionBase info = this.plugin.getConnectionInfo(this.model.getOwner());
		String sql = null;
		switch(info.getKindOfDB()){
			case 1:{
				sql = "catalog.common.grantRevoke.db2.luw.getServerList";
				break;
			}
			default:
				break;
		}
		return sql;
	}

	/**
	 * 접속된 DB 의 Role 목록지정을 위한 SQL ID를 구성한다.
	 */
	private String getRoleListSqlId(){
		CatalogConnectionBase info = this.plugin.getConnectionInfo(this.model.getOwner());
		String sql = null;
		switch(info.getKindOfDB()){
			case 1:{
				sql = "catalog.common.grantRevoke.db2.luw.getRoleList";
				break;
			}
			case 2:{
				sql = "";
				break;
			}
			case 3:{
				sql = "";
				break;
			}
			case 4: {
				sql = "";
				break;
			}
			default:
				break;
		}
		return sql;	
	}
	
	/**
	 * Server pass through 에 대한 권한을 부여하도록 한다
	 */
	private void grant(){
		// Both grids need at least one row; otherwise the user is told and taken to the first
		// empty tab, checking servers first. For example, 2 servers and 0 grantees selects tab 1.
		Grid server = this.serverViewer.getGrid();
		Grid grantee = this.roleViewer.getGrid();
		if(server.getItemCount() <= 0  || grantee.getItemCount() <= 0){
			MessageDialog.openInformation(
					getShell(),
					Messages2.infoTitle,
					Messages2.grantTargetMissing);
			if(server.getItemCount() == 0){
				tabFolder.setSelection(0);
			}else if(grantee.getItemCount() == 0){
				tabFolder.setSelection(1);
			}
		}else{
			// The model is cleared and then refilled from the first-column text of each grid row,
			// in display order, servers before grantees.
			this.model.clear();
			GridItem[] serverItems = server.getItems();
			for(int i=0; i<serverItems.length; i++){
				GridItem item = serverItems[i];
				String text = item.getText();
				this.model.addServer(text);
			}
			GridItem[] granteeItems = grantee.getItems();
			for(int i=0; i<granteeItems.length; i++){
				GridItem item = granteeItems[i];
				String text = item.getText();
				this.model.addGrantee(text);
			}
			// Sql 구성
			String sql = this.model.buildSql();
			// Grant Action 초기화
			this.grantAction.setSqls(sql);
			this.grantAction.setConnectionKey(this.model.getOwner());
			// Grant 실제 수행
			try {
				// Hands the action to ThreadDispatcher under the name "Grant"; an exception from
				// that call is printed, and the dialog stays open either way.
				ThreadDispatcher.async(this.grantAction, "Grant");
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * SqlmapSession을 생성한다.
	 */
	private SqlMapSession createSqlMapSession(){
		// Looks up the owner's connection info, casts it by kind (1 and 2 to DB2ConnectionInfo, 3
		// to OracleConnectionInfo), and asks it for a catalog SqlMapSession on its catalog
		// connection; any exception is printed and null is returned.
		CatalogConnectionBase info = this.plugin.getConnectionInfo(this.model.getOwner());
		CatalogConnectionBase connection = null;
		SqlMapSession session = null;
		try{
			switch(info.getKindOfDB()){
				case 1:
				case 2:{
					connection = (DB2ConnectionInfo) info;
					break;
				}
				case 3:{
					connection = (OracleConnectionInfo) info;
					break;
				}
				default:
					break;
			}
			session = connection.getCatalogSqlMapSession(connection.getCatalogConnection());
		}catch(Exception e){
			e.printStackTrace();
		}
		return session;
	}
	
	
	/**
	 * Tab Item을 생성한다.
	 * Tab Item이 dispose 되면 포함된 control도 dispose 한다.
	 */
	private CTabItem createTabItem(CTabFolder parent) {
		// Disposing a tab item also disposes the control set on it; both tabs call setControl
		// before the folder can be disposed.
		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (e.getSource() instanceof CTabItem) {
					CTabItem currentTabItem = (CTabItem)e.getSource();
					Control control = currentTabItem.getControl();
					control.dispose();
				}
			}
		});
		return tabItem;
	}
	
	/**
	 * Table Type GridViewer 생성
	 */
	private GridTableViewer createGridViewer(Composite parent) {
		// SWT.MULTI lets several rows be selected, so removeServer and removeRole can delete them
		// in one step; the viewer is also registered with the preference listener.
		GridTableViewer objectListGridViewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		OptionManager.getInstance().getPreferenceListener().addViewer(objectListGridViewer);
		objectListGridViewer.setContentProvider(new RowContentProvider());
		objectListGridViewer.setLabelProvider(new DSGridTableLabelProvider(objectListGridViewer.getGrid()));
		Grid objectListTable = objectListGridViewer.getGrid();
		// Cell selection, lines, column headers and row headers are all turned on for both grids
		// built here.
		objectListTable.setCellSelectionEnabled(true);
		objectListTable.setLinesVisible(true);
		objectListTable.setHeaderVisible(true);
		objectListTable.setRowHeaderVisible(true);
		objectListTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ResourceFactory.applyGridColor(objectListTable);
		ResourceFactory.applyFont(objectListTable, "BASE_TEXT_FONT");
		return objectListGridViewer;
	}
	
	/**
	 * Server column을 구성한다.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> buildServerColumns(){
		// 결과 값
		LinkedHashMap<String, ColumnHeaderInfo> columnInfoList = new LinkedHashMap<String, ColumnHeaderInfo>();
		Color color = null;
		ColumnHeaderInfo itemInfo = new ColumnHeaderInfo(Messages2.serverNameColumn, 
				SWT.LEFT, 
				null, 
				null, 
				null,
				"Server name",
				true);
		columnInfoList.put(itemInfo.getName(), itemInfo);
		return columnInfoList;
	}
	
	/**
	 * Role column을 구성한다.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> buildRoleColumns(){
		// 결과 값
		LinkedHashMap<String, ColumnHeaderInfo> columnInfoList = new LinkedHashMap<String, ColumnHeaderInfo>();
		Color color = null;
		ColumnHeaderInfo itemInfo = new ColumnHeaderInfo(Messages2.authorizationColumn, 
				SWT.LEFT, 
				null, 
				null, 
				null,
				"Authorization",
				true);
		columnInfoList.put(itemInfo.getName(), itemInfo);
		return columnInfoList;
	}
	
	/**
	 * Viewer에 column을 지정한다.
	 */
	private void setColumns(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> columnInfoList){
		// Existing columns are removed first by disposing index 0 once per column, because each
		// dispose shifts the rest down; with 3 columns, the first entry is disposed three times.
		Grid table = viewer.getGrid();
		if(table.getColumns().length > 0){
			int len = table.getColumnCount();
			for(int i=0; i<len; i++){
				table.getColumns()[0].dispose();
			}
		}
		// 지정된 정보가 있으면 새로운 column을 생성한다.
		if(columnInfoList != null ){
			Iterator<String> it = columnInfoList.keySet().iterator();
			Color tempColor = null; 
			while(it.hasNext()){
				String colName = it.next();
				ColumnHeaderInfo columnInfo = columnInfoList.get(colName);
				GridColumn column = null;
				Color background = null;
				int align = columnInfo.getAlign();
				if(columnInfo.getSqlColName().equals("Check")){
					column = new GridColumn(table, align | SWT.CHECK);
				} else{
					column = new GridColumn(table, align);
				}
				configureColumn(column, columnInfo, background);
			}
		}
	}
	
	
	/**
	 * Copies the header text (trimmed), alignment, format, and any non-null background, prefix and
	 * suffix into a DSGridColumnModel stored as the column's data; visibility comes from the
	 * header info.
	 */
	private void configureColumn(GridColumn column, ColumnHeaderInfo columnInfo, Color color){
		column.setText(columnInfo.getName().trim());
		column.setMoveable(true);
		DSGridColumnModel data = null;
		data = new DSGridColumnModel(columnInfo.getAlign());
		data.setFormat(columnInfo.getFormat());
		if(color != null){
			data.setBackground(color);
		}
		if(columnInfo.getSuffix() != null){
			data.setSuffix(columnInfo.getSuffix());
		}
		if(columnInfo.getPrefix() != null){
			data.setPrefix(columnInfo.getPrefix());
		}
		column.setData(data);
		column.setVisible(columnInfo.getisColVisible());
	}
	
	/**
	 * Must be set before OK is pressed, because grant() configures and dispatches this action.
	 */
	public void setGrantAction(GrantActionLUW grantAction) {
		this.grantAction = grantAction;
	}

	/**
	 * Must be set before the dialog's contents are created; createServerTab, the list queries and
	 * createSqlMapSession all read it.
	 */
	public void setModel(ServerPassthruGrant model) {
		this.model = model;
	}

	/**
	 * Callback for both list queries; anything that is not a SqlResult is ignored. Errors and
	 * empty results are shown as dialogs, and non-empty rows go to the combo named by the action's
	 * text.
	 */
	@Override
	public void receive(ISqlAction action, Object o) {
		if(o != null && o instanceof SqlResult){
			final SqlResult result = (SqlResult) o;
			if(result.getException() != null){
				// Posted with Display.asyncExec so the error dialog is opened on the UI thread,
				// whatever thread calls receive().
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(
								getShell(),
								Messages2.errorTitle,
								Messages2.queryFailed,
								result.getException());
					}
				});
			}else{
				// Only a result with at least one row fills a combo; a null or empty row list
				// falls through to the "nothing found" messages below.
				if(result.getRows() != null && result.getRows().size() > 0){
					if(action.getText().equals("Server list")){
						// Server List
						fillServerCombo(result);
						
					}else if(action.getText().equals("Role list")){
						// Role List
						fillRoleCombo(result);
					}
				}else{
					if(action.getText().equals("Server list")){
						// Server List
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(
										getShell(),
										Messages2.infoTitle,
										Messages2.noServerFound);
							}
						});
					}else if(action.getText().equals("Role list")){
						// Role List
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(
										getShell(),
										Messages2.infoTitle,
										Messages2.noRoleFound);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing if the combo is already disposed. Otherwise it adds the first column of each
	 * row, trimmed, so a row of "SRV1   " becomes "SRV1".
	 */
	private void fillServerCombo(SqlResult result){
		if(!this.serverCombo.isDisposed()){
			@SuppressWarnings("unchecked")
			List<List<Object>> data = (List<List<Object>>) result.getRows();
			for(List<Object> row : data){
				String serverName = (String) row.get(0);
				this.serverCombo.add(serverName.trim());
			}
		}
	}
	
	/**
	 * Same as fillServerCombo but for the role combo; values are trimmed and not uppercased, and
	 * addRole uppercases them later.
	 */
	private void fillRoleCombo(SqlResult result){
		if(!this.roleCombo.isDisposed()){
			@SuppressWarnings("unchecked")
			List<List<Object>> data = (List<List<Object>>) result.getRows();
			for(List<Object> row : data){
				String role = (String) row.get(0);
				this.roleCombo.add(role.trim());
			}
		}
	}
	
	/**
	 * Content provider for Grid Viewer
	 */
	public class RowContentProvider implements IPropertyChangeListener, IStructuredContentProvider{
		private StructuredViewer structuredViewer;

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if ( structuredViewer == null ) {
				structuredViewer = (StructuredViewer) viewer;
			}
		}

		@Override
		public void dispose() {
			structuredViewer = null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			Object[] result = new Object[0];
			List<Object> data = null;
			if(inputElement instanceof ISqlResult){
				data  = (List<Object>) ((ISqlResult) inputElement).getRows(); 
			}else if(inputElement instanceof List){
				data = (ArrayList<Object>) inputElement;
			}
			if(data != null){
				result = data.toArray();
			}
			return result;
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			
		}
	}

	/**
	 * Buttons are matched by identity against the four fields; type-combo changes show or hide the
	 * role area using the same logic as the focus listener.
	 */
	@Override
	public void widgetSelected(SelectionEvent ev) {
		if(ev.getSource() instanceof Button){
			Button source = (Button) ev.getSource();
			if(source.equals(this.addServerButton)){
				// Server 추가 버튼
				addServer();
			}else if(source.equals(this.removeServerButton)){
				// Server 삭제 버튼
				removeServer();
			}else if(source.equals(this.addRoleButton)){
				// Role 추가 버튼
				addRole();
			}else if(source.equals(this.removeRoleButton)){
				// Role 삭제 버튼
				removeRole();
			}
		}else if(ev.getSource() instanceof Combo){
			Combo combo = (Combo) ev.getSource();
			if(combo.equals(this.typeCombo)){
				String type = this.typeCombo.getText();
				if(type.equals(grantorTypes[0])){
					this.roleArea.setVisible(false);
					this.roleCombo.setEnabled(false);
				}else{
					this.roleCombo.removeAll();
					this.roleArea.setVisible(true);
					this.roleCombo.setEnabled(true);
					// 선택된 Role 목록을 수행시킨다.
					if(type.equals(grantorTypes[3])){
						runRoleListQuery();
					}
				}
			}			
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent ev) {

	}
	
	/**
	 * 입력된 Server를 Server list에 추가한다.
	 */
	private void addServer(){
		// Input is trimmed and uppercased, so " srv1 " becomes "SRV1"; blank input is ignored
		// silently, and duplicates are found by comparing against each row's text.
		String serverName = this.serverCombo.getText().trim().toUpperCase();
		if(serverName.length() > 0){
			boolean alreadyExist = false;
			Grid serverList = this.serverViewer.getGrid();
			GridItem[] items = serverList.getItems();
			for(int i=0; i<items.length; i++){
				GridItem item = items[i];
				if(serverName.equals(item.getText())){
					alreadyExist = true;
					break;
				}
			}
			if(!alreadyExist){
				this.serverViewer.add(serverName);
			} else{
				MessageDialog.openInformation(
						getShell(),
						Messages2.infoTitle,
						Messages2.alreadyExists);
			}
		}
	}
	
	/**
	 * 선택된 Server list 정보를 삭제한다.
	 */
	private void removeServer(){
		// Removes the selected rows directly from the grid; grant() reads the grid's items, so
		// removed rows are left out of the grant.
		Grid serverList = this.serverViewer.getGrid();
        if(serverList.getSelectionCount() > 0){
           serverList.remove(serverList.getSelectionIndices());
        }
	}
	
	/**
	 * 선택된 Type과 Role을 Role list에 추가한다.
	 */
	private void addRole(){
		// PUBLIC is stored as "PUBLIC" alone; other types store the type and the uppercased name,
		// so ROLE with "dba" becomes "ROLE DBA", and an empty name stops with a message.
		String roleName = null;
		String type = null;
		type = this.typeCombo.getText();
		if(type.equals(grantorTypes[0])){
			roleName = type;
		}else{
			if(this.roleCombo.getText().length() <= 0){
				MessageDialog.openInformation(
						getShell(),
						Messages2.infoTitle,
						Messages2.selectRole);
				return;
			} else{
				StringBuffer sb = new StringBuffer();
				sb.append(this.typeCombo.getText())
				.append(" ")
				.append(this.roleCombo.getText().toUpperCase());
				roleName = sb.toString();
			}
		}
		// Duplicates are detected by exact text, so "USER DBA" and "ROLE DBA" count as different
		// entries.
		boolean alreadyExist = false;
		Grid roleList = this.roleViewer.getGrid();
		GridItem[] items = roleList.getItems();
		for(int i=0; i<items.length; i++){
			GridItem item = items[i];
			if(roleName.equals(item.getText())){
				alreadyExist = true;
				break;
			}
		}
		if(!alreadyExist){
			this.roleViewer.add(roleName);
		} else{
			MessageDialog.openInformation(
					getShell(),
					Messages2.infoTitle,
					Messages2.alreadyExists);
		}
	}
	
	/**
	 * 선택된 Role list 정보를 삭제한다.
	 */
	private void removeRole(){
		// Deletes every selected grantee row in one call; with nothing selected it does nothing.
		Grid roleList = this.roleViewer.getGrid();
        if(roleList.getSelectionCount() > 0){
           roleList.remove(roleList.getSelectionIndices());
        }
	}
}
