/*
 * Alias holder of a DB2 UPDATE or DELETE target; the parser spans it over the alias tokens and
 * adds it as child only when an alias exists.
 */
package org.zendarex.sql.parser.sql.core.ast.db2;

import org.zendarex.sql.parser.sql.core.ast.base.Clause;

/** The correlation name of the target table of a DB2 UPDATE or DELETE; null alias when none. */
public class CorrelationClause extends Clause {

	private String alias;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
