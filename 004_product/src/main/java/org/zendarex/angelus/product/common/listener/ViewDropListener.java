/*
 * Routes files dropped onto a view to the component that can open them. When a plugin id is set,
 * drop looks up the view part through WorkbenchManager and takes the named sub-composite of a
 * ConnectionView. It then dispatches by the sub-composite's type: a SQL workspace, SQL iterator or
 * trace analyzer each receive a sorted list of paths. Without a plugin id it only looks up the
 * view on the active workbench page. The drag callbacks force a copy operation with scroll and
 * select feedback, and TextDropListener extends this class to reuse drop for files.
 */
package org.zendarex.angelus.product.common.listener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIterator;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.WorkspaceComposite;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzer;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Drop adapter for dropping files into views.
 */
public class ViewDropListener implements DropTargetListener {

	/**
	 * Set once by the constructor; a non-null pluginId turns on routing to a view, and viewId with
	 * subCompositeId pick the target.
	 */
	private String pluginId = null;
	private String viewId = null;
	
	private String subCompositeId = null;

	/**
	 * @param pluginId
	 * @param viewId
	 * @param subCompositeId
	 */
	public ViewDropListener(final String pluginId,final String viewId,final String subCompositeId) {
		this.pluginId = pluginId;
		this.viewId = viewId;
		this.subCompositeId = subCompositeId;
	}
	
	@Override
	public void drop(final DropTargetEvent event) {

		FileTransfer fileTransfer = FileTransfer.getInstance();

		if (fileTransfer.isSupportedType(event.currentDataType)) {

			// FileTransfer delivers an array of path strings; a null or empty array ends the drop.
			String[] fileNames = (String[]) event.data;

			if (fileNames == null || fileNames.length == 0) {
				return;
			}
			
			if(this.pluginId != null){
			
				/*
				 * Forward drops to appropriate of the few views....
				 */
				IViewPart viewPart = WorkbenchManager.getInstance().getViewPart(this.pluginId,this.viewId);
					
				if (viewPart instanceof ConnectionView){
						
					ConnectionViewSubComposite viewSubComposite  =
						((ConnectionView)viewPart).getSubComposite(this.subCompositeId);
						
					if (viewSubComposite instanceof SQLWorkspace) {
					
						SQLWorkspace workspaceTabComposite = 
								(SQLWorkspace) viewSubComposite;
							
						List<String> workspacesToOpen = new ArrayList<String>();
						List<String> sqlFilesToOpen = new ArrayList<String>();
						List<String> eplFilesToOpen = new ArrayList<String>(); 
			
						for (int i = 0; i < fileNames.length; i++) {
							// Paths are split by case-sensitive suffix: .wksp means a workspace,
							// .epl an explain result, and anything else is treated as SQL.
							if (fileNames[i].endsWith(".wksp")) {
								workspacesToOpen.add(fileNames[i]);
							
							} else if(fileNames[i].endsWith(".epl")) {
								
								eplFilesToOpen.add(fileNames[i]);
							
							} else {
								sqlFilesToOpen.add(fileNames[i]);
							}
						}
						
						if(workspacesToOpen.size() > 0) {
							// Workspaces cannot be mixed with other files: dropping a.wksp
							// together with b.sql shows an error and opens nothing.
							if(workspacesToOpen.size() != fileNames.length) {
								MessageDialog
										.openError(
												workspaceTabComposite.getShell(),
												Messages.ERROR_TITLE_PREFIX,
												Messages.MESSAGE_ONLY_SINGLE_WORKSPACES_ALLOWED);
								return;
							}
			
							workspaceTabComposite.openWorkspaceFile(
									workspacesToOpen.toArray(new String[0]));
			
						} else {
							// Files that are not workspaces open in the currently active workspace
							// tab; the SQL and explain lists are each sorted by full path first.
							WorkspaceComposite sqlWorkspaceModel = workspaceTabComposite
									.getActiveTabItemControl();
							sqlWorkspaceModel.getModel();
			
							if (sqlFilesToOpen != null && sqlFilesToOpen.size() > 0) {
								Collections.sort(sqlFilesToOpen);
								sqlWorkspaceModel.openFile(sqlFilesToOpen);
			
							}
			
							if (eplFilesToOpen != null && eplFilesToOpen.size() > 0) {
								Collections.sort(eplFilesToOpen);
								sqlWorkspaceModel.openExplainResult(eplFilesToOpen);
			
							}
			
						} 
								
					}else if (viewSubComposite instanceof SQLIterator) {
			
						SQLIterator iteratorComposite = (SQLIterator) viewSubComposite;
			
						List<String> sqlFilesToOpen = new ArrayList<String>(); 
			
						// The iterator receives every dropped path, with no suffix filter.
						for (int i = 0; i < fileNames.length; i++) {
							sqlFilesToOpen.add(fileNames[i]);
						}
			
						Collections.sort(sqlFilesToOpen);
						iteratorComposite.openFile(sqlFilesToOpen);
			
					} else if(viewSubComposite instanceof TraceAnalyzer) { 
						
						TraceAnalyzer analyzerComposite = (TraceAnalyzer) viewSubComposite;
			
						List<String> traceFilesToOpen = new ArrayList<String>(); 
						File currentFile = null;
			
						for (int i = 0; i < fileNames.length; i++) {
							currentFile = new File(fileNames[i]);
			
							// Only paths that exist on disk are kept; the list is passed on even
							// when that leaves it empty.
							if (currentFile.exists()) {
								traceFilesToOpen.add(fileNames[i]);
							}
						}
			
						Collections.sort(traceFilesToOpen);
						analyzerComposite.openFile(traceFilesToOpen);
			
					}	
				}
				
			}else{
			
				/*
				 * Forward drops to client area ... not handled so far ...
				 */
				IWorkbenchWindow window = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
	
				if (window != null) {
					IWorkbenchPage page = window.getActivePage();
	
					if (page != null) {
						page.findView(this.viewId);
					}
				}

			}
		}
	}
	
	@Override
	public void dragEnter(final DropTargetEvent event) {
		// Every drag that enters the target becomes a copy; dragOperationChanged does the same
		// when the user changes modifier keys.
		event.detail = DND.DROP_COPY;
	}

	@Override
	public void dragLeave(final DropTargetEvent event) {

	}

	@Override
	public void dragOperationChanged(final DropTargetEvent event) {
		event.detail = DND.DROP_COPY;
	}

	@Override
	public void dragOver(DropTargetEvent event) {
		// Lets the target scroll and show the item under the cursor while hovering.
		event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_SELECT;
	}

	@Override
	public void dropAccept(DropTargetEvent event) {

	}
}
