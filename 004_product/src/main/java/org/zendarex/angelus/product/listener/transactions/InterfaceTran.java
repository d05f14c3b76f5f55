/*
 * Shared base for listener transactions. Subclasses check a request with isValidCommon and resolve
 * it to a key in the plugin's open-connection table with getConnectionKey or
 * getConnectionKeyWithUserId. They then call tell to report a failure or show to bring the
 * application forward. The static lock lets subclasses serialise their work across every instance
 * and type.
 */
package org.zendarex.angelus.product.listener.transactions;

import java.util.Enumeration;
import java.util.Hashtable;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_COMMON_DATA;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * 인터페이스 트랜잭션 추상 클래스
 * - 업무 구현을 위한 tran추상 클래스
 */
public abstract class InterfaceTran {

	/**
	 * Static and never replaced, so every subclass instance synchronises on this same object.
	 */
	protected static Object lock = new Object();

	// 요청 자료의 유효성 검사
	protected boolean isValidCommon(DSIRQ_ANGELUS_COMMON_DATA commonData) {
		// Returns false on the first failed rule: an address that is null or empty, a port that is
		// zero or negative, or a database name that is null or empty. Other fields, such as the
		// SQL id, are not checked.
		boolean rtn = true;

		if (commonData.getIPAddress() == null || commonData.getIPAddress().length() == 0) {
			rtn = false;
		} else if (commonData.getPort() <= 0) {
			rtn = false;
		} else if (commonData.getDatabaseName() == null || commonData.getDatabaseName().length() == 0) {
			rtn = false;
		}

		return rtn;
	}

	// 열린 Connection들중에서 해당 connection이 있는지 확인
	protected String getConnectionKey(DSIRQ_ANGELUS_COMMON_DATA reqData) {

		PluginInstance pluginInstance = PluginInstance.getInstance();

		String connectionKey = null;

		if(reqData.getIPAddress() != null) {
			StringBuffer sbTemp = new StringBuffer(reqData.getIPAddress());
			sbTemp.append(":");
			sbTemp.append(reqData.getPort());
			sbTemp.append("/");
			sbTemp.append(reqData.getDatabaseName());
			sbTemp.append("/");
			String reqKey = sbTemp.toString();
	
			Hashtable connInfoTable = pluginInstance.getConnectionInfoTable();
	
			for (Enumeration enums = connInfoTable.keys(); enums.hasMoreElements();) {
				String key = (String)enums.nextElement();
				if (key.length() > reqKey.length() && key.matches(".*/" + reqKey + ".*")) {
					connectionKey = key;
					break;
				}
			}
		}

		return connectionKey;
	}

	// 열린 Connection들중에서 해당 connection이 있는지 userId까지 일치해서 확인
	protected String getConnectionKeyWithUserId(DSIRQ_ANGELUS_COMMON_DATA reqData, String userId) {

		PluginInstance pluginInstance = PluginInstance.getInstance();

		String connectionKey = null;

		// The address is not checked for null here, and new StringBuffer(null) throws, so callers
		// run isValidCommon first.
		StringBuffer sbTemp = new StringBuffer(reqData.getIPAddress());
		sbTemp.append(":");
		sbTemp.append(reqData.getPort());
		sbTemp.append("/");
		sbTemp.append(reqData.getDatabaseName());
		sbTemp.append("/");
		String reqKey = sbTemp.toString();

		Hashtable connInfoTable = pluginInstance.getConnectionInfoTable();

		for (Enumeration enums = connInfoTable.keys(); enums.hasMoreElements();) {
			String key = (String) enums.nextElement();
			if (key.length() > reqKey.length() && key.matches(".*/" + reqKey + ".*")) {
				ConnectionInfo connInfo = (ConnectionInfo)connInfoTable.get(key);
				// equalsIgnoreCase(null) returns false, so a null userId finds no key.
				if (connInfo.getUser().equalsIgnoreCase(userId)) {
					connectionKey = key;
					break;
				}
			}
		}

		return connectionKey;
	}

	// 요청을 처리할 수 없는 이유를 사용자에게 알린다
	protected void tell(String message) {
		// Opens a modal information dialog on the plugin window's shell.
		MessageDialog.openInformation(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.DIALOG_Information, message);
	}

	// ANGELUS를 화면에 나타나도록 한다
	protected void show() {
		PluginInstance pluginInstance = PluginInstance.getInstance();

		// Outside plugin mode the standalone window is restored, and in plugin mode the connection
		// view is shown instead. Both branches go through syncExec, so the caller waits until the
		// UI thread finishes, still holding any lock it took.
		if (pluginInstance.getExecutingMode() != PluginInstance.EXECUTING_MODE_PLUGIN) {
			pluginInstance.getPluginWindow().getWorkbench().getDisplay();
			Display display = Display.getDefault();

			display.syncExec(new Runnable() {
				public void run() {
					IWorkbenchWindow window = pluginInstance.getPluginWindow();
					Shell shell = window.getShell();

					// A shell that is not minimised is minimised and restored at once to raise it
					// before focus is forced.
					if (shell.getMinimized()) {
						shell.setMinimized(false);
					} else {
						shell.setMinimized(true);
						shell.setMinimized(false);
					}
					shell.forceActive();
					shell.setActive();
				}
			});
		} else {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("AdminTool.ConnectionView");
					} catch (Exception e) {
						MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), NLS_Constants.MESSAGE_Error_Angelus_Activate, e);
					}
				}
			});
		}
	}
}
