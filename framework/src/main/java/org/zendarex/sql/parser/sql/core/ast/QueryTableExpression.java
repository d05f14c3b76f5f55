/*
 * Holds the dotted table name the parser builds from folded parts; a null name marks a subquery or
 * table function, whose contents are children.
 */
package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Node;

/**
 * What a table reference reads: a named table or view ("OWNER.NAME", identifiers folded as the
 * database does) or, with a null name, a subquery (its child) or table expression.
 */
public class QueryTableExpression extends Node {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
