/*
 * Finds the word around an editor's caret by scanning the caret's line left and right over word
 * characters, then reads or replaces that range. getCaretPositionText and replaceCaretPositionText
 * both use wordRange, so for the same toCaret flag they see the same range. Every method tolerates
 * a null or disposed widget.
 */
package org.zendarex.develop.plugin.utils;

import org.eclipse.swt.custom.StyledText;

/**
 * Helpers for the word and line at the caret of an editor. A word is made of letters, digits and
 * _ $ # @ and dots, so "SCHEMA.TABLE" is one word.
 */
public class StyledTextUtils {

	private StyledTextUtils() {
	}

	/**
	 * The word at the caret; with toCaret only its part before the caret (what has been typed so
	 * far). "" when there is none.
	 */
	public static String getCaretPositionText(StyledText styledText, boolean toCaret) {
		int[] range = wordRange(styledText, toCaret);
		// getTextRange takes a start and a length, so the length is end minus start.
		return range == null ? "" : styledText.getTextRange(range[0], range[1] - range[0]);
	}

	/**
	 * Replaces the text that {@link #getCaretPositionText(StyledText, boolean)} gives for the same
	 * toCaret (inserts at the caret when that is empty) and puts the caret after the new text.
	 */
	public static void replaceCaretPositionText(StyledText styledText, String text, boolean toCaret) {
		if (styledText == null || styledText.isDisposed() || text == null) {
			return;
		}
		int[] range = wordRange(styledText, toCaret);
		if (range == null) {
			int caret = styledText.getCaretOffset();
			// With no word at the caret, an empty range at the caret makes replaceTextRange a
			// plain insert.
			range = new int[] { caret, caret };
		}
		styledText.replaceTextRange(range[0], range[1] - range[0], text);
		// The caret goes after the new text; for example, replacing "SEL" that starts at offset 10
		// with "SELECT" leaves the caret at 16.
		styledText.setCaretOffset(range[0] + text.length());
		styledText.showSelection();
	}

	/** the text of the line the caret is on; null without a text */
	public static String getCaretPositionLine(StyledText styledText) {
		if (styledText == null || styledText.isDisposed()) {
			return null;
		}
		return styledText.getLine(styledText.getLineAtOffset(styledText.getCaretOffset()));
	}

	public static boolean getBlockSelectionMode(StyledText styledText) {
		return styledText != null && !styledText.isDisposed() && styledText.getBlockSelection();
	}

	public static void setBlockSelectionMode(StyledText styledText, boolean blockSelection) {
		if (styledText != null && !styledText.isDisposed()) {
			styledText.setBlockSelection(blockSelection);
		}
	}

	/** start and end offsets of the word at the caret, or null */
	private static int[] wordRange(StyledText styledText, boolean toCaret) {
		if (styledText == null || styledText.isDisposed()) {
			return null;
		}
		int caret = styledText.getCaretOffset();
		int line = styledText.getLineAtOffset(caret);
		int lineStart = styledText.getOffsetAtLine(line);
		String lineText = styledText.getLine(line);
		// pos is the caret's column within the line. The scans read only lineText, so a word never
		// spans two lines.
		int pos = caret - lineStart;
		int start = pos;
		while (start > 0 && isWordChar(lineText.charAt(start - 1))) {
			start--;
		}
		int end = pos;
		// For the line "select sch.ta|ble" with the caret after "ta", the start moves back to the
		// "s" of "sch". toCaret gives "sch.ta"; otherwise the end moves on and the result is
		// "sch.table".
		if (!toCaret) {
			while (end < lineText.length() && isWordChar(lineText.charAt(end))) {
				end++;
			}
		}
		// An empty range, for example a caret between two spaces, or a caret directly after a word
		// while toCaret is false, gives null.
		if (start == end) {
			return null;
		}
		return new int[] { lineStart + start, lineStart + end };
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@' || c == '.';
	}
}
