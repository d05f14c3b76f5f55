/*
 * Keeps the SQL action of a runner and the result set it produced, and uses the action to report
 * the connection key and close the cursor. getConnectionKey and closeResultSet both read the
 * action, so setAction must be called before either.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.models;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.IRunnerSqlAction;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;

/**
 * <pre>
 * RunnerSqlState.java
 * - Sql Action Info 및 Sql 수행의 Data를 참조한다.
 */
public class RunnerSqlState implements IConnectionKey {
	
	private IRunnerSqlAction action = null;
	private IResultSetSqlResult resultSet = null;
	
	public void reset() {
		
	}
	
	public void setAction(IRunnerSqlAction action) {
		this.action = action;
	}
	
	public IRunnerSqlAction getAction() {
		return this.action;
	}
	
	public void setResultSet(IResultSetSqlResult resultSet) {
		this.resultSet = resultSet;
	}
	
	public IResultSetSqlResult getResultSet() {
		return this.resultSet;
	}

	/**
	 * @see org.zendarex.angelus.product.core.connection.IConnectionKey#getConnectionKey()
	 */
	public String getConnectionKey() {
		return this.action.getConnectionKey();
	}

	/**
	 * Close Cursor
	 */
	public void closeResultSet() {
		if(this.action.isEnableNextFetch()) {
			try {
				if(resultSet != null) {
					resultSet.close();
					if(resultSet.isAllResultSetClosed()) {
						this.action.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
