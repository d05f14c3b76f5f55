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
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.actions.CopyProjectOperation;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Pastes clipboard content into the selected container. Workspace resources are preferred, and
 * file-system paths are the fallback.
 */
public class PasteAction extends SelectionListenerAction implements IHandler {

    /**
     * Holds the system clipboard.
     */
    private Clipboard clipboard;

    /**
     * Creates a new paste action.
     *
     * @param clipboard
     *            the clipboard
     */
    public PasteAction(Clipboard clipboard) {
        super(Messages2.pasteActionText);
        this.setText(Messages2.pasteActionText);
        this.setActionDefinitionId("SQLBrowserView.PasteCommand");

        // Get the default shared images from the Workbench and set the
        // images to the action
        ISharedImages images = PlatformUI.getWorkbench()
                .getSharedImages();
        setDisabledImageDescriptor(images
                .getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
        setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
        this.clipboard = clipboard;
    }

    /* (non-Javadoc)
     * Method declared on IAction.
     */
    public void run() {
        // pasteSelection ignores its event, so a null event is enough here.
        pasteSelection((ExecutionEvent) null);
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
        return pasteSelection(event);
    }

    /* (non-Javadoc)
     * Method declared on IHandler.
     */
    public void removeHandlerListener(IHandlerListener handlerListener) {
        // Super class does not support this
    }

    private Object pasteSelection(ExecutionEvent event) {

        System.out.println("call PasteAction");

        // This is the transfer CopyAction lists first, so a copy from this view is read back as
        // resources.
        SQLNoteTransfer resourceTransfer = SQLNoteTransfer.getInstance();
        IResource[] resourceData = (IResource[]) clipboard
                .getContents(resourceTransfer);

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();

        // try resource transfer
        if (resourceData != null && resourceData.length > 0) {
            // The first element's type decides the branch for all of them. The project branch
            // casts every element to IProject, so the clipboard must not mix projects with other
            // resources; CopyAction's enablement keeps them apart.
            if (resourceData[0].getType() == IResource.PROJECT) {
                // copying projects
                for (int i = 0; i < resourceData.length; i++) {
                    IProject project = (IProject) resourceData[i];
                    CopyProjectOperation operation = new CopyProjectOperation(
                            shell);
                    operation.copyProject(project);
                }
            } else {
                // copying resources
                IContainer container = getTargetContainer();
                CopyFilesAndFoldersOperation operation = new CopyFilesAndFoldersOperation(
                        shell);
                operation.copyResources(resourceData, container);
            }

            // File paths are only tried when no resource data was found.
            return null;
        }

        // Try File transfer
        FileTransfer fileTransfer = FileTransfer.getInstance();
        String[] fileData = (String[]) clipboard.getContents(fileTransfer);
        // If neither form is on the clipboard, nothing is pasted.
        if (fileData != null) {
            IContainer container = getTargetContainer();
            CopyFilesAndFoldersOperation operation = new CopyFilesAndFoldersOperation(
                    shell);
            operation.copyFiles(fileData, container);
        }

        return null;
    }

    /**
     * The <code>PasteAction</code> implementation of this
     * <code>SelectionListenerAction</code> method enables this action if 
     * 
     * a) the clipboard contains only open projects, or
     * 
     * b) a target resource is selected and the clipboard contains resource
     * or file data that may be pasted into it.
     */
    @Override
    protected boolean updateSelection(IStructuredSelection s) {
        if (!super.updateSelection(s))
            return false;

        // get resources and projects on clipboard from the UI thread
        final IResource[][] internalSourceClip = new IResource[1][];
        // The clipboard is read on the UI thread. The one-element array carries the result out of
        // the anonymous Runnable, which can only capture final locals.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                ResourceTransfer resourceTransfer = ResourceTransfer
                        .getInstance();
                internalSourceClip[0] = (IResource[]) clipboard
                        .getContents(resourceTransfer);
            }
        });
        IResource[] internalSourceResources = internalSourceClip[0];

        // A clipboard holding projects enables paste regardless of the selection, but only if
        // every entry is an open project. A single closed project or non-project entry disables
        // it.
        if (internalSourceResources != null
                && internalSourceResources.length > 0
                && internalSourceResources[0].getType() == IResource.PROJECT) {
            for (int i = 0; i < internalSourceResources.length; i++) {
                if (internalSourceResources[i].getType() != IResource.PROJECT
                        || !((IProject) internalSourceResources[i])
                                .isOpen()) {
                    return false;
                }
            }
            // all clipboard resources are open projects
            return true;
        }

        // test if anything is selected
        if (this.getSelectedNonResources().size() > 0) {
            return false;
        }

        // if one project is selected then it must be open, if multiple
        // resources are selected they're parent must be the same
        IResource targetResource = getTargetResource();
        // This is null when nothing is selected or the first selected element is a closed project.
        if (targetResource == null) {
            return false;
        }

        List list = this.getSelectedResources();
        // With several elements selected, each must be a file directly inside the target, that is,
        // siblings in one folder. A single selection skips this check.
        if (list.size() > 1) {
            Iterator e = list.iterator();
            while (e.hasNext()) { // first level
                IResource r1 = (IResource) e.next();
                if (r1.getType() != IResource.FILE)
                    return false;
                IResource r2 = r1.getParent();
                if (!targetResource.equals(r2))
                    return false;
            }
        }

        // linked resources may only be pasted into a project or a folder
        if (internalSourceResources != null) {
            if (this.containsLinked(internalSourceResources)
                    && targetResource.getType() != IResource.PROJECT
                    && targetResource.getType() != IResource.FOLDER) {

                return false;
            }

            // cannot paste a folder into itself
            if (targetResource.getType() == IResource.FOLDER) {
                for (int idx = 0; idx < internalSourceResources.length; idx++) {
                    if (targetResource.equals(internalSourceResources[idx])) {
                        return false;
                    }
                }
            }
            // When resource data is present, the file-type check below is not reached.
            return true;
        }

        // need to check if the type of data is FileTransfer
        TransferData[] data = clipboard.getAvailableTypes();
        FileTransfer fileTransfer = FileTransfer.getInstance();
        for (int i = 0; i < data.length; i++) {
            if (fileTransfer.isSupportedType(data[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if at least one resource is linked, and false for an empty array.
     */
    private boolean containsLinked(IResource[] resources) {
        for (int i = 0; i < resources.length; i++) {
            if (resources[i].isLinked()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Get the target, which is the receiver's selection.
     */
    private IResource getTargetResource() {

        // The loop returns on its first pass, so the first selected element decides the result
        // unless it is a file with no parent. A file is replaced by its parent.
        Iterator resources = this.getSelectedResources()
                .iterator();
        while (resources.hasNext()) {
            IResource resource = (IResource) resources.next();

            // - if resource is closed project then return null
            if (resource instanceof IProject) {
                IProject project = (IProject) resource;
                if (!project.isOpen()) {
                    return null;
                }
            }

            // get the selected resource - if it's a file then use parent
            if (resource.getType() == IResource.FILE) {
                resource = resource.getParent();
            }

            if (resource != null) {
                return resource;
            }
        }

        return null;
    }

    /**
     * Returns the container that receives the pasted resources.
     */
    private IContainer getTargetContainer() {
        // This expects at least one selected resource, because get(0) throws on an empty list. A
        // first element that is not a file is cast to IContainer.
        List selectedResources = this.getSelectedResources();
        if (selectedResources.get(0) instanceof IFile) {
            return ((IFile) selectedResources.get(0)).getParent();
        }
        return (IContainer) selectedResources.get(0);
    }
}
