/*
 * Workbench action that opens the SVN repositories view in the active page when run. The
 * constructor sets label, id and icon, and an icon that fails to load is only printed, so the
 * action still exists without an image.
 */
package org.zendarex.angelus.product.workbench.actions.team;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * View > Team > SVN Repository: shows the repositories view of the SVN team provider (when that
 * plug-in is installed), like its CVS and Git siblings.
 */
public class ShowSVNRepositoryAction extends Action
	implements ActionFactory.IWorkbenchAction {

	public ShowSVNRepositoryAction() {
		super("SVN Repository");
		setId("showSVNRepository");
		
		try {
			ImageFactory imgFactory = ImageFactory.getInstance();
			setImageDescriptor(imgFactory.getImageDescriptor("icons/angelus/Team/repositories.gif"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dispose() {
		// nothing to release
	}

	public void run() {
		try {
			// The view is looked up by id on each run; a missing view, window or page ends in the
			// catch below, which prints the trace and does nothing else.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			window.getActivePage().showView("org.eclipse.team.svn.ui.repository.RepositoriesView");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
