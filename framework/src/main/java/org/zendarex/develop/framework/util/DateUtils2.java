/*
 * Thin SimpleDateFormat wrappers for the current time and for converting between dates and text,
 * each building its own formatter per call; a failed parse or a null date comes back as null or ""
 * rather than an exception.
 */
package org.zendarex.develop.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current time and date/text conversions with SimpleDateFormat patterns.
 */
public class DateUtils2 {

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss.SSS".
	 */
	public static String getTime() {
		return getTime("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * The current time in the pattern.
	 */
	public static String getTime(String pattern) {
		return formatDate(new Date(), pattern);
	}

	/**
	 * The current time.
	 */
	public static Date getDateObject() {
		return new Date();
	}

	/**
	 * The date of text in the pattern, or null when the text does not match it.
	 */
	public static Date stringToDate(String text, String pattern) {
		if (text == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing refuses out-of-range fields, such as a 13th month, and those texts then
		// give null.
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The date in the pattern, or "" for no date.
	 */
	public static String formatDate(Date date, String pattern) {
		// Only a null date gets the empty result; a null pattern still throws from the
		// SimpleDateFormat constructor.
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
