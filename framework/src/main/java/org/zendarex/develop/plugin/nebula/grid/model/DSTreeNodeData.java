/*
 * A tree node that pairs a row value with links to its parent and children. addChild is what sets
 * a child's parent, and the tree content provider walks these links.
 */
package org.zendarex.develop.plugin.nebula.grid.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a grid tree: the row's values (usually a List in column order) with its parent and
 * child rows.
 */
public class DSTreeNodeData {

	private final Object data;
	private DSTreeNodeData parent;
	private final List<DSTreeNodeData> children = new ArrayList<DSTreeNodeData>();

	public DSTreeNodeData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public DSTreeNodeData getParent() {
		return parent;
	}

	/**
	 * Returns the live list; adding to it directly leaves the child's parent unchanged.
	 */
	public List<DSTreeNodeData> getChildren() {
		return children;
	}

	public void addChild(DSTreeNodeData child) {
		child.parent = this;
		children.add(child);
	}
}
