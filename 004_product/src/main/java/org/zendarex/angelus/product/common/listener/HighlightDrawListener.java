package org.zendarex.angelus.product.common.listener;

import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;

/**
 * Marks the other occurrences of the selected term in an SQL editor (the "highlight marker"
 * option of the SQL workspace and iterator); the work is done by TermHighlighter.
 */
public class HighlightDrawListener extends TermHighlighter {

	/**
	 * @param delimiter statement delimiter of the editor; term marking does not depend on it
	 */
	public HighlightDrawListener(InputTextViewer viewer, String delimiter) {
		super(viewer, null);
	}

	public void setHighlightMarker(boolean isHighlightMarker) {
		setEnabled(isHighlightMarker);
	}

	public boolean isHighlightMarker() {
		return isEnabled();
	}
}
