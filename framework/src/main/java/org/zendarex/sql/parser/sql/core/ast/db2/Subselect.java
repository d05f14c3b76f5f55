/*
 * DB2 subselect node; getFromClause returns its first FromClause child, or null when the subselect
 * has no FROM.
 */
package org.zendarex.sql.parser.sql.core.ast.db2;

import org.zendarex.sql.parser.sql.core.ast.FromClause;
import org.zendarex.sql.parser.sql.core.ast.base.Node;

/**
 * A DB2 subselect: SELECT, FROM, WHERE, GROUP BY, HAVING, ORDER BY and FETCH FIRST of one
 * block.
 */
public class Subselect extends Node {

	public FromClause getFromClause() {
		return findChild(FromClause.class);
	}
}
