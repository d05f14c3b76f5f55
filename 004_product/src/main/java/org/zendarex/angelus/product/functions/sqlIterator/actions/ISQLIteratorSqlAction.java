/*
 * Declares getters only, extending ISqlAction with accessors for a SQL action's target, SQL text,
 * sequence and type numbers, timing values, hash, execution count and first, last and result
 * flags.
 */
package org.zendarex.angelus.product.functions.sqlIterator.actions;

import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public interface ISQLIteratorSqlAction extends ISqlAction {
	public ISqlActionTarget getTarget();

	public boolean isFirst();

	public boolean isLast();

	public String getSql();

	public int getSqlNo();

	public int getSqlType();

	public long getStartTime();

	public long getEndTime();

	public long getElapsed();

	public int getSqlHashCode();

	public int getExecuteNum();

	public boolean isResultAddTab();

	public long getReceiveTime();

}
