/*
 * Sets up the workbench: one window advisor per window, the opening perspective and preferences
 * page, and the work done after startup and at shutdown. postStartup runs after startup and queues
 * jobs on the UI thread with asyncExec. The jobs show the SQL browser, load a code map and a
 * connection list from URLs given as system properties, and open the connection dialog. They run
 * in the order queued after postStartup returns. postShutdown saves the workspace before the base
 * shutdown runs.
 */
package org.zendarex.angelus.product.workbench;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.actions.ConnectionDialogOpenAction;
import org.zendarex.angelus.product.utils.WorkbenchUtils;
import org.zendarex.angelus.product.workbench.actions.ShowSQLBrowserAction;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    private static final String PERSPECTIVE_ID = "Angelus.perspectives.AngelusPerspective";
    private static final String PREFERENCE_MAIN_ID = "Angelus.preference.page.General";

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }
    
    @Override
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        // Window layout is neither saved nor restored, so every start opens the perspective fresh.
        configurer.setSaveAndRestore(false);
        
        WorkbenchUtils.prepareResourcesIcon(configurer);
		
	}

    @Override
    public boolean openWindows() {
    	PluginInstance.getInstance().setExecutingMode(0);
    	
    	ThemeManager themeMngr = ThemeManager.getInstance();
    	// For table mode 0, a DSNatTable is built on a throwaway shell and disposed at once,
    	// before any window opens. The table is disposed before its shell.
    	if ( themeMngr.getTableMode() == 0 ) {
    		Shell shell = new Shell(Display.getDefault());
    		DSNatTable xmNatTable = new DSNatTable(shell, SWT.NONE);
    		xmNatTable.getNatTable().dispose();
    		shell.dispose();
    	}
    	
    	return super.openWindows();
    }

    public String getInitialWindowPerspectiveId() {
        return PERSPECTIVE_ID;
    }
    
	public String getMainPreferencePageId() {
		return PREFERENCE_MAIN_ID;
	}

	public void postStartup() {
		super.postStartup();
		
		OptionsInstance opInstance = OptionsInstance.getInstance();
		// SQL Browser 시작
		if ( opInstance.isShowSQLBrowser() ) {
			final ShowSQLBrowserAction showAction = new ShowSQLBrowserAction();
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					showAction.run();
				}
			});
		}

		LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
		// The pattern matches the name anywhere because of the .* on both sides, and (?i) makes
		// the group case-insensitive.
		if ( licInfo != null && licInfo.getCustomerName().matches(".*(?i)(SampleCustomer).*") ) {
			// Loading Code Manager
			String checkURL = System.getProperty("org.zendarex.angelus.customer.metlife.getcode.url");
			if ( checkURL != null ) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						PluginInstance.getInstance().loadCodeMap4METLIFE(checkURL);
					}
				});
			}
		}

		// InitialConnectionList.ini 자동로딩
		String checkURL = System.getProperty("org.zendarex.angelus.getconnlist.url");
		// An explicit connection-list property takes precedence. Otherwise, for a matching
		// customer, the code URL is used with "/InitialConnectionList.ini" appended: a code URL
		// ending in /cfg becomes .../cfg/InitialConnectionList.ini.
		if ( checkURL == null ) {
			if ( licInfo != null && licInfo.getCustomerName().matches(".*(?i)(SampleCustomer).*" ) ) {
				checkURL = System.getProperty("org.zendarex.angelus.customer.metlife.getcode.url");
				if ( checkURL != null ) {
					checkURL += "/InitialConnectionList.ini";
				}
			}
		}

		if ( checkURL != null ) {
			// A final copy is needed because checkURL is reassigned above and the anonymous
			// Runnable can only capture an effectively final value.
			final String fileURL = checkURL;
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					PluginInstance.getInstance().loadInitialConnectionList(fileURL);
				}
			});
		}

		// DB 접속 시도 Dialog open
		try {
			// This job is queued last, so the connection dialog opens after the earlier queued
			// jobs. The try covers only creating the action and queuing it; an exception thrown
			// later inside run is not caught here.
			final ConnectionDialogOpenAction action = new ConnectionDialogOpenAction();
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					action.run(null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public IAdaptable getDefaultPageInput() {
		// The workspace root is the default page input, so views that read the page input see
		// workspace resources.
		return ResourcesPlugin.getWorkspace().getRoot();
	}
	
	public void postShutdown() {
		// A failed save is printed and swallowed, so super.postShutdown still runs.
		try {
			// Workspace 저장
			WorkbenchUtils.saveWorkspace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.postShutdown();
	}
}
