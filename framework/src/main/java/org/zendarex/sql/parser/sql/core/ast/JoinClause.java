/*
 * Join node of the non-DB2 tree; the parser records the line and column of the first condition
 * token after ON or USING, and both stay -1 when no token follows.
 */
package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Clause;

/**
 * One join of a FROM clause ("LEFT JOIN t ON ..."): the joined table reference as child and where
 * its ON (or USING) condition begins; -1 when it has none.
 */
public class JoinClause extends Clause {

	private int condBeginLine = -1;
	private int condBeginColumn = -1;

	public void setCondBegin(int line, int column) {
		condBeginLine = line;
		condBeginColumn = column;
	}

	public int getCondBeginLine() {
		return condBeginLine;
	}

	public int getCondBeginColumn() {
		return condBeginColumn;
	}
}
