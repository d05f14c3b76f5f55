/*
 * Workbench action that brings up the trace analyzer inside a connection view and feeds it either
 * a ready tkprof result or a file to open. run first resolves which ConnectionView to use, then
 * fetches that view's TraceAnalyzer sub-composite. It then loads content into the analyzer and
 * gives it focus. setTkprofResult and setDetailed, called before run, decide what gets loaded.
 */
package org.zendarex.angelus.product.connections.actions;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class TraceAnalyzerAction2 implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	private ConnectionView connectionView;
	private TkprofResult tkprofResult = null;
	private boolean detailed = false;

	public TraceAnalyzerAction2() {
		super();
	}

	public void init(IViewPart view) {
		this.connectionView = (ConnectionView)view;
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {

		IWorkbenchPart view = null;
		
		// Without a view from init, the active part of the active page is used. Only when there is
		// no active part does it fall back to the "None-Connection" view. That view is first
		// opened through ConnectionViewOpenAction when it is not registered yet.
		if(this.connectionView == null){
			IWorkbenchPage wbPage = 
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			view = wbPage.getActivePart();
			if(view == null){
				PluginInstance manager = PluginInstance.getInstance();
				ConnectionView connectionView = 
					manager.getConnectionView("None-Connection");
				if(connectionView == null){
					ConnectionViewOpenAction openConnectionAction = new ConnectionViewOpenAction();
					openConnectionAction.run(null);
					connectionView = 
						manager.getConnectionView("None-Connection");
				}
				view = (IWorkbenchPart)connectionView;
			}
		}else{
			view = this.connectionView;
		}
		
		/*
		 * Set result into traceAnalyzer.
		 */
		if(view != null && view instanceof ConnectionView){
			
			ConnectionView connectionView = (ConnectionView)view;
			ConnectionViewSubComposite sub = 
				connectionView.getSubComposite("angelus.Connection.TraceAnalyzer", true);

			if(sub != null && sub instanceof TraceAnalyzer){
				TraceAnalyzer traceAnalyzerComposite = (TraceAnalyzer)sub;
				// A result set on the action takes precedence. Otherwise the detailed flag chooses
				// openRemoteFile over openFile.
				if(this.tkprofResult != null){
					traceAnalyzerComposite.openResult(this.tkprofResult);
				}else{
					if(this.detailed){
						traceAnalyzerComposite.openRemoteFile();
					}else{
						traceAnalyzerComposite.openFile();
					}
				}
				
				// Focus moves to the analyzer only when it was found, after its content has been
				// requested.
				connectionView.setFocusSubComposite(traceAnalyzerComposite);
			}

		}
	}

	public void setDetailed(boolean detailed) {
		this.detailed = detailed;
	}

	public void setTkprofResult(TkprofResult tkprofResult) {
		this.tkprofResult = tkprofResult;
	}

	public TkprofResult getTkprofResult() {
		return this.tkprofResult;
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	public void dispose() {
		
	}

	public void init(IWorkbenchWindow window) {
		
	}
	

}
