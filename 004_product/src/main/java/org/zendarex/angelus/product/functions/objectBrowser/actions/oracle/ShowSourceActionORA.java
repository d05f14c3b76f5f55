/*
 * Fetches the source text of an Oracle catalog object in the background and either forwards it to
 * a target or shows it in an SQL view dialog. run() dispatches the getSource query when no source
 * text was preset and a connection key exists, and shows preset text directly. Query results
 * arrive in receive(), which joins the first column of every row into one text. It extends
 * SqlAction and uses that class's connection when one is set, otherwise a catalog connection from
 * the connection info.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.oracle;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.dialog.SQLViewDialog;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class ShowSourceActionORA extends SqlAction implements Runnable, ISqlActionTarget, IReflect {
	/**
	 * When set before run(), no query is made and this text is shown directly.
	 */
	private String srcText = null;
	private HashMap paramMap = null;
	private String connectionKey;
	private ISqlActionTarget target  = null;
  	private Object data = null;
  		
	public void run() {
		if(srcText == null && connectionKey != null ) {
			try {
				//database에서 ddl 받음..									
				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
				if(connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
					// Prefers the inherited connection so the query can share an existing one;
					// otherwise it opens a catalog connection.
					SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(this.connection != null ? this.connection : ((ICatalogConnectionInfo)connInfo).getCatalogConnection());
					HashMap paramMap = this.getParameterMap();
					// The connection info adds its own values into this action's map before it
					// becomes the query parameters.
					connInfo.getParameterMap(paramMap);
					
					IBatisSqlAction action = new IBatisSqlAction();
					action.setConnectionKey(this.connectionKey);					
					action.setTarget(this);
					action.setSqlId("ORA.catalog.object.sql.getSource");
					action.setSqlMapSession(sqlMapSession);
					action.setParameterMap(paramMap);
					if(data != null) {
						action.setData(data);
					}
					// Results come back asynchronously through receive(), with this object as the
					// action's target.
					ThreadDispatcher.async(action, "getSource");
				}
			} catch(Exception e) {
			}
		}
				
		// After a dispatch srcText is still null, so this dialog only opens for preset text;
		// fetched text is shown by receive().
		if(srcText != null && srcText.length()>0) {
			final SQLViewDialog dialog = new SQLViewDialog(Display.getCurrent().getActiveShell(), SWT.RESIZE | SWT.MAX | SWT.PRIMARY_MODAL);
			dialog.setTitle(NLS_Constants.DIALOG_Source);
			dialog.setTextString(srcText);
			dialog.setSqlSyntax(true);
			// The realign button is offered for preset text only; fetched source opens with it
			// hidden.
			dialog.setShowRealignSQLBT(true);
			dialog.setConnectionKey(connectionKey);
			dialog.setBlockOnOpen(true);
			dialog.open();
		}			
	}
	/**
	 * Dialogs use Display.getCurrent(), which in SWT returns null off the UI thread.
	 */
	public void receive(ISqlAction action, Object object) {
		SqlResult sqlResult = (SqlResult)object;
		Result result = null;
		if(this.target != null)
			result = new Result();
		if(sqlResult.isException()) {
			Exception e = sqlResult.getException();
			if(result != null) {
				result.setException(e);
			}
			MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Exception, e.getMessage(), e);			
		} else {
			if(sqlResult.getRows() == null || sqlResult.getRows().size() == 0) {
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.TEXT_DATANOTFOUND);
			} else if (sqlResult.getRows() != null) {
				StringBuffer srcText = new StringBuffer();
				Iterator srcIter = sqlResult.getRows().iterator();
				while(srcIter.hasNext()) {
					List row = (List)srcIter.next();
					// Column 0 of each row is appended with no separator, in row order.
					srcText.append(row.get(0));
				}
				if(srcText.length() > 0) {
					// A target takes the joined text instead of the dialog, and the return skips
					// the dialog.
					if(this.target != null) {
						result.setData(srcText.toString());
						target.receive(action, result);
						return;
					}
								
					final SQLViewDialog dialog = new SQLViewDialog(Display.getCurrent().getActiveShell(), SWT.RESIZE | SWT.MAX | SWT.PRIMARY_MODAL);
					dialog.setTitle(NLS_Constants.DIALOG_Source);
					dialog.setTextString(srcText.toString());
					dialog.setSqlSyntax(true);
					dialog.setShowRealignSQLBT(false);
					dialog.setConnectionKey(connectionKey);
					dialog.setBlockOnOpen(true);
					dialog.setInitialSize(800, 600);
					dialog.open();						
				}
			}
		}
	}
	public String getSourceText() {
		return srcText;
	}

	public void setSourceText(String srcText) {
		this.srcText = srcText;
	}

	@Override
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	@Override
	public HashMap getParameterMap() {
		// Created on first use so the connection values added in run() stay on this action.
		if(paramMap == null)
			paramMap = new HashMap();
		return paramMap;
	}

	@Override
	public void setParameterMap(HashMap paramMap) {
		this.paramMap = paramMap;
	} 
	@Override
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}	
	@Override
  	public void setData(Object data) {
  		this.data = data;
  	} 	
  	/**
  	 * Exposes the target given to setTarget(); null when none was set.
  	 */
  	public ISqlActionTarget getTarget() {
  		return this.target;
  	}	
}
