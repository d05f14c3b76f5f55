/*
 * Opens an existing file in the SQL Workspace's non-workspace tab. openInSQLWorkspace first gets
 * the connection view, running ShowSQLWorkspaceAction when the active view is not a
 * ConnectionView. It then fetches that view's SQL Workspace sub-composite, opens the non-workspace
 * tab and hands the file's path to that tab's composite. A missing file, a null connection view or
 * a null composite ends the call quietly.
 */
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

public
class SQLWorkspaceFileOpener
{
	/**
	 * Open file in SQL Workspace
	 * @param strFilename
	 * @throws Exception
	 */
	public
	static
	void openInSQLWorkspace( File strFilename ) throws Exception
	{
		// A null or nonexistent file makes the call a no-op rather than an error.
		if( strFilename != null &&
				strFilename.exists() )
		{
			ConnectionView movConnection = getConnectionView();
			if( movConnection != null )
			{
				SQLWorkspace wtcWorkspace = getSQLWorkspaceView( movConnection );
				/* Show SQL Workspace View */
				wtcWorkspace.openNonWorkspaceTab();
				WorkspaceComposite wscComposite = wtcWorkspace.getWorkspaceComposite( wtcWorkspace.getNonWorkspaceTabIndex() );
				if( wscComposite != null )
				{
					/* open file */
					List<String> liFiles = new ArrayList<String>();
					// openFile takes a list, so the single path is wrapped in a one-element list.
					liFiles.add( strFilename.toString() );
					wscComposite.openFile( liFiles );
				}
			}
		}
	}
	
	/**
	 * get angelus connection view
	 */
	public
	static
	ConnectionView getConnectionView() throws Exception
	{
		/* the target view */
		ConnectionView movTarget = null;
		/* get workbench manager */
		PluginInstance wbmgr = PluginInstance.getInstance();
		/* look up the connection view */
		IViewPart ivpView = wbmgr.getActivatedViewPart( "angelus.Connection" );
		/* the view is find and target view */
		if( ivpView instanceof ConnectionView )
			movTarget = ((ConnectionView)ivpView);
		else
		{
			/* run the sql command */
			new ShowSQLWorkspaceAction().run();
			/* get target view again */
			movTarget = wbmgr.getConnectionView( "None-Connection" );
		}
		// Null when the fallback lookup of the None-Connection view finds nothing, in which case
		// openInSQLWorkspace does nothing.
		return movTarget;
	}
	
	/**
	 * get SQL Workspace view ( SQLWorkspace )
	 * @param movConnection
	 */
	public
	static
	SQLWorkspace getSQLWorkspaceView( ConnectionView movConnection )
	{
		/* the target SQL Workspace Composite */
		SQLWorkspace wtcWorkspace = null;
		wtcWorkspace = (SQLWorkspace)movConnection.getSubComposite( "angelus.Connection.SQLWorkspace" , true );
		return wtcWorkspace;
	}
}
