/*
 * DB2 DELETE node that owns one CorrelationClause from construction, so getCorrelationClause works
 * even when the clause was never added as a child.
 */
package org.zendarex.sql.parser.sql.core.ast.db2;

import org.zendarex.sql.parser.sql.core.ast.base.Node;

/** DB2 DELETE: target table, correlation clause and WHERE. */
public class DeleteStatementDB2 extends Node {

	private final CorrelationClause correlationClause = new CorrelationClause();

	/** Never null; its alias is null when the statement names no correlation. */
	public CorrelationClause getCorrelationClause() {
		return correlationClause;
	}
}
