/*
 * One named WITH entry; the parser sets the folded query name and adds the subquery as child.
 */
package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Clause;

/** One "name AS (subquery)" entry of a WITH clause. */
public class SubqueryFactoringClause extends Clause {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
