/*
 * Fetches the source of a package in the background and shows it either through a target or in a
 * text dialog. run fills the lazily created parameter map from the connection info, marks it as a
 * package request and calls runSQL. runSQL configures an IBatisSqlAction with this object as its
 * target and dispatches it on another thread through ThreadDispatcher. receive then splits the
 * returned rows into package header and body text by their second column. A target, if one is set,
 * gets the combined text; otherwise both parts go to a modal ShowTextDialog.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.tibero;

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

public class ShowPackageSourceActionTIBERO implements Runnable, ISqlActionTarget, IReflect {
	/**
	 * When this is non-null, run does nothing; the text is only stored and read back through the
	 * accessors.
	 */
	private String srcText = null;
	private HashMap paramMap = null;
	private String connectionKey;
	
	private String textString = null;
	private String subTextString = null;
	private boolean isPackate = false;
	
	private ConnectionInfo connInfo = null;
	
	/**
	 * Target for Receive result of action.
	 */
	private ISqlActionTarget target = null;
	/**
	 * Passed on to the IBatisSqlAction only when set.
	 */
	private Object data = null;
	
	public void run() {
		HashMap paramMap = getParameterMap();		
		if(srcText == null && connectionKey != null) {
			
			PluginInstance pluginInstance = PluginInstance.getInstance();		
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
			
			// run requires connectionKey to resolve to connection info, because the lookup result
			// is used here without a null check.
			connInfo.getParameterMap(paramMap);
			paramMap.put("ISPACKAGE", "true");
			runSQL(paramMap);			
		}
	}
	
	/**
	 * Does nothing unless connInfo is an ICatalogConnectionInfo. The session is built on that
	 * info's catalog connection, and the rows come back to receive once ThreadDispatcher has run
	 * the action.
	 */
	public void runSQL(HashMap param) {
		
		try{
		if(connInfo != null && connInfo instanceof ICatalogConnectionInfo)	{			
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession( ((ICatalogConnectionInfo)connInfo).getCatalogConnection());		
			IBatisSqlAction action = new IBatisSqlAction();
			action.setConnectionKey(connectionKey);
			action.setTarget(this);
			action.setSqlId("TIBERO.catalog.object.sql.getSource");
			action.setSqlMapSession(sqlMapSession);
			action.setParameterMap(param);
			if(data != null) {action.setData(data);}
			
			// run action in background thread.
			ThreadDispatcher.async(action, "getSource");
		}
		} catch(Exception e) {}
	}
	
	/**
	 * Display.getCurrent() is null off the SWT UI thread, so the dialogs here need receive to be
	 * called on that thread.
	 */
	public void receive(ISqlAction action, Object resultObject) {
		SqlResult sqlResult = (SqlResult)resultObject;
		Result result = null;
		// A Result is made only when there is a target to hand it to. On an exception it records
		// the error, but the target is not called; only the error dialog is shown.
		if(target != null) {
			result = new Result();
		}
		
		action.getParameterMap();		
		if(sqlResult.isException()){				
			Exception e = sqlResult.getException();
			if(result != null) result.setException(e);				
			MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Exception, e.getMessage(), e);							
		}else if(sqlResult.getRows() == null || sqlResult.getRows().size() == 0){			
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.TEXT_DATANOTFOUND);			
		} else {

			if(sqlResult.getRows() != null) {				
				StringBuffer srcText = new StringBuffer();
				StringBuffer headerText = new StringBuffer();
				
				Iterator srcIter = sqlResult.getRows().iterator();
				
				while(srcIter.hasNext()) {
					List row = (List)srcIter.next();
					StringBuffer tempBF = null;
					
					// Each row is a list whose column 0 is a source fragment and whose column 1 is
					// its type. PACKAGE rows build the header and every other type builds the
					// body, with fragments appended in row order and no separator.
					if(row.get(1).equals("PACKAGE")){
						tempBF = headerText;
					} else {
						tempBF = srcText;
					}
					tempBF.append(row.get(0));
				}
				// For the target, header "A" and body "B" become "--PACKAGE\nA\n\n--PACKAGE
				// BODY\nB", and each part is included only when it is non-empty.
				if(srcText.length() > 0 || headerText.length() > 0) {
					if(target != null) {						
						StringBuffer sb = new StringBuffer(0);
						if(headerText.length() > 0) {
							sb.append("--PACKAGE\n").append(headerText).append("\n\n");
						}
						if(srcText.length() > 0){
							sb.append("--PACKAGE BODY\n").append(srcText);
						}
						result.setData(sb.toString());
						target.receive(action, result);					
					} else {						
						this.textString = headerText.toString();
						this.subTextString = srcText.toString();						
						showDialog();
					}					
				}
			}
		}
	}
	
	/**
	 * Opens modally at 800 by 600 with the header as the main text and the body as the sub text,
	 * blocking the caller until it is closed.
	 */
	private void showDialog() {
		// dialog style bits
		ShowTextDialog dialog = new ShowTextDialog(Display.getCurrent().getActiveShell(), SWT.MAX | SWT.RESIZE);
		dialog.setTitle(NLS_Constants.DIALOG_Source);
		dialog.setSqlSyntax(true);
		dialog.setTextString(textString);
		dialog.setSubTextString(subTextString);
		
		dialog.setConnectionKey(connectionKey);		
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
	 * @return the paramMap
	 */
	public HashMap getParameterMap() {
		// Created on first use so run always has a map to fill; a map given through
		// setParameterMap is used and changed in place.
		if(this.paramMap == null) paramMap = new HashMap<String, String>();
		return paramMap;
	}

	/**
	 * @param paramMap the paramMap to set
	 */
	public void setParameterMap(HashMap paramMap) {
		this.paramMap = paramMap;
	}
	
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
	
	public void setData(Object data) {this.data = data; }
}
