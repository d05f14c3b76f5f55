/*
 * Opens the connection dialog from the active workbench window. When the dialog is confirmed, it
 * opens a connection view for each connection the dialog returns, using a ConnectionViewOpenAction
 * that carries this action's target. The license check result is passed to the dialog as its
 * can-connect flag.
 */
package org.zendarex.angelus.product.connections.actions;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.dialog.ConnectionDialog;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ConnectionDialogOpenAction {

	private ISqlActionTarget target;

	/**
	 * 自分達自身でターゲットを設定.
	 * @param target
	 */
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public void run(IAction action) {

		// Shell
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// Nothing opens when there is no usable shell.
		if (shell == null || shell.isDisposed()) {
			return;
		}

		boolean isCanConnect = LicenseInfo.isAvailableLicense();

		// Open ConnectionDialog
		// ダイアログ起動(ライセンスチェック)
		openConnectionDialog(shell, 1, null, 0, null, null, isCanConnect);

	}

	/**
	 * Duplicate-connection checking is on by default.
	 */
	private boolean openConnectionDialog(Shell shell, int kindOfDB, String address, int port,
			String dbName, String userid, boolean isCanConnect) {
		return openConnectionDialog(shell,kindOfDB,address,port,dbName,userid,isCanConnect,true);
	}

	private boolean openConnectionDialog(Shell shell, int kindOfDB, String address, int port,
			String dbName, String userid, boolean isCanConnect, boolean isCheckDupConn) {
		boolean rtn = false;
		ConnectionDialog dialog = new ConnectionDialog(shell);
		dialog.setCanConnect(isCanConnect);
		dialog.setCheckDupConn(isCheckDupConn);

		// 初期値の設定
		HashMap initParamMap = new HashMap();
		initParamMap.put("KINDOFDB",kindOfDB);
		initParamMap.put("ADDRESS",address);
		initParamMap.put("PORT",port);
		initParamMap.put("DATABASE",dbName);
		initParamMap.put("USERID",userid);
		dialog.setInitParamMap(initParamMap);

		dialog.setBlockOnOpen(true);
		// The blocking open returns only once the dialog closes. Since 0 is the JFace OK code, any
		// other result, such as a cancel, returns false without opening views.
		int rc = dialog.open();
		if (rc == 0) {
			List<ConnectionInfo> connInfos = dialog.getConnectionInfo();
			// A null list still yields true, since the dialog was confirmed.
			if (connInfos != null) {
				// こちらから開く
				PluginInstance.getInstance();
				for (int i = 0; i < connInfos.size(); i++) {
					ConnectionInfo connInfo = connInfos.get(i);
					if (connInfo != null) {

						// 画面は開いておく
						ConnectionViewOpenAction openAction = new ConnectionViewOpenAction();
						openAction.setTarget(this.target);
						openAction.setConnectionInfo(connInfo);
						openAction.run(null);

					}

				}
			}
			rtn = true;
		}
		return rtn;
	}
}
