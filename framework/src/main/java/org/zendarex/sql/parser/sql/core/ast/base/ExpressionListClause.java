/*
 * Records where the first expression after the clause keywords sits; the parser sets it only when
 * a token other than a clause start, ';' or ')' follows, so "ORDER BY" at the very end keeps -1.
 */
package org.zendarex.sql.parser.sql.core.ast.base;

/**
 * A clause of expressions after its keywords (GROUP BY, ORDER BY): where the first expression
 * begins, 1-based line and column; -1 when the clause has no expression yet.
 */
public abstract class ExpressionListClause extends Clause {

	private int exprBeginLine = -1;
	private int exprBeginColumn = -1;

	public void setExprBegin(int line, int column) {
		exprBeginLine = line;
		exprBeginColumn = column;
	}

	public int getExprBeginLine() {
		return exprBeginLine;
	}

	public int getExprBeginColumn() {
		return exprBeginColumn;
	}
}
