/*
 * INTO part of a non-DB2 INSERT: adds an alias field and a lookup of its DmlTableExpressionClause
 * child to the column-list positions inherited from ColumnListClause.
 */
package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.ColumnListClause;

/** INTO table [alias] [(column, ...)] of an INSERT; the column list is the parenthesised list. */
public class InsertIntoClause extends ColumnListClause {

	private String alias;

	public DmlTableExpressionClause getDmlTableExpressionClause() {
		return findChild(DmlTableExpressionClause.class);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
