package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.dialog.DeleteDialog;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Delete Action.
 * 
 */
public class DeleteAction extends SelectionListenerAction implements IHandler {

	/**
	 * Constructor.
	 */
	public DeleteAction() {

		super(NLS_Constants.LABEL_DELETE);
		// Ties the action to the delete command id so key bindings for that command apply to it.
		setActionDefinitionId("SQLBrowserView.DeleteCommand");
		
		ISharedImages images = PlatformUI.getWorkbench()
				.getSharedImages();
		setDisabledImageDescriptor(images
				.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
		setImageDescriptor(images
				.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// Menu and toolbar calls have no command event; both paths share internalExecute.
		internalExecute(null);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#dispose()
	 */
	@Override
	public void dispose() {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return internalExecute(event);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {

	}

	/**
	 * Executes delete action.
	 * @param event event
	 * @return result (always null)
	 */
	private Object internalExecute(ExecutionEvent event) {

		List<? extends IResource> selectedResources = getSelectedResources();

		if (selectedResources.size() > 0) {
			// Copied to an array before the dialog opens, so the deleted set is the one the dialog
			// showed.
			IResource[] resources = selectedResources.toArray(new IResource[selectedResources.size()]);

			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			DeleteDialog dlg = new DeleteDialog(shell);
			dlg.setSelectedResources(resources);

    		// delete confirmed?
    		if (dlg.open() == Window.OK) {
    			for (int i=0; i<resources.length; ++i) {
	    			// Existence is checked again per entry: deleting a project or folder first
	    			// removes any selected children, which are then skipped.
	    			if (resources[i] != null && resources[i].exists()) {
	    				try {
	    					// force true deletes even resources out of sync with the file system.
	    					// A failure is printed and the loop goes on with the next resource.
	    					resources[i].delete(true, null);
	    				}
	    				catch(CoreException e) {
	    					e.printStackTrace();
	    				}
	    			}
    			}
    		}
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {

		// The action is enabled only when the base class accepts the selection and canDelete
		// holds.
		if (!super.updateSelection(selection)) {
			return false;
		}
		
		if (!canDelete(getSelectedResources())) {
			return false;
		}

		return true;
	}

	/**
	 * Returns TRUE if the selected resources can be deleted.
	 * @param resources resources
	 * @return TRUE, if selected resources can be deleted / otherwise FALSE
	 */
	private boolean canDelete(List<? extends IResource> resources) {

		// Projects mixed with non-projects disable delete. An empty selection also fails here,
		// since both checks return false for it.
		if (!containsOnlyProjects(resources) && !containsOnlyNonProjects(resources)) {
			return false;
		}
		if (resources.isEmpty()) {
			return false;
		}
		for (int i = 0; i < resources.size(); i++) {
			IResource resource = resources.get(i);
			// One phantom resource disables the whole selection.
			if (resource.isPhantom()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns TRUE if given resources only contain projects.
	 * @param resources resources
	 * @return TRUE, if all given resources are projects
	 */
	private boolean containsOnlyProjects(List<? extends IResource> resources) {

		// True only when every selected resource is a project.
		int types = getSelectedResourceTypes(resources);
		if (types == IResource.PROJECT) {
			return true;
		}
		return false;
	}

	/**
	 * Returns TRUE if given resources only contain NON-projects.
	 * @param resources resources
	 * @return TRUE, if all given resources are NON-projects / FALSE otherwise
	 */
	private boolean containsOnlyNonProjects(List<? extends IResource> resources) {

		int types = getSelectedResourceTypes(resources);
		// An empty list has no type bits and does not count as only non-projects.
		if (types == 0) {
			return false;
		}
		if ((types & IResource.PROJECT) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Return IResource Type.
	 * @param resources resources
	 * @return IResource Type
	 */
	private int getSelectedResourceTypes(List<? extends IResource> resources) {

		int types = 0;
		for (int i = 0; i < resources.size(); ++i) {
			// Collects IResource type bits: a file (1) and a folder (2) give 3; a project (4) with
			// a folder gives 6, which neither check accepts.
			types |= resources.get(i).getType();
		}
		return types;
	}

}
