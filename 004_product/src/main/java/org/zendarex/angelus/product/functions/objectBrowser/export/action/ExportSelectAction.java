/*
 * Runs one SQL statement on a catalog connection and reads at most 100 rows into a result object.
 * It then commits or rolls back, depending on whether that result carries an exception. The result
 * is handed to the target on the UI thread through asyncExec, and failures outside the query step
 * are shown in an error dialog that is also queued on the UI thread. The prepared statement is
 * kept in a field so that cancel, called from another thread, can stop it while it runs. setSql,
 * and setTarget if a result is wanted, must be called before run.
 */
package org.zendarex.angelus.product.functions.objectBrowser.export.action;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class ExportSelectAction extends SqlAction {



	private String sql = null;


	private PreparedStatement pstmt = null;


	/**
	 * Holds this so the anonymous Runnable below can pass the action itself to target.receive;
	 * inside the Runnable, this would mean the Runnable.
	 */
	private ISqlAction self = null;

	private ISqlActionTarget target = null;

	private IResultSetSqlResult result = null;
	
	/**
	 * Set only after a query has run: null after a successful run or before any run finishes,
	 * otherwise the error stored in the last result.
	 */
	private Exception exception = null;
	
	private PluginInstance pluginInstance = PluginInstance.getInstance();



	public ExportSelectAction() {
		self = this;
	}



	public void run() {

		// With no connection key, run does nothing and leaves result and exception as they were.
		if (connectionKey != null) {
			// DB 연결정보를 가져온다.
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			
			Connection conn;
			try {
				// Connection을 가져오고
				conn = connInfo.getCatalogConnection();
				// The finally of this inner try ends the progress monitor and checks the
				// connection back in, whether the query succeeded or threw.
				try {
					
					// 프로그래스 모니터 시작
					pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Input_SQL_Running);
					
					// 커넥션 체크아웃
					connInfo.checkOut(conn);
					
					// 쿼리문 실행
					result = getQueryResult(conn, sql);
					
					
					// 결과셋으로 부터 예외가 발생한 경우 트랜잭션 롤백, 아닌경우 커밋
					if (result.isException()) {
						// Query errors are stored in the result rather than thrown, so the commit
						// or rollback choice reads the result's flag.
						exception = result.getException();
						conn.rollback();
					} else {
						exception = null;
						conn.commit();
					}
	
	
					// 쿼리문 실행 결과는 구현된 Target 클래스에 전달한다.
					if (target != null) {
						// target.receive runs later on the display thread, not on the thread that
						// ran the query.
						PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
	
							public void run() {
								target.receive(self, result);
							}
	
						});
	
					}
					
					
					
				} catch (Exception e) {
					// The dialog must be opened on the display thread, so it is queued there
					// instead of opened from this thread.
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Occurred, e);
						}
					});
					
				} finally {
					// 프로그래스 모니터 종료
					pluginInstance.doneProgress(this);
					
					// 커넥션을 반환한다.
					connInfo.checkIn(conn);
				}	
				
				
			} catch (Exception e) {
				
				// Reached when the connection cannot be obtained or the inner cleanup throws; the
				// trace is printed and a dialog is queued.
				e.printStackTrace();
				pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Occurred, e);
					}
				});
				
			}

		}
		
	}



	/**
	 * Returns a result object on every path, with failures stored through setException instead of
	 * thrown. The result set and statement are closed in finally, so anything setData needs from
	 * them is read before that point.
	 */
	private IResultSetSqlResult getQueryResult(Connection conn, String sql) {
		ResultSetSqlResult sqlResult =  new ResultSetSqlResult();
		ResultSet resultset = null;

		try {
			pstmt = conn.prepareStatement(sql);
			
			// Rows past the 100th are dropped by the driver, so a 250-row query yields 100 rows.
			pstmt.setMaxRows(100); // 최대 100건의 자료만 처리하도록 한다.
			
			pstmt.execute();

			// getResultSet gives null for a statement that produces an update count instead of
			// rows, and that null is passed on to setData.
			resultset = pstmt.getResultSet();
			sqlResult.setData(resultset);
			
		} catch (OutOfMemoryError err) {
			
			// A result too large for memory becomes an error message in the result instead of
			// ending the thread.
			sqlResult.setException(new Exception(NLS_Constants.EXCEPTION_0 + " (" + err.getMessage() + ")"));
			
		}  catch (SQLException e) {
			
			// If no data was stored yet, try once more to read rows from the statement so that
			// partial output can travel with the error.
			if (sqlResult.getColumns() == null && sqlResult.getRows() == null) {
				try {
					if (pstmt != null)  {
						resultset = pstmt.getResultSet();
						if (resultset != null) sqlResult.setData(resultset);
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			
			// Returns the same exception unchanged.
			SQLException e1 = getSQLExceptionWithDetailInfo(conn, e);
			sqlResult.setException(e1);
			
		} catch (Exception e) {
			e.printStackTrace();
			sqlResult.setException(e);
		} finally {
			try {
				// The result set is closed before its statement, and each close has its own try so
				// a failure in one does not skip the other.
				if (resultset != null) resultset.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (pstmt != null) pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return sqlResult;
	}
	
	
	
	
	private SQLException getSQLExceptionWithDetailInfo(Connection conn, SQLException sqlException) {
		return sqlException;
	}
	

	/**
	 * pstmt keeps its last statement after getQueryResult closes it, so a later cancel may reach a
	 * closed statement; any SQLException is only printed.
	 */
	public void cancel() {
		if (pstmt != null) {
			try {
				pstmt.cancel();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
	
	
	public ISqlActionTarget getTarget() {
		return target;
	}


	
	public String getSql() {
		return sql;
	}



	public void setSql(String sql) {
		this.sql = sql;
	}
	
	
	
	/**
	 * True only when the last finished run stored an exception.
	 */
	public boolean isException() {
		if (exception != null) return true;
		else return false;
	}
	
	
	
	
	
	public Exception getException() {
		return exception;
	}

	
	

}
