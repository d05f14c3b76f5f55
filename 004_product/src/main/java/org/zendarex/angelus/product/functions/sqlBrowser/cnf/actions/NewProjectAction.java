/*
 * Menu action that asks for a project name in a dialog and, when the dialog is confirmed, creates
 * the project through SQLBrowserHelper.createProject. The same icon serves for the enabled and
 * disabled states.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.dialog.NewProjectDialog;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * New project action. This action creates a new project.
 * 
 */
public class NewProjectAction extends Action {

	/**
	 * Constructor
	 */
	public NewProjectAction() {
		setText(NLS_Constants.LABEL_PROJECT);

		setDisabledImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/SQLBrowser/prj_obj.gif"));
		setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/SQLBrowser/prj_obj.gif"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		NewProjectDialog dlg = new NewProjectDialog(shell);

		// Cancelling the dialog skips creation entirely; the entered name is read only on the OK
		// result.
		if (dlg.open() == Window.OK) {

			String name = dlg.getProjectName();

			try {
				// Failures while creating are printed and swallowed, so run returns normally
				// whether or not the project exists afterwards.
				SQLBrowserHelper.createProject(name);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
