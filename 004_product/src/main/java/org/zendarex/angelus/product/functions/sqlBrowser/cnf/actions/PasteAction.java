package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import java.util.List;

import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.functions.sqlBrowser.transfer.ResourcePasteOperation;
import org.zendarex.angelus.product.functions.sqlBrowser.transfer.SQLNoteTransfer;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CopyProjectOperation;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * 1. Clipboard로 부터 IResouce[]를 가져온다. 
 * 1.1. IResource[]  0 번째가 IProject이면 ProjectPast로 처리한다.
 * 1.2. 그렇지 않으면 ResourcePast로 처리한다.
 * 2. Null 이면 File, Directory를 지원하기 위해 File List를 가져온다. 
 * 
 * 
 */
public class PasteAction extends SelectionListenerAction implements IHandler{
	/**
	 * The clipboard is supplied by the caller. dispose here does nothing, so disposing the
	 * clipboard stays with the caller.
	 */
	private Clipboard clipboard;
	
	public PasteAction(Clipboard clipboard) {
		super(Messages.pasteLabel);
		setText(Messages.pasteLabel);
		
		// Links the action to this command id, and execute lets the same object act as its
		// handler.
		setActionDefinitionId("SQLBrowserView.PasteCommand");
		
		ISharedImages workbenchSharedImages = PlatformUI.getWorkbench().getSharedImages();
        setDisabledImageDescriptor(workbenchSharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
        setImageDescriptor(workbenchSharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		
		this.clipboard = clipboard;
	}
	
	public void run() {
		paste(null);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	public void addHandlerListener(IHandlerListener handlerListener) {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#dispose()
	 */
	public void dispose() {
	}
	
	/* (non-Javadoc)
	 * IHandler
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		paste(event);
		return null;
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	public void removeHandlerListener(IHandlerListener handlerListener) {
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		if (!super.updateSelection(selection))
			return false;
		
			// A one-element array lets the anonymous Runnable hand its result back, since a local
			// variable cannot be assigned from inside it.
			final IResource[][] holder = new IResource[1][];
			
			// UI 스레드에서 클립보드 내용을 읽는다.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					SQLNoteTransfer noteTransfer = SQLNoteTransfer.getInstance();
					// syncExec runs this on the UI thread and blocks until it finishes, so
					// holder[0] is set before it is read below.
					holder[0] = (IResource[]) clipboard.getContents(noteTransfer);
				}
			});
			
			// Retrieve clipboard contents.
			IResource[] temp = holder[0];
			
			// If clipboard contains project(s) return false. Handles project pasting.
			if(temp != null && temp.length>0 && (temp[0].getType() == IResource.PROJECT)) {
				// Only the first element is checked. A project at any later index does not disable
				// paste here.
				return false;
			}
			
		// 5. Selection에 자원이 아닌 객체가 포함되면 false 반환
		if (getSelectedNonResources().size() > 0)
			return false;
		
		// 6. Selection에서 타겟 자원을 찾는다. null이면 false 반환
		IResource resource = getTargetResource();
		if (resource == null)
			return false;
		
		List resources = getSelectedResources();
		
		// 7. 선택 자원이 여러 개인 경우 
		if (resources.size() > 1) {
			// With several resources selected, every one must be a file whose parent is the
			// target, so all must sit in one folder.
			for (int i = 0; i < resources.size(); i++) {
				IResource currentResource = (IResource) resources.get(i);
				
				// 9. 파일만 허용한다.
				if(currentResource.getType() != IResource.FILE) {
					return false;
				}
				// If the parent is not the target, then do not allow copying.
				else if (!resource.equals(currentResource.getParent())) {
					return false;
				}
			}
		}

		// Only SQL Note clipboard data enables paste here. A plain file list from FileTransfer
		// leaves this false, although paste() can handle it.
		if(temp != null) {
			if (resource.getType() == IResource.FOLDER) {
				for (int i = 0; i < temp.length; i++) {
					// Refuses to paste a folder into itself.
					if (resource.equals(temp[i])) {
						return false;
					}
				}
				
				return true;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the current selection's target resource.
	 *
	 * 10. 폴더, 프로젝트 일 때 해당 자원 반환, 파일 일 때 부모 반환, 닫힌 프로젝트이면 null 반환
	 */
	private IResource getTargetResource() {
		// Only the first selected resource decides the result. A file maps to its parent, a closed
		// project to null, and an empty selection to null.
		IResource result = null;
		List resources = getSelectedResources();
		
		for (int i = 0; i < resources.size(); i++) {
			result = (IResource) resources.get(i);
			
			if (result instanceof IProject && !((IProject)result).isOpen()) {
				return null;
			} else if (result.getType() == IResource.FILE) {
				result = result.getParent();
			}
			
			if(result != null) {
				return result;
			}
		}
		
		return result;
	}	
	
	private void paste(ExecutionEvent event) {
		// 1. Clipboard로 부터 IResouce[]를 가져온다. 
		SQLNoteTransfer noteTransfer = SQLNoteTransfer.getInstance();
		IResource[] fileData = (IResource[]) clipboard.getContents(noteTransfer);
		Shell s = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		// The first element decides the mode. If it is a project, every element is copied as a
		// project and no target container is used.
		if(fileData != null && fileData.length > 0) {
			// 1.1. IResource[]  0 번째가 IProject이면 ProjectPast로 처리한다.
			if(fileData[0].getType() == IResource.PROJECT) {
				// paste projects
				for(int i=0; i<fileData.length; i++) {
					new CopyProjectOperation(s).copyProject((IProject)fileData[i]);
				}
				
				return;
			}
			
			// 1.2. 그렇지 않으면 ResourcePast로 처리한다.
			if (getSelectedResources().isEmpty())
				return;
			IContainer target = getTargetContainer();
		
			ResourcePasteOperation op = new ResourcePasteOperation(s);
			op.pasteResources(fileData, target);
			
		} else {
			// 2-1. Null 이면 File, Directory를 지원하기 위해 File List를 가져온다.
			FileTransfer fileTransfer = FileTransfer.getInstance();
			// Falls back to plain file system paths, so files and directories from outside the
			// workspace can be pasted.
			String[] fileNames = (String[]) clipboard.getContents(fileTransfer);

			if (fileNames != null && !getSelectedResources().isEmpty()) {
				IContainer target = getTargetContainer();
				ResourcePasteOperation op = new ResourcePasteOperation(s);
				op.pasteFiles(fileNames, target);
			}
		}			
	}

	// 10. 파일이면 상위 폴더 or 폴더
	private IContainer getTargetContainer() {
		// Precondition: at least one resource is selected. The first one decides the target, and a
		// file maps to its parent.
		List resources =  getSelectedResources();
		
		if(resources.get(0) instanceof IFile) {
			return ((IFile)resources.get(0)).getParent();
		} else {
			return (IContainer)resources.get(0);
		}
	}
	
	/**
	 * Overrides the enablement computed from updateSelection, so the action always reports itself
	 * enabled.
	 */
	public boolean isEnabled() {
		return true;
	}
}
