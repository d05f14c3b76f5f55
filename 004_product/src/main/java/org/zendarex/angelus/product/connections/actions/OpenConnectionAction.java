/*
 * Shows the connection view for one CatalogConnectionBase, reusing what the workbench already has.
 * openConnectionView needs setConnectionInfo to be called first. If a view already exists for the
 * connection key, it activates that view. Otherwise it takes over the placeholder view registered
 * as "None-Connection", or opens a new placeholder view. It then registers the part and the info
 * under the key in WorkbenchManager and hands the info to the view.
 */
package org.zendarex.angelus.product.connections.actions;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * 接続情報のオープン
 * 
 */
public class OpenConnectionAction {

    /**
     * コンストラクタ
     */
    public OpenConnectionAction() {
        // ignore
    }

    /**
     * Optional receiver that is told the key when an already open view is activated. A null value
     * skips the notice.
     */
    private ISqlActionTarget target = null;

    /**
     * setTarget
     *  
     * @param target action target
     */
    public void setTarget(ISqlActionTarget target) {
        this.target = target;
    }

    /**
     * 接続の初期化
     * setConnectionInfo
     *   
     * @param info　接続
     */
    public void setConnectionInfo(CatalogConnectionBase info) {
        this.info = info;
    }

    /**
     * The connection to show. While it is null, openConnectionView does nothing.
     */
    private CatalogConnectionBase info = null;

    /**
     * 接続ビューをオープンするアクション,setConnectionInfoで接続情報を設定後に呼び出す
     * openConnectionView
     * @param action アクション
     */
    public void openConnectionView(IAction action) {

        if (info != null) {

            WorkbenchManager mgr = WorkbenchManager.getInstance();;
            //接続定義
            String kind = info.getConnectionKey();

            ConnectionView iPart = mgr.getConnectionView(kind);

            if (iPart != null) {
                //すでに存在していればこれをアクティベート
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage();
                page.activate(iPart);

                //既に表示されているコネクションの場合はターゲットに通知する
                if (target != null) {
                    // The notice is queued on the display thread and runs after this method
                    // returns. It reads the info field at that later time, not when it was queued.
                    mgr.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            target.receive(null, info.getConnectionKey());
                        }
                    });
                }
            } else {

                //該当接続のビューがまだオープンされていない場合は、
                //None-ConnectionViewがあればそれをターゲットとする
                String secid = null;

                IViewPart iPart2 = mgr.getViewPart("None-Connection", "angelus.Connection");
                if (iPart2 != null) {
                    //既存パートの再利用
                    secid = mgr.getSecondaryId("None-Connection", "angelus.Connection");
                    mgr.removeViewPart("None-Connection", "angelus.Connection");
                    //コネクション情報のほうは再利用されぬ
                    mgr.removeConnectionInfo("None-Connection");

                } else {
                    //None-Connection ViewPart用の新規作成
                    try {
                        //タイムスタンプでSecondaryIDの生成
                        secid = String.valueOf(System.currentTimeMillis());                        
                        // The new part's secondary id is the current time in milliseconds, taken
                        // on the line above.
                        IWorkbenchPage page = mgr.getWorkbenchWindow().getActivePage();
                        iPart2 = page.showView("Angelus.ConnectionView.NONE", secid,
                            IWorkbenchPage.VIEW_ACTIVATE);
                    } catch (Exception ex2) {
                        // If showView fails, the error is shown and iPart2 stays null, so nothing
                        // is registered below.
                        ex2.printStackTrace();
                        MessageDialog.openError(mgr.getWorkbenchWindow().getShell(), Messages2.openViewError,
                            ex2);
                    }
                }

                if (iPart2 != null) {

                    // The cast assumes both the reused placeholder and the newly shown view are
                    // ConnectionView instances.
                    ConnectionView cpart = (ConnectionView) iPart2;

                    mgr.putViewPart(kind, "angelus.Connection", iPart2, secid);
                    mgr.putConnectionInfo(info.getConnectionKey(), info);

                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(
                        cpart);

                    //既存viewPartを再利用しているので再設定
                    cpart.setConnInfo(info);
                }
            }

        }
    }

}
