package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions.clipboard;

import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.dnd.old.SQLNoteTransfer;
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
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Copies the selected workspace resources to the clipboard in up to three forms: the resources
 * themselves, their file-system paths and their names as text. It then refreshes the paste action,
 * whose enablement depends on what is on the clipboard.
 */
public class CopyAction extends SelectionListenerAction implements IHandler {

    /**
     * Holds the system clipboard.
     */
    private Clipboard clipboard;

    private PasteAction pasteAction;

    /**
     * Creates a new copy action.
     *
     * @param clipboard
     *            the clip board
     */
    public CopyAction(Clipboard clipboard,PasteAction pasteAction) {
        super(Messages2.copyActionText);
        this.setActionDefinitionId("SQLBrowserView.CopyCommand");

        // Get the default shared images from the Workbench and set the images to the action
        ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
        setDisabledImageDescriptor(images
                .getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
        setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        this.clipboard = clipboard;

        this.pasteAction = pasteAction;
    }

    /* (non-Javadoc)
     * Method declared on IAction.
     */
    public void run() {
        // copySelection ignores its event, so a menu run and a command execution behave the same.
        this.copySelection(null);
    }

    /* (non-Javadoc)
     * Method declared on IHandler.
     */
    public void addHandlerListener(IHandlerListener handlerListener) {
        // super class does not support this.
    }

    /* (non-Javadoc)
     * Method declared on IHandler.
     */
    public void dispose() {
        // Do nothing
    }

    /* (non-Javadoc)
     * Method declared on IHandler.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        return this.copySelection(event);
    }

    /* (non-Javadoc)
     * Method declared on IHandler.
     */
    public void removeHandlerListener(IHandlerListener handlerListener) {
        // Super class does not support this
    }

    /**
     * Copy the selection to the clipboard.
     *
     * @param event
     *      the event
     * @return the result
     */
    private Object copySelection(ExecutionEvent event) {

        List resources = this.getSelectedResources();
        IResource[] resourceData = (IResource[]) resources
                .toArray(new IResource[resources.size()]);
        // Despite its name, errors counts the resources that have a file-system location. Their
        // paths are packed at the front of fileData in selection order.
        int errors = 0;
        String[] fileData = new String[resourceData.length];
        StringBuffer namesBuffer = new StringBuffer();
        for (int i = 0; i < resourceData.length; i++) {
            IPath location = resourceData[i].getLocation();

            // A resource without a local location still goes into the resource and text forms,
            // just not into the path list.
            boolean valid = location != null;
            if (valid) {
                fileData[errors++] = location.toOSString();
            }

            // Names are joined by newlines, so two files give "a.sql\nb.sql".
            if (i > 0) {
                namesBuffer.append("\n");//$NON-NLS-1$
            }
            namesBuffer.append(resourceData[i].getName());

        }

        // Shrink fileData to its filled prefix. For example, three resources with one lacking a
        // location leave an array of length 2.
        if (errors < resourceData.length) {
            String[] tempFiles = fileData;
            fileData = new String[errors];
            for (int i = 0; i < errors; i++) {
                fileData[i] = tempFiles[i];
            }
        }

        // set the clipboard contents
        this.placeOnClipboard(resourceData, fileData, namesBuffer.toString());

        // update the enablement of the paste action
        if (pasteAction != null
                && pasteAction.getStructuredSelection() != null) {
            pasteAction.selectionChanged(pasteAction
                    .getStructuredSelection());
        }

        return null;
    }

    /**
     * Set the contents of the clipboard to the given selection.
     */
    private void placeOnClipboard(IResource[] resourceData,
            String[] fileData,
            String namesData) {
        try {
            // set the clipboard contents
            if (fileData.length > 0) {
                clipboard.setContents(new Object[] { resourceData, fileData,
                        namesData }, new Transfer[] {
                        SQLNoteTransfer.getInstance(), FileTransfer.getInstance(),
                        TextTransfer.getInstance() });
            } else {
                clipboard.setContents(new Object[] { resourceData,
                        namesData }, new Transfer[] {
                        SQLNoteTransfer.getInstance(),
                        TextTransfer.getInstance() });
            }
        } catch (SWTError e) {
            // Only the case where the clipboard cannot be set is swallowed. Any other SWT error
            // propagates.
            if (e.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
                throw e;
            }
            // silently fail if the clipboard could not be set
        }
    }

    /**
     * The <code>CopyAction</code> implementation of this
     * <code>SelectionListenerAction</code> method enables this action if only
     * resources are selected and their parent are the same.
     */
    @Override
    protected boolean updateSelection(IStructuredSelection selection) {

        if (!super.updateSelection(selection)) {
            return false;
        }

        // test if anything is selected
        if (this.getSelectedNonResources().size() > 0) {
            return false;
        }

        List selectedResources = this.getSelectedResources();

        // no resources selected - do not enable
        if (selectedResources.size() == 0) {
            return false;
        }

        // The selection must be all projects or all files and folders. Mixing the two, or matching
        // neither, disables copying.
        boolean projectSelected = this.selectionIsOfType(IResource.PROJECT);
        boolean containersSelected = this
                .selectionIsOfType(IResource.FILE | IResource.FOLDER);
        //cannot select projects and their children
        if (!projectSelected && !containersSelected) {
            return false;
        }
        if (projectSelected && containersSelected) {
            return false;
        }

        // get the parent of the first resource
        IContainer parent = ((IResource) selectedResources.get(0)).getParent();

        // A resource with no parent, such as the workspace root, cannot be copied.
        if (parent == null) {
            return false;
        }
        Iterator enum_ = selectedResources.iterator();
        while (enum_.hasNext()) {
            IResource resource = (IResource) enum_.next();
            // Every resource must share the first one's parent and must have a location URI.
            if (!resource.getParent().equals(parent)) {
                return false;
            }
            //can only cut/copy file systems resources
            if (resource.getLocationURI() == null) {
                return false;
            }
        }

        return true;
    }

}
