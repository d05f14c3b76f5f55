/*
 * Reads a sample of an Excel sheet or CSV/text file through an ODBC connection on a worker thread
 * and hands the results to an IUploadFileTarget on the UI thread. Setters supply the connection
 * key, file path, check mode and SQL sheet name before run. run then issues a COUNT(*) query and a
 * SELECT * query against the bracketed sheet name, storing each SqlResult in resultList under its
 * sqlID. A modal progress dialog is open during the queries, and its cancel button calls cancel,
 * which cancels the current statement.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;

public class UploadFileDataAction implements Runnable, ICancelable {

	

	private String delimiter = "CSVDelimited";
	private String filePath = null;
	private String filterPath = null;
	private String connectionKey = null;
	private ProgressDialog dialog = null;
	/**
	 * Passed to both setMaxRows and setFetchSize, so with the default of 100 the data query
	 * returns at most 100 rows.
	 */
	private Integer fecthSize = 100;

	public Connection conn = null;
	public PreparedStatement stmt = null;
	public ResultSet resultSet = null;
	/**
	 * Keyed by SQL_SELECT_COUNT and SQL_SELECT_DATA and never cleared, so a reused instance keeps
	 * entries from earlier runs until they are overwritten.
	 */
	public LinkedHashMap<String, SqlResult> resultList = null;
	public IUploadFileTarget target = null;
	public String sheetName = null;
	public String sqlSheetName = null;
	// 先ず数を取得
	public static String[] sql = {"SELECT COUNT(*) AS COUNT FROM", "SELECT * FROM"};
	private UploadFileDataAction self = null;
	public String sqlID = null;
	public static String SQL_SELECT_COUNT = "select.uploadfileData.count";
	public static String SQL_SELECT_DATA = "select.uploadfileData.data";
	// mode
	public Integer checkMode = 0;
	
	public UploadFileDataAction(){
		self = this;
		resultList = new LinkedHashMap<String, SqlResult>();
	}
	
	private String getSQL(String sql){
		StringBuffer newSQL = new StringBuffer();
		newSQL.append(sql);
		// Modes 0 and 1 append the sheet name in brackets, e.g. "data.csv" turns "SELECT * FROM"
		// into "SELECT * FROM [data.csv]"; any other mode leaves the bare prefix.
		switch (checkMode) {
			case 0:
			case 1:
				newSQL.append(" [");
				newSQL.append(sqlSheetName);
				newSQL.append("]");
				break;
	
			default:
				break;
		}
		return newSQL.toString();
	}

	public void run() {
		if(filePath != null && filePath.length() > 0){
			ConnectionInfo info = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			SqlResult result = null;

			try {
				// getOdbcConnInfo and getConnection may throw SQLException, which the outer
				// handler stores under SQL_SELECT_COUNT and delivers like a normal result.
				ODBCConnectionDetail odbcDetail = info.getOdbcConnInfo(filePath, checkMode);
				// With an empty sheet name, run neither queries nor notifies the target.
				if(sqlSheetName != null && sqlSheetName.length() > 0){
					ResultSet resultSet = null;
					conn = odbcDetail.getConnection();
					try {
						info.checkOut(conn);
						if( conn != null )
						{
							progressDialogOpen();
							// Each pass closes the previous result set and statement before
							// preparing the next, so only one statement is open and cancel reaches
							// the current one.
							for(int j = 0; j < sql.length; j++){
								String sqls = getSQL(sql[j]);
								result = new SqlResult();
								if(j == 0){
									sqlID = SQL_SELECT_COUNT;
								}else if( j == 1){
									sqlID = SQL_SELECT_DATA;
								}
								if(resultSet != null){
									resultSet.close();
								}
								if( stmt != null )
								{
									stmt.close();
								}
								stmt = conn.prepareStatement(sqls);
								stmt.setMaxRows(fecthSize);
								stmt.setFetchSize(fecthSize);
								resultSet = stmt.executeQuery();
								if(resultSet != null){
									List rowsData = new ArrayList();
									while(resultSet.next()){
						                // Each row becomes a map from column name to value in
						                // column order, with one map per row in rowsData.
						                LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
										ResultSetMetaData metaData = resultSet.getMetaData();
										for ( int i = 1; i <= metaData.getColumnCount(); i++ )
										{
											row.put(metaData.getColumnName(i), resultSet.getObject(i));
										}
										rowsData.add(row);
									}
									result.setData(rowsData);
									resultList.put(sqlID, result);
								}
							}
						}
					} catch (SQLException e) {
						// The failing query's result carries the exception under the current
						// sqlID, so a failure in SELECT * leaves the stored count result beside
						// it; cancel then closes the dialog.
						result.setException(e);
						resultList.put(sqlID, result);
						cancel();
					}finally{
						// Runs on success and failure alike: it closes the resources, closes the
						// dialog and returns the connection through checkIn.
						try {
							if(resultSet != null){
					    		resultSet.close();
					    	}
							if( stmt != null )
							{
								stmt.close();
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
				    	progressDialogClose();
						info.checkIn(conn);
				    }
					// Delivered asynchronously on the workbench display thread with this action as
					// the sender, so the target can tell the source apart and read getSqlID.
					if(this.target != null){
						PluginInstance pluginInstance = PluginInstance.getInstance();
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
								target.receive(self, resultList);
							}
						});
					}
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				result = new SqlResult();
				result.setException(e1);
				sqlID = SQL_SELECT_COUNT;
				resultList.put(sqlID, result);
				if(this.target != null){
					PluginInstance pluginInstance = PluginInstance.getInstance();
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							target.receive(self, resultList);
						}
					});
				}
			} catch (Exception e1) {
				// Any other exception is only printed, and the target is not told.
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Cancels whichever statement run is executing and closes the progress dialog; it is called
	 * from the dialog's cancel button and after a query failure.
	 */
	public void cancel() {
		try {
			if(stmt != null){
				stmt.cancel();
			}
			progressDialogClose();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void setFetchSize(Integer fecthSize){
		this.fecthSize = fecthSize;
	}
	
	public void setTarget(IUploadFileTarget target) {
		this.target = target;
	}

	/**
	 * @param sheetName:the sheetName to set
	 */
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}
	
	/**
	 * @return sheetName:the sheetName
	 */
	public String getSheetName() {
		return sheetName;
	}
	
	/**
	 * @param sqlSheetName:the sqlSheetName to set
	 */
	public void setSQLSheetName(String  sqlSheetName) {
		this.sqlSheetName = sqlSheetName;
	}
	
	/**
	 * @param filePath:the filePath to set
	 */
	public void setFilePath(String  filePath) {
		this.filePath = filePath;
	}
	
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	public void setFilterPath(String filterPath) {
		this.filterPath = filterPath;
	}
	
	/**
	 * (ProgressDialog)open処理
	 */
	private void progressDialogOpen(){
		// syncExec blocks the worker until the dialog is created and open, so dialog is set before
		// any query starts.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				dialog = new ProgressDialog( PluginInstance.getInstance().getPluginWindow().getShell(), 
						SWT.SYSTEM_MODAL | SWT.TITLE, SWT.HORIZONTAL | SWT.INDETERMINATE);
				// Mode 0 is titled Excel, and every other mode CSV/text.
				dialog.setTitle(((checkMode.intValue() == 0)? "Excel ":"Csv, Text ") + NLS_Constants.DIALOG_FileData_Read );
				dialog.setCancelListener(new SelectionListener() {
	
					public void widgetSelected(SelectionEvent e) {
						cancel();
					}
	
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				dialog.open();
				StringBuffer str = new StringBuffer();
				str.append((checkMode.intValue() == 0)? "Excel ":"Csv, Text ");
				str.append(NLS_Constants.MESSAGE_FileData_Reading);
				dialog.setMessageString(str.toString());
			}
		});
	}
	
	/**
	 * (ProgressDialog)close処理
	 */
	private void progressDialogClose(){
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if(dialog != null){
					dialog.close();
				}
			}
		});
	}
	
	public String getSqlID(){
		return sqlID;
	}

	/**
	 * @param checkMode the checkMode to set
	 */
	public void setCheckMode(Integer checkMode) {
		this.checkMode = checkMode;
	}
	
	/**
	 * @param delimiter the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

}
