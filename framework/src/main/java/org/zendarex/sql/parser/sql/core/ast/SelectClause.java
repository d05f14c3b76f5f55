/*
 * SELECT list node; the parser fills the name list once from the items' tokens, and getColumnNames
 * returns that live list, which TableInfoVisitor copies for inline views.
 */
package org.zendarex.sql.parser.sql.core.ast;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.sql.parser.sql.core.ast.base.Clause;

/** The SELECT list; knows the names of the columns it yields (alias or column name). */
public class SelectClause extends Clause {

	private final List<String> columnNames = new ArrayList<String>();

	public void addColumnName(String name) {
		columnNames.add(name);
	}

	/** Names of the selected columns that have one, in order; "*" items have none. */
	public List<String> getColumnNames() {
		return columnNames;
	}
}
