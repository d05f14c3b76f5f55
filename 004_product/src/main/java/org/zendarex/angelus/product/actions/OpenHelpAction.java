/*
 * Workbench action delegate that opens the HTML manual from the installation folder's Help
 * directory in a new window with an embedded browser. Only run does any work; the other lifecycle
 * methods are empty.
 */
package org.zendarex.angelus.product.actions;

import java.io.File;
import java.net.URI;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenHelpAction implements IWorkbenchWindowActionDelegate {
	
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	public OpenHelpAction() {
		super();
	}

	public void dispose() {
		
	}

	public void init(IWorkbenchWindow window) {
		
	}

	public void run(IAction action) {
		// Each run creates a new shell on the default display, so repeated runs open separate
		// windows.
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		try {
			Browser browser = new Browser(shell, SWT.NONE);
			String installPath = Platform.getInstallLocation().getURL().getFile();
			// Strips the leading slash of Windows URL paths such as "/C:/app/" so the file path
			// resolves.
			if (Hardware4Java.isWindows() && installPath.startsWith("/")) {
				installPath = installPath.substring(1);
			}
			File file = new File(installPath + "Help/Angelus_Manual.html");
			URI uri = file.toURI();
			browser.setUrl(uri.toString());
		} catch (Exception e) {
			// If creating the browser or locating the file fails, the error is printed and the
			// shell below still opens, empty.
			e.printStackTrace();
		}
		shell.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}


}
