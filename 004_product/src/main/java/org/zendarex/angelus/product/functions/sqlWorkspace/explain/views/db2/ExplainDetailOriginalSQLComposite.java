/*
 * Shows the original SQL of a DB2 explain result in a read-only, syntax-highlighted text viewer.
 * The viewer is built lazily when the first result is received, or rebuilt if its text widget was
 * disposed. The last original SQL is kept in `orgSql`, so the format checkbox can switch between
 * realigned and raw text without a new result. A right-click menu, built once and then reused, and
 * Ctrl+R pass the shown text to the SQL workspace or the SQL iterator. These actions are enabled
 * according to the authorization info of the connection belonging to the last received action.
 * `getSaveData` and `getSaveTitle` supply the text and tab title when the explain result is saved.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSQLOpenAction;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 実行計画の元の SQL を表示するコンポジット
 */
public class ExplainDetailOriginalSQLComposite extends Composite implements IExplainResultSaveComposite, VerifyKeyListener {
    
    /**
     * Text widget of `sourceViewer`. It stays null until the first `receive`, which is what
     * triggers building the UI.
     */
    private StyledText styledText;
    private InputTextViewer sourceViewer;
    private ISqlAction action = null;
    private ExplainSqlResultDB2 result = null;
    private Button realignBtn = null;
    
    /**
     * Unformatted SQL from the last result. The format checkbox derives the shown text from this
     * value, never from the widget.
     */
    private String orgSql = "";
    
    private final OptionsInstance instance = OptionsInstance.getInstance();
    
    private String timerSQLStr = NLS_Constants.LABEL_GOTO_SQLITERATOR;
    private String runnerSQLStr = NLS_Constants.POPUP_GoToSQLWorkspace;
    private String modifySQLstr = NLS_Constants.POPUP_Modify_SQL;
    
    // -----------------------------------------------------------------------------
    // コンストラクタ
    //
    /**
     * <P>コンストラクタ
     *
     * @param parent
     * @param nStyle
     */
    public ExplainDetailOriginalSQLComposite(Composite parent, int nStyle) {
        super(parent, nStyle);
    }
    
    /** {@inheritDoc} */
    public void receive(ISqlAction action, Object object) {
        
        // Stored first, because the menu, Ctrl+R and the workspace actions all read its connection
        // key later.
        this.action = action;
        
        // The UI must exist before any text is set. It is rebuilt if the text widget has been
        // disposed.
        if((styledText == null) || (styledText.isDisposed())) {
            createOriginSqlComposite();
        }
        if(object instanceof ExplainSqlResultDB2) {
            if(object != null) {
                result = (ExplainSqlResultDB2) object;
                
                // A null original SQL becomes an empty string. When it is empty, the text already
                // shown stays unchanged.
                orgSql = result.getOriginalSQL() != null ? result.getOriginalSQL() : "";
                if((orgSql != null) && (orgSql.length() > 0)) {
                    // Follows the current state of the format checkbox, so a new result is shown
                    // in the same form the user chose.
                    if((realignBtn != null && !realignBtn.isDisposed()) && realignBtn.getSelection()) {
                        styledText.setText(SQLRealigner.realign(orgSql));
                    } else {
                        styledText.setText(orgSql);
                    }
                }
            } else {
                styledText.setText("");
            }
        }
    }
    
    private void createOriginSqlComposite() {
        // The same layout object is used for this composite and the inner composite, giving both a
        // 1-pixel top and bottom margin and no spacing.
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginTop = 1;
        layout.marginBottom = 1;
        layout.marginLeft = 1;
        layout.marginRight = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        
        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(layout);
        
        sourceViewer = new InputTextViewer(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        sourceViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        //SQLシンタックスを適用
        FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] {"__sql_comment", "__sql_content"});
        sourceViewer.setDocumentPartitioner(partitioner);
        sourceViewer.setCongigure(new SQLSyntaxConfiguration());
        styledText = sourceViewer.getStyledText();
        
        // Read-only, so the shown text always comes from `receive` or the format checkbox.
        styledText.setEditable(false);
        styledText.setMargins(5, 0, 5, 0);
        
        //テーマ適用
        OptionsInstance optionsInstance = OptionsInstance.getInstance();
        // Registered with the style manager and given the input colours so theme changes apply to
        // this text.
        optionsInstance.getResourceStyleManager().addText(styledText);
        ResourceFactory.applyInputColor(styledText);
        
        // テーマ対応 ここまで
        styledText.setToolTipText(NLS_Constants.TOOLTIP_RightClick_ModifySQL);
        
        //Ctrl+R で SQLワークスペースへ遷移するためのキーリスナ
        styledText.addVerifyKeyListener(this);
        
        styledText.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseDown(final MouseEvent e) {
                
                super.mouseDown(e);
                
                // Button 3 is the right mouse button. Nothing happens when the text is blank after
                // trimming.
                if(e.button == 3) {
                    
                    String sqlStmt = styledText.getText().trim();
                    
                    if(sqlStmt.length() > 0) {
                        
                        // ポップアップメニュー
                        Menu popup = styledText.getMenu();
                        
                        // The menu is built on the first right-click with text present, stored
                        // with `setMenu`, and reused afterwards. Its enabled states therefore
                        // reflect the authorization info at build time.
                        if(popup == null) {
                            
                            popup = new Menu(styledText.getShell(), SWT.POP_UP);
                            
                            MenuItem menuItem0 = null;
                            
                            boolean isWorkspace = false;
                            // An `ExplainSqlActionDB2` marks a result opened from the SQL
                            // workspace. For those, the modify and go-to-workspace items are left
                            // out and only the iterator item is added.
                            if((action != null) && (action instanceof ExplainSqlActionDB2)) {
                                isWorkspace = true;
                            }
                            
                            // Authorization info comes from the connection of the action that
                            // delivered the current result.
                            String connectionKey = action.getConnectionKey();
                            ConnectionInfo info = PluginInstance.getInstance().getConnectionInfo(connectionKey);
                            ConnectionAuthInfo authInfo = info.getAuthInfo();
                            
                            if(!isWorkspace) {
                                
                                // SQL変更(SQLワークスペースを除く)
                                menuItem0 = new MenuItem(popup, SWT.PUSH);
                                menuItem0.setText(modifySQLstr);
                                // Reads the text again when the item is chosen, so it uses the
                                // content at that moment, not at menu build time.
                                menuItem0.addSelectionListener(new SelectionAdapter() {
                                    
                                    @Override
                                    public void widgetSelected(final SelectionEvent e) {
                                        
                                        super.widgetSelected(e);
                                        
                                        String sqlStmt = styledText.getText().trim();
                                        
                                        if(sqlStmt.length() > 0) {
                                            modifySQL(sqlStmt); // SQLワークスペースへの遷移
                                        }
                                    }
                                });
                                
                                // 仕切り
                                new MenuItem(popup, SWT.SEPARATOR);
                                
                                // SQLワークスペースへ遷移
                                menuItem0 = new MenuItem(popup, SWT.PUSH);
                                menuItem0.setText(runnerSQLStr);
                                
                                // Enabled only when the connection allows the runner.
                                menuItem0.setEnabled(info.getAuthInfo().getRunnerAuthInfo().isUsableRunner());
                                
                                menuItem0.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Runner.png"));
                                
                                menuItem0.addSelectionListener(new SelectionAdapter() {
                                    
                                    @Override
                                    public void widgetSelected(final SelectionEvent e) {
                                        
                                        super.widgetSelected(e);
                                        gotoRunnerAction();
                                    }
                                });
                                
                                menuItem0.setEnabled(authInfo.getRunnerAuthInfo().isUsableRunner());
                                
                                // 仕切り
                                new MenuItem(popup, SWT.SEPARATOR);
                            }
                            
                            // SQL反復実行
                            menuItem0 = new MenuItem(popup, SWT.PUSH);
                            // The SQL iterator item appears for every action type. Its final
                            // enabled state comes from the timer-SQL permission set below.
                            menuItem0.setText(timerSQLStr);
                            
                            menuItem0.setEnabled(info.getAuthInfo().getRunnerAuthInfo().isUsableRunner());
                            menuItem0.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/SQLIterator_16.png"));
                            
                            menuItem0.addSelectionListener(new SelectionAdapter() {
                                
                                @Override
                                public void widgetSelected(final SelectionEvent e) {
                                    
                                    super.widgetSelected(e);
                                    gotoTimerSQLAction();
                                }
                            });
                            
                            menuItem0.setEnabled(authInfo.getTimerSQLAuthInfo().isUsableTimerSQL());
                            
                            styledText.setMenu(popup);
                            
                            // Shown at once so the first right-click also opens the menu.
                            popup.setVisible(true);
                            
                        } else {
                            popup.setVisible(true);
                        }
                        
                    }
                }
            }
        });
        
        // Format checkbox under the text, indented 5 pixels to line up with the text margin.
        realignBtn = new Button(composite, SWT.CHECK);
        realignBtn.setText(NLS_Constants.LABEL_SQLFORMAT);
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridData.horizontalIndent = 5;
        realignBtn.setLayoutData(gridData);
        
        realignBtn.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Example: with `orgSql` holding a one-line query, checking the box shows
                // `SQLRealigner`'s realigned form, and unchecking restores the stored string
                // exactly.
                if(realignBtn.getSelection()) {
                    styledText.setText(SQLRealigner.realign(orgSql));
                } else {
                    styledText.setText(orgSql);
                }
            }
        });
    }
    
    // ■■■■■SQLワークスペース遷移■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■
    // -----------------------------------------------------------------------------
    // SQLワークスペースへの遷移処理
    //
    /**
     * <P>表示中の SQL を自動実行せずに SQLワークスペースへ渡す
     */
    private void gotoRunnerAction() {
        
        // The trimmed text is passed with auto-run off, so the workspace opens with the SQL but
        // does not execute it.
        GotoSQLWorkspaceAction runnerAction = new GotoSQLWorkspaceAction();
        runnerAction.setSqlText(styledText.getText().trim());
        runnerAction.setConnectionKey(action.getConnectionKey());
        runnerAction.setAutoRun(false);
        // Queued on the workbench display thread with `asyncExec`, so it runs after the current
        // event (menu or key) finishes.
        PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(runnerAction);
    }
    
    // ■■■■■SQL反復実行■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■
    // -----------------------------------------------------------------------------
    // SQL反復実行の起動処理
    //
    /**
     * <P>表示中の SQL で SQL反復実行を開く
     */
    private void gotoTimerSQLAction() {
        
        // Opens the SQL iterator with the trimmed text shown at the moment of the call.
        TimerSQLOpenAction repeaterAction = new TimerSQLOpenAction();
        repeaterAction.setSqlText(styledText.getText().trim());
        
        repeaterAction.run(null);
    }
    
    // ■■■■■SQL 変更■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■
    // -----------------------------------------------------------------------------
    // SQL を編集(Runner 起動)
    //
    /**
     * <P>SQL を編集(Runner 起動)
     *
     * @param sqlStmt
     */
    private void modifySQL(String sqlStmt) {
        
        // Passes the viewer's current text as is, with the connection key, and queues it on the
        // display thread like `gotoRunnerAction`.
        GotoSQLWorkspaceAction gotoAction = new GotoSQLWorkspaceAction();
        
        String connectionKey = action.getConnectionKey();
        gotoAction.setConnectionKey(connectionKey);
        gotoAction.setSqlText(sourceViewer.getStyledText().getText());
        
        PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(gotoAction);
    }
    
    // -----------------------------------------------------------------------------
    // データ取得
    //
    /** {@inheritDoc} */
    @Override
    public LinkedHashMap<String, Object> getSaveData() {
        
        // Insertion-ordered map holding at most one entry, the shown text. It is empty if the UI
        // was never built.
        LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
        
        if(styledText != null) {
            saveData.put("", styledText.getText());
        }
        
        return saveData;
    }
    
    // -----------------------------------------------------------------------------
    // タイトル取得
    //
    /** {@inheritDoc} */
    @Override
    public String getSaveTitle() {
        // The save title is the input SQL tab label.
        return NLS_Constants.TAB_Input_SQL;
    }
    
    /**
     * Checks every key typed into the text. Only Ctrl+R does anything, and only when the
     * connection allows the runner. Other keys pass through untouched.
     */
    public void verifyKey(VerifyEvent event) {
        
        if((event.stateMask & SWT.CTRL) != 0) { // ctrl
            
            int keyCode = event.keyCode;
            
            switch(keyCode) { // キーコード
            
                // SWT reports a letter key's `keyCode` as the lowercase character, so this matches
                // Ctrl+R with or without Shift.
                case 'r': // runner
                    
                    if(PluginInstance.getInstance().getConnectionInfo(action.getConnectionKey()).getAuthInfo().getRunnerAuthInfo().isUsableRunner()) {
                        gotoRunnerAction();
                    }
                    
                    break;
                
                default:
                    break;
                
            } // キーコード
        }
    }
    
}
