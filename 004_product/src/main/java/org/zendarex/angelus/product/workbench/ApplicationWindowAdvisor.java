/*
 * Configures the main workbench window across its lifecycle. Before opening, it chooses which bars
 * show, registers the window with the shared WorkbenchManager and applies preference setup. After
 * creation it maximizes the shell. After opening, it attaches a perspective listener, hands the
 * status line to the manager, and queues any String[] held as the manager's context for
 * asynchronous processing. It then drops the search field from the top trim. On close it disposes
 * the connection color model for the current display; exceptions in the open hooks are printed,
 * not rethrown.
 */
package org.zendarex.angelus.product.workbench;

import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.models.ConnectionColorModel;
import org.zendarex.angelus.product.preferences.PreferenceSetup;
import org.zendarex.angelus.product.workbench.run.ProcessingRunParameters;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.log.RuntimeLog;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.WorkbenchWindow;

public class ApplicationWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}
	
	@Override
	public void postWindowClose() {
		// The color model is fetched for the calling thread's display and disposed before the
		// superclass hook runs.
		Display display = Display.getCurrent();
		ConnectionColorModel connectionColorModel = ConnectionColorModel.getInstance(display);
		connectionColorModel.dispose();

		super.postWindowClose();
	}
	
	@Override
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		
		configurer.setShowMenuBar(true);
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowFastViewBars(false);
		configurer.setShowProgressIndicator(true);
		
		WorkbenchManager workbenchManager = WorkbenchManager.getInstance();
		// The window is stored before it opens, so the manager already holds it when
		// postWindowOpen runs.
		workbenchManager.setWorkbenchWindow(configurer.getWindow());
		
		// Preference failures are printed and swallowed, so the window still opens.
		try
		{
			PreferenceSetup.applyDefaults();
			PreferenceSetup.removeUnusedPreferencePages();
		}
		catch(Exception os)
		{
	   	   os.printStackTrace();
		}
	}

	/**
	 * Hides and removes the first "SearchField" element of the top trim.
	 */
	private void removeSearchField() {
		// This reads the workbench's active window, not this advisor's window. If that window is
		// not the internal WorkbenchWindow class, nothing is removed.
		IWorkbenchWindow currentWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
	    if( currentWindow instanceof WorkbenchWindow ){
	        MTrimBar topTrim = ( ( WorkbenchWindow )currentWindow ).getTopTrim();
	        for( MTrimElement trim: topTrim.getChildren() ){
	            if( "SearchField".equals( trim.getElementId() ) ){
	                trim.setVisible( false );
	                trim.setToBeRendered( false );
	                // Returning right after the removal stops iterating the list that was just
	                // changed, so only the first match is removed.
	                trim.getParent().getChildren().remove(trim);
	                return;
	            }
	        }
	    }
	}

	
	@Override
	public void postWindowOpen() {
		super.postWindowOpen();
		
		try
		{						
			WorkbenchManager workbenchManager = WorkbenchManager.getInstance();
			workbenchManager.attachPerspectiveListener(this.getWindowConfigurer().getWindow(),
					"Angelus.perspectives.AngelusPerspective");
			
			IWorkbenchWindowConfigurer workbenchWindowConfigurer = getWindowConfigurer();
			IActionBarConfigurer actionBarConfigurer = workbenchWindowConfigurer.getActionBarConfigurer();
			IStatusLineManager statusLineManager = actionBarConfigurer.getStatusLineManager();
			workbenchManager.setStatusLineManager(statusLineManager);
	 		
			RuntimeLog log = new RuntimeLog(Activator.getDefault(),
					"org.zendarex.angelus.product");
			Object argObject = workbenchManager.getContext();
			// Only a non-null String[] context is processed, and then only if it has at least one
			// element. For example, {"x"} reaches runParameters, while an empty array does
			// nothing.
			if (argObject == null || ((argObject instanceof String[]) == false))
			{
				log.logInfo("ApplicationWorkbenchWindowAdvisor. argObject is null or not match String[]");				
			}
			else
			{
				String[] args = (String[])argObject; 
				if (args.length > 0)
				{
					runParameters(args);
				}
			}
			
			// This is inside the same try, so an exception in any earlier step skips the removal.
			removeSearchField();
		}
		catch(Exception os)
		{
	   	   os.printStackTrace();
		}
	}

	@Override
	public void postWindowCreate() {
		super.postWindowCreate();
		
		Shell shell = getWindowConfigurer().getWindow().getShell();
		shell.setMaximized(true);
	}
						
	 
	private void runParameters(String []args) {
		if (args.length > 0) 
		{
			try
			{
				if (args.length > 0) 
				{
					// The work is handed to ThreadDispatcher under the name
					// "ProcessRunParameters". This catch only sees exceptions thrown by the
					// dispatch call itself.
					ThreadDispatcher.async(new ProcessingRunParameters(args), "ProcessRunParameters");
				}				
			}
			catch(Exception os)
			{
		   	   os.printStackTrace();
			}
		}
	}
}
