package org.zendarex.develop.framework.util;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * Pads on the left with pad until the text is len characters long; longer text is kept whole.
	 */
	public static String lPadding(String src, int len, String pad) {
		StringBuilder sb = new StringBuilder();
		String text = src == null ? "" : src;
		while (sb.length() + text.length() < len)
			sb.append(pad);
		return sb.append(text).toString();
	}

	/**
	 * Pads on the right with pad until the text is len characters long; longer text is kept whole.
	 */
	public static String rPadding(String src, int len, String pad) {
		StringBuilder sb = new StringBuilder(src == null ? "" : src);
		while (sb.length() < len)
			sb.append(pad);
		return sb.toString();
	}

	/**
	 * The text without its trailing white space.
	 */
	public static String rtrim(String src) {
		if (src == null)
			return null;
		int end = src.length();
		while (end > 0 && Character.isWhitespace(src.charAt(end - 1)))
			end--;
		return src.substring(0, end);
	}
}
