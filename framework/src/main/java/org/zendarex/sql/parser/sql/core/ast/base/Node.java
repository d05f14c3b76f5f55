/*
 * Base of every syntax tree node: the parser creates nodes, links them with addChild and sets the
 * span through the setters once the node's tokens are consumed. Parent and child links are set
 * together, so getParent works on every added node; the span fields stay -1 until set, and contain
 * then treats the node as covering nothing. Typed getters in subclasses locate children through
 * findChild, and the data slot lets callers hang their own value on a node.
 */
package org.zendarex.sql.parser.sql.core.ast.base;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.sql.parser.sql.core.ast.visitor.TableInfoVisitor;

/**
 * A node of the SQL syntax tree. It spans the text from its first to its last token: absolute
 * offsets (end exclusive) and 1-based line/column of the first and last character; -1 while the
 * node covers no token. Children are in text order.
 */
public abstract class Node {

	private Node parent;
	private final List<Node> children = new ArrayList<Node>();
	private int absoluteOffsetStart = -1;
	private int absoluteOffsetEnd = -1;
	private int beginLine = -1;
	private int beginColumn = -1;
	private int endLine = -1;
	private int endColumn = -1;
	private Object data;

	public Node getParent() {
		return parent;
	}

	/**
	 * Returns a fresh array, so callers that change it do not touch the node's own list.
	 */
	public Node[] getChildren() {
		return children.toArray(new Node[children.size()]);
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/**
	 * Null children are dropped silently; the parser relies on this when a table reference or
	 * statement fails and comes back null.
	 */
	public void addChild(Node child) {
		if (child != null) {
			child.parent = this;
			children.add(child);
		}
	}

	/** First child of the given type, or null. */
	protected <T extends Node> T findChild(Class<T> type) {
		// Matches subclasses too, because isInstance is used, and the first such child in text
		// order wins.
		for (Node child : children) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
		}
		return null;
	}

	/**
	 * True when the caret position (1-based line and column) lies within the node, including the
	 * position just after its last character.
	 */
	public boolean contain(int line, int column) {
		if (beginLine < 0 || endLine < 0) {
			return false;
		}
		boolean afterBegin = line > beginLine || (line == beginLine && column >= beginColumn);
		boolean beforeEnd = line < endLine || (line == endLine && column <= endColumn + 1);
		return afterBegin && beforeEnd;
	}

	public void accept(TableInfoVisitor visitor) {
		visitor.visit(this);
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getAbsoluteOffsetStart() {
		return absoluteOffsetStart;
	}

	public void setAbsoluteOffsetStart(int absoluteOffsetStart) {
		this.absoluteOffsetStart = absoluteOffsetStart;
	}

	public int getAbsoluteOffsetEnd() {
		return absoluteOffsetEnd;
	}

	public void setAbsoluteOffsetEnd(int absoluteOffsetEnd) {
		this.absoluteOffsetEnd = absoluteOffsetEnd;
	}

	public int getBeginLine() {
		return beginLine;
	}

	public void setBeginLine(int beginLine) {
		this.beginLine = beginLine;
	}

	public int getBeginColumn() {
		return beginColumn;
	}

	public void setBeginColumn(int beginColumn) {
		this.beginColumn = beginColumn;
	}

	public int getEndLine() {
		return endLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public void setEndColumn(int endColumn) {
		this.endColumn = endColumn;
	}
}
