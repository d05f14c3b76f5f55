/*
 * Runs a spreadsheet-sheet import over an ODBC connection on a worker thread and hands the results
 * to an import target on the UI thread. The caller sets the file path, connection key, SQL sheet
 * name, fetch size and target, then runs the object. The run first counts the sheet's rows and
 * then reads its data, and each result goes into one shared map under its SQL ID. A modal progress
 * dialog stays open while the queries run. Its cancel button, and any query error, stop the
 * running statement through the same cancel path.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.odbc;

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
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common.IImportTarget;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;

/**
 * ファイルを読み込み、データを作成します。
 */
public class ImportOdbcInfoAction implements Runnable, ICancelable {
	private String delimiter = null;
	private String filePath = null;
	private String filterPath = null;
	private String connectionKey = null;
	private ProgressDialog dialog = null;
	/**
	 * Caps both the rows each query returns and the JDBC fetch size. With the default of 100 and a
	 * 250-row sheet, the data result holds only 100 rows.
	 */
	private Integer fetchSize = 100;
	private Connection conn = null;
	private PreparedStatement stmt = null;
	/**
	 * Keyed by SQL ID in insertion order, so the count result comes before the data result. An
	 * error is stored here as a result that carries the exception.
	 */
	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, SqlResult> resultList = null;
	private IImportTarget target = null;
	private String sheetName = null;
	private String sqlSheetName = null;
	/**
	 * Run in array order. Index 0 maps to SQL_SELECT_COUNT and index 1 to SQL_SELECT_DATA, and
	 * getSql appends the bracketed sheet name to each.
	 */
	private static String[] sqls = new String[]{ "SELECT COUNT(*) AS COUNT FROM", "SELECT * FROM"};
	/**
	 * Lets the anonymous UI runnables pass this instance to the target.
	 */
	private ImportOdbcInfoAction self = null;
	/**
	 * Holds the ID of the query being run, so the catch block files its exception under the query
	 * that failed.
	 */
	private String sqlID = null;
	
	/** SQL ID SELECT COUNT */
	public static String SQL_SELECT_COUNT = "select.uploadfileData.count";
	/** SQL ID SELECT DATA */
	public static String SQL_SELECT_DATA = "select.uploadfileData.data";
	
	/**
	 * コンストラクタ
	 **/
	@SuppressWarnings("unchecked")
	public ImportOdbcInfoAction() {
		this.self = this;
		this.resultList = new LinkedHashMap<String, SqlResult>();
	}
	
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@SuppressWarnings("unchecked")
	public void run() {
		// With no file path, the run does nothing and the target is not called.
		if (getFilePath() == null || getFilePath().length() <= 0) {
			return;
		}
		
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.connectionKey);
		ODBCConnectionDetail connDetail = null;
		SqlResult result = null;
		try {
			// Throws SQLException here or in getConnection, which is handled by the outer catch
			// under the count ID.
			connDetail = connInfo.getOdbcConnInfo(getFilePath(), 1);
			
			// With no SQL sheet name, nothing is queried and the target is never notified.
			if (this.sqlSheetName != null && this.sqlSheetName.length() > 0) {
				ResultSet resultSet = null;
				
				// コネクションの取得
				this.conn = connDetail.getConnection();
				if (this.conn != null) {
					try {
						// Every checkOut is paired with the checkIn in the finally block, which
						// runs whether the queries succeed or fail.
						connInfo.checkOut(this.conn);
						// Opens the dialog before the first query, so the user can cancel a
						// long-running statement.
						progressDialogOpen();
						
						for (int i=0; i<sqls.length; i++) {
							String sql = this.getSql(sqls[i]);
							result = new SqlResult();
							if (i == 0) {
								this.sqlID = ImportOdbcInfoAction.SQL_SELECT_COUNT;
							} else if (i == 1) {
								this.sqlID = ImportOdbcInfoAction.SQL_SELECT_DATA;
							}
							this.stmt = this.conn.prepareStatement(sql);
							// setMaxRows also limits the count query, but that query returns a
							// single row.
							this.stmt.setMaxRows(this.fetchSize);
							this.stmt.setFetchSize(this.fetchSize);
							
							resultSet = this.stmt.executeQuery();
							if (resultSet != null) {
								// Each row maps column name to value in column order, so the
								// target can rebuild columns by position.
								List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String,Object>>();
								
								while (resultSet.next()) {
									LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
									ResultSetMetaData metaData = resultSet.getMetaData();
									for (int j=1; j<=metaData.getColumnCount(); j++) {
										row.put(metaData.getColumnName(j), resultSet.getObject(j));
									}
									rows.add(row);
								}
								
								result.setData(rows);
								// The result is stored only when the driver returns a ResultSet.
								this.resultList.put(this.sqlID, result);
							}
							
							// 次のSQLの前に、このSQLのResultSetとステートメントを閉じる
							if (resultSet != null) {
								resultSet.close();
							}
							// Closing here keeps at most one statement open. The finally block
							// closes whatever the last iteration left open.
							this.stmt.close();
						}
					} catch (SQLException e) {
						// 処理イベント領域外に送るので表示不要
						result.setException(e);
						// The error replaces any result stored under the same ID. When the data
						// query fails, the earlier count result is kept.
						this.resultList.put(this.sqlID, result);
						// Cancels the statement and closes the dialog. The finally block then
						// closes the dialog again, which is harmless.
						this.cancel();
					} finally {
						try {
							// ResultSetの切断
							if (resultSet != null) {
								resultSet.close();
							}
							
							if (this.stmt != null) {
								this.stmt.close();
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// The dialog is closed before checkIn, on both the success and the error
						// path.
						progressDialogClose();
						
						connInfo.checkIn(this.conn);
					}
					
					// Delivered through asyncExec so the target runs on the UI thread, after the
					// dialog has closed and the connection has been returned.
					if (this.target != null) {
						PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
							
							public void run() {
								ImportOdbcInfoAction.this.target.receive(self, self.resultList);
							}
						});
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = new SqlResult();
			result.setException(e);
			// Connection failures have no query ID yet, so they are reported under the count ID.
			this.resultList.put(ImportOdbcInfoAction.SQL_SELECT_COUNT, result);
			if (this.target != null) {
				PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
					
					public void run() {
						ImportOdbcInfoAction.this.target.receive(self, self.resultList);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* (非 Javadoc)
	 * @see org.zendarex.develop.framework.common.interfaces.ICancelable#cancel()
	 */
	public void cancel() {
		try {
			// Called from the dialog button on the UI thread while the worker blocks in
			// executeQuery. The statement's cancel ends that call with an SQLException, which the
			// run then handles.
			if (this.stmt != null) {
				this.stmt.cancel();
			}
			
			// Closing the dialog here means a cancel from the button closes it immediately,
			// without waiting for the worker.
			progressDialogClose();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * プログレスダイアログを表示します。
	 */
	private void progressDialogOpen() {
		// syncExec blocks the worker until the dialog exists, so cancel and close find the field
		// set.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				int style = SWT.SYSTEM_MODAL | SWT.TITLE;
				
				ImportOdbcInfoAction.this.dialog = new ProgressDialog(
						PluginInstance.getInstance().getPluginWindow().getShell(),
						style, SWT.HORIZONTAL | SWT.INDETERMINATE);
				
				ImportOdbcInfoAction.this.dialog.setTitle(new StringBuilder("Csv, Text ").append(NLS_Constants.DIALOG_FileData_Read).toString());
				
				// Pressing cancel routes through the same cancel used on query errors.
				ImportOdbcInfoAction.this.dialog.setCancelListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						ImportOdbcInfoAction.this.cancel();
					}
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				
				ImportOdbcInfoAction.this.dialog.open();
				
				StringBuffer str = new StringBuffer();
				str.append("Csv, Text ");
				str.append(NLS_Constants.MESSAGE_FileData_Reading);
				ImportOdbcInfoAction.this.dialog.setMessageString(str.toString());
			}
		});
	}
	
	/*
	 * プログレスダイアログを閉じます。
	 */
	private void progressDialogClose() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// The null check covers a cancel or close that happens before any dialog was
				// opened.
				if (ImportOdbcInfoAction.this.dialog != null) {
					ImportOdbcInfoAction.this.dialog.close();
				}
			}
		});
	}
	
	/*
	 * SQLの生成をします。
	 * @param sql
	 * @return SQL
	 */
	private String getSql(final String sql) {
		// For example, a sheet named Sheet1 and the data prefix give SELECT * FROM [Sheet1]. The
		// brackets let names with spaces work.
		StringBuffer newSQL = new StringBuffer();
		newSQL.append(sql);
		newSQL.append(" [");
		newSQL.append(this.sqlSheetName);
		newSQL.append("]");
		
		return newSQL.toString();
	}
	
	/**
	 * @return delimiter を戻します。
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * @param delimiter delimiter を設定します。
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	/**
	 * @return filePath を戻します。
	 */
	public String getFilePath() {
		return filePath;
	}
	/**
	 * @param filePath filePath を設定します。
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * @return filterPath を戻します。
	 */
	public String getFilterPath() {
		return filterPath;
	}
	/**
	 * @param filterPath filterPath を設定します。
	 */
	public void setFilterPath(String filterPath) {
		this.filterPath = filterPath;
	}
	/**
	 * @return fetchSize を戻します。
	 */
	public Integer getFetchSize() {
		return fetchSize;
	}
	/**
	 * @param fetchSize fetchSize を設定します。
	 */
	public void setFetchSize(Integer fetchSize) {
		// Null is not checked here, but run passes this value to setMaxRows and setFetchSize as an
		// int.
		this.fetchSize = fetchSize;
	}


	/**
	 * @return target を戻します。
	 */
	public IImportTarget getTarget() {
		return target;
	}


	/**
	 * @param target target を設定します。
	 */
	public void setTarget(IImportTarget target) {
		this.target = target;
	}


	/**
	 * @return sheetName を戻します。
	 */
	public String getSheetName() {
		return sheetName;
	}


	/**
	 * @param sheetName sheetName を設定します。
	 */
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}


	/**
	 * @return sqlSheetName を戻します。
	 */
	public String getSqlSheetName() {
		return sqlSheetName;
	}


	/**
	 * @param sqlSheetName sqlSheetName を設定します。
	 */
	public void setSqlSheetName(String sqlSheetName) {
		this.sqlSheetName = sqlSheetName;
	}
	
	/**
	 * @return connectionKey を戻します。
	 */
	public String getConnectionKey() {
		return connectionKey;
	}

	/**
	 * @param connectionKey connectionKey を設定します。
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
}
