package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserView;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.dialog.NewFolderDialog;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * New folder action. This action creates a new folder.
 * 
 */
public class NewFolderAction extends Action {

	private IResource resource;
	private String title;
	/**
	 * Holds the last folder created; a later cancelled or failed run leaves it unchanged.
	 */
	private IFolder folder = null;

	/**
	 * Constructor.
	 */
	public NewFolderAction() {
		setText(NLS_Constants.TEXT_Folder);
		setDisabledImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/SQLBrowser/folder.gif"));
		setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/SQLBrowser/folder.gif"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		NewFolderDialog dlg = new NewFolderDialog(shell);

		// set container and show dialog
		if (resource instanceof IContainer) {
			// Only a container preselects the parent; for a file or null no container is set.
			dlg.setContainer((IContainer)resource);
		}
		// Prefills the folder name; title may be null.
		dlg.setFolderName(title);
		if (dlg.open() == Window.OK) {

			// Container and name are read back from the dialog and may differ from the preset
			// values.
			IContainer container = dlg.getContainer();
			String name = dlg.getFolderName();

			try {
				// On failure no view is shown and the exception is only printed.
				folder = SQLBrowserHelper.createFolder(container, name);

		    	// Opens the browser view if needed. If showView fails, the folder already exists
		    	// and only the refresh is skipped.
		    	IViewPart viewPart =
		    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("Angelus.SQLBrowserView");

		    	if (viewPart instanceof SQLBrowserView) {

		    		((SQLBrowserView)viewPart).refresh(folder);
		    	}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns container.
	 * @return container
	 */
	public IResource getResource() {
		return resource;
	}

	/**
	 * Sets container.
	 * @param resource container to create a folder.
	 */
	public void setResource(IResource resource) {
		this.resource = resource;
	}

	/**
	 * Returns created folder.
	 * @return created folder / otherwise <code>null</code>
	 */
	public IFolder getFolder() {
		return folder;
	}
	
	/**
	 * Returns default folder name.
	 * @return default folder name
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets default folder name.
	 * @param title default folder name
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
