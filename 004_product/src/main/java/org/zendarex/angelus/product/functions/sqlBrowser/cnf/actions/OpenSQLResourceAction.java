/*
 * Opens the resource given through setResource in the SQL workspace tab of the connection view. An
 * SQL workspace opens as a workspace. An SQL note opens inside its parent when that parent is a
 * workspace, and otherwise in the non-workspace tab. If no connection view or live tab is found it
 * returns silently, and any exception is shown in an error dialog.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLWorkspaceFileOpener;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * SQL Workspace 또는 SQL Note를 Connection View의 SQL Workspace 탭에서 연다.
 * 
 */
public class OpenSQLResourceAction extends Action {
	private IResource resource;
	
	public OpenSQLResourceAction() {
		setText(Messages.openSQLResourceLabel);
	}

	public void run() {
		try {
			ConnectionView connectionView = SQLWorkspaceFileOpener.getConnectionView();

			// No connection view means there is nowhere to open the resource, so the action
			// quietly does nothing.
			if(connectionView == null) {
				return;
			}
			
			SQLWorkspace workspaceTab = SQLWorkspaceFileOpener.getSQLWorkspaceView(connectionView);
			
			// A disposed tab widget can no longer be used, so the action stops here.
			if(workspaceTab==null || workspaceTab.isDisposed()) {
				return;
			}

			// A resource that is neither a workspace nor a note falls through both branches and
			// nothing is opened.
			if(SQLBrowserHelper.isSQLWorkspace(resource)) {
				workspaceTab.openWorkspaceResource(new IContainer[] {(IContainer)resource});
			} else if(SQLBrowserHelper.isSQLNote(resource)) {
				IResource rs = resource.getParent();

				// The non-workspace tab is opened before the note, and the container is set to
				// null so the note opens in that tab.
				if(!SQLBrowserHelper.isSQLWorkspace(rs)) {
					workspaceTab.openNonWorkspaceTab();
					rs = null;
				} 
				workspaceTab.openSQLNote((IContainer)rs, (IFile)resource);
			}

		} catch (Exception e) {
			// The exception is printed and also handed to the error dialog, so the user sees the
			// failure.
			e.printStackTrace();
			MessageDialog.openError(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Open Error",
				"SQL Workspace or SQL Note open error.", e);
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
	
}
