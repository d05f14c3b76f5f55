/*
 * Lets the user pick a parent container and a name in a NewSQLFileDialog, creates an SQL workspace
 * folder there through SQLBrowserHelper, then shows the SQL Browser view and refreshes it on the
 * new folder. Callers set resource and folderName before run: resource preselects the dialog's
 * container, and folderName is passed as the dialog's detail text. After a successful run,
 * getCreatedFolder returns the folder that was created.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserView;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.dialogs.NewSQLFileDialog;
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
 * SQL Workspace 폴더를 생성하고 SQL Browser View를 갱신한다.
 * 
 */
public class CreateSQLWorkspaceAction extends Action {
	private IResource resource;
	private String folderName;
	/**
	 * Stays null until a creation succeeds and keeps the last created folder across later
	 * cancelled or failed runs.
	 */
	private IFolder createdFolder = null;
	
	public CreateSQLWorkspaceAction() {
		setText(Messages.createSQLWorkspaceLabel);
		
		setDisabledImageDescriptor(ImageFactory
			      .getInstance()
			      .getImageDescriptor(
			        "icons/angelus/SQLWorkspace/Workspace.png")); //$NON-NLS-1$
		
		setImageDescriptor(ImageFactory
				.getInstance()
				.getImageDescriptor(
						"icons/angelus/SQLWorkspace/Workspace.png")); //$NON-NLS-1$

	}

	public void run() {
		Shell s = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		NewSQLFileDialog nsd = new NewSQLFileDialog(s);

		// A file or null resource gives no preselection, so the dialog keeps its own default
		// container.
		if (resource instanceof IContainer) {
			nsd.setSelectedContainer((IContainer)resource);
		}
		// Passed even when null, since the setter may never have been called.
		nsd.setDetailText(folderName);

		// On cancel nothing is created and createdFolder is left unchanged.
		if (nsd.open() == Window.OK) {
			IContainer fc = nsd.getSelectedContainer();
			String name = nsd.getEnteredName();
			try {
				createdFolder = SQLBrowserHelper.createSQLWorkspace(fc, name);
				// showView opens or activates the view with this id so the new folder is visible
				// to the user.
				IViewPart v = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().showView("Angelus.SQLBrowserView");
				
				// The refresh runs only when the returned part really is an SQLBrowserView.
				if(v instanceof SQLBrowserView) {
					((SQLBrowserView)v).refresh(createdFolder);
				}
				
			} catch (Exception e) {
				// Errors from creation or from opening the view are only printed; if creation
				// throws, createdFolder keeps its previous value.
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the Resource
	 */
	public IResource getResource() {
		return resource;
	}
	
	/**
	 * @param resource the Resource to set
	 */
	public void setResource(IResource resource) {
		this.resource = resource;
	}
	
	public IFolder getCreatedFolder() {
		return createdFolder;
	}

	/**
	 * @return the FolderName
	 */
	public String getFolderName() {
		return folderName;
	}
	
	/**
	 * @param folderName the FolderName to set
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
		
}
