/*
 * Generates DDL text for a MySQL catalog object and delivers it to a waiting receiver. run
 * resolves the catalog connection from the key, checks it out, derives a "__FULLNAME__" parameter
 * from schema and name, and calls getDDLInfo, which executes the mapped query and turns its first
 * row into text. The result is labelled with the object type and posted to the target on the
 * display thread. The connection is then committed or rolled back, and the finally block checks it
 * in and ends progress.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.mysql;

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

public class DDLGenMYSQLAction extends DDLGenBaseAction {

	/**
	 * Set by each run call and used by getDDLInfo to open the SQL map session, so run must assign
	 * it first.
	 */
	private ConnectionInfo connInfo = null;

	@Override
	public void run() {
		if (connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
			if (connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
				try {
					// If this throws, the outer catch reports it; checkIn and doneProgress are
					// skipped since nothing was checked out or started.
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
						// The dot is added only when a schema was written first: "sales" and
						// "invoice" give "sales.invoice", a name alone gives "invoice", and no
						// keys give "".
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
						// Never throws for query problems; the error message becomes the DDL text
						// and the commit below still runs.
						String ddlInfo = getDDLInfo(conn, sqlid, paramMap);
						ddlResult.setData(ddlInfo);
						// Stays empty for an id outside the listed ones, so the label reads like
						// "(sales.invoice)".
						String objectType = "";
						if (id.equals("MYSQL.catalog.object.Database.DDL")) {
							objectType = "Database";
						}
						else if (id.equals("MYSQL.catalog.object.Table.DDL")) {
							objectType = "Table";
						}
						else if (id.equals("MYSQL.catalog.object.View.DDL")) {
							objectType = "View";
						}
						else if (id.equals("MYSQL.catalog.object.Event.DDL")) {
							objectType = "Event";
						}
						else if (id.equals("MYSQL.catalog.object.Function.DDL")) {
							objectType = "Function";
						}
						else if (id.equals("MYSQL.catalog.object.Procedure.DDL")) {
							objectType = "Procedure";
						}
						else if (id.equals("MYSQL.catalog.object.Trigger.DDL")) {
							objectType = "Trigger";
						}
						else if (id.equals("MYSQL.catalog.object.User.DDL")) {
							objectType = "User";
						}
						// Built from the raw map entries, so a missing schema or name appears as
						// "null", e.g. "Trigger(null.invoice)".
						ddlResult.setMessage(objectType+"("+paramMap.get("__SCHEMA__")+"."+paramMap.get("__NAME__")+")");
						if (target != null) {
							final Result result = ddlResult;
							// The target receives the result asynchronously on the display thread,
							// possibly after the connection has been checked in; the final local
							// lets the anonymous class capture it.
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
							// Any rollback failure is dropped so that the original error is what
							// gets displayed.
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
						// Always returns the checked-out connection and closes the progress
						// indicator, on both the normal and exception paths.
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
	 * Only the first result row is used. Columns named with a "CREATE" or "SQL ORIGINAL" prefix,
	 * ignoring case, are written as bare values, and all others as "-- name=value". Example:
	 * {Event=e1, sql_mode=STRICT, Create Event=CREATE EVENT e1 ...} gives "-- Event=e1\n--
	 * sql_mode=STRICT\nCREATE EVENT e1 ...\n".
	 */
	private String getDDLInfo(Connection conn, String sqlid, HashMap paramMap) {
		String ddlInfo = "";
		try {
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList(sqlid, paramMap);
			if (resultList != null && resultList.size() > 0) {
				// A row of another map type fails the cast and the message is returned instead;
				// lines appear in the map's insertion order.
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				if (rowMap != null) {
					Set keys = rowMap.keySet();
					if (keys != null) {
						StringBuffer sbDDL = new StringBuffer();
						Iterator<String> keyIter = keys.iterator();
						while (keyIter.hasNext()) {
							String key = keyIter.next();
							if (key.toUpperCase().startsWith("CREATE")
									|| key.toUpperCase().startsWith("SQL ORIGINAL")
									) {
								// no need to display
							}
							else {
								sbDDL.append("-- "); sbDDL.append(key); sbDDL.append("=");
							}
							sbDDL.append(rowMap.get(key)); sbDDL.append("\n");
						}
						ddlInfo = sbDDL.toString();
					}
				}
			}
			else {
				// Reached for a null or empty list; a null first row instead leaves the result as
				// the empty string.
				ddlInfo = NLS_Constants.TEXT_DATANOTFOUND;
			}
		}
		catch(Exception e) {
			ddlInfo = e.getMessage();
		}
		return ddlInfo;
	}

}
