/*
 * Refreshes the whole Eclipse workspace from the file system. It works both as a menu action
 * through run and as the command handler for the refresh command, and both paths go through
 * internalExecute.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;

public class RefreshAction extends Action implements IHandler {

	public RefreshAction(){
		setText(NLS_Constants.LABEL_REFRESH);
		// Binds the action to this command id, so key bindings for the command reach it.
		setActionDefinitionId("SQLBrowserView.RefreshCommand");
		setDisabledImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/major/Refresh_16.png"));
		setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/major/Refresh_16.png"));
	}

	public void run(){
		internalExecute(null);
	}

	/**
	 * Listener registration is ignored, so no handler state change is ever reported.
	 */
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		return internalExecute(event);
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	/**
	 * The event is unused. DEPTH_INFINITE walks every project, folder and file under the root, and
	 * the null monitor means no progress is shown. A CoreException is only printed, and null is
	 * always the handler result.
	 */
	private Object internalExecute(ExecutionEvent event){
		try{
			IWorkspaceRoot wkspRoot = ResourcesPlugin.getWorkspace().getRoot();
			wkspRoot.refreshLocal(IResource.DEPTH_INFINITE, null);
		}catch (CoreException e){
			e.printStackTrace();
		}
		return null;
	}
}
