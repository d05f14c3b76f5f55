/*
 * Closes the connection behind the current view. It releases the catalog connection, cancels any
 * SQL assist action, and disposes and unregisters the ConnectionInfo. It then hides every view
 * registered for the connection key and finally drops the connection view's registration.
 * init(IViewPart) must run before run, and the menu item is enabled only while PluginInstance
 * holds at least one connection.
 */
package org.zendarex.angelus.product.connections.actions;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.info.AngelusViewPartInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ConnectionViewCloseAction
		implements IWorkbenchWindowActionDelegate {

	// ビュー
	private IViewPart view = null;

	/**
	 * ビューからの初期化.
	 *
	 * @param view
	 */
	public void init(IViewPart view) {
		this.view = view;
	}

	/**
	 * Does nothing unless the view supplies a connection key through IConnectionKey.
	 */
	public void run(IAction action) {

		// オープンしているビューを取得してクローズする
		if (view == null || !(view instanceof IConnectionKey)) {
			return;
		}
		view.getViewSite().getShell();
		String connectionKey = ((IConnectionKey) view).getConnectionKey();

		if (connectionKey != null) {

			PluginInstance pluginInstance = PluginInstance.getInstance();

			ConnectionInfo connInfo = pluginInstance
					.getConnectionInfo(connectionKey);
			// Only catalog connection infos are released and unregistered here; other kinds still
			// get their views hidden below.
			if (connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
				try {
					// クローズ
					Connection connection = ((ICatalogConnectionInfo) connInfo)
							.getCatalogConnection();
					if (connection != null) {
						// A failure while resetting is printed and does not stop the cleanup that
						// follows.
						connInfo.resetConnection(connection);
						String message = "Object Browser connection was closed.";
						System.err.println(message);
					}
				} catch (Exception e) {
					System.err.println("Object Browser connection close Exception.");
					e.printStackTrace();
				}
				if (connInfo.getSqlAssistAction() != null) {
					connInfo.getSqlAssistAction().cancel();
				}
				connInfo.dispose();
				// The info is disposed before it is removed from the registry by key.
				pluginInstance.removeConnectionInfo(connectionKey);
			}
			// ビューを非表示とし、
			AngelusViewPartInfo viewInfo = pluginInstance
					.getViewInfoOfConnection(connectionKey);
			// ほかにも開いているビューがないか確認
			if (viewInfo != null && viewInfo.size() > 0) {
				IViewSite viewSite = this.view.getViewSite();
				Iterator iter = viewInfo.keySet().iterator();
				while (iter.hasNext()) {
					Object key = iter.next();
					IViewPart subViewPart = (IViewPart) viewInfo.get(key);
					if (subViewPart != null) {
						// クローズ
						viewSite.getPage().hideView(subViewPart);
						// If the page still shows the view after hideView, closing stops here and
						// the connection view stays registered.
						if (viewSite.getPage().isPartVisible(subViewPart)) {
							return;
						}
					}
				}
			}

			// ConnectionViewを終了
			PluginInstance.getInstance().removeView(connectionKey,
					"angelus.Connection");
		}

	}

	/**
	 * 接続情報をもとにDisable/Enableを判定。
	 *
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		// Evaluated on each selection change, so the enabled state follows the current size of the
		// connection table.
		Hashtable connInfoTable = PluginInstance.getInstance()
				.getConnectionInfoTable();

		if (connInfoTable.size() > 0) {
			// クローズメニューイネーブル
			action.setEnabled(true);
		} else {
			// クローズメニューディスイネーブル
			action.setEnabled(false);
		}

	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}
}
