/*
 * Closes the object browser view this action is bound to, along with everything WorkbenchManager
 * holds for its connection key. run first tears down the connection info: it resets the JDBC
 * connection, cancels any pending assist action, then disposes and unregisters the info. It then
 * hides every view part registered for the key and finally drops the key's view-part registration.
 * setView must be called before run. selectionChanged enables the action only while some
 * connection info is registered.
 */
package org.zendarex.angelus.product.connections.actions;

import java.sql.Connection;
import java.util.Iterator;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.info.AngelusViewPartInfo;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * ObjectBrowserのクローズ
 * 
 *
 */
public class CloseObjectBrowserAction implements IWorkbenchWindowActionDelegate {

    /** view */
    private IViewPart view;
    
    /**
     * コンストラクタ
     */
    public CloseObjectBrowserAction() {

    }

    /**
     * ViewPartの設定
     * @param view ViewPart
     */
    public void setView(IViewPart view) {
        this.view = view;
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        // The view must implement IConnectionKey. Any other part, or a null view, makes run do
        // nothing.
        if (view != null && view instanceof IConnectionKey) {

            //キーの取得
            Shell shell = view.getViewSite().getShell();
            String kind = ((IConnectionKey)view).getConnectionKey();

            // A view without a key has nothing registered, so nothing is closed.
            if (kind != null) {

                WorkbenchManager mgr = WorkbenchManager.getInstance();

                //キーに対する接続情報の取り出し
                CatalogConnectionBase tmpInfo = mgr.getConnectionInfo(kind);

                //仕掛り中の接続の解除
                if (tmpInfo != null && tmpInfo instanceof ICatalogConnectionInfo) {

                    // A failure while closing the JDBC connection is only logged. Cancelling,
                    // disposal and unregistration below still run.
                    try {
                        //接続の強制的なクローズ
                        Connection dbconn = ((ICatalogConnectionInfo) tmpInfo).getCatalogConnection();
                        if (dbconn != null) {
                            tmpInfo.resetConnection(dbconn);
                            System.err.println("Object Browser connection was closed.");
                        }

                    } catch (Exception e) {
                        System.err.println("Object Browser connection close Exception.");
                        e.printStackTrace();
                    }
                    //既存のアクションの対応
                    if (tmpInfo.getAssistAction() != null) {
                        tmpInfo.getAssistAction().cancel();
                    }

                    //接続の破棄
                    tmpInfo.dispose();
                    //接続情報の削除
                    mgr.removeConnectionInfo(kind);
                }

                //キーに対応するViewPartのクローズ
                AngelusViewPartInfo mainView = mgr.getViewPartInfo(kind);
                if (mainView != null && mainView.size() > 0) {

                    IViewSite site = view.getViewSite();
                    // Entries are keyed by secondary id, and each value is a view part opened for
                    // this key.
                    Iterator it = mainView.keySet().iterator();
                    while (it.hasNext()) {
                        Object secid = it.next();
                        IViewPart iPart = (IViewPart) mainView.get(secid);
                        if (iPart != null) {
                            site.getPage().hideView(iPart);
                            // If a part is still visible after hideView, the method returns here.
                            // The key's view-part registration is then kept, so the manager still
                            // tracks a view that remains on screen.
                            if (site.getPage().isPartVisible(iPart)) {
                                return;
                            }
                        }
                    }
                }

                //全体情報からのクローズ
                WorkbenchManager.getInstance().removeViewPart(kind, "angelus.Connection");

            }
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {

        // Enabled as soon as any connection info is registered, whatever the selection or the
        // bound view.
        if (WorkbenchManager.getInstance().getConnectionInfos().size() > 0) {
            action.setEnabled(true);
        } else {
            action.setEnabled(false);
        }
    }

    /**
     * init 
     */
    public void init(IWorkbenchWindow window) {
        // ignore

    }

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
        // ignore

    }


}
