/*
 * Produces DDL-style text for one catalog object on a catalog connection and hands it, labelled,
 * to the inherited target on the UI thread. run checks the connection out, runs the mapped
 * statement named by getSqlId through getDDLInfo, builds a label from getId, then commits and
 * checks the connection back in. Any failure rolls back and shows an error dialog instead of
 * delivering a result. getDDLInfo turns the first result row into text, one entry per column in
 * column order.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.postgres;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.DDLGenBaseAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;

public class DDLGenPOSTGRESAction extends DDLGenBaseAction {
	
	/**
	 * Assigned in run before getDDLInfo is called; getDDLInfo casts it to ICatalogConnectionInfo
	 * to get a SqlMapSession for the checked-out connection.
	 */
	private ConnectionInfo connInfo = null;
	
	@Override
	public void run() {
		if(connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();		
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
			if(connInfo != null && (connInfo instanceof ICatalogConnectionInfo)) {
				
				try {
					Connection conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
					try {
						NLS_Constants.PROGRESS_Generating_DDL_statements = "...";
						pluginInstance.startProgress(this, "...");
						// The checkOut here is paired with checkIn in the finally block, so the
						// connection goes back even when generation throws.
						connInfo.checkOut(conn);
						
						HashMap paramMap = getParameterMap();
						
						final Result ddlResult = new Result();
						
						String id = super.getId();
						String sqlid = super.getSqlId();
						
						String ddlInfo = getDDLInfo(conn, sqlid, paramMap);						
						ddlResult.setData(ddlInfo);	
						
						String objectType = "";
						if (id.equals("POSTGRES.catalog.object.Table.DDL")) {					
							objectType = "Table";
						} else if (id.equals("POSTGRES.catalog.object.View.DDL")) {	
							objectType = "View";
						} else if (id.equals("POSTGRES.catalog.object.Function.DDL")) {	
							objectType = "Function";
						} else if (id.equals("POSTGRES.catalog.object.Procedure.DDL")) {	
							objectType = "Procedure";
						}
						
						// The label is type(schema.name): for id POSTGRES.catalog.object.View.DDL
						// with __SCHEMA__ public and __NAME__ v1 it reads View(public.v1), and an
						// id matching no branch gives just (public.v1).
						ddlResult.setMessage(objectType + "(" + paramMap.get("__SCHEMA__") + "." + paramMap.get("__NAME__") + ")");
						
						if(target != null) {
							final Result result = ddlResult;
							// Delivery goes through asyncExec so target.receive runs on the
							// display thread and not on the thread running this action.
							pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
								public void run(){
									target.receive(self, result);
								}
							});
						}
						
						conn.commit();
					} catch (final Exception exception) {
						try { conn.rollback(); } catch(SQLException s) {;}					
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
							public void run(){
								MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_Error, exception.getMessage(), exception);
							}
						});									
					} finally {
						connInfo.checkIn(conn);
						pluginInstance.doneProgress(this);
					}
				} catch(final Exception e) {
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_Error, e.getMessage(), e);
						}
					});
				}
			}
		}		
	}
	
	/**
	 * Only the first row is used. Errors are returned as the text instead of being thrown, so run
	 * still commits and delivers them as if they were DDL.
	 */
	private String getDDLInfo(Connection conn, String sqlid, HashMap paramMap) {
		String ddlInfo = "";
		try {
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList(sqlid, paramMap);
			if(resultList != null && resultList.size() > 0) {
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				if(rowMap != null) {
					Set keys = rowMap.keySet();
					if(keys != null) {
						StringBuffer sbDDL = new StringBuffer();
						Iterator<String> keyIter = keys.iterator();
						while(keyIter.hasNext()) {
							String key = keyIter.next();
							// Columns whose names start with CREATE or SQL ORIGINAL are written
							// bare, and any other column gets a comment header first; a row
							// {OWNER=app, CREATE TABLE=...} yields the lines "-- OWNER=", "app",
							// then the CREATE text, each ending in a newline.
							if(!(key.toUpperCase().startsWith("CREATE") || key.toUpperCase().startsWith("SQL ORIGINAL"))) {
								sbDDL.append("-- ");
								sbDDL.append(key); 
								sbDDL.append("=");
								sbDDL.append("\n");
							}
							sbDDL.append(rowMap.get(key));
							sbDDL.append("\n");
						}
						ddlInfo = sbDDL.toString();						
					}
				}
			} else {
				// A null or empty result list gives the not-found text rather than an empty
				// string.
				ddlInfo = NLS_Constants.TEXT_DATANOTFOUND;
			}
		} catch(Exception e) {
			ddlInfo = e.getMessage();
		}

		return ddlInfo;
	}
}
