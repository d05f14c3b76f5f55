/*
 * Runs one SQL statement on a connection the caller supplies and wraps the outcome in a
 * ResultSetSqlResult: rows when the statement yields a result set, otherwise the update count. It
 * then commits or rolls back, and hands the result to the target on the workbench display thread.
 * Call setConnection and setSql before run; setTarget is optional. The statement is kept in a
 * field so that cancel, called from another thread, can stop it while run is executing.
 */
package org.zendarex.angelus.product.functions.actions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class InputSqlAction
	extends SqlAction
{

	/**
	 * run does nothing at all while this is null, so setConnection must come before run.
	 */
	protected Connection conn = null;
	protected ISqlActionTarget target= null;
	protected String sql = null;
	protected Exception exception = null;
	/**
	 * Holds this instance so the anonymous Runnable in run can pass the action itself to
	 * target.receive.
	 */
	protected ISqlAction self = null;
	protected IResultSetSqlResult result = null;
	protected PluginInstance pluginInstance = PluginInstance.getInstance();
	/**
	 * Assigned inside executeQuery and closed in its finally block; cancel only has an effect
	 * while execution is still in progress.
	 */
	protected PreparedStatement prepareStmt = null;

	public InputSqlAction() {
		super();
		self = this;
	}

	public void run() {
		if (conn != null) {
			try {
				// Progress is started before the query and always ended in the finally block
				// below, even if commit or rollback throws.
				pluginInstance.startProgress(this
						, NLS_Constants.PROGRESS_Input_SQL_Running);
				result = executeQuery(conn, sql);
				// A failed statement is rolled back and a successful one committed; the exception
				// field is reset to null on success, so isException reflects only the latest run.
				if (result.isException()) {
					exception = result.getException();
					conn.rollback();
				} else { 
					exception = null;
					conn.commit();
				}

				if (target != null) {
					// receive is posted with asyncExec, so it runs later on the display thread,
					// after run has returned.
					PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(
							new Runnable() {
								public void run() {
									target.receive(self, result);
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			    pluginInstance.doneProgress(this);
		    } 
		}
	}
	
	protected IResultSetSqlResult executeQuery(Connection conn
			, String sql)
	{
		ResultSetSqlResult sqlResult = new ResultSetSqlResult();
		ResultSet resultset = null;
		try {
			prepareStmt = conn.prepareStatement(sql);
			// execute returns true when the first result is a result set; otherwise the update
			// count is stored, e.g. an UPDATE touching 3 rows gives data 3.
			if (prepareStmt.execute()) {
				resultset = prepareStmt.getResultSet();
				sqlResult.setData(conn, resultset);
			} else {
				int resultCount = prepareStmt.getUpdateCount();
				sqlResult.setData(Integer.valueOf(resultCount));
			}
		} catch (OutOfMemoryError err) {
			// An OutOfMemoryError while reading rows becomes an ordinary exception on the result
			// instead of propagating.
			sqlResult.setException(new Exception(
					NLS_Constants.EXCEPTION_0 
					+ " (" + err.getMessage() + ")"));
		} catch (SQLException e) {
			e.printStackTrace();
			// If no columns or rows were stored before the failure, the statement's result set is
			// read anyway, so any partial data reaches the target together with the exception.
			if (sqlResult.getColumns() == null 
					&& sqlResult.getRows() == null) {
				try {
					if (prepareStmt != null) {
						resultset = prepareStmt.getResultSet();
						if (resultset != null) {
							sqlResult.setData(conn, resultset);
						}
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e = getSQLExceptionWithDetailInfo(conn, e);
			sqlResult.setException(e);
		} catch (Exception e) {
			e.printStackTrace();
			sqlResult.setException(e);
		} finally {
			// The result set is closed before the statement, and close failures are ignored so
			// they cannot replace the result being returned.
			try {
				if (resultset != null)
					resultset.close();
			} catch( SQLException e ) {
			}

			try {
				if (prepareStmt != null)
					prepareStmt.close();
			} catch( SQLException e ) {
			}
		}
		return sqlResult;
	}

	private SQLException getSQLExceptionWithDetailInfo(Connection conn
			, SQLException sqlException)
	{
		return sqlException;
	}

	public void cancel() {
		if (prepareStmt != null) {
			try {
				prepareStmt.cancel();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public void setConnection(Connection conn) {
		this.conn = conn;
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
	 * True only when the most recent run recorded a failed statement.
	 */
	public boolean isException() {
		if (exception != null)
			return true;
		return false;
	}

	public Exception getException() {
		return exception;
	}
}
