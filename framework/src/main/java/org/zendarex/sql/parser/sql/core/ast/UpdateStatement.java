/*
 * Node for a non-DB2 UPDATE: the target sits in a DmlTableExpressionClause child, found by
 * findChild, and the alias is a field set by the parser.
 */
package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Node;

/** UPDATE table [alias] SET ... WHERE ... */
public class UpdateStatement extends Node {

	private String alias;

	public DmlTableExpressionClause getDmlTableExpressionClause() {
		return findChild(DmlTableExpressionClause.class);
	}

	/** The alias written after the table, or null. */
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
