/*
 * Null-tolerant string helpers for padding, trimming, character-class checks, charset round trips
 * and reading CLOB text. Each works on its input alone and shares no state.
 */
package org.zendarex.develop.framework.util;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.SQLException;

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
		// The pad is added whole, so a multi-character pad can overshoot: lPadding("7", 4, "ab")
		// builds "abab" and then gives "abab7". Text that is already len long or longer gets no
		// pad.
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
	 * The text without its trailing white space and control characters (as String.trim does at the
	 * end), e.g. the NUL padding of a fixed-size file header.
	 */
	public static String rtrim(String src) {
		if (src == null)
			return null;
		int end = src.length();
		// Checking c <= ' ' as well catches NUL and other control characters that
		// Character.isWhitespace misses, so "ABC\0\0 " gives "ABC".
		while (end > 0 && (src.charAt(end - 1) <= ' ' || Character.isWhitespace(src.charAt(end - 1))))
			end--;
		return src.substring(0, end);
	}

	/**
	 * The text without its leading white space.
	 */
	public static String ltrim(String src) {
		if (src == null)
			return null;
		int start = 0;
		// Only Character.isWhitespace is used here, so unlike rtrim a leading NUL is kept.
		while (start < src.length() && Character.isWhitespace(src.charAt(start)))
			start++;
		return src.substring(start);
	}

	/**
	 * Whether the text is one or more decimal digits 0-9 (no sign, point or spaces).
	 */
	public static boolean isNumeric(String src) {
		if (src == null || src.length() == 0)
			return false;
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// Only ASCII digits count: "-1", "1.5" and full-width digits all give false.
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	/**
	 * Whether every character is half-width: ASCII (controls included) or half-width katakana
	 * (U+FF61-U+FF9F). Full-width letters, CJK and other characters make it false.
	 */
	public static boolean isHalfWordWhole(String src) {
		// Null and the empty text both count as all half-width.
		if (src == null)
			return true;
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if (c > 0x7F && (c < 0xFF61 || c > 0xFF9F))
				return false;
		}
		return true;
	}

	/**
	 * The text as the given document encoding holds it: characters that encoding cannot
	 * represent become '?'. Null or unknown encodings leave the text as it is.
	 */
	public static String getStrEncoding(String src, String encoding) {
		if (src == null || encoding == null)
			return src;
		try {
			// getBytes replaces the characters the charset cannot encode, and decoding with the
			// same charset shows the replacement. For example, "café" through US-ASCII gives
			// "caf?".
			return new String(src.getBytes(encoding), encoding);
		} catch (UnsupportedEncodingException e) {
			return src;
		}
	}

	/**
	 * The whole text of a CLOB value, or null for a null value.
	 *
	 * @throws IllegalStateException when the value cannot be read (its SQLException or
	 *             IOException is the cause)
	 */
	public static String getStringFromClob(Clob clob) {
		if (clob == null)
			return null;
		StringBuilder sb = new StringBuilder();
		// try-with-resources closes the reader on every path. Both checked failures become
		// IllegalStateException, so callers need no throws clause.
		try (Reader reader = clob.getCharacterStream()) {
			char[] buf = new char[8192];
			int n;
			while ((n = reader.read(buf)) > 0)
				sb.append(buf, 0, n);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the CLOB value", e);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the CLOB value", e);
		}
		return sb.toString();
	}
}
