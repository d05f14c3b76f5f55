package org.zendarex.angelus.product.functions.sqlBrowser.base;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.WorkspaceComposite;
import org.zendarex.angelus.product.workbench.actions.ShowSQLWorkspaceAction;
import org.eclipse.ui.IViewPart;

/**
 * SQL Wb UI Helper.
 * 
 */
public class SQLBrowserUIHelper {

	/**
	 * Opens file in view.
	 * @param file file
	 * @throws Exception in case of error
	 */
	public static void open(File file) throws Exception {

		// Does nothing for a null or missing file; no tab is opened then.
		if ((file != null) && (file.exists() == true)) {
			
			// May run the show-SQL-workspace action as a side effect; see getConnectionView.
			ConnectionView connView = getConnectionView();

			if (connView != null) {
				SQLWorkspace sqlWksp = getSQLWorkspace(connView);
				// The non-workspace tab must be opened before its composite is looked up by index
				// below.
				sqlWksp.openNonWorkspaceTab();
	
				WorkspaceComposite wkspComp = sqlWksp.getWorkspaceComposite(sqlWksp.getNonWorkspaceTabIndex());
	
				if (wkspComp != null) {
	
					// openFile takes a list of paths; here it holds only this file's path.
					List<String> fileList = new ArrayList<String>();
					fileList.add(file.toString());
					wkspComp.openFile(fileList);
				}
			}
		}
	}

	/**
	 * Returns Connection View.
	 *
	 * @return connection view
	 * @throws Exception in case of error
	 */
	public static ConnectionView getConnectionView()
			throws Exception {

		ConnectionView view = null;

		PluginInstance plugInst = PluginInstance.getInstance();

		// Only an already active connection view is reused as is.
		IViewPart viewPart = plugInst.getActivatedViewPart("angelus.Connection");

		// view opened?
		if (viewPart instanceof ConnectionView) {
			view = (ConnectionView) viewPart;

			// no, show SQL workspace
		} else {
			// Otherwise the SQL workspace is shown first, then the view registered as
			// "None-Connection" is returned, which may be null.
			ShowSQLWorkspaceAction showWkspAct = new ShowSQLWorkspaceAction();
			showWkspAct.run();
			view = plugInst.getConnectionView("None-Connection");

		}

		return view;
	}

	/**
	 * Returns SQL Workspace.
	 *
	 * @param connView connection view
	 * @return SQL Workspace
	 */
	public static SQLWorkspace getSQLWorkspace(ConnectionView connView) {

		SQLWorkspace sqlWksp = null;
		// connView must not be null. The cast throws ClassCastException if the sub composite is of
		// another type.
		sqlWksp = (SQLWorkspace) connView.getSubComposite("angelus.Connection.SQLWorkspace", true);

		return sqlWksp;
	}
}
