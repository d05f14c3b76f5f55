/*
 * Root node of a parse: its children are the statements, and it keeps the text that every node's
 * offsets index into.
 */
package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Node;

/** Root of a parsed text: one child per statement. */
public class AST extends Node {

	private final String sql;

	public AST(String sql) {
		this.sql = sql;
	}

	/** The parsed text, which the offsets of all nodes refer to. */
	public String getSql() {
		return sql;
	}
}
