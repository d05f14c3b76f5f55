/*
 * Workbench action labelled Disconnect that gets an id and icon but reports itself as permanently
 * disabled.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class DBDisconnectAction extends Action implements ActionFactory.IWorkbenchAction{
/*============================= [public] method(s) ==========================*/
	public DBDisconnectAction(){
		super("Disconnect");

		setId("dbDisconnect");
		
		try{
			ImageFactory imgFactory = ImageFactory.getInstance();
			setImageDescriptor(imgFactory.getImageDescriptor("icons/angelus/common/DisConnection.png"));
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public void dispose() {
		
	}

	/**
	 * Hard-coded false keeps the menu or toolbar entry greyed out; there is no run override, so
	 * JFace's inherited empty run applies.
	 */
	public boolean isEnabled() {
		return false;
	}
}
