/*
 * Shared helpers for transaction handlers: checking a request's address, port and database name,
 * finding a stored connection whose key holds that target, and bringing the workbench UI forward.
 * Keys are looked up in the connection table of the WorkbenchManager singleton, and show either
 * opens a view or raises the window depending on the manager's state.
 */
package org.zendarex.angelus.product.listener.transactions;

import java.util.Enumeration;
import java.util.Hashtable;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_COMMON_DATA;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * TransactionBase class
 */
public abstract class TransactionBase {
	/**
	 * One static object, so every subclass shares the same instance.
	 */
	protected static Object lock = new Object();
	
	/**
	 * All three checks must pass: a non-empty address, a port above zero and a non-empty database
	 * name; a port of 0 fails.
	 */
	protected boolean isValidCommon (DSIRQ_ANGELUS_COMMON_DATA irq) {
		boolean result = true;
		if (irq.getIPAddress() == null || irq.getIPAddress().length() == 0)		result = false;
		else if (irq.getPort() <= 0)                                             result = false; 
		else if (irq.getDatabaseName() == null || irq.getDatabaseName().length() == 0) result = false;
		return result;
	}
	
	protected String getConnectionKey (DSIRQ_ANGELUS_COMMON_DATA irq) {
		WorkbenchManager manager = WorkbenchManager.getInstance();
		if (irq.getIPAddress() != null) {
			String connectionKey = null;
			StringBuffer sbBuffer = new StringBuffer(irq.getIPAddress());
			sbBuffer.append(":");
			sbBuffer.append(irq.getPort());
			sbBuffer.append("/");
			sbBuffer.append(irq.getDatabaseName());
			sbBuffer.append("/");
			connectionKey = sbBuffer.toString();
			// Hashtable enumeration order is unspecified, so when several keys match, whichever
			// comes first is returned.
			Enumeration map = manager.getConnectionInfos().keys();
			while (map.hasMoreElements()) {
				String key = (String) map.nextElement();
				if (key.length() > connectionKey.length()) {
					key.substring(0, connectionKey.length());
					if (key.matches(".*/"+connectionKey+".*")) {
						return key;
					}
				}
			}
		}
		return null;
	}
	
	protected String getConnectionKeyWithUserId (DSIRQ_ANGELUS_COMMON_DATA irq, String sqlId) {
		WorkbenchManager manager = WorkbenchManager.getInstance();
		// The address must be non-null here, since the buffer is built from it directly.
		StringBuffer sbBuffer = new StringBuffer(irq.getIPAddress());
		sbBuffer.append(":");
		sbBuffer.append(irq.getPort());
		sbBuffer.append("/");
		sbBuffer.append(irq.getDatabaseName());
		sbBuffer.append("/");
		String connectionKey = sbBuffer.toString();
		Hashtable connections = manager.getConnectionInfos();
		Enumeration keys = connections.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.length() <= connectionKey.length()) continue;
			key.substring(0, connectionKey.length());
			if (key.matches(".*/"+connectionKey+".*")) {
				CatalogConnectionBase conn = (CatalogConnectionBase) connections.get(key);
				// Among keys that match the target, only one whose connection user equals sqlId,
				// ignoring case, is returned.
				if (conn.getUser().equalsIgnoreCase(sqlId)) return key;
			}
		}
		return null;
	}
	
	protected void show () {
		WorkbenchManager manager = WorkbenchManager.getInstance();
		// In state 1 the connection view is opened instead of the window being raised, and any
		// failure is reported in an error dialog.
		if (manager.getState() == 1) {
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("AdminTool.ConnectionView");
			} catch (Exception e) {
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages2.showViewErrorTitle, e);
			}
			return;
		}
		manager.getWorkbenchWindow().getWorkbench().getDisplay();
		// syncExec runs the shell calls on the UI thread and blocks the caller until they finish.
		Display.getDefault().syncExec(new Runnable() {
			public void run () {
				Shell shell = manager.getWorkbenchWindow().getShell();
				if (shell.getMinimized()) {
					shell.setMinimized(false);
				} else {
		            // A shell that is not minimized is minimized and restored at once before being
		            // activated.
		            shell.setMinimized(true);
		            shell.setMinimized(false);
				}
				shell.forceActive();
				shell.setActive();
			}
		});
	}
}
