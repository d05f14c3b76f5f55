/*
 * Brings forward the connection view registered under the None-Connection key. If none exists yet,
 * one is created and opened through ConnectionViewOpenAction, and the view is then activated on
 * the active workbench page.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.actions.ConnectionViewOpenAction;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.ConnectionInfoNONE;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class ShowSQLWorkspaceAction extends Action implements ActionFactory.IWorkbenchAction{
	/*============================= [public] method(s) ==========================*/
	public ShowSQLWorkspaceAction(){
		super("SQL Editor");

		setId("openSQLWorkspace");

		try{
			ImageFactory imgFactory = ImageFactory.getInstance();
			setImageDescriptor(imgFactory.getImageDescriptor("icons/angelus/major/SQLEditor_16.png"));		
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void run() {
		PluginInstance pluginInstance = PluginInstance.getInstance();
		IViewPart viewPart = pluginInstance.getConnectionView("None-Connection");
		
		// On first use, a ConnectionInfoNONE is registered with PluginInstance under its own key
		// before the open action runs; afterwards the view is looked up again by the same literal
		// key to pick up the newly opened part.
		if(viewPart == null){
			ConnectionInfoNONE connInfo = new ConnectionInfoNONE();
			pluginInstance.putConnectionInfo(connInfo.getConnectionKey(), connInfo);
			
			ConnectionViewOpenAction noneAction = new ConnectionViewOpenAction();
			noneAction.setConnectionInfo(connInfo);
			noneAction.run(null);

			viewPart = pluginInstance.getConnectionView("None-Connection");
		}
		
		// Activation happens only when the lookup yields a ConnectionView; if the view still
		// cannot be found, run ends silently.
		if(viewPart != null && viewPart instanceof ConnectionView){
			((ConnectionView)viewPart).getSubComposite("angelus.Connection.SQLWorkspace");

			IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			w.getActivePage().activate(viewPart);
		}
	}
	
	public void dispose() {
		
	}
}
