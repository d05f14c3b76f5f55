/*
 * Stand-in for the Git Repositories view of the EGit plug-ins (view id org.eclipse.egit.ui.RepositoriesView),
 * which no registry serves for this host. A plain view that says so, so that View > Team > Git Repository opens.
 */
package org.eclipse.egit.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class RepositoriesView extends ViewPart {

	public void createPartControl(Composite parent) {
		new Label(parent, SWT.NONE).setText("Git repositories: the EGit plug-ins are not installed.");
	}

	/**
	 * The body is empty here, whereas EGit's view gives focus to its repository tree.
	 */
	public void setFocus() {
	}
}
