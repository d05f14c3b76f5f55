/*
 * Starts the workbench on a new display and turns the way it ended into the platform exit code.
 * The launch arguments are logged and stored in PluginInstance before the workbench starts, so the
 * window advisor can read them once the window is open.
 */
package org.zendarex.angelus.product.workbench;

import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.log.RuntimeLog;
import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class Application implements IPlatformRunnable, IExported {
	@Override
	public Object run(Object args) throws Exception {
		Object rtnValue = null;
		
		Display display = PlatformUI.createDisplay();
		try {
			RuntimeLog runtimeLog = new RuntimeLog(Activator.getDefault(), "org.zendarex.angelus.product");
			runtimeLog.logInfo("Application. args=" + (args == null ? "null" : args.toString()));
			PluginInstance.getInstance().setRunParameters(args);
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// Only a restart request maps to EXIT_RESTART; every other return code exits normally.
			if (returnCode == PlatformUI.RETURN_RESTART) {
				rtnValue = IPlatformRunnable.EXIT_RESTART;
			} else {
				rtnValue = IPlatformRunnable.EXIT_OK;
			}
		} finally {
			// Disposed in finally, so the display is released even if the workbench throws.
			display.dispose();
		}
		
		return rtnValue;
	}
}
