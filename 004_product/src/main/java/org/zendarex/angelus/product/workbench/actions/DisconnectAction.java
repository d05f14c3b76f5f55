/*
 * Workbench action labelled Disconnect with id dbDisconnect that carries only a label and an icon.
 * It has no run override, and isEnabled always returns false, so it shows as disabled.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class DisconnectAction extends Action implements ActionFactory.IWorkbenchAction {
	public DisconnectAction() {
		super("Disconnect");
		setId("dbDisconnect");
		// 이미지 설정 
		try {
			setImageDescriptor(
				ImageFactory.getInstance().getImageDescriptor("icons/angelus/common/DisConnection.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void dispose() {
	}
	public boolean isEnabled() {
		return false;
	}
}
