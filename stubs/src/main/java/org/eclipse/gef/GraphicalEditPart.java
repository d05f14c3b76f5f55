/*
 * Stand-in for GEF classic's org.eclipse.gef.GraphicalEditPart: an edit part that has bounds in
 * the viewer's content coordinates and paints its own figure there (draw2d is not part of this
 * stand-in; parts paint with SWT GC).
 */
package org.eclipse.gef;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public interface GraphicalEditPart extends EditPart {

	Rectangle getBounds();

	/** Paints this part and its children; gc is already translated to content coordinates. */
	void paint(GC gc);

	/** Tool tip shown while the mouse rests on the part, or null. */
	String getToolTipText();
}
