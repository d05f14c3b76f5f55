/*
 * Brings up the SQL workspace of the connection view registered under the key None-Connection. If
 * WorkbenchManager has no such view, run creates one first: it registers a NoneConnectionInfo,
 * opens its view through OpenConnectionAction, and then looks the view up again by the same key.
 * When a view is found, its SQL workspace sub-composite is looked up and the view is activated in
 * the active page.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.actions.OpenConnectionAction;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.NoneConnectionInfo;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class SqlEditorAction extends Action implements ActionFactory.IWorkbenchAction {
	public SqlEditorAction() {
		super("SQL Editor");
		setId("openSQLWorkspace");
		// 이미지 설정 
		try {
			setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/major/SQLEditor_16.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void run() {
		WorkbenchManager wOrkbenchManager = WorkbenchManager.getInstance();
		String viewID = "None-Connection";
		 // 이미 view가 만들어져 있을 경우 처리 
		ConnectionView connectionView = wOrkbenchManager.getConnectionView(viewID);
		// view가 없을 경우 view 자체를 생성한다.
		// 새로운 View 자체를 생성 
		if (connectionView == null) {
			org.zendarex.angelus.product.core.info.NoneConnectionInfo noneConnectionInfo = new NoneConnectionInfo();
			// The info is stored in WorkbenchManager under its own connection key before the view
			// is opened.
			wOrkbenchManager.putConnectionInfo(noneConnectionInfo.getConnectionKey(), noneConnectionInfo);
			OpenConnectionAction connectionAction = new OpenConnectionAction();
			connectionAction.setConnectionInfo(noneConnectionInfo);
			connectionAction.openConnectionView((IAction) null);
			// If opening the view does not register it under None-Connection, this lookup stays
			// null and the rest of run is skipped.
			connectionView = wOrkbenchManager.getConnectionView(viewID);
		}
		if (connectionView != null && connectionView instanceof ConnectionView) {
			ConnectionView connView = (ConnectionView)connectionView;
			// composite 항목 조회 
			connView.getSubComposite("angelus.Connection.SQLWorkspace");
			IWorkbenchWindow workbenchwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			workbenchwindow.getActivePage().activate(connView);
		}
	}
	public void dispose() {
	}
}
