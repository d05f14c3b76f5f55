/*
 * Renames the resource given through setSelectResource, either as a menu action or as the handler
 * for the rename command. internalExecute fills a RenameDialog with the resource's container and
 * current name. Once the user confirms a non-empty name, it calls the helper's rename for
 * projects, SQL workspaces, SQL notes, plain folders or plain files, tested in that order. The
 * resource the helper returns replaces the selection, so a later run acts on the renamed resource.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.dialog.RenameDialog;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 *
 *更名动作
 *
 */

public class RenameAction extends Action implements IHandler{

	private IResource selectResource;

	/**
	 * 缺省构造子<br>
	 *
	 */
	public RenameAction() {
		setText(NLS_Constants.LABEL_RENAME);
		setActionDefinitionId("SQLBrowserView.RenameCommand");
	}

	/**
	 * Always enabled, even with no resource set. In that case internalExecute does nothing and
	 * returns null.
	 */
	public boolean isEnabled(){
		return true;
	}

	public void run(){
		internalExecute(null);
	}

	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		return internalExecute(event);
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	private Object internalExecute(ExecutionEvent event){
		if(selectResource != null){
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			RenameDialog dlg = new RenameDialog(shell);

			String name;
			if(SQLBrowserHelper.isSQLNote(selectResource)){
				// Notes are shown without their extension. For "query.sqlx" the index is 5, so the
				// dialog gets "query".
				dlg.setContainer(selectResource.getParent());
				name = selectResource.getName();
				int index = name.indexOf(".sqlx");
				name = name.substring(0, index);
				dlg.setNewName(name);
			}else if((selectResource instanceof IFile)||(selectResource instanceof IFolder)){
				dlg.setContainer(selectResource.getParent());
				dlg.setNewName(selectResource.getName());
			}else if(selectResource instanceof IProject){
				// A project is passed as its own container rather than as its parent.
				dlg.setContainer((IContainer)selectResource);
				dlg.setNewName(selectResource.getName());
			}

			if(dlg.open() == Window.OK){
				String newName = dlg.getNewName();
				if(newName != null && newName.length() > 0){
					try {
						// Order matters: the SQL workspace and SQL note tests come before the
						// plain IFolder and IFile tests, which would also match those resources.
						if(SQLBrowserHelper.isProject(selectResource)){
							selectResource = SQLBrowserHelper.renameProject((IProject)selectResource, newName);
						}
						else if(SQLBrowserHelper.isSQLWorkspace(selectResource)){
							selectResource = SQLBrowserHelper.renameSQLWorkspace((IFolder)selectResource, newName);
						}
						else if(SQLBrowserHelper.isSQLNote(selectResource)){
							selectResource = SQLBrowserHelper.renameSQLNote((IFile)selectResource, newName);
						}
						else if((selectResource instanceof IFolder)){
							selectResource = SQLBrowserHelper.renameFolder((IFolder)selectResource, newName);
						}
						else if((selectResource instanceof IFile)){
							selectResource = SQLBrowserHelper.renameFile((IFile)selectResource, newName);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	public void setSelectResource(IResource selectResource) {
		this.selectResource = selectResource;
	}

}
