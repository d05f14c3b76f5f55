/*
 * Builds the right-click menu of the SQL workspace input editor and turns menu clicks into calls
 * on ObjectComposite. makeDefaultMenu and makeUserMenu add workspace entries before delegating to
 * the base listener's menus. widgetSelected dispatches by comparing the clicked item's text with
 * the same label constants used to build the items, so each label must stay distinct. Database
 * entries appear only after setConnectionKey supplies a key whose ConnectionInfo exists and has a
 * kind other than -1. setObjectComposite must be called before any menu is built, because both
 * builders use the composite unchecked.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.listener;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.develop.plugin.swt.textViewer.listener.DosomeStyledTextEditorPopupListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * SQLワークスペースでのポップアップリストナーです。<br>
 * このリストナーは、入力系コンポジットに適用されるべきものです。
 */
public class InputPopupMenuListener extends DosomeStyledTextEditorPopupListener implements SelectionListener {

    /** 各種文字列の定義  */
    private static String EXECUTE_SQL_ALL = NLS_Constants.POPUP_SQLs_Execute;
    /**
     * Labels end with a tab and the shortcut text, and the run-all label has none. Because these
     * strings also identify the command in widgetSelected, editing one changes both what is
     * displayed and what is matched.
     */
    private static String EXECUTE_SQL = NLS_Constants.POPUP_SQL_Execute + "\tCtrl+Enter, F5";
    private static String EXECUTE_SQL_APPEND  = NLS_Constants.POPUP_SQL_Exec_Append + "\tShift+F5";
    private static String EXECUTE_SQL_WITH_TRACE = NLS_Constants.POPUP_SQL_Exec_Trace + "\tCtrl+F5";
    private static String EXECUTE_SQL_WITH_TRACE_APPEND  = NLS_Constants.POPUP_SQL_Exec_Trace_Append + "\tShift+Ctrl+F5";
    private static String EXECUTE_EXPLAIN = NLS_Constants.POPUP_SQL_Explain + "\tF6";
    private static String EXECUTE_EXPLAIN_APPEND = NLS_Constants.POPUP_SQL_EXPLAIN_APPEND + "\tShift+F6";
    private static String EXECUTE_XPLAN = NLS_Constants.POPUP_SQL_Xplan + "\tCtrl+F6";
    private static String EXECUTE_XPLAN_APPEND = NLS_Constants.POPUP_SQL_XPLAN_APPEND + "\tShift+Ctrl+F6";
    private static String EXECUTE_SIMPLE_EXPLAIN = NLS_Constants.POPUP_SQL_Simple_Plan + "\tF7";
    private static String EXECUTE_SIMPLE_EXPLAIN_APPEND = NLS_Constants.SHORTCUT_TEXT_SIMPLEPLAN_ON_APPEND + "\tShift+F7";
    private static String QUICK_REFERENCE = NLS_Constants.LABEL_QUICK_REFERENCE + "\tF1";
    private static String SHOW_HIDE_RESULT = NLS_Constants.SHORTCUT_TEXT_HIDE_RESULT + "\tF9";
    private static String EDITOR_SPLIT = NLS_Constants.TEXT_Editor_Split;
    private static String EDITOR_SPLIT_VERTICAL = NLS_Constants.TEXT_EditorSplit_Vertical;
    private static String EDITOR_SPLIT_HORIZONTAL = NLS_Constants.TEXT_EditorSplit_Horizontal;
    private static String GO_TO_SQL_REPEATER = NLS_Constants.LABEL_GOTO_SQLITERATOR + "\tCtrl+T";
    private static String SHOW_SQL_OUTLINE = NLS_Constants.SHORTCUT_TEXT_SQL_OUTLINE + "\tShift+Ctrl+O";

    /**
     * Target of every menu action and source of the running state and model flags read while
     * building.
     */
    private ObjectComposite objectComposite = null;
    /**
     * Null suppresses every connection-dependent entry in both menus.
     */
    private String connectionKey = null;

    /**
     * Resolved once per listener and used for icons and connection lookups.
     */
    private PluginInstance pluginInstance = PluginInstance.getInstance();

    /**
     * コンストラクター
     * @param styledText 対象のスタイルテキスト
     */
    public InputPopupMenuListener(StyledText styledText) {
        super(styledText);
    }


    /**
     * デフォルト（デファクトスタンダード）メニューを構築します。
     * @param menu ポップアップメニュー
     */
    protected void makeDefaultMenu(Menu menu){
        // Execution entries stay visible while a statement runs but are greyed out; for example,
        // isRunning true gives enabled false for every entry below.
        boolean enabled = objectComposite.isRunning() == false;
        if (connectionKey != null) {
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
            // A kind of -1 is treated like having no connection: no execute entries, separators or
            // result toggle are added.
            if (connInfo != null && connInfo.getKindOfDB() != -1) {
                MenuItem item;

                //EXECUTE
                item = makeMenuItem(menu, pluginInstance.getImage("icons/angelus/Workspace/Run.png"),EXECUTE_SQL_ALL, this);
                item.setEnabled(enabled);

                item = makeMenuItem(menu,  pluginInstance.getImage("icons/angelus/Workspace/RunFromCursor.png"),EXECUTE_SQL, this);
                item.setEnabled(enabled);

                item = makeMenuItem(menu,  pluginInstance.getImage("icons/angelus/Workspace/RunFromCursorAppend.png"),EXECUTE_SQL_APPEND, this);
                item.setEnabled(enabled);
                
                // Trace entries are added only for database kind 3, the same kind check
                // InputKeyListener applies to Ctrl+F5.
                if (connInfo != null && connInfo.getKindOfDB() == 3) {
	                item = makeMenuItem(menu,  pluginInstance.getImage("icons/angelus/Workspace/runTraceOn.png"),EXECUTE_SQL_WITH_TRACE, this);
	                item.setEnabled(enabled);
	                
	                item = makeMenuItem(menu,  pluginInstance.getImage("icons/angelus/Workspace/runTraceOnAppend.png"),EXECUTE_SQL_WITH_TRACE_APPEND, this);
	                item.setEnabled(enabled);
                }
                // Kind 7 gets no explain entries, and this also hides the XPlan and simple plan
                // entries nested in this block.
                if (connInfo != null && connInfo.getKindOfDB() != 7) {
	                item = makeMenuItem(menu, pluginInstance.getImage("icons/angelus/Workspace/RunExplain.png"),EXECUTE_EXPLAIN, this);
	                item.setEnabled(enabled);
	                
	                item = makeMenuItem(menu, pluginInstance.getImage("icons/angelus/Workspace/RunExplainAppend.png"),EXECUTE_EXPLAIN_APPEND, this);
	                item.setEnabled(enabled);
	                
	                // XPlan is offered for kinds 3 and 8, while the XPlan keyboard shortcuts act
	                // only for kind 3.
	                if (connInfo != null && (connInfo.getKindOfDB() == 3 || connInfo.getKindOfDB() == 8)) {
	                	item = makeMenuItem(menu, pluginInstance.getImage("icons/angelus/Workspace/RunXPlan.png"),EXECUTE_XPLAN, this);
	                	item.setEnabled(enabled);
	                	
	                	item = makeMenuItem(menu, pluginInstance.getImage("icons/angelus/Workspace/RunXPlanAppend.png"),EXECUTE_XPLAN_APPEND, this);
	                	item.setEnabled(enabled);
	                }
	                
	                // Simple plan is offered only when isConnectedToZOS is false, the same
	                // condition the F7 keys check.
	                if (connInfo != null && connInfo.isConnectedToZOS() == false) {
	                	item = makeMenuItem(menu, pluginInstance.getImage("icons/angelus/Workspace/SimpleExplain.png"),EXECUTE_SIMPLE_EXPLAIN, this);
	                	item.setEnabled(enabled);
	                	
	                	item = makeMenuItem(menu, pluginInstance.getImage("icons/angelus/Workspace/SimpleExplainAppend.png"),EXECUTE_SIMPLE_EXPLAIN_APPEND, this);
	                	item.setEnabled(enabled);
	                }
                }
                //----------------------------------------------------
                new MenuItem(menu, SWT.SEPARATOR);
                // Check item mirroring the model's current result visibility. SWT flips a check
                // item's selection before firing the selection event, so widgetSelected passes the
                // new state to showResultArea.
                item = makeMenuItem(menu, SWT.CHECK,  pluginInstance.getImage("icons/angelus/Workspace/HorozontalSash.png"), SHOW_HIDE_RESULT, this);
                item.setSelection(objectComposite.getModel().isShowResult());

                new MenuItem(menu, SWT.SEPARATOR);
            }
        }
        // Base entries are appended after the workspace entries and are added even without a
        // connection.
        super.makeDefaultMenu(menu);
    }

    /**
     * ユーザメニューを構築する
     * @param menu ポップアップメニュー
     */
    protected void makeUserMenu(Menu menu){
        MenuItem item = null;
        new MenuItem(menu, SWT.SEPARATOR);

        //エディタを分割してみる
        MenuItem editorSplit = makeMenuItem(menu, SWT.CASCADE,  pluginInstance.getImage("icons/editor/editSplit.png"), EDITOR_SPLIT, this);
        Menu editorSplitSub = new Menu(editorSplit);
        
        // Check marks reflect the current split: SWT.VERTICAL checks only the vertical item,
        // SWT.HORIZONTAL only the horizontal one, and any other value leaves both unchecked.
        int type = objectComposite.getInputComposite().getEditorSplitType();
        MenuItem vItem = makeMenuItem(editorSplitSub, SWT.CHECK,  pluginInstance.getImage("icons/angelus/Workspace/SplitVertical.png"), EDITOR_SPLIT_VERTICAL, this);
        MenuItem hItem = makeMenuItem(editorSplitSub, SWT.CHECK,  pluginInstance.getImage("icons/angelus/Workspace/SplitHorizontal.png"), EDITOR_SPLIT_HORIZONTAL, this);
        if (type == SWT.VERTICAL) {
            vItem.setSelection(true);
            hItem.setSelection(false);
        } else if (type == SWT.HORIZONTAL) {
            vItem.setSelection(false);
            hItem.setSelection(true);
        } else {
            vItem.setSelection(false);
            hItem.setSelection(false);
        }
        editorSplit.setMenu(editorSplitSub);
        new MenuItem(menu, SWT.SEPARATOR);
 
        //DB関係・・接続を選択された場合
        if (connectionKey != null) {
            // Quick reference needs a usable connection, while the SQL outline entry below is
            // always added.
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
            if (connInfo != null && connInfo.getKindOfDB() != -1) {
                //クイックリファレンス
                makeMenuItem(menu, pluginInstance.getImage("icons/angelus/Workspace/ReferenceOfTable.png"), QUICK_REFERENCE, this);
            }
        }
        //SQLアウトライン
        makeMenuItem(menu, pluginInstance.getImage("icons/angelus/Workspace/SqlOutline.png"), SHOW_SQL_OUTLINE, this);

        //DB関係・・接続を選択された場合
        if (connectionKey != null) {
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
            if (connInfo != null && connInfo.getKindOfDB() != -1) {
                // With a valid connection the iterator entry is always shown, but it is enabled
                // only when the timer SQL authorization reports it as usable.
                ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
                //SQLイテレータ
                new MenuItem(menu, SWT.SEPARATOR);
                item = makeMenuItem(menu, PluginInstance.getInstance().getImage("icons/angelus/major/SQLIterator_16.png"), GO_TO_SQL_REPEATER, this);
                item.setEnabled(authInfo.getTimerSQLAuthInfo().isUsableTimerSQL() );
            }
        }
        super.makeUserMenu(menu);
    }

    //-----------------------------
    //　選択イベントはここ
    //-----------------------------
    public void widgetSelected(SelectionEvent e) {
        // Only menu item sources are dispatched; selections from any other source are ignored.
        if (e.getSource() instanceof MenuItem) {
            MenuItem item = (MenuItem)e.getSource();
            String text = item.getText();

            // Matching is by label text and the first equal constant wins. Text that matches no
            // constant, such as the base listener's own entries, goes to super.widgetSelected.
            if (text.equals(EXECUTE_SQL_ALL)) {
                // Run-all sets the first argument; the append and trace variants below set the
                // second and third, so for example the Shift+Ctrl+F5 entry calls executeSql(false,
                // true, true).
                objectComposite.executeSql(true, false, false);
            } else if (text.equals(EXECUTE_SQL)) {
                objectComposite.executeSql(false, false, false);
            } else if (text.equals(EXECUTE_SQL_APPEND)) {
                objectComposite.executeSql(false, true, false);
            } else if (text.equals(EXECUTE_SQL_WITH_TRACE)) {
                objectComposite.executeSql(false, false, true);
            } else if (text.equals(EXECUTE_SQL_WITH_TRACE_APPEND)) {
                objectComposite.executeSql(false, true, true);
            } else if (text.equals(EXECUTE_EXPLAIN))   {
                objectComposite.executeExplain(false, false);
            } else if (text.equals(EXECUTE_EXPLAIN_APPEND))   {
                objectComposite.executeExplain(false, true);
            } else if (text.equals(EXECUTE_XPLAN))   {
                objectComposite.executeExplainWithXPlan(false, false);
            } else if (text.equals(EXECUTE_XPLAN_APPEND))   {
                objectComposite.executeExplainWithXPlan(false, true);
            } else if (text.equals(EXECUTE_SIMPLE_EXPLAIN))   {
                objectComposite.executeSimplePlan(false, false);
            } else if (text.equals(EXECUTE_SIMPLE_EXPLAIN_APPEND))   {
                objectComposite.executeSimplePlan(false, true);
            } else if (text.equals(QUICK_REFERENCE))   {
                objectComposite.showObjectGeneralDialog();
            } else if (text.equals(SHOW_HIDE_RESULT))   {
                objectComposite.showResultArea(item.getSelection());
            } else if (text.equals(GO_TO_SQL_REPEATER)) {
                objectComposite.goToSQLIterator(null);
            } else if (text.equals(SHOW_SQL_OUTLINE)) {
                objectComposite.showSqlOutline();
            } 
            else if (text.equals(EDITOR_SPLIT_HORIZONTAL)) {
                objectComposite.editorSplit(SWT.HORIZONTAL);
            } 
            else if (text.equals(EDITOR_SPLIT_VERTICAL)) {
                objectComposite.editorSplit(SWT.VERTICAL);
            } 
            else {
                super.widgetSelected(e);
            }
        }
    }
    /**
     * SQLWorkspace本体コンポジットを設定します。
     * @param objectComposite SQLWorkspace本体コンポジット
     */
    public void setObjectComposite(ObjectComposite objectComposite) {
        this.objectComposite = objectComposite;
    }
    /**
     * The key is read each time a menu is built, so a new key affects the next menu opened, and
     * null hides the database entries.
     */
    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }

}
