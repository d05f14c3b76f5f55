/*
 * Serves both as a workbench action and as a view action delegate; both run entry points funnel
 * into the same private runAction.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.AngelusViewPartInfo;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;

public class ShowQueryViewAction extends Action implements ActionFactory.IWorkbenchAction, IViewActionDelegate{
/*============================= [public] method(s) ==========================*/
	public ShowQueryViewAction(){
		super("Workspace View");

		setId("showWorkspaceView");
	}
	
	public void dispose() {
	}

	public boolean isEnabled() {
		boolean result = true;
		
		return result;
	}

	public void run() {
		runAction();
	}

	/**
	 * Entry point for the view delegate path; the action argument is ignored.
	 */
	public void run(IAction action) {
		runAction();
	}

	/**
	 * Enables the delegate's action only while PluginInstance has no view info registered under
	 * the None-Connection key, and disables it once such info exists.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		PluginInstance plugInst = PluginInstance.getInstance();
		AngelusViewPartInfo partInfo = plugInst.getViewInfoOfConnection("None-Connection");

		if(partInfo == null){
			action.setEnabled( true );
		}else{
			action.setEnabled( false );
		}
	}
	
	public void init(IViewPart view) {
	}
/*============================= [private] method(s) =========================*/
	private void runAction(){
		
	}
}
