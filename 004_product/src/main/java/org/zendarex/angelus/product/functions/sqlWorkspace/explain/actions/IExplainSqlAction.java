/*
 * Declares what an SQL action used for explaining SQL must provide on top of ISqlAction: its
 * target, first and last position flags, explain SQL text, statement number, connection handling
 * and timing values.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions;

import java.sql.Connection;
import java.sql.SQLException;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public interface IExplainSqlAction extends ISqlAction
{
	public ISqlActionTarget getTarget();

	public boolean isFirst();
	public boolean isLast();

	public boolean isDynamic();
	public String getExplainSql();

	public int getSqlNo();
	public boolean isAddResult();

	public int getExecuteNum();

	/**
	 * Callers must handle the SQLException this may throw.
	 */
	public void close() throws SQLException;
	public Connection getConnection();

	public ExplainSql getExplainProc();

	public long getStartTime();
	public long getEndTime();
	public long getElapsedTime();

}
