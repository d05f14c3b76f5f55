/*
 * Opens the connection dialog over the active workbench window. When the user confirms, it opens a
 * connection view for each connection the dialog returns. openConnectionDialog supplies default
 * initial values, and the 7-argument showConnectionDialog adds duplicate rejection. The 8-argument
 * overload builds the dialog, blocks until it closes, and passes the target from setTarget to each
 * OpenConnectionAction it creates.
 */
package org.zendarex.angelus.product.connections.actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.product.ProductLicense;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.dialog.ConnectionDialog;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * 接続ダイアログを開くアクション
 * 
 */
public class ConnectionDialogAction {


    /**
     * アクションの結果の受け取り先.
     */
    private ISqlActionTarget target;
    /**
     * 外部からアクションの結果を受け取るためのレシーバーを設定する.
     *  
     * @param target レシーバー
     */
    public void setTarget(ISqlActionTarget target) {
        this.target = target; 
    }

    /**
     * 接続ダイアログを開く
     * openConnectionDialog
     * @param action アクション
     */
    public void openConnectionDialog(IAction action) {
        IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        Shell shell = win.getShell();
        // A null or disposed shell cannot parent the dialog, so nothing opens.
        if (shell == null || shell.isDisposed() == true) {
            return;
        }
        // Starts with DB kind 1, no host, port 0, no database and no user. The dialog's buttons
        // are shown only when the license check passes.
        showConnectionDialog(shell, 1, null, 0, null, null, ProductLicense.checkLicense());
    }


    /**
     * ダイアログの接続情報
     *                                        
     * @param shell  親シェル
     * @param kindOfDB 種別
     * @param host ホスト
     * @param portNo ポート番号
     * @param dbName 接続先DB名
     * @param id ユーザID
     * @param canOpen ダイアログのボタン表示の指定
     * @return ダイアログの結果(OKの場合はtrue)
     */
    private boolean showConnectionDialog(Shell shell, int kindOfDB, String host, int portNo,
        String dbName, String id, boolean canOpen) {

        // Defaults isRejectDup to true, so the dialog rejects a second connection with the same
        // ID.
        return showConnectionDialog(shell, kindOfDB, host, portNo, dbName, id, canOpen, true);
    }

    /**
     * 接続ダイアログを開き、選択された接続のビューをオープンする
     * 
     * @param shell  親シェル
     * @param kindOfDB 種別
     * @param host ホスト
     * @param portNo ポート番号
     * @param dbName 接続先DB名
     * @param id ユーザID
     * @param canOpen ダイアログのボタン表示の指定
     * @param isRejectDup 同一IDの重複接続を禁止するか
     * @return ダイアログの結果(OKの場合はtrue)
     */
    private boolean showConnectionDialog(Shell shell, int kindOfDB, String host, int portNo,
        String dbName, String id, boolean canOpen, boolean isRejectDup) {

        boolean ret = false;

        ConnectionDialog dlg = new ConnectionDialog(shell);

        dlg.setShowButtons(canOpen);

        // 同一IDのDB接続禁止
        dlg.setRejectDuplicate(isRejectDup);

        // Initial values go to the dialog under fixed string keys, with kindOfDB and portNo
        // autoboxed to Integer.
        Map param = new HashMap();
        param.put("KINDOFDB", kindOfDB);
        param.put("ADDRESS", host);
        param.put("PORT", portNo);
        param.put("DATABASE", dbName);
        param.put("USERID", id);
        dlg.setInitialParams(param);

        dlg.setBlockOnOpen(true);
        // Because setBlockOnOpen was set to true, open waits until the dialog closes, so
        // getConnections reads its final result.
        int retSts = dlg.open();
        if (retSts == Dialog.OK) {
            List connList = dlg.getConnections();
            if (connList != null) {
                WorkbenchManager mgr = WorkbenchManager.getInstance();
                // Each non-null entry gets its own OpenConnectionAction sharing this action's
                // target, so the target hears about every view that is re-activated.
                for (int idx = 0; idx < connList.size(); idx++) {
                    CatalogConnectionBase info = (CatalogConnectionBase) connList.get(idx);
                    if (info != null) {
                        //接続ビューのオープン
                        OpenConnectionAction oca = new OpenConnectionAction();
                        oca.setTarget(target);
                        oca.setConnectionInfo(info);
                        oca.openConnectionView(null);
                    }
                }
            }
            // True means only that the user pressed OK. It is returned even when getConnections
            // yields null and no view opens.
            ret = true;
        }
        dlg = null;
        return ret;
    }
}
