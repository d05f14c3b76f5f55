/*
 * Action that opens the project given through setProject, looking it up by name through the SQL
 * Browser helper. With no project set it does nothing, and failures are only printed to the
 * console.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

/**
 * 打开工程动作
 *
 */
public class OpenProjectAction extends Action {

	private IProject project;

	/**
	 * 缺省构造子<br>
	 *
	 */
	public OpenProjectAction() {
		setText(NLS_Constants.TEXT_Open_Project);
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public void run(){
		if(project != null){
			try {
				//打开工程
				SQLBrowserHelper.openProject(project.getName());

			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
