/*
 * Adds Ctrl+/ line commenting to the shared text keys; all other Ctrl keys go on to
 * StyledTextKeyManager.
 */
package org.zendarex.develop.plugin.swt.textViewer.listener;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;

/**
 * The keys of SQL texts: those of every text, and Ctrl+/ to comment the selected lines out with
 * "--", or back in when all of them are commented.
 */
public class SqlStyledTextKeyManager extends StyledTextKeyManager {

	@Override
	public void ctrlButton(VerifyEvent e) {
		// In a read-only text, Ctrl+/ goes on to the parent manager.
		if (e.keyCode == '/' && styledText != null && !styledText.isDisposed() && styledText.getEditable()) {
			toggleLineComment();
			// Stops the slash from being typed.
			e.doit = false;
			return;
		}
		super.ctrlButton(e);
	}

	private void toggleLineComment() {
		Point selection = styledText.getSelection();
		int firstLine = styledText.getLineAtOffset(selection.x);
		int lastLine = styledText.getLineAtOffset(selection.y);
		// a selection ending at the start of a line does not take that line
		if (lastLine > firstLine && styledText.getOffsetAtLine(lastLine) == selection.y) {
			lastLine--;
		}
		boolean allCommented = true;
		for (int line = firstLine; line <= lastLine; line++) {
			// Leading blanks are ignored, so an indented --x line counts as commented.
			if (!styledText.getLine(line).trim().startsWith("--")) {
				allCommented = false;
				break;
			}
		}
		int start = styledText.getOffsetAtLine(firstLine);
		StringBuilder sb = new StringBuilder();
		for (int line = firstLine; line <= lastLine; line++) {
			String text = styledText.getLine(line);
			if (allCommented) {
				// Uncommenting removes the first -- and keeps the indent before it, so "  --x"
				// becomes "  x"; commenting always puts -- at column 0.
				int at = text.indexOf("--");
				text = text.substring(0, at) + text.substring(at + 2);
			} else {
				text = "--" + text;
			}
			sb.append(text);
			if (line < lastLine) {
				sb.append(styledText.getLineDelimiter());
			}
		}
		// The range ends before the last line's delimiter, which stays in place.
		int end = styledText.getOffsetAtLine(lastLine) + styledText.getLine(lastLine).length();
		styledText.replaceTextRange(start, end - start, sb.toString());
		// The rewritten lines stay selected, so pressing Ctrl+/ again reverses the change.
		styledText.setSelection(start, start + sb.length());
	}
}
