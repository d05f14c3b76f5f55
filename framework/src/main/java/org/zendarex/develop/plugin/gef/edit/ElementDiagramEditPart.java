/*
 * Presents a whole ElementDiagram as one GEF edit part. It wraps each element in an
 * ElementModelEditPart in diagram order, and when painting it draws the parent links first and
 * then asks each child to paint its box. Its bounds come from the element bounds that the editor's
 * layout set.
 */
package org.zendarex.develop.plugin.gef.edit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.zendarex.develop.plugin.gef.model.ElementDiagram;
import org.zendarex.develop.plugin.gef.model.ElementModel;

/**
 * The whole diagram: the links from each element up to its parent element, under the node boxes.
 * Selecting it (a click on the background) stands for "no node".
 */
public class ElementDiagramEditPart implements GraphicalEditPart {

	static final int MARGIN = 20;
	private static final Color LINK = new Color(110, 110, 110);

	private final ElementDiagram diagram;
	private final List<ElementModelEditPart> children = new ArrayList<ElementModelEditPart>();

	public ElementDiagramEditPart(ElementDiagram diagram) {
		this.diagram = diagram;
		for (ElementModel element : diagram.getChildren()) {
			children.add(new ElementModelEditPart(element));
		}
	}

	public List<? extends EditPart> getChildren() {
		return children;
	}

	/** Edit part of the root element, or null for an empty diagram. */
	public ElementModelEditPart getRootPart() {
		// Index 0 holds the root only because the parts are built in diagram order and
		// makeGraphicalElement adds the root element first.
		return children.isEmpty() ? null : children.get(0);
	}

	public Rectangle getBounds() {
		int width = 0;
		int height = 0;
		for (ElementModel element : diagram.getChildren()) {
			Rectangle r = element.getBounds();
			width = Math.max(width, r.x + r.width);
			height = Math.max(height, r.y + r.height);
		}
		// Always anchored at 0,0 and sized to the farthest right and bottom box edges plus MARGIN,
		// so a lowest box ending at y 126 gives a height of 146.
		return new Rectangle(0, 0, width + MARGIN, height + MARGIN);
	}

	public String getToolTipText() {
		return null;
	}

	public void paint(GC gc) {
		gc.setForeground(LINK);
		for (ElementModel element : diagram.getChildren()) {
			ElementModel parent = element.getParent();
			if (parent == null) {
				continue;
			}
			Rectangle from = parent.getBounds();
			Rectangle to = element.getBounds();
			int fromX = from.x + from.width / 2;
			int fromY = from.y + from.height;
			int toX = to.x + to.width / 2;
			// Each link is an elbow: down from the parent's bottom centre to halfway, across, then
			// down to the child's top centre. A parent bottom of 50 and a child top of 86 turn at
			// y 68.
			int middleY = (fromY + to.y) / 2;
			gc.drawPolyline(new int[] { fromX, fromY, fromX, middleY, toX, middleY, toX, to.y });
		}
		// Boxes are painted after the links so they cover the link ends.
		for (ElementModelEditPart child : children) {
			child.paint(gc);
		}
	}
}
