package org.zendarex.angelus.product.functions.sqlBrowser.base;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.WorkspaceTabComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.SQLWorkspaceComposite;
import org.zendarex.angelus.product.workbench.actions.SqlEditorAction;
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
		if( strFilename != null &&
				strFilename.exists() )
		{
			ConnectionView movConnection = getConnectionView();
			if( movConnection != null )
			{
				WorkspaceTabComposite wtcWorkspace = getSQLWorkspaceView( movConnection );
				/* Show SQL Workspace View */
				wtcWorkspace.showWorkspaceTab();
				SQLWorkspaceComposite wscComposite = wtcWorkspace.getWorkspaceAt( wtcWorkspace.findEmptyWorkspaceIndex() );
				if( wscComposite != null )
				{
					/* open file */
					List<String> liFiles = new ArrayList<String>();
					liFiles.add( strFilename.toString() );
					wscComposite.openSQLFiles( liFiles );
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
		WorkbenchManager wbmgr = WorkbenchManager.getInstance();
		/* look up the connection view */
		IViewPart ivpView = wbmgr.findViewPart( "angelus.Connection" );
		/* the view is find and target view */
		if( ivpView instanceof ConnectionView )
			movTarget = ((ConnectionView)ivpView);
		else
		{
			/* run the sql command */
			new SqlEditorAction().run();
			/* get target view again */
			movTarget = wbmgr.getConnectionView( "None-Connection" );
		}
		return movTarget;
	}
	
	/**
	 * get SQL Workspace view ( WorkspaceTabComposite )
	 * @param movConnection
	 */
	public
	static
	WorkspaceTabComposite getSQLWorkspaceView( ConnectionView movConnection )
	{
		/* the target SQL Workspace Composite */
		WorkspaceTabComposite wtcWorkspace = null;
		wtcWorkspace = (WorkspaceTabComposite)movConnection.getSubComposite( "angelus.Connection.SQLWorkspace" , true );
		return wtcWorkspace;
	}
}
