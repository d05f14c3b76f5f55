package org.zendarex.develop.framework.util;

/**
 * General value helpers.
 */
public class Utils {

	/**
	 * The int value of the text, or defaultValue when it is null or not a number.
	 */
	public static int getIntValue(String value, int defaultValue) {
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
