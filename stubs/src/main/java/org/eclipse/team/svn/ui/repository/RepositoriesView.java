/*
 * Stand-in for the SVN Repositories view of the Subversive plug-ins (view id
 * org.eclipse.team.svn.ui.repository.RepositoriesView), which no registry serves for this host. A plain view that
 * says so, so that View > Team > SVN Repository opens.
 */
package org.eclipse.team.svn.ui.repository;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class RepositoriesView extends ViewPart {

	/**
	 * Shows only a fixed label, unlike Subversive's view, which shows repository locations.
	 */
	public void createPartControl(Composite parent) {
		new Label(parent, SWT.NONE).setText("SVN repositories: the Subversive plug-ins are not installed.");
	}

	public void setFocus() {
	}
}
