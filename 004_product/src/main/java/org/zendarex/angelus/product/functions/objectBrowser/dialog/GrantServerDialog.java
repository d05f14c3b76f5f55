/*
 * Shows a modal dialog for granting server authorizations, with one tab that collects server names
 * and a second tab that collects authorization holders. Both lists live only as text rows in their
 * grids until the Grant button is pressed. executeGrantStmt then copies the rows into the
 * GrantServerModel, asks the model for the statement, and hands it to the GrantActionLUW on a
 * background thread. Server names and role names come from iBATIS queries queued on the display.
 * Their results come back through receive, which tells them apart by the action text "Server list"
 * or "Role list". setModel must be called before the dialog area is built, and setAction before
 * Grant is pressed.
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
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantServerModel;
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
 * Server 권한 Grant 화면
 * <P>
 *
 */
public class GrantServerDialog extends Dialog implements ISqlActionTarget, SelectionListener {

	/**
	 * Supplies the connection key and the initial server rows, and receives the collected lists;
	 * createServerListArea reads it, so it must be set before the dialog opens.
	 */
	private GrantServerModel model = null;
	private CTabFolder tabFolder = null;
	/**
	 * Both viewers hold plain strings, one per row; executeGrantStmt and the duplicate checks read
	 * them back through GridItem.getText().
	 */
	private GridTableViewer serverViewer = null;
	private GridTableViewer authoViewer = null;
	/**
	 * Holds the name label and combo; it is hidden while PUBLIC is the selected type, because
	 * PUBLIC needs no name.
	 */
	private Composite authoListComposite = null;
	private Combo serverListCombo = null;
	private Combo authoTypeCombo = null;
	private Combo authoListCombo = null;
	private Button addServerBtn = null;
	private Button delServerBtn = null;
	private Button addAuthoBtn = null;
	private Button delAuthoBtn = null;
	/**
	 * Supplied through setAction; executeGrantStmt overwrites its SQL text and connection key on
	 * every Grant press before dispatching it.
	 */
	private GrantActionLUW action = null;

	/**
	 * Shared plugin singleton, used to look up connection info by key and to reach the workbench
	 * display.
	 */
	private PluginInstance pluginInstance = PluginInstance.getInstance();

	/**
	 * The order matters: index 0 (PUBLIC) hides the name combo and index 3 (ROLE) triggers the
	 * role query, both in widgetSelected and in the focus listener.
	 */
	private static final String[] AUTHO_KEYWORD = {"PUBLIC", "USER", "GROUP", "ROLE"};
	
	public GrantServerDialog(Shell parentShell) {
		super(parentShell);
		// PRIMARY_MODAL blocks input to the parent shell while the dialog is open; MAX and RESIZE
		// let the user enlarge it above the minimum size set in configureShell.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	
	/*
	 * 다이얼로그를 설정한다. (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText("GRANT SERVER");
		// new size
		Point initSize = new Point(700, 650);
		// Using the same point for the size and the minimum size keeps the dialog from shrinking
		// below 700x650.
		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);
		// set location
		if (newShell.getParent() != null) {
			Point parentPoint = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();
			// new point
			int newLocationX = parentPoint.x + ((parentSize.x / 2) - (initSize.x / 2));
			int newLocationY = parentPoint.y + ((parentSize.y / 2) - (initSize.y / 2));
			// set location
			newShell.setLocation(newLocationX, newLocationY);
		}
		
		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}
	
	/*
	 * 다이얼로그 영역을 생성한다. (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// Reuses the composite built by the JFace Dialog and only replaces its layout: one column,
		// no spacing, and a 5-pixel margin on each side.
		Composite composite = (Composite)super.createDialogArea(parent);
		// composite layout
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
		// grid data
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING));
		
		// tab folder
		tabFolder = new CTabFolder(composite, SWT.NONE);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		// grid data
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		tabFolder.setLayoutData(gridData);
		tabFolder.setTabHeight(20);
		
		// The tab folder gets the theme colors before its tabs exist; the tabs' own composites are
		// colored separately at the end of each create method.
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		// Server 리스트 영역
		createServerListArea();
		// 권한 리스트 영역
		createAuthorizationArea();
		// apply color
		ResourceFactory.applyThemeCompositeColor(parent, true);
		
		return composite;
	}
	
	/*
	 * 버튼바에 버튼을 생성한다. (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;

		// parameter : (parent, id, label, defaultButton)
		button = createButton(parent, IDialogConstants.OK_ID,  NLS_Constants.BUTTON_GRANT, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		
		button = createButton(parent, IDialogConstants.CANCEL_ID,  NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		
		// apply color
		ResourceFactory.applyThemeCompositeColor(parent, true);
	}
	
	/*
	 * 버튼이 눌러진 경우 각각의 버튼에 대한 처리를 한다. (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		// OK does not call super, so granting leaves the dialog open for further grants; only the
		// Close button closes it through super. Any other button id is ignored.
		if (buttonId  == IDialogConstants.OK_ID) {
			// Grant statement를 만들고 실행한다.
			executeGrantStmt();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} 
	}	
	
	/**
	 * Server 리스트 영역을 생성한다.
	 */
	private void createServerListArea(){
		// createTabItem registers a dispose listener that also disposes the control attached to
		// this tab, so the composite must be set as the tab's control below.
		CTabItem tabItem = createTabItem(tabFolder);
		// 메인 Composite를 생성한다.
		Composite composite = new Composite(tabFolder, SWT.NONE);
		// composite layout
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
		// grid data
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING));

		// Server 영역 Composite를 생성한다.
		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_SERVER);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");		
		// Combo 와 Label 이 있는 composite
		Composite subComposite = new Composite(group, SWT.NONE);
		// composite layout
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
		// grid data
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Server Label 
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.LABEL_SERVER);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		// Server List Combo를 생성한다.
		serverListCombo = new Combo(subComposite, SWT.NONE);
		// grid data
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		serverListCombo.setLayoutData(gridData);
		// 서버리스트를 가져오기위한 SQL을 실행한다.
		executeServerListAction();		
		ResourceFactory.applyFont(serverListCombo, "BASE_TEXT_FONT");
		// Add Server Button을 생성한다.
		addServerBtn = new Button(group, SWT.PUSH);
		addServerBtn.setText(NLS_Constants.BUTTON_ADD);
		// grid data
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 10;
		addServerBtn.setLayoutData(gridData);
		addServerBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addServerBtn, "BASE_TEXT_FONT");
		// Delete Server Button을 생성한다.
		delServerBtn = new Button(group, SWT.PUSH);
		delServerBtn.setText(NLS_Constants.LABEL_DELETE);
		// grid data
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		delServerBtn.setLayoutData(gridData);	
		delServerBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delServerBtn, "BASE_TEXT_FONT");		

		// Grant Server List 영역을 생성한다.
		group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.GROUP_SERVER_LIST);
		group.setLayout(new GridLayout(1, false));
		// grid data
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		// table viewer
		serverViewer = createTableViewr(group);
		// create grid column
		LinkedHashMap<String,ColumnHeaderInfo> columnHeaderMap = createServerColumnHeaderInfo();
		setGridHeader(serverViewer, columnHeaderMap);
		// set tab item
		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_SERVER);
		
		// set grid input
		serverViewer.setInput(model.getServerList());
		
		Grid grid = serverViewer.getGrid();
		// Both grids share the same key listener class, so keyboard handling is identical on the
		// two tabs.
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite, true);		
	}
	
	/**
	 * 권한 리스트 영역을 생성한다.
	 */
	private void createAuthorizationArea(){
		CTabItem tabItem = createTabItem(tabFolder);
		// 메인 Composite를 생성한다.
		Composite composite = new Composite(tabFolder, SWT.NONE);
		// composite layout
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
		// grid data
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING));

		// 권한 영역 Composite를 생성한다.
		Group group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.LABEL_AUTHORIZATION);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		// Combo 와 Label 이 있는 Composite 
		Composite subComposite = new Composite(group, SWT.NONE);
		// composite layout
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
		
		// 권한 타입 label
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_TYPE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		// Authorization Type Combo
		authoTypeCombo = new Combo(subComposite, SWT.READ_ONLY);
		// grid data
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 5;
		authoTypeCombo.setLayoutData(gridData);
		// add Authorization type keyword
		for(int i=0; i<AUTHO_KEYWORD.length; i++){
			authoTypeCombo.add(AUTHO_KEYWORD[i]);
		}
		// PUBLIC is the default, which matches the hidden, disabled name combo set up further down
		// in this method.
		authoTypeCombo.select(0);
		authoTypeCombo.addSelectionListener(this);
		// Repeats the selection logic from widgetSelected when focus leaves the combo. Each such
		// focus change with a non-PUBLIC type clears the name combo, including any typed name, and
		// with ROLE it runs the role query again.
		authoTypeCombo.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// 권한 타입 콤보에서 포커스가 이동할 때, 권한명 콤보를 초기화한다.					
				String authoType = authoTypeCombo.getText();
				// PUBLIC grants need no name, so the name area is hidden and disabled rather than
				// cleared.
				if(authoType.equals(AUTHO_KEYWORD[0])){
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				} else {
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);						
					// USER and GROUP leave the emptied combo for free typing; only ROLE loads a
					// list of names from the database.
					if(authoType.equals(AUTHO_KEYWORD[3])){
						// 롤을 가져오기 위한 sql 실행
						executeRoleListAction();
					}
				}
			}
			
		});
		ResourceFactory.applyFont(authoTypeCombo, "BASE_TEXT_FONT");
		// 권한 리스트 combo, label composite
		authoListComposite = new Composite(subComposite, SWT.NONE);
		// composite layout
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
		
		// Authorization Label
		label = new Label(authoListComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_NAME);
		// grid data
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		// Authorization List Combo를 생성한다.
		authoListCombo = new Combo(authoListComposite, SWT.NONE);
		// grid data
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		authoListCombo.setLayoutData(gridData);
		ResourceFactory.applyFont(authoListCombo, "BASE_TEXT_FONT");
		// Starts disabled and invisible to match the PUBLIC default selected above.
		authoListCombo.setEnabled(false);
		authoListComposite.setVisible(false);
		
		// Add Authorization Button을 생성한다.
		addAuthoBtn = new Button(group, SWT.PUSH);
		addAuthoBtn.setText(NLS_Constants.BUTTON_ADD);
		// grid data
		gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gridData.horizontalIndent = 10;
		addAuthoBtn.setLayoutData(gridData);
		addAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addAuthoBtn, "BASE_TEXT_FONT");
		
		// Delete Authorization Button을 생성한다.
		delAuthoBtn = new Button(group, SWT.PUSH);
		delAuthoBtn.setText(NLS_Constants.LABEL_DELETE);
		// grid data
		gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		delAuthoBtn.setLayoutData(gridData);	
		delAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delAuthoBtn, "BASE_TEXT_FONT");
		
		// Grant authorization List 영역을 생성한다.
		group = new Group(composite, SWT.NONE);
		group.setText(NLS_Constants.GROUP_AUTHORIZATION_LIST);
		group.setLayout(new GridLayout(1, false));
		// grid data
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.verticalIndent = 10;
		group.setLayoutData(gridData);		
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		// table viewer
		authoViewer = createTableViewr(group);
		// create grid column
		LinkedHashMap<String,ColumnHeaderInfo> columnHeaderMap = createAuthoColumnHeaderInfo();
		setGridHeader(authoViewer, columnHeaderMap);
		// set tab item
		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_AUTHORIZATION);
		
		Grid grid = authoViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite, true);		
	}
	
	/**
	 * 서버리스트를 가져오기위한 SQL을 실행한다. 
	 */
	private void executeServerListAction(){
		// The text "Server list" is more than a label: receive compares it to route the result to
		// the server combo, so both strings must stay identical.
		IBatisSqlAction action = new IBatisSqlAction();
		// set action text
		action.setText("Server list");
		// set connection
		action.setConnectionKey(model.getConnectionKey());
		// set sqlMapSession
		action.setSqlMapSession(getSqlMapSession());
		// set target
		action.setTarget(this);
		// set sql id
		action.setSqlId(getServerListSqlId());
		// async exec mode
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * 롤 리스트를 가져오기위한 SQL을 실행한다. 
	 */
	private void executeRoleListAction(){
		// Same setup as the server query; the text "Role list" is what receive matches to fill the
		// name combo.
		IBatisSqlAction action = new IBatisSqlAction();
		// set action text
		action.setText("Role list");
		// set connection
		action.setConnectionKey(model.getConnectionKey());
		// set sqlMapSession
		action.setSqlMapSession(getSqlMapSession());
		// set target
		action.setTarget(this);
		// set sql id
		action.setSqlId(getRoleListSqlId());
		// async exec mode
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);		
	}
	
	/**
	 * 서버리스트를 가져오기위한 sql id를 구한다.
	 * @return SQL Id
	 */
	private String getServerListSqlId(){
		// Picks the mapped statement id by database kind; only kind 1 has an id here, and every
		// other kind returns null.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		switch (connInfo.getKindOfDB()) {
		case 1: // DB2 LUW
			sqlId="catalog.common.grantRevoke.db2.luw.getServerList";
			break;
		default:
			break;
		}
		
		return sqlId;
	}
	
	/**
	 * Role 리스트를 가져오기 위한 sql id를 구한다.
	 * @return SQL Id
	 */
	private String getRoleListSqlId(){
		// Kind 1 gets the role statement id, kinds 2 to 4 get an empty string, and any other kind
		// returns null.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		switch (connInfo.getKindOfDB()) {
		case 1: // DB2 LUW
			sqlId="catalog.common.grantRevoke.db2.luw.getRoleList";
			break;
		case 2:
			sqlId="";
			break;
		case 3:
			sqlId="";
			break;
		case 4:
			sqlId="";
			break;
		default:
			break;
		}
		
		return sqlId;
	}	

	/**
	 * Grant 문장을 실행한다.
	 */
	private void executeGrantStmt() {
		// A grant needs at least one server and at least one authorization row; otherwise the user
		// is told to check the lists.
		Grid serverGrid = serverViewer.getGrid();
		Grid authoGrid = authoViewer.getGrid();
		if(serverGrid.getItemCount()>0 && authoGrid.getItemCount()>0){
			// Clearing first keeps repeated Grant presses from piling up earlier entries; with
			// rows SRV1, SRV2 and PUBLIC, ROLE R1, the model ends with two servers and two
			// authorizations.
			model.clearLists();
			GridItem[] gridItems = serverGrid.getItems();
			for (int i = 0; i < gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				model.addServerList(gridItem.getText());
			}
			gridItems = authoGrid.getItems();
			for (int i = 0; i < gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				model.addAuthorizationList(gridItem.getText());
			}			
			// Grant statement를 만들어 실행한다.
			String sql = model.makeGrantStatement();
			action.setSqls(sql);
			action.setConnectionKey(model.getConnectionKey());
			
			try {
				// 백그라운드에서 수행되도록 한다.
				ThreadDispatcher.async(action, "Grant");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_CHECK_THE_LIST);
			// The server tab is checked first, so when both lists are empty the user is sent to
			// the server tab.
			if(serverGrid.getItemCount()==0){
				tabFolder.setSelection(0);
			}else if(authoGrid.getItemCount()==0){
				tabFolder.setSelection(1);
			}
		}
	}	
	
	/**
	 * SqlMapSession를 구한다.
	 * @return SqlMapSession
	 */
	private SqlMapSession getSqlMapSession() {
		// Kinds 1 and 2 are handled as DB2 connections and kind 3 as an Oracle connection; the
		// cast fails if the stored ConnectionInfo is of another class.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		ConnectionInfo temp = null;
		SqlMapSession sqlMapSession = null;
		try {
			switch (connInfo.getKindOfDB()) {
			case 1:
			case 2: 
				temp = (ConnectionInfoDB2) connInfo;
				break;
			case 3:
				temp = (ConnectionInfoORACLE) connInfo;	// Oracle
				break;
			default:
				break;
			}
			
			// get sql map session
			sqlMapSession = temp.getCatalogSqlMapSession(temp.getCatalogConnection());
		} catch (Exception e) { 
			// exception 처리
			e.printStackTrace();
		}
		
		return sqlMapSession;
	}

	/**
	 * 탭 아이템을 생성한다. 
	 * @param folder
	 * @return
	 */
	private CTabItem createTabItem(CTabFolder folder) {
		// Every tab created here disposes its content control when the tab itself is disposed, so
		// closing the folder also frees the composites.
		CTabItem tabItem = new CTabItem(folder, SWT.NONE);
		
		tabItem.addDisposeListener(new DisposeListener(){

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// item 삭제
				if(e.getSource() instanceof CTabItem){
					// getControl must already be set when the tab is disposed; both create methods
					// set it right after building their composite.
					CTabItem tabItem =  (CTabItem)e.getSource();
					tabItem.getControl().dispose();
				}
			}
			
		});
		
		return tabItem;
	}
	
	/**
	 * Viewer 와 Grid를 생성한다.
	 */
	private GridTableViewer createTableViewr(Composite parent){
		// SWT.MULTI allows several rows to be selected, which lets the delete buttons remove more
		// than one row at once.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI| SWT.V_SCROLL | SWT.H_SCROLL);
		// add viewer
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		// 컨텐츠 프로바이더 설정
		viewer.setContentProvider(new ViewerContentProvider());
		// 레이블 프로바이더 설정
		viewer.setLabelProvider( new DSGridTableLabelProvider(viewer.getGrid()));
		
		// grid
		Grid grid = viewer.getGrid();
		// 셀 선택 enable viewer.setCellSelectionEnable false 이면 Table과 동일하게 row가 선택됨.
		grid.setCellSelectionEnabled(true);
		// 라인 visible flag를 설정한다.
		grid.setLinesVisible(true);
		// header visible flag를 설정한다.
		grid.setHeaderVisible(true);
		// row visible flag를 설정한다.
		grid.setRowHeaderVisible(true);
		// grid data
		grid.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

		// apply color
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");

		return viewer;
	}
	
	/**
	 * Server grid header column information를 구한다.
	 * @return ColumnHeaderInfo
	 */
	private LinkedHashMap<String,ColumnHeaderInfo> createServerColumnHeaderInfo() {
		// column header list
		LinkedHashMap<String,ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String,ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		// create column header
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_SERVER_NAME, SWT.LEFT, null, null, null, "Server name", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		return columnHeaderMap;
	}
	
	/**
	 * Authorization grid header column information를 구한다.
	 * @return ColumnHeaderInfo
	 */
	private LinkedHashMap<String,ColumnHeaderInfo> createAuthoColumnHeaderInfo() {
		// column header list
		LinkedHashMap<String,ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String,ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		// create column header
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_AUTHORIZATION, SWT.LEFT, null, null, null, "Authorization", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		return columnHeaderMap;
	}	

	/**
	 * Viewer grid에 컬럼을 설정한다.
	 */
	private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String,ColumnHeaderInfo> colInfo) {
		// grid
		Grid grid = viewer.getGrid();
		// Grid column 삭제
		if( grid.getColumns().length>0 ){
			int cnt = grid.getColumnCount();
	        for(int i=0; i<cnt;i++){
	            grid.getColumns()[0].dispose();
	        }
		}
		// Create column
		if(colInfo == null ) return;
		Iterator<String> iter = colInfo.keySet().iterator();
		while(iter.hasNext()) {
			String key = iter.next();
			ColumnHeaderInfo headerInfo = colInfo.get(key);

			GridColumn column = null;
			int align = headerInfo.getAlign();
			// A header whose SQL column name is exactly "Check" gets a checkbox column; every
			// other column uses plain alignment.
			if(headerInfo.getSqlColName().equals("Check")){
				// columnn check 
				column = new GridColumn(grid, align | SWT.CHECK);
			} else {
				column = new GridColumn(grid, align); 
			}
			// create column
			createColumn(column, headerInfo, null);
		}
	}
	
	/**
	 * 컬럼헤더를 생성한다.
	 * @param gridColumn GridColumn
	 * @param headerInfo ColumnHeaderInfo
	 * @param background Color
	 */
	private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background) {
		// header name
		gridColumn.setText(headerInfo.getName().trim());
		// moveable
		gridColumn.setMoveable(true);
		// column model
		DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
		columnModel.setFormat(headerInfo.getFormat());
		// background color
		if (background != null) {
			columnModel.setBackground(background);
		}
		// suffix
		if (headerInfo.getSuffix() != null) {
			columnModel.setSuffix(headerInfo.getSuffix());
		}
		// prefix
		if (headerInfo.getPrefix() != null) {
			columnModel.setPrefix(headerInfo.getPrefix());
		}

		gridColumn.setData(columnModel);
		// set visible
		gridColumn.setVisible(headerInfo.getisColVisible());
	}	
	
	/**
	 * Sets grant dialog action.
	 * @param action GrantActionLUW
	 */
	public void setAction(GrantActionLUW action) {
		// Must be called before Grant is pressed, since executeGrantStmt uses the action without
		// checking for null.
		this.action = action;
	}

	/**
	 * Sets model 
	 * @param model GrantServerModel
	 */
	public void setModel(GrantServerModel model) {
		// Must be called before open, because building the dialog area reads the connection key
		// and the server list from the model.
		this.model = model;
	}	
	
	/*
	 * Sql 실행 결과를 처리한다. (non-Javadoc)
	 * @see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#receive(org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction, java.lang.Object)
	 */
	public void receive(ISqlAction action, Object object) {
		// Null results are ignored, and so is any object that is not a SqlResult.
		if( object == null ) return;
		if (object instanceof SqlResult) {
			final SqlResult result = (SqlResult) object;
			if( result.getException() != null ){
				// sql exception
				Display.getDefault().asyncExec(new Runnable(){
					public void run(){
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
					}
				});
			} else if((result.getRows() != null) && (result.getRows().size() > 0)){
				// Non-empty rows go straight to the matching combo within this call; results from
				// an action with any other text are dropped.
				if(action.getText().equals("Server list")){
					setServerComboData(result);
				}else if(action.getText().equals("Role list")){
					setAuthoComboData(result);
				}
			} else {
				// A query with no rows or null rows gets a list-specific notice, again queued on
				// the default display.
				if(action.getText().equals("Server list")){
					Display.getDefault().asyncExec(new Runnable(){
						public void run(){
							MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_SERVER_DATA_NOT_FOUND);
						}
					});
				}else if(action.getText().equals("Role list")){
					Display.getDefault().asyncExec(new Runnable(){
						public void run(){
							MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ROLE_DATA_NOT_FOUND);
						}
					});					
				}
			}
		}			
	}
	
	/**
	 * Server Combo에 Grant Server 목록을 설정한다.
	 * @param result 서버 리스트 sql 실행 결과
	 */
	private void setServerComboData(SqlResult result){
		// The result can arrive after the dialog has closed, so a disposed combo is left alone
		// rather than filled.
		if( serverListCombo.isDisposed() == false){
			String temp = null;
			Iterator<List<Object>> iter = result.getRows().iterator();
			while(iter.hasNext()){
				// Only the first column of each row is used; it is cast to String and trimmed, so
				// a null or non-String value throws here.
				temp = (String)iter.next().get(0);
				serverListCombo.add(temp.trim());
			}
		}
	}
	
	/**
	 * Authorization Combo에 Role 목록을 설정한다. 
	 * @param result 권한 리스트 sql 실행 결과
	 */
	private void setAuthoComboData(SqlResult result){
		// Same disposal guard as for servers; role names are appended to any items already in the
		// combo.
		if( authoListCombo.isDisposed() == false){
			String temp = null;
			Iterator<List<Object>> iter = result.getRows().iterator();
			while(iter.hasNext()){
				temp = (String)iter.next().get(0);
				authoListCombo.add(temp.trim());
			}
		}
	}

	/*
	 * 버튼 클릭시 이벤트를 처리한다. (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Button events are routed by identity against the four list buttons; any other button
		// does nothing.
		if(e.getSource() instanceof Button){
			Button btn = (Button)e.getSource();
			if(btn.equals(addServerBtn)){
				// 서버리스트 추가 
				addServerList();
			} else if(btn.equals(delServerBtn)){
				// 서버리스트 삭제
				deleteServerList();
			} else if(btn.equals(addAuthoBtn)){
				// 권한리스트 추가 
				addAuthorizationList();
			} else if(btn.equals(delAuthoBtn)){
				// 권한리스트 삭제 
				deleteAuthoList();
			}
		} else if(e.getSource() instanceof Combo){
			Combo combo = (Combo)e.getSource();
			// Mirrors the focus listener: PUBLIC hides the name area; USER, GROUP and ROLE clear
			// and show it, and ROLE also queues the role query.
			if(combo.equals(authoTypeCombo)){
				String authoType = authoTypeCombo.getText();
				if(authoType.equals(AUTHO_KEYWORD[0])){
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				} else {
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);						
					if(authoType.equals(AUTHO_KEYWORD[3])){
						// 롤을 가져오기 위한 sql 실행
						executeRoleListAction();
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	
	/**
	 * 선택한 서버를 서버 리스트 그리드에 추가한다.
	 */
	private void addServerList(){
		// Input is trimmed and uppercased before the duplicate check, so " srv1 " and "SRV1" count
		// as the same server; blank input is ignored without a message.
		String server = serverListCombo.getText().trim().toUpperCase();
		if(server.length()>0){
			// 이미 리스트에 있는 문자열인지 검색
			Grid grid = serverViewer.getGrid();
			GridItem[] gridItems = grid.getItems();
			boolean isAdded = false;
			
			for (int i = 0; i < gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				String addedServer = gridItem.getText();
				// Duplicates are found by exact string comparison with each row's text, which is
				// itself stored uppercased.
				if(server.equals(addedServer)){
					isAdded = true;
					break;
				}
			}
			
			// 이미 리스트에 있는 내용인지 체크후 추가한다.
			if(isAdded == false){
				// Appends the string as a new row through the viewer; it is not written to the
				// model until Grant is pressed.
				serverViewer.add(server);
			} else {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
			}
		}
	}
	
	/**
	 * 선택한 서버를 서버 리스트 그리드에서 삭제한다.
	 */
	private void deleteServerList(){
		// Removes every selected row; nothing happens when no row is selected.
		Grid grid = serverViewer.getGrid();
		if(grid.getSelectionCount()>0){
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}		
	}
	
	/**
	 * 선택한 권한을 권한 리스트 그리드에 추가한다.
	 */
	private void addAuthorizationList(){
		String autho = null;
		StringBuffer sb = null;
		// PUBLIC is stored as the bare keyword, while other types become "TYPE NAME" with the name
		// uppercased, for example USER with "dbuser1" gives "USER DBUSER1".
		String authoType = authoTypeCombo.getText();
		// 권한명의 기입 여부 확인
		if(authoType.equals(AUTHO_KEYWORD[0])){
			// 권한명이 입력되지 않아도 통과
			autho = authoType;
		} else {
			if(authoListCombo.getText().length() > 0){
				sb = new StringBuffer();
				sb.append(authoTypeCombo.getText()).append(" ").append(authoListCombo.getText().toUpperCase());
				autho = sb.toString();
			}else{
				// A non-PUBLIC type without a name shows a prompt and adds nothing.
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_INPUT_THE_AUTHORIZATION_NAME_ITEM);
				return;
			}
		}
		
		// 이미 리스트에 있는 문자열인지 검색
		Grid grid = authoViewer.getGrid();
		GridItem[] gridItems = grid.getItems();
		boolean isAdded = false;
		
		for (int i = 0; i < gridItems.length; i++) {
			GridItem gridItem = gridItems[i];
			String addedAutho = gridItem.getText();
			// Compares the full combined string, so "USER X" and "GROUP X" are separate entries.
			if(autho.equals(addedAutho)){
				isAdded = true;
				break;
			}
		}
		
		// 이미 리스트에 있는 내용인지 체크후 추가한다.
		if(isAdded == false){
			// Appends the combined string as a row; executeGrantStmt later reads these strings
			// back in grid order.
			authoViewer.add(autho);
		} else {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
		}
	}
	
	/**
	 * 선택한 권한을 권한 리스트 그리드에서 삭제한다.
	 */
	private void deleteAuthoList(){
		// Same as the server delete: removes the selected rows and does nothing when no row is
		// selected.
		Grid grid = authoViewer.getGrid();
		if(grid.getSelectionCount()>0){
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}		
	}
	
	/**
	 * 그리드 내용 제공 Provider
	 */
	public class ViewerContentProvider implements IStructuredContentProvider, IPropertyChangeListener {
		/**
		 * Set from the first viewer seen in inputChanged and cleared on dispose.
		 */
		private StructuredViewer viewer;

		/*(non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if(viewer == null) {
				viewer = (StructuredViewer)v;
			}
		}
		
		/*(non-Javadoc) 
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			viewer = null;
		}
		
		/*(non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object parent) {
			// Starts from an empty array, so any input that is neither an ISqlResult nor a List
			// shows no rows.
			Object[] rowsAL = new Object[0];
			List rows = null;
			if(parent instanceof ISqlResult) {
				rows = ((ISqlResult)parent).getRows(); 
			} else if (parent instanceof List) {
				// The List branch casts to ArrayList, so a List of another class would throw
				// ClassCastException here.
				rows = (ArrayList)parent;
			}
			
			if(rows != null){
				// toArray gives the viewer one element per row, in the order the list holds them.
				rowsAL = rows.toArray();
			}

			return rowsAL;
		}
		
		/*(non-Javadoc)
		 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent event) {
		}
	}
}
