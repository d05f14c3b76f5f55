/*
 * Configures each workbench window across its lifecycle. preWindowOpen chooses which bars show,
 * gives the window to PluginInstance and applies preference defaults. postWindowCreate maximizes
 * the shell. postWindowOpen opens the main perspective, hands over the status line, replays the
 * launch arguments stored by Application, and removes the quick-access search field.
 * postWindowClose disposes the shared connection color model before the base close runs. Menus and
 * toolbar come from ApplicationActionBarAdvisor.
 */
package org.zendarex.angelus.product.workbench;

import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.ConnectionColorModel;
import org.zendarex.angelus.product.preferences.PreferenceHelper;
import org.zendarex.angelus.product.workbench.run.ProcessingRunParameters;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.log.RuntimeLog;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.WorkbenchWindow;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
	
    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }
    
    public void postWindowClose() {
    	// The color model is fetched for the current display, which is the UI thread's display
    	// during window close, and is disposed before the base close runs.
    	ConnectionColorModel colorModel = ConnectionColorModel.getInstance(Display.getCurrent());
    	colorModel.dispose();
    	
    	super.postWindowClose();
    }

    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setShowMenuBar(true);
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        // Fast view bars are turned off while the progress indicator is shown in the status line
        // enabled just above.
        configurer.setShowFastViewBars(false);
        configurer.setShowProgressIndicator(true);
        
        PluginInstance pluginInstance = PluginInstance.getInstance();
        // PluginInstance gets the window before preferences are set up, so later code can reach it
        // through PluginInstance.
        pluginInstance.setPluginWindow(configurer.getWindow());
        
        // Preference failures are printed but not thrown, so the window still opens.
        try {
            PreferenceHelper.setDefaultValue();
            PreferenceHelper.removePages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Works on the window's e4 model and acts only when the active window is a WorkbenchWindow. It
	 * finds the top trim element with id "SearchField", hides it, stops it being rendered and
	 * detaches it from its parent. The loop breaks at once because the element was just removed
	 * from the list being iterated.
	 */
	private void hideQuickAccess() {
		IWorkbenchWindow abstractWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (abstractWorkbenchWindow instanceof WorkbenchWindow) {
			WorkbenchWindow workbenchWindow = (WorkbenchWindow) abstractWorkbenchWindow;

			MTrimBar topTrim = workbenchWindow.getTopTrim();

			for (MTrimElement element : topTrim.getChildren()) {
				if ("SearchField".equals(element.getElementId())) {
					element.setVisible(false);
					element.setToBeRendered(false);
					element.getParent().getChildren().remove(element);

					break;
				}
			}
		}
	}

	public void postWindowOpen() {
		super.postWindowOpen();
		
		try {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			// The perspective id matches the initial perspective set in
			// ApplicationWorkbenchAdvisor.
			pluginInstance.showNewWorkbench(getWindowConfigurer().getWindow(), "Angelus.perspectives.AngelusPerspective");
			
			IStatusLineManager statusLineManager = getWindowConfigurer().getActionBarConfigurer().getStatusLineManager();
			pluginInstance.setStatusLineManager(statusLineManager);

            RuntimeLog runtimeLog = new RuntimeLog(Activator.getDefault(), "org.zendarex.angelus.product");

            Object argObject = pluginInstance.getRunParameters();
            // Only a non-empty String[] is processed. A non-null value of any other type is logged
            // the same way as null, and an empty array does nothing.
            if ( argObject != null && argObject instanceof String[] ) {
            	String args[] = (String[])argObject;
            	if ( args.length > 0 ) processRunParameters(args);
            } else {
                runtimeLog.logInfo("ApplicationWorkbenchWindowAdvisor. argObject is null or not match String[]");
            }

			// This runs last inside the try, so an exception earlier in the method leaves the
			// search field in place.
			hideQuickAccess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void postWindowCreate() {
		super.postWindowCreate();
		
        IWorkbenchWindow window = getWindowConfigurer().getWindow();
        // This runs after the window is created and before it opens, so the window appears
        // maximized.
        window.getShell().setMaximized(true);
	}
	
	/**
	 * The arguments are wrapped in a ProcessingRunParameters and passed to ThreadDispatcher.async
	 * under the name "ProcessRunParameters". postWindowOpen does not wait for them. Exceptions
	 * from creating or dispatching the job are printed and not passed on.
	 */
	private void processRunParameters(String[] args) {
		if ( args.length > 0 ) {
			try {
				if ( args.length > 0 ) {
					ProcessingRunParameters processRunParameters = new ProcessingRunParameters(args);
					ThreadDispatcher.async(processRunParameters, "ProcessRunParameters");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
