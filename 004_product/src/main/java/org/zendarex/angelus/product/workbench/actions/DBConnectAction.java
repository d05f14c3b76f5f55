/*
 * Workbench action labelled Connect that carries a fixed id and an optional icon, and on run hands
 * off to ConnectionDialogOpenAction, passing null as its action argument.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.angelus.product.connections.actions.ConnectionDialogOpenAction;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class DBConnectAction extends Action implements ActionFactory.IWorkbenchAction{
/*============================= [public] method(s) ==========================*/
	public DBConnectAction(){
		super("Connect");

		setId("dbConnect");

		// Icon loading failures are only printed, so construction still succeeds and the action
		// simply shows no image.
		try{
			ImageFactory imgFactory = ImageFactory.getInstance();
			setImageDescriptor(imgFactory.getImageDescriptor("icons/angelus/common/Connection.png"));		
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void dispose() {
		
	}
    
	public boolean isEnabled() {
		return true;
	}
	
	public void run() {
		ConnectionDialogOpenAction action = new ConnectionDialogOpenAction();
		action.run(null);
	}
}
