/*
 * Runs one SQL statement on a worker thread and hands the result back on the UI thread. run wraps
 * executeQuery in a progress indicator, records any exception carried by the result, and posts the
 * result to the target if one is set.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;

public class SqlExecuteForXplanAction extends InputSqlAction {
	
	@Override
	public void run() {
		// With no connection the action returns at once, without starting progress.
		if (conn != null) {
			try {
				pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Input_SQL_Running);
				result = executeQuery(conn, sql);
				
				if (result.isException()) {
					exception = result.getException();
				} else {
					exception = null;
				}
				
				if (target != null) {
					// receive runs later on the display thread through asyncExec, so it may be
					// called after run has already returned.
					PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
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
		} else {
			return;
		}
	}

	/**
	 * 指定のコネクションを利用して、該当SQLを実行する
	 * 
	 * @param conn コネクション
	 * @param sql 実行対象のSQL文
	 * @return 実行結果
	 */
	@Override
	protected IResultSetSqlResult executeQuery(Connection conn, String sql) {
		
		ResultSetSqlResult sqlResult = new ResultSetSqlResult();
		ResultSet resultset = null; 
		
		try {

			prepareStmt = conn.prepareStatement(sql);
			// execute returns true when the first result is a result set and false for an update
			// count; this choice picks which setData form is used.
			if (prepareStmt.execute()) {
				// SELECT文の実行
				resultset = prepareStmt.getResultSet();	
				
				sqlResult.setData(conn, resultset, true);
				
			} else {
				// INSERT, UPDATE, DELETE
				int resultCount = prepareStmt.getUpdateCount();
				sqlResult.setData(Integer.valueOf(resultCount));
				
			}

		} catch (OutOfMemoryError err) {
			sqlResult.setException(new Exception(NLS_Constants.EXCEPTION_0 + " (" + err.getMessage() + ")"));
		} catch (SQLException e) {
			sqlResult.setException(e);
		} catch(Exception e) {
			sqlResult.setException(e);
		} finally {
			// The result set and the statement are closed here on every path, including after an
			// error, and close failures are ignored.
			try {
				if (resultset != null) {
					resultset.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (prepareStmt != null) {
					prepareStmt.close();
				}
			} catch (SQLException e) {
			}
		}

		return sqlResult;
		
	}
	
}
