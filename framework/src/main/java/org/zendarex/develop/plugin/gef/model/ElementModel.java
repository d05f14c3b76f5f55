/*
 * Links one HierarchyModel node into the diagram's element tree. The constructor appends the new
 * element to its parent's children, so creating elements parent first mirrors the model tree
 * without separate wiring.
 */
package org.zendarex.develop.plugin.gef.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 * The diagram element of one HierarchyModel node: linked to the element of its parent node and
 * placed by the editor's layout at its bounds.
 */
public class ElementModel {

	private final HierarchyModel data;
	private final ElementModel parent;
	private final List<ElementModel> children = new ArrayList<ElementModel>();
	/**
	 * Stays empty until the editor's layout sets it, so painting before setContents would draw a
	 * zero-size box at 0,0.
	 */
	private Rectangle bounds = new Rectangle(0, 0, 0, 0);

	public ElementModel(HierarchyModel data, ElementModel parent) {
		this.data = data;
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public HierarchyModel getData() {
		return data;
	}

	public ElementModel getParent() {
		return parent;
	}

	public List<ElementModel> getChildren() {
		return children;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
}
