/*
 * Wraps the SWT clipboard for plain text. Each call opens its own Clipboard on the default display
 * and disposes it before returning, so no clipboard handle outlives a call.
 */
package org.zendarex.develop.plugin.swt.clipboard;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Text on the system clipboard. To be called on the UI thread.
 */
public class ClipBoard {

	private ClipBoard() {
	}

	/** Puts text on the clipboard; an empty or null text clears it. */
	public static void transferTextToClipboard(String text) {
		// Disposed in finally because a Clipboard holds native resources even when setting or
		// reading fails.
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			// Empty text is cleared rather than set as contents.
			if (text == null || text.length() == 0) {
				clipboard.clearContents();
			} else {
				clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
			}
		} finally {
			clipboard.dispose();
		}
	}

	/** The text on the clipboard, or null when it holds none. */
	public static String getClipboardText() {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			return (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			clipboard.dispose();
		}
	}
}
