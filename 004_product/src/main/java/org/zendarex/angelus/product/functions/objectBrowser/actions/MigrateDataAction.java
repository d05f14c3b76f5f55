/*
 * Checks a table for rows and opens a data-migration dialog for it. run() first checks the
 * connection type and the licensed customer name. It then builds a quoted schema.table name from
 * the parameter map and runs a COUNT query and a one-row sample query on a checked-out catalog
 * connection. If the table has data, it hands both results to openMigrationTableDialog on the UI
 * thread. Any failure, and the job's final outcome, is shown to the user as a message dialog.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.dialog.MigrateDataDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.dialog.MigrateDataJob;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MigrateDataAction extends SqlAction implements IReflect {

	/**
	 * Has no WHERE or row limit; getQueryResult caps it at one row through setMaxRows, but the
	 * same text passed to SqlRunAction in the dialog carries no such cap.
	 */
	private static String SQLSampling = "SELECT * FROM __OBJECT_NAME__ ";
	
	private static String SQLCounting = "SELECT COUNT(*) FROM __OBJECT_NAME__ ";
	

	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	private MigrateDataAction self = null;
	
	/**
	 * getTotalRowCount and getSampleRow both overwrite startTime and endTime, so after run() they
	 * hold the timing of the sample query only.
	 */
	private long startTime = 0;
	
	private long endTime = 0;

	private ISqlActionTarget target = null;

	public MigrateDataAction() {
		self = this;
	}
	
	/**
	 * setMaxRows(1) applies to both the count and the sample query. An SQLException is rethrown to
	 * the caller. Any other exception is printed and the result is returned as it stands, possibly
	 * without data.
	 */
	private SqlResult getQueryResult(Connection conn, String sqlString) throws SQLException{
		ResultSetSqlResult result = new ResultSetSqlResult();
		Statement stmt = null;
		ResultSet rs = null;

		try{
			stmt = conn.createStatement();
			stmt.setMaxRows(1);
			rs = stmt.executeQuery(sqlString);
			result.setData(conn, rs);
		}catch(SQLException sqle){
			throw sqle;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The ResultSet is closed before its Statement, and each close swallows its own
			// failure so the other still runs.
			if(rs != null){
				try{rs.close();}catch(Exception ignored){}
			}
			if(stmt != null){
				try{stmt.close();}catch(Exception ignored){}
			}
		}
		return result;
	}

	@Override
	public void run() {
		// Each guard that fails (no key, no ConnectionInfo, not a catalog connection) makes run()
		// return silently with no message.
		if(connectionKey != null){
			final ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			if(connInfo != null){
				if(connInfo instanceof ICatalogConnectionInfo){
					LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
					String customer = licInfo.getCustomerName();
					
					// A matching customer name gets a notice on the UI thread, and run() returns
					// before any connection is taken.
					if(customer.matches(".*(?i)(ExampleCustomer).*")) {
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
							public void run() {
								MessageDialog.openInformation(pluginInstance.getPluginWindow().getShell(), 
										NLS_Constants.LABEL_Warning, 
										NLS_Constants.MESSAGE_Disable_Function_bySecurity);
							}
						});
						return;
					}
					
					HashMap paramMap = this.getParameterMap();
					try {
						// If getting the connection throws, the inner try is never entered, so no
						// checkIn or doneProgress runs; the outer catch only shows the error.
						Connection conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
						try{
							pluginInstance.startProgress(
									this,NLS_Constants.PROGRESS_Query_for_show_data+"...");
							connInfo.checkOut(conn);
							
							String objectSchema = (String)paramMap.get("__SCHEMA__");
							String objectName = (String)paramMap.get("__NAME__");
							
							// When either parameter is null or empty, nothing is queried or shown,
							// and the finally block still checks the connection in.
							if(objectSchema != null && objectSchema.length() > 0 && 
									objectName != null && objectName.length() > 0){
								// This unquoted value is always replaced by one of the two
								// branches below.
								String objectSchemaName = objectSchema.trim() + "." + objectName.trim();

								// kinds 4 and 5 quote identifiers with backticks, the rest with double quotes
								if(connInfo.getKindOfDB() == 4 || connInfo.getKindOfDB() == 5) {
									// Embedded backticks are doubled, e.g. schema a`b and name t
									// give `a``b`.`t`.
									objectSchemaName = "`" + objectSchema.trim().replace("`", "``") + "`.`" 
											+ objectName.trim().replace("`", "``") + "`";
								} else {
									// Embedded double quotes are doubled, e.g. schema my"s and
									// name t give "my""s"."t".
									objectSchemaName = "\"" + objectSchema.trim().replace("\"", "\"\"") + "\"." 
											+ "\"" + objectName.trim().replace("\"", "\"\"") + "\"";
								}
								
								// The dialog receives the raw, untrimmed schema and name, not the
								// quoted form used in SQL.
								final String srcSchema = objectSchema;
								final String srcName = objectName;
								final int totalRowCount = getTotalRowCount(conn, objectSchemaName);
								final LinkedHashMap sampleRow = getSampleRow(conn, objectSchemaName);
								final String sql = SQLSampling.replace("__OBJECT_NAME__", objectSchemaName);
								// A count of 0, which also results when the count value cannot be
								// converted, or a table with no sample row leads to the "data not
								// found" message instead of the dialog.
								if(totalRowCount > 0 && sampleRow != null) {
									pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
										public void run() {
											openMigrationTableDialog(connInfo, srcSchema, srcName, sampleRow, totalRowCount, sql);
										}
									});
								} else {
									pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
										public void run() {
											MessageDialog.openInformation(pluginInstance.getPluginWindow().getShell(), 
													NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_DataNotFound);
										}
									});
								}
							}
						}finally{
							connInfo.checkIn(conn);
							pluginInstance.doneProgress(this);
						}
					} catch (final Exception exception) {
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
							public void run() {
								MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), 
										NLS_Constants.DIALOG_Internal_Error, exception);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the UI thread through asyncExec from run(). It wires the sample, count, names and a
	 * SqlRunAction holding the sampling SQL into the dialog, and then opens it.
	 */
	private void openMigrationTableDialog(ConnectionInfo connInfo, String srcSchema, 
			String srcName, LinkedHashMap sampleRow, int totalRowCount, String sql){
		Shell shell = pluginInstance.getPluginWindow().getShell();
		try{
			
			SqlRunAction sqlRunAction = new SqlRunAction();
			sqlRunAction.setSql(sql);
			
			MigrateDataDialog dialog = new MigrateDataDialog(shell);
			dialog.setConnectionKey(this.getConnectionKey());
			dialog.setSourceControl(sampleRow);
			dialog.setSourceRowCount(totalRowCount);
			dialog.setSourceSchema(srcSchema);
			dialog.setSourceName(srcName);
			dialog.setSqlRunAction(sqlRunAction);
			// done() may arrive off the UI thread, hence syncExec. The checks are ordered: a job
			// exception is reported first, then any non-OK status is reported as a user cancel,
			// and only an OK status reports the target table and inserted row count.
			dialog.setJobChangeAdapter(new JobChangeAdapter(){
				@Override
				public void done(IJobChangeEvent event) {

					super.done(event);
					
					IStatus status = event.getResult();
					final Throwable t = status.getException();
					if (t != null){
						Display.getDefault().syncExec(new Runnable(){
							public void run() {
								MessageDialog.openError(shell, 
										NLS_Constants.LABEL_Error, 
										NLS_Constants.MESSAGE_Error_Occurred, t);
							}
						});
					}else if(! status.isOK()){
						Display.getDefault().syncExec(new Runnable(){
							public void run() {
								MessageDialog.openInformation(shell, 
										NLS_Constants.LABEL_CANCEL, 
										NLS_Constants.MESSAGE_User_Canceled);
							}
						});
					}else if(status.isOK()){
						// The cast assumes the dialog runs a MigrateDataJob; any other job type
						// would throw here inside done().
						final MigrateDataJob job = (MigrateDataJob)event.getJob();
						Display.getDefault().syncExec(new Runnable(){
							public void run() {
								int proceedRowCnt = job.getProceedRowCnt();
								String targetSchema = job.getTargetTableSchema();
								String targetName = job.getTargetTableName();
								MessageDialog.openInformation(shell, 
										NLS_Constants.LABEL_COMPLETED, 
										NLS_Constants.TEXT_COMPLETED+"\n"+
										targetSchema + "." + targetName+" ("+NLS_Constants.TEXT_InsertRowCount+":"+proceedRowCnt+")");
							}
						});
					}
					
				}
			});
			
			dialog.open();
			
		}catch(Exception e){
			e.printStackTrace();
			MessageDialog.openError(shell, 
					NLS_Constants.LABEL_Error, 
					NLS_Constants.MESSAGE_Error_Occurred, e);
		}
	}
	
	/**
	 * Reads the first column of the first row through Utils.getIntValue with 0 as the fallback. An
	 * empty result or a failed conversion yields 0 rather than an error, while an SQLException
	 * propagates.
	 */
	private int getTotalRowCount(Connection conn, String objectSchemaName) throws SQLException{
		int rtn = 0;
		
		String sql = SQLCounting.replace("__OBJECT_NAME__", objectSchemaName);
		SqlResult result = null;
		this.startTime = System.currentTimeMillis();
		try {
			result = getQueryResult(conn, sql);
			List rows = result.getRows();
			if(rows != null && rows.size() > 0){
				List row = (List) rows.get(0);
				try {
					rtn = Utils.getIntValue(row.get(0), 0);
				} catch (Exception e) {
					// Cast Exception
				}
			}
		}catch (SQLException sqle) {
			throw sqle;
		}finally{
			this.endTime = System.currentTimeMillis();
		}
		
		return rtn;
	}
	
	/**
	 * Pairs each column name with the value at the same index of the first row. The LinkedHashMap
	 * keeps column order, and null is returned when the table has no rows.
	 */
	private LinkedHashMap<String,Object> getSampleRow(Connection conn, String objectSchemaName) throws SQLException {
		LinkedHashMap<String,Object> rtn = null;

		String sql = SQLSampling.replace("__OBJECT_NAME__", objectSchemaName);
		SqlResult result = null;
		this.startTime = System.currentTimeMillis();
		try {
			result = getQueryResult(conn, sql);
			List columns = result.getColumns();
			List rows = result.getRows();
			if(rows != null && rows.size() > 0){
				List row = (List) rows.get(0);
				rtn = new LinkedHashMap<String,Object>();
				for (int i = 0 ; i < columns.size() ; i ++){
					String key = (String) columns.get(i);
					Object value = row.get(i);
					rtn.put(key, value);
				}
			}
		}catch (SQLException sqle) {
			throw sqle;
		}finally{
			this.endTime = System.currentTimeMillis();
		}
		
		return rtn;
	}

	/**
	 * setTarget discards its argument and getTarget returns null, so this action reports only
	 * through its own dialogs.
	 */
	public void setTarget(ISqlActionTarget target) {
	}

	public ISqlActionTarget getTarget() {
		return null;
	}

}
