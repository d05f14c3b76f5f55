/*
 * Generates source or DDL text for an SQL Server catalog object and hands it to a waiting
 * receiver. run fetches the catalog connection by key, checks it out, adds a "__FULLNAME__"
 * parameter built from schema and name, and calls getDDLInfo, which runs the mapped query and
 * joins the first row's column values line by line. The labelled result is posted to the target on
 * the display thread. The connection is then committed or rolled back, and the finally block
 * checks it back in and ends progress.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.mssql;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.DDLGenBaseAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;

public class DDLGenMSSQLAction extends DDLGenBaseAction {

	/**
	 * Assigned in run before getDDLInfo is called, which depends on it to open the SQL map
	 * session.
	 */
	private ConnectionInfo connInfo = null;

	@Override
	public void run() {
		if (connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
			if (connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
				try {
					// A failure here goes straight to the outer catch; no checkout or progress has
					// begun, so nothing is released.
					Connection conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
					try {
						NLS_Constants.PROGRESS_Generating_DDL_statements = "...";
						pluginInstance.startProgress(this, "...");
						connInfo.checkOut(conn);
						HashMap paramMap = getParameterMap();
						Result ddlResult = new Result();
						String id = super.getId();
						String sqlid = super.getSqlId();
						StringBuffer sb = new StringBuffer();
						// Produces "dbo.Orders" for schema "dbo" and name "Orders", just "Orders"
						// when there is no schema, and "" when both keys are absent.
						if (paramMap.containsKey("__SCHEMA__")) {
							sb.append(paramMap.get("__SCHEMA__"));
						}
						if (paramMap.containsKey("__NAME__")) {
							if (sb.length() > 0) {
								sb.append(".");
							}
							sb.append(paramMap.get("__NAME__"));
						}
						paramMap.put("__FULLNAME__", sb.toString());
						// Query errors come back as text rather than exceptions, so they are shown
						// as the result and the transaction is still committed.
						String ddlInfo = getDDLInfo(conn, sqlid, paramMap);
						ddlResult.setData(ddlInfo);
						String objectType = "";
						// Views are matched on a ".DDL" id while functions, procedures and
						// triggers use ".Source"; any other id leaves the type empty.
						if (id.equals("MSSQL.catalog.object.View.DDL")) {
							objectType = "View";
						}
						else if (id.equals("MSSQL.catalog.object.Function.Source")) {
							objectType = "Function";
						}
						else if (id.equals("MSSQL.catalog.object.Procedure.Source")) {
							objectType = "Procedure";
						}
						else if (id.equals("MSSQL.catalog.object.Trigger.Source")) {
							objectType = "Trigger";
						}
						// Absent keys print as "null" here, for example "View(null.Orders)",
						// because the raw map values are concatenated.
						ddlResult.setMessage(objectType+"("+paramMap.get("__SCHEMA__")+"."+paramMap.get("__NAME__")+")");
						if (target != null) {
							final Result result = ddlResult;
							// Delivery is only queued; the receiver runs later on the display
							// thread, after the connection may already be checked in.
							pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
								public void run() {
									target.receive(self, result);
								}
							});
						}
						conn.commit();
					}
					catch(final Exception e) {
						try {
							// Rollback errors are ignored so that the dialog reports the first
							// failure.
							conn.rollback();
						}
						catch (SQLException ex) {
							// ignore
						}
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openError(
										PluginInstance.getInstance().getPluginWindow().getShell(), 
										NLS_Constants.LABEL_Error, 
										e.getMessage(), 
										e);
							}
						});
					}
					finally {
						// Releases the connection and ends progress whether the block above
						// completed or threw.
						connInfo.checkIn(conn);
						pluginInstance.doneProgress(this);
					}
				}
				catch(final Exception e) {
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
	 * Uses only the first row and appends each column value followed by a newline, without column
	 * names: values "CREATE VIEW v AS" and "SELECT 1" give "CREATE VIEW v AS\nSELECT 1\n". Any
	 * exception, including a failed cast of the row, becomes the returned text.
	 */
	private String getDDLInfo(Connection conn, String sqlid, HashMap paramMap) {
		String ddlInfo = "";
		try {
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList(sqlid, paramMap);
			if (resultList != null && resultList.size() > 0) {
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				if (rowMap != null) {
					Collection values = rowMap.values();
					// A null row or a row with no columns leaves the empty string, whereas a null
					// or empty result list gives the not-found text.
					if (values != null && values.size() > 0) {
						StringBuffer sbDDL = new StringBuffer();
						Iterator iter = values.iterator();
						while (iter.hasNext()) {
							sbDDL.append(iter.next()); sbDDL.append("\n");
						}
						ddlInfo = sbDDL.toString();
					}
				}
			}
			else {
				ddlInfo = NLS_Constants.TEXT_DATANOTFOUND;
			}
		}
		catch(Exception e) {
			ddlInfo = e.getMessage();
		}
		return ddlInfo;
	}

}
