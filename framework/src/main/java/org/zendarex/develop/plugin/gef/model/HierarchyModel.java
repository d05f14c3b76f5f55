/*
 * Describes one node of a display tree that callers fill in before the editor turns it into
 * diagram elements. The icon is fixed at construction, text lines are appended one at a time with
 * optional fonts, and children are added in the left-to-right order they will appear in.
 */
package org.zendarex.develop.plugin.gef.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * One node of a tree to be shown as a diagram: its icon, its text lines (each with its own font,
 * null for the viewer's font), the caller's data object, extra information and a warning shown
 * as the node's tool tip, and its children in display order.
 */
public class HierarchyModel {

	private final Image image;
	private Object data;
	/**
	 * Defaults to true, so the icon stands left of the text unless a caller sets otherwise.
	 */
	private boolean imageWithText = true;
	private String additionalInfo;
	private String warningMessage;
	private final List<String> lineTexts = new ArrayList<String>();
	private final List<Font> lineFonts = new ArrayList<Font>();
	private final List<HierarchyModel> children = new ArrayList<HierarchyModel>();

	/**
	 * depth is the node's level in the plan it comes from; the diagram takes the levels from the
	 * tree built with addChild.
	 */
	public HierarchyModel(int depth, Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/** true: the icon stands left of the text lines; false: the icon stands above them. */
	public void setImageWithText(boolean imageWithText) {
		this.imageWithText = imageWithText;
	}

	public boolean isImageWithText() {
		return imageWithText;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}

	public String getWarningMessage() {
		return warningMessage;
	}

	public boolean hasWarning() {
		// A blank or whitespace-only message counts as no warning, so the box keeps its normal
		// colours and the tool tip leaves it out.
		return warningMessage != null && !warningMessage.trim().isEmpty();
	}

	public void addLineText(String text) {
		addLineText(text, null);
	}

	public void addLineText(String text, Font font) {
		// Texts and fonts are parallel lists kept the same length here, so getLineFont(i) is valid
		// for every index of getLineTexts. A null text is stored as an empty line.
		lineTexts.add(text == null ? "" : text);
		lineFonts.add(font);
	}

	public List<String> getLineTexts() {
		return lineTexts;
	}

	/** Font of line i, null for the viewer's font. */
	public Font getLineFont(int i) {
		return lineFonts.get(i);
	}

	public void addChild(HierarchyModel child) {
		children.add(child);
	}

	public List<HierarchyModel> getChildren() {
		return children;
	}
}
