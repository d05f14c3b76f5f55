/*
 * Formats the current time or a millisecond instant with a caller's pattern, and does day
 * arithmetic on date texts. Every text input goes through toLocalDate, which parses strictly with
 * the given pattern. It then converts the instant to a LocalDate in the system default zone, so
 * adding and counting days work on calendar days.
 */
package org.zendarex.develop.framework.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Dates as text in a given SimpleDateFormat pattern, for example "yyyy-MM-dd". Day arithmetic is
 * done on calendar dates in the default time zone, so daylight-saving changes do not shift it.
 * Text that does not match its pattern throws IllegalArgumentException rather than counting as
 * any date.
 */
public class DateUtils {

	private static final String DAY_PATTERN = "yyyy-MM-dd";

	/**
	 * Today's date in the pattern.
	 */
	public static String getToDate(String pattern) {
		// A new SimpleDateFormat is built on every call because its instances are not thread-safe.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * The current time in the pattern.
	 */
	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * The "yyyy-MM-dd" date that lies days after date (before it, for a negative count).
	 */
	public static String getDateAddDay(String date, int days) {
		// Input and output are both fixed to yyyy-MM-dd. Adding -1 to the first day of a month
		// gives the last day of the month before.
		return toLocalDate(date, DAY_PATTERN).plusDays(days).format(DateTimeFormatter.ofPattern(DAY_PATTERN));
	}

	/**
	 * The number of days from fromDate to toDate, both in the pattern: positive when toDate is
	 * later, 0 on the same day.
	 */
	public static int getDiffDateToDate(String fromDate, String toDate, String pattern) {
		// DAYS.between counts whole days between the two dates and the long is cast to int; dates
		// given in reverse order give a negative count.
		return (int) ChronoUnit.DAYS.between(toLocalDate(fromDate, pattern), toLocalDate(toDate, pattern));
	}

	/**
	 * The time of the milliseconds in the pattern, or "yyyy-MM-dd HH:mm:ss" when it is null.
	 */
	public static String getDateStringByMillis(long millis, String pattern) {
		// The time is shown in the default time zone.
		return new SimpleDateFormat(pattern != null ? pattern : "yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * The time of the milliseconds in the pattern, or "yyyy-MM-dd HH:mm:ss" when it is null.
	 */
	public static String getMillisToTime(long millis, String pattern) {
		return getDateStringByMillis(millis, pattern);
	}

	private static LocalDate toLocalDate(String date, String pattern) {
		if (date == null)
			throw new IllegalArgumentException("No date given");
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
		// them into the next year.
		format.setLenient(false);
		String text = date.trim();
		// The ParsePosition lets the check below refuse text with trailing characters, which a
		// plain parse would ignore.
		ParsePosition position = new ParsePosition(0);
		Date parsed = format.parse(text, position);
		if (parsed == null || position.getIndex() != text.length())
			throw new IllegalArgumentException("Not a date in the form " + pattern + ": " + date);
		// Converting in the same default zone the formatter parsed in gives back the calendar day
		// that was written.
		return parsed.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
