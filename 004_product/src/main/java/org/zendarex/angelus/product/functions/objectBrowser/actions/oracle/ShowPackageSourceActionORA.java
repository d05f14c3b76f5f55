/*
 * Fetches the source of an Oracle package in the background and either forwards it as one labelled
 * text to a target or shows spec and body in a text dialog. run() only queries when no source text
 * was preset and a connection key exists. It fills this action's parameter map from the connection
 * info, flags ISPACKAGE, and dispatches an IBatisSqlAction whose target is this object. receive()
 * splits the returned rows into spec and body by their second column. Callers set the connection
 * key and optionally the map, target and data before run().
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
import org.zendarex.angelus.product.functions.dialog.ShowTextDialog;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class ShowPackageSourceActionORA implements Runnable, ISqlActionTarget, IReflect {
	/**
	 * Only checked by run(): a preset value stops the query and is not shown anywhere.
	 */
	private String srcText = null;
	private HashMap paramMap = null;
	private String connectionKey;
	private String textString = null;
	private String subTextString = null;
	private boolean isPackate = false;
	private ConnectionInfo connInfo = null;
	private ISqlActionTarget target  = null;
  	private Object data = null;
  		
	public void run() {
		// Local map shadowing the field; it is the field's map, created on demand by
		// getParameterMap().
		HashMap paramMap = this.getParameterMap();
		if(srcText == null && connectionKey != null ) {
			//database에서 ddl 받음..
			PluginInstance pluginInstance = PluginInstance.getInstance();
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
			connInfo.getParameterMap(paramMap);				
			// Passed with the connection parameters to the getSource statement.
			paramMap.put("ISPACKAGE", "true");
			runSQL(paramMap);			
		}			
	}

	/**
	 * Needs connInfo assigned by run(); an exception while building the action is discarded, so
	 * nothing is shown.
	 */
	public void runSQL(HashMap param) {
		try {
			if(connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
				SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)this.connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
				IBatisSqlAction action = new IBatisSqlAction();
				action.setConnectionKey(this.connectionKey);					
				action.setTarget(this);
				action.setSqlId("ORA.catalog.object.sql.getSource");
				action.setSqlMapSession(sqlMapSession);
				action.setParameterMap(param);
				if(data != null) {
					action.setData(data);
				}
				// The query runs off the calling thread, and its SqlResult comes back through
				// receive().
				ThreadDispatcher.async(action, "getSource");				
			}
		} catch(Exception e) {
		}
	}
	/**
	 * Dialogs here use Display.getCurrent(), which in SWT returns null on a non-UI thread.
	 */
	public void receive(ISqlAction action, Object object) {
		SqlResult sqlResult = (SqlResult)object;
		Result result = null;
		// A Result is built only when a target exists; without one the text goes to a dialog.
		if(target != null)
			result = new Result();
		action.getParameterMap();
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
				StringBuffer headerText = new StringBuffer();
								
				Iterator srcIter = sqlResult.getRows().iterator();
				while(srcIter.hasNext()) {
					List row = (List)srcIter.next();
					StringBuffer tempBF = null;
					// Column 1 is the object type: "PACKAGE" rows go to the spec buffer, all
					// others to the body buffer; column 0 is appended unchanged.
					if(row.get(1).equals("PACKAGE")) {
						tempBF = headerText;
					} else {
						tempBF = srcText;
					}
					tempBF.append(row.get(0));
				}
				if(srcText.length() > 0 || headerText.length() > 0) {
					if(target != null) {
						StringBuffer sb = new StringBuffer(0);
						if(headerText.length() > 0) {
							// With spec "A" and body "B" the target receives
							// "--PACKAGE\nA\n\n--PACKAGE BODY\nB".
							sb.append( "--PACKAGE\n").append(headerText).append("\n\n");
						}
						if(srcText.length() > 0) {							
							sb.append( "--PACKAGE BODY\n").append(srcText);							
						}					
						result.setData( sb.toString());
						target.receive(action, result);
						// Returning here skips the dialog when a target takes the text.
						return;
					} 		
					// Stored in fields because showDialog() reads them there.
					this.textString = headerText.toString();
					this.subTextString = srcText.toString();
					this.showDialog();				
				}
			}
		}
	}
	
	private void showDialog() {
		// Blocks until closed, showing the spec as the main text and the body as the sub text at
		// 800x600.
		ShowTextDialog dialog = new ShowTextDialog(Display.getCurrent().getActiveShell(), SWT.RESIZE | SWT.MAX);
		dialog.setTitle(NLS_Constants.DIALOG_Source);
		dialog.setSqlSyntax(true);
		dialog.setTextString(this.textString);
		dialog.setSubTextString(this.subTextString);
		dialog.setConnectionKey(this.connectionKey);
		dialog.setBlockOnOpen(true);
		dialog.setInitialSize(800, 600);
		dialog.open();
	}
	public String getSourceText() {
		return srcText;
	}

	public void setSourceText(String srcText) {
		this.srcText = srcText;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	/**
	 * Created on first use so the values put into it in run() stay on this action.
	 */
	public HashMap getParameterMap() {
		if(paramMap == null)
			paramMap = new HashMap();
		return paramMap;
	}

	public void setParameterMap(HashMap paramMap) {
		this.paramMap = paramMap;
	} 
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}	
  	public void setData(Object data) {
  		this.data = data;
  	} 	
}
