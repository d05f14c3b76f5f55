/*
 * FROM-list table node; the parser folds the alias, and it is null when none is written.
 */
package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Node;

/** One table of a FROM clause: its QueryTableExpression (first child) and its alias. */
public class TableReference extends Node {

	private String alias;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
