/*
 * Opens the TraceAnalyzer sub-composite of a connection view, loads a given tkprof result, a
 * remote file or a local file into it, and then focuses it. The view comes from init, else from
 * the active part. When there is no active part, it is the "None-Connection" view, which is opened
 * first if it does not exist yet.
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
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * 
 *         TraceAnalyzerを開くAction
 */
public class TraceAnalyzerOpenAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate {
	private ConnectionView view;
	private TkprofResult result = null;
	private boolean isOpenRemoteFile = false;
	
	public TraceAnalyzerOpenAction() {}

	@Override
	public void init( IViewPart view ) {
		this.view = (ConnectionView) view;
	}

	@Override
	public void run( IAction action ) {
		//ConnectionViewに対してのみ動作させる
		IWorkbenchPart viewPart = null;
		// When the active part exists but is not a ConnectionView, the later instanceof check
		// fails and nothing opens.
		if ( view == null ){
			viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
			if ( viewPart == null) {
				PluginInstance pluginInstance = PluginInstance.getInstance();
				viewPart = pluginInstance.getConnectionView("None-Connection");
				if ( viewPart == null ){
					ConnectionViewOpenAction noneAction = new ConnectionViewOpenAction();
					// Running the open action with a null argument creates the view, and the
					// lookup is then repeated. If it is still missing, nothing opens.
					noneAction.run(null);
								
					viewPart = pluginInstance.getConnectionView("None-Connection");
				}
			}
		}else{
			viewPart = view;
		}
		
		if ( viewPart != null &&  viewPart instanceof ConnectionView ) {
			ConnectionView connView = (ConnectionView) viewPart;
			
			ConnectionViewSubComposite connViewSubComposite = connView.getSubComposite("angelus.Connection.TraceAnalyzer",true);
			if ( connViewSubComposite != null && connViewSubComposite instanceof TraceAnalyzer ){
				TraceAnalyzer traceProfiler = (TraceAnalyzer)connViewSubComposite;
				
				// A set result takes precedence. The remote flag is consulted only when there is
				// no result.
				if ( result != null ) {
					traceProfiler.openResult(result);
				}else{
					if ( isOpenRemoteFile ){
						traceProfiler.openRemoteFile();
					}else
						traceProfiler.openFile();
					}
				// Focus moves to the analyzer whichever of the three loads ran.
				connView.setFocusSubComposite(traceProfiler);
			}
		}
	}

	/**
	 * Chooses between openRemoteFile and openFile, and only matters while no result is set.
	 */
	public void setOpenRemoteFile( boolean isOpenRemoteFile ) {
		this.isOpenRemoteFile = isOpenRemoteFile;
	}
	
	@Override
	public void selectionChanged( IAction action, ISelection selection ) {}

	public void dispose() {}

	@Override
	public void init( IWorkbenchWindow window ) {}

	/**
	 * @param result the result to set
	 */
	public void setResult(TkprofResult result) {
		this.result = result;
	}
	
	/**
	 * @return the result
	 */
	public TkprofResult getResult() {
		return result;
	}
	
}
