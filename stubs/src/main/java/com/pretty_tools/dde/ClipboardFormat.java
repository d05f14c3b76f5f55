/*
 * Stand-in for com.pretty_tools.dde.ClipboardFormat of the Windows DDE client library (JavaDDE).
 * There is no DDE server (no Excel) on this platform; the formats only name what a conversation
 * would use for its text items.
 */
package com.pretty_tools.dde;

public enum ClipboardFormat {
	CF_TEXT,
	CF_UNICODETEXT
}
