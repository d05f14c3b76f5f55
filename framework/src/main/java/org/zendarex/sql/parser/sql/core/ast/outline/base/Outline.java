/*
 * Plain outline entry: a label plus a list of child entries built with addChild, with its text
 * range stored in the inherited startIndex and endIndex fields and read back through
 * getStartOffset and getEndOffset. toString gives only the label, and getChildren returns the live
 * list.
 */
package org.zendarex.sql.parser.sql.core.ast.outline.base;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.sqlparser.ast.AbstractSqlNode;

/**
 * An entry of the SQL outline tree: its label, its children, and the text range it covers in the
 * statement (start inclusive, end exclusive).
 */
public class Outline extends AbstractSqlNode {

	private final String text;
	private final List<Outline> children = new ArrayList<Outline>();

	public Outline(String text, int startOffset, int endOffset) {
		this.text = text;
		this.startIndex = startOffset;
		this.endIndex = endOffset;
	}

	public String getText() {
		return text;
	}

	public List<Outline> getChildren() {
		return children;
	}

	public void addChild(Outline child) {
		children.add(child);
	}

	public int getStartOffset() {
		return startIndex;
	}

	public int getEndOffset() {
		return endIndex;
	}

	@Override
	public String toString() {
		return text;
	}
}
