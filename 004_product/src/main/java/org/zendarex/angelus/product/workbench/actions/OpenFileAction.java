/*
 * Workbench action labelled Open with id fileOpen that has no run override and always reports
 * itself as disabled.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class OpenFileAction	extends Action	implements ActionFactory.IWorkbenchAction {
	public OpenFileAction() {
		super("Open");
		setId("fileOpen");
	}

	public void dispose() {
	}

	public boolean isEnabled() {
		return false;
	}
}
