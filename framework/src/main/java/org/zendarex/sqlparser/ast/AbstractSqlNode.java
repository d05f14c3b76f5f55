/*
 * Base for outline nodes: two public offsets, both -1 until set.
 */
package org.zendarex.sqlparser.ast;

/**
 * A node of an SQL outline: the text range (start inclusive, end exclusive, -1 when unknown) it
 * covers in the statement it was built from.
 */
public abstract class AbstractSqlNode {

	public int startIndex = -1;
	public int endIndex = -1;
}
