/*
 * Workbench action labelled Connect with id dbConnect that is always enabled and holds nothing to
 * release. Running it opens the connection dialog through a new ConnectionDialogAction.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.actions.ActionFactory;

public class ConnectAction extends Action implements ActionFactory.IWorkbenchAction {
	public ConnectAction() {
		super("Connect");
		setId("dbConnect");
		// 이미지 설정 
		try {
			setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/common/Connection.png"));
		} catch (Exception e) {
			// A failed icon lookup is only printed, so the action is still built, just without an
			// image.
			e.printStackTrace();
		}
	}

	public void dispose() {
	}

	public boolean isEnabled() {
		return true;
	}

	public void run() {
		// A fresh dialog action is made on each run, and it is given a null IAction.
		org.zendarex.angelus.product.connections.actions.ConnectionDialogAction connectionAction =
			new org.zendarex.angelus.product.connections.actions.ConnectionDialogAction();
		// 접속 정보 dialog 열기 
		connectionAction.openConnectionDialog((IAction) null);
	}
}
