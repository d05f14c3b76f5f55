/*
 * Runs an export of a query result in the background while a modal progress dialog tracks it, and
 * leaves the row formatting to subclasses. run checks out a catalog connection by connection key.
 * processExport then counts the rows by wrapping the query in SELECT COUNT(*), runs the query
 * itself and passes its ResultSet to the file hook or the statement hook, as the statement flag
 * chooses. Subclasses call progressDialogUpdate for each row and poll isWaiting. The dialog's
 * cancel button calls cancel, which subclasses implement. Errors are shown in dialogs posted to
 * the UI thread, and processExport's finally block resets the flags and closes the statement.
 */
package org.zendarex.angelus.product.functions.objectBrowser.export.action;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractExportAction implements Runnable, ICancelable {

	protected static String GRAVE_QUOT  = "`";
	protected static String DOUBLE_QUOT = "\"";
	protected static String SINGLE_QUOT = "'";
	
	private String sql = null;
	protected String delimiter = null;
	private boolean isStmt = false;
	protected String schema = null;
	protected String name = null;
	protected String filePath = null;
	
	private String connectionKey = null;
	
	/**
	 * Holds the count query and then the export query in turn, and is kept in a field so cancel
	 * can close it from the UI thread while a read is in progress.
	 */
	protected PreparedStatement pstmt = null;
	/**
	 * Row count from the count query, which subclasses use as the progress total.
	 */
	protected int totalCnt = 0;
	protected boolean isRunning = false;
	/**
	 * While true, subclass row loops pause; isCanceled, once set, keeps errors from an interrupted
	 * read from being shown until processExport's finally clears it.
	 */
	protected boolean isWaiting = false;
	protected boolean isCanceled = false;
	
	protected ProgressDialog progressDialog = null;
	protected PluginInstance pluginInstance = PluginInstance.getInstance();

	protected abstract void processExportFromResultSetToFile(ResultSet rs) throws Exception;
	protected abstract void processExportFromResultSetToStmt(ResultSet rs) throws Exception;

	@Override
	public void run() {
		Connection conn = null;
		// Without a connection key nothing happens, not even a dialog.
		if (connectionKey != null) {
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		    try {
				conn = connInfo.getCatalogConnection();
				// The connection is checked in again in finally, whether or not the export
				// succeeded.
				try {
					connInfo.checkOut(conn);
					processExport(conn, sql);
				} catch (final Exception e) {
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Occurred, e);						
						}
					});
				} finally {
					connInfo.checkIn(conn);
				}
			} catch (final Exception e) {
				e.printStackTrace();
				pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Occurred, e);						
					}
				});
			}
		}
	}
	
	private void processExport(Connection conn, String sql) {
		ResultSet resultSet = null;
		try {
			isRunning = true;
			// The dialog is opened synchronously so it exists before progressDialogUpdate or
			// progressDialogClose run.
			progressDialogOpen();
			
			this.totalCnt = getExportDataCount(conn);
			// With no rows the export query is never run, yet the completion message below still
			// appears.
			if (this.totalCnt > 0) {
				pstmt = conn.prepareStatement(sql);
				resultSet = pstmt.executeQuery();

				if (this.isStmt)
					processExportFromResultSetToStmt(resultSet);
				else
					processExportFromResultSetToFile(resultSet);
			}
			// Skipped whenever the export threw, including a read cut short by cancellation.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
	    			MessageDialog.openInformation(pluginInstance.getPluginWindow().getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_EXPORT_HAS_BEEN_COMPLETED);
				}
			});
		} catch (final OutOfMemoryError err) {
			
			// A cancelled export suppresses the error dialog in this handler and the ones that
			// follow.
			if (!isCanceled) {
				pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Insufficitent_Memory + err.getMessage(), err);						
					}
				});
			}
		} catch (final SQLException e) {
			if (!isCanceled) {
				// Nothing is shown when no connection info exists for the key; for DB kind 1 the
				// exception first passes through getSQLExceptionWithDetailInfo.
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
				if(connInfo != null) {
					if (connInfo.getKindOfDB() == 1){
						final SQLException se = this.getSQLExceptionWithDetailInfo(conn, e);
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
				    			MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_AN_ERROR_OCCURED_DURING_EXPORTING, se);
				    		}
						});
					} else {
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
				    			MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_AN_ERROR_OCCURED_DURING_EXPORTING, e);
				    		}
						});
					}
				}
			}
		} catch (final Exception e) {
			if (!isCanceled) {
				e.printStackTrace();
				pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
		    			MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_AN_ERROR_OCCURED_DURING_EXPORTING, e);
		    		}

				});
			}
		} finally {
			// Runs on every outcome: the dialog closes, the flags reset for the next run, and both
			// the result set and whichever statement pstmt last held are closed.
			progressDialogClose();
			isRunning = false;
			isCanceled = false;
			
			if (resultSet != null) try { resultSet.close(); } catch (SQLException e) { e.printStackTrace(); }
			if (pstmt != null) try { pstmt.close(); } catch (SQLException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Reads the first column of each row, and the last row wins. Only numeric values are taken
	 * (COUNT(*) is an Integer, Long or BigDecimal depending on the driver); any other type leaves
	 * the count at 0.
	 */
	private int getExportDataCount(Connection conn) throws Exception {
		ResultSet resultSet = null;
		int count = 0;
		try {
			// Example: with sql "SELECT A FROM T" the count query is "SELECT COUNT(*) FROM (SELECT
			// A FROM T) TEMP".
			String countSql = getCountQueryGenerate();
			// pstmt is reused here and closed in finally before processExport assigns the export
			// statement to it.
			pstmt = conn.prepareStatement(countSql);
			resultSet = pstmt.executeQuery();
			
			while (resultSet.next()) {
				Object object = resultSet.getObject(1);
				
				if (object instanceof Number)
					count = ((Number) object).intValue();
				
				if (object instanceof BigDecimal)
					count = ((BigDecimal) object).intValue(); 
			}
			
			return count;
			
		} finally {
			if (resultSet != null) try { resultSet.close(); } catch (SQLException e) { e.printStackTrace(); }
			if (pstmt != null) try { pstmt.close(); } catch (SQLException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Returns null when no sql has been set.
	 */
	private String getCountQueryGenerate() {
		StringBuffer sb = null;
		if (sql != null) {
			sb = new StringBuffer();
			sb.append("SELECT COUNT(*)").append(" FROM ").append("(").append(this.sql).append(") TEMP");
		}
		return (sb != null ? sb.toString() : null);
	}

	/**
	 * Returns the given exception unchanged.
	 */
	private SQLException getSQLExceptionWithDetailInfo(Connection conn, SQLException sqlException) {
		return sqlException;
	}

	private void progressDialogOpen() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(PluginInstance.getInstance().getPluginWindow().getShell(), 
						SWT.SYSTEM_MODAL | SWT.TITLE, 
						SWT.HORIZONTAL);
				// A range of 0 to 100 lets progressDialogUpdate pass its percentage straight to
				// the bar.
				progressDialog.setProgressMinimum(0);
				progressDialog.setProgressMaximum(100);
				progressDialog.setTitle(NLS_Constants.LABEL_EXPORT);
				// The cancel button calls cancel, and any exception from it is dropped.
				progressDialog.setCancelListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						try { cancel(); } catch (Exception ex) { }
					}
					@Override
					public void widgetDefaultSelected(SelectionEvent e) { }
				});
				progressDialog.open();
				progressDialog.setMessageString(NLS_Constants.MESSAGE_PREPARING_EXPORT);
			}
		});
	}
	
	protected void progressDialogUpdate(final int total, final int current) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// The percentage is truncated integer math, e.g. current 37 of total 150 gives
				// 3700 / 150 = 24; a zero total shows 0 instead of dividing by zero.
				int progressValue = (total == 0 ? 0 : (current * 100 / total));
				progressDialog.setMessageString(NLS_Constants.MESSAGE_PROGRESSING_EXPORT + "(" + current + "/" + total + ", " + progressValue + "%)");
				progressDialog.setProgressSelection(progressValue);
			}
		});
	}
	
	private void progressDialogClose() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				progressDialog.close();
			}
		});
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public boolean isStmt() {
		return isStmt;
	}

	/**
	 * True selects processExportFromResultSetToStmt, false selects
	 * processExportFromResultSetToFile.
	 */
	public void setStmt(boolean isInsertStmt) {
		this.isStmt = isInsertStmt;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
}
