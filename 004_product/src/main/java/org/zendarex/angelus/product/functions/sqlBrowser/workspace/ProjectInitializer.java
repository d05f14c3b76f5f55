/*
 * Makes sure a workspace project named "Default" is available. An existing project is opened, and
 * a missing one is created through SQLBrowserHelper.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.workspace;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Helps to create and initialize default project
 */
public class ProjectInitializer {
	
	/**
	 * Catches any failure from the lookup, creation or opening and prints its stack trace, so
	 * callers never receive an exception.
	 */
	public static void ensureDefaultProject() {
		try {
			getOrCreateDefaultProject();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static IProject getOrCreateDefaultProject() throws Exception {
		IProject prj = null;
		IWorkspaceRoot iw = ResourcesPlugin.getWorkspace().getRoot();
		if (iw!=null) {
			prj = iw.getProject("Default");
			if (prj!=null) {
				if (!prj.exists()) {
					prj = SQLBrowserHelper.createProject("Default");
				}
				else {
					// The project exists but may be closed, so it is opened rather than created
					// again. A null progress monitor means no progress is reported.
					prj.open(null);
				}
			}
		}
		return prj;
		
	}
}
