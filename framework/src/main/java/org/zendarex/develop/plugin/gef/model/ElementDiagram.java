/*
 * Keeps a diagram's elements in one flat list; getChildren returns that list itself, and addChild
 * does not check for duplicates.
 */
package org.zendarex.develop.plugin.gef.model;

import java.util.ArrayList;
import java.util.List;

/**
 * All elements of one diagram in the order they were made, so the root element comes first;
 * the links between them follow from each element's parent.
 */
public class ElementDiagram {

	private final List<ElementModel> children = new ArrayList<ElementModel>();

	public void addChild(ElementModel element) {
		children.add(element);
	}

	public List<ElementModel> getChildren() {
		return children;
	}
}
