/*
 * Begin and end positions of a column list, separate from the node's own span; the parser sets
 * each pair on its own. For an INSERT list they are the positions of the two parentheses; for an
 * UPDATE SET list, the last character of SET and one column past the last assignment token.
 */
package org.zendarex.sql.parser.sql.core.ast.base;

/**
 * A clause holding a list of columns (an INSERT column list, an UPDATE SET list): where the list
 * begins and ends, 1-based line and column; -1 when there is no list.
 */
public abstract class ColumnListClause extends Clause {

	private int colListBeginLine = -1;
	private int colListBeginColumn = -1;
	private int colListEndLine = -1;
	private int colListEndColumn = -1;

	public void setColListBegin(int line, int column) {
		colListBeginLine = line;
		colListBeginColumn = column;
	}

	public void setColListEnd(int line, int column) {
		colListEndLine = line;
		colListEndColumn = column;
	}

	public int getColListBeginLine() {
		return colListBeginLine;
	}

	public int getColListBeginColumn() {
		return colListBeginColumn;
	}

	public int getColListEndLine() {
		return colListEndLine;
	}

	public int getColListEndColumn() {
		return colListEndColumn;
	}
}
