package org.zendarex.angelus.product.common.listener;

import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;

/**
 * Colours the bracket pair around the caret within the statement bounded by the delimiter; the
 * work is done by BracketHighlighter. The term marker is told the bracket range.
 */
public class BracketDrawListener extends BracketHighlighter {

	public BracketDrawListener(InputTextViewer viewer, String delimiter) {
		super(viewer, delimiter);
	}

	public void setDelimiter(String delimiter) {
		setKeyword(delimiter);
	}

	public void setHighlightDrawListener(HighlightDrawListener highlightDrawListener) {
		setRangeListener(highlightDrawListener);
	}

	public HighlightDrawListener getHighlightDrawListener() {
		return (HighlightDrawListener) getRangeListener();
	}
}
