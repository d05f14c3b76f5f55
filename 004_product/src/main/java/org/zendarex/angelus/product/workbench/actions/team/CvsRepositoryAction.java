/*
 * Always-enabled workbench action with a repositories icon. It opens the CVS repositories view, id
 * org.eclipse.team.ccvs.ui.RepositoriesView, in the active page of the active window.
 */
package org.zendarex.angelus.product.workbench.actions.team;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class CvsRepositoryAction extends Action implements ActionFactory.IWorkbenchAction {
	public CvsRepositoryAction() {
		super("CVS Repository");
		setId("showCVSRepository");
		// 이미지 설정 
		try {
			setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/Team/repositories.gif"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dispose() {
	}

	public boolean isEnabled() {
		return true;
	}

	public void run() {
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// If that view is not installed or there is no active page, the exception is caught
			// and only printed.
			window.getActivePage().showView("org.eclipse.team.ccvs.ui.RepositoriesView");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
