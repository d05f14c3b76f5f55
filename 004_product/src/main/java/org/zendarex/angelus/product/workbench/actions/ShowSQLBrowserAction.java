/*
 * Check-box action that toggles the SQL browser view on the active page and records the visible
 * state in OptionsInstance, whose stored flag also sets the initial check mark.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class ShowSQLBrowserAction extends Action implements ActionFactory.IWorkbenchAction{
	/**
	 * Static, so every instance shares the last view part shown; it stays null until the first run
	 * opens the view.
	 */
	static IViewPart viewPart = null;
	/*============================= [public] method(s) ==========================*/
	public ShowSQLBrowserAction(){
		super("SQL Browser", AS_CHECK_BOX);

		setId("showSQLBrowser");
		
		OptionsInstance opInstance = OptionsInstance.getInstance();
		setChecked(opInstance.isShowSQLBrowser());

		try{
			ImageFactory imgFactory = ImageFactory.getInstance();
			setImageDescriptor(imgFactory.getImageDescriptor("icons/angelus/major/SQLBrowser_16.png"));		
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void dispose() {
		
	}
    
	public void run() {
		try{
			OptionsInstance opInstance = OptionsInstance.getInstance();
			
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			
			// Hides the view only when one was shown earlier and is still visible on the active
			// page; otherwise the view is opened again and its part remembered.
			if(viewPart != null && (viewPart == null || window.getActivePage().isPartVisible( viewPart ))){
				window.getActivePage().hideView(viewPart);
				opInstance.setShowSQLBrowser(false);
			} else{
				viewPart = window.getActivePage().showView( "Angelus.SQLBrowserView" );
				opInstance.setShowSQLBrowser(true);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
