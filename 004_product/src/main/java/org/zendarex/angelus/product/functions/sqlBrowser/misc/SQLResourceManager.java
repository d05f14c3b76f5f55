/*
 * Makes sure a project named Default exists and is open in the workspace, creating it through
 * SQLBrowserHelper when it is missing. prepareWorkspace is the entry point and prints the stack
 * trace of any failure instead of throwing it.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.misc;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

public class SQLResourceManager {
	
	public static void prepareWorkspace(){
		
		try{
			prepareDefaultProject();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private static IProject prepareDefaultProject() throws Exception { // Create or open the default project
		IProject prj = null;
		IWorkspaceRoot wkspRoot = ResourcesPlugin.getWorkspace().getRoot();
		
		if(wkspRoot!=null){
			prj = wkspRoot.getProject("Default");
			if(prj!=null){
				if(!prj.exists()){
					prj = SQLBrowserHelper.createProject("Default");
				}else{
					// A project that already exists may be closed, so it is opened; the null
					// argument means no progress monitor.
					prj.open(null);
				}
			}
		}
		
		// Returns null if there is no workspace root.
		return prj;
	}

}
