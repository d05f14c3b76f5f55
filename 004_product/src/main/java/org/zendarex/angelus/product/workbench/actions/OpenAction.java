/*
 * Workbench action labelled Open with id fileOpen whose isEnabled always returns false, so it
 * appears but cannot be triggered.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class OpenAction extends Action implements ActionFactory.IWorkbenchAction{
/*============================= [public] method(s) ==========================*/
	public OpenAction(){
		super("Open");

		setId("fileOpen");
	}

	public void dispose() {
		
	}

	public boolean isEnabled() {
		return false;
	}
}
