/*
 * Always-enabled workbench action with an intro icon that shows the view with id
 * Angelus.FunctionIntro in the active page of the active window. Failures, such as no active page
 * or an unknown view id, are caught and printed.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class IntroViewAction extends Action implements ActionFactory.IWorkbenchAction {
	public IntroViewAction() {
		super("Intro View");
		setId("showIntroView");
		// 이미지 설정 
		try {
			setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/major/Intro_16.png"));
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
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
				"Angelus.FunctionIntro");	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
