package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlBrowser.transfer.SQLNoteTransfer;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Copies the selected files or folders to the clipboard. It works both as a selection-driven
 * action and as a command handler.
 */
public class CopyAction extends SelectionListenerAction implements IHandler {
	
	/** The clipboard. */
    private Clipboard clipboard;
    
    private PasteAction selectionProvider;
    
	public CopyAction(Clipboard clipboard, PasteAction selectionProvider) {
		super(Messages2.cO);
		
		setActionDefinitionId("SQLBrowserView.CopyCommand"); //$NON-NLS-1$
		
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		setDisabledImageDescriptor(sharedImages
				.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
		setImageDescriptor(sharedImages
				.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		
		this.clipboard = clipboard;
		this.selectionProvider = selectionProvider;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.actions.SelectionListenerAction#run()
	 */
	public void run(){
		// A null event marks a call from the action rather than from a command.
		copySelection(null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core
	 * .commands.IHandlerListener)
	 */
	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.commands.IHandler#dispose()
	 */
	public void dispose() {

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		copySelection(event);
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core
	 * .commands.IHandlerListener)
	 */
	public void removeHandlerListener(IHandlerListener handlerListener) {

	}

	/**
	 * Enables this action only for files and folders that share one parent
	 * and have a valid location.
	 * 
	 */
	protected boolean updateSelection(IStructuredSelection sel) {
		if (!super.updateSelection(sel))
			return false;		

		if (getSelectedNonResources().size() > 0)
			return false;

		List resources= getSelectedResources();
		if (resources.size() == 0) {
			return false;
		}

		boolean onlyProjects= selectionIsOfType(IResource.PROJECT);
		// A bitmask of the allowed types; any other selected type makes this false.
		boolean onlyResources= selectionIsOfType(IResource.FILE | IResource.FOLDER);		
		// Mixed selections, such as a project together with a file, are rejected.
		if (!onlyProjects && !onlyResources) {
			return false;
		}

		// Projects are never copyable here, even when they are selected alone.
		if (onlyProjects) {
			return false;
		} else {
			// can only copy to the same place
			IContainer firstParent= ((IResource)resources.get(0)).getParent();
			if (firstParent == null)
				return false;
			// Every resource must share the first resource's parent and must have a local
			// file-system location.
			for (int i= 0; i < resources.size(); i++) {
				IResource r= (IResource)resources.get(i);
				// can only copy resources with the same parent
				if (!r.getParent().equals(firstParent))
					return false;
				// can only copy with a valid path
				if (r.getLocation() == null) {
					return false;	
				}
			}
		}

		return true;
	}
	/**
	 * Copies the selected resources to the clipboard and notifies the
	 * selection provider.
	 * 
	 * @param ourEvent
	 *            The key event that triggered us (if we were called in response
	 *            to Ctrl-C key), or <code>null</code> if not applicable
	 */
	private void copySelection(final ExecutionEvent ourEvent) {
		List selectedResources = getSelectedResources();
		final IResource [] resources = (IResource[]) selectedResources
				.toArray(new IResource[selectedResources.size()]);

		
		int locationCount = 0;
		int length = resources.length;
		// The array is sized for every resource, but entries without a location are skipped, so
		// trailing slots can stay empty until they are trimmed below.
		String[] fileNames = new String[length];
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < length; i++) {
			IPath location = resources[i].getLocation();
			if (location != null) {
				fileNames[locationCount++] = location.toOSString();
			}
			// Names are joined with newlines, so "a.sql" and "b.sql" become "a.sql", a newline,
			// then "b.sql".
			if (i > 0) {
				buf.append("\n"); //$NON-NLS-1$
			}
			buf.append(resources[i].getName());
		}
		
		// was one or more of the locations null?
		if (locationCount < length) {
			// Trims the array to the filled prefix; for example, 3 resources with 2 locations give
			// a 2-element array.
			String[] tempFileNames = fileNames;
			fileNames = new String[locationCount];
			for (int i = 0; i < locationCount; i++) {
				fileNames[i] = tempFileNames[i];
			}
		}

		String fileNamesList = buf.toString();
		copyToClipboard(resources, fileNames, fileNamesList);
		// The paste action is given its own current selection again after the clipboard changes.
		// This step is skipped when it has no selection.
		if(selectionProvider != null && 
				selectionProvider.getStructuredSelection() != null){
			
			selectionProvider.selectionChanged(selectionProvider.getStructuredSelection());
		}
		
	}
	
	/**
	 * Copies the given resources to the clipboard widget.
	 *
	 * @param resources
	 *            The resources to be copied
	 * @param fileNames
	 *            The file locations of the resources to be copied
	 * @param namesList
	 *            The name list string of the resources to be copied
	 */
	private void copyToClipboard(IResource[] resources, String[] fileNames, String namesList) {
		// The resource array is placed under a single SQLNoteTransfer entry.
		try {
			clipboard.setContents(new Object[] { resources }, new Transfer[] {
					SQLNoteTransfer.getInstance() });
		} catch (SWTError e) {
			// a widget could not be set on clipboard, ignore
			if (e.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
				throw e;
			}
		}
	}
	/**
	 * @see org.eclipse.core.commands.IHandler#isEnabled()
	 */
	public boolean isEnabled() {
		// Always enabled as a handler; as an action, enablement comes from updateSelection
		// instead.
		return true;
	}
}
