/*
 * Action labelled Workspace View that also acts as a view action delegate. Both run entry points
 * call openWorkspaceView, which does nothing.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.angelus.product.WorkbenchManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;

public class WorkspaceViewAction extends Action implements IViewActionDelegate, ActionFactory.IWorkbenchAction {
	// 텅빈 Action 
	public WorkspaceViewAction() {
		super("Workspace View");
		setId("showWorkspaceView");
	}

	public void dispose() {
	}

	public boolean isEnabled() {
		return true;
	}

	public void run() {
		openWorkspaceView();
	}

	public void run(IAction action) {
		openWorkspaceView();
	}

	private void openWorkspaceView() {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// The delegated action is enabled only while WorkbenchManager has no view part info under
		// None-Connection. Once that info exists, the action is disabled.
		if( WorkbenchManager.getInstance().getViewPartInfo("None-Connection") == null){
			action.setEnabled(true);
		}else{
			action.setEnabled(false);
		}
	}
	public void init(IViewPart view) {
	}
}
