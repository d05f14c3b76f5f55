/*
 * Converts loosely typed values (a Number, a Boolean or text) into primitives, boxes and strings.
 * Null or unparsable input gives a default or a supplied exception. Small helpers also compare
 * text, split file names, format versions, subtract numeric values and find the local IP address.
 * Numeric text is trimmed before parsing, and all methods are static and keep no state.
 */
package org.zendarex.develop.framework.util;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * General value helpers. The get*Value methods read a value of a result row or parameter map
 * (a Number, Boolean or text) and fall back to a default when it is null or cannot be read.
 */
public class Utils {

	/**
	 * The int value of the value (a Number, or text holding a number such as "3" or "3.00"; the
	 * fraction is dropped), or defaultValue when it is null or not a number.
	 */
	public static int getIntValue(Object value, int defaultValue) {
		// Number.intValue narrows without a range check, so a Long above the int range wraps.
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value == null)
			return defaultValue;
		try {
			// Parsing through BigDecimal accepts "3.99", giving 3 with the fraction dropped, and
			// "1e3", giving 1000.
			return new BigDecimal(value.toString().trim()).intValue();
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The int value of the value; throws onMissing when the value is null or not a number.
	 */
	public static int getIntValue(Object value, Exception onMissing) throws Exception {
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value != null) {
			try {
				// Integer.parseInt rejects a fraction, so "3.00", which the other getIntValue
				// accepts, throws onMissing here.
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		throw onMissing;
	}

	/**
	 * The long value of the value, or defaultValue when it is null or not a number.
	 */
	public static long getLongValue(Object value, int defaultValue) {
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value == null)
			return defaultValue;
		try {
			// Long.parseLong takes whole numbers only, so "3.5" returns defaultValue.
			return Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The short value of the value, or defaultValue when it is null or not a number.
	 */
	public static Short getShortValue(Object value, int defaultValue) {
		// shortValue keeps the low 16 bits, so the Number 70000 becomes 4464 (70000 - 65536). The
		// text "70000" is out of range and returns the default instead.
		if (value instanceof Number)
			return Short.valueOf(((Number) value).shortValue());
		if (value != null) {
			try {
				return Short.valueOf(value.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		// The int default is narrowed the same way by the cast.
		return Short.valueOf((short) defaultValue);
	}

	/**
	 * The double value of the value, or defaultValue when it is null or not a number.
	 */
	public static double getDoubleValue(Object value, double defaultValue) {
		Double d = toDouble(value);
		return d != null ? d.doubleValue() : defaultValue;
	}

	/**
	 * The double value of the value, or defaultValue when it is null or not a number.
	 */
	public static Double getDoubleValue(Object value, Double defaultValue) {
		Double d = toDouble(value);
		return d != null ? d : defaultValue;
	}

	private static Double toDouble(Object value) {
		if (value instanceof Number)
			return Double.valueOf(((Number) value).doubleValue());
		if (value != null) {
			try {
				// Double.valueOf also accepts "NaN", "Infinity" and exponent forms such as "1e3".
				return Double.valueOf(value.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	/**
	 * The boolean value of a Boolean or of the text "true"/"false" (any case); defaultValue for
	 * anything else.
	 */
	public static boolean getBooleanValue(Object value, boolean defaultValue) {
		Boolean b = toBoolean(value);
		return b != null ? b.booleanValue() : defaultValue;
	}

	/**
	 * The Boolean value of a Boolean or of the text "true"/"false" (any case); defaultValue for
	 * anything else.
	 */
	public static Boolean getBooleanValue(Object value, Boolean defaultValue) {
		Boolean b = toBoolean(value);
		return b != null ? b : defaultValue;
	}

	private static Boolean toBoolean(Object value) {
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value != null) {
			// Trimmed and case-insensitive, so " TRUE " gives true, while "yes" or "1" give null
			// and so the default.
			String text = value.toString().trim();
			if (text.equalsIgnoreCase("true"))
				return Boolean.TRUE;
			if (text.equalsIgnoreCase("false"))
				return Boolean.FALSE;
		}
		return null;
	}

	/**
	 * The text of the value, or defaultValue when it is null.
	 */
	public static String getStringValue(Object value, String defaultValue) {
		return value != null ? value.toString() : defaultValue;
	}

	/**
	 * The text of the value, or the default number as text when it is null.
	 */
	public static String getStringValue(Object value, int defaultValue) {
		return value != null ? value.toString() : String.valueOf(defaultValue);
	}

	/**
	 * The text of the value. When it is null, onMissing is thrown if it is an exception, else
	 * its text is returned.
	 */
	public static String getStringValue(Object value, Object onMissing) throws Exception {
		// A String or int second argument picks the more specific overloads above, so this one is
		// reached for an Exception or another object.
		if (value != null)
			return value.toString();
		if (onMissing instanceof Exception)
			throw (Exception) onMissing;
		return onMissing != null ? onMissing.toString() : null;
	}

	/**
	 * The value itself, or defaultValue when it is null.
	 */
	public static Object getObjectValue(Object value, Object defaultValue) {
		return value != null ? value : defaultValue;
	}

	/**
	 * Compares two texts; null sorts before any text and equals null.
	 */
	public static int compareTo(String a, String b) {
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareTo(b);
	}

	/**
	 * A file name split before its last dot: "menu.xml" gives {"menu", ".xml"}, a name without an
	 * extension gives {name, ""}. The dot of a leading directory name is not taken.
	 */
	public static String[] getSplitFileName(String fileName) {
		if (fileName == null)
			return new String[] { null, "" };
		// The dot must come after the last separator of either kind. "dir.v2/readme" gives
		// {"dir.v2/readme", ""}, "menu.tar.gz" gives {"menu.tar", ".gz"}, and ".profile" gives
		// {"", ".profile"}.
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		int dot = fileName.lastIndexOf('.');
		if (dot <= slash)
			return new String[] { fileName, "" };
		return new String[] { fileName.substring(0, dot), fileName.substring(dot) };
	}

	/**
	 * The version as major and minor, two digits each: 9, 2 gives "0902".
	 */
	public static String fullVersion(int major, int minor) {
		// lPadding keeps longer text whole, so 12, 3 gives "1203" and 123, 4 gives "12304".
		return StringUtils.lPadding(String.valueOf(major), 2, "0") + StringUtils.lPadding(String.valueOf(minor), 2, "0");
	}

	/**
	 * value minus prevValue, when both are numbers (or numeric text); "-" otherwise. A null value
	 * counts as 0.
	 */
	public static Object getDeltaValue(Object prevValue, Object value) {
		BigDecimal prev = toDecimal(prevValue);
		BigDecimal current = toDecimal(value);
		if (prev == null || current == null)
			return "-";
		// For example, prevValue "10" and value 12.5 give the BigDecimal 2.5. The result is either
		// a BigDecimal or the String "-", so callers test its type.
		return current.subtract(prev);
	}

	private static BigDecimal toDecimal(Object value) {
		// Null counts as zero, but unparsable text, NaN or infinity gives null, which
		// getDeltaValue turns into "-".
		if (value == null)
			return BigDecimal.ZERO;
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The IP address of this host, or null when it cannot be found.
	 */
	public static String getLocalIP() {
		try {
			// getLocalHost resolves this machine's host name, so the address is a loopback one
			// when the name maps to it.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
