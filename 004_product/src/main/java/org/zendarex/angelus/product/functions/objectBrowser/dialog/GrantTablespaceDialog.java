/*
 * Builds a two-tab SWT dialog that collects tablespace names and grantees, then passes a GRANT
 * statement to a supplied action to run asynchronously. The caller must call setGrantModel and
 * setGrantAction before the dialog opens, because building the tabs reads the model's owner and
 * tablespaces, and the GRANT button uses the action. Catalog queries run as IBatisSqlAction jobs
 * that report back to receive, which routes their rows by the action's text into the two combos.
 * The grids hold the user's choices as plain strings. executeGrant copies those strings into the
 * model, which builds the SQL. Button clicks and principal type changes all arrive at
 * widgetSelected.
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
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.GrantActionLUW;
import org.zendarex.angelus.product.functions.objectBrowser.models.TablespaceGrant;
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
 *
 * 表領域に対するGRANTダイアログ
 *
 */
public class GrantTablespaceDialog extends Dialog implements ISqlActionTarget, SelectionListener {

	/** GRANT情報 */
	private TablespaceGrant grantModel		= null;

	/** GRANTダイアログのタブフォルダ */
	private CTabFolder tabFolder			= null;

	/** 表領域グリッドのビューア */
	private GridTableViewer tablespaceViewer	= null;

	/** 権限対象グリッドのビューア */
	private GridTableViewer roleViewer		= null;

	/** 表領域名リスト　*/
	private Combo tablespaceCombo			= null;

	/** 権限対象タイプリスト */
	private Combo principalTypeCombo 		= null;

	/** 権限対象プリンシパルリスト */
	private Combo principalCombo			= null;

	/** 権限対象専用コンポジット　*/
	private Composite roleArea				= null;

	/** 表領域追加ボタン */
	private Button addTablespaceButton		= null;

	/** 表領域削除ボタン */
	private Button removeTablespaceButton	= null;

	/** 権限対象追加ボタン */
	private Button addRoleButton			= null;

	/** 権限対象削除ボタン */
	private Button removeRoleButton			= null;

	/** 権限付与可能オプションボタン　*/
	private Button withGrantOptionButton	= null;

	/** GRANTアクション */
	private GrantActionLUW grantAction		= null;

	/** 本アプリケーションインスタンス　*/
	private WorkbenchManager app		= WorkbenchManager.getInstance();

	/** 権限対象タイプ */
	private static final String[] principalTypes = { "PUBLIC", "USER", "GROUP", "ROLE" };


	/**
	 * コンストラクタ
	 */
	public GrantTablespaceDialog(Shell shell) {
		super(shell);

		// Maximise and resize are allowed. PRIMARY_MODAL blocks input to the parent window while
		// the dialog is open.
		setShellStyle(SWT.MAX | SWT.RESIZE | SWT.PRIMARY_MODAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText("GRANT TABLESPACE");           //$NON-NLS-1$

		//サイズ・位置調整
		Point startSize = new Point(700, 650);
		// The start size is also the minimum size, so the user can enlarge the dialog but cannot
		// shrink it below 700 by 650.
		newShell.setSize(startSize);
		newShell.setMinimumSize(startSize);

		// The dialog is centred only when there is a parent shell; without one, no location is set
		// here.
		if (newShell.getParent() != null) {

			Point parentLocation = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();

			// The dialog's half size is subtracted from the parent's half size. For example, a
			// parent at (100, 50) sized 1300 by 850 gives x = 100 + (650 - 350) = 400 and y = 50 +
			// (425 - 325) = 150.
			int x = parentLocation.x + (parentSize.x / 2 - startSize.x / 2);
			int y = parentLocation.y + (parentSize.y / 2 - startSize.y / 2);

			newShell.setLocation(x, y);
		}

		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// ダイアログエリアコンポジット
		Composite composite = (Composite)super.createDialogArea(parent);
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
		// The dialog area has one column holding only the tab folder, with 5-pixel margins on
		// every side and no spacing.
		composite.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, true) );

		// タブフォルダ
		tabFolder = new CTabFolder(composite, SWT.NONE);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = 3;
		tabFolder.setLayoutData(gd);
		tabFolder.setTabHeight(20);

		ResourceFactory.applyThemeTabfolderColor(tabFolder);

		// The tablespace tab is built first, so it is at index 0 and the privilege tab is at index
		// 1. executeGrant depends on these indices when it switches to an empty tab.
		buildTablespaceTab();					// 表領域タブ
		buildRoleTab();							// 権限タブ

		// The theme colours are applied only after both tabs exist.
		ResourceFactory.applyThemeCompositeColor(parent, true);

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// GRANT is created as the default button. Both buttons report their IDs to buttonPressed.
		Button button = null;

		// [GRANT]ボタン
		button = createButton(parent, IDialogConstants.OK_ID, Messages2.grantButton, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");

		// [閉じる]ボタン
		button = createButton(parent, IDialogConstants.CANCEL_ID, Messages2.closeButton, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");

		ResourceFactory.applyThemeCompositeColor(parent, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {

		// GRANT does not close the dialog: executeGrant runs and the window stays open. Only the
		// close button reaches the superclass, which cancels and closes. Any other ID is ignored.
		if (buttonId == IDialogConstants.OK_ID) {

			// GRANT実行
			this.executeGrant();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {

			super.buttonPressed(buttonId);
		}
	}

	/**
	 * 表領域タブの構築
	 */
	private void buildTablespaceTab() {

		// タブアイテム作成
		CTabItem tabItem = this.createTabItem(tabFolder);

		// タブコンポジット
		Composite tabContent = new Composite(tabFolder, SWT.NONE);
		GridLayout tabGridLayout = new GridLayout(1, false);
		tabGridLayout.horizontalSpacing = 0;
		tabGridLayout.verticalSpacing = 0;
		tabGridLayout.marginTop = 5;
		tabGridLayout.marginBottom = 5;
		tabGridLayout.marginLeft = 5;
		tabGridLayout.marginRight = 5;
		tabGridLayout.marginHeight = 0;
		tabGridLayout.marginWidth = 0;
		tabContent.setLayout(tabGridLayout);
		tabContent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// 表領域登録グループ
		Group tablespaceSettingGroup = new Group(tabContent, SWT.NONE);
		tablespaceSettingGroup.setText(Messages2.tablespace);
		// There are three columns: the holder with the label and combo, then the add button, then
		// the remove button.
		tablespaceSettingGroup.setLayout(new GridLayout(3, false));
		tablespaceSettingGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		ResourceFactory.applyFont(tablespaceSettingGroup, "BASE_TEXT_FONT");

		// 表領域登録コンポジット
		Composite tablespaceHolder = new Composite(tablespaceSettingGroup, SWT.NONE);
		GridLayout holderLayout = new GridLayout(2, false);
		holderLayout.horizontalSpacing = 0;
		holderLayout.verticalSpacing = 0;
		holderLayout.marginTop = 0;
		holderLayout.marginBottom = 0;
		holderLayout.marginLeft = 0;
		holderLayout.marginRight = 0;
		holderLayout.marginHeight = 0;
		holderLayout.marginWidth = 0;
		tablespaceHolder.setLayout(holderLayout);
		tablespaceHolder.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// 表領域名ラベル
		Label tablespaceLabel = new Label(tablespaceHolder, SWT.NONE);
		tablespaceLabel.setLayoutData( new GridData(SWT.BEGINNING, SWT.CENTER, false, false) );
		tablespaceLabel.setText( Messages2.tablespace );
		ResourceFactory.applyFont(tablespaceLabel, "BASE_TEXT_FONT");

		// 表領域名リスト
		tablespaceCombo = new Combo(tablespaceHolder, SWT.NONE);
		// The combo is created with SWT.NONE, so it is editable. addTablespace reads whatever text
		// is in it, including names that are not in the list.
		GridData gd = new GridData(SWT.BEGINNING, GridData.FILL, false, false);
		gd.widthHint = 150;
		gd.horizontalIndent = 5;
		tablespaceCombo.setLayoutData( gd );
		// The catalog query is queued here. The combo stays empty until receive delivers rows, and
		// the user can type a name in the meantime.
		this.loadTablespaces();
		ResourceFactory.applyFont(tablespaceCombo, "BASE_TEXT_FONT");

		// [追加]ボタン
		addTablespaceButton = new Button(tablespaceSettingGroup, SWT.PUSH);
		addTablespaceButton.setText( Messages2.addButton );
		gd = new GridData(SWT.BEGINNING, GridData.FILL, false, false);
		gd.horizontalIndent = 10;
		addTablespaceButton.setLayoutData( gd );
		// The add and remove buttons share this dialog as their listener. widgetSelected tells
		// them apart by identity.
		addTablespaceButton.addSelectionListener(this);
		ResourceFactory.applyFont(addTablespaceButton, "BASE_TEXT_FONT");

		// [削除]ボタン
		removeTablespaceButton = new Button(tablespaceSettingGroup, SWT.PUSH);
		removeTablespaceButton.setText( Messages2.removeButton );
		gd = new GridData(SWT.BEGINNING, GridData.FILL, false, false);
		removeTablespaceButton.setLayoutData( gd );
		removeTablespaceButton.addSelectionListener(this);
		ResourceFactory.applyFont(removeTablespaceButton, "BASE_TEXT_FONT");

		// 表領域リストグループ
		Group tablespaceResultGroup = new Group(tabContent, SWT.NONE);
		tablespaceResultGroup.setText(Messages2.tablespaceListGroup);
		tablespaceResultGroup.setLayout(new GridLayout(1, false));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalIndent = 10;
		tablespaceResultGroup.setLayoutData(gd);
		ResourceFactory.applyFont(tablespaceResultGroup, "BASE_TEXT_FONT");

		// 表領域リストビューアの作成(インスタンス化＋諸設定)
		tablespaceViewer = createGridViewer(tablespaceResultGroup);

		// 表領域リストビューアにカラムを付与
		LinkedHashMap<String, ColumnHeaderInfo> colList = this.tablespaceColumns();
		// The grid gets a single column whose header comes from tablespaceColumns.
		fillColumns(tablespaceViewer, colList);

		tabItem.setControl(tabContent);
		tabItem.setText( Messages2.tablespace );

		// The initial rows are the tablespaces already held by the model. executeGrant later
		// clears the model and rebuilds it from these grid rows.
		List<String> tableNameList = grantModel.getTablespaces();
		tablespaceViewer.setInput(tableNameList);

		// グリッドキーイベント追加
		Grid _grid = tablespaceViewer.getGrid();
		// The key listener is attached to the grid itself, so it works regardless of which tab is
		// shown.
		_grid.addKeyListener(new GridCopyKeyListener());

		// テーブルグリッドを充填
		GridUtils.fillTable(_grid);

		ResourceFactory.applyThemeCompositeColor(tabContent, true);
	}

	/**
	 * 権限設定タブの構築
	 */
	private void buildRoleTab() {

		// タブアイテム作成
		CTabItem tabItem = this.createTabItem(tabFolder);

		// タブコンポジット
		Composite tabContent = new Composite(tabFolder, SWT.NONE);
		GridLayout tabContentLayout = new GridLayout(1, false);
		tabContentLayout.horizontalSpacing = 0;
		tabContentLayout.verticalSpacing = 0;
		tabContentLayout.marginTop = 5;
		tabContentLayout.marginBottom = 5;
		tabContentLayout.marginLeft = 5;
		tabContentLayout.marginRight = 5;
		tabContentLayout.marginHeight = 0;
		tabContentLayout.marginWidth = 0;
		tabContent.setLayout(tabContentLayout);
		tabContent.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, true) );

		// 権限登録グループ
		Group roleSettingGroup = new Group(tabContent, SWT.NONE);
		roleSettingGroup.setText(Messages2.privilege);
		roleSettingGroup.setLayout(new GridLayout(3, false));
		roleSettingGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		ResourceFactory.applyFont(roleSettingGroup, "BASE_TEXT_FONT");

		// 権限登録コンポジット
		Composite roleHolder = new Composite(roleSettingGroup, SWT.NONE);
		// Four columns are declared, but only three children are placed in it: the type label, the
		// type combo and roleArea.
		GridLayout roleHolderLayout = new GridLayout(4, false);
		roleHolderLayout.horizontalSpacing = 0;
		roleHolderLayout.verticalSpacing = 0;
		roleHolderLayout.marginTop = 0;
		roleHolderLayout.marginBottom = 0;
		roleHolderLayout.marginLeft = 0;
		roleHolderLayout.marginRight = 0;
		roleHolderLayout.marginHeight = 0;
		roleHolderLayout.marginWidth = 0;
		roleHolder.setLayout(roleHolderLayout);
		roleHolder.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// PRINCIPALラベル
		Label principalLabel = new Label(roleHolder, SWT.NONE);
		principalLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		principalLabel.setText(Messages2.principalType);
		ResourceFactory.applyFont(principalLabel, "BASE_TEXT_FONT");

		// PRINCIPALタイプリスト
		principalTypeCombo = new Combo(roleHolder, SWT.READ_ONLY);
		GridData gd = new GridData(SWT.BEGINNING, GridData.FILL, false, false);
		gd.horizontalIndent = 5;
		principalTypeCombo.setLayoutData(gd);

		// The combo is filled in array order, so index 0 is PUBLIC and index 3 is ROLE. The
		// handlers below compare against those indices.
		for ( int idx = 0; idx < principalTypes.length; idx++ ) {
			principalTypeCombo.add(principalTypes[idx]);
		}
		// PUBLIC is preselected. This matches roleArea starting hidden and principalCombo starting
		// disabled further down.
		principalTypeCombo.select(0);
		// A selection change is handled in widgetSelected. The focus listener below repeats the
		// same logic.
		principalTypeCombo.addSelectionListener(this);

		// PRINCIPALタイプリストのFocus移動時も、選択時と同様の処理を行う
		principalTypeCombo.addFocusListener(new FocusListener() {

			// Every focus loss while USER, GROUP or ROLE is selected empties the name combo,
			// including any name the user typed. With ROLE selected, each focus loss also sends a
			// new role query.
			public void focusLost(FocusEvent e) {
				String itemText = principalTypeCombo.getText();
				if (itemText.equals(principalTypes[0])) {

					roleArea.setVisible(false);
					principalCombo.setEnabled(false);
				} else {
					principalCombo.removeAll();
					roleArea.setVisible(true);
					principalCombo.setEnabled(true);
					if (itemText.equals(principalTypes[3])) {
						loadRoles();
					}
				}
			}

			public void focusGained(FocusEvent e) { }
		});
		ResourceFactory.applyFont(principalTypeCombo, "BASE_TEXT_FONT");

		// roleArea holds the principal name label and combo. It is hidden whenever PUBLIC is the
		// selected type, because a PUBLIC grant needs no name.
		roleArea = new Composite(roleHolder, SWT.NONE);
		GridLayout roleAreaLayout = new GridLayout(2, false);
		roleAreaLayout.horizontalSpacing = 0;
		roleAreaLayout.verticalSpacing = 0;
		roleAreaLayout.marginTop = 0;
		roleAreaLayout.marginBottom = 0;
		roleAreaLayout.marginLeft = 0;
		roleAreaLayout.marginRight = 0;
		roleAreaLayout.marginHeight = 0;
		roleAreaLayout.marginWidth = 0;
		roleArea.setLayout( roleAreaLayout );
		roleArea.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Label roleLabel = new Label(roleArea, SWT.NONE);
		roleLabel.setText(Messages2.principalName);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 10;
		roleLabel.setLayoutData(gd);
		ResourceFactory.applyFont(roleLabel, "BASE_TEXT_FONT");

		// ROLEリスト
		principalCombo = new Combo(roleArea, SWT.NONE);
		gd = new GridData(SWT.BEGINNING, GridData.FILL, false, false);
		gd.widthHint = 150;
		gd.horizontalIndent = 5;
		principalCombo.setLayoutData(gd);
		ResourceFactory.applyFont(principalCombo, "BASE_TEXT_FONT");
		// The name combo starts disabled to match the preselected PUBLIC type. The type-change
		// handlers enable it.
		principalCombo.setEnabled(false);

		roleArea.setVisible(false);

		// ROLE追加ボタン
		addRoleButton = new Button(roleSettingGroup, SWT.PUSH);
		// The add and remove buttons sit in the group's second and third columns, next to the
		// holder composite.
		addRoleButton.setText( Messages2.addButton );
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 10;
		addRoleButton.setLayoutData( gd );
		addRoleButton.addSelectionListener(this);
		ResourceFactory.applyFont(addRoleButton, "BASE_TEXT_FONT");

		// ROLE削除ボタン
		removeRoleButton = new Button(roleSettingGroup, SWT.PUSH);
		removeRoleButton.setText( Messages2.removeButton );
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		removeRoleButton.setLayoutData( gd );
		removeRoleButton.addSelectionListener(this);
		ResourceFactory.applyFont(removeRoleButton, "BASE_TEXT_FONT");

		// 権限リストグループ
		Group roleResultGroup = new Group(tabContent, SWT.NONE);
		roleResultGroup.setText(Messages2.privilegeListGroup);
		roleResultGroup.setLayout(new GridLayout(1, false));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalIndent = 10;
		roleResultGroup.setLayoutData(gd);
		ResourceFactory.applyFont(roleResultGroup, "BASE_TEXT_FONT");

		// 権限リストビューアの作成(インスタンス化＋諸設定)
		roleViewer = createGridViewer(roleResultGroup);

		// 権限リストビューアにカラムを付与
		LinkedHashMap<String, ColumnHeaderInfo> colList = this.roleColumns();
		this.fillColumns(roleViewer, colList);

		// WITH_GRANT_OPTIONボタン
		Composite gs = new Composite(roleResultGroup, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gs.setLayout(gl);
		// The composite is aligned to the end of the row, which places the WITH GRANT OPTION
		// checkbox under the right edge of the grid.
		gs.setLayoutData( new GridData(SWT.END, SWT.CENTER, false, false) );

		withGrantOptionButton = new Button(gs, SWT.CHECK);
		withGrantOptionButton.setText( Messages2.withGrantOption );
		gd = new GridData(SWT.BEGINNING, GridData.FILL, false, false);
		gd.horizontalIndent = 10;
		withGrantOptionButton.setLayoutData( gd );
		ResourceFactory.applyFont(withGrantOptionButton, "BASE_TEXT_FONT");

		tabItem.setControl(tabContent);
		tabItem.setText( Messages2.privilege );

		// グリッドキーイベント追加
		Grid _grid = roleViewer.getGrid();
		// Like the tablespace grid, this grid gets the copy key listener.
		_grid.addKeyListener(new GridCopyKeyListener());

		// テーブルグリッドを充填
		GridUtils.fillTable(_grid);

		ResourceFactory.applyThemeCompositeColor(tabContent, true);
	}

	/**
	 * 表領域リストを読み込む
	 */
	@SuppressWarnings("static-access")
	private void loadTablespaces() {

		// The action's text also serves as its routing key. receive compares it with "Tablespace
		// list", so the two strings must stay identical.
		IBatisSqlAction sqlAction = new IBatisSqlAction();
		sqlAction.setText("Tablespace list");
		// The connection is chosen by the model's owner. getTablespaceListSqlId and
		// createCatalogSession look up the same owner.
		sqlAction.setConnectionKey(grantModel.getOwner());
		sqlAction.setSqlMapSession(createCatalogSession());
		sqlAction.setTarget(this);
		// The SQL id is null for any database kind other than 1.
		sqlAction.setSqlId( this.getTablespaceListSqlId() );

		// The query is handed to the workbench display's asyncExec, so it starts on the UI thread
		// after the current event. Its result arrives through receive.
		app.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(sqlAction);
	}

	/**
	 * ロールリストを読み込む
	 */
	@SuppressWarnings("static-access")
	private void loadRoles() {

		// receive matches the text "Role list" to send the rows to addRoleNames.
		IBatisSqlAction sqlAction = new IBatisSqlAction();
		sqlAction.setText("Role list");
		sqlAction.setConnectionKey(grantModel.getOwner());
		sqlAction.setSqlMapSession(createCatalogSession());
		sqlAction.setTarget(this);
		sqlAction.setSqlId( this.getRoleListSqlId() );

		// The role query is queued the same way as the tablespace query. Callers empty
		// principalCombo before calling this, so the results fill an empty list.
		app.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(sqlAction);
	}

	/**
	 * 表領域リスト取得のSQL_IDの取得
	 * @return SQL_ID（対応しないDBの場合はnull）
	 */
	private String getTablespaceListSqlId() {
		CatalogConnectionBase connInfo = app.getConnectionInfo(grantModel.getOwner());
		String sqlId = null;
		// Only kind 1 maps to a query id here. For any other kind, the method returns null.
		switch (connInfo.getKindOfDB()) {
			case 1:
				sqlId = "catalog.common.grantRevoke.db2.luw.getTablespaceList";
				break;
			default:
				break;
		}
		return sqlId;
	}

	/**
	 * ロールリストを取得するSQL_IDを取得する
	 * @return SQL_ID（対応しないDBの場合はnull）
	 */
	private String getRoleListSqlId() {
		CatalogConnectionBase connInfo = app.getConnectionInfo(grantModel.getOwner());

		String sqlId = null;
		// Kind 1 has its own query id. Kinds 2, 3 and 4 get an empty id, and any other kind gets
		// null.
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
	 * GRANTの実行
	 */
	private void executeGrant() {

		// Both grids are read directly. Their rows, not the combos, are what gets granted.
		Grid tablespaceGrid = tablespaceViewer.getGrid();
		Grid roleGrid = roleViewer.getGrid();

		// 表領域、権限の設定が行われていなければGRANTを実行しない。
		if (tablespaceGrid.getItemCount() <= 0 || roleGrid.getItemCount() <= 0) {
			// Both grids need at least one row. Otherwise only a message is shown and nothing is
			// sent.
			MessageDialog.openInformation(this.getShell(), Messages2.informationTitle, Messages2.grantTargetRequired);
			// The tablespace tab is checked first, so if both grids are empty the dialog switches
			// to tab 0.
			if (tablespaceGrid.getItemCount() == 0) {
				tabFolder.setSelection(0);
			} else if (roleGrid.getItemCount() == 0) {
				tabFolder.setSelection(1);
			}
			return;
		}

		// The model is cleared first so that each press rebuilds it from the current grid rows
		// only. Earlier presses and the list given at open time do not carry over.
		grantModel.clear();

		// 表領域をModelに設定
		GridItem[] dispColCheckItems = tablespaceGrid.getItems();
		// GridItem.getText reads the first column, which is the single Name column. Rows are added
		// in grid order.
		for (int idx = 0; idx < dispColCheckItems.length; idx++) {
			GridItem item = dispColCheckItems[idx];

			grantModel.addTablespace(item.getText());
		}

		// 権限をModelに設定
		GridItem[] grantedColCheckItems = roleGrid.getItems();
		// Each grantee string is stored exactly as addRole built it, for example PUBLIC or USER
		// APPUSER.
		for (int idx = 0; idx < grantedColCheckItems.length; idx++) {
			GridItem item = grantedColCheckItems[idx];

			grantModel.addGrantee(item.getText());
		}

		// 権限付与可能属性をModelに設定
		grantModel.setWithGrantOption(withGrantOptionButton.getSelection());
		// The checkbox state is stored in the model before buildSql is called, so it is included
		// in the SQL.
		String sql = grantModel.buildSql();

		// The same action object is reused on every press. Its SQL and connection key are
		// overwritten each time.
		grantAction.setSqls(sql);
		grantAction.setConnectionKey(grantModel.getOwner());

		try {

			// The grant runs asynchronously under the name Grant. An exception thrown by the
			// dispatch call is only printed and is not shown to the user.
			ThreadDispatcher.async(grantAction, "Grant");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * カタログ用のSqlMapSessionを作成する
	 * @return SqlMapSession（作成できない場合はnull）
	 */
	private SqlMapSession createCatalogSession() {

		CatalogConnectionBase connectionInfo = app.getConnectionInfo(grantModel.getOwner());
		CatalogConnectionBase conn = null;
		SqlMapSession catalogSqlMapSession = null;
		try {
			// Kinds 1 and 2 are cast to DB2ConnectionInfo and kind 3 to OracleConnectionInfo. For
			// other kinds, conn keeps its null value.
			switch (connectionInfo.getKindOfDB()) {
			case 1:
			case 2:

				conn = (DB2ConnectionInfo)connectionInfo;
				break;
			case 3:

				conn = (OracleConnectionInfo)connectionInfo;
				break;
			default:
				break;
			}
			// A catalog connection is opened and a session is taken from it. Any exception here is
			// printed and null is returned, which loadTablespaces and loadRoles pass on to the
			// action unchanged.
			catalogSqlMapSession = conn.getCatalogSqlMapSession( conn.getCatalogConnection() );
		} catch (Exception e) {
			e.printStackTrace();
		}

		return catalogSqlMapSession;
	}

	/**
	 * タブアイテム作成
	 * @param tabFolder
	 */
	private CTabItem createTabItem(CTabFolder tabFolder) {

		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);

		// Disposing the tab item also disposes the control set on it, so each tab's content
		// composite lives as long as its tab.
		tabItem.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				if (e.getSource() instanceof CTabItem) {
					((CTabItem)e.getSource()).getControl().dispose();
				}
			}
		});
		return tabItem;
	}

	/**
	 * グリッドビューアの作成
	 * @param composite
	 */
	private GridTableViewer createGridViewer(Composite composite) {

		// MULTI allows several rows to be selected at once. removeTablespace and removeRole remove
		// every selected row.
		GridTableViewer viewer = new GridTableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		// The new viewer is registered with the shared preference listener from OptionManager.
		OptionManager.getInstance().getPreferenceListener().addViewer(viewer);

		// The content provider accepts either a List or an ISqlResult as input. Anything else
		// shows no rows.
		viewer.setContentProvider( new ResultContentProvider() );
		viewer.setLabelProvider( new DSGridTableLabelProvider(viewer.getGrid()) );

		Grid _grid = viewer.getGrid();
		_grid.setCellSelectionEnabled(true);
		_grid.setLinesVisible(true);
		_grid.setHeaderVisible(true);
		_grid.setRowHeaderVisible(true);
		_grid.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );
		ResourceFactory.applyGridColor(_grid);
		ResourceFactory.applyFont(_grid, "BASE_TEXT_FONT");

		return viewer;
	}

	private LinkedHashMap<String, ColumnHeaderInfo> tablespaceColumns() {

		// A LinkedHashMap keeps insertion order, and fillColumns creates the columns in that
		// order.
		LinkedHashMap<String, ColumnHeaderInfo> columns = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo columnHeaderInfo = null;

		columnHeaderInfo = new ColumnHeaderInfo( Messages2.nameColumn, SWT.LEFT, null,null,null,"Name",true );
		columns.put(columnHeaderInfo.getName(), columnHeaderInfo);

		return columns;
	}

	private LinkedHashMap<String, ColumnHeaderInfo> roleColumns() {

		// The privilege grid also has a single column. Its header comes from authorizationColumn.
		LinkedHashMap<String, ColumnHeaderInfo> columns = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo columnHeaderInfo = null;

		columnHeaderInfo = new ColumnHeaderInfo( Messages2.authorizationColumn, SWT.LEFT,null,null,null,"Authorization",true );
		columns.put(columnHeaderInfo.getName(), columnHeaderInfo);

		return columns;
	}

	@SuppressWarnings("unchecked")
	private void fillColumns(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> colList) {

		Grid _grid = viewer.getGrid();

		// All existing columns are removed first. Index 0 is disposed columnCount times, and the
		// remaining columns move down after each dispose. For example, three columns need three
		// passes.
		if (_grid.getColumns().length > 0) {

			int columnCount = _grid.getColumnCount();
			for (int idx = 0; idx < columnCount; idx++){
				// 既存のカラムを全て破棄する
				_grid.getColumns()[0].dispose();
			}
		}
		org.eclipse.nebula.widgets.grid.GridColumn gridColumn = null;
		// A null map leaves the grid with no columns.
		if (colList != null) {

			Iterator<String> it = colList.keySet().iterator();

			while ( it.hasNext() ) {

				String colName = it.next();
				ColumnHeaderInfo colInfo = colList.get(colName);
				Color colBgColor = null;

				// チェック列を生成
				int align = colInfo.getAlign();

				// A column becomes a checkbox column only when its SQL column name is Check. Every
				// other column keeps just its alignment style.
				if (colInfo.getSqlColName().equals("Check")) {
					gridColumn = new GridColumn(_grid, align | SWT.CHECK);
				} else {
					gridColumn = new GridColumn(_grid, align);
				}
				// colBgColor is declared inside the loop, so each column gets its own value.
				configureColumn(gridColumn, colInfo, colBgColor);
			}
		}
	}

	private void configureColumn(GridColumn gridColumn, ColumnHeaderInfo colInfo, Color bgColor) {

		// The header text is the trimmed column name, the same name used as the map key.
		gridColumn.setText( colInfo.getName().trim() );
		gridColumn.setMoveable(true);
		// The DSGridColumnModel carries the alignment, format and optional prefix and suffix. It
		// is attached as column data in setData below.
		DSGridColumnModel dsColModel = new DSGridColumnModel(colInfo.getAlign());
		dsColModel.setFormat( colInfo.getFormat() );

		if (bgColor != null) {
			dsColModel.setBackground(bgColor);
		}
		if (colInfo.getSuffix() != null) {
			dsColModel.setSuffix(colInfo.getSuffix());
		}
		if (colInfo.getPrefix() != null) {
			dsColModel.setPrefix(colInfo.getPrefix());
		}
		gridColumn.setData(dsColModel);
		// Visibility comes from the column info.
		gridColumn.setVisible(colInfo.getisColVisible());
	}

	/**
	 * GRANT実行アクションを設定
	 * @param grantAction
	 */
	public void setGrantAction(GrantActionLUW grantAction) {
		// This must be set before the GRANT button is pressed, because executeGrant calls it
		// without a null check.
		this.grantAction = grantAction;
	}

	/**
	 * GRANTのモデルを設定
	 * @param grantModel
	 */
	public void setGrantModel(TablespaceGrant grantModel) {
		// This must be set before open(). createDialogArea reads the owner and tablespaces from it
		// while building the tabs.
		this.grantModel = grantModel;
	}

	public void receive(ISqlAction action, Object result) {
		// A null result, or a result that is not a SqlResult, is ignored.
		if (result != null) {
			if (result instanceof SqlResult) {
				final SqlResult sr = (SqlResult)result;

				// Errors are shown through Display.asyncExec, so the dialog opens on the UI thread
				// whichever thread delivers the result.
				if (sr.getException() != null) {

					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.sqlExecutionError, sr.getException());
						}
					});
				} else {
					// Non-empty results are routed by the action text set in loadTablespaces or
					// loadRoles. Actions with any other text are ignored.
					if (sr.getRows() != null && sr.getRows().size() > 0) {

						if (action.getText().equals("Tablespace list")) {

							addTablespaceNames(sr);
						} else if (action.getText().equals("Role list")) {

							addRoleNames(sr);
						}
					} else {
						// An empty or missing row list produces an information message that names
						// which list came back empty.
						if (action.getText().equals("Tablespace list")) {

							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.noTablespace);
								}
							});
						} else if (action.getText().equals("Role list")) {

							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.noRole);
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * 表領域リストを設定する
	 * @param sr
	 */
	private void addTablespaceNames(SqlResult sr) {

		// Rows are skipped if the combo is already disposed, which happens when the dialog closed
		// before the query answered.
		if (!this.tablespaceCombo.isDisposed()) {

			@SuppressWarnings("unchecked")
			List<List<Object>> rows = (List<List<Object>>)sr.getRows();

			for (List<Object> cols : rows) {
				// Only the first column of each row is read. It is cast to String and trimmed
				// before it goes into the combo.
				String tablespaceName = (String)cols.get(0);

				tablespaceCombo.add(tablespaceName.trim());
			}
		}
	}

	/**
	 * ロールリストを設定する
	 * @param sr
	 */
	private void addRoleNames(SqlResult sr) {

		// This has the same disposal guard as addTablespaceNames, applied to the principal name
		// combo.
		if (!this.principalCombo.isDisposed()) {

			@SuppressWarnings("unchecked")
			List<List<Object>> rows = (List<List<Object>>)sr.getRows();

			for (List<Object> cols : rows) {
				// Names are appended, but the type handlers empty principalCombo before each role
				// query, so one query's names are not mixed with another's.
				String principalName = (String)cols.get(0);

				principalCombo.add(principalName.trim());
			}
		}
	}

	public void widgetSelected(SelectionEvent e) {

		// Buttons are matched by identity against the four buttons this dialog listens to. The
		// principal type combo is the only Combo that sends events here.
		if (e.getSource() instanceof Button) {

			Button button = (Button)e.getSource();

			if (button.equals(addTablespaceButton)) {
				this.addTablespace();
			} else if (button.equals(removeTablespaceButton)) {
				this.removeTablespace();
			} else if (button.equals(addRoleButton)) {
				this.addRole();
			} else if (button.equals(removeRoleButton)) {
				this.removeRole();
			}
		} else if (e.getSource() instanceof Combo) {

			// This uses the same branching as the focus listener in buildRoleTab.
			if (((Combo)e.getSource()).equals(principalTypeCombo)) {

				String itemText = principalTypeCombo.getText();
				if (itemText.equals(principalTypes[0])) {

					roleArea.setVisible(false);
					principalCombo.setEnabled(false);
				} else {

					// Any type other than PUBLIC empties the name list, including typed text. Only
					// ROLE sends a query, so USER and GROUP names must be typed by hand.
					principalCombo.removeAll();
					roleArea.setVisible(true);
					principalCombo.setEnabled(true);
					if (itemText.equals(principalTypes[3])) {
						this.loadRoles();
					}
				}
			}
		}
	}

	/**
	 * Default selection, such as pressing Enter in a combo, is not handled here.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * 表領域を追加する
	 */
	private void addTablespace() {
		// The text is trimmed and upper-cased, so " userspace1 " becomes "USERSPACE1".
		String s = tablespaceCombo.getText().trim().toUpperCase();

		// Blank input is ignored without a message.
		if ( s.length() > 0 ) {
			GridItem[] items = tablespaceViewer.getGrid().getItems();
			boolean isExisted = false;
			for (int idx = 0; idx < items.length; idx++) {
				// The duplicate check is an exact match against each row's first column. Because
				// the input is upper-cased first, "users" and "USERS" count as the same name.
				if (s.equals(items[idx].getText())) {
					isExisted = true;
					break;
				}
			}
			if (!isExisted) {
				// viewer.add appends the string as a new element, and it shows in the grid's
				// single column.
				tablespaceViewer.add(s);
			} else {
				MessageDialog.openInformation(this.getShell(), Messages2.informationTitle, Messages2.alreadyAdded);
			}
		}
	}

	/**
	 * 表領域を削除する
	 */
	private void removeTablespace() {
		Grid grid = tablespaceViewer.getGrid();
		if (grid.getSelectionCount() > 0){
			// All selected rows are removed at once by their indices. Nothing happens when no row
			// is selected.
			grid.remove( grid.getSelectionIndices() );
		}
	}

	/**
	 * 権限を追加する
	 */
	private void addRole() {

		String s = null;
		StringBuffer str = null;
		// The type text comes from a read-only combo, so it is always one of the four values in
		// principalTypes.
		String principalType = principalTypeCombo.getText();
		// PUBLIC is stored on its own, with no name, because roleArea is hidden for that type.
		if (principalType.equals(principalTypes[0])) {

			s = principalType;
		} else {
			if (this.principalCombo.getText().length() > 0) {
				str = new StringBuffer();
				// The name is upper-cased and joined to the type with a space, so USER with
				// "appuser" becomes "USER APPUSER". The type text itself is not changed.
				str.append(principalTypeCombo.getText()).append(" ").append(this.principalCombo.getText().toUpperCase());

				s = str.toString();
			} else {
				// Without a name, the user is told one is required and nothing is added.
				MessageDialog.openInformation(this.getShell(), Messages2.informationTitle, Messages2.principalNameRequired);
				return;
			}
		}
		GridItem[] items = roleViewer.getGrid().getItems();
		boolean isExisted = false;
		for (int idx = 0; idx < items.length; idx++) {
			// Duplicates are compared by the whole string. GROUP X and ROLE X are therefore
			// different entries.
			if (s.equals(items[idx].getText())) {
				isExisted = true;
				break;
			}
		}
		if (!isExisted) {
			roleViewer.add(s);
		} else {
			MessageDialog.openInformation(this.getShell(), Messages2.informationTitle, Messages2.alreadyAdded);
		}
	}

	/**
	 * 権限を削除する
	 */
	private void removeRole() {
		// This removes roles the same way removeTablespace removes tablespaces: all selected rows
		// are removed by index.
		Grid grid = roleViewer.getGrid();
		if (grid.getSelectionCount() > 0){
			grid.remove( grid.getSelectionIndices() );
		}
	}

	/**
	 * Turns the viewer's input into an array of row elements. Both grids in the dialog use this
	 * provider.
	 */
	public class ResultContentProvider implements IPropertyChangeListener, IStructuredContentProvider {

		private StructuredViewer viewer;

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)  {
			// Only the first viewer passed in is kept. Later input changes do not replace it.
			if (this.viewer == null) {
				this.viewer = (StructuredViewer)viewer;

			}
		}

		public void dispose() {
			// The viewer reference is cleared when the provider is disposed.
			viewer = null;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Any other input type, or null, produces an empty array, so the grid shows no rows.
			Object[] objArray = new Object[0];
			List<?> rows = null;
			if (inputElement instanceof ISqlResult) {

				rows = ((ISqlResult)inputElement).getRows();
			} else if (inputElement instanceof List) {

				// A List input, such as the model's tablespaces, supplies its elements directly as
				// rows.
				rows = (ArrayList<?>)inputElement;
			}
			if (rows != null) {
				// toArray keeps the row order, so grid rows appear in the same order as the list.
				objArray = rows.toArray();
			}

			return objArray;
		}

		public void propertyChange(PropertyChangeEvent arg0) {

		}
	}
}
