/*
 * Sizes and paints one diagram node. measure computes the box size from the HierarchyModel's icon
 * and text lines. paint draws into the bounds that the layout derived from that size, using the
 * same PADDING and GAP, so the content fits the box exactly. A warning changes the fill, the
 * border colour and the border width, and the tool tip combines the warning with the additional
 * information.
 */
package org.zendarex.develop.plugin.gef.edit;

import java.util.Collections;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.zendarex.develop.plugin.gef.model.ElementModel;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;

/**
 * Draws one node box: icon and text lines of the element's HierarchyModel, with a red frame when
 * the node carries a warning. measure and the layout of GefGraphicalEditor use the same sizes.
 */
public class ElementModelEditPart implements GraphicalEditPart {

	/**
	 * PADDING is the inner margin on every side of the box, and GAP is the space between the icon
	 * and the text.
	 */
	static final int PADDING = 6;
	static final int GAP = 4;
	private static final Color FILL = new Color(245, 248, 255);
	private static final Color WARNING_FILL = new Color(255, 236, 236);
	private static final Color BORDER = new Color(120, 140, 170);
	private static final Color WARNING_BORDER = new Color(210, 40, 40);

	private final ElementModel model;

	public ElementModelEditPart(ElementModel model) {
		this.model = model;
	}

	public Object getModel() {
		return model;
	}

	public List<? extends EditPart> getChildren() {
		// Node boxes have no child edit parts; the tree shape is shown only by the links the
		// diagram part draws.
		return Collections.emptyList();
	}

	public Rectangle getBounds() {
		return model.getBounds();
	}

	public String getToolTipText() {
		HierarchyModel data = model.getData();
		StringBuilder sb = new StringBuilder();
		if (data.hasWarning()) {
			sb.append(data.getWarningMessage().trim());
		}
		if (data.getAdditionalInfo() != null && !data.getAdditionalInfo().trim().isEmpty()) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(data.getAdditionalInfo().trim());
		}
		// The warning comes first, then the additional information on its own line, both trimmed;
		// when neither is present the result is null, so no tool tip shows.
		return sb.length() == 0 ? null : sb.toString();
	}

	/** Size of the node box of data when drawn with gc's current font as default. */
	public static Point measure(GC gc, HierarchyModel data) {
		Font defaultFont = gc.getFont();
		int textWidth = 0;
		int textHeight = 0;
		List<String> lines = data.getLineTexts();
		for (int i = 0; i < lines.size(); i++) {
			// Each line is measured in its own font, falling back to the font the GC had on entry;
			// that font is set back afterwards, so the caller's GC keeps its font.
			gc.setFont(data.getLineFont(i) != null ? data.getLineFont(i) : defaultFont);
			Point extent = gc.textExtent(lines.get(i));
			textWidth = Math.max(textWidth, extent.x);
			textHeight += extent.y;
		}
		gc.setFont(defaultFont);
		Image image = data.getImage();
		// A missing or disposed icon counts as no icon, the same test paint uses, so the measured
		// size and the drawing agree.
		Rectangle imageSize = image == null || image.isDisposed() ? new Rectangle(0, 0, 0, 0) : image.getBounds();
		int width;
		int height;
		if (imageSize.width == 0) {
			width = textWidth;
			height = textHeight;
		} else if (data.isImageWithText()) {
			width = imageSize.width + GAP + textWidth;
			height = Math.max(imageSize.height, textHeight);
		} else {
			width = Math.max(imageSize.width, textWidth);
			height = imageSize.height + GAP + textHeight;
		}
		return new Point(width + 2 * PADDING, Math.max(height, 12) + 2 * PADDING);
	}

	public void paint(GC gc) {
		HierarchyModel data = model.getData();
		Rectangle r = model.getBounds();
		gc.setBackground(data.hasWarning() ? WARNING_FILL : FILL);
		gc.fillRoundRectangle(r.x, r.y, r.width, r.height, 8, 8);
		gc.setForeground(data.hasWarning() ? WARNING_BORDER : BORDER);
		gc.setLineWidth(data.hasWarning() ? 2 : 1);
		gc.drawRoundRectangle(r.x, r.y, r.width, r.height, 8, 8);
		gc.setLineWidth(1);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));

		int x = r.x + PADDING;
		int y = r.y + PADDING;
		Image image = data.getImage();
		if (image != null && !image.isDisposed()) {
			Rectangle imageSize = image.getBounds();
			if (data.isImageWithText()) {
				// Beside the text, the icon is centred vertically in the box; above the text, it
				// is centred horizontally, and the text starts below it after GAP.
				gc.drawImage(image, x, r.y + (r.height - imageSize.height) / 2);
				x += imageSize.width + GAP;
			} else {
				gc.drawImage(image, r.x + (r.width - imageSize.width) / 2, y);
				y += imageSize.height + GAP;
			}
		}
		Font defaultFont = gc.getFont();
		List<String> lines = data.getLineTexts();
		for (int i = 0; i < lines.size(); i++) {
			gc.setFont(data.getLineFont(i) != null ? data.getLineFont(i) : defaultFont);
			// Lines are drawn with a transparent background over the fill. Each line moves down by
			// its own height in its own font, matching how measure summed the heights.
			gc.drawText(lines.get(i), x, y, true);
			y += gc.textExtent(lines.get(i)).y;
		}
		gc.setFont(defaultFont);
	}
}
