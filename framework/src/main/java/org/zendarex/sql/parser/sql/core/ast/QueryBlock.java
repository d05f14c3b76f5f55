/*
 * Query block node whose getters return the first WithClause or FromClause child, or null when the
 * block has none.
 */
package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Node;

/**
 * One SELECT ... FROM ... WHERE ... GROUP BY block, with the WITH clause written in front of it
 * (as in Oracle's query_block).
 */
public class QueryBlock extends Node {

	public WithClause getWithClause() {
		return findChild(WithClause.class);
	}

	public FromClause getFromClause() {
		return findChild(FromClause.class);
	}
}
