/*
 * Builds a three-tab modal dialog in which the user puts together a GRANT for tables, views or
 * nicknames. The three tabs hold a list of schema-qualified objects, a list of privileges and a
 * list of grantees, each in its own grid. Schema, object and role names for the combos come from
 * catalog queries, sent as IBatisSqlAction runs on the workbench display. The results come back
 * through receive, which fills the matching combo; once the schema list arrives, it also requests
 * the object list for the kind named by the model's from-id. Pressing the grant button copies all
 * three grids into the shared model, has the model compose the statement and hands that text to
 * the GrantActionLUW for asynchronous execution. setModel must be called before the dialog opens,
 * because shell setup and widget creation read the model, and setAction must be called before the
 * grant button is pressed.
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
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantTableViewNicknameModel;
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
 * Serves as the selection listener for every button and combo that registers this, with
 * widgetSelected dispatching on the event source. It is also the ISqlActionTarget that receives
 * the results of every catalog query it sends.
 */
public class GrantTableViewNicknameDialog extends Dialog implements ISqlActionTarget, SelectionListener {

	/**
	 * Shared with the caller: it supplies the from-id ("Table", "View" or "Nickname"), the
	 * connection key and the current schema, and it collects the lists the GRANT text is built
	 * from. configureShell reads it, so it has to be set before the shell is created.
	 */
	private GrantTableViewNicknameModel model = null;

	/**
	 * Holds the three tabs in creation order: 0 objects, 1 privileges, 2 authorization.
	 * executeGrantStmt relies on these indices when it jumps to an empty list.
	 */
	private CTabFolder tabFolder = null;

	/**
	 * Grid for the object rows, with schema and name columns. The rows of the three grids, not the
	 * combos, are what the statement is built from.
	 */
	private GridTableViewer objViewer = null;
	private GridTableViewer privViewer = null;
	private GridTableViewer authoViewer = null;

	/**
	 * Shown only while REFERENCES or UPDATE is selected, because only those two privileges take a
	 * column list in this dialog.
	 */
	private Composite columnAreaComposite = null;
	/**
	 * Holds the grantee-name label and combo; hidden while PUBLIC is the grantee type, because
	 * PUBLIC is added without a name.
	 */
	private Composite authoListComposite = null;

	private Combo schemaListCombo = null;
	private Combo objListCombo = null;
	private Combo stmtListCombo = null;
	private Combo authoTypeCombo = null;
	private Combo authoListCombo = null;

	private Button addObjBtn = null;
	private Button delObjBtn = null;
	private Button colBtn = null;
	private Button addPrivBtn = null;
	private Button delPrivBtn = null;
	private Button addAuthoBtn = null;
	private Button delAuthoBtn = null;
	private Button withGrantOptBtn = null;

	private Text colText = null;

	/**
	 * Set once ALL has been added to the privilege grid. While it is true, addPrivilegesList
	 * refuses any further privilege, and it is cleared only when a selected ALL row is deleted.
	 */
	private boolean isAllPrivAdded = false;

	/**
	 * Runs the composed GRANT. It is supplied by setAction, and executeGrantStmt only gives it the
	 * SQL text and the connection key before dispatching it.
	 */
	private GrantActionLUW action = null;

	private PluginInstance pluginInstance = PluginInstance.getInstance();

	/**
	 * Positions matter. Index 0 (ALL) gets exclusive handling, indices 1, 4 and 6 (ALTER, INDEX,
	 * REFERENCES) are left out for views, and indices 6 and 8 (REFERENCES, UPDATE) enable the
	 * column list.
	 */
	private final static String[] PRIV_KEYWORD = { "ALL", "ALTER", "CONTROL", "DELETE", "INDEX", "INSERT", "REFERENCES", "SELECT", "UPDATE" };
	/**
	 * Index 0 (PUBLIC) is added without a name, and index 3 (ROLE) triggers a role-list query to
	 * fill the name combo.
	 */
	private final static String[] AUTHO_KEYWORD = { "PUBLIC", "USER", "GROUP", "ROLE" };


	/**
	 * Create the dialog.
	 *
	 * @param parentShell
	 */
	public GrantTableViewNicknameDialog(Shell parentShell) {
		super(parentShell);
		// Primary-modal blocks the parent shell while the dialog is open; MAX and RESIZE let the
		// user enlarge the grids.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}


	/**
	 * コマンドシェルアクション追加オーバライド
	 *   ①ダイアログタイトルセット
	 *   ②初期ダイアログサイズセット
	 *   ③初期ダイアログ位置セット
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		// ①ダイアログにタイトルセット
		super.configureShell(newShell);
		// The title follows the model's from-id, so opening the dialog before setModel fails at
		// this point.
		newShell.setText("Grant " + model.getFromId());

		// ②初期ダイアログサイズセット
		Point initSize = new Point(700, 650);
		newShell.setSize(initSize);
		// Using the initial size as the minimum keeps the rows of combos and buttons from being
		// squeezed below their laid-out width.
		newShell.setMinimumSize(initSize);

		// ③初期ダイアログ位置セット（親シェルの中央）
		if (newShell.getParent() != null) {
			Point parentPoint = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();

			// Centres the dialog on the parent. With the parent at (100, 50) and sized 1300 x
			// 1050, x = 100 + (650 - 350) = 400 and y = 50 + (525 - 325) = 250. A parent smaller
			// than 700 x 650 places the dialog left of or above the parent's origin.
			int newLocationX = parentPoint.x + ((parentSize.x / 2) - (initSize.x / 2));
			int newLocationY = parentPoint.y + ((parentSize.y / 2) - (initSize.y / 2));

			newShell.setLocation(newLocationX, newLocationY);
		}


		//	標準フォント指定
		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}


	/**
	 * Create contents of the dialog.
	 *
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// A single column with no spacing lets the tab folder take all of the dialog area.
		org.eclipse.swt.layout.GridLayout gridLayout = new org.eclipse.swt.layout.GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		container.setLayout(gridLayout);
		GridData containerLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(containerLayoutData);

		//GRANT先オブジェクトリスト管理
		tabFolder = new CTabFolder(container, SWT.NONE);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		GridData tabFolderLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabFolderLayoutData.horizontalSpan = 3;
		tabFolder.setLayoutData(tabFolderLayoutData);
		tabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);

		// The tabs are added in this order, which fixes the indices used by executeGrantStmt. Each
		// builder reads the model, so the model must already be set.
		createObjectListArea();
		createPrivilegesArea();
		createAuthorizationArea();

		//	テーマカラー適用
		ResourceFactory.applyThemeCompositeColor(parent, true);

		return container;
	}


	/**
	 * Create contents of the button bar.
	 *
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;
		// OK is relabelled as the grant button and made the default button; its press is routed
		// through buttonPressed.
		button = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_GRANT, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		button = createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");

		//	テーマカラー適用
		ResourceFactory.applyThemeCompositeColor(parent, true);
	}


	/**
	 * ボタン押下処理
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		//	実行ボタン
		if (buttonId == IDialogConstants.OK_ID) {
			// The grant button does not call super, so the dialog stays open after a GRANT and the
			// lists can be edited and run again. Only the close button ends the dialog.
			executeGrantStmt();
		//	閉じるボタン
		} else if (buttonId == IDialogConstants.CANCEL_ID){
			super.buttonPressed(buttonId);
		}
	}


	/**
	 * GRANT先オブジェクトリスト画面項目作成
	 */
	private void createObjectListArea() {
		//タブ作成
		CTabItem tabItem = createTabItem(tabFolder);

		//親コンポジット
		Composite tabParent = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		tabParent.setLayout(gridLayout);
		GridData parentLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabParent.setLayoutData(parentLayoutData);

		//addリスト
		Group addListGrp = new Group(tabParent, SWT.NONE);
		// The group caption and the object label both show the from-id, so one layout serves
		// tables, views and nicknames.
		addListGrp.setText(model.getFromId());
		addListGrp.setLayout(new GridLayout(3, false));
		GridData groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		addListGrp.setLayoutData(groupLayoutData);
		ResourceFactory.applyFont(addListGrp, "BASE_TEXT_FONT");

		Composite objListComp = new Composite(addListGrp, SWT.NONE);
		gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		objListComp.setLayout(gridLayout);
		objListComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Label schemaLbl = new Label(objListComp, SWT.NONE);
		schemaLbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		schemaLbl.setText(NLS_Constants.LABEL_SCHEMA);
		ResourceFactory.applyFont(schemaLbl, "BASE_TEXT_FONT");

		schemaListCombo = new Combo(objListComp, SWT.NONE);
		GridData comboGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		comboGridData.widthHint = 150;
		comboGridData.horizontalIndent = 5;
		schemaListCombo.setLayoutData(comboGridData);
		// The schema query is queued before the listeners are attached. Its result arrives later
		// through receive, which fills this combo and then may ask for the object list.
		executeSchemaListAction();
		schemaListCombo.addSelectionListener(this);
		schemaListCombo.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
				// Typed names are upper-cased before the comparison, so typing "hr" after choosing
				// "HR" sends no new query. A different name clears the object combo and requests
				// that schema's list.
				String schema = schemaListCombo.getText().toUpperCase();
				if (!schema.equalsIgnoreCase(model.getCurrentSchema())) {
					schemaListCombo.setText(schema);
					model.setCurrentSchema(schema);
					objListCombo.removeAll();
					objListCombo.setText("");
					// Only these three from-ids start a query; any other from-id leaves the object
					// combo empty.
					if (model.getFromId().equals("Table")) {
						executeTableListAction();
					} else if (model.getFromId().equals("View")) {
						executeViewListAction();
					} else if (model.getFromId().equals("Nickname")) {
						executeNicknameListAction();
					}
					// Focus moves to the object combo, ready for the list just requested.
					objListCombo.setFocus();
				}
			}
			@Override
			public void focusGained(FocusEvent event) {
			}
		});
		ResourceFactory.applyFont(schemaListCombo, "BASE_TEXT_FONT");

		Label objLbl = new Label(objListComp, SWT.NONE);
		objLbl.setText(model.getFromId());
		comboGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		comboGridData.horizontalIndent = 10;
		objLbl.setLayoutData(comboGridData);
		ResourceFactory.applyFont(objLbl, "BASE_TEXT_FONT");

		objListCombo = new Combo(objListComp, SWT.NONE);
		comboGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		comboGridData.widthHint = 150;
		comboGridData.horizontalIndent = 5;
		objListCombo.setLayoutData(comboGridData);
		ResourceFactory.applyFont(objListCombo, "BASE_TEXT_FONT");

		addObjBtn = new Button(addListGrp, SWT.PUSH);
		addObjBtn.setText(NLS_Constants.BUTTON_ADD);
		comboGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		comboGridData.horizontalIndent = 10;
		addObjBtn.setLayoutData(comboGridData);
		addObjBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addObjBtn, "BASE_TEXT_FONT");

		delObjBtn = new Button(addListGrp, SWT.PUSH);
		delObjBtn.setText(NLS_Constants.LABEL_DELETE);
		comboGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		delObjBtn.setLayoutData(comboGridData);
		delObjBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delObjBtn, "BASE_TEXT_FONT");

		//オブジェクトリスト
		Group objListGrp = new Group(tabParent, SWT.NONE);
		objListGrp.setText(NLS_Constants.GROUP_OBJECT_LIST);
		objListGrp.setLayout(new GridLayout(1, false));
		groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupLayoutData.verticalIndent = 10;
		objListGrp.setLayoutData(groupLayoutData);
		ResourceFactory.applyFont(objListGrp, "BASE_TEXT_FONT");

		objViewer = createTableViewr(objListGrp);
		//テーブルヘッダー
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createObjectColumnHeaderInfo();
		setGridHeader(objViewer, columnHeaderMap);

		tabItem.setControl(tabParent);
		tabItem.setText(model.getFromId());

		// The viewer input is the model's schema/name list, so any rows the model already holds
		// appear when the dialog opens; rows added later go straight to the viewer.
		List<Object> schemaNameList = model.getSchemaNameList();
		objViewer.setInput(schemaNameList);

		Grid grid = objViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		//項目数分カラムの幅を均等に表示
		GridUtils.fillTable(grid);

		//	テーマカラー適用
		ResourceFactory.applyThemeCompositeColor(tabParent, true);
	}


	/**
	 * PRIVILEGES画面項目作成
	 */
	private void createPrivilegesArea() {
		//タブ作成
		CTabItem tabItem = createTabItem(tabFolder);

		//親コンポジット
		Composite tabParent = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		tabParent.setLayout(gridLayout);
		GridData parentLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabParent.setLayoutData(parentLayoutData);

		//リスト追加
		Group addListGrp = new Group(tabParent, SWT.NONE);
		addListGrp.setText(NLS_Constants.LABEL_PRIVILEGES);
		addListGrp.setLayout(new GridLayout(4, false));
		GridData groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		addListGrp.setLayoutData(groupLayoutData);
		ResourceFactory.applyFont(addListGrp, "BASE_TEXT_FONT");

		// Read-only, so the text is always one of the PRIV_KEYWORD entries, which the ALL and
		// column checks depend on.
		stmtListCombo = new Combo(addListGrp, SWT.NONE | SWT.READ_ONLY);
		GridData comboGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		stmtListCombo.setLayoutData(comboGridData);
		// For a view the combo holds six entries (ALL, CONTROL, DELETE, INSERT, SELECT, UPDATE);
		// for the other kinds it holds all nine.
		for (int i = 0; i < PRIV_KEYWORD.length; i++) {
			//	ビューの場合はALTER、INDEX、REFERENCESを除外
			if (model.getFromId().equals("View") && (i == 1 || i == 4 || i == 6) ) {
				continue;
			}
			stmtListCombo.add(PRIV_KEYWORD[i]);
		}
		// Index 0 is ALL in both variants, so the starting selection matches the hidden column
		// area and the disabled checkbox set below.
		stmtListCombo.select(0);
		stmtListCombo.addSelectionListener(this);
		ResourceFactory.applyFont(stmtListCombo, "BASE_TEXT_FONT");

		columnAreaComposite = new Composite(addListGrp, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		columnAreaComposite.setLayout(gridLayout);
		columnAreaComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		colBtn = new Button(columnAreaComposite, SWT.CHECK);
		comboGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		comboGridData.horizontalIndent = 20;
		comboGridData.verticalIndent = 3;
		colBtn.setLayoutData(comboGridData);
		colBtn.setText(NLS_Constants.BUTTON_COLUMNS);
		colBtn.addSelectionListener(this);
		// Disabled until REFERENCES or UPDATE is chosen; the text field is enabled only while this
		// box is ticked.
		colBtn.setEnabled(false);
		ResourceFactory.applyFont(colBtn, "BASE_TEXT_FONT");

		colText = new Text(columnAreaComposite, SWT.BORDER);
		comboGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		comboGridData.horizontalIndent = 5;
		comboGridData.verticalIndent = 2;
		comboGridData.widthHint = 300;
		colText.setLayoutData(comboGridData);
		colText.setEnabled(false);
		ResourceFactory.applyFont(colText, "BASE_TEXT_FONT");

		columnAreaComposite.setVisible(false);

		addPrivBtn = new Button(addListGrp, SWT.PUSH);
		addPrivBtn.setText(NLS_Constants.BUTTON_ADD);
		comboGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		comboGridData.horizontalIndent = 10;
		addPrivBtn.setLayoutData(comboGridData);
		addPrivBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addPrivBtn, "BASE_TEXT_FONT");

		delPrivBtn = new Button(addListGrp, SWT.PUSH);
		delPrivBtn.setText(NLS_Constants.LABEL_DELETE);
		comboGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		delPrivBtn.setLayoutData(comboGridData);
		delPrivBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delPrivBtn, "BASE_TEXT_FONT");

		//PRIVILEGESリスト
		Group objListGrp = new Group(tabParent, SWT.NONE);
		objListGrp.setText(NLS_Constants.GROUP_PRIVILEGES_LIST);
		objListGrp.setLayout(new GridLayout(1, false));
		groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupLayoutData.verticalIndent = 10;
		objListGrp.setLayoutData(groupLayoutData);
		ResourceFactory.applyFont(objListGrp, "BASE_TEXT_FONT");

		privViewer = createTableViewr(objListGrp);
		//テーブルヘッダー
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createPrivColumnHeaderInfo();
		setGridHeader(privViewer, columnHeaderMap);

		tabItem.setControl(tabParent);
		tabItem.setText(NLS_Constants.LABEL_PRIVILEGES);

		Grid grid = privViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);

		//	テーマカラー適用
		ResourceFactory.applyThemeCompositeColor(tabParent, true);
	}


	/**
	 * AUTHORIZATION画面項目作成
	 */
	private void createAuthorizationArea() {
		//タブ作成
		CTabItem tabItem = createTabItem(tabFolder);

		//親コンポジット
		Composite tabParent = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		tabParent.setLayout(gridLayout);
		GridData parentLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabParent.setLayoutData(parentLayoutData);

		//リスト追加
		Group addListGrp = new Group(tabParent, SWT.NONE);
		addListGrp.setText(NLS_Constants.LABEL_AUTHORIZATION);
		addListGrp.setLayout(new GridLayout(3, false));
		GridData groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		addListGrp.setLayoutData(groupLayoutData);
		ResourceFactory.applyFont(addListGrp, "BASE_TEXT_FONT");

		Composite authoListComp = new Composite(addListGrp, SWT.NONE);
		gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		authoListComp.setLayout(gridLayout);
		authoListComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Label authoTypeLbl = new Label(authoListComp, SWT.NONE);
		authoTypeLbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		authoTypeLbl.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_TYPE);
		ResourceFactory.applyFont(authoTypeLbl, "BASE_TEXT_FONT");

		// Read-only, so the text always equals one AUTHO_KEYWORD entry, which the checks against
		// indices 0 and 3 depend on.
		authoTypeCombo = new Combo(authoListComp, SWT.READ_ONLY);
		GridData comboGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		comboGridData.horizontalIndent = 5;
		authoTypeCombo.setLayoutData(comboGridData);
		for (int i = 0; i < AUTHO_KEYWORD.length; i++) {
			authoTypeCombo.add(AUTHO_KEYWORD[i]);
		}
		// Starts on PUBLIC, so the name area below starts hidden and disabled.
		authoTypeCombo.select(0);
		authoTypeCombo.addSelectionListener(this);
		authoTypeCombo.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
				// Repeats the selection handling when focus leaves the combo. PUBLIC hides the
				// name area; any other type clears the name combo and shows it, and ROLE also
				// queries the role list. Leaving the combo while USER or GROUP is selected
				// therefore empties the list of names.
				String authoType = authoTypeCombo.getText();
				if (authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				} else {
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					if (authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction();
					}
				}
			}
			@Override
			public void focusGained(FocusEvent event) {
			}
		});
		ResourceFactory.applyFont(authoTypeCombo, "BASE_TEXT_FONT");

		authoListComposite = new Composite(authoListComp, SWT.NONE);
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

		Label autholLbl = new Label(authoListComposite, SWT.NONE);
		autholLbl.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_NAME);
		comboGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		comboGridData.horizontalIndent = 10;
		autholLbl.setLayoutData(comboGridData);
		ResourceFactory.applyFont(autholLbl, "BASE_TEXT_FONT");

		authoListCombo = new Combo(authoListComposite, SWT.NONE);
		comboGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		comboGridData.widthHint = 150;
		comboGridData.horizontalIndent = 5;
		authoListCombo.setLayoutData(comboGridData);
		ResourceFactory.applyFont(authoListCombo, "BASE_TEXT_FONT");
		authoListCombo.setEnabled(false);

		// Hidden at start because the type combo starts on PUBLIC.
		authoListComposite.setVisible(false);

		addAuthoBtn = new Button(addListGrp, SWT.PUSH);
		addAuthoBtn.setText(NLS_Constants.BUTTON_ADD);
		comboGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		comboGridData.horizontalIndent = 10;
		addAuthoBtn.setLayoutData(comboGridData);
		addAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addAuthoBtn, "BASE_TEXT_FONT");

		delAuthoBtn = new Button(addListGrp, SWT.PUSH);
		delAuthoBtn.setText(NLS_Constants.LABEL_DELETE);
		comboGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		delAuthoBtn.setLayoutData(comboGridData);
		delAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delAuthoBtn, "BASE_TEXT_FONT");

		//AUTHORIZATIONリスト
		Group authoListGrp = new Group(tabParent, SWT.NONE);
		authoListGrp.setText(NLS_Constants.GROUP_AUTHORIZATION_LIST);
		authoListGrp.setLayout(new GridLayout(1, false));
		groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupLayoutData.verticalIndent = 10;
		authoListGrp.setLayoutData(groupLayoutData);
		ResourceFactory.applyFont(authoListGrp, "BASE_TEXT_FONT");

		authoViewer = createTableViewr(authoListGrp);
		//テーブルヘッダー
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createAuthoColumnHeaderInfo();
		setGridHeader(authoViewer, columnHeaderMap);

		// The with-grant-option checkbox sits below the grantee grid; executeGrantStmt reads it
		// only when the grant is run.
		Composite withGrantOptComp = new Composite(authoListGrp, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		withGrantOptComp.setLayout(gridLayout);
		withGrantOptComp.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		withGrantOptBtn = new Button(withGrantOptComp, SWT.CHECK);
		withGrantOptBtn.setText(NLS_Constants.BUTTON_WITH_GRANT_OPTION);
		comboGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		comboGridData.horizontalIndent = 10;
		withGrantOptBtn.setLayoutData(comboGridData);
		ResourceFactory.applyFont(withGrantOptBtn, "BASE_TEXT_FONT");

		tabItem.setControl(tabParent);
		tabItem.setText(NLS_Constants.LABEL_AUTHORIZATION);

		Grid grid = authoViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);

		//	テーマカラー適用
		ResourceFactory.applyThemeCompositeColor(tabParent, true);
	}


	/**
	 * スキーマ一覧を取得するIBatisSqlAction
	 */
	private void executeSchemaListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		// The action text doubles as the tag that receive compares to tell results apart, so it
		// must stay equal to the string tested there.
		action.setText("Schema list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setTarget(this);
		action.setSqlId(getSchemaListSqlId());
		// Queued with the workbench display's asyncExec, so the query starts after the current
		// event has been handled rather than inside this call.
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}


	/**
	 * テーブル一覧を取得するIBatisSqlAction
	 */
	private void executeTableListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Table list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		// Passes the combo's schema as the "__SCHEMA__" parameter, or no parameter map when the
		// combo is empty or disposed.
		action.setParameterMap(getSchemaParameter());
		action.setTarget(this);
		action.setSqlId(getTableListSqlId());
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}


	/**
	 * ビュー一覧を取得するIBatisSqlAction
	 */
	private void executeViewListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		// Tagged "View list" for receive; the schema parameter limits the query to the chosen
		// schema.
		action.setText("View list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setParameterMap(getSchemaParameter());
		action.setTarget(this);
		action.setSqlId(getViewListSqlId());
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}


	/**
	 * ニックネーム一覧を取得するIBatisSqlAction
	 */
	private void executeNicknameListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		// Tagged "Nickname list" for receive; it uses the same schema parameter as the table and
		// view queries.
		action.setText("Nickname list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setParameterMap(getSchemaParameter());
		action.setTarget(this);
		action.setSqlId(getNicknameListSqlId());
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}


	/**
	 * ロール一覧を取得するIBatisSqlAction
	 */
	private void executeRoleListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		// Sent without a parameter map, so the role query is not tied to the chosen schema.
		action.setText("Role list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setTarget(this);
		action.setSqlId(getRoleListSqlId());
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}


	/**
	 * スキーマ取得用のSQLIDセット
	 * @return
	 */
	private String getSchemaListSqlId() {
    	// The connection's kind code picks the mapped statement. Kinds 1 and 2 share one ID, and
    	// any kind not listed yields null.
    	ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;

		switch (connInfo.getKindOfDB()) {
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
	 * テーブル取得用のSQLIDセット
	 * @return
	 */
	private String getTableListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;

		// Same kind mapping as the schema query, but kinds 1 and 2 use a common table-list ID
		// rather than the one used for schemas.
		switch (connInfo.getKindOfDB()) {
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
	 * ビュー取得用のSQLIDセット
	 * @return
	 */
	private String getViewListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;

		// Only kind 1 has a view-list ID; every other kind gives the action a null ID.
		switch (connInfo.getKindOfDB()) {
		case 1:
			sqlId = "catalog.common.grantRevoke.db2.luw.getViewList";
			break;
		default:
			break;
		}
		return sqlId;
	}


	/**
	 * ニックネーム取得用のSQLIDセット
	 * @return
	 */
	private String getNicknameListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;

		// As with views, only kind 1 maps to a nickname query.
		switch (connInfo.getKindOfDB()) {
		case 1:
			sqlId = "catalog.common.grantRevoke.db2.luw.getNicknameList";
			break;
		default:
			break;
		}
		return sqlId;
	}


	/**
	 * ロール取得用のSQLIDセット
	 * @return
	 */
	private String getRoleListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;

		// Only kind 1 maps to a named role query.
		switch (connInfo.getKindOfDB()) {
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
	 * スキーマの値をMAPにセットして返す
	 * @return
	 */
	private HashMap<String, Object> getSchemaParameter() {
		// A disposed combo also yields null, since its text can no longer be read.
		HashMap<String, Object> paramMap = null;
		if (!schemaListCombo.isDisposed()) {
			String schema = schemaListCombo.getText();
			//	スキーマが空白の場合はパラメータなし（null）を返す
			if ((schema != null) && (schema.length() > 0)) {
				paramMap = new HashMap<String, Object>();
				paramMap.put("__SCHEMA__", schema);
			}
		}
		return paramMap;
	}


	/**
	 * Grantの実行
	 */
	private void executeGrantStmt() {
		Grid objGrid = objViewer.getGrid();
		Grid privGrid = privViewer.getGrid();
		Grid authoGrid = authoViewer.getGrid();

		// A GRANT needs at least one object, one privilege and one grantee. The check reads the
		// grids directly, not the model.
		if (objGrid.getItemCount() > 0 && privGrid.getItemCount() > 0 && authoGrid.getItemCount() > 0) {

			//一覧取得	※再実行時は既存情報をクリア
			model.clearLists();

			//GRANTオブジェクト一覧取得
			GridItem[] gridItems = objGrid.getItems();
			// Columns are found by header text, so the schema and name values are read correctly
			// even after the user moves columns. Rows are copied in grid order into lists just
			// cleared, so a second grant does not repeat the previous lists.
			int schemaIndex = GridUtils.getColumnIndex(objGrid, NLS_Constants.LABEL_SCHEMA);
			int nameIndex = GridUtils.getColumnIndex(objGrid, NLS_Constants.LABEL_NAME);

			for (int i = 0; i < gridItems.length; i++) {
				GridItem gridItem =  gridItems[i];
				String schema = gridItem.getText(schemaIndex);
				String name = gridItem.getText(nameIndex);
				model.addSchemaNameList(schema, name);
			}
			//PRIV一覧取得
			gridItems = privGrid.getItems();
			for (int i = 0; i < gridItems.length; i++) {
				GridItem gridItem =  gridItems[i];
				// getText() reads the first column, which holds the whole privilege string, for
				// example "UPDATE (C1, C2)".
				model.addPrivilegeList(gridItem.getText());
			}
			//	AUTHORIZATION一覧取得
			gridItems = authoGrid.getItems();
			for (int i = 0; i < gridItems.length; i++) {
				GridItem gridItem =  gridItems[i];
				model.addAuthorizationList(gridItem.getText());
			}

			//GRANTステートメント生成
			model.setWithGrantOpt(withGrantOptBtn.getSelection());
			// makeGrantStatement composes the SQL from the model lists just filled; that text is
			// what the action runs.
			String sql = model.makeGrantStatement();

			//	DB操作開始
			action.setSqls(sql);
			action.setConnectionKey(model.getConnectionKey());
			try {
				ThreadDispatcher.async(action, "Grant");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			//	リストのどれかに要素が存在していない場合はメッセージ表示
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_CHECK_THE_LIST);
			// Switches to the first empty list in tab order. For example, with objects present but
			// no privileges, tab 1 is shown.
			if (objGrid.getItemCount() == 0) {
				tabFolder.setSelection(0);
			} else if (privGrid.getItemCount() == 0) {
				tabFolder.setSelection(1);
			} else if (authoGrid.getItemCount() == 0) {
				tabFolder.setSelection(2);
			}
		}
	}


	/**
	 * IBatis実行SQLセッション取得
	 * @return SqlMapSession
	 */
	private SqlMapSession getSqlMapSession() {
    	ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
    	ConnectionInfo temp = null;
		SqlMapSession sqlMapSession = null;

		try {
			// The connection info is cast to its DB2 or Oracle subtype according to the kind code.
			// For any other kind, temp stays null, the call below throws, the trace is printed and
			// null is returned to the caller.
			switch (connInfo.getKindOfDB()) {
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
			//	ConnectionInfoから抜き出せる実行セッションはカタログ情報のみ
			sqlMapSession = temp.getCatalogSqlMapSession(temp.getCatalogConnection());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sqlMapSession;
    }


	/**
	 * タブ作成処理
	 *
	 * @param　folder
	 * @return　CTabItem
	 */
	private CTabItem createTabItem(CTabFolder folder) {
		CTabItem tabitem = new CTabItem(folder, SWT.NONE);

		// Disposing a tab item also disposes the composite it shows, so a closed tab does not
		// leave its controls alive in the folder.
		tabitem.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				//	タブが閉じられたときのイベント処理
				if (event.getSource() instanceof CTabItem) {
					CTabItem tabItem = (CTabItem)event.getSource();
					tabItem.getControl().dispose();
				}
			}
		});

    	return tabitem;
	}


	/**
	 * テーブルビュワーを作成する
	 * @param parent
	 * @return GridTableViewer
	 */
	private GridTableViewer createTableViewr(Composite parent) {
		// MULTI with FULL_SELECTION lets several rows be picked, which the delete buttons remove
		// together by index.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		// The inner content provider turns either a list or an SQL result into row elements.
		viewer.setContentProvider(new ViewerContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));

		Grid grid = viewer.getGrid();

		//	Gridのプロパティ設定
		grid.setCellSelectionEnabled(true);
		//	罫線を表示
		grid.setLinesVisible(true);
		//	ヘッダーにカラム名を表示
		grid.setHeaderVisible(true);

		//	ロウヘッダにロウの番号を表示
		grid.setRowHeaderVisible(true);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		grid.setLayoutData(gridData);
		//	グリッドの色指定
		ResourceFactory.applyGridColor(grid);
		// フォントの設定
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		return viewer;
	}


	/**
	 * テーブルヘッダー項目生成
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createObjectColumnHeaderInfo() {

		// The insertion order of the LinkedHashMap becomes the column order: schema first, then
		// name, the same order as the row lists built in addObjectList.
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;

		// スキーマ
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_SCHEMA, SWT.LEFT, null, null, null, "Schema", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

		// テーブル・ビュー・ニックネーム名
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_NAME, SWT.LEFT, null, null, null, "Name", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

		return columnHeaderMap;
	}


	/**
	 * テーブルヘッダー項目生成
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createPrivColumnHeaderInfo() {

		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;

		// 権限
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_PRIVILEGES, SWT.LEFT, null, null, null, "Privileges", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

		return columnHeaderMap;
	}


	/**
	 * テーブルヘッダー項目生成
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createAuthoColumnHeaderInfo() {

		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;

		// 権限付与先
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_AUTHORIZATION, SWT.LEFT, null, null, null, "Authorization", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

		return columnHeaderMap;
	}


	/**
	 * テーブルヘッダーセット
	 */
	private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> colInfo) {
		Grid grid = viewer.getGrid();

		//	出来上がっているカラムがある場合は削除
		if (grid.getColumns().length > 0) {
			// Always disposing the first column works because each disposal shifts the rest left.
			// With three columns, cnt is 3 and column 0 is disposed three times, leaving none. The
			// count is taken once, before the loop, because it shrinks as columns go.
			int cnt = grid.getColumnCount();
			for (int i = 0; i < cnt; i++) {
				grid.getColumns()[0].dispose();
			}
		}
		if (colInfo != null) {
			//  ヘッダーカラムの数だけループを回す
			Iterator<String> iter = colInfo.keySet().iterator();

			// Creates one GridColumn per entry, in map order. A header whose SQL column name is
			// "Check" gets a checkbox column, which none of the three header sets in this dialog
			// use.
			while (iter.hasNext()) {
				String key = iter.next();
				ColumnHeaderInfo headerInfo = colInfo.get(key);
				GridColumn column = null;
				int align = headerInfo.getAlign();
				//  Checkカラムの場合はチェックボックスを表示する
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
	 * テーブルヘッダーカラム生成
	 */
	private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background) {
		// Keeps the column's alignment and format, plus any background, prefix or suffix, in a
		// DSGridColumnModel attached as the column's data; a null value leaves that setting unset.
		gridColumn.setText(headerInfo.getName().trim());
		gridColumn.setMoveable(true);
		DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
		columnModel.setFormat(headerInfo.getFormat());
		if (background != null) {
			columnModel.setBackground(background);
		}
		// カラムの接尾辞を使える場合の設定
		if (headerInfo.getSuffix() != null) {
			columnModel.setSuffix(headerInfo.getSuffix());
		}
		// カラムの接頭辞を使える場合の設定
		if (headerInfo.getPrefix() != null) {
			columnModel.setPrefix(headerInfo.getPrefix());
		}
		gridColumn.setData(columnModel);
		// All three header sets here pass true, so every column starts visible.
		gridColumn.setVisible(headerInfo.getisColVisible());
	}


	/**
	 * GRANTアクションセット
	 *
	 * @param action
	 */
	public void setAction(GrantActionLUW action) {
		// Must be called before the grant button is pressed, because executeGrantStmt dereferences
		// this field.
		this.action = action;
	}


	/**
	 * モデルセット
	 *
	 * @param model
	 */
	public void setModel(GrantTableViewNicknameModel model) {
		// Must be called before open(): configureShell and the area builders read the model, and
		// it holds the lists rebuilt on each grant.
		this.model = model;
	}


	/**
	 * スキーマ、テーブル、ビュー、ニックネーム、ロール一覧を取得する
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		// Only SqlResult payloads are handled; null or any other object is ignored. The action
		// text set when the query was built decides which combo is filled or which not-found
		// message is shown.
		if (object != null) {
			if (object instanceof SqlResult) {
				final SqlResult result = (SqlResult) object;
				//	DB操作でException発生判定
				if (result.getException() != null) {
					// The error dialog is queued on the default display, so it opens on the UI
					// thread whichever thread delivered the result.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(GrantTableViewNicknameDialog.this.getShell(),
									NLS_Constants.DIALOG_Internal_Error,
									NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
						}
					});
				} else {
					//	正常に実行されて取得データが存在している場合
					if (result.getRows() != null && result.getRows().size() > 0) {
						//	スキーマリスト一覧セット
						if (action.getText().equals("Schema list")) {
							// Adding items does not change a combo's text, so the object query
							// runs only if some schema text is already present in the combo.
							setSchemaComboData(result);
							if (!schemaListCombo.getText().trim().equals("")) {
								if (model.getFromId().equals("Table")) {
									executeTableListAction();
								} else if (model.getFromId().equals("View")) {
									executeViewListAction();
								} else if (model.getFromId().equals("Nickname")) {
									executeNicknameListAction();
								}
							}
						//	テーブル一覧、ビュー一覧、ニックネーム一覧セット
						} else if (action.getText().equals("Table list")
								|| action.getText().equals("View list")
								|| action.getText().equals("Nickname list")) {
							// One setter serves all three object kinds, since each of these
							// queries returns the name in its first column.
							setObjectComboData(result);
						//	ロールリスト一覧セット
						} else if (action.getText().equals("Role list")) {
							setAuthoComboData(result);
						}
					//	取得データが存在しない場合
					} else {
						//	スキーマ取得件数ゼロメッセージ表示
						if (action.getText().equals("Schema list")) {
							// An empty result leaves the combo as it was and only queues a message
							// naming the list that came back empty.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									MessageDialog.openInformation(GrantTableViewNicknameDialog.this.getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.MESSAGE_SCHEMA_DATA_NOT_FOUND);
								}
							});
						//	テーブル取得件数ゼロメッセージ表示
						} else if (action.getText().equals("Table list")) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									MessageDialog.openInformation(GrantTableViewNicknameDialog.this.getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.MESSAGE_TABLE_DATA_NOT_FOUND);
								}
							});
						//	ビュー取得件数ゼロメッセージ表示
						} else if (action.getText().equals("View list")) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									MessageDialog.openInformation(GrantTableViewNicknameDialog.this.getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.MESSAGE_VIEW_DATA_NOT_FOUND);
								}
							});
						//	ニックネーム取得件数ゼロメッセージ表示
						} else if (action.getText().equals("Nickname list")) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									MessageDialog.openInformation(GrantTableViewNicknameDialog.this.getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.MESSAGE_NICKNAME_DATA_NOT_FOUND);
								}
							});
						//	ロール取得件数ゼロメッセージ表示
						} else if (action.getText().equals("Role list")) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									MessageDialog.openInformation(GrantTableViewNicknameDialog.this.getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.MESSAGE_ROLE_DATA_NOT_FOUND);
								}
							});
						}
					}
				}
			}
		}
	}


	/**
	 * スキーマリスト数取得・リストセット
	 */
	private void setSchemaComboData(SqlResult result) {
		// Each row's first value is cast to String, trimmed and appended. Nothing is removed
		// first, so a second schema result adds its names after the first.
		if (!schemaListCombo.isDisposed()) {
			Iterator<List<Object>> iter2 = result.getRows().iterator();
			while (iter2.hasNext()) {
				String temp = (String) iter2.next().get(0);
				schemaListCombo.add(temp.trim());
	 		}
		}
	}


	/**
	 * テーブル・ビュー・ニックネームリスト数取得・リストセット
	 */
	private void setObjectComboData(SqlResult result) {
		// Unlike the schema and role setters, this one clears the combo first, so after a schema
		// change only that schema's objects are offered.
		if (!objListCombo.isDisposed()) {
			objListCombo.removeAll();
			objListCombo.setText("");

			Iterator<List<Object>> iter2 = result.getRows().iterator();
			while (iter2.hasNext()) {
				String temp = (String) iter2.next().get(0);
				objListCombo.add(temp.trim());
	 		}
		}
	}


	/**
	 * AUTHORIZATIONリスト数取得・リストセット
	 */
	private void setAuthoComboData(SqlResult result) {
		// Appends names; both callers that request roles clear this combo first, so a new result
		// does not pile onto the old one.
		if (!authoListCombo.isDisposed()) {
			Iterator<List<Object>> iter2 = result.getRows().iterator();
			while (iter2.hasNext()) {
				String temp = (String) iter2.next().get(0);
				authoListCombo.add(temp.trim());
	 		}
		}
	}


	/**
	 * ボタン押下時・コンボボックス変更時イベント処理
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		//	ボタン押下アクション
		if (e.getSource() instanceof Button) {
			// Buttons are matched by identity against the fields. colBtn is a checkbox, so its
			// event toggles the text field rather than adding anything.
			Button btn = (Button)e.getSource();
			//	「オブジェクトリスト」追加
			if (btn.equals(addObjBtn)) {
				addObjectList();
			//	「オブジェクトリスト」削除
			} else if (btn.equals(delObjBtn)) {
				deleteObjectList();
			//	「COLUMNS」ボタン押下処理
			} else if (btn.equals(colBtn)) {
				setEnableColumnText();
				//	「PRIVILEGES」追加
			} else if (btn.equals(addPrivBtn)) {
				addPrivilegesList();
			//	「PRIVILEGES」削除
			} else if (btn.equals(delPrivBtn)) {
				deletePrivilegesList();
			//	「AUTHORIZATION」追加
			} else if (btn.equals(addAuthoBtn)) {
				addAuthorizationList();
			//	「AUTHORIZATION」削除
			} else if (btn.equals(delAuthoBtn)) {
				deleteAuthoList();
			}
		//	コンボボックス変更アクション
		} else if (e.getSource() instanceof Combo) {
			Combo combo = (Combo)e.getSource();
			//	スキーマコンボ
			if (combo.equals(schemaListCombo)) {
				// A schema picked from the list is not upper-cased here, unlike on focus loss. The
				// case-insensitive comparison still stops a repeat query for the same schema.
				String schema = schemaListCombo.getText();
				//	選択値と既存スキーマ値が違う場合のみオブジェクト一覧取得
				if (!schema.equalsIgnoreCase(model.getCurrentSchema())) {
					model.setCurrentSchema(schema);
					objListCombo.removeAll();
					objListCombo.setText("");
					if (model.getFromId().equals("Table")) {
						executeTableListAction();
					} else if (model.getFromId().equals("View")) {
						executeViewListAction();
					} else if (model.getFromId().equals("Nickname")) {
						executeNicknameListAction();
					}
					objListCombo.setFocus();
				}
			}
			//	PRIVコンボ（REFERENCES、UPDATEのみカラム指定可能）
			else if (combo.equals(stmtListCombo)) {
				String priv = stmtListCombo.getText();
				// REFERENCES (index 6) and UPDATE (index 8) show the column area. Any other choice
				// hides it and resets the checkbox and text, so a leftover column list cannot be
				// attached to another privilege.
				if (priv.equals(PRIV_KEYWORD[6]) || priv.equals(PRIV_KEYWORD[8])) {
					columnAreaComposite.setVisible(true);
					colBtn.setEnabled(true);
				} else {
					columnAreaComposite.setVisible(false);
					colBtn.setSelection(false);
					colBtn.setEnabled(false);
					colText.setText("");
					colText.setEnabled(false);
				}
			}
			//	AUTHコンボ
			else if (combo.equals(authoTypeCombo)) {
				String authoType = authoTypeCombo.getText();
				// Same handling as the type combo's focus-lost listener; ROLE (index 3) also
				// queries the role list after the name combo is cleared.
				if (authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				} else {
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					if (authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction();
					}
				}
			}
		}
	}


	/**
	 * WidgetDefaultSelectedオプション
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}


	/**
	 * オブジェクトリスト一覧にAdd
	 */
	private void addObjectList() {
		// Both values are trimmed and upper-cased before the comparison. For example, " hr " and
		// "emp" become the row ["HR", "EMP"], and a later "HR" / "emp" finds that row and shows
		// the already-added message. If either value is empty, nothing happens.
		String schema = schemaListCombo.getText().trim().toUpperCase();
		String obj = objListCombo.getText().trim().toUpperCase();

		if (schema.length() > 0 && obj.length() > 0) {
			Grid grid = objViewer.getGrid();
			GridItem[] gridItems = grid.getItems();
			int schemaIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_SCHEMA);
			int objIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_NAME);
			boolean isAdded = false;
			for (int i = 0; i < gridItems.length; i++) {
				GridItem gridItem =  gridItems[i];
				String addedSchema = gridItem.getText(schemaIndex).trim();
				if (schema.equals(addedSchema)) {
					String addedObj = gridItem.getText(objIndex).trim();
					if (obj.equals(addedObj)) {
						isAdded = true;
						break;
					}
				}
			}
			if (!isAdded) {
				List<Object> row = new ArrayList<Object>();
				row.add(schema);
				row.add(obj);
				// The row is a list in header order, schema then name; it reaches the model only
				// when the grant is run.
				objViewer.add(row);
			} else {
				MessageDialog.openInformation(getShell(),
						NLS_Constants.DIALOG_Information,
						NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
			}
		}
	}


	/**
	 * オブジェクトリスト一覧削除
	 */
	private void deleteObjectList() {
		Grid grid = objViewer.getGrid();
		// Removes every selected row in one call; with nothing selected, nothing happens.
		if (grid.getSelectionCount() > 0){
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}


	/**
	 * PRIVILEGESリスト一覧追加
	 */
	private void addPrivilegesList() {
		String priv = null;

		// With the box ticked and text present, the column list is upper-cased and wrapped: UPDATE
		// with "c1, c2" becomes "UPDATE (C1, C2)". Column text without the tick is ignored.
		if (colBtn.getSelection() && colText.getText().length() > 0) {
			priv = stmtListCombo.getText() + " (" + colText.getText().toUpperCase() + ")";
		} else {
			priv = stmtListCombo.getText();
		}

		Grid grid = privViewer.getGrid();
		GridItem[] gridItems = grid.getItems();
		boolean isAdded = false;

		for (int i = 0; i < gridItems.length; i++) {
			GridItem gridItem =  gridItems[i];
			String addedPriv = gridItem.getText();
			// Duplicates are exact string matches, so "UPDATE (C1)" and "UPDATE (C1, C2)" can both
			// be in the list.
			if (priv.equals(addedPriv)) {
				isAdded = true;
				break;
			}
		}
		if (!isAdded){
			// Once ALL is in the list, every other privilege is refused; adding ALL again is
			// caught earlier as a duplicate.
			if (isAllPrivAdded) {
				MessageDialog.openInformation(getShell(),
						NLS_Constants.DIALOG_Information,
						NLS_Constants.MESSAGE_ALL_PRIVILEGES_ADDED_TO_THE_LIST);
			} else {
				// Adding ALL to a non-empty list asks for confirmation, then replaces every
				// existing row with the single ALL row; declining leaves the list unchanged. On an
				// empty list, ALL is added without asking.
				if (priv.equals(PRIV_KEYWORD[0])) {
					boolean confirm = false;
					if (gridItems.length > 0) {
						confirm = MessageDialog.openConfirm(getShell(),
								NLS_Constants.DIALOG_Confirm,
								NLS_Constants.MESSAGE_ARE_YOU_SURE_YOU_WANT_TO_ADD);
					} else {
						confirm = true;
					}
					if (confirm) {
						grid.removeAll();
						privViewer.add(priv);
						isAllPrivAdded = true;
					}
				} else {
					privViewer.add(priv);
				}
			}
		} else {
			MessageDialog.openInformation(getShell(),
					NLS_Constants.DIALOG_Information,
					NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
		}
	}


	/**
	 * PRIVILEGESリスト一覧削除
	 */
	private void deletePrivilegesList() {
		Grid grid = privViewer.getGrid();
		if (grid.getSelectionCount() > 0) {
			// If any selected row is ALL, the flag is cleared so other privileges can be added
			// again; the selected rows are removed either way.
			if (isAllPrivAdded) {
				GridItem[] gridItems = grid.getSelection();
				for (int i = 0; i < gridItems.length; i++) {
					GridItem gridItem =  gridItems[i];
					if (gridItem.getText().equals(PRIV_KEYWORD[0])) {
						isAllPrivAdded = false;
						break;
					}
				}
			}
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}


	/**
	 * AUTHORIZATIONリスト一覧追加
	 */
	private void addAuthorizationList() {
		String autho = null;
		StringBuffer sb = null;

		String authoType = authoTypeCombo.getText();
		// PUBLIC stands alone. Any other type needs a name and gives "TYPE NAME", for example ROLE
		// with "dev" gives "ROLE DEV". An empty name shows a message and adds nothing.
		if (authoType.equals(AUTHO_KEYWORD[0])) {
			autho = authoType;
		} else {
			if (authoListCombo.getText().length() > 0) {
				sb = new StringBuffer();
				sb.append(authoTypeCombo.getText())
					.append(" ")
					.append(authoListCombo.getText().toUpperCase());
				autho = sb.toString();
			} else {
				MessageDialog.openInformation(getShell(),
						NLS_Constants.DIALOG_Information,
						NLS_Constants.MESSAGE_INPUT_THE_AUTHORIZATION_NAME_ITEM);
				return;
			}
		}

		Grid grid = authoViewer.getGrid();
		GridItem[] gridItems = grid.getItems();
		boolean isAdded = false;

		for (int i = 0; i < gridItems.length; i++) {
			GridItem gridItem =  gridItems[i];
			String addedAutho = gridItem.getText();
			// Duplicates are compared on the full string, so "USER A" and "GROUP A" are separate
			// entries.
			if (autho.equals(addedAutho)) {
				isAdded = true;
				break;
			}
		}
		if (!isAdded){
			authoViewer.add(autho);
		} else {
			MessageDialog.openInformation(getShell(),
					NLS_Constants.DIALOG_Information,
					NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
		}
	}


	/**
	 * AUTHORIZATIONリスト一覧削除
	 */
	private void deleteAuthoList() {
		Grid grid = authoViewer.getGrid();
		if (grid.getSelectionCount() > 0){
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}


	/**
	 * COLUMNSチェックボックス押下時のテキストボックス制御
	 */
	private void setEnableColumnText() {
		// The text field follows the checkbox. Its contents are kept while disabled, but
		// addPrivilegesList uses them only while the box is ticked.
		if (colBtn.getSelection()) {
			colText.setEnabled(true);
		} else {
			colText.setEnabled(false);
		}
	}


	/**
	 * GridTableViewerにデータを表示するためのcontent providerです．
	 */
	public class ViewerContentProvider implements IStructuredContentProvider, IPropertyChangeListener {

		/**
		 * Remembers the first viewer whose input changes; later input changes keep that same
		 * viewer.
		 */
		private StructuredViewer viewer;

		/**
		 * contentをセットしたStructuredViewerのインスタンスを設定します．
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
		}

		/**
		 * Drops the viewer reference when the provider is disposed.
		 */
		public void dispose() {
			viewer = null;
		}

		/**
		 * GridTableViewerの各カラムにデータを割り当てます．
		 */
		@Override
		public Object[] getElements(Object parent) {

			//	データが無い場合は空配列を返す
			Object[] rowsAL = new Object[0];

			//各データをrowとして格納するリスト
			List rows = null;

			// An ISqlResult yields its rows and a list is used as given; null or any other input
			// yields an empty array, so the grid shows no rows. A list holding two row lists
			// yields two elements, one per grid row.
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

		public void propertyChange(PropertyChangeEvent event) {
		}
	}
}
