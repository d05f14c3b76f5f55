/*
 * Result sets are linked through getNextSqlResult, so callers walk the chain and close each open
 * one; isAllResultSetClosed reports when that is done.
 */
package org.zendarex.develop.plugin.jdbc.framework.result;

import java.sql.SQLException;

/**
 * Tabular result read from a JDBC ResultSet. With next fetch on, the ResultSet stays open and
 * further rows are read page by page; results of one statement that returned several result sets
 * are chained.
 */
public interface IResultSetSqlResult extends ISqlResult {

	public IResultSetSqlResult getNextSqlResult();

	/** True when no result set of the chain is still open. */
	public boolean isAllResultSetClosed();

	/** Closes this result's result set. */
	public void close() throws SQLException;
}
