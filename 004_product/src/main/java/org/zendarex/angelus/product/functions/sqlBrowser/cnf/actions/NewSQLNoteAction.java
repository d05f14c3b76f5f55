/*
 * Menu action that creates a SQL note. It shows a dialog to pick a container and a name, creates
 * the note file through SQLBrowserHelper.createSQLNote, then brings the SQL browser view forward
 * and refreshes it on the new file. The container preset comes from the resource given to
 * setResource.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserView;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.dialog.NewSQLNoteDialog;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * New SQL note action. This action creates a new SQL note.
 * 
 */
public class NewSQLNoteAction extends Action {

	/**
	 * Resource the note dialog starts from; only containers are passed on, so a file or null
	 * leaves the dialog's container unset by this action.
	 */
	private IResource resource;

	/**
	 * Constructor.
	 */
	public NewSQLNoteAction() {
		setText(NLS_Constants.TEXT_SQLNote);
		setDisabledImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/Workspace/SQLInput.png"));
		setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/Workspace/SQLInput.png"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		NewSQLNoteDialog dlg = new NewSQLNoteDialog(shell);

		// select container
		if (resource instanceof IContainer) {
			dlg.setContainer((IContainer)resource);
		}

		// show dialog
		if (dlg.open() == Window.OK) {

			// Container and name are read back from the dialog, so the user's choices replace the
			// preset resource.
			IContainer container = dlg.getContainer();
			String name = dlg.getSQLNoteName();

			try {
				IFile noteFile = SQLBrowserHelper.createSQLNote(container, name);

		    	// showView opens or activates the view by its id; if the returned part is not a
		    	// SQLBrowserView, no refresh happens, but the note stays created.
		    	IViewPart viewPart =
		    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("Angelus.SQLBrowserView");

		    	if (viewPart instanceof SQLBrowserView) {

		    		((SQLBrowserView)viewPart).refresh(noteFile);
		    	}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns selected container.
	 * @return selected container
	 */
	public IResource getResource() {
		return resource;
	}

	/**
	 * Sets selection container.
	 * @param resource selection container
	 */
	public void setResource(IResource resource) {
		this.resource = resource;
	}
}
