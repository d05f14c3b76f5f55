/*
 * Shows the connection view for one ConnectionInfo, which must be set with setConnectionInfo
 * before run. If a view is already registered for the connection key, it is activated and the
 * target is told the key. Otherwise a free view without a connection is reused, or a new one is
 * created. That view is then bound to the key in PluginInstance together with the info.
 */
package org.zendarex.angelus.product.connections.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ConnectionViewOpenAction {

	private ISqlActionTarget target = null;

	private ConnectionInfo connInfo = null;

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public void setConnectionInfo(ConnectionInfo connInfo) {
		this.connInfo = connInfo;
	}

	/**
	 * Does nothing when no connection info was set.
	 */
	public void run(IAction action) {
		if (connInfo != null) {
			PluginInstance plugInstance = PluginInstance.getInstance();
			String connectionKey = connInfo.getConnectionKey();

			// まず、接続済み判断
			ConnectionView connView = plugInstance
					.getConnectionView(connectionKey);
			// 接続済みの場合
			if (connView != null) {
				// 画面を開く
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().activate(connView);
				if (target != null) {
					// The target is notified later on the UI thread through asyncExec, after the
					// activation has been handled; only this branch notifies it.
					PluginInstance
							.getInstance()
							.getPluginWindow()
							.getWorkbench()
							.getDisplay()
							.asyncExec(new Runnable() {
								public void run() {
									target.receive(null, connInfo
											.getConnectionKey());
								}
							});
				}
				return;

			} else {

				// 未接続の場合
				IViewPart viewPart = null;
				String secondaryId = null;

				// 未接続無しビューがある(未接続の場合)
				viewPart = plugInstance.getView(
						"None-Connection",
						"angelus.Connection");
				// Reusing the placeholder view keeps its secondary ID. Its None-Connection entries
				// are cleared so it can be registered under the real key below.
				if (viewPart != null) {
					// セカンダリＩＤ
					secondaryId = plugInstance.getViewSecondaryId(
							"None-Connection",
							"angelus.Connection");
					// ※不要な情報を除去
					// 既に未接続ビューがあるため、それ以外の情報をクリアしておく。
					plugInstance.removeView("None-Connection",
							"angelus.Connection");
					plugInstance
							.removeConnectionInfo("None-Connection");
				}
				// 未接続ビューが無い場合
				else {
					try {
						// セカンダリＩＤ
						secondaryId = String.valueOf(System.currentTimeMillis());
						viewPart = plugInstance.getPluginWindow()
								.getActivePage()
								.showView("Angelus.ConnectionView.NONE",
										secondaryId,
										IWorkbenchPage.VIEW_ACTIVATE);
					} catch (Exception e) {
						e.printStackTrace();
						MessageDialog.openError(plugInstance.getPluginWindow()
								.getShell(),
								NLS_Constants.DIALOG_Internal_Error, e);
					}
				}
				// If showing the view failed, nothing is registered and the error dialog is the
				// only result.
				if (viewPart != null) {
					// The cast assumes the shown view is a ConnectionView.
					connView = (ConnectionView) viewPart;
					// View追加&接続・ビューの紐付け
					plugInstance.addView(connectionKey,
							"angelus.Connection", viewPart,
							secondaryId);
					// 接続情報を登録
					plugInstance.putConnectionInfo(
							connInfo.getConnectionKey(), connInfo);
					// 接続済み画面を開く
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().activate(connView);
					// 接続情報の設定
					connView.setConnInfo(connInfo);
				}
				return;
			}
		}
	}

}
