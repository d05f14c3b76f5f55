/*
 * Shows a dialog that previews the rows of one SELECT statement and exports them to Excel, to a
 * text file (delimited values or INSERT statements) or to the clipboard. The caller must pass an
 * ExportModel through setModel before the shell is created, because configureShell,
 * createSettingArea and createTableView all read it. When the model already holds SQL, building
 * the controls starts a preview. The model's ExportSelectAction runs on ThreadDispatcher with this
 * dialog as its target, and receive fills the grid and writes the SQL back into the model.
 * widgetSelected enables and disables the format, path and table controls to match the chosen
 * radio buttons. The Export button calls processExport, which builds the matching export action
 * from those controls and dispatches it asynchronously with the model's last previewed SQL.
 */
package org.zendarex.angelus.product.functions.objectBrowser.export.view;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.AbstractExportAction;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportActionForClipboard;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportActionForCsvTxt;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportActionForExcel;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportSelectAction;
import org.zendarex.angelus.product.functions.objectBrowser.export.model.ExportModel;
import org.zendarex.angelus.product.preferences.page.FileOptionsPreferencePage;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;

/**
 * エクスポートダイアログ
 */
public class ExportDialog extends Dialog implements ISqlActionTarget, SelectionListener {
	
	// ***** フィールド *****
	// ========================================
	// コントロール
	// ----------------------------------------
	// エクスポート先テーブル
	private Text schemaText;
	/**
	 * Schema and table name are passed to the export action only in INSERT-statement mode, and
	 * they are editable only while that mode is selected for a text-file or clipboard target.
	 */
	private Text nameText;

	// ファイル
	private Text pathText;
	/**
	 * Delimiter mode starts selected but disabled, so it is already the active format the first
	 * time a text-file or clipboard target is chosen.
	 */
	private Button deliBtn;
	/**
	 * Statement mode; it shares one radio group with deliBtn, so processExport takes exactly one
	 * of the two branches.
	 */
	private Button stmtBtn;
	/**
	 * The three target radios share one group; Excel starts selected, which matches the disabled
	 * state in which every format control starts.
	 */
	private Button excelBtn;
	private Button txtBtn;
	private Button clipBtn;

	private Button pathBtn;
	/**
	 * Shows the write charset taken from the options; it is rebuilt after the settings dialog
	 * closes.
	 */
	private Label csLabel;
	private Button settingBtn;
	/**
	 * Re-runs the preview with whatever SQL the user typed on the SQL tab.
	 */
	private Button applySqlBtn;
	/**
	 * Accepts free text, but the modify listener keeps it to one character unless the text is
	 * "Tab".
	 */
	private Combo deliCombo;

	/**
	 * Tab index 0 is the data preview; receive switches back to it after each successful preview.
	 */
	private CTabFolder tabFolder;
	private GridTableViewer gridViewer;
	private InputTextViewer textViewer;

	
	// ========================================
	// その他
	// ----------------------------------------
	private boolean isInit = true;
	/**
	 * Holds the connection key and the current SQL; receive replaces the SQL after each preview
	 * that returns rows, so the export always uses the last query that produced data.
	 */
	private ExportModel model;

	/**
	 * Save-dialog filters used in delimiter mode; extensionForStmt is used in statement mode.
	 */
	private String[] extensionForData = {"*.csv", "*.txt", "*.*"};
	private String[] extensionForStmt = {"*.txt", "*.*"};


	// ***** コンストラクタ *****
	public ExportDialog(Shell parentShell) {
		super(parentShell);
		// Primary-modal, so the parent shell is blocked, while the dialog stays resizable and
		// maximizable.
		setShellStyle( SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE );
	}


	// ***** メソッド *****
	// ========================================
	// 画面関連
	// ----------------------------------------
	/**
	 * シェルの設定を行う
	 */
	protected void configureShell(Shell newShell) {
		// The title gets "(schema.name)" only when both model values are non-null; otherwise it
		// shows only the export label.
		super.configureShell(newShell);
		
		StringBuffer title = new StringBuffer();
		title.append(NLS_Constants.LABEL_EXPORT);
		if ( (model.getSchema()!=null) &&  (model.getName()!=null) ) {
			title.append(" (" ).append( model.getSchema() ).append( "." ).append( model.getName() ).append( ")" );
		}
		newShell.setText(title.toString());

		// The starting size is also the minimum size, so the dialog can grow but never shrink
		// below 500x600.
		Point initSize = new Point(500, 600);
		newShell.setSize (initSize);
		newShell.setMinimumSize(initSize);

		// ロケーションを設定する
		if ( newShell.getParent() != null ) {
			Point parentPoint = newShell.getParent().getLocation();
			Point parentSize  = newShell.getParent().getSize();
			// Centers the dialog on its parent. For example, a parent at (100,50) with size
			// 1300x900 gives x = 100 + (650 - 250) = 500 and y = 50 + (450 - 300) = 200.
			int newLocationX = parentPoint.x + ( (parentSize.x/2) - (initSize.x/2 ) );
			int newLocationY = parentPoint.y + ( (parentSize.y/2) - (initSize.y/2 ) );
			newShell.setLocation( newLocationX, newLocationY );
		}

		// フォントを適用
		ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}

	
	/**
	 * コンポジットを生成する
	 */
	protected Control createDialogArea(Composite parent) {
		// The area has one column with a 5-pixel outer margin; all the real content is built by
		// createCompositeArea.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout( 1, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 5;
		gridLayout.marginBottom      = 5;
		gridLayout.marginLeft        = 5;
		gridLayout.marginRight       = 5;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;
		
		composite.setLayout( gridLayout );
		
		// コンポジットエリアを構築する
		createCompositeArea(composite);

		// Theme colors are applied only after createCompositeArea has built every control.
		ResourceFactory.applyThemeCompositeColor(parent);
		return composite;
	}

	
	/**
	 * ボタンを生成する
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button btn = null;
		// The OK id is relabelled as the export button and made the default button; buttonPressed
		// sends it to processExport.
		btn = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.LABEL_EXPORT, true);
		ResourceFactory.applyFont(btn, "BASE_TEXT_FONT");
		
		btn = createButton(parent, IDialogConstants.CLOSE_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyFont(btn, "BASE_TEXT_FONT");

		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	
	/**
	 * ボタン押下イベント
	 */
	protected void buttonPressed(int buttonId) {
		// Export does not close the dialog, so the user can export several times; only the Close
		// button closes it, and other ids go to the Dialog default handling.
		switch (buttonId) {
			case IDialogConstants.OK_ID:
				processExport();
			break;
			case IDialogConstants.CLOSE_ID:
				close();
			break;
			default:
				super.buttonPressed(buttonId);
			break;
		}
	}

	
	/**
	 * コンポジットエリアを生成する
	 * @param parent
	 */
	private void createCompositeArea(Composite parent) {
		// サッシ
		SashForm sash = new SashForm( parent, SWT.SMOOTH | SWT.VERTICAL );
		// The sash holds a single settings composite, which fills all the space it is given.
		sash.setLayout( new GridLayout( 2, false ) );
		GridData data = new GridData( SWT.FILL, SWT.FILL, true, true );
		sash.setLayoutData( data );

		// エクスポート設定コンポジット
		Composite composite = new Composite( sash, SWT.NONE);
		data = new GridData( SWT.FILL, SWT.FILL, true, true );
		composite.setLayoutData( data );

		GridLayout gridLayout = new GridLayout( 1, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 10;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 5;
		gridLayout.marginWidth       = 5;


		composite.setLayout( gridLayout );
		
		// 設定エリアを生成する
		createSettingArea(composite);
	}

	
	/**
	 * 設定エリアを生成する
	 * @param parent
	 */
	private void createSettingArea(Composite parent) {

		GridLayout gridLayout;
		GridData data;
		Group group      = null;
		Label label      = null;
		Composite composite = new Composite(parent, SWT.NONE);
		
		// Two equal-width columns: the target group goes on the left and the format group on the
		// right.
		gridLayout = new GridLayout( 2, true );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;

		composite.setLayout( gridLayout );
		composite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, false, false ) );
		
		// 左側（エクスポート先のコンポジット）
		Composite subComposite = new Composite(composite, SWT.NONE);

		gridLayout = new GridLayout( 1, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 5;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;

		subComposite.setLayout( gridLayout );
		subComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		// エクスポート先グループ
		group = new Group(subComposite, SWT.NONE);
		group.setText( NLS_Constants.GROUP_SAVE_TO );
		group.setLayout( new GridLayout( 1, false ) );
		group.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		// エクセル
		excelBtn = new Button(group, SWT.RADIO);
		excelBtn.setText( NLS_Constants.BUTTON_EXCEL );
		excelBtn.setLayoutData( new GridData( SWT.FILL, SWT.FILL, false, true ));
		// Excel is the initial target, which is why every format, path and table control below
		// starts disabled.
		excelBtn.setSelection( true );
		excelBtn.addSelectionListener(this);

		// テキストファイル
		txtBtn = new Button(group, SWT.RADIO);
		txtBtn.setText( NLS_Constants.BUTTON_TEXT_FILE );
		txtBtn.setLayoutData( new GridData( SWT.FILL, SWT.FILL, false, true ));
		txtBtn.addSelectionListener(this);

		// クリップボード
		clipBtn = new Button(group, SWT.RADIO);
		clipBtn.setText( NLS_Constants.BUTTON_CLIPBOARD );
		clipBtn.setLayoutData( new GridData( SWT.FILL, SWT.FILL, false, true ));
		clipBtn.addSelectionListener(this);

		// 右側（エクスポート形式のコンポジット）
		subComposite = new Composite(composite, SWT.NONE);

		gridLayout = new GridLayout( 1, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 5;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;

		subComposite.setLayout( gridLayout );
		subComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		// エクスポート形式グループ
		group = new Group(subComposite, SWT.NONE);
		group.setText( NLS_Constants.GROUP_SAVE_FORMAT );
		group.setLayout( new GridLayout( 2, true ) );
		group.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		// 区切り文字
		deliBtn = new Button(group, SWT.RADIO);
		deliBtn.setText( NLS_Constants.LABEL_Delimiter );
		deliBtn.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, true ));
		// 区切り文字ボタンを、テキストファイルもしくはクリップボードが選択された時のみ有効にする。
		deliBtn.setEnabled( false );

		// 区切り文字（デフォルトはカンマ）
		deliBtn.setSelection( true );
		deliBtn.addSelectionListener(this);

		// 区切り文字用コンボ
		deliCombo = new Combo(group, SWT.NONE);
		// Index 0 (",") is preselected; processExport turns the word "Tab" into a real tab
		// character.
		deliCombo.add( "," );
		deliCombo.add( "Tab" );
		deliCombo.add( ";" );
		deliCombo.select(0);
		data = new GridData( SWT.FILL, SWT.CENTER, false, true );
		data.horizontalIndent = 10;
		data.widthHint = 50;
		deliCombo.setLayoutData( data );

		// フォントを適用
		ResourceFactory.applyFont(deliCombo, "BASE_TEXT_FONT");

		// コンボの編集を制御する
		deliCombo.addModifyListener( new ModifyListener() {
			// Trims any entry longer than one character, other than "Tab", down to its first
			// character and shows a balloon tip. Typing ";;" leaves ";". The setText call fires
			// this listener again, but the text then has length 1, so that second pass does
			// nothing.
			public void modifyText(ModifyEvent e) {
				Combo combo = (Combo)e.getSource();
				String str = combo.getText();

				// "Tab"ではすでに検査済であるため検査しない
				if ( ( str.length() > 1 ) && ( !str.equalsIgnoreCase( "Tab" ) ) ) {
					combo.setText( str.substring( 0, 1 ) );
					if (e.getSource() instanceof Control) {
						ToolTip toolTip = new ToolTip( combo.getShell(), SWT.BALLOON );
						toolTip.setAutoHide(true);
						toolTip.setMessage(NLS_Constants.TOOLTIP_ONE_Delimiter);
						toolTip.setVisible(true);
					}
				}
			}
		} );

		// 使用不可に設定する
		deliCombo.setEnabled( false );

		// INSERT文
		stmtBtn = new Button(group, SWT.RADIO);
		stmtBtn.setText( NLS_Constants.BUTTON_INSERT_STATEMENT );
		// Spans both columns of the format group, so it sits on its own row below the delimiter
		// controls.
		stmtBtn.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, true, 2, 1 ));
		stmtBtn.addSelectionListener(this);
		stmtBtn.setEnabled( false );

		// エクスポート先設定グループ
		group = new Group(parent, SWT.NONE);
		group.setText( NLS_Constants.GROUP_TARGET_TABLE_SETTING );
		group.setLayout( new GridLayout( 1, false ) );
		group.setLayoutData( new GridData( SWT.FILL, SWT.FILL, false, false ) );

		// エクスポート先の設定コンポジット
		composite = new Composite(group, SWT.NONE);

		gridLayout = new GridLayout( 4, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;

		composite.setLayout( gridLayout );
		composite.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );

		// エクスポート先の「スキーマ」ラベル
		label = new Label(composite, SWT.NONE);
		label.setText( NLS_Constants.LABEL_SCHEMA );
		label.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// スキーマテキスト
		schemaText = new Text(composite, SWT.BORDER);
		data = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		data.widthHint = 150;
		data.horizontalIndent = 10;
		schemaText.setLayoutData( data );
		ResourceFactory.applyFont(schemaText, "BASE_TEXT_FONT");

		// Both texts are filled from the model and stay disabled until statement mode is chosen
		// for a text-file or clipboard target.
		schemaText.setText( model.getSchema() );
		schemaText.setEnabled( false );

		// エクスポート先の「テーブル名」ラベル
		label = new Label(composite, SWT.NONE);
		label.setText( "Table Name" );  //TODO nls
		data = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		data.horizontalIndent = 10;
		
		label.setLayoutData( data );
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// テーブル名テキスト
		nameText = new Text(composite, SWT.BORDER);
		data = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		data.widthHint = 150;
		data.horizontalIndent = 5;
		nameText.setLayoutData( data );
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
		nameText.setText( model.getName() );
		nameText.setEnabled( false );
		
		// ファイルパス設定グループ
		group = new Group(parent, SWT.NONE);
		// Three columns: label, path text and browse button on the first row, then the charset
		// label (spanning two columns) and the settings button on the second.
		group.setLayout( new GridLayout( 3, false ) );
		group.setLayoutData( new GridData( SWT.FILL, SWT.FILL, false, false ) );

		// ファイルパスのラベル
		label = new Label(group, SWT.NONE);
		label.setText( NLS_Constants.LABEL_File_Path );  
		label.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, true ) );
		ResourceFactory.applyFont( label, "BASE_TEXT_FONT" );
		
		// ファイルパステキスト
		pathText = new Text(group, SWT.BORDER);
		data = new GridData( SWT.FILL, SWT.CENTER, true, true );
		pathText.setLayoutData( data );
		// Read-only, so the path can be set only through openFileDialog; widgetSelected clears it
		// whenever the format changes.
		pathText.setEditable( false );
		ResourceFactory.applyFont(pathText, "BASE_TEXT_FONT");

		// パス設定ボタン
		pathBtn = new Button(group, SWT.PUSH);
		pathBtn.setText( NLS_Constants.LABEL_SELECT_PATH );
		data = new GridData( SWT.END, SWT.CENTER, false, true );
		data.horizontalIndent = 5;
		data.widthHint = 80;
		pathBtn.setLayoutData( data );
		ResourceFactory.applyFont(pathBtn, "BASE_TEXT_FONT");
		pathBtn.addSelectionListener(this);
		// パスボタンをテキストファイルの時のみ有効にする
		pathBtn.setEnabled( false );

		// 文字環境のラベル
		csLabel = new Label(group, SWT.NONE);
		data = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		data.horizontalSpan = 2;
		csLabel.setLayoutData( data );

		// 文字コードをオプションから取得する
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		String encoding = (String)optionsInstance.getStyle( "KEY_FILE_WRITE_CHARSET" );
		Boolean isBom = (Boolean)optionsInstance.getStyle( "KEY_FILE_SAVE_IS_BOM" );

		// ラベルを設定する
		StringBuffer sb = new StringBuffer();
		sb.append( NLS_Constants.TEXT_CURRENT_ENCODING ).append(" : ");

		// Builds "<current encoding> : <charset>", adding "(<with BOM>)" when the BOM option is
		// on, for example "… : UTF-8(…)"; when no charset option is set, it shows the default
		// label with the JVM default charset name.
		if ( encoding != null ) {
			sb.append( encoding );
			if ( isBom ) {
				sb.append("(").append( NLS_Constants.TEXT_WITH_BOM ).append(")");
			}
		} else {
			sb.append( NLS_Constants.LABEL_DEFAULT ).append("(").append( Charset.defaultCharset().name() ).append(")");
		}

		csLabel.setText( sb.toString() );

		ResourceFactory.applyFont(csLabel, "BASE_TEXT_FONT");

		// 設定ボタン
		settingBtn = new Button(group, SWT.PUSH);
		data = new GridData( SWT.END, SWT.CENTER, false, false );
		data.widthHint = 80;
		settingBtn.setLayoutData( data );
		settingBtn.setText( NLS_Constants.LABEL_SETTING );  
		ResourceFactory.applyFont(settingBtn, "BASE_TEXT_FONT");
		settingBtn.addSelectionListener(this);
		// 設定ボタンをテキストファイルの時のみ有効にする
		settingBtn.setEnabled( false );

		// 操作コンポジット（一覧と、SQL）
		group = new Group(parent, SWT.NONE);
		group.setLayout( new GridLayout( 1, false ) );
		group.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		// タブフォルダ
		tabFolder = new CTabFolder(group, SWT.BORDER);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		data = new GridData( SWT.FILL, SWT.FILL, true, true );
		data.horizontalSpan = 3;
		tabFolder.setLayoutData( data );
		tabFolder.setTabHeight(20);
		
		// タブ[データプレビュー]
		composite = new Composite(tabFolder, SWT.NONE);

		gridLayout = new GridLayout( 1, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;

		composite.setLayout( gridLayout );
		composite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		// createTableView reads the model's connection key, so the model must already be set at
		// this point.
		gridViewer = createTableView( composite );

		CTabItem tabItem = createTabItem( tabFolder, composite);
		tabItem.setText( NLS_Constants.TAB_DATA_PREVIEW );
		// The preview tab is selected first; the SQL tab is added after it at index 1.
		tabFolder.setSelection(tabItem);

		// タブ[ＳＱＬ]
		composite = new Composite(tabFolder, SWT.NONE);

		gridLayout = new GridLayout( 1, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 0;
		gridLayout.marginBottom      = 0;
		gridLayout.marginLeft        = 0;
		gridLayout.marginRight       = 0;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;

		composite.setLayout( gridLayout );
		composite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		// テキストエリア（プレビュー用SQL）
		textViewer = new InputTextViewer( composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
		textViewer.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		// Splits the editor text into comment and content partitions for the SQL syntax coloring
		// set on the next lines.
		FastPartitioner partitioner = new FastPartitioner(
				new SQLSyntaxPartitionScanner(),
				new String[] {
					"__sql_comment",
					"__sql_content" } );

		textViewer.setDocumentPartitioner( partitioner );
		textViewer.setCongigure( new SQLSyntaxConfiguration() );

		StyledText styledText = textViewer.getStyledText();
		// Registering the editor with the style manager lets it follow later style changes from
		// the options.
		optionsInstance.getResourceStyleManager().addText(styledText);
		ResourceFactory.applyInputColor(styledText);

		subComposite = new Composite(composite, SWT.NONE);

		gridLayout = new GridLayout( 1, false );
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing   = 0;
		gridLayout.marginTop         = 5;
		gridLayout.marginBottom      = 5;
		gridLayout.marginLeft        = 10;
		gridLayout.marginRight       = 5;
		gridLayout.marginHeight      = 0;
		gridLayout.marginWidth       = 0;

		subComposite.setLayout( gridLayout );
		subComposite.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ) );
		
		applySqlBtn = new Button(subComposite, SWT.PUSH);
		applySqlBtn.setText( NLS_Constants.BUTTON_APPLY_SQL );
		applySqlBtn.setLayoutData( new GridData() );
		ResourceFactory.applyFont(applySqlBtn, "BASE_TEXT_FONT");
		applySqlBtn.addSelectionListener(this);

		tabItem = createTabItem(tabFolder, composite);
		tabItem.setText( NLS_Constants.TAB_SQL );
		
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		// SQLが有る場合はプレビューを表示する
		if ( model.getSql() != null ) {
			executePreviewSql( model.getSql() );
		}
	}
	
	
	/**
	 * アクションから送信された結果を受信する
	 */
	public void receive(ISqlAction action, Object object) {
		// Handles only SqlResult objects. An exception opens an error dialog, an empty or null row
		// list opens a "no data" message, and rows from an ExportSelectAction refresh the preview.
		if (object != null && object instanceof SqlResult) {
			SqlResult result = (SqlResult)object;
			if (result.getException() != null) {
				MessageDialog.openError(
						getShell(),
						NLS_Constants.LABEL_Error,
						NLS_Constants.MESSAGE_Error_SQL_Running,
						result.getException() );
			} else {
				if (result.getRows() != null && result.getRows().size() > 0) {
					// プレビュー結果が取得出来た場合の処理
					if (action instanceof ExportSelectAction) {
						// The first successful preview copies its SQL into the editor; later
						// previews come from the editor text, so it is not overwritten. If the
						// first query returns no rows, isInit stays true and the next successful
						// query is copied in instead.
						if (isInit) {
							// 初期表示のSELECT文の場合、初期SELECT文をセットして初期表示フラグをリセットする
							textViewer.getStyledText().setText( ((ExportSelectAction)action).getSql() );
							isInit = false;
						}
						// The model's SQL changes only here, so an edited query that fails or
						// returns nothing leaves the export using the previous SQL.
						model.setSql( ((ExportSelectAction)action).getSql() );
						String[] header = result.getColumnsArray();
						// Columns are rebuilt before setInput so the label provider sees the new
						// column count.
						setTableHeader(gridViewer, header);

						gridViewer.setInput( result.getRows() );
						GridUtils.packColumns( gridViewer.getGrid() );

						// Brings the preview tab to the front even when the query was applied from
						// the SQL tab.
						tabFolder.setSelection( 0 );

					}
				} else {

					MessageDialog.openInformation(
							getShell(),
							NLS_Constants.DIALOG_Information,
							NLS_Constants.TEXT_DATANOTFOUND );
				}
			}
		}
	}

	
	/**
	 * エクスポートを行う
	 */
	private void processExport() {
		// Builds the export action that matches the selected target. Validation messages are
		// posted with asyncExec and the method returns at once, while the overwrite confirmation
		// is modal and waits for an answer. Any exception is only printed.
		try {
			AbstractExportAction action = null;
			if ( excelBtn.getSelection() ) {
				action = new ExportActionForExcel();

			} else if ( txtBtn.getSelection() ) {
				// ファイルパスが設定されたか？
				String filePath = pathText.getText();
				
				if ( ( filePath == null ) || ( filePath.length() == 0 ) ) {
					Display.getDefault().asyncExec(
							new Runnable() {
							public void run() {
								MessageDialog.openInformation(
												ExportDialog.this.getShell(),
												NLS_Constants.DIALOG_Information,
												NLS_Constants.MESSAGE_FILE_PATH_IS_NOT_DESIGNATED);
								}
							});
					return;
				}
				// Rejects a path that names a directory; a path that does not exist yet is
				// accepted.
				File file = new File(filePath);
				if ( (file==null)||(file.isDirectory()) ) {
					Display.getDefault().asyncExec(
							new Runnable() {
							public void run() {
								MessageDialog.openInformation(
												ExportDialog.this.getShell(),
												NLS_Constants.DIALOG_Information,
												NLS_Constants.MESSAGE_FILE_NAME_IS_NOT_ENTERED);
								}
							});
					return;
				}
				
				// Asks before replacing an existing file; answering no cancels the export.
				if ( file.exists() ) {
						boolean ret = MessageDialog.openConfirm(
								getShell(),
								NLS_Constants.DIALOG_Confirm,
								NLS_Constants.MESSAGE_Duplicate_file_Overwrite);
						if (!ret) {
							return;
						}
				}

				action = new ExportActionForCsvTxt();
				action.setFilePath( filePath );
				
				if ( deliBtn.getSelection() ) {
					// The delimiter is trimmed, so a single space trims to "" and is rejected as
					// missing. "Tab" becomes "\t", and any other text, such as ";", is passed as
					// it is.
					String delimiter = deliCombo.getText().trim();
					if ( delimiter.length() == 0 ) {
						Display.getDefault().asyncExec(
							new Runnable() {
							public void run() {
								MessageDialog.openInformation(
												ExportDialog.this.getShell(),
												NLS_Constants.DIALOG_Information,
												NLS_Constants.MESSAGE_DELIMITER_IS_NOT_DESIGNATED);
								}
							});
						return;
					}
					if ( delimiter.equals("Tab") ) {
						delimiter = "\t";
					}
					action.setDelimiter( delimiter );

				} else if ( stmtBtn.getSelection() ) {
					// In statement mode the schema and table texts are sent as the target of the
					// generated INSERT statements.
					action.setStmt( true );
					action.setSchema( schemaText.getText() );
					action.setName( nameText.getText() );
				}
			} else if ( clipBtn.getSelection() ) {
				// The clipboard target takes the same delimiter or statement settings as the text
				// file, but it needs no path and skips the file checks.
				action = new ExportActionForClipboard();

				if ( deliBtn.getSelection() ) {
					String delimiter = deliCombo.getText().trim();
					if ( delimiter.length() == 0 ) {
						Display.getDefault().asyncExec(
							new Runnable() {
							public void run() {
								MessageDialog.openInformation(
												ExportDialog.this.getShell(),
												NLS_Constants.DIALOG_Information,
												NLS_Constants.MESSAGE_DELIMITER_IS_NOT_DESIGNATED);
								}
							});
						return;
					}
					if ( delimiter.equals("Tab") ) {
						delimiter = "\t";
					}
					action.setDelimiter( delimiter );

				} else if ( stmtBtn.getSelection() ) {
					action.setStmt( true );
					action.setSchema( schemaText.getText() );
					action.setName( nameText.getText() );
				}
			}
			
			// Every target uses the model's connection key and its last previewed SQL.
			action.setConnectionKey(model.getConnectionKey());
			
			// モデルのSQLの先頭が"/"（"/*"以外）の場合、
			// "/"を削除して送信する。
			String sqlStmt = model.getSql();
			if ( sqlStmt != null ) {
				StringBuffer sb = new StringBuffer( sqlStmt.trim() );
				if( (sb.length()>0)&&(sb.charAt( 0 )=='/')&&(sb.length()>1)&&(sb.charAt( 1 )!='*') ){
					sb.deleteCharAt( 0 ); 
				}
				sqlStmt = sb.toString();
			}
			action.setSql(sqlStmt);
			// Runs in the background under the name "Export data", so buttonPressed returns before
			// the export finishes.
			ThreadDispatcher.async(action, "Export data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// ========================================
	// GUI系ユーティリティ
	// ----------------------------------------
	/**
	 * CTabFolderに表示するTabItemを生成するユーティリティメソッド
	 * @param folder
	 * @param control
	 * @return
	 */
	private CTabItem createTabItem( CTabFolder folder, Control control ){
		// The dispose listener also disposes the tab's control, so disposing a tab item frees its
		// page as well.
		CTabItem tabItem = new CTabItem(folder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (e.getSource() instanceof CTabItem) {
					Control control = ((CTabItem)e.getSource()).getControl();
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
				}
			}
		});

		tabItem.setControl(control);
		return tabItem;
	}

	
	/**
	 * テーブルビューアの生成を行う
	 *
	 * @param parent
	 */
	private GridTableViewer createTableView(Composite parent) {
		// Falls back to 1 when the connection key has no connection info; the value is passed to
		// the label provider with the date-time format option.
		int kindOfDB = 1;
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo( model.getConnectionKey() );
		if (connInfo != null) {
			kindOfDB = connInfo.getKindOfDB();
		}
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
		
		// The content provider expects an ArrayList input, which receive supplies from
		// result.getRows().
		viewer.setContentProvider( new ObjectGridContentProvider() );

		viewer.setLabelProvider(
				new DSGridTableLabelProvider(
						viewer.getGrid(),
						(String) OptionsInstance.getInstance().getStyle( "KEY_DATE_TIME_FORMAT" ),
						kindOfDB
				)
		);
		
		ResourceFactory.applyGridColor(viewer.getGrid());
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);

		Grid grid = viewer.getGrid();
		// セル選択可能に設定する
		grid.setCellSelectionEnabled( true );
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener( new AdminGridKeyListener() );

		GridData layoutData = new GridData( SWT.FILL, SWT.FILL, true, true );		
		grid.setLayoutData(layoutData);
		ResourceFactory.applyGridColor(grid);
		
		return viewer;
	}


	/**
	 * テーブルのヘッダーを設定する
	 * @param viewer
	 */
	private void setTableHeader(GridTableViewer viewer, String[] header) {

		// カラムがすでにある場合（新たにSQLを発行された場合）
		// カラムを解放する
		Grid grid = viewer.getGrid();
		// Each dispose removes the first column and shifts the rest down, so disposing index 0
		// colCnt times clears every column. With 3 columns, index 0 is disposed three times.
		if ( grid != null ) {
			int colCnt = grid.getColumnCount();
			if ( colCnt > 0 ) {
				for ( int i=0; i<colCnt; i++ ) {
					grid.getColumns()[0].dispose();
				}
			}
		}
		
		// カラムを生成する
		for (int i = 0; i < header.length; i++) {
			// Every column gets left alignment, can be moved, and uses the custom header and cell
			// renderers.
			GridColumn column = new GridColumn( viewer.getGrid(), SWT.LEFT );
			column.setText( header[i] );
			column.setMoveable( true );
			column.setHeaderRenderer( new DSGridHeaderRenderer() );
			column.setCellRenderer( new DSGridCellRenderer() );
			
		}

		// A header listener is attached for mouse down and up on the grid after the columns are
		// rebuilt.
		GridHeaderEventListener listener
			= new GridHeaderEventListener( viewer, SWT.DOWN, false );
		
		grid.addListener( SWT.MouseUp, listener );
		grid.addListener( SWT.MouseDown, listener );
		
	}


	// ========================================
	// イベント処理
	// ----------------------------------------
	/**
	 * 選択イベント
	 */
	public void widgetSelected(SelectionEvent e) {
		// Tells the buttons apart by identity with the fields. Target radios switch the format,
		// path and table controls on or off, format radios switch the delimiter combo and the
		// table texts, and push buttons open dialogs or re-run the preview.
		if (e.getSource() instanceof Button) {
			Button btn = (Button) e.getSource();
			// Excel takes no delimiter, statement, path or charset settings, so every format, path
			// and table control is disabled.
			if (btn == excelBtn) {
				// Excelの場合、Delimiterとステートメント、パス設定ボタンをすべて使用不可にする
				deliBtn.setEnabled( false );
				deliCombo.setEnabled( false );
				stmtBtn.setEnabled( false );
				pathBtn.setEnabled( false );
				settingBtn.setEnabled( false );
				schemaText.setEnabled( false );
				nameText.setEnabled( false );

			} else if ( btn == txtBtn || btn == clipBtn) {
				// テキストファイル、クリップボードの場合、deliBtnとstmtBtnを使用可にする
				deliBtn.setEnabled( true );
				if ( deliBtn.getSelection() ) {
					deliCombo.setEnabled( true );
				}

				stmtBtn.setEnabled( true );
				if ( stmtBtn.getSelection() ) {
					schemaText.setEnabled( true );
					nameText.setEnabled( true );
				}
				// Only the text-file target writes a file, so only it enables the path and charset
				// settings buttons.
				if ( btn == txtBtn ) {
					// テキストファイルの場合、加えてpathBtnも使用可とする
					pathBtn.setEnabled( true );

					// 設定ボタンを使用可にする
					settingBtn.setEnabled( true );

				} else if ( btn == clipBtn ) {
					// クリップボードの場合、pathBtnを使用不可とする
					pathBtn.setEnabled( false );

					// 設定ボタンを使用不可にする
					settingBtn.setEnabled( false );
				}

			} else if ( btn == deliBtn ) {
				// Delimiterのコンボを使用可にし、ファイルパス入力をクリアする
				deliCombo.setEnabled( true );

				pathText.setText("");
				schemaText.setEnabled( false );
				nameText.setEnabled( false );

			} else if ( btn == stmtBtn ) {
				// Delimiterのコンボを使用不可とし、ファイルパス入力をクリアする。
				// 加えて、スキーマ名、テーブル名テキストを使用可とする。
				deliCombo.setEnabled( false );
				// Switching to statements disables the combo, clears the path for the same reason,
				// and enables schema and table name.
				pathText.setText("");
				schemaText.setEnabled( true );
				nameText.setEnabled( true );

				
			} else if ( btn == pathBtn ) {
				// ファイルパス設定ボタンを押下した場合の処理
				openFileDialog();

			} else if ( btn == settingBtn ) {
				// 設定ダイアログを開く
				IPreferencePage page = new FileOptionsPreferencePage( NLS_Constants.TITLE_FILE_OPTIONS );

				PreferenceManager mgr = new PreferenceManager();
				IPreferenceNode node = new PreferenceNode( "Encoding", page );

				mgr.addToRoot( node );

				PreferenceDialog dialog = new PreferenceDialog( Display.getDefault().getActiveShell(), mgr );
				dialog.create();
				dialog.setMessage( page.getTitle() );
				dialog.open();

				// 閉じたら文字コードを再設定する
				OptionsInstance optionsInstance = OptionsInstance.getInstance();
				String csName = (String)optionsInstance.getStyle( "KEY_FILE_WRITE_CHARSET" );
				Boolean isBom = (Boolean)optionsInstance.getStyle( "KEY_FILE_SAVE_IS_BOM" );

				// ラベルを設定する
				StringBuffer sb = new StringBuffer();
				sb.append( NLS_Constants.TEXT_CURRENT_ENCODING ).append(" : ");

				if ( csName != null ) {
					sb.append( csName );
					if ( isBom ) {
						sb.append("(").append( NLS_Constants.TEXT_WITH_BOM ).append(")");
					}
				} else {
					sb.append( NLS_Constants.LABEL_DEFAULT ).append("(").append( Charset.defaultCharset().name() ).append(")");
				}

				csLabel.setText( sb.toString() );
				csLabel.pack();

			} else if ( btn == applySqlBtn ) {
				// After confirmation, the editor text is previewed; it reaches the model only if
				// receive gets rows back.
				boolean isApply =
					MessageDialog.openConfirm(
							getShell(),
							NLS_Constants.DIALOG_Confirm,
							NLS_Constants.MESSAGE_DO_YOU_WANT_TO_APPLY_SQL_ENTERED
					);
				if ( isApply ) {
					StyledText styledText = textViewer.getStyledText();
					String sql = styledText.getText();
					executePreviewSql(sql);
				}
			}
		}
	}

	/**
	 * 選択イベント
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	
	// ========================================
	// 内部メソッド、クラス
	// ----------------------------------------
	/**
	 * ファイルのファイル選択のダイアログ表示を行う
	 */
	private void openFileDialog(){

		// A save dialog, so the chosen file may not exist yet; processExport checks for
		// overwriting later.
		FileDialog dialog = new FileDialog( getShell(), SWT.SAVE );
		dialog.setText( NLS_Constants.LABEL_SELECT_PATH );  
		
		// Deliボタンかステートメントボタンの選択状態によって拡張子の設定を行う
		if ( deliBtn.getSelection() ) {
			dialog.setFilterExtensions( extensionForData );
			
		} else if ( stmtBtn.getSelection() ) {
			dialog.setFilterExtensions( extensionForStmt );
		}
		
		// Starts in the last folder used for import or export, or "/" when none is stored, and
		// stores the chosen file's parent folder for the next time.
		String defaultPath = PluginInstance.getInstance().getFilePath( "IMPORT_EXPORT_PATH_KEY" );
		if (defaultPath != null) {
			dialog.setFilterPath(defaultPath);
		} else {
			dialog.setFilterPath("/");
		}

		String fileName = dialog.open(); 
		if( fileName != null ){
			File file = new File( fileName );
			if( file != null ){
				PluginInstance.getInstance().putFilePath( "IMPORT_EXPORT_PATH_KEY", file.getParent() );
				pathText.setText( fileName );
			}
		}
	}


	/**
	 * プレビュー用SQLの実行を行う
	 * @param sql
	 */
	private void executePreviewSql(String sql) {
		// Checks the SQL before dispatching it: it must be non-empty, split into exactly one
		// statement on ";", be a SELECT, and contain no parameter markers. Failures post a message
		// and return. For example, "select 1; select 2" has two statements and is rejected.
		if (sql != null && sql.length() > 0) {
			// SQLを";"で区切って解析する
			SQLReconstruct recon = new SQLReconstruct(sql, ";");

			// SQLが一つ以外の場合は実行させない
			if (recon.getSqlSize() != 1) {
				Display.getDefault().asyncExec(
						new Runnable() {
							public void run() {
									MessageDialog.openInformation(
													getShell(),
													NLS_Constants.DIALOG_Information,
													NLS_Constants.MESSAGE_ONLY_ONE_SELECT_STATEMENT_CAN_BE_ENTERED);
							}
						});
				return;
						
			}

			// 実行するSQLが、セレクト文以外の場合は実行させない
			SQLString sqlString = recon.getSql( 0 );
			// If the parser returns no statement, nothing runs and no message is shown.
			if ( sqlString != null ) {
				if ( sqlString.getSqlType() != SQLString.TYPE_SELECT ) {
					Display.getDefault().asyncExec(
							new Runnable() {
							public void run() {
									MessageDialog.openInformation(
													getShell(),
													NLS_Constants.DIALOG_Information,
													NLS_Constants.MESSAGE_ONLY_ONE_SELECT_STATEMENT_CAN_BE_ENTERED);
								}
							});
					return;
				}

				// パラメータマーカがある場合は実行を許可しない。
				if ( sqlString.getParamMarkInfoList().size() > 0 ) {
					Display.getDefault().asyncExec(
							new Runnable() {
							public void run() {
									MessageDialog.openInformation(
													getShell(),
													NLS_Constants.DIALOG_Information,
													NLS_Constants.MESSAGE_CAN_NOT_USE_ADHOC_QUERY);
							}
					});
					return;
				}
			
				// SQLの先頭が"/"（"/*"以外）の場合、
				// "/"を削除して送信する。
				String sqlStmt = sqlString.getSql();
				if ( sqlStmt != null ) {
					StringBuffer sb = new StringBuffer( sqlStmt.trim() );
					if( (sb.length()>0) &&
					        (sb.charAt( 0 )=='/') &&
					        (sb.length()>1) &&
					        (sb.charAt( 1 )!='*') ){
						sb.deleteCharAt( 0 ); 
					}
					sqlStmt = sb.toString();
				}

				// Reuses the model's single preview action and points its target at this dialog,
				// so the result comes back through receive.
				ExportSelectAction action = model.getPreviewAction();
				action.setConnectionKey( model.getConnectionKey() );
				action.setSql( sqlStmt );
				action.setTarget( this );
				try {
					ThreadDispatcher.async(action, "Export preview data");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			Display.getDefault().asyncExec(
					new Runnable() {
					public void run() {
							MessageDialog.openInformation(
											getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.MESSAGE_Set_InputSQL);
						}
					});
		}
	}


	// ***** アクセサ類 *****
	public void setModel(ExportModel model) {
		// Must be called before the dialog is created, because the shell title and the controls
		// read the model while they are built.
		this.model = model;
	}


	// ********************************************************************************
	// 内部クラス
	// ********************************************************************************
	/**
	 * コンテンツプロバイダ
	 */
	private class ObjectGridContentProvider implements IStructuredContentProvider,IPropertyChangeListener{
		/**
		 * Only records the viewer on the first inputChanged; getElements casts the input to
		 * ArrayList, so any other input type fails there.
		 */
		private StructuredViewer viewer;
		public ObjectGridContentProvider(){

		}
		public void inputChanged(Viewer v,Object oldInput,Object newInput){
			if( viewer==null ){
				viewer = (StructuredViewer)v;
			}
		}
		public void dispose(){
			viewer = null;
		}
		public Object[] getElements(Object parent){
			ArrayList<?> rows = (ArrayList<?>)parent;
			return rows.toArray();
		}
		/**
		 * Property changes are ignored; the interface is implemented with an empty method.
		 */
		public void propertyChange(PropertyChangeEvent event) {
		}
	}
}
