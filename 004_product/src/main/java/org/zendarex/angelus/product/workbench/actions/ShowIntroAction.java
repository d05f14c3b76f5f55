/*
 * Workbench action labelled Intro View that, on run, opens or brings forward the view with id
 * Angelus.FunctionIntro on the active page of the active workbench window.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class ShowIntroAction extends Action implements ActionFactory.IWorkbenchAction{
/*============================= [public] method(s) ==========================*/
	public ShowIntroAction(){
		super("Intro View");

		setId("showIntroView");

		try{
			ImageFactory imgFactory = ImageFactory.getInstance();
			setImageDescriptor(imgFactory.getImageDescriptor("icons/angelus/major/Intro_16.png"));		
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void dispose() {
		
	}
    
	public boolean isEnabled() {
		boolean result = true;
		
		return result;
	}
	
	public void run() {
		// A missing view id, or no active window or page, ends in the catch below, which only
		// prints the stack trace.
		try{
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			window.getActivePage().showView( "Angelus.FunctionIntro" );
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
