/*
 * Context-menu action that opens the resource given through setResource in the SQL workspace view.
 * run finds the connection view and then its SQL workspace, and does nothing if either is missing
 * or the workspace is disposed. A SQL workspace folder opens as a whole. A SQL note opens inside
 * its parent workspace, or in the separate non-workspace tab when the parent is not a workspace.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserUIHelper;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 *
 * 打开动作
 *
 */
public class OpenAction extends Action {

	/**
	 * Set by the caller before run. A resource that is neither a SQL workspace nor a SQL note
	 * opens nothing.
	 */
	private IResource resource;

	/**
	 * 缺省构造子<br>
	 *
	 */
	public OpenAction() {
		setText(NLS_Constants.LABEL_OPEN);
	}


	public void run(){
		try{
			ConnectionView connView = SQLBrowserUIHelper.getConnectionView();
			if(connView != null){
				SQLWorkspace sqlWksp = SQLBrowserUIHelper.getSQLWorkspace(connView);
				if(sqlWksp != null && !sqlWksp.isDisposed()){
					if(SQLBrowserHelper.isSQLWorkspace(resource)){
						sqlWksp.openWorkspaceResource(new IContainer[]{(IContainer)resource});
					}
					else if(SQLBrowserHelper.isSQLNote(resource)){
						IContainer container = resource.getParent();
						// A note outside any SQL workspace first switches the view to the
						// non-workspace tab, then opens there with a null container.
						if(!SQLBrowserHelper.isSQLWorkspace(container)){
							sqlWksp.openNonWorkspaceTab();
							container = null;
						}
						sqlWksp.openSQLNote(container, (IFile)resource);
					}
				}
			}
		}catch (Exception e){
			// Any failure, including a failed cast or lookup, is printed and shown in an error
			// dialog on the active window's shell.
			e.printStackTrace();
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageDialog.openError(shell, "Open Error", "SQL Workspace or SQL Note open error.", e);
		}
	}

	public IResource getResource() {
		return resource;
	}

	public void setResource(IResource resource) {
		this.resource = resource;
	}

}
