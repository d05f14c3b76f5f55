/*
 * Menu action that closes the project given through setProject by passing its name to
 * SQLBrowserHelper.closeProject; run does nothing while no project is set.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

/**
 * Close Project Action.
 * 
 */
public class CloseProjectAction extends Action {

	private IProject project;

	/*
	 * Constructor
	 */
	public CloseProjectAction() {
		setText(NLS_Constants.TEXT_Close_Project);
	}

	/**
	 * Sets project.
	 * @param project project
	 */
	public void setProject(IProject project) {
		this.project = project;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		if (project != null) {
			try {
				// Any failure while closing is printed and swallowed, so run gives the caller no
				// error signal.
				SQLBrowserHelper.closeProject(project.getName());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
