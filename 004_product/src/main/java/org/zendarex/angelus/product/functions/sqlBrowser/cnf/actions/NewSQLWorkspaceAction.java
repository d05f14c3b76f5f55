package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserView;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.dialog.NewSQLWorkspaceDialog;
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
 * New SQL workspace action. This action creates a SQL workspace.
 * 
 */
public class NewSQLWorkspaceAction extends Action {

	private IResource resource;
	private String title;
	/**
	 * Holds the last SQL workspace folder created; a later cancelled or failed run leaves it
	 * unchanged.
	 */
	private IFolder sqlWkspFldr = null;

	/**
	 * Constructor.
	 */
	public NewSQLWorkspaceAction() {
		setText(NLS_Constants.TEXT_SQLWorkspace);
		setDisabledImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/SQLWorkspace/Workspace.png"));
		setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/SQLWorkspace/Workspace.png"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		NewSQLWorkspaceDialog dlg = new NewSQLWorkspaceDialog(shell);

		// set container and show dialog
		if (resource instanceof IContainer) {
			// A file or null resource leaves the dialog without a preset container.
			dlg.setContainer((IContainer)resource);
		}
		// Prefills the workspace name; title may be null.
		dlg.setSQLWorkspaceName(title);
		if (dlg.open() == Window.OK) {

			// Container and name are read back from the dialog and may differ from the preset
			// values.
			IContainer container = dlg.getContainer();
			String name = dlg.getSQLWorkspaceName();

			try {
				// On failure the view is not touched and the exception is only printed.
				sqlWkspFldr = SQLBrowserHelper.createSQLWorkspace(container, name);

		    	// If showView fails, the folder already exists and stays in sqlWkspFldr; only the
		    	// refresh is skipped.
		    	IViewPart viewPart =
		    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("Angelus.SQLBrowserView");

		    	if (viewPart instanceof SQLBrowserView) {

		    		((SQLBrowserView)viewPart).refresh(sqlWkspFldr);
		    	}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns selected container.
	 * @return selected container / otherwise <code>null</code>
	 */
	public IResource getResource() {
		return resource;
	}

	/**
	 * Sets container.
	 * @param resource selected container
	 */
	public void setResource(IResource resource) {
		this.resource = resource;
	}

	/**
	 * Returns workspace folder.
	 * @return workspace folder / <code>null</code> otherwise
	 */
	public IFolder getSQLWorkspaceFolder() {
		return sqlWkspFldr;
	}

	/**
	 * Returns default title of SQL workspace.
	 * @return default title / <code>null</code> otherwise
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets default title for the SQL workspace.
	 * @param title default title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
