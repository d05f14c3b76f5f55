/*
 * DB2 join node; the parser sets the condition start to the first token after ON or USING, leaving
 * -1 when there is none, while children hold the joined tables and subqueries.
 */
package org.zendarex.sql.parser.sql.core.ast.db2;

import org.zendarex.sql.parser.sql.core.ast.base.Node;

/**
 * One DB2 joined table of a FROM clause ("LEFT OUTER JOIN t ON ..."): the joined table reference
 * and where its join condition begins; -1 when it has none.
 */
public class JoinedTable extends Node {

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
